// Stand-in for the support library's ActionBar (with its Tab as a.c and TabListener as a.d) under the shrunk names the app's code uses; hands on to android.support.v7.app.ActionBar.
package android.support.v7.app;

import android.support.v4.a.x;
import android.support.v4.app.FragmentTransaction;

@SuppressWarnings("deprecation")
public class a {

    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void c(int mode) {
        actionBar.setNavigationMode(mode);
    }

    public c b() {
        return new c(actionBar.newTab());
    }

    public void a(c tab) {
        actionBar.addTab(tab.tab);
    }

    public void a(int position) {
        actionBar.setSelectedNavigationItem(position);
    }

    public static class c {

        final ActionBar.Tab tab;

        c(ActionBar.Tab tab) {
            this.tab = tab;
        }

        public c a(int textResId) {
            tab.setText(textResId);
            return this;
        }

        // The real listener holds this wrapper, so every callback gets back the same a.c.
        public c a(final d listener) {
            tab.setTabListener(new ActionBar.TabListener() {
                @Override
                public void onTabSelected(ActionBar.Tab t, FragmentTransaction ft) {
                    listener.a(c.this, new x());
                }

                @Override
                public void onTabUnselected(ActionBar.Tab t, FragmentTransaction ft) {
                    listener.b(c.this, new x());
                }

                @Override
                public void onTabReselected(ActionBar.Tab t, FragmentTransaction ft) {
                    listener.c(c.this, new x());
                }
            });
            return this;
        }

        public int a() {
            return tab.getPosition();
        }
    }

    // a: selected, b: unselected, c: reselected.
    public interface d {

        void a(c tab, x fragmentTransaction);

        void b(c tab, x fragmentTransaction);

        void c(c tab, x fragmentTransaction);
    }
}
