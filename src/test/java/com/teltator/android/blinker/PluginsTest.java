/*
 * Runs each built-in plug-in service directly and checks what it does and what it reports back.
 * run starts an IntentService with a gesture bundle and a boolean flag, handles one intent, and
 * returns the next service the application was asked to start. That started service is how a
 * plug-in reports: assertMessage expects it to target BlinkerService with the result action and a
 * message string. installApps gives the shadow package manager one activity to open; without it,
 * the launch plug-ins report their error strings. Brightness is a long-running Service that waits
 * for a light reading, so it is driven with buildService and a sensor event instead.
 */
package com.teltator.android.blinker;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;

import com.teltator.android.blinkerbrightness.BrightnessActivity;
import com.teltator.android.blinkerbrightness.BrightnessPluginService;
import com.teltator.android.blinkercamera.LaunchCameraPluginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a portrait gesture with the given pitch and roll and turns it into a bundle with
	 * Gesture.toBundle, the form the plug-ins read from the gesture extra.
	 */
	Bundle gesture(float pitch, float roll) {
		Gesture g = Gesture.create("portrait");
		g.pitch = pitch;
		g.roll = roll;
		return Gesture.toBundle(g);
	}

	/**
	 * The gesture extra is added only when a bundle is given, so a caller can pass null to test a
	 * start with no gesture. The result is null when the plug-in started no service.
	 */
	Intent run(Class<? extends IntentService> plugin, Bundle gesture, boolean review) {
		Intent intent = new Intent(app, plugin).putExtra("review", review);
		if (gesture != null)
			intent.putExtra("gesture", gesture);
		// Handles the intent on the test thread, so whatever the plug-in starts is already
		// recorded when getNextStartedService reads it.
		Robolectric.buildIntentService(plugin, intent).create().handleIntent();
		return shadowOf(app).getNextStartedService();
	}

	void assertMessage(int text, Intent result) {
		assertEquals(BlinkerService.class.getName(), result.getComponent().getClassName());
		assertEquals("com.teltator.android.blinker.ACTION_RESULT", result.getAction());
		assertEquals(app.getString(text), result.getStringExtra("message"));
	}

	/** An installed app whose one activity takes the camera, geo:, dial and launcher intents. */
	void installApps() {
		// Each filter carries CATEGORY_DEFAULT (LAUNCHER for MAIN), which implicit activity
		// intents need in order to resolve to the one activity.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName main = new ComponentName("com.example.apps", "com.example.apps.Main");
		pm.addActivityIfNotPresent(main);
		pm.addIntentFilterForActivity(main, filter(Intent.ACTION_MAIN, null, Intent.CATEGORY_LAUNCHER));
		pm.addIntentFilterForActivity(main, filter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, null, Intent.CATEGORY_DEFAULT));
		pm.addIntentFilterForActivity(main, filter(Intent.ACTION_VIEW, "geo", Intent.CATEGORY_DEFAULT));
		pm.addIntentFilterForActivity(main, filter(Intent.ACTION_DIAL, "tel", Intent.CATEGORY_DEFAULT));
	}

	/**
	 * A filter with one category. The scheme is optional because the camera and launcher filters
	 * match on action alone.
	 */
	IntentFilter filter(String action, String scheme, String category) {
		IntentFilter f = new IntentFilter(action);
		f.addCategory(category);
		if (scheme != null)
			f.addDataScheme(scheme);
		return f;
	}

	@Test
	public void pluginsDoTheirWorkOnAGesture() {
		installApps();
		assertMessage(R.string.note_status_camera, run(LaunchCameraPluginService.class, gesture(0, 0), false));
		// Each launch plug-in reports success and leaves behind the activity intent it fired: the
		// camera action, a bare geo: URI, and for Phone the launcher component of the test app.
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
		assertMessage(R.string.note_status_maps, run(LaunchMapsPluginService.class, gesture(0, 0), false));
		assertEquals("geo:", shadowOf(app).getNextStartedActivity().getDataString());
		assertMessage(R.string.note_status_phone, run(LaunchPhonePluginService.class, gesture(0, 0), false));
		assertEquals("com.example.apps.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Auto-rotation starts at 0; a gesture with pitch -1.5 makes the rotate plug-in set it to
		// 1.
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		assertMessage(R.string.note_status_rotate, run(ScreenRotatePluginService.class, gesture(-1.5f, 0), false));
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));

		// The brightness plug-in listens to the light sensor once started. After one reading of 75
		// it has set screen brightness to 75, sent a result with notify set, and removed its
		// listener.
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		sensors.addSensor(light);
		Robolectric.buildService(BrightnessPluginService.class, new Intent().putExtra("gesture", gesture(0, 0))).create().startCommand(0, 1);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] { 75f }).setTimestamp(1L).build());
		assertEquals(75, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		Intent result = shadowOf(app).getNextStartedService();
		assertMessage(R.string.note_status_brightness, result);
		assertTrue(result.getBooleanExtra("notify", false));
		assertTrue(sensors.getListeners().isEmpty());

		// With the flag set and no gesture, Brightness opens BrightnessActivity instead of reading
		// the sensor.
		Robolectric.buildService(BrightnessPluginService.class, new Intent().putExtra("review", true)).create().startCommand(0, 1);
		assertEquals(BrightnessActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// a sticky restart hands in no intent
		assertEquals(Service.START_STICKY, Robolectric.buildService(BrightnessPluginService.class).create().get().onStartCommand(null, 0, 2));
	}

	@Test
	public void receiversForwardPluginBroadcasts() {
		// One ACTION_PLUGIN broadcast reaches the receivers of Maps, Phone, Screen rotation and
		// Brightness, but not Camera. Each passes the gesture bundle and the flag on to its own
		// service unchanged. Idling the main looper delivers the broadcast first.
		app.sendBroadcast(new Intent("com.teltator.android.blinker.ACTION_PLUGIN").putExtra("gesture", gesture(1, 2)).putExtra("review", true));
		shadowOf(getMainLooper()).idle();
		Set<String> started = new HashSet<String>();
		// Drains every started service into a set, so the order of delivery plays no part in the
		// assertion.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			assertEquals(2f, i.getBundleExtra("gesture").getFloat("roll"), 0f);
			assertTrue(i.getBooleanExtra("review", false));
			started.add(i.getComponent().getClassName());
		}
		assertEquals(new HashSet<String>(Arrays.asList(LaunchMapsPluginService.class.getName(), LaunchPhonePluginService.class.getName(),
				ScreenRotatePluginService.class.getName(), BrightnessPluginService.class.getName())), started);
	}

	@Test
	public void pluginErrorsReviewsAndIgnoredGestures() {
		// With no activity installed, each launch plug-in reports its error string. With the flag
		// and no gesture it reports plugin_review. With neither it starts no service and no
		// activity.
		List<Class<? extends IntentService>> plugins = Arrays.asList(LaunchCameraPluginService.class, LaunchMapsPluginService.class, LaunchPhonePluginService.class);
		int[] errors = { R.string.note_status_camera_error, R.string.note_status_maps_error, R.string.note_status_phone_error };
		for (int i = 0; i < errors.length; i++) {
			Class<? extends IntentService> plugin = plugins.get(i);
			assertMessage(errors[i], run(plugin, gesture(0, 0), false));
			assertMessage(R.string.plugin_review, run(plugin, null, true));
			assertNull(run(plugin, null, false));
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		// A level gesture (pitch and roll 0) is ignored by the rotate plug-in, so the setting
		// keeps the missing-value default -1.
		assertMessage(R.string.plugin_review, run(ScreenRotatePluginService.class, null, true));
		assertNull(run(ScreenRotatePluginService.class, gesture(0, 0), false));
		assertEquals(-1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
	}
}
