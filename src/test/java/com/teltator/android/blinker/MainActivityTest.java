/*
 * Exercises MainActivity's buttons under Robolectric: the sensor readout and trace, flash or
 * screen torch, the device-admin toggle and the PDF picker. Two named shadow sensors are
 * registered before each test, so the activity's info text can be checked for their names.
 * Readings are pushed through the shadow sensor manager, with millisecond times turned into
 * nanoseconds. Results of started activities are played back through the shadow activity rather
 * than real apps.
 */
package com.teltator.android.blinker;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltator.android.blinkertorch.TorchOnActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Application app;
	ShadowSensorManager sensorManager;
	Sensor accel;
	Sensor magnet;
	MainActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sensorManager = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		accel = addSensor(Sensor.TYPE_ACCELEROMETER, "Lab accelerometer");
		magnet = addSensor(Sensor.TYPE_MAGNETIC_FIELD, "Lab compass");
	}

	/**
	 * Named so that info() can find these exact sensors in the text.
	 */
	Sensor addSensor(int type, String name) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensor).setName(name);
		sensorManager.addSensor(sensor);
		return sensor;
	}

	/**
	 * setup() runs the activity through create, start and resume, so its views and sensor list are
	 * ready.
	 */
	void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	String info() {
		return ((TextView) activity.findViewById(R.id.main_info)).getText().toString();
	}

	void send(Sensor sensor, long ms, float... values) {
		sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(ms * 1000000L).build());
	}

	@Test
	public void sensorsShowReadingsAndFeedTheTrace() {
		start();
		assertTrue(info().contains("Lab accelerometer") && info().contains("Lab compass"));
		click(R.id.sensors);
		assertTrue(sensorManager.hasListener(activity.sensors, accel) && sensorManager.hasListener(activity.sensors, magnet));
		// One magnetic reading, then one accelerometer reading 10 ms later, leave sampleIndex at
		// 1.
		send(magnet, 1000, 0, 20, -40);
		send(accel, 1010, 0, 0, 9.8f);
		assertEquals(1, activity.traceView.sampleIndex);
		// a sound asked for before the first one's player exists waits instead of overlapping
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		assertTrue(activity.callbacks.canPlay(R.raw.nice_nav_07));
		assertFalse(activity.callbacks.canPlay(R.raw.nice_nav_08));
		// the camera has no torch mode: the message line shows the reading and the screen torch opens
		click(R.id.generic_button_1);
		assertTrue(info().contains("Azimuth") && info().contains("Pitch") && info().contains("flash"));
		assertEquals(TorchOnActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void torchWithFlashShowsPreviewUntilPressedAgain() {
		// Here the camera offers torch mode, so the button shows a preview instead of opening the
		// screen torch.
		LampActivityTest.addTorchCamera();
		start();
		FrameLayout frame = activity.findViewById(R.id.instruments_frame);
		click(R.id.generic_button_1);
		// The preview is the frame's first child; firing its surface callback starts the preview.
		LampActivityTest.createSurface((CameraPreview) frame.getChildAt(0));
		Camera camera = activity.camera;
		assertTrue(shadowOf(camera).isPreviewing());
		// A second press takes the preview out of the frame and releases the camera.
		click(R.id.generic_button_1);
		assertEquals(0, frame.getChildCount());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void adminButtonAsksForAdminOrRemovesIt() {
		start();
		ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);
		click(R.id.device_admin_enable);
		// Without an active admin, the button asks for one with a plain startActivity, not for a
		// result.
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		DevicePolicyManager dpm = activity.getSystemService(DevicePolicyManager.class);
		shadowOf(dpm).setActiveAdmin(admin);
		// Once the admin is active, the same button removes it and starts nothing.
		click(R.id.device_admin_enable);
		assertFalse(dpm.isAdminActive(admin));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pdfButtonPicksWhenResolvableAndToastsTheUri() {
		start();
		click(R.id.generic_button_2);
		// With nothing registered for PDF content, the button starts no picker.
		assertNull(shadowOf(activity).getNextStartedActivity());
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "com.example.files";
		picker.activityInfo.name = "com.example.files.Pick";
		// Matched by action and MIME type, so the button's intent must carry both for the picker
		// to resolve.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf"), picker);
		click(R.id.generic_button_2);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.PICK_PDF_REQUEST, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("application/pdf", pick.intent.getType());
		// A RESULT_OK with a content URI is echoed in a toast; the text is compared exactly, with
		// no space after the colon.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/a.pdf")));
		assertEquals("This URI was returned:content://files/a.pdf", ShadowToast.getTextOfLatestToast());
	}
}
