/*
 * Handles plugin requests on the IntentService worker thread. When the extras carry a gesture, it
 * opens a map app through a geo: view intent and reports either success or that no app can take
 * it. With no gesture but the review flag set, it only sends the review message.
 */
package com.teltator.android.blinker;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

public class LaunchMapsPluginService extends IntentService {
	public LaunchMapsPluginService() {
		super("LaunchMapsPluginService");
	}
	
    @Override
    public void onCreate() {
        // Ready your plugin here
    	super.onCreate();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
	protected void onHandleIntent(Intent intent) {
        Gesture gesture = Gesture.fromBundle(intent.getBundleExtra("gesture"));
        boolean showCaseOnly = intent.getBooleanExtra("review", false);
		if (gesture != null) {
			Intent appIntent = new Intent(android.content.Intent.ACTION_VIEW);
			appIntent.setData(Uri.parse("geo:"));
			// Checking resolveActivity first avoids starting an intent that no installed app can
			// handle.
			if (appIntent.resolveActivity(getPackageManager()) != null) {
				BlinkerUtils.sendMessage(this, getString(R.string.note_status_maps), true);			
				// A service has no task of its own, so the activity needs a new task to start.
				appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(appIntent);
			} else {
				BlinkerUtils.sendMessage(this, getString(R.string.note_status_maps_error), true);
			}
		} else if (showCaseOnly) {
			BlinkerUtils.sendMessage(this, getString(R.string.plugin_review), true);
		}
	}
}
