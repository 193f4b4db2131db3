package com.teltator.android.blinker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Thin wrapper Activity that starts the BlinkerService with its intent's
 * action and then finishes.
 */
public class RollupShadeActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent serviceIntent = new Intent(this, BlinkerService.class);
		serviceIntent.setAction(getIntent().getAction());
		startService(serviceIntent);

		// The activity finishes at once and never stays visible. Only the action is forwarded to
		// the service, not the extras.
		finish();
	}
}
