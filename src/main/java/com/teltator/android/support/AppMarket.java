/*
 * Holds one reflective tweak to ViewConfiguration, which an activity calls with itself.
 */
package com.teltator.android.support;

import android.app.Activity;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

public class AppMarket {

    /**
     * Makes the action bar show its overflow menu even on devices with a menu key, by having the
     * system's permanent-menu-key flag read as false. A failure leaves things as they are.
     */
    public static void disablePermanentMenuKey(Activity activity) {
        try {
            ViewConfiguration config = ViewConfiguration.get(activity);
            // Looked up by name, since the field is private.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            // Because the field is static, the config argument is ignored, so one call changes it
            // for the whole process.
            menuKeyField.setBoolean(config, false);
        } catch (Exception ignore) {
        }
    }
}
