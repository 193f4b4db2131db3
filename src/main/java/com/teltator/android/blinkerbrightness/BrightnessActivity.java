/*
 * Screen for tuning the light-to-brightness curve by hand: it takes one light-sensor reading,
 * shows the stored key levels as a trace, and lets a slider move the level nearest that reading
 * while screen brightness follows. A RefreshHandler drives it: a 50 ms tick applies any pending
 * brightness and redraws the trace, while a read message disables the controls, starts a one-shot
 * LightSensorListener and polls until a value arrives. A currentBrightness of -99 means no reading
 * yet, and until the poll replaces it the slider and night-mode box change no level. Save writes
 * the levels to file and closes the screen.
 */
package com.teltator.android.blinkerbrightness;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.teltator.android.blinker.BlinkerUtils;
import com.teltator.android.blinker.ChartView;
import com.teltator.android.blinker.R;
import com.teltator.android.blinker.ScreenBrightness;
import com.teltator.android.blinker.TraceView;
import com.teltator.android.blinker.WriteSettingsAccess;

import java.util.Map;

public class BrightnessActivity extends Activity {
    TraceView traceView;
    SeekBar brightnessBar;
    CheckBox nightModeBox;
    BrightnessLevels levels;
    /**
     * Set by the controls and cleared by the tick that applies pendingBrightness, so several
     * changes within one 50 ms tick cause a single brightness write.
     */
    boolean brightnessChanged;
    /**
     * Key of the stored level nearest the last reading; the slider edits this entry.
     */
    Integer sensorKey;
    /**
     * Brightness the curve gave for the last reading, 0 to 255, or -99 while no reading is in
     * hand; the slider offsets from it.
     */
    int currentBrightness;
    int sliderValue;
    /**
     * Values of the single light event taken; null while a new reading is awaited.
     */
    float[] sensorValues;
    final LightSensorListener lightListener = new LightSensorListener();
    final RefreshHandler refreshHandler = new RefreshHandler();
    /**
     * Brightness to apply on the next tick; stays null until a reading exists and a control has
     * changed.
     */
    Integer pendingBrightness = null;


    /**
     * Maps the slider around the reading's brightness: 128 stands for currentBrightness and each
     * step moves it by 0.75. With currentBrightness 100, progress 200 gives 72 × 0.75 + 100 = 154
     * and progress 0 gives 4, before BlinkerUtils.clamp is applied with bounds 0 and 255.
     */
    int toBrightness(int progress) {
        return (int) BlinkerUtils.clamp((progress - 128) * .75f + currentBrightness, 0, 255);
    }


    /**
     * Sizes the trace to the number of key levels, including any at -1 and 401, then adds one
     * sample per level in ascending key order, each the level's bounded value.
     */
    void refreshTrace() {
        traceView.setSampleSize(levels.levels.entrySet().size());
        for (Map.Entry<Integer, BrightnessLevels.Level> entry : levels.levels.entrySet()) {
            traceView.addSample(new double[] { entry.getValue().clamped() });
        }
    }


    /**
     * Marks the reading as absent before moving the slider back to its centre, so any progress
     * callback this raises finds -99 and leaves the levels alone.
     */
    void resetSlider() {
        currentBrightness = -99;
        sliderValue = 128;
        brightnessBar.setProgress(sliderValue);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Levels come from the saved file or, failing that, the defaults; edits stay in this
        // instance until Save.
        levels = new BrightnessLevels(this.getApplicationContext());
        setContentView(R.layout.activity_brightness);

        ChartView chartView = (ChartView) this.findViewById(R.id.brightness_chart);
        chartView.setLabel0(this.getString(R.string.brightness_label0));
        chartView.setLabel1(this.getString(R.string.brightness_label1));
        traceView = chartView.getTraceView();
        TraceView.SingleTraceConfig config = new TraceView.SingleTraceConfig();
        traceView.setConfig(config);

        nightModeBox = (CheckBox) this.findViewById(R.id.brightness_nightmode);
        // Shows whether the current hour is stored as a night hour; the box stays disabled until a
        // reading below 4 arrives.
        nightModeBox.setChecked(levels.isNightHour());
        nightModeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // currentBrightness leaves -99 only once a reading has arrived, so sensorValues is
                // set whenever this branch runs.
                if (currentBrightness != -99) {
                    // Adds or drops the current hour from the night hours, then recomputes
                    // brightness for the same reading so the next tick shows the effect, e.g. 0
                    // during a night hour for a reading below 4.
                    levels.setNightHour(isChecked);
                    pendingBrightness = levels.brightnessFor(sensorValues[0]);
                    brightnessChanged = true;
                }
            }
        });
        nightModeBox.setEnabled(false);

        brightnessBar = (SeekBar) this.findViewById(R.id.brightness_bar);
        // Range 0..255 with 128 as the neutral centre used by toBrightness.
        brightnessBar.setMax(255);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sliderValue = progress;
                // Set even with no reading; the tick still needs a non-null pendingBrightness to
                // act.
                brightnessChanged = true;
                if (currentBrightness != -99) {
                    // Stores the offset brightness at the key nearest the reading, then reads the
                    // curve back at the actual reading, which may differ from the key and so be
                    // interpolated.
                    levels.setLevel(sensorKey, toBrightness(sliderValue));
                    pendingBrightness = levels.brightnessFor(sensorValues[0]);
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        Button b = (Button) this.findViewById(R.id.brightness_button_reset);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the levels and night hours with the defaults and writes them to file at
                // once, so Reset persists even without Save.
                levels.reset(getApplicationContext());
                resetSlider();
                // A fresh reading is needed because resetSlider has just cleared the current one.
                refreshHandler.sendEmptyMessageDelayed(RefreshHandler.MSG_READ_LIGHT_SENSOR, 10);
            }
        });
        b = (Button) this.findViewById(R.id.brightness_button_save);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Write errors are dropped inside saveToFile, so the screen closes either way.
                levels.saveToFile(getApplicationContext());
                BrightnessActivity.this.finish();
            }
        });
        b = (Button) this.findViewById(R.id.brightness_button_meter);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes a new reading; each read message re-centres the slider at its start.
                refreshHandler.sendEmptyMessageDelayed(RefreshHandler.MSG_READ_LIGHT_SENSOR, 10);
            }
        });

        WriteSettingsAccess wsa = WriteSettingsAccess.create();
        // On Android 6.0 and later, without permission to write system settings, opens the system
        // screen that grants it for this package and closes this one. Below that version the else
        // branch runs whatever the check returns.
        if (!wsa.canWriteSettings(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:com.teltator.android.blinker"));
            this.startActivity(intent);
            finish();
        } else {
            ScreenBrightness.prepare(this);
            resetSlider();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        Intent upIntent;

        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button. In the case of this
                // activity, the Up button is shown.
                upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create
                    // a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back
                            // stack
                            .addNextIntentWithParentStack(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                }
                // Returning true reports the Up press as handled.
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    /**
     * One-shot reader: it registers for the light sensor, keeps the first event's values in
     * sensorValues and unregisters itself.
     */
    class LightSensorListener implements SensorEventListener {
        SensorManager sensorManager;
        Sensor lightSensor;


        boolean startListening() {
            // A non-null lightSensor means a request is already pending, so a second call neither
            // re-registers nor clears sensorValues.
            if (lightSensor == null) {
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                if (lightSensor != null) {
                    // Cleared before registering so the poll in MSG_RESET_NIGHTMODE waits for this
                    // reading and not an older one.
                    sensorValues = null;
                    sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
            // False only when the device has no default light sensor; the caller then schedules no
            // poll, and the controls stay disabled.
            return lightSensor != null;
        }


        void stopListening() {
            // sensorManager is null until startListening first runs, as when onPause comes before
            // any reading; the catch absorbs that, and lightSensor is then left as it was.
            try {
                sensorManager.unregisterListener(this);
                lightSensor = null;
            } catch (Exception ignore) {
            }
        }


        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }


        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events from any other sensor are ignored; the first light event ends listening.
            if (event.sensor.equals(lightSensor)) {
                // Keeps the event's values array itself; only index 0, the light value, is read
                // later.
                sensorValues = event.values;
                stopListening();
            }
        }
    }

    /**
     * Created while the activity is built, so it binds to the UI thread's looper and every message
     * may touch views. The running flag gates each case instead of removing queued messages: after
     * stop, pending messages still arrive but do nothing.
     */
    class RefreshHandler extends Handler {
        static final int MSG_TICK = 1;
        static final int MSG_READ_LIGHT_SENSOR = 2;
        static final int MSG_RESET_NIGHTMODE = 3;

        boolean running = false;


        void start() {
            // Keeps a second start from launching a parallel tick chain while one is running.
            if (!running) {
                running = true;
                scheduleTick();
            }
        }


        void stop() {
            running = false;
        }


        void scheduleTick() {
            if (running) {
                // Each tick re-posts the next, giving a loop about every 50 ms that ends once
                // running is false.
                sendEmptyMessageDelayed(MSG_TICK, 50);
            }
        }


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // updates screen brightness and brightness trace
                case MSG_TICK:
                    if (running) {
                        // Applies at most one brightness change per tick, however many slider
                        // moves happened since the last one.
                        if (brightnessChanged && pendingBrightness != null) {
                            brightnessChanged = false;
                            ScreenBrightness.setBrightness(BrightnessActivity.this, pendingBrightness);
                        }
                        refreshTrace();
                        scheduleTick();
                    }
                    break;

                // disables all ui components, re-centres the slider for the new reading and
                // posts a message to read the light sensor shortly thereafter
                case MSG_READ_LIGHT_SENSOR:
                    if (running) {
                        resetSlider();
                        brightnessBar.setEnabled(false);
                        nightModeBox.setEnabled(false);
                        findViewById(R.id.brightness_button_meter).setEnabled(false);
                        if (lightListener.startListening()) {
                            // First poll after 250 ms, then every 125 ms until the listener has
                            // filled sensorValues.
                            sendEmptyMessageDelayed(MSG_RESET_NIGHTMODE, 250);
                        }
                    }
                    break;

                // once a sensor reading arrived, re-enables the ui; else polls again
                case MSG_RESET_NIGHTMODE:
                    if (running) {
                        if (sensorValues != null) {
                            // Example with default levels outside a night hour and a reading of
                            // 60: brightness 60 becomes currentBrightness, the nearest key is 50,
                            // and the slider at 128 now stands for 60.
                            currentBrightness = (int) BlinkerUtils.clamp(levels.brightnessFor(sensorValues[0]), 0, 255);
                            // sensorKeyFor receives the reading with its fraction dropped.
                            sensorKey = levels.sensorKeyFor((int) sensorValues[0]);
                            brightnessBar.setEnabled(true);
                            // Night mode matters only for readings below 4, the threshold at which
                            // effectiveSensor forces brightness 0, so the box is offered only
                            // then.
                            nightModeBox.setEnabled(sensorValues[0] < 4);
                            findViewById(R.id.brightness_button_meter).setEnabled(true);
                        } else {
                            sendEmptyMessageDelayed(MSG_RESET_NIGHTMODE, 125);
                        }
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    //
    // life-cycle
    //
    @Override
    public void onPause() {
        // Stops the sensor and the tick loop while hidden; queued messages then fall through their
        // running checks.
        super.onPause();
        lightListener.stopListening();
        refreshHandler.stop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The loop must be running when the read message is handled, since each case checks
        // running; the read then takes a new reading 10 ms later.
        refreshHandler.start();
        refreshHandler.sendEmptyMessageDelayed(RefreshHandler.MSG_READ_LIGHT_SENSOR, 10);
    }
}
