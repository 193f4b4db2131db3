/*
 * Drives BlinkerService end to end under Robolectric. The service is built and started directly,
 * and screen changes arrive as broadcasts after a chosen pause on the main looper. The shadow
 * sensor manager feeds accelerometer and magnetic readings to the service's listeners. Assertions
 * read back what the service leaves behind: its notification, started plugin services, the last
 * broadcast, sensor registrations and the keyguard state.
 */
package com.teltator.android.blinker;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.widget.Button;

import com.teltator.android.blinkerbrightness.BrightnessPluginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** App code reads System.currentTimeMillis: its package is instrumented so it sees Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.teltator.android.blinker")
public class BlinkerServiceTest {

	static final String A = "com.teltator.android.blinker.";
	/**
	 * One fixed magnetic reading is paired with every accelerometer sample, so only gravity
	 * changes the computed pose.
	 */
	static final float[] MAGNETIC = { 0f, 20f, -40f };
	// Gravity for pitch ~ -1.42 rad, roll 0 (upright: leftTapPose) and pitch ~ -0.6 rad (no pose).
	static final float[] UPRIGHT = { 0f, 9.6f, 1.5f }, TILTED = { 0f, 5.54f, 8.1f };
	Application app = RuntimeEnvironment.getApplication();
	ShadowSensorManager sensors;
	Sensor accel, magnet;

	@Before
	public void setUp() {
		// A pinned wall clock, so time-based decisions in the instrumented package do not depend
		// on when the test runs.
		SystemClock.setCurrentTimeMillis(1700000000000L);
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accel);
		sensors.addSensor(magnet);
	}

	BlinkerService start(String action) {
		return Robolectric.buildService(BlinkerService.class, new Intent(app, BlinkerService.class).setAction(action)).create().startCommand(0, 1).get();
	}

	void screen(String action, long afterMs) {
		// Advancing the main looper first makes afterMs the gap since the previous screen event;
		// idling after the broadcast delivers it before the caller asserts.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(afterMs));
		app.sendBroadcast(new Intent(action));
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * offMs is how long the screen stays off: 1000 ms arms the gesture detector and 3000 ms runs
	 * the screenon plugin, as the tests below show.
	 */
	void blink(long offMs) {
		screen(Intent.ACTION_SCREEN_OFF, 0);
		screen(Intent.ACTION_SCREEN_ON, offMs);
	}

	List<Intent> services() {
		// Idled first so that starts still queued on the main looper are counted; draining the
		// queue means the next call sees only newer starts.
		shadowOf(getMainLooper()).idle();
		List<Intent> list = new ArrayList<Intent>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			list.add(i);
		return list;
	}

	void assertPluginRan(Class<?> plugin, String gesture) {
		List<Intent> started = services();
		assertFalse(started.isEmpty());
		assertEquals(plugin.getName(), started.get(0).getComponent().getClassName());
		assertEquals(gesture, started.get(0).getBundleExtra("gesture").getString("gestureName"));
		// The default is true, so this passes only when the extra is present and false.
		assertFalse(started.get(0).getBooleanExtra("review", true));
	}

	/** Gravity held in one pose from t0 for ms, both sensors every 20 ms (timestamps in ns). */
	void hold(float[] gravity, long t0, long ms) {
		// Both ends are inclusive: hold(UPRIGHT, 1000, 400) sends 21 pairs at 1000, 1020, ...,
		// 1400 ms, each magnetic reading just before its accelerometer one.
		for (long t = t0; t <= t0 + ms; t += 20) {
			send(magnet, MAGNETIC, t);
			send(accel, gravity, t);
		}
	}

	void send(Sensor s, float[] v, long ms) {
		// Values are cloned so each event gets its own array and the shared constants stay
		// unchanged; ms becomes nanoseconds, the unit of sensor timestamps.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(v.clone()).setTimestamp(ms * 1000000L).build());
	}

	Notification notification() {
		// 3085 is the id of the service's foreground notification, as the first test asserts;
		// result messages land in that same notification.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3085);
	}

	String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
	}

	boolean locked() {
		return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	@Test
	public void foregroundBlinkRestartsAndScreenOnFiresPlugin() {
		// A null action starts the service in the foreground without registering any sensors.
		BlinkerService service = start(null);
		assertEquals(3085, shadowOf(service).getLastForegroundNotificationId());
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals("Lock", n.actions[0].title.toString());
		assertEquals(A + "ACTION_LOCK", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
		assertEquals("Activate", n.actions[1].title.toString());
		assertEquals(A + "ACTION_ACTIVATE", shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
		assertTrue(sensors.getListeners().isEmpty());

		// A 1 s blink only arms the detector: both sensors register on screenMonitor and no plugin
		// starts.
		blink(1000);
		assertTrue(sensors.hasListener(service.screenMonitor, accel));
		assertTrue(sensors.hasListener(service.screenMonitor, magnet));
		assertTrue(services().isEmpty());

		// A 3 s blink runs the screenon plugin, and the service broadcasts ACTION_PLUGIN.
		blink(3000);
		assertPluginRan(BrightnessPluginService.class, "screenon");
		assertEquals(A + "ACTION_PLUGIN", lastBroadcast());
	}

	@Test
	public void resultsNotifySpeakLockAndRefresh() {
		BlinkerService service = start(null);
		// With notify and speak both set, the message reaches both the notification text and a
		// toast.
		service.onStartCommand(new Intent(A + "ACTION_RESULT").putExtra("message", "Hello there").putExtra("notify", true).putExtra("speak", true), 0, 2);
		assertEquals("Hello there", text(notification()));
		assertEquals("Hello there", ShadowToast.getTextOfLatestToast());

		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(new ComponentName(app, MyDeviceAdminReceiver.class));
		// The lock command locks only once the receiver is an active admin, which the shadow set
		// just above.
		service.onStartCommand(new Intent(A + "ACTION_RESULT").putExtra("command", "lock"), 0, 3);
		assertTrue(locked());

		assertNull(lastBroadcast());
		service.onStartCommand(new Intent(A + "ACTION_RESULT").putExtra("command", "refresh"), 0, 4);
		assertEquals(A + "ACTION_PLUGIN", lastBroadcast());
	}

	@Test
	public void haltedDetectorTimesOutFiveSecondsAfterScreenOn() {
		BlinkerService service = start(null);
		blink(1000);
		// 300 ms of the tilted pose matches nothing and halts the detector, but its listeners stay
		// registered.
		hold(TILTED, 1000, 300);
		assertTrue(service.screenMonitor.isStopped());
		// 4000 ms is short of five seconds and 5500 ms is past them, so only the second wait
		// removes the listeners and posts the timeout text.
		shadowOf(service.handler.getLooper()).idleFor(Duration.ofMillis(4000));
		assertFalse(sensors.getListeners().isEmpty());
		shadowOf(service.handler.getLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(sensors.getListeners().isEmpty());
		assertEquals("Timed out", text(notification()));
	}

	@Test
	public void heldPortraitRunsChosenPlugin() {
		PluginManager.saveFeatureComponent(app, "portrait", new ComponentName(app, LaunchMapsPluginService.class));
		// ACTION_ACTIVATE arms the detector without any screen blink.
		start(A + "ACTION_ACTIVATE");
		// 400 ms held upright is enough for the portrait gesture, which runs the plugin saved for
		// it above.
		hold(UPRIGHT, 1000, 400);
		assertPluginRan(LaunchMapsPluginService.class, "portrait");
	}

	@Test
	public void startsAtBootAndFromShade() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(BlinkerService.class.getName(), services().get(0).getComponent().getClassName());

		Activity shade = Robolectric.buildActivity(RollupShadeActivity.class, new Intent(A + "ACTION_ACTIVATE")).setup().get();
		// The shade activity finishes at once and forwards its intent's action to the service.
		assertTrue(shade.isFinishing());
		Intent forwarded = services().get(0);
		assertEquals(BlinkerService.class.getName(), forwarded.getComponent().getClassName());
		assertEquals(A + "ACTION_ACTIVATE", forwarded.getAction());
	}

	@Test
	public void adminGrantRevokeAndLock() {
		BlinkerService service = start(null);
		service.onStartCommand(new Intent(A + "ACTION_LOCK"), 0, 2);
		// Without an active admin, ACTION_LOCK opens AdminActivity instead of locking.
		assertEquals(AdminActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(locked());

		AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
		Button enable = admin.findViewById(R.id.admin_button_enable);
		Button disable = admin.findViewById(R.id.admin_button_disable);
		assertTrue(enable.isEnabled());
		assertFalse(disable.isEnabled());
		enable.performClick();
		ShadowActivity.IntentForResult request = shadowOf(admin).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		ComponentName receiver = new ComponentName(app, MyDeviceAdminReceiver.class);
		assertEquals(receiver, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The admin is made active by hand before the result is delivered, so the button refresh
		// on RESULT_OK sees it as active.
		shadowOf(dpm).setActiveAdmin(receiver);
		shadowOf(admin).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertFalse(enable.isEnabled());
		assertTrue(disable.isEnabled());

		service.onStartCommand(new Intent(A + "ACTION_LOCK"), 0, 3);
		assertTrue(locked());

		disable.performClick();
		assertFalse(dpm.isAdminActive(receiver));
		assertTrue(enable.isEnabled());
	}

	@Test
	public void screenReceiverDebounceAndLateUnlock() {
		BlinkerService service = start(null);
		blink(3000);
		assertPluginRan(BrightnessPluginService.class, "screenon");

		// Off for 500 ms and then back on is ignored: no plugin starts and no sensors register.
		screen(Intent.ACTION_SCREEN_OFF, 500);
		screen(Intent.ACTION_SCREEN_ON, 500);
		assertTrue(services().isEmpty());
		assertTrue(sensors.getListeners().isEmpty());

		// The keyguard stays locked from here to the end of the test.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
		blink(1000);
		// Unlocking 7 s after screen-on runs the screenon plugin and leaves the sensors off.
		screen(Intent.ACTION_USER_PRESENT, 7000);
		assertPluginRan(BrightnessPluginService.class, "screenon");
		assertTrue(sensors.getListeners().isEmpty());

		blink(1000);
		assertTrue(services().isEmpty());
		// Unlocking 1 s after screen-on starts no plugin but leaves the accelerometer registered
		// on screenMonitor.
		screen(Intent.ACTION_USER_PRESENT, 1000);
		assertTrue(services().isEmpty());
		assertTrue(sensors.hasListener(service.screenMonitor, accel));
	}
}
