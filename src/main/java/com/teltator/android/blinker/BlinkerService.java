/*
 * A long-running service that watches the screen and turns detected gestures into plugin calls.
 * onCreate starts a background HandlerThread for BlinkHandler, builds the FeedbackNotifier and a
 * GestureDetector that reports to it, registers ScreenReceiver, and starts a check loop every 500
 * ms that stops the detector after 5 s with no counted activity. Screen events update
 * lastActivityTime and either restart the detector or dispatch a "screenon" gesture. Gestures come
 * back through FeedbackNotifier.onGesture and are started as the plugin service that PluginManager
 * has configured for them. onStartCommand handles the activate, lock and result actions and keeps
 * the service in the foreground under notification id 3085.
 */
package com.teltator.android.blinker;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.util.Locale;

public class BlinkerService extends Service implements TextToSpeech.OnInitListener {
        
    /**
     * This is a millisecond timestamp of the last screen-on that counted as activity.
     * ScreenReceiver writes it on the main thread and the check loop reads it on the handler
     * thread.
     */
    long lastActivityTime;

    BlinkHandler handler;

    FeedbackNotifier notifier;

    GestureDetector screenMonitor;

    TextToSpeech tts;
    
    ScreenReceiver screenReceiver;
    
    ScreenObserver screenObserver;

    class BlinkHandler extends Handler {

        /**
         * This flag gates both message kinds. stopChecking clears it, so the next queued check
         * returns without scheduling another one, which ends the loop.
         */
        boolean checking = false;

        public BlinkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // This is the timeout check. For example, with lastActivityTime at 10000 and the clock
            // at 15500 the gap is 5500, which is above 5000, so a running but stopped detector is
            // stopped and "Timed out" is shown for 2.5 s. The check then reschedules itself either
            // way.
            case 0:
                if (checking) {
                    if (screenMonitor.isRunning() && screenMonitor.isStopped() && (System.currentTimeMillis() - lastActivityTime > 5000)) {
                        screenMonitor.stop();
                        notifier.showNotification("Timed out", 2500L, null);
                    }
                    scheduleCheck();
                }
                break;
            // This is a sound request from playSound, where arg1 is the sound resource and arg2 is
            // the attempt count. While a sound is still playing canPlay returns false, and the
            // request is retried after 200 ms with arg2 at 1, 2 and 3, giving four attempts in all
            // before it is dropped.
            case 2:
                if (checking) {
                    if (!notifier.canPlay(msg.arg1)) {
                        if (msg.arg2 < 3) {
                            // A new Message is needed because the Looper recycles msg after
                            // handleMessage returns.
                            Message retry = Message.obtain();
                            retry.what = msg.what;
                            retry.arg1 = msg.arg1;
                            retry.arg2 = msg.arg2 + 1;
                            sendMessageDelayed(retry, 200L);
                        }
                    }
                }
                break;
            }
        }

        void scheduleCheck() {
            if (checking) {
                this.sendEmptyMessageDelayed(0, 500L);
            }
        }

        void startChecking() {
            // The guard keeps a second call from starting a parallel loop that would double the
            // check rate.
            if (!checking) {
                checking = true;
                scheduleCheck();
            }
        }

        void stopChecking() {
            checking = false;
        }
    }
    
    public class ScreenObserver {

        void start() {
        }

        void stop() {
        }
    };
    
    class ScreenReceiver extends BroadcastReceiver {
        
        /**
         * These fields stay 0 until the first matching broadcast arrives, and each one keeps the
         * time of its latest event.
         */
        long screenOffTime = 0L;
        long screenOnTime = 0L;
        long userPresentTime = 0L;
        
        void handleScreenOn(Context context, long defaultDuration) {
            // A screen-on within 2 s of the last counted activity is ignored. Otherwise a short
            // off period restarts the detector and a longer one dispatches "screenon". For
            // example, with the screen off at 1000, turning it on at 2200 gives 1200, which is
            // below 1500, so monitoring resets. Turning it on at 4000 instead triggers the
            // gesture.
            if (screenOnTime - lastActivityTime > 2000) {
                lastActivityTime = screenOnTime;
                if (screenOnTime - screenOffTime < defaultDuration)
                    resetMonitoring();
                else
                    triggerScreenOn();
            }
        }

        void handleUserPresent(Context context, long defaultDuration) {
            // An unlock within 6 s of screen-on goes through the screen-on rules, including their
            // 2 s duplicate check. A later unlock dispatches "screenon" directly.
            if (userPresentTime - screenOnTime < 6000) 
                handleScreenOn(context, defaultDuration);
            else
            	triggerScreenOn();
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            KeyguardManager kman = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                screenOffTime = System.currentTimeMillis();
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                screenOnTime = System.currentTimeMillis();
                // A screen-on while the keyguard is locked is not handled here, and the later
                // USER_PRESENT broadcast handles it instead.
                if (!kman.isKeyguardLocked())
                    handleScreenOn(context, 1500L);
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                userPresentTime = System.currentTimeMillis();
                handleUserPresent(context, 1500L);
            }
        }
    }
    
    

    /**
     * In the inactive state the notification uses minimum priority and help text. A null message
     * or title falls back to these defaults. The lock and activate actions both call back into
     * this service.
     */
    Notification buildNotification(String message, String title, boolean isActive, PendingIntent tapPending) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        String defaultTitle = "";
        String defaultMessage = "";
        if (isActive) {
            defaultTitle = getString(R.string.note_title_active);
        }
        else {
            builder.setPriority(Notification.PRIORITY_MIN);
            defaultTitle = getString(R.string.note_title);
            defaultMessage = getString(R.string.note_help);
        }
        if (message == null)
            message = defaultMessage;
        if (title == null)
            title = defaultTitle;
        builder.setSmallIcon(R.drawable.ic_action_bulb);
        builder.setContentTitle(title);
        builder.setContentText(message);
        // Without a caller-supplied tap action, tapping the notification opens TabsActivity.
        if (tapPending == null) {
            Intent tapIntent = new Intent(this, TabsActivity.class);
            tapPending = PendingIntent.getActivity(this, 0, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(tapPending);
        Intent lockIntent = new Intent(this, BlinkerService.class);
        lockIntent.setAction("com.teltator.android.blinker.ACTION_LOCK");
        // The lock and activate pending intents share request code 0 but carry different actions,
        // so they stay separate intents. FLAG_UPDATE_CURRENT refreshes their extras on each
        // rebuild.
        PendingIntent lockPending = PendingIntent.getService(this, 0, lockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.ic_action_eye_closed, getString(R.string.note_action_lock), lockPending);
        Intent startIntent = new Intent(this, BlinkerService.class);
        startIntent.setAction("com.teltator.android.blinker.ACTION_ACTIVATE");
        PendingIntent startPending = PendingIntent.getService(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.ic_action_eye_open, getString(R.string.action_activate), startPending);
        return builder.build();
    }
    
    void triggerScreenOn() {
        Gesture g = new Gesture();
        g.gestureName = "screenon";
        dispatchGesture(g);
    }
    
    public void dispatchGesture(Gesture g) {
        // Only a gesture that PluginManager reports as active is dispatched. Its feature is saved
        // as the most recent one, its component is started as a service with the gesture bundle
        // and review set to false, and ACTION_PLUGIN is broadcast.
        if (PluginManager.isGestureActive(this, g.gestureName)) {
            PluginManager.PluginInfo plugin = PluginManager.getActiveFeature(this, g.gestureName);
            ComponentName component = plugin.component;
            if (component != null) {
                PluginManager.saveMostRecentFeature(getApplicationContext(), plugin);
                Intent intent = new Intent();
                intent.setComponent(component);
                intent.putExtra("gesture", Gesture.toBundle(g));
                intent.putExtra("review", false);
                startService(intent);
                sendBroadcast(new Intent("com.teltator.android.blinker.ACTION_PLUGIN"));
            }
            else if (g.gestureName.equals("screenon")) {
            }
        }
    }

    void onGestureHandled(Gesture g) {
    }

    void resetMonitoring() {
        // Stopping before starting makes the detector begin again from a fresh state instead of
        // continuing a running session.
        screenMonitor.stop();
        screenMonitor.start(BlinkerService.this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        lastActivityTime = 0;
        
        // Handler messages, the timeout checks and sound retries, run on this background-priority
        // thread rather than the main thread.
        HandlerThread handlerThread = new HandlerThread("BlinkerService", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new BlinkHandler(handlerThread.getLooper());

        notifier = new FeedbackNotifier();

        screenMonitor = new GestureDetector(BlinkerService.this, notifier);

        tts = null;
        
        screenReceiver = new ScreenReceiver();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // The receiver is registered at runtime because it reads and writes this service's fields.
        registerReceiver(screenReceiver, filter);
        
        screenObserver = new ScreenObserver();
        screenObserver.start();

        // The check loop starts last because its first check reads screenMonitor and notifier,
        // which must already exist.
        handler.startChecking();
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        screenMonitor.stop();
        handler.stopChecking();
        // Quitting the looper ends the handler thread and discards any messages still pending on
        // it.
        handler.getLooper().quit();
        // Any exception from unregistering is ignored so that screenObserver.stop and
        // super.onDestroy still run.
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        screenObserver.stop();
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.UK);
            if ((result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
                tts = null;
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system delivers when it restarts a START_STICKY service. That
        // case shows the "stopped" notification and plays a sound.
        if (intent == null) {
            String title = getString(R.string.note_title_stopped);
            String message = getString(R.string.note_message_stopped);
            startForeground(3085, buildNotification(message, title, false, null));
            notifier.playSound(R.raw.nice_nav_08);
        }
        else if ("com.teltator.android.blinker.ACTION_ACTIVATE".equals(intent.getAction())) {
		    // The activate action from the notification restarts the detector.
		    resetMonitoring();
        } 
		else if ("com.teltator.android.blinker.ACTION_LOCK".equals(intent.getAction())) {
		   	// When lockScreen fails, AdminActivity is opened. FLAG_ACTIVITY_NEW_TASK is required
		   	// to start an activity from a service context.
		   	if (!BlinkerUtils.lockScreen(this))
		   		startActivity(new Intent(this, AdminActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
		else if ("com.teltator.android.blinker.ACTION_NOP".equals(intent.getAction())) {
	    }
        else if ("com.teltator.android.blinker.ACTION_RESULT".equals(intent.getAction())) {
            // All extras are optional. A missing message is null, the flags default to false and
            // the timeout defaults to 0.
            String message = intent.getStringExtra("message");
            boolean doNotify = intent.getBooleanExtra("notify", false);
            boolean doSpeak = intent.getBooleanExtra("speak", false);
            long timeout = intent.getLongExtra("timeout", 0L);
            PendingIntent actionIntent = intent.getParcelableExtra("pending");
            String notifyCommand = intent.getStringExtra("command");
            if (doNotify) {
                notifier.showNotification(message, timeout, actionIntent);
            }
            if (doSpeak) 
                notifier.onMessage(message);
            if (notifyCommand != null) {
                if (notifyCommand.equals("lock")) {
                    BlinkerUtils.lockScreen(this);
                }
                else if (notifyCommand.equals("refresh")) {
                    sendBroadcast(new Intent("com.teltator.android.blinker.ACTION_PLUGIN"));
                }
            }
        }
        else {
            // Any other action, including a plain start, puts the service in the foreground with
            // the default inactive notification.
            startForeground(3085, buildNotification(null, null, false, null));
        }
        return START_STICKY;
    }

    class FeedbackNotifier implements GestureCallbacks {
        
        String lastMessage = null;

        /**
         * The player is non-null only while a sound is playing, and canPlay uses it as a busy
         * flag.
         */
        MediaPlayer player = null;
        
        Toast toast = null;

        @Override
        public void onGesture(Gesture g) {
            dispatchGesture(g);
            onGestureHandled(g);
        }

        @Override
        public void onMessage(String message) {
            // The previous toast is cancelled so that a new message replaces it instead of
            // queueing behind it.
            if (toast != null)
                toast.cancel();
            toast = Toast.makeText(BlinkerService.this, message, Toast.LENGTH_LONG);
            toast.show();
        }

        public void showNotification(String message, long timeout, PendingIntent tapPending) {
            final NotificationManager notMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under id 3085 replaces the foreground notification, and the active state
            // comes from the detector.
            notMan.notify(3085, buildNotification(message, null, screenMonitor.isActive(), tapPending));
            // A tap action with no timeout gets 10 s, so the custom notification is always
            // reverted. Without a tap action, a timeout of 0 leaves the message in place until
            // something else replaces it.
            if ((tapPending != null) && (timeout == 0))
                timeout = 10000L;
            final long delay = timeout;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delay);
                        // After the delay the default notification is posted again, using whatever
                        // the detector's active state is at that time.
                        notMan.notify(3085, buildNotification(null, null, screenMonitor.isActive(), null));
                    } catch (Exception e) {
                    }

                }
            });
            if (timeout > 0) {
                thread.start();
            }
        }

        @Override
        public void onOrientation(double[] values) {
        }
        
        @Override
        public boolean canPlay(int soundId) {
            // The polling thread checks every 50 ms until playback ends, then releases the player
            // and clears the field, which frees the slot for the next canPlay call.
            Thread thread = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    if (player != null) {
                        player.start();
                        while (true) {
                            try {
                                Thread.sleep(50L);
                            } catch (InterruptedException e) {
                            }
                            try {
                                if ((player == null) || !player.isPlaying()) {
                                    break;
                                }
                            }
                            catch (Exception e) {
                                break;
                            }
                        }
                        if (player != null) {
                            player.release();
                            player = null;
                        }
                    }
                }
            });
            if (player == null) {
                // MediaPlayer.create returns null when it fails. In that case the thread finds no
                // player and exits, and true is still returned.
                player = MediaPlayer.create(BlinkerService.this, soundId);
                thread.start();
                return true;
            }
            else {
                return false;
            }
        }
        
        @Override
        public void playSound(int soundId) {
            // The sound is posted to the handler instead of played here, so it is gated by the
            // checking flag and gets the handler's busy retries.
            if (BlinkerService.this.handler != null) {
                Message msg = BlinkerService.this.handler.obtainMessage();
                msg.what = 2;
                msg.arg1 = soundId;
                msg.arg2 = 0;
                BlinkerService.this.handler.sendMessage(msg);
            }
        }
    }
    
}
