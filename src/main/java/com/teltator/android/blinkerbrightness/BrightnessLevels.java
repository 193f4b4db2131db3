/*
 * Holds the user's light-to-brightness curve as key points in a TreeMap from sensor value to
 * brightness, plus a set of hours of day treated as night. brightnessFor interpolates linearly
 * between the keys around a reading, while setLevel replaces the key nearest a reading and bounds
 * every other key, so no key below it reads above the new value and none above it reads below.
 * During a night hour, readings below 4 give brightness 0. Curve and night hours persist as JSON
 * in the app-private file keyLevels.json, with built-in defaults when that file can't be read.
 */
package com.teltator.android.blinkerbrightness;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.teltator.android.blinker.BlinkerUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class BrightnessLevels {

    /**
     * A stored brightness plus bounds set by later edits elsewhere on the curve; the bounds start
     * open and only clamped() applies them, so value itself is kept.
     */
    static class Level {
        int minValue;
        int maxValue;
        int value;

        Level(int value) {
            this.value = value;
            minValue = Integer.MIN_VALUE;
            maxValue = Integer.MAX_VALUE;
        }


        int clamped() {
            // Example: value 100 with maxValue 40 gives 40; with no bounds set it gives 100.
            return value < minValue ? minValue : value > maxValue ? maxValue : value;
        }
    }

    /**
     * Keys are sensor values; the defaults add keys -1 and 401 outside the 0..400 range that
     * readings are limited to.
     */
    TreeMap<Integer, Level> levels;
    /**
     * Hours of day, 0 to 23, during which dark readings give brightness 0.
     */
    HashSet<Integer> nightHours;


    public BrightnessLevels(Context context) {
        load(context);
    }


    /**
     * Default-curve examples: a reading of 75 lies between keys 50 (50) and 100 (100), slope 1,
     * giving 75; a reading of 250 lies between 200 (200) and 300 (255), slope 0.55, giving 227
     * after truncation.
     */
    int brightnessFor(float value) {
        int brightness;
        // BlinkerUtils.clamp is given bounds 0 and 400, and the int cast drops any fraction.
        int sample = (int) BlinkerUtils.clamp(value, 0, 400);
        if (effectiveSensor(sample) == -1) {
            brightness = 0;
        } else {
            Map.Entry<Integer, Level> floor = levels.floorEntry(sample);
            Map.Entry<Integer, Level> ceiling = levels.ceilingEntry(sample);
            // Both are missing only for an empty map, which a file without keyLevels can produce;
            // 32 is then used.
            if (floor == null && ceiling == null) {
                brightness = 32;
            } else if (floor == null) {
                brightness = ceiling.getValue().clamped();
            } else if (ceiling == null) {
                brightness = floor.getValue().clamped();
            } else if (ceiling.getKey() == floor.getKey()) {
                brightness = floor.getValue().clamped();
            } else {
                // Uses the bounded values of both neighbours, so limits from setLevel shape the
                // interpolation too.
                float slope = (float) (ceiling.getValue().clamped() - floor.getValue().clamped()) / (float) (ceiling.getKey() - floor.getKey());
                brightness = (int) (floor.getValue().clamped() + ((float) (sample - floor.getKey()) * slope));
            }
            brightness = (int) BlinkerUtils.clamp(brightness, 0, 255);
        }
        return brightness;
    }


    /**
     * Picks the key closest by ratio rather than difference: the score is the larger of key/sample
     * and sample/key, with 0.02 added to each so zero works. For 60 with the defaults, key 50
     * scores 1.2 and key 100 about 1.67, so 50 wins. Keys outside 0..400 are never chosen, the
     * strict comparison keeps the lower key on a tie, and keys scoring 99 or more are skipped, so
     * the result can be null.
     */
    Integer sensorKeyFor(int value) {
        Integer key = null;
        float best = 99;
        int sample = (int) BlinkerUtils.clamp(value, 0, 400);
        for (Map.Entry<Integer, Level> entry : levels.entrySet()) {
            float r = (entry.getKey() + .02f) / (sample + .02f);
            if (r < 1) {
                r = 1 / r;
            }
            if (r < best && entry.getKey() > -1 && entry.getKey() < 401) {
                best = r;
                key = entry.getKey();
            }
        }
        return key;
    }


    /**
     * Acts only outside the night-forced case and for values 0..400. The nearest key gets a new
     * Level with open bounds; every key below sensorValue has its maximum set to the new
     * brightness and every key above has its minimum set, replacing earlier bounds. Example:
     * setting 40 at key 100 in the defaults makes key 50 read 40, key 0 stay 16, and keys 200, 300
     * and 401 keep their values.
     */
    void setLevel(int sensorValue, int brightnessValue) {
        brightnessValue = (int) BlinkerUtils.clamp(brightnessValue, 0, 255);
        if (effectiveSensor(sensorValue) != -1 && sensorValue > -1 && sensorValue < 401) {
            Integer key = sensorKeyFor(sensorValue);
            if (key != null) {
                levels.put(key, new Level(brightnessValue));
                for (Map.Entry<Integer, Level> entry : levels.entrySet()) {
                    if (entry.getKey() < sensorValue) {
                        entry.getValue().maxValue = brightnessValue;
                    } else if (entry.getKey() > sensorValue) {
                        entry.getValue().minValue = brightnessValue;
                    }
                }
            }
        }
    }


    /**
     * The file wins when readable; loadFromFile signals failure by leaving levels null.
     */
    void load(Context context) {
        loadFromFile(context);
        if (levels == null) {
            loadDefaults(context);
        }
    }


    void setNightHour(boolean state) {
        // Uses the current hour in the device's default time zone, so a toggle covers that whole
        // hour on every day.
        Integer hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (state) {
            nightHours.add(hourOfDay);
        } else {
            nightHours.remove(hourOfDay);
        }
    }


    boolean isNightHour() {
        Integer hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return nightHours.contains(hourOfDay);
    }


    int effectiveSensor(int value) {
        // -1 marks a reading below 4 during a night hour; callers treat it as full darkness.
        return value < 4 && isNightHour() ? -1 : value;
    }


    void loadFromFile(Context context) {
        // Fresh containers on each load; loadDefaults relies on nightHours having been created
        // here.
        levels = new TreeMap<Integer, Level>();
        nightHours = new HashSet<Integer>();
        InputStream in = null;
        try {
            in = context.openFileInput("keyLevels.json");
            // A missing file raises FileNotFoundException, an IOException, and so leads to the
            // defaults. A readable file without a keyLevels array leaves levels empty rather than
            // null, so the defaults are not used.
            readJson(in, levels, nightHours);
        } catch (IOException ignore) {
            // A partial read is discarded and the file closed. loadDefaults then also clears any
            // night hours already read.
            levels = null;
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
    }


    void loadDefaults(Context context) {
        levels = new TreeMap<Integer, Level>();
        // Keys -1 and 401 bracket the 0..400 reading range, so every reading has both a lower and
        // an upper neighbour.
        levels.put(-1, new Level(0));
        levels.put(0, new Level(16));
        levels.put(50, new Level(50));
        levels.put(100, new Level(100));
        levels.put(200, new Level(200));
        levels.put(300, new Level(255));
        levels.put(401, new Level(255));

        nightHours.clear();
        // Hours 0 through 4 count as night by default.
        Integer[] defaultNightHours = { 0, 1, 2, 3, 4 };
        nightHours.addAll(Arrays.asList(defaultNightHours));
    }


    void reset(Context context) {
        loadDefaults(context);
        // Writes at once, so the defaults replace the saved curve even if the caller never saves.
        saveToFile(context);
    }


    void saveToFile(Context context) {
        try {
            // MODE_PRIVATE replaces the file. Write failures are silently dropped.
            writeJson(context.openFileOutput("keyLevels.json", Context.MODE_PRIVATE), levels, nightHours);
        } catch (FileNotFoundException ignore) {
        } catch (IOException ignore) {
        }
    }


    /**
     * Expects one object with a keyLevels array of sensor/brightness objects and a nightHours
     * array of integers, in either order; other names are skipped. Each collection is cleared only
     * when its array appears, and a later duplicate sensor overwrites an earlier one. Closing the
     * reader on success closes the stream too.
     */
    public static void readJson(InputStream in, TreeMap<Integer, Level> levels, Set<Integer> nightHours) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("keyLevels")) {
                reader.beginArray();
                levels.clear();
                while (reader.hasNext()) {
                    reader.beginObject();

                    // -99 marks a missing field; an entry lacking either field, or storing -99, is
                    // dropped.
                    Integer sensor = -99;
                    Integer brightness = -99;
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        if (name.equals("sensor")) {
                            sensor = reader.nextInt();
                        } else if (name.equals("brightness")) {
                            brightness = reader.nextInt();
                        } else {
                            reader.skipValue();
                        }
                    }

                    reader.endObject();
                    if (sensor != -99 && brightness != -99)
                        levels.put(sensor, new Level(brightness));
                }
                reader.endArray();
            } else if (name.equals("nightHours")) {
                reader.beginArray();
                nightHours.clear();
                while (reader.hasNext()) {
                    nightHours.add(reader.nextInt());
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        reader.close();
    }


    /**
     * Levels are written in ascending sensor order as their bounded values, so bounds are folded
     * into the saved brightness and start open after a reload; night hours come out in HashSet
     * order.
     */
    public static void writeJson(OutputStream out, TreeMap<Integer, Level> levels, Set<Integer> nightHours) throws IOException {
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.setIndent("  ");
        writer.beginObject();
        writer.name("keyLevels");
        writer.beginArray();
        for (Map.Entry<Integer, Level> entry : levels.entrySet()) {
            writer.beginObject();
            writer.name("sensor").value(entry.getKey());
            writer.name("brightness").value(entry.getValue().clamped());
            writer.endObject();
        }
        writer.endArray();
        writer.name("nightHours");
        writer.beginArray();
        for (Integer hour : nightHours) {
            writer.value(hour.intValue());
        }
        writer.endArray();
        writer.endObject();
        writer.close();
    }
}
