/*
 * Static helpers shared across the app: preference reads and writes, launch bookkeeping, intent
 * and pending-intent builders, device-admin and screen-lock calls, component toggling and pane
 * animations. The message senders funnel into one path: sendMessage calls sendMessageTimed, which
 * calls sendMessageWithLock, which calls sendCommand, and that builds an explicit intent for the
 * service named by getServiceClassName and starts it. recordLaunch keeps its timestamps and
 * counters in the default shared preferences through getLongPref and setLongPref, the same store
 * daysSince reads. The class holds no state of its own; every call works from the Context or
 * Activity it is given.
 */
package com.teltator.android.blinker;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.List;

public class BlinkerUtils {
	/**
	 * Caps value at maxValue, then raises it to minValue, so clamp(8, 1.5, 6) gives 6 and clamp(1,
	 * 1.5, 6) gives 1.5; if minValue exceeds maxValue, minValue wins.
	 */
	public static float clamp(float value, float minValue, float maxValue) {
		return Math.max(Math.min(value, maxValue), minValue);
	}
	static float getDisplayDensity(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	/**
	 * Divides elapsed milliseconds by 86,400,000, so a time stored 129,600,000 ms ago gives 1.5
	 * days. A key that was never set reads as 0, which makes the result the days since the epoch.
	 */
	static float daysSince(Context context, String key) {
		return (System.currentTimeMillis() - getLongPref(context, key, 0L))
				/ (24f * 60f * 60f * 1e3f);
	}

	public static long getLongPref(Context context, String pref, long defValue) {
		return PreferenceManager.getDefaultSharedPreferences(
				context).getLong(pref, defValue);
	}

	/**
	 * Wraps an ACTION_VIEW intent for the parsed uri with request code 0 and FLAG_UPDATE_CURRENT;
	 * a caught ActivityNotFoundException leaves the result null, so callers must allow for null.
	 */
	static PendingIntent createViewPendingIntent(Activity activity, String uri) {
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));

		PendingIntent pending = null;
		try {
			pending = PendingIntent.getActivity(
					activity, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} catch (ActivityNotFoundException ex) {
			// do nothing
		}
		return pending;
	}

	static PendingIntent createFeedbackPendingIntent(Activity activity,
			String mailBody, String subject) {
		// construct an email intent for feedback
		// get the application label
		String label = activity.getResources().getString(R.string.app_name);
		// sort out the body
		String body = "";
		// A null body becomes empty text.
		if (mailBody != null) {
			body = mailBody;
		}
		String mailSubject = subject;
		// A null subject becomes the feedback subject string, a space and the app label.
		if (mailSubject == null) {
			mailSubject = activity.getString(R.string.feedback_subject) + " " + label;
		}

		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
				"support@app.example", "" });
		intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
		intent.putExtra(Intent.EXTRA_TEXT, body);

		PendingIntent pending = null;

		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent for the
		// same action and type is reused and its extras are replaced by this subject and body.
		try {
			pending = PendingIntent.getActivity(
					activity, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} catch (ActivityNotFoundException ex) {
			// do nothing
		}
		return pending;
	}

	public static PendingIntent createStorePendingIntent(Context context, String store, String packageName) {
		PendingIntent pi = null;
		// Returns null when store is null or is neither of the two keys matched below; packageName
		// is appended to the URI as given.
		if (store == null) {
			return null;
		}

		Intent intent = null;
		// get the intent for the given store and package name
		if (store.equals("android")) {
			// google play
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName));
		} else if (store.equals("amazon")) {
			// amazon app store
			intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName));

		} else {
			return null;
		}

		// create the pending intent
		pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * Returns the launch intent of the first matching activity's package rather than launchIntent
	 * itself; it is null when nothing matches, and getLaunchIntentForPackage may also return null
	 * for a package with no launcher entry.
	 */
	public static Intent resolveLaunchIntent(Context context, Intent launchIntent) {
		// resolve the activity
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(launchIntent, 0);
		if (apps != null && apps.size() > 0) {
			return pm.getLaunchIntentForPackage(apps.get(0).activityInfo.packageName);
		}
		else {
			return null;
		}
	}
	/**
	 * With requestAdmin true this opens the system activation screen for MyDeviceAdminReceiver,
	 * and the answer arrives in the activity's onActivityResult under requestCode; with false,
	 * admin rights are removed at once with no result callback.
	 */
	static void requestDeviceAdmin(Activity activity, boolean requestAdmin,
			int requestCode) {
		DevicePolicyManager dpm = (DevicePolicyManager) activity
				.getSystemService(Context.DEVICE_POLICY_SERVICE);

		ComponentName adminReceiver = new ComponentName(activity,
				MyDeviceAdminReceiver.class);

		if (requestAdmin) {
			Intent firstActivate = new Intent(
					DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			firstActivate.putExtra(
					DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					adminReceiver);
			firstActivate.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
					activity.getString(R.string.admin_description));
			activity.startActivityForResult(firstActivate, requestCode);
		} else {
			// revoke broadcast
			dpm.removeActiveAdmin(adminReceiver);
		}
	}

	public static void sendMessage(Context context, String message, boolean speak) {
		sendMessageTimed(context, message, speak, 0L, null);
	}

	public static void sendMessageTimed(Context context, String message,
			boolean speak, long timeout, PendingIntent pending) {
		sendMessageWithLock(context, message, speak, timeout, pending, false);
	}

	/**
	 * The service is targeted by explicit component, built from this package and
	 * getServiceClassName. The notify extra is true only when pending is non-null, and command is
	 * null except when sendMessageWithLock passes lock.
	 */
	static void sendCommand(Context context, String message, boolean speak,
			long timeout, PendingIntent pending, String command) {
		String packageName = context.getPackageName();
		String serviceClassName = getServiceClassName(context);

		Intent intent = new Intent();
		ComponentName cn = new ComponentName(packageName, serviceClassName);

		intent.setAction("com.teltator.android.blinker.ACTION_RESULT");
		intent.setComponent(cn);
		intent.putExtra("message", message);
		intent.putExtra("speak", speak);
		intent.putExtra("notify", pending != null);
		intent.putExtra("timeout", timeout);
		intent.putExtra("pending", pending);
		intent.putExtra("command", command);

		context.startService(intent);
	}

	/**
	 * lock true sends the command string "lock"; false sends a null command.
	 */
	public static void sendMessageWithLock(Context context, String message,
			boolean speak, long timeout, PendingIntent pending, boolean lock) {
		sendCommand(context, message, speak, timeout, pending, lock ? "lock"
				: null);
	}

	/**
	 * DONT_KILL_APP keeps the running process alive while the boot receiver's enabled state is
	 * switched.
	 */
	static void setBootReceiverEnabled(Context context, boolean enabled) {
		ComponentName receiver = new ComponentName(context,
				BootReceiver.class);
		PackageManager pm = context.getPackageManager();

		if (enabled) {
			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		} else {
			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * The same intent, with command as its action, either starts or stops BlinkerService.
	 */
	public static void toggleService(Context context, boolean enabled,
			String command) {
		Intent intent = new Intent(context, BlinkerService.class);
		intent.setAction(command);

		if (enabled) {
			context.startService(intent);
		} else {
			context.stopService(intent);
		}
	}

	static boolean isAdminActive(Context context) {
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName me = new ComponentName(context,
				MyDeviceAdminReceiver.class);
		return devicePolicyManager.isAdminActive(me);
	}

	/**
	 * Only the large and extra-large size buckets count; small, normal and undefined give false.
	 */
	public static boolean isLargeScreen(Configuration cfg) {
		// determine if this is a large screen using the screen size qualifier
		switch (cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Only layouts whose has_multiple_panes resource is true animate: the whole decor view shrinks
	 * to 80% over 250 ms, and animatePanesIn scales it back to 1.
	 */
	static void animatePanesOut(Activity activity) {
		// figure out if we have a multi-pane layout
		boolean hasMultiplePanes = activity.getResources().getBoolean(
				R.bool.has_multiple_panes);
		if (hasMultiplePanes) {
			// do we actually have an animator?
			if (activity.getWindow() == null
					|| activity.getWindow().getDecorView() == null) {
				return;
			}

			// yes, animate the root view out
			activity.getWindow().getDecorView().animate().setDuration(250)
					.scaleX(0.8f).scaleY(0.8f);
		}
		// else, do nothing
	}

	/**
	 * commit writes synchronously, blocking the calling thread until the value is saved.
	 */
	public static void setLongPref(Context context, String prefName,
			long value) {
		PreferenceManager.getDefaultSharedPreferences(
				context).edit().putLong(prefName, value).commit();
	}

	/**
	 * Returns false without locking when MyDeviceAdminReceiver is not an active admin, so admin
	 * rights must be granted through requestDeviceAdmin first.
	 */
	static boolean lockScreen(Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);

		ComponentName deviceAdmin = new ComponentName(context,
				MyDeviceAdminReceiver.class);

		if (dpm.isAdminActive(deviceAdmin)) {
			dpm.lockNow();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 when the package cannot be found, and recordLaunch compares that 0 like any other
	 * version code.
	 */
	static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(
							context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			// do nothing
		}

		return versionCode;
	}

	static void animatePanesIn(Activity activity) {
		// figure out if we have a multi-pane layout
		boolean hasMultiplePanes = activity.getResources().getBoolean(
				R.bool.has_multiple_panes);
		if (hasMultiplePanes) {
			// do we actually have an animator?
			if (activity.getWindow() == null
					|| activity.getWindow().getDecorView() == null) {
				return;
			}
			// yes, animate the root view in
			activity.getWindow().getDecorView().animate().setDuration(250)
					.scaleX(1f).scaleY(1f);
		}
		// else, do nothing
	}

	/**
	 * Maps the running package to its service class; any other package yields an empty class name.
	 */
	static String getServiceClassName(Context context) {
		String packageName = context.getPackageName();
		String className = "";

		switch (packageName) {
		case "com.teltator.android.blinker":
			className = "com.teltator.android.blinker.BlinkerService";
			break;
		case "com.teltator.android.otto":
			className = "com.teltator.android.blinker.OttoService";
			break;
		default:
			break;
		}
		return className;
	}

	/**
	 * Returns null on single-pane layouts, so a caller passing it as activity options gets the
	 * default transition.
	 */
	public static Bundle getAnimationBundle(Context context) {
		// determine whether or not to animate
		if (context.getResources().getBoolean(R.bool.has_multiple_panes)) {
			// yes
			return ActivityOptions.makeCustomAnimation(context,
					R.anim.xoom,
					R.anim.doom).toBundle();
		} else {
			// no
			return null;
		}
	}

	/**
	 * The first call stores the same timestamp as installTime and updateTime. When the stored
	 * lastVersion differs from the current version code, as on that first call where lastVersion
	 * still reads 0, updateTime is overwritten with a fresh time. runCount grows by one on every
	 * call, so the first launch leaves it at 1.
	 */
	static void recordLaunch(Context context) {
		// has the install time been set yet?
		if (BlinkerUtils.getLongPref(context, "installTime", 0L) == 0L) {
			// no, record the install time for the first run stats
			long now = System.currentTimeMillis();
			BlinkerUtils.setLongPref(context, "installTime", now);
			BlinkerUtils.setLongPref(context, "updateTime", now);
		}

		// have the last version been updated?
		if (BlinkerUtils.getLongPref(context, "lastVersion", 0L) != BlinkerUtils
				.getVersionCode(context)) {
			// just updated, record new version update time
			BlinkerUtils.setLongPref(context, "lastVersion", BlinkerUtils.getVersionCode(context));
			BlinkerUtils.setLongPref(context, "updateTime", System.currentTimeMillis());
		}

		// last but not least, update the run count
		BlinkerUtils.setLongPref(
				context,
				"runCount",
				BlinkerUtils.getLongPref(
						context,
						"runCount", 0) + 1);
	}
}
