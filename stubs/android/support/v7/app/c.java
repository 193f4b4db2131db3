// Stand-in for the support library's AppCompatActivity under the shrunk name the app's code uses; hands on to android.support.v7.app.AppCompatActivity.
package android.support.v7.app;

import android.support.v4.a.q;

public class c extends AppCompatActivity {

    public q e() {
        return new q(getSupportFragmentManager());
    }

    // Null when the activity has no action bar, like getSupportActionBar().
    public a g() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar == null ? null : new a(actionBar);
    }
}
