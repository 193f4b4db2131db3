/*
 * Application subclass carrying one fixed ad unit id, read through getAdUnitId after casting the
 * application.
 */
package com.teltator.android.support;

import android.app.Application;

/**
 * The application class. It hands the ad unit id to the tabs screen's banner.
 */
public class XcodeApplication extends Application {
    static final String AD_UNIT_ID = "blinker-tabs-banner";

    public String getAdUnitId() {
        return AD_UNIT_ID;
    }
}
