// Stand-in for the support library's FragmentManager under the shrunk name the app's code uses; wraps an android.support.v4.app.FragmentManager and hands on to it.
package android.support.v4.a;

import android.support.v4.app.FragmentManager;

public class q {

    final FragmentManager manager;

    public q(FragmentManager manager) {
        this.manager = manager;
    }

    // The app only looks up its own fragments, which all extend l.
    public l a(int id) {
        return (l) manager.findFragmentById(id);
    }
}
