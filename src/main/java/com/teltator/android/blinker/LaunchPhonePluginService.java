/*
 * Handles plugin requests on the IntentService worker thread. When the extras carry a gesture, it
 * builds a dial intent, lets BlinkerUtils turn it into the intent to launch, and starts that or
 * reports an error. With no gesture but the review flag set, it only sends the review message.
 */
package com.teltator.android.blinker;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

public class LaunchPhonePluginService extends IntentService {
	public LaunchPhonePluginService() {
		super("LaunchPhonePluginService");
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
        boolean showCaseOnly = intent.getBooleanExtra("review", false);
        Gesture gesture = Gesture.fromBundle(intent.getBundleExtra("gesture"));
		// A gesture takes precedence, so the review message is sent only when no gesture is
		// present.
		if (gesture != null) {
			Intent dial = new Intent(android.content.Intent.ACTION_DIAL);
			dial.setData(Uri.parse("tel:7165551212"));

			Intent appIntent = BlinkerUtils.resolveLaunchIntent(getApplicationContext(), dial);
			// A null result from resolveLaunchIntent and an intent that no app can handle both
			// lead to the same error message.
			if (appIntent != null && appIntent.resolveActivity(getPackageManager()) != null) {
				BlinkerUtils.sendMessage(this, getString(R.string.note_status_phone), true);
				// starting an activity from a service needs a new task
				appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(appIntent);
			} else {
				BlinkerUtils.sendMessage(this, getString(R.string.note_status_phone_error), true);
			}
		} else if (showCaseOnly) {
			BlinkerUtils.sendMessage(this, getString(R.string.plugin_review), true);
		}
	}

}
