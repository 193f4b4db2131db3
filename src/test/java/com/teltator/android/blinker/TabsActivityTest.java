/*
 * Drives TabsActivity through its three tabs, options menu and ad slot, and drives GestureActivity
 * as opened from the gestures tab. The lists on the tabs fill in asynchronously, so await polls a
 * supplier, idling the main looper and sleeping between tries, before its final assertion. rows
 * reads one text view from each visible child of a list, which is how hidden notes drop out of the
 * results. Plug-in choices, add-on status and note click or swipe times are stored through
 * PluginManager and BlinkerUtils, so the tests check both the screen and the stored value.
 */
package com.teltator.android.blinker;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.teltator.android.aboutlibrary.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsActivityTest {
	static final String PKG = "com.teltator.android.blinker";
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication shadowApp = shadowOf(app);

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits at most 300 rounds of 10 ms plus idling, about three seconds. The last assertEquals
	 * reports the final value if the condition never held.
	 */
	static <T> void await(T expected, Supplier<T> actual) throws InterruptedException {
		for (int i = 0; i < 300 && !expected.equals(actual.get()); i++) {
			idle();
			Thread.sleep(10);
		}
		assertEquals(expected, actual.get());
	}

	static TabsActivity start() {
		TabsActivity a = Robolectric.buildActivity(TabsActivity.class).setup().get();
		idle();
		return a;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<String> rows(TabsActivity a, int listId, int textId) {
		List<String> out = new ArrayList<>();
		ViewGroup list = (ViewGroup) a.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).getVisibility() == View.VISIBLE)
				out.add(text(list.getChildAt(i), textId));
		return out;
	}

	static List<String> gestureFeatures(TabsActivity a) {
		return rows(a, R.id.gestures_notes, R.id.note_description);
	}

	static List<String> repeat(String s, int n) {
		return Collections.nCopies(n, s);
	}

	/**
	 * An explicit intent is reported by its class name; an implicit one by its action and data
	 * joined with a space.
	 */
	String nextActivity() {
		Intent i = shadowApp.getNextStartedActivity();
		return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
	}

	@Test
	public void mainScreenTabsMenuAndAd() {
		TabsActivity a = start();
		ActionBar bar = a.getSupportActionBar();
		// Selecting a tab moves the pager, and moving the pager selects the tab after idle lets
		// the page listener run, so the two stay linked both ways.
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(3, bar.getTabCount());
		assertEquals(Arrays.asList("Home", "Gestures", "Add-ons"), Arrays.asList(bar.getTabAt(0).getText().toString(),
				bar.getTabAt(1).getText().toString(), bar.getTabAt(2).getText().toString()));
		bar.selectTab(bar.getTabAt(2));
		assertEquals(2, a.tabsPager.getCurrentItem());
		a.tabsPager.setCurrentItem(1);
		idle();
		assertEquals(1, bar.getSelectedNavigationIndex());

		// Menu items 0 to 2 open Support, About and the lamp screen, in that order.
		Menu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		assertEquals(3, menu.size());
		Class<?>[] targets = { SupportActivity.class, AboutActivity.class, LampActivity.class };
		for (int i = 0; i < 3; i++) {
			assertTrue(a.onOptionsItemSelected(menu.getItem(i)));
			assertEquals(targets[i].getName(), nextActivity());
		}

		ViewGroup adParent = (ViewGroup) a.findViewById(R.id.tabs_ad_parent);
		// The ad view is expected to be the last child of its parent.
		assertTrue(adParent.getChildAt(adParent.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void homeNotesClickSwipeAndSwitch() {
		TabsActivity a = start();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.home_notes);
		assertEquals(Arrays.asList("New to Blinker?", "Customize a recent plug-in", "Lock the screen"),
				rows(a, R.id.home_notes, R.id.note_title));
		// The click goes to the title's grandparent, the note's clickable row. It opens the quick
		// tour and stores a click time under the note's class name plus _clicked.
		TutorialPager tour = (TutorialPager) list.getChildAt(0);
		((View) tour.findViewById(R.id.note_title).getParent().getParent()).performClick();
		assertEquals(QuickTourActivity.class.getName(), nextActivity());
		assertTrue(BlinkerUtils.getLongPref(a, Notes.QuickTourNote.class.getName() + "_clicked", 0) > 0);

		// Moving the admin note's pager to item 0 counts as a swipe: the pager hides, a _swiped
		// time is stored, and the Home list loses that row.
		TutorialPager admin = (TutorialPager) list.getChildAt(2);
		admin.setCurrentItem(0);
		assertEquals(View.GONE, admin.getVisibility());
		assertTrue(BlinkerUtils.getLongPref(a, Notes.AdminNote.class.getName() + "_swiped", 0) > 0);
		assertEquals(Arrays.asList("New to Blinker?", "Customize a recent plug-in"), rows(a, R.id.home_notes, R.id.note_title));

		// Started services are cleared first, so the service the switch starts is the next one
		// read. Turning the switch off stops BlinkerService; turning it on starts it.
		shadowApp.clearStartedServices();
		CompoundButton sw = (CompoundButton) a.findViewById(R.id.home_status_switch);
		sw.setChecked(false);
		assertEquals(BlinkerService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		sw.setChecked(true);
		assertEquals(BlinkerService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void gesturesTabAndGestureScreen() throws Exception {
		TabsActivity a = start();
		// Five gesture rows appear once loading ends. The four blink and tilt gestures default to
		// Camera and screen-on defaults to Brightness, the first entry of each list.
		await(Arrays.asList("Blink upright", "Blink sideways", "Tilt toward you", "Tilt away", "Screen on"),
				() -> rows(a, R.id.gestures_notes, R.id.note_title));
		assertEquals(Arrays.asList("Camera", "Camera", "Camera", "Camera", "Brightness"), gestureFeatures(a));
		((ViewGroup) a.findViewById(R.id.gestures_notes)).getChildAt(0).performClick();
		Intent open = shadowApp.getNextStartedActivity();
		assertEquals(GestureActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("portrait", open.getStringExtra("gestureName"));

		// GestureActivity is built from the same intent the row click produced, so it opens on the
		// portrait gesture.
		GestureActivity g = Robolectric.buildActivity(GestureActivity.class, open).setup().get();
		assertEquals("Blink upright", text(g.getWindow().getDecorView(), R.id.gesture_name));
		Spinner spinner = (Spinner) g.findViewById(R.id.gesture_features);
		assertEquals(5, spinner.getCount());
		// Choosing item 1 stores Maps as the portrait feature at once and shows its description.
		spinner.setSelection(1);
		idle();
		ComponentName maps = new ComponentName(PKG, LaunchMapsPluginService.class.getName());
		assertEquals(maps, PluginManager.getFeatureComponent(g, "portrait"));
		assertEquals("Opens a map.", text(g.getWindow().getDecorView(), R.id.gesture_feature_description));

		CheckBox enable = (CheckBox) g.findViewById(R.id.gesture_enable);
		assertTrue(enable.isChecked());
		// Unticking the box disables the portrait gesture as stored by PluginManager.
		enable.performClick();
		assertFalse(PluginManager.isGestureEnabled(g, PluginManager.findGesture(g, "portrait")));

		shadowApp.clearStartedServices();
		// Try it starts the chosen plug-in with ACTION_PLUGIN, a portrait gesture bundle and the
		// flag set to false. Customize starts the same component with the flag set to true.
		g.findViewById(R.id.gesture_button_tryit).performClick();
		Intent run = shadowApp.getNextStartedService();
		assertEquals(maps, run.getComponent());
		assertEquals("com.teltator.android.blinker.ACTION_PLUGIN", run.getAction());
		assertEquals("portrait", run.getBundleExtra("gesture").getString("gestureName"));
		assertFalse(run.getBooleanExtra("review", true));
		g.findViewById(R.id.gesture_button_customize).performClick();
		Intent review = shadowApp.getNextStartedService();
		assertEquals(maps, review.getComponent());
		assertTrue(review.getBooleanExtra("review", false));
	}

	@Test
	public void addonsToggleCoreAndOpenStore() throws Exception {
		TabsActivity a = start();
		// The add-ons list shows the app itself as enabled and one add-on still to get. Waiting
		// for all five gesture rows first keeps the later None check from passing on a list that
		// has not loaded yet.
		await(Arrays.asList("Blinker", "Blinker Wi-Fi"), () -> rows(a, R.id.addons_notes, R.id.note_title));
		assertEquals(Arrays.asList("Enabled", "Get it"), rows(a, R.id.addons_notes, R.id.note_status));
		await(5, () -> gestureFeatures(a).size());
		ViewGroup list = (ViewGroup) a.findViewById(R.id.addons_notes);

		// Disabling the app's own package stores "disabled" and, after the tabs reload, turns all
		// five gesture features into None. Enabling it again brings back the defaults.
		list.getChildAt(0).performClick();
		assertEquals("Disabled", text(list.getChildAt(0), R.id.note_status));
		assertEquals("disabled", PluginManager.getAddonStatus(a, PKG));
		await(repeat("None", 5), () -> gestureFeatures(a));

		list.getChildAt(0).performClick();
		assertEquals("Enabled", text(list.getChildAt(0), R.id.note_status));
		await(Arrays.asList("Camera", "Camera", "Camera", "Camera", "Brightness"), () -> gestureFeatures(a));

		// The row for an add-on that is not installed opens the store's details view for its
		// package.
		list.getChildAt(1).performClick();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.teltator.android.blinkerwifi", nextActivity());
	}

	@Test
	public void pluginBroadcastRefreshesTabs() throws Exception {
		ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class).setup();
		TabsActivity a = controller.get();
		await(5, () -> gestureFeatures(a).size());
		ComponentName maps = new ComponentName(PKG, LaunchMapsPluginService.class.getName());
		// Changing the stored choices alone leaves the screen on Camera. The ACTION_PLUGIN
		// broadcast then makes the gestures tab show Maps, and the recent-plug-in note on Home
		// shows it too.
		PluginManager.saveFeatureComponent(a, "portrait", maps);
		PluginManager.saveMostRecentFeature(a, PluginManager.loadFeatureInfo(a, maps));
		idle();
		assertEquals("Camera", gestureFeatures(a).get(0));
		a.sendBroadcast(new Intent("com.teltator.android.blinker.ACTION_PLUGIN"));
		await("Maps", () -> gestureFeatures(a).get(0));
		assertEquals("Maps", rows(a, R.id.home_notes, R.id.note_description).get(1));

		// after a rotation the pager shows restored fragments, and those are the ones refreshed
		TabsActivity b = controller.recreate().get();
		await("Maps", () -> gestureFeatures(b).get(0));
		PluginManager.saveFeatureComponent(b, "portrait", new ComponentName(PKG, LaunchPhonePluginService.class.getName()));
		b.sendBroadcast(new Intent("com.teltator.android.blinker.ACTION_PLUGIN"));
		await("Phone", () -> gestureFeatures(b).get(0));
	}
}
