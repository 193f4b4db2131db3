// Stand-in for the support library's FragmentActivity under the shrunk name the app's code uses; hands on to android.support.v4.app.FragmentActivity.
package android.support.v4.a;

import android.support.v4.app.FragmentActivity;

public class m extends FragmentActivity {

    public q e() {
        return new q(getSupportFragmentManager());
    }
}
