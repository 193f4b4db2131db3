/*
 * Forwards every broadcast it receives to BrightnessPluginService by copying the broadcast's
 * extras into a service start intent.
 */
package com.teltator.android.blinkerbrightness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BrightnessPluginReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, BrightnessPluginService.class);
        serviceIntent.putExtras(intent);
        context.startService(serviceIntent);
    }
}
