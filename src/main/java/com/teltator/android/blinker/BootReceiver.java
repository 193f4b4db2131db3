/*
 * On receiving a broadcast, starts the service whose class name BlinkerUtils reports for this
 * context, ignoring any failure such as an unknown class name.
 */
package com.teltator.android.blinker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	
	@Override
		public void onReceive(Context context, Intent intent) {
			try {
			Intent startServiceIntent = new Intent(context, Class.forName(BlinkerUtils.getServiceClassName(context)));
			context.startService(startServiceIntent);
			} catch (Exception e) {
			}
		}

}
