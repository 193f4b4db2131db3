// Stand-in for the support library's FragmentPagerAdapter under the shrunk name the app's code uses; hands on to android.support.v4.app.FragmentPagerAdapter.
package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class u extends FragmentPagerAdapter {

    public u(q fm) {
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
