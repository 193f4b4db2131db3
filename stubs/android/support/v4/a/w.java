// Stand-in for the support library's FragmentStatePagerAdapter under the shrunk name the app's code uses; hands on to android.support.v4.app.FragmentStatePagerAdapter.
package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class w extends FragmentStatePagerAdapter {

    public w(q fm) {
        super(fm.manager);
    }

    public abstract l a(int position);

    public abstract int b();

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return b();
    }
}
