/*
 * Checks how PluginManager builds the list of features offered for a gesture, and how it picks the
 * active one, under Robolectric. names turns the getFeatures output into display names and tags a
 * feature from another package with that package. One list comparison then shows order, merging of
 * duplicates and which package won. installOtherCamera registers a second package whose service
 * has the same class name and name as the app's camera plug-in. Add-on status and the
 * write-settings app op are shared package state that later assertions rely on, so the steps
 * inside each test must keep their order.
 */
package com.teltator.android.blinker;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Process;

import com.teltator.android.blinkercamera.LaunchCameraPluginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

	static final String OTHER = "com.example.addon";
	Application app = RuntimeEnvironment.getApplication();

	List<String> names(String gesture) {
		List<String> names = new ArrayList<String>();
		for (PluginManager.PluginInfo p : PluginManager.getFeatures(app, gesture))
			names.add(p.name + (p.component == null || p.component.getPackageName().equals(app.getPackageName()) ? "" : "@" + p.component.getPackageName()));
		return names;
	}

	/** Another add-on package holding a service with the camera plug-in's class name, priority 0. */
	void installOtherCamera() throws Exception {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = OTHER;
		ServiceInfo si = new ServiceInfo();
		si.packageName = OTHER;
		si.name = LaunchCameraPluginService.class.getName();
		si.applicationInfo = ai;
		si.metaData = new Bundle();
		// The display name Camera matches the app's own camera plug-in, so the first test can show
		// that the two end up as one entry rather than two.
		si.metaData.putString("name", "Camera");
		si.metaData.putInt("priority", 0);
		PackageInfo pi = new PackageInfo();
		pi.packageName = OTHER;
		pi.applicationInfo = ai;
		shadowOf(app.getPackageManager()).installPackage(pi);
		shadowOf(app.getPackageManager()).addOrUpdateService(si);
		// The filter carries the plug-in action, the flekter scheme and only the gesture/portrait
		// type, so this service matches queries for the portrait gesture alone.
		IntentFilter f = new IntentFilter("com.teltator.android.blinker.ACTION_PLUGIN");
		f.addDataScheme("flekter");
		f.addDataType("gesture/portrait");
		shadowOf(app.getPackageManager()).addIntentFilterForService(new ComponentName(OTHER, si.name), f);
	}

	@Test
	public void featuresSortDedupeAndFallBackToNone() throws Exception {
		// With no add-on installed, portrait lists five of the app's own features and screenon
		// lists only Brightness. A gesture with no matching plug-in gets one None entry whose
		// component is null.
		assertEquals(Arrays.asList("Camera", "Maps", "Phone", "Screen rotation", "Brightness"), names("portrait"));
		assertEquals(Arrays.asList("Brightness"), names("screenon"));
		assertEquals(Arrays.asList("None"), names("natural"));
		assertNull(PluginManager.getFeatures(app, "natural").get(0).component);

		// After the other package is installed, its Camera takes first place and the list still
		// has five entries, so same-named features are merged, not doubled.
		installOtherCamera();
		assertEquals(Arrays.asList("Camera@" + OTHER, "Maps", "Phone", "Screen rotation", "Brightness"), names("portrait"));
		// Disabling the other package brings back the app's Camera; disabling the app's package
		// leaves only None. The status is set back to enabled so the app-op step below sees the
		// app's plug-ins again.
		PluginManager.setAddonStatus(app, OTHER, "disabled");
		assertEquals(Arrays.asList("Camera", "Maps", "Phone", "Screen rotation", "Brightness"), names("portrait"));
		PluginManager.setAddonStatus(app, app.getPackageName(), "disabled");
		assertEquals(Arrays.asList("None"), names("portrait"));
		PluginManager.setAddonStatus(app, app.getPackageName(), "enabled");

		// With WRITE_SETTINGS set to errored for the app's uid, features that change system
		// settings drop out: screenon falls back to None, and portrait loses Screen rotation and
		// Brightness.
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		assertEquals(Arrays.asList("None"), names("screenon"));
		assertEquals(Arrays.asList("Camera", "Maps", "Phone"), names("portrait"));
	}

	@Test
	public void activeFeatureIsStoredChoiceElseFirst() {
		// With nothing saved, the first feature of the gesture's list is active. A saved component
		// wins only for its own gesture. A saved component that no installed package provides
		// falls back to the first feature again.
		assertEquals("Camera", PluginManager.getActiveFeature(app, "landscape").name);
		PluginManager.saveFeatureComponent(app, "landscape", new ComponentName(app, LaunchPhonePluginService.class));
		assertEquals("Phone", PluginManager.getActiveFeature(app, "landscape").name);
		assertEquals("Camera", PluginManager.getActiveFeature(app, "tapin").name);
		PluginManager.saveFeatureComponent(app, "landscape", new ComponentName(OTHER, "com.example.addon.Gone"));
		assertEquals("Camera", PluginManager.getActiveFeature(app, "landscape").name);
	}
}
