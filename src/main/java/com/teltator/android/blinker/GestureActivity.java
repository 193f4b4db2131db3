/*
 * Settings screen for one gesture, chosen by the "gestureName" extra and defaulting to "screenon".
 * It loads the gesture entry and its saved feature component from PluginManager, fills a spinner
 * with the features for that gesture, and preselects the one whose component matches the saved
 * one. Picking a spinner item saves its component for the gesture, and the checkbox saves the
 * enabled flag. Two buttons send pending intents, one to try the gesture's plugin and one to
 * customize it. The customized flag makes the next onPause animate the panes out once, while
 * onResume always animates them in.
 */
package com.teltator.android.blinker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltator.android.blinker.PluginManager.PluginInfo;

import java.util.List;

public class GestureActivity extends Activity {

    class FeatureSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The items are PluginInfo objects because the adapter is built from the features
            // list.
            PluginInfo feature = (PluginInfo) parent.getAdapter().getItem(pos);
            TextView desc = (TextView) findViewById(R.id.gesture_feature_description);
            desc.setText(feature.description);
            // Spinner also reports its initial selection, so when no saved component matched, this
            // can save the component of the item at position 0.
            PluginManager.saveFeatureComponent(GestureActivity.this, selectedGesture.id, feature.component);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    
    PluginManager.GestureEntry selectedGesture;
    
    List<PluginManager.PluginInfo> features;
    
    boolean customized;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture);
        String id = getIntent().getStringExtra("gestureName");
        if (id == null)
            id = "screenon";
        // selectedGesture is used below without a null check, so the id must name a gesture that
        // PluginManager knows.
        selectedGesture = PluginManager.findGesture(this, id);
        ComponentName component = PluginManager.getFeatureComponent(this, id);
        TextView name = (TextView) findViewById(R.id.gesture_name);
        // Layouts that have a gesture_name view show the label there, and otherwise it becomes the
        // action bar title.
        if (name != null) {
            name.setText(selectedGesture.label);
        }
        else if (getActionBar() != null)
            getActionBar().setTitle(selectedGesture.label);
        TextView desc = (TextView) findViewById(R.id.gesture_description);
        desc.setText(selectedGesture.description);
        Button tryItButton = (Button) findViewById(R.id.gesture_button_tryit);
        tryItButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from building or sending the intent is swallowed, and the
                    // button then does nothing.
                    PendingIntent pending = PluginManager.getGesturePluginIntent(GestureActivity.this, selectedGesture);
                    pending.send();
                } catch (Exception e) {
                }
            }
        });
        Button customizeButton = (Button) findViewById(R.id.gesture_button_customize);
        customizeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try {
                    PendingIntent pending = PluginManager.getGestureIntent(GestureActivity.this, selectedGesture);
                    pending.send();
                    // The flag is set only after send succeeds.
                    customized = true;
                } catch (Exception e) {
                }
            }
        });
        features = PluginManager.getFeatures(this, id);
        Spinner featureSpinner = (Spinner) findViewById(R.id.gesture_features);
        ArrayAdapter<PluginInfo> adapter = new ArrayAdapter<PluginInfo>(this, android.R.layout.simple_spinner_item, features);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        featureSpinner.setAdapter(adapter);
        featureSpinner.setOnItemSelectedListener(new FeatureSelectionListener());
        // The search stops at the first feature whose component equals the saved one. A null saved
        // component matches nothing and leaves the spinner at its default position.
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            PluginInfo feature = adapter.getItem(pos);
            if ((component != null) && component.equals(feature.component)) {
                featureSpinner.setSelection(pos);
                break;
            }
        }
        boolean isEnabled = PluginManager.isGestureEnabled(this, selectedGesture);
        CheckBox enabled = (CheckBox) findViewById(R.id.gesture_enable);
        enabled.setChecked(isEnabled);
        // The listener is attached after setChecked, so setting the initial state does not write
        // the flag back.
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PluginManager.setGestureEnabled(GestureActivity.this, selectedGesture, isChecked);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared before animating, so the panes animate out only on the first pause
        // after a successful customize.
        if (customized) {
            customized = false;
            BlinkerUtils.animatePanesOut(this);
         }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The panes animate in on every resume, including the return from the customize screen.
        BlinkerUtils.animatePanesIn(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
}
