/*
 * Background side of the brightness plugin, started with the extras of a broadcast. A gesture
 * extra starts a one-shot light reading; the first sensor event maps the value through the saved
 * curve, sets the screen brightness, passes a status string and PluginManager.getReviewIntent for
 * this service to BlinkerUtils.sendMessageTimed, and stops the service. A true "review" extra
 * instead opens BrightnessActivity in a new task and stops the service.
 */
package com.teltator.android.blinkerbrightness;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.teltator.android.blinker.BlinkerUtils;
import com.teltator.android.blinker.Gesture;
import com.teltator.android.blinker.PluginManager;
import com.teltator.android.blinker.R;
import com.teltator.android.blinker.ScreenBrightness;

public class BrightnessPluginService extends Service {
    PluginSensorListener listener;


    @Override
    public IBinder onBind(Intent intent) {
        // No binding; the service is used only through start intents.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        listener = new PluginSensorListener();
    }


    @Override
    public void onDestroy() {
        // Unregisters any pending reading when the service is destroyed.
        if (listener != null)
            listener.stopListening();
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart passes no intent, which carries neither a gesture nor "review".
        if (intent == null)
            return Service.START_STICKY;
        Gesture gesture = Gesture.fromBundle(intent.getBundleExtra("gesture"));
        boolean review = intent.getBooleanExtra("review", false);

        if (gesture != null) {
            // Already listening counts as success; only a device without a usable light sensor
            // stops the service here.
            if (!listener.startListening())
                stopSelf();
        } else if (review) {
            Intent brightnessIntent = new Intent(this, BrightnessActivity.class);
            // A service has no task of its own to host the activity, hence FLAG_ACTIVITY_NEW_TASK.
            brightnessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(brightnessIntent, BlinkerUtils.getAnimationBundle(this));
            stopSelf();
        }
        return Service.START_STICKY;
    }


    class PluginSensorListener implements SensorEventListener {
        Sensor lightSensor = null;
        SensorManager sensorManager;


        boolean startListening() {
            if (lightSensor == null) {
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                // A failed registration is treated like a missing sensor.
                if (lightSensor != null && !sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL))
                    lightSensor = null;
            }
            return lightSensor != null;
        }


        void stopListening() {
            try {
                // Cleared first so a later start registers again even if unregisterListener
                // throws, as when sensorManager is still null.
                lightSensor = null;
                sensorManager.unregisterListener(this);
            } catch (Exception ignore) {
            }
        }


        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }


        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.equals(lightSensor)) {
                // Loads the curve from file on each reading, so changes saved in
                // BrightnessActivity apply from the next gesture.
                BrightnessLevels levels = new BrightnessLevels(getApplicationContext());
                int brightness = levels.brightnessFor(event.values[0]);
                ScreenBrightness.setBrightness(getApplicationContext(), brightness);

                // The time value passed is 10 × SECOND_IN_MILLIS, that is 10,000 ms.
                BlinkerUtils.sendMessageTimed(getApplicationContext(),
                        getString(R.string.note_status_brightness), false, 10 * DateUtils.SECOND_IN_MILLIS,
                        PluginManager.getReviewIntent(getApplicationContext(), BrightnessPluginService.class));
            }
            // Stops after the first event from any sensor, so each gesture yields one reading and
            // the service then ends.
            stopListening();
            stopSelf();
        }
    }
}
