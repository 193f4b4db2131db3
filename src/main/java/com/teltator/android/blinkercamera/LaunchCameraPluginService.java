/*
 * Runs as a plug-in service. Each intent carries an optional gesture bundle and a review flag. A
 * present gesture opens the still-image camera, or reports that no app can, with a status message
 * either way.
 */
package com.teltator.android.blinkercamera;

import android.app.IntentService;
import android.content.Intent;
import android.provider.MediaStore;

import com.teltator.android.blinker.BlinkerUtils;
import com.teltator.android.blinker.Gesture;
import com.teltator.android.blinker.R;

/**
 * Opens the still-image camera on a gesture. IntentService handles intents one at a time on a
 * worker thread and stops when the queue is empty.
 */
public class LaunchCameraPluginService extends IntentService {
	public LaunchCameraPluginService() {
		super("LaunchCameraPluginService");
	}

    @Override
	protected void onHandleIntent(Intent intent) {
        // The gesture arrives as a bundle under the extra "gesture"; a null result is treated as
        // no gesture.
        Gesture gesture = Gesture.fromBundle(intent.getBundleExtra("gesture"));
        boolean showCaseOnly = intent.getBooleanExtra("review", false);
		// With no gesture, only a review request gets a message. With neither, nothing happens.
		if (gesture != null) {
			Intent appIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			// Checked first because startActivity throws when no installed app handles the camera
			// action.
			if (appIntent.resolveActivity(getPackageManager()) != null) {
				BlinkerUtils.sendMessage(this, getString(R.string.note_status_camera), true);
				// Starting an activity from a service needs a new task.
				appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(appIntent);
			} else {
				BlinkerUtils.sendMessage(this, getString(R.string.note_status_camera_error), true);
			}
		} else if (showCaseOnly) {
			BlinkerUtils.sendMessage(this, getString(R.string.plugin_review), true);
		}
	}
}
