/*
 * Checks note priorities, and the home list built from them, by setting the preferences the notes
 * read: timestamps, run count, version, and per-note clicked or swiped times. Admin and
 * write-settings state are set through shadows. Each step changes a few inputs and compares the
 * whole result, so a change to one rule shows which notes moved.
 */
package com.teltator.android.blinker;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.teltator.android.blinkercamera.LaunchCameraPluginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	static final long DAY = 24L * 60 * 60 * 1000;
	final Application app = RuntimeEnvironment.getApplication();
	final long now = System.currentTimeMillis();
	final Class<?>[] kinds = { Notes.QuickTourNote.class, Notes.RateNote.class, Notes.WhatsNewNote.class, Notes.AdminNote.class };

	/**
	 * Stores a timestamp that many days before now: ago("installTime", 20) writes now -
	 * 1,728,000,000 ms.
	 */
	void ago(String key, double days) {
		BlinkerUtils.setLongPref(app, key, now - (long) (days * DAY));
	}

	void denyWriteSettings() {
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
				android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
	}

	int[] priorities() {
		// CustomizeNote needs plug-in info, and the camera plugin serves as that plug-in.
		PluginManager.PluginInfo camera = PluginManager.loadFeatureInfo(app, new ComponentName(app, LaunchCameraPluginService.class));
		Notes.Note[] notes = { new Notes.CustomizeNote(app, camera), new Notes.QuickTourNote(app), new Notes.RateNote(app),
				new Notes.HintNote(app), new Notes.WhatsNewNote(app), new Notes.SupportNote(app), new Notes.AdminNote(app),
				new Notes.PermissionNote(app) };
		int[] p = new int[notes.length];
		for (int i = 0; i < p.length; i++)
			p[i] = notes[i].priority();
		return p;
	}

	@Test
	public void priorityRules() {
		ago("installTime", 0);
		ago("updateTime", 0);
		BlinkerUtils.setLongPref(app, "runCount", 1);
		assertArrayEquals(new int[] { 1, 0, 23, 100, 12, 109, 2, 12 }, priorities());

		ago("installTime", 20);
		ago("updateTime", 16);
		BlinkerUtils.setLongPref(app, "runCount", 11);
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, MyDeviceAdminReceiver.class));
		denyWriteSettings();
		// Against the first row, QuickTour goes from 0 to 10, Rate from 23 to 13, Admin from 2 to
		// 22 and Permission from 12 to 2; the rest stay the same.
		assertArrayEquals(new int[] { 1, 10, 13, 100, 12, 109, 22, 2 }, priorities());

		// Clicked 50 days ago and swiped yesterday, for the four kinds only: QuickTour, Rate,
		// WhatsNew and Admin rise by 20, 10, 10 and 10.
		for (Class<?> k : kinds) {
			ago(k.getName() + "_clicked", 50);
			ago(k.getName() + "_swiped", 1);
		}
		assertArrayEquals(new int[] { 1, 30, 23, 100, 22, 109, 32, 2 }, priorities());
	}

	@Test
	public void homeShowsAtMostFourNotesBelowTen() {
		ago("installTime", 20);
		ago("updateTime", 2);
		BlinkerUtils.setLongPref(app, "lastVersion", BlinkerUtils.getVersionCode(app));
		BlinkerUtils.setLongPref(app, "runCount", 9);
		denyWriteSettings();
		TabsActivity a = TabsActivityTest.start();
		assertEquals(Arrays.asList("New to Blinker?", "Customize a recent plug-in", "What's new", "Allow settings changes"),
				TabsActivityTest.rows(a, R.id.home_notes, R.id.note_title));

		ago(Notes.QuickTourNote.class.getName() + "_swiped", 1);
		ago(Notes.WhatsNewNote.class.getName() + "_clicked", 13);
		// This is the same action the service broadcasts after a plugin run; the home list is
		// rebuilt from the new preferences.
		a.sendBroadcast(new android.content.Intent("com.teltator.android.blinker.ACTION_PLUGIN"));
		TabsActivityTest.idle();
		assertEquals(Arrays.asList("Customize a recent plug-in", "Allow settings changes", "Like Blinker?"),
				TabsActivityTest.rows(a, R.id.home_notes, R.id.note_title));
	}
}
