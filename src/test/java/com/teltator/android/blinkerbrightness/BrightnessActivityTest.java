/*
 * Tests BrightnessActivity, which sets screen brightness from light-sensor readings and stores its
 * levels in keyLevels.json. setUp adds a light sensor before each test, since the activity listens
 * to one. read checks that the slider is disabled before a reading, delivers one lux value, then
 * waits 300 ms for the slider to come on. Screen brightness is read back from Settings.System, and
 * saved strips whitespace from the JSON file so assertions can match compact fragments.
 */
package com.teltator.android.blinkerbrightness;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.teltator.android.blinker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrightnessActivityTest {
	Application app;
	ShadowSensorManager sensors;
	Sensor light;
	BrightnessActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		sensors.addSensor(light);
	}

	void start() {
		activity = Robolectric.buildActivity(BrightnessActivity.class).setup().get();
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void read(float lux) {
		idle(20);
		// The slider is disabled before the reading and enabled 300 ms after it, so each call
		// waits until the activity has taken one reading.
		assertFalse(bar().isEnabled());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { lux }).setTimestamp(1).build());
		idle(300);
		assertTrue(bar().isEnabled());
	}

	SeekBar bar() {
		return activity.findViewById(R.id.brightness_bar);
	}

	CheckBox nightBox() {
		return activity.findViewById(R.id.brightness_nightmode);
	}

	int screenBrightness() {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	String saved() throws Exception {
		return new String(Files.readAllBytes(activity.getFileStreamPath("keyLevels.json").toPath()), "UTF-8").replaceAll("\\s", "");
	}

	@Test
	public void sliderEditsNearestLevelAndSaveStoresIt() throws Exception {
		start();
		read(75);
		// Night mode is offered only for dim readings: 75 lux leaves the box disabled, while 2 lux
		// in the next test enables it.
		assertFalse(nightBox().isEnabled());
		// key 100 becomes 75 + 72 * .75 = 129; reading 75 then gives 50 + 79 / 2 = 89
		bar().setProgress(200);
		// The 60 ms wait lets the slider change reach the screen brightness setting.
		idle(60);
		assertEquals(89, screenBrightness());
		// a new reading re-centres the slider on the edited curve
		activity.findViewById(R.id.brightness_button_meter).performClick();
		read(75);
		assertEquals(128, bar().getProgress());
		// Save writes the edited key level to the file and finishes the activity.
		activity.findViewById(R.id.brightness_button_save).performClick();
		assertTrue(saved().contains("{\"sensor\":100,\"brightness\":129}"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dimReadingEnablesNightModeAndResetWritesDefaults() throws Exception {
		start();
		read(2);
		assertTrue(nightBox().isEnabled());
		// Unticking and then ticking fires a change, and with night mode on the brightness drops
		// to 0.
		nightBox().setChecked(false);
		nightBox().setChecked(true);
		idle(60);
		assertEquals(0, screenBrightness());
		// Reset writes the default levels and night hours to the file. A later read still
		// succeeds, so the activity keeps measuring afterwards.
		activity.findViewById(R.id.brightness_button_reset).performClick();
		String json = saved();
		assertTrue(json.contains("{\"sensor\":100,\"brightness\":100},{\"sensor\":200,\"brightness\":200}"));
		assertTrue(json.contains("\"nightHours\":[0,1,2,3,4]"));
		read(2);
	}

	@Test
	public void withoutWriteSettingsAsksForAccessAndCloses() {
		// With the write-settings op errored, the activity opens the manage-write-settings screen
		// for this package and finishes.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
				Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		start();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
		assertEquals("package:com.teltator.android.blinker", intent.getDataString());
		assertTrue(activity.isFinishing());
	}
}
