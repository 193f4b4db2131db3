/*
 * Builds one white view in code, with no layout file, and sets the window's brightness override in
 * onCreate, before the window is first shown.
 */
package com.teltator.android.blinkertorch;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen torch for devices without a camera flash: a plain white window at full brightness.
 */
public class TorchOnActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View light = new View(this);
		light.setBackgroundColor(Color.WHITE);
		setContentView(light);

		// Only this window is brightened, and only while it is shown.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// BRIGHTNESS_OVERRIDE_FULL equals 1f, the value LampActivityTest checks.
		params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(params);
	}
}
