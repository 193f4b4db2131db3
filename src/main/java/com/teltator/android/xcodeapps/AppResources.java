/*
 * Mirrors R's nested class names, so code reads AppResources.layout.x where it would read
 * R.layout.x. Only the listed names exist: a screen that uses a new resource needs an entry here
 * as well, or it will not compile. Nothing is computed at run time.
 */
package com.teltator.android.xcodeapps;

import com.teltator.android.blinker.R;

/**
 * Resource index for the shop and about screens: the app's R values for exactly the names
 * ShopActivity and AboutActivity use. R's fields are static final ints, so these are
 * constants too.
 */
public final class AppResources {

    /**
     * Screen layouts and item layouts side by side; renaming a layout file means renaming its
     * entry here too.
     */
    public static final class layout {
        public static final int activity_about = R.layout.activity_about;
        public static final int activity_shop_carousel = R.layout.activity_shop_carousel;
        public static final int appitem = R.layout.appitem;
        public static final int carouselitem = R.layout.carouselitem;
    }

    /**
     * View ids in those layouts; an id missing from every resource file leaves R.id without it,
     * and this line then fails to compile.
     */
    public static final class id {
        public static final int about_text = R.id.about_text;
        public static final int appcarousel = R.id.appcarousel;
        public static final int appdescription = R.id.appdescription;
        public static final int appicon = R.id.appicon;
        public static final int appinstall = R.id.appinstall;
        public static final int applist = R.id.applist;
        public static final int appsummary = R.id.appsummary;
        public static final int feature_image = R.id.feature_image;
        public static final int feature_text = R.id.feature_text;
        public static final int my_toolbar = R.id.my_toolbar;
    }

    /**
     * Descriptions and summaries come in pairs that share a suffix, one pair per listed app, with
     * about_text_markdown apart; adding an app means adding both strings.
     */
    public static final class string {
        public static final int about_text_markdown = R.string.about_text_markdown;
        public static final int app_description_dslite = R.string.app_description_dslite;
        public static final int app_description_dspro = R.string.app_description_dspro;
        public static final int app_description_motion = R.string.app_description_motion;
        public static final int app_description_pimusic = R.string.app_description_pimusic;
        public static final int app_description_websnaps = R.string.app_description_websnaps;
        public static final int app_description_websnapsnoads = R.string.app_description_websnapsnoads;
        public static final int app_summary_dslite = R.string.app_summary_dslite;
        public static final int app_summary_dspro = R.string.app_summary_dspro;
        public static final int app_summary_motion = R.string.app_summary_motion;
        public static final int app_summary_pimusic = R.string.app_summary_pimusic;
        public static final int app_summary_websnaps = R.string.app_summary_websnaps;
        public static final int app_summary_websnapsnoads = R.string.app_summary_websnapsnoads;
    }

    /**
     * Icons and feature images for the listed apps; not every icon here has a matching feature
     * image.
     */
    public static final class drawable {
        public static final int appicon_ds = R.drawable.appicon_ds;
        public static final int appicon_ds_lite = R.drawable.appicon_ds_lite;
        public static final int appicon_mg = R.drawable.appicon_mg;
        public static final int appicon_ws = R.drawable.appicon_ws;
        public static final int ds_feature = R.drawable.ds_feature;
        public static final int mg_feature = R.drawable.mg_feature;
        public static final int ws_feature = R.drawable.ws_feature;
    }

    /**
     * The one launcher icon taken from mipmap rather than drawable.
     */
    public static final class mipmap {
        public static final int ic_launcher_pi = R.mipmap.ic_launcher_pi;
    }
}
