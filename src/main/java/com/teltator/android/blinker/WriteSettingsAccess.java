/*
 * Picks an object, based on the running SDK level, that reports whether the app may change system
 * settings. Only the Android M and later variant asks the platform, through
 * Settings.System.canWrite. The three older variants always answer true.
 */
package com.teltator.android.blinker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public abstract class WriteSettingsAccess {
	
	/**
	 * Thresholds are checked lowest first, so SDK 22 passes the Gingerbread and Honeycomb tests
	 * and gets the Honeycomb variant, while 23 and above get the M variant; each call builds a new
	 * instance.
	 */
	public static WriteSettingsAccess create()
    {
        WriteSettingsAccess instance;

        int sdk = Build.VERSION.SDK_INT;

        if (sdk < Build.VERSION_CODES.GINGERBREAD)
        {
            instance = new LegacyWriteSettings();
        }
        else if (sdk < Build.VERSION_CODES.HONEYCOMB)
        {
        	instance = new GingerbreadWriteSettings();
        }
        else if (sdk < Build.VERSION_CODES.M)
        {
        	instance = new HoneycombWriteSettings();
        }
        else
        {
            instance = new MarshmallowWriteSettings();
        }

        return instance;
    }

	public abstract boolean canWriteSettings(Context c);
	
	private static class LegacyWriteSettings extends WriteSettingsAccess {

		@Override
		public boolean canWriteSettings(Context c) {
			return true;
		}
		
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static class GingerbreadWriteSettings extends WriteSettingsAccess {

		@Override
		public boolean canWriteSettings(Context c) {
			return true;
		}
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class HoneycombWriteSettings extends WriteSettingsAccess {

		@Override
		public boolean canWriteSettings(Context c) {
			return true;
		}
		
	}

	@TargetApi(Build.VERSION_CODES.M)
	private static class MarshmallowWriteSettings extends WriteSettingsAccess {

		@Override
		public boolean canWriteSettings(Context c) {
			return Settings.System.canWrite(c);
		}
		
	}

}
