/*
 * Tests BrightnessLevels, which turns a sensor reading into a brightness through a sorted table of
 * key readings and levels, with a set of night hours. Each test starts from the constructor's
 * table with night hours emptied. Reads go through brightnessFor and the levels map, and edits go
 * through setLevel and setNightHour. The last test covers the JSON passed between writeJson and
 * readJson, and the fallback when the stored file can't be parsed.
 */
package com.teltator.android.blinkerbrightness;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BrightnessLevelsTest {
	Context context;
	BrightnessLevels levels;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		levels = new BrightnessLevels(context);
		// Night hours are emptied so that night behaviour comes only from setNightHour and not
		// from the constructor's default hours.
		levels.nightHours.clear();
	}

	/**
	 * Returns the key's level after clamped(); the round-trip test shows writeJson stores this
	 * form rather than the raw value.
	 */
	int clamped(int key) {
		return levels.levels.get(key).clamped();
	}

	@Test
	public void brightnessInterpolatesBetweenKeysAndClampsAtTheEnds() {
		// A reading of 75 between keys comes back as 75, while readings below the first key or
		// above the last take the end levels 16 and 255.
		assertEquals(75, levels.brightnessFor(75));
		assertEquals(227, levels.brightnessFor(250));
		assertEquals(16, levels.brightnessFor(-20));
		assertEquals(255, levels.brightnessFor(900));
		// A stored level above 255 is capped to 255 when it is read back.
		levels.levels.put(350, new BrightnessLevels.Level(400));
		assertEquals(255, levels.brightnessFor(350));
	}

	@Test
	public void nearestKeyIsChosenByRatio() {
		assertEquals(Integer.valueOf(100), levels.sensorKeyFor(75));
		assertEquals(Integer.valueOf(200), levels.sensorKeyFor(145));
		assertEquals(Integer.valueOf(0), levels.sensorKeyFor(-5));
		assertEquals(Integer.valueOf(300), levels.sensorKeyFor(1000));
	}

	@Test
	public void editBoundsNeighbouringLevels() {
		// A reading of 75 edits key 100, its nearest key by ratio as sensorKeyFor shows. Key 50 is
		// pulled down to 30 so the table never falls as readings rise, while key 0 stays at 16 and
		// key 200 is unchanged.
		levels.setLevel(75, 30);
		assertEquals(30, levels.levels.get(100).value);
		assertEquals(30, clamped(50));
		assertEquals(16, clamped(0));
		assertEquals(200, clamped(200));
		levels.setLevel(250, 150);
		assertEquals(150, clamped(300));
		assertEquals(150, clamped(200));
		assertEquals(255, clamped(401));
		assertEquals(150, levels.brightnessFor(250));
		// A requested level above 255 is stored as 255.
		levels.setLevel(75, 300);
		assertEquals(255, levels.levels.get(100).value);
	}

	@Test
	public void darkReadingInNightHourGivesZeroAndIsNotEdited() {
		levels.setNightHour(true);
		assertTrue(levels.isNightHour());
		// At night a reading of 2 gives 0, but a reading of 4 still follows the table (18), so
		// only the darkest readings are zeroed.
		assertEquals(0, levels.brightnessFor(2));
		assertEquals(18, levels.brightnessFor(4));
		// An edit made with such a dark night reading is ignored, while the same edit by day
		// raises key 50 to 200.
		levels.setLevel(2, 200);
		assertEquals(50, clamped(50));
		levels.setNightHour(false);
		assertEquals(17, levels.brightnessFor(2));
		levels.setLevel(2, 200);
		assertEquals(200, clamped(50));
	}

	@Test
	public void jsonRoundTripDropsIncompleteEntriesAndBadFileFallsBack() throws Exception {
		levels.setLevel(75, 30);
		levels.nightHours.addAll(Arrays.asList(22, 23));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BrightnessLevels.writeJson(out, levels.levels, levels.nightHours);
		TreeMap<Integer, BrightnessLevels.Level> read = new TreeMap<>();
		HashSet<Integer> hours = new HashSet<>();
		BrightnessLevels.readJson(new ByteArrayInputStream(out.toByteArray()), read, hours);
		assertEquals(levels.levels.keySet(), read.keySet());
		for (Map.Entry<Integer, BrightnessLevels.Level> e : read.entrySet()) {
			assertEquals(clamped(e.getKey()), e.getValue().value);
		}
		assertEquals(levels.nightHours, hours);

		// Entries without both a sensor and a brightness are dropped, and unknown fields are
		// ignored. The earlier contents of read and hours are gone, so readJson replaces its
		// targets rather than merging into them.
		BrightnessLevels.readJson(new ByteArrayInputStream(("{\"keyLevels\":[{\"sensor\":5},{\"brightness\":7},"
				+ "{\"sensor\":9,\"brightness\":90,\"x\":1}],\"nightHours\":[3],\"other\":true}").getBytes("UTF-8")), read, hours);
		assertEquals(1, read.size());
		assertEquals(90, read.get(9).value);
		assertEquals(new HashSet<>(Arrays.asList(3)), hours);

		// Truncated JSON in the stored file makes the constructor fall back to its 7 built-in
		// levels and night hours 0 to 4.
		try (OutputStream file = context.openFileOutput("keyLevels.json", 0)) {
			file.write("{\"nightHours\":[9],\"keyLevels\":[{\"sensor\":".getBytes("UTF-8"));
		}
		BrightnessLevels loaded = new BrightnessLevels(context);
		assertEquals(7, loaded.levels.size());
		assertEquals(100, loaded.levels.get(100).value);
		assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3, 4)), loaded.nightHours);
	}
}
