package com.teltator.android.blinker;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver with the force-lock policy (res/xml/device_admin.xml), so the service can
 * lock the screen.
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}
