/*
 * Collects gesture, add-on and feature data for the app, keeps the user's choices in the default
 * SharedPreferences, and builds the PendingIntents that start feature services. Features are
 * services found through PackageManager by the plugin action and a "gesture/<id>" MIME type.
 * getFeatures filters them by add-on status and availability, sorts them by priority, drops
 * same-class repeats, and falls back to a "none" entry with a null component. getActiveFeature
 * picks the stored component or else the first entry, and the intent builders turn that choice
 * into a review, launch or no-op PendingIntent. The gesture, add-on and status-label lists are
 * static caches, built from the first Context passed in and reused after that.
 */
package com.teltator.android.blinker;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so callers use the class directly and share its caches across the
 * process.
 */
public class PluginManager {

    /**
     * Holds info about an addon.
     *
     */
    static class AddonInfo implements Comparable {
        // Name of the addon.
        String name;
        // Description of the addon.
        String description;
        // Package name of the add-on package.
        String packageName;
        // Status of the addon.
        String status;

        /**
         * Casts without checking, so sorting a list that holds any other type throws
         * ClassCastException; Collections.sort in getSortedAddons relies on this ordering.
         */
        @Override
        public int compareTo(Object another) {
            return compareAddons((AddonInfo) another);
        }

        /**
         * Any package ending in "blinker" sorts before the rest, so com.teltator.android.blinker
         * leads while com.teltator.android.blinkerwifi does not match and is ordered by name.
         * Two matching or two non-matching packages compare by name.
         */
        public int compareAddons(AddonInfo another) {
            // Core is first.
            if (packageName.endsWith("blinker") && !another.packageName.endsWith("blinker"))
                return -1;
            else if (!packageName.endsWith("blinker") && another.packageName.endsWith("blinker"))
                return 1;
                // Otherwise, compare names.
            else
                return name.compareTo(another.name);
        }

        /**
         * Identity is the package name alone, so the HashSet in getInstalledAddons keeps one entry
         * per package even when that package declares several plugin services. A null argument
         * passes the cast and returns false.
         */
        @Override
        public boolean equals(Object o) {
            AddonInfo another = (AddonInfo) o;
            if (another == null)
                return false;
            else
                return packageName.equals(another.packageName);
        }

        /**
         * Hashes packageName to match equals, so packageName must be set before the entry goes
         * into a set.
         */
        @Override
        public int hashCode() {
            return packageName.hashCode();
        }

        /**
         * Updates the in-memory status and also persists it under packageName + "_status", which
         * getAddonStatus and getFeatures read back.
         */
        public void setStatus(Context context, String status) {
            this.status = status;
            PluginManager.setAddonStatus(context, packageName, this.status);
        }

        @Override
        public String toString() {
            return name;
        }

    }

    /**
     * Holds info about a gesture.
     *
     */
    static class GestureEntry {
        // ID of the gesture.
        String id;
        // Display string of the gesture.
        String label;
        // Description of the gesture.
        String description;
        // Icon resource.
        int iconRes;

        public GestureEntry() {
        }

        /**
         * Builds a key-only entry; since equality uses id alone, it can be matched against the
         * full cached entries.
         */
        public GestureEntry(String id) {
            this.id = id;
        }

        /**
         * Only id takes part in equality, so label, description and icon are ignored by contains()
         * and similar lookups.
         */
        @Override
        public boolean equals(Object o) {
            GestureEntry another = (GestureEntry) o;
            if (another == null)
                return false;
            else
                return id.equals(another.id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

    }

    /**
     * Holds info about a feature.
     *
     */
    static class PluginInfo implements Comparable {
        // Name of the feature.
        String name;
        // Description of the feature.
        String description;
        // Priority of the feature.
        Integer priority;
        // Component of the feature's service.
        ComponentName component;

        /**
         * Leaves name and description null and priority 0; getFeatures uses it for the "none"
         * entry, whose component is null.
         */
        public PluginInfo(ComponentName component) {
            this.component = component;
            priority = 0;
        }

        /**
         * metaData must be non-null because it is read directly. A missing "priority" key yields
         * 0, so undeclared features sort alongside explicit priority-0 ones.
         */
        public PluginInfo(ComponentName component, Bundle metaData) {
            this.component = component;
            name = metaData.getString("name");
            description = metaData.getString("description");
            priority = metaData.getInt("priority", 0);
        }

        /**
         * Ascending Integer order: priority 1 against 5 gives a negative result, so the lower
         * number comes first.
         */
        public int comparePriority(PluginInfo another) {
            return priority.compareTo(another.priority);
        }

        /**
         * Compares class names only, ignoring the package, so the same class name published by two
         * packages counts as a match.
         */
        public boolean sameComponentClass(PluginInfo another) {
            return component.getClassName().equals(another.component.getClassName());
        }

        /**
         * Lets Collections.sort in getFeatures order features by ascending priority. Because that
         * sort is stable, equal priorities keep the order returned by the PackageManager query.
         */
        @Override
        public int compareTo(Object another) {
            return comparePriority((PluginInfo) another);
        }

        /**
         * Equality is by component, which getActiveFeature also uses when matching the stored
         * choice.
         */
        @Override
        public boolean equals(Object o) {
            PluginInfo another = (PluginInfo) o;
            if (another == null)
                return false;
            else
                return component.equals(another.component);
        }

        @Override
        public String toString() {
            return name;
        }

    }

    // Cached list of all gestures.
    static List<GestureEntry> gestures = null;

    // Cached list of all status labels.
    static Map<String, String> statusLabels = null;

    // Cached list of all addons.
    static List<AddonInfo> addons = null;

    // Get a PendingIntent for starting the given service in review mode.
    public static PendingIntent getReviewIntent(Context context, Class serviceClass) {
        Intent svcIntent = new Intent(context, serviceClass);
        // Marks the start as a review rather than a real gesture trigger; getGesturePluginIntent
        // sends the same extra as false.
        svcIntent.putExtra("review", true);
        svcIntent.setAction("com.teltator.android.blinker.ACTION_REVIEW");
        // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent for the
        // same service and action has its extras replaced, not duplicated.
        return PendingIntent.getService(context, 0, svcIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Load info about a feature.
    static PluginInfo loadFeatureInfo(Context context, ComponentName component) {
        PluginInfo info = null;
        try {
            // GET_META_DATA is needed so svcInfo.metaData is filled in for the PluginInfo
            // constructor; an unknown component lands in the catch block and the method returns
            // null.
            ServiceInfo svcInfo = context.getPackageManager().getServiceInfo(component,
                    PackageManager.GET_META_DATA);
            if (svcInfo != null)
                info = new PluginInfo(component, svcInfo.metaData);
        } catch (PackageManager.NameNotFoundException e) {
            // Not found.
        }
        return info;
    }

    // Find the named gesture.
    static GestureEntry findGesture(Context context, String id) {
        // Linear search over the cached list, building it first if needed; returns null when no
        // entry has that id.
        for (GestureEntry gesture : getGestures(context)) {
            if (gesture.id.equals(id))
                return gesture;
        }
        return null;
    }

    // Create the list of all gestures.
    static List<GestureEntry> getGestures(Context context) {
        // The list is built once, so strings come from whichever Context arrives first. Later
        // calls return the same list object. As shown it holds five entries, in the order
        // portrait, landscape, tap in, tap out, screen on.
        if (gestures == null) {
            gestures = new ArrayList<GestureEntry>();
            GestureEntry gesture;

            // Portrait.
            gesture = new GestureEntry();
            gesture.id = context.getString(R.string.gesture_portrait);
            gesture.label = context.getString(R.string.gesture_portrait_display);
            gesture.description = context.getString(R.string.gesture_portrait_description);
            gesture.iconRes = R.drawable.ic_action_phone;
            gestures.add(gesture);

            // Landscape.
            gesture = new GestureEntry();
            gesture.id = context.getString(R.string.gesture_landscape);
            gesture.label = context.getString(R.string.gesture_landscape_display);
            gesture.description = context.getString(R.string.gesture_landscape_description);
            gesture.iconRes = R.drawable.ic_action_phone_r90;
            gestures.add(gesture);

            // Tap in.
            gesture = new GestureEntry();
            gesture.id = context.getString(R.string.gesture_tapin);
            gesture.label = context.getString(R.string.gesture_tapin_display);
            gesture.description = context.getString(R.string.gesture_tapin_description);
            gesture.iconRes = R.drawable.ic_action_phone_r135;
            gestures.add(gesture);

            // Tap out.
            gesture = new GestureEntry();
            gesture.id = context.getString(R.string.gesture_tapout);
            gesture.label = context.getString(R.string.gesture_tapout_display);
            gesture.description = context.getString(R.string.gesture_tapout_description);
            // Tap out shares the tap-in icon resource.
            gesture.iconRes = R.drawable.ic_action_phone_r135;
            gestures.add(gesture);

            // Natural and down gestures (left out).
            addTiltGestures(context, false);

            // Screen on.
            gesture = new GestureEntry();
            gesture.id = context.getString(R.string.gesture_screenon);
            gesture.label = context.getString(R.string.gesture_screenon_display);
            gesture.description = context.getString(R.string.gesture_screenon_description);
            gesture.iconRes = R.drawable.ic_action_sun;
            gestures.add(gesture);
        }

        return gestures;
    }

    // Create the list of all addons.
    static List<AddonInfo> getAddons(Context context) {
        // Built once. It holds the core entry and the Wi-Fi entry, because the brightness call
        // passes false and contributes nothing. getSortedAddons later rewrites statuses on these
        // same objects and sorts this list in place.
        if (addons == null) {
            addons = new ArrayList<AddonInfo>();
            AddonInfo addon;

            // Core Blinker addon.
            addon = new AddonInfo();
            addon.name = context.getString(R.string.addon_core_name);
            addon.description = context.getString(R.string.addon_core_description);
            // This package name ends in "blinker", so compareAddons always puts this entry first.
            addon.packageName = "com.teltator.android.blinker";
            // Initial placeholder only; getSortedAddons overwrites it on every call.
            addon.status = "available";
            addons.add(addon);

            // Brightness addon.
            List<AddonInfo> brightnessAddons = getBrightnessAddons(context, false);
            addons.addAll(brightnessAddons);

            // WiFi addon.
            addon = new AddonInfo();
            addon.name = context.getString(R.string.addon_wifi_name);
            addon.description = context.getString(R.string.addon_wifi_description);
            addon.packageName = "com.teltator.android.blinkerwifi";
            addon.status = "available";
            addons.add(addon);
        }

        return addons;
    }

    // Add tilt gestures.
    static void addTiltGestures(Context context, boolean addDown) {
        // Appends to the static gestures list, so with addDown true it must run only after
        // getGestures has created that list. With false, as getGestures calls it, nothing is
        // added.
        GestureEntry gesture;

        if (addDown) {
            // Natural.
            gesture = new GestureEntry();
            gesture.id = context.getString(R.string.gesture_natural);
            gesture.label = context.getString(R.string.gesture_natural_display);
            gesture.description = context.getString(R.string.gesture_natural_description);
            gesture.iconRes = R.drawable.ic_action_phone_r45;
            gestures.add(gesture);

            // Down.
            gesture = new GestureEntry();
            gesture.id = context.getString(R.string.gesture_down);
            gesture.label = context.getString(R.string.gesture_down_display);
            gesture.description = context.getString(R.string.gesture_down_description);
            gesture.iconRes = R.drawable.ic_action_phone_r180;
            gestures.add(gesture);
        }
    }

    // Returns a list of addons for the brightness package.
    static List<AddonInfo> getBrightnessAddons(Context context, boolean installed) {
        // This local list shadows the static addons cache; it is a fresh list on each call.
        List<AddonInfo> addons = new ArrayList<AddonInfo>();
        AddonInfo addon;

        // Only a true argument yields the single brightness entry; otherwise the result is empty.
        if (installed) {
            // Available version.
            addon = new AddonInfo();
            addon.name = context.getString(R.string.addon_brightness_name);
            addon.description = context.getString(R.string.addon_brightness_description);
            addon.packageName = "com.teltator.android.blinkerbrightness";
            addon.status = "available";
            addons.add(addon);
        }

        return addons;
    }

    // Store the component to make it the most recently used feature.
    static void saveMostRecentFeature(Context context, PluginInfo info) {
        // Package and class go under two keys; getMostRecentFeature needs both present to rebuild
        // the component.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("mostRecentFeature_package", info.component.getPackageName())
                .putString("mostRecentFeature_class", info.component.getClassName())
                .apply();
    }

    // Set whether a gesture is enabled or not.
    static void setGestureEnabled(Context context, GestureEntry gesture, boolean enabled) {
        // Boolean kept under the gesture id plus "_status"; isGestureEnabled treats a missing key
        // as true.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(gesture.id + "_status", enabled)
                .apply();
    }

    /**
     * Stores the chosen feature for a gesture under id + "_package" and id + "_class". A null
     * component removes both keys, so getFeatureComponent returns null and getActiveFeature falls
     * back to the first available feature.
     */
    static void saveFeatureComponent(Context context, String id, ComponentName component) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (component == null)
            editor.remove(id + "_package")
                .remove(id + "_class");
        else
            editor.putString(id + "_package", component.getPackageName())
                .putString(id + "_class", component.getClassName());
        editor.apply();
    }

    // Set the status of an addon.
    static void setAddonStatus(Context context, String packageName, String status) {
        // String under packageName + "_status". getAddonStatus defaults to "enabled", so a
        // package with nothing stored counts as enabled.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(packageName + "_status", status)
                .apply();
    }

    // Get the status of an addon.
    static String getAddonStatus(Context context, String packageName) {
        // Missing values read as "enabled"; getFeatures keeps a service only when this returns
        // exactly "enabled".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(packageName + "_status", "enabled");
    }

    // Returns whether a gesture is enabled or not.
    static boolean isGestureEnabled(Context context, GestureEntry gesture) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(gesture.id + "_status", true);
    }

    // Returns whether a gesture is active or not.
    static boolean isGestureActive(Context context, String gesture) {
        // Active means the id belongs to the cached gesture list and the stored flag is not false.
        // An unknown id is inactive even if its flag was saved.
        GestureEntry gestureEntry = new GestureEntry(gesture);
        return getGestures(context).contains(gestureEntry) && isGestureEnabled(context, gestureEntry);
    }

    // Get the gesture component for a gesture.
    static ComponentName getFeatureComponent(Context context, String id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both strings are required; if either key is missing, the method returns null.
        String pkg = prefs.getString(id + "_package", null);
        String cls = prefs.getString(id + "_class", null);

        ComponentName component = null;
        if (pkg != null && cls != null)
            component = new ComponentName(pkg, cls);
        return component;
    }

    // Get the list of supported features for a gesture.
    static List<PluginInfo> getFeatures(Context context, String gesture) {
        List<PluginInfo> prelimResult = new ArrayList<PluginInfo>();
        List<PluginInfo> finalResult = new ArrayList<PluginInfo>();
        Intent intent = new Intent("com.teltator.android.blinker.ACTION_PLUGIN");
        // The MIME type carries the gesture id, so only services whose intent filter declares
        // "gesture/<id>" are returned.
        intent.setDataAndType(Uri.parse("flekter://trans-code.com/"), "gesture/" + gesture);
        // GET_META_DATA fills serviceInfo.metaData, which supplies each feature's name,
        // description and priority.
        List<ResolveInfo> svcList = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        if (svcList != null) {
            for (ResolveInfo svcInfo : svcList) {
                // Status is looked up by the owning application's package, so disabling one add-on
                // hides every service it contains.
                String status = getAddonStatus(context, svcInfo.serviceInfo.applicationInfo.packageName);
                ComponentName component = new ComponentName(svcInfo.serviceInfo.packageName, svcInfo.serviceInfo.name);
                PluginInfo info = new PluginInfo(component, svcInfo.serviceInfo.metaData);
                if (status.equals("enabled") && isFeatureAvailable(context, info))
                    prelimResult.add(info);
            }
        }
        // After this sort, features run from the lowest priority value to the highest.
        Collections.sort(prelimResult);

        // De-dup the results using the same class as basis.
        PluginInfo previous = null, chosen;
        // Only neighbours in sorted order are compared. With A(priority 0, class X), B(0, X) and
        // C(1, Y), the loop keeps A, skips B because it matches the kept A, then keeps C.
        for (PluginInfo plugin : prelimResult) {
            if (previous == null || !previous.sameComponentClass(plugin)) {
                chosen = plugin;
                finalResult.add(chosen);
            } else
                chosen = previous;
            previous = chosen;
        }

        // Add the "none" feature when no feature was found.
        if (finalResult.size() == 0) {
            PluginInfo info = new PluginInfo(null);
            info.name = context.getString(R.string.feature_none);
            info.description = context.getString(R.string.feature_none_description);
            finalResult.add(info);
        }

        return finalResult;
    }

    // Returns whether a feature is available or not.
    static boolean isFeatureAvailable(Context context, PluginInfo plugin) {
        // Features whose name equals one of three resource strings count as available only when
        // canWriteSettings returns true; any other name is always available. plugin.name must be
        // non-null.
        WriteSettingsAccess wsAccess = WriteSettingsAccess.create();
        boolean isAvailable = true;
        if (plugin.name.equals(context.getString(R.string.plugin_brightness_name))) {
            isAvailable = wsAccess.canWriteSettings(context);
        } else if (plugin.name.equals(context.getString(R.string.plugin_torch_name))) {
            isAvailable = wsAccess.canWriteSettings(context);
        } else if (plugin.name.equals(context.getString(R.string.plugin_screen_rotate_name))) {
            isAvailable = wsAccess.canWriteSettings(context);
        }
        return isAvailable;
    }

    // Get the active feature for a gesture.
    static PluginInfo getActiveFeature(Context context, String id) {
        // Always non-empty thanks to the "none" fallback in getFeatures.
        List<PluginInfo> features = getFeatures(context, id);
        PluginInfo active = null;
        ComponentName storedComponent = getFeatureComponent(context, id), infoComponent;
        for (PluginInfo info : features) {
            infoComponent = info.component;
            // Skips every entry when nothing is stored. If the stored component is disabled,
            // uninstalled or filtered out, no entry matches and the first feature by priority is
            // used.
            if (storedComponent == null || !storedComponent.equals(infoComponent))
                continue;
            active = info;
            break;
        }
        if (active == null)
            active = features.get(0);
        return active;
    }

    // Returns a PendingIntent for starting a feature in review mode.
    static PendingIntent getFeatureIntent(Context context, PluginInfo feature) {
        PendingIntent intent;
        // Covers both a null feature and the "none" entry; either way a no-op action goes to
        // BlinkerService.
        if (feature == null || feature.component == null) {
            Intent plinkerIntent = new Intent(context, BlinkerService.class);
            plinkerIntent.setAction("com.teltator.android.blinker.ACTION_NOP");
            intent = PendingIntent.getService(context, 0, plinkerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent plinkerIntent = new Intent();
            plinkerIntent.setComponent(feature.component);
            plinkerIntent.putExtra("review", true);
            plinkerIntent.setAction("com.teltator.android.blinker.ACTION_REVIEW");
            // Uses the same request code 0 and FLAG_UPDATE_CURRENT as the other builders;
            // PendingIntent identity depends on component and action, not on extras.
            intent = PendingIntent.getService(context, 0, plinkerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return intent;
    }

    // Returns a PendingIntent for reviewing the active feature of a gesture.
    static PendingIntent getGestureIntent(Context context, GestureEntry gesture) {
        return getFeatureIntent(context, getActiveFeature(context, gesture.id));
    }

    // Returns a PendingIntent for launching a feature for a gesture.
    static PendingIntent getGesturePluginIntent(Context context, GestureEntry gesture) {
        PendingIntent intent;
        // getActiveFeature never returns null here, but its component is null for the "none"
        // entry, which leads to the no-op branch.
        ComponentName component = getActiveFeature(context, gesture.id).component;
        if (component != null) {
            Intent plinkerIntent = new Intent();
            plinkerIntent.setComponent(component);
            // Sends a Gesture bundle carrying only the id as its name, with pitch and roll left at
            // 0.
            plinkerIntent.putExtra("gesture", Gesture.toBundle(Gesture.create(gesture.id)));
            plinkerIntent.putExtra("review", false);
            plinkerIntent.setAction("com.teltator.android.blinker.ACTION_PLUGIN");
            intent = PendingIntent.getService(context, 0, plinkerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent plinkerIntent = new Intent(context, BlinkerService.class);
            plinkerIntent.setAction("com.teltator.android.blinker.ACTION_NOP");
            intent = PendingIntent.getService(context, 0, plinkerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return intent;
    }

    // Get the most recently used feature.
    static PluginInfo getMostRecentFeature(Context context) {
        // Returns null when nothing is stored, only one key exists, or the stored service no
        // longer resolves.
        PluginInfo info = null;
        String pkg = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("mostRecentFeature_package", null);
        String cls = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("mostRecentFeature_class", null);
        if (pkg != null && cls != null) {
            ComponentName componentName = new ComponentName(pkg, cls);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // An explicit-component intent resolves to at most that one service, and GET_META_DATA
            // supplies the metadata for the rebuilt PluginInfo.
            List<ResolveInfo> svcList = context.getPackageManager().queryIntentServices(intent,
                    PackageManager.GET_META_DATA);
            if (svcList != null && svcList.size() > 0) {
                // The loop stops after the first result, so only that result's metadata is used.
                for (ResolveInfo svcInfo : svcList) {
                    info = new PluginInfo(componentName, svcInfo.serviceInfo.metaData);
                    break;
                }
            }
        }
        return info;
    }

    // Create a list of gestures that have an active feature.
    static List<GestureEntry> getGesturesWithFeature(Context context) {
        // This local list shadows the static cache. It keeps getGestures order and includes a
        // gesture only when its active feature has a real component.
        List<GestureEntry> gestures = new ArrayList<GestureEntry>();
        for (GestureEntry gesture : getGestures(context)) {
            PluginInfo feature = getActiveFeature(context, gesture.id);
            if (feature != null && feature.component != null)
                gestures.add(gesture);
        }
        return gestures;
    }

    // Create a sorted list of addons.
    static List<AddonInfo> getSortedAddons(Context context) {
        // Returns the cached list itself, so the status updates and sort below persist for every
        // later caller.
        List<AddonInfo> addons = getAddons(context);

        Set<AddonInfo> installedAddons = getInstalledAddons(context);
        for (AddonInfo installed: installedAddons)
            Log.d("mg", "installed: " + installed.name + " = " + installed.status);

        // Update status for each addon.
        for (AddonInfo addon: addons){
            // Each call resets the status to "available" and then copies the installed status
            // where the package matches. Installed packages missing from the cached list are not
            // added.
            addon.status = "available";
            for (AddonInfo installed: installedAddons) {
                if (addon.packageName.equals(installed.packageName))
                    addon.status = installed.status;
            }
        }

        // Sorts with compareAddons: entries whose package ends in "blinker" come first, and the
        // rest are ordered by name.
        Collections.sort(addons);
        return addons;
    }

    // Create the set of installed addons.
    static Set<AddonInfo> getInstalledAddons(Context context) {
        // A HashSet keyed by packageName, so a package with several matching services contributes
        // one entry, the first one added.
        Set<AddonInfo> addons = new HashSet<AddonInfo>();
        AddonInfo addon;
        Intent intent = new Intent("com.teltator.android.blinker.ACTION_PLUGIN");
        // The type uses a wildcard subtype rather than one gesture id, so this query is not
        // limited to a single gesture.
        intent.setDataAndType(Uri.parse("flekter://trans-code.com/"), "gesture/*");
        List<ResolveInfo> svcList = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        if (svcList != null && svcList.size() > 0) {
            for (ResolveInfo svcInfo : svcList) {
                addon = new AddonInfo();
                // Name and description come from application-level metadata, unlike getFeatures,
                // which reads service-level metadata; this bundle must be non-null.
                Bundle metaData = svcInfo.serviceInfo.applicationInfo.metaData;
                addon.packageName = svcInfo.serviceInfo.applicationInfo.packageName;
                addon.name = metaData.getString("name");
                addon.description = metaData.getString("description");
                // The stored status, or "enabled" when none was saved, becomes what
                // getSortedAddons copies into the cached list.
                addon.status = getAddonStatus(context, addon.packageName);
                addons.add(addon);
            }
        }
        return addons;
    }

    // Get the display label for a status.
    static String getStatusLabel(Context context, String status) {
        // Built once from the first Context. Any status other than the three keys makes
        // HashMap.get return null.
        if (statusLabels == null) {
            statusLabels = new HashMap<String, String>();
            statusLabels.put("available", context.getString(R.string.addon_status_available));
            statusLabels.put("enabled", context.getString(R.string.addon_status_enabled));
            statusLabels.put("disabled", context.getString(R.string.addon_status_disabled));
        }
        return statusLabels.get(status);
    }

}
