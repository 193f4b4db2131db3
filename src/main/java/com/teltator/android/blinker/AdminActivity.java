/*
 * Screen for switching the app's device-admin rights on and off. The two buttons call
 * BlinkerUtils.requestDeviceAdmin with true or false and request code 1. onActivityResult for code
 * 1 then re-reads the admin state through updateButtons, so the description text and which button
 * is enabled follow the outcome. The home menu item navigates up to the parent activity, building
 * a back stack when the activity sits outside the app's task.
 */
package com.teltator.android.blinker;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AdminActivity extends Activity {

        /**
         * force shows the "off" state without asking isAdminActive. It is used right after the
         * disable request is sent.
         */
        void updateButtons(boolean force) {
            Button enableButton = (Button) findViewById(R.id.admin_button_enable);
            Button disableButton = (Button) findViewById(R.id.admin_button_disable);
            TextView desc = (TextView) findViewById(R.id.admin_description_1);
            // When admin rights are off, only the enable button is active. When they are on, only
            // the disable button is active.
            if (force || !BlinkerUtils.isAdminActive(this)) {
                desc.setText(R.string.admin_long_description_off);
                enableButton.setEnabled(true);
                disableButton.setEnabled(false);
            }
            else {
                desc.setText(R.string.admin_long_description_on);
                enableButton.setEnabled(false);
                disableButton.setEnabled(true);
            }
        };
        
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        	// Only request code 1, the code both buttons pass, refreshes the buttons, and any
        	// other code is ignored.
        	switch (requestCode) {
        	case 1:
        		updateButtons(false);
        		break;
        	}
        }
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_admin);
            TextView name = (TextView) findViewById(R.id.admin_name);
            // When the layout has no admin_name view, up navigation is offered through the action
            // bar instead, if one exists.
            if ((name == null) && (getActionBar() != null))
                getActionBar().setDisplayHomeAsUpEnabled(true);
            Button enableButton = (Button) findViewById(R.id.admin_button_enable);
            enableButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	// The enable request is skipped when admin rights are already active, so
                	// tapping twice does not ask again.
                	if (!BlinkerUtils.isAdminActive(AdminActivity.this))
                		BlinkerUtils.requestDeviceAdmin(AdminActivity.this, true, 1);
                }
            });
            Button disableButton = (Button) findViewById(R.id.admin_button_disable);
            disableButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	BlinkerUtils.requestDeviceAdmin(AdminActivity.this, false, 1);
                	// The disable path changes the buttons at once and does not wait for
                	// onActivityResult to do it.
                	updateButtons(true);
                }
            });
            // The initial button state comes from the real admin state.
            updateButtons(false);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Returns true without inflating anything, so the options menu has no items.
            return true;
        }
        
        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The home item always yields true, and every other item is left to the superclass.
            boolean result;
            switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                            // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
            }
            return result;
        }
    }
