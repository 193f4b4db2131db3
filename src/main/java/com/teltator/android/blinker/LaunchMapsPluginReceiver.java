/*
 * Forwards each received broadcast to LaunchMapsPluginService, copying all of its extras so the
 * service sees the same gesture and review flag.
 */
package com.teltator.android.blinker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LaunchMapsPluginReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// re-route the intent to our plugin service
        Intent serviceIntent = new Intent(context, LaunchMapsPluginService.class);
        serviceIntent.putExtras(intent);
        context.startService(serviceIntent);
	}

}
