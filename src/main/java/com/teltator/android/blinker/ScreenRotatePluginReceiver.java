/*
 * Starts ScreenRotatePluginService for each broadcast received, handing it a copy of the
 * broadcast's extras but not its action.
 */
package com.teltator.android.blinker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenRotatePluginReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent serviceIntent = new Intent(context, ScreenRotatePluginService.class);
		serviceIntent.putExtras(intent);
		context.startService(serviceIntent);
	}
}
