/*
 * Builds a screen that promotes a fixed set of apps in two ways: a ViewPager carousel of feature
 * images that advances every six seconds, and a vertical list of app rows, each with an install
 * button. onCreate sets up the toolbar and fills the list container once by calling
 * AppListAdapter.getView for every position. It then attaches CarouselPagerAdapter to the pager
 * and posts the first auto-scroll step to the Handler. The carousel and the list read parallel
 * arrays held by the activity and index each array by the same position. The page index
 * currentPage is shared between the auto-scroll task and the page listener, and onDestroy removes
 * the pending task.
 */
package com.teltator.android.xcodeapps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltator.android.support.Support;

public class ShopActivity extends AppCompatActivity {

    /**
     * Carousel tap targets: entry i goes with featureImages[i], and the page count comes from
     * featureImages.length, so this array must not be shorter.
     */
    private final String[] packageNames = new String[]{
            "com.teltator.android.droidscan",
            "com.teltator.android.blinker",
            "com.teltator.android.websnapshots"
    };
    private final Integer[] featureImages = new Integer[]{
            AppResources.drawable.ds_feature,
            AppResources.drawable.mg_feature,
            AppResources.drawable.ws_feature
    };
    private final Integer[] featureTitles = new Integer[]{
            AppResources.string.app_summary_dspro,
            AppResources.string.app_summary_motion,
            AppResources.string.app_summary_websnaps
    };
    /**
     * The list's four parallel arrays (this one, appIcons, appSummaries and appDescriptions) share
     * one index per row, and the row count comes from appIcons.length, so none of the others may
     * be shorter.
     */
    private final String[] installPackageNames = new String[]{
            "com.teltator.music314.free",
            "com.teltator.android.droidscanlite",
            "com.teltator.android.droidscan",
            "com.teltator.android.websnapshots",
            "com.teltator.android.websnapshotsadfree",
            "com.teltator.android.blinker",
    };
    private final Integer[] appIcons = new Integer[]{
            AppResources.mipmap.ic_launcher_pi,
            AppResources.drawable.appicon_ds_lite,
            AppResources.drawable.appicon_ds,
            AppResources.drawable.appicon_ws,
            AppResources.drawable.appicon_ws,
            AppResources.drawable.appicon_mg
    };
    private final Integer[] appSummaries = new Integer[]{
            AppResources.string.app_summary_pimusic,
            AppResources.string.app_summary_dslite,
            AppResources.string.app_summary_dspro,
            AppResources.string.app_summary_websnaps,
            AppResources.string.app_summary_websnapsnoads,
            AppResources.string.app_summary_motion
    };
    private final Integer[] appDescriptions = new Integer[]{
            AppResources.string.app_description_pimusic,
            AppResources.string.app_description_dslite,
            AppResources.string.app_description_dspro,
            AppResources.string.app_description_websnaps,
            AppResources.string.app_description_websnapsnoads,
            AppResources.string.app_description_motion
    };
    ViewPager viewPager;
    ViewGroup appList;
    final Handler handler = new Handler();
    /**
     * Page the carousel is on. It is written by the auto-scroll task and by onPageSelected, both
     * of which run on the thread whose looper the Handler took when the activity was constructed.
     */
    int currentPage = 0;
    final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first page after the last one: with three pages, page 2 becomes (2 + 1)
            // % 3 = 0.
            currentPage = (currentPage + 1) % viewPager.getAdapter().getCount();
            viewPager.setCurrentItem(currentPage);
            // Reposts itself, so the carousel keeps moving every 6000 ms until the callback is
            // removed.
            handler.postDelayed(autoScrollTask, 6000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_shop_carousel);
        final Toolbar toolbar = (Toolbar) findViewById(AppResources.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // show back button
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        // Rows go straight into a plain ViewGroup rather than an AdapterView, so each row is built
        // once here with a null convertView and is never recycled.
        appList = (ViewGroup) findViewById(AppResources.id.applist);
        final AppListAdapter appListAdapter = new AppListAdapter(this);
        for (int i = 0; i < appListAdapter.getCount(); i++) {
            appList.addView(appListAdapter.getView(i, null, appList));
        }
        viewPager = (ViewPager) findViewById(AppResources.id.appcarousel);
        viewPager.setAdapter(new CarouselPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the auto-scroll in step after a manual swipe, so the next automatic move
                // goes to the page after the one the user chose.
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The first step is delayed as well, so page 0 stays visible for six seconds before the
        // carousel moves.
        handler.postDelayed(autoScrollTask, 6000);
    }

    @Override
    protected void onDestroy() {
        // Ends the auto-scroll, which would otherwise repost itself and hold this screen.
        handler.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    public class CarouselPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated with attachToRoot false and added to the container below, because
            // instantiateItem must add the page itself and return the object that identifies it.
            final ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(AppResources.layout.carouselitem, container, false);
            final ImageView feature_image = (ImageView) layout.findViewById(AppResources.id.feature_image);
            feature_image.setImageResource(featureImages[position]);
            feature_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures position, so a tap on a page passes that page's own
                    // packageNames entry.
                    Support.openMarketAppPage(ShopActivity.this, "android", packageNames[position]);
                }
            });
            final TextView feature_text = (TextView) layout.findViewById(AppResources.id.feature_text);
            feature_text.setText("");
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return featureImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches instantiateItem, which returns the page view as its own key.
            return object == view;
        }
    }

    public class AppListAdapter extends BaseAdapter {

        public AppListAdapter(final Context context) {
        }

        @Override
        public int getCount() {
            return appIcons.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Reuses convertView when one is given; onCreate always passes null, so a new row is
            // inflated on each call.
            final LinearLayout layout =
                    (convertView == null)
                            ? (LinearLayout) ShopActivity.this.getLayoutInflater().inflate(AppResources.layout.appitem, parent, false)
                            : (LinearLayout) convertView;
            final ImageView appIcon = (ImageView) layout.findViewById(AppResources.id.appicon);
            appIcon.setImageResource(appIcons[position]);
            final TextView appSummary = (TextView) layout.findViewById(AppResources.id.appsummary);
            appSummary.setText(appSummaries[position]);
            final TextView appDescription = (TextView) layout.findViewById(AppResources.id.appdescription);
            appDescription.setText(appDescriptions[position]);
            final Button appInstall = (Button) layout.findViewById(AppResources.id.appinstall);
            appInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures position, so each row's button passes its own
                    // installPackageNames entry, for example row 1 passes the second entry.
                    Support.openMarketAppPage(ShopActivity.this, "android", installPackageNames[position]);
                }
            });
            return layout;
        }

    }
}
