// Stand-in for the support library's FragmentTransaction under the shrunk name the app's code uses; holds the android.support.v4.app.FragmentTransaction given to an action bar tab listener.
package android.support.v4.a;

import android.support.v4.app.FragmentTransaction;

public class x {

    // May be null: the action bar passes none when it has nothing to commit.
    final FragmentTransaction transaction;

    public x(FragmentTransaction transaction) {
        this.transaction = transaction;
    }
}
