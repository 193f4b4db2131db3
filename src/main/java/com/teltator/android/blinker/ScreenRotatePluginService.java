/*
 * Handles plugin intents one at a time on the IntentService worker thread. A gesture read from the
 * "gesture" bundle extra can flip the system auto-rotate setting and report the change. An intent
 * without a gesture only answers a "review" request.
 */
package com.teltator.android.blinker;

import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

/**
 * Plug-in service that turns auto-rotate off or on when it receives a
 * gesture whose pitch or roll is below level 2.
 */
public class ScreenRotatePluginService extends IntentService
{
	public ScreenRotatePluginService()
	{
		super("ScreenRotatePluginService");
	}

	/**
	 * A missing setting leaves enabled at 0, so auto-rotate gets switched on. A value other than 0
	 * or 1 is left unchanged and no toast is shown.
	 */
	void toggleAutoRotate()
	{
		int enabled = 0;
		try
		{
			enabled = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		}
		catch (Settings.SettingNotFoundException e)
		{}

		if (enabled == 0)
		{
			Toast.makeText(this, getString(R.string.note_status_rotate_auto_on), Toast.LENGTH_LONG).show();
			Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		}
		else if (enabled == 1)
		{
			Toast.makeText(this, getString(R.string.note_status_rotate_auto_off), Toast.LENGTH_LONG).show();
			Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Gesture gesture = Gesture.fromBundle(intent.getBundleExtra("gesture"));
		boolean reviewRequested = intent.getBooleanExtra("review", false);

		if (gesture != null)
		{
			// The toggle is skipped only when both levels are 2 or more; for example, pitch level
			// 3 with roll level 1 still toggles.
			if (Gesture.classifyTilt(gesture.pitch) >= 2 && Gesture.classifyTilt(gesture.roll) >= 2)
				return;

			toggleAutoRotate();
			BlinkerUtils.sendMessage(this, getString(R.string.note_status_rotate), true);
		}
		else
		{
			if (reviewRequested)
				BlinkerUtils.sendMessage(this, getString(R.string.plugin_review), true);
		}
	}
}
