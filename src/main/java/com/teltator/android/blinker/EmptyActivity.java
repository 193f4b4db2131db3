/*
 * Activity that only shows the activity_simple layout.
 */
package com.teltator.android.blinker;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple);
	}

}
