/*
 * Static writers into Settings.System through the caller's content resolver. prepare is meant to
 * run before setBrightness, and both change the device-wide setting rather than one window.
 */
package com.teltator.android.blinker;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

/**
 * Writes the system screen brightness. Callers check WriteSettingsAccess first.
 */
public class ScreenBrightness {

	/**
	 * Switches the brightness mode to manual, so levels set later take effect.
	 */
	public static void prepare(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * Level runs from 0 to 255.
	 */
	public static void setBrightness(Context context, int level) {
		// The level is written as given; nothing here clamps it.
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, level);
	}
}
