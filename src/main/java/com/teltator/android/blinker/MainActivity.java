/*
 * Serves as a test bench for gesture detection and device features. Buttons toggle device admin,
 * start or stop the GestureDetector, switch the camera torch and pick a PDF. The detector reports
 * through MainActivityCallbacks: messages pile up in the info text until 750 ms pass with none,
 * orientation samples feed the trace view, and gestures are broadcast as plugin actions. Sound
 * requests go through SoundHandler, which calls canPlay and retries while another sound plays.
 * onPause stops the sensors and onStop releases the camera.
 */
package com.teltator.android.blinker;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltator.android.blinkertorch.TorchOnActivity;

import java.util.Locale;

public class MainActivity extends Activity implements TextToSpeech.OnInitListener {
	/**
	 * Message kinds 1 and 3 are ignored; kind 2 is a sound request, with arg1 the sound resource
	 * and arg2 the attempt count.
	 */
	class SoundHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 3:
				break;
				
			case 2:
				// retry a few times while another sound is still playing
				if (!callbacks.canPlay(msg.arg1) && msg.arg2 < 3) {
					Message retry = Message.obtain();
					retry.what = msg.what;
					retry.arg1 = msg.arg1;
					retry.arg2 = msg.arg2 + 1;
					sendMessageDelayed(retry, 200);
				}
				break;
				
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
	
	class MainActivityCallbacks implements GestureCallbacks {

		/**
		 * pendingText gathers messages since the last clear; null means the next message starts
		 * over with the current sensor reading on top.
		 */
		String pendingText = null;
		long lastMessageTime;
		MediaPlayer player = null;
				
		@Override
		public void onMessage(String message) {
			if (pendingText == null) {			
				pendingText = sensors.describeReading() + "\n" + message;
			} else {
				pendingText += "\n" + message;
			}
			infoText.setText(pendingText);
			lastMessageTime = System.currentTimeMillis();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(750);
					} catch (InterruptedException e) {}
					// The check, the reset and the view update run on the main thread through the
					// handler, where messages are appended.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (System.currentTimeMillis() - lastMessageTime > 740) {
								pendingText = null;
								infoText.setText(sensors.describeReading());
							}
						}
					});
				}
			}).start();		
		}

		@Override
		public void onOrientation(double[] values) {
			traceView.addSample(values);
			
		}

		@Override
		public void onGesture(Gesture g) {
			// The gesture goes out as a bundle under the key "gesture", the same key the plugin
			// services read with getBundleExtra.
			Intent i = new Intent("com.teltator.android.blinker.ACTION_PLUGIN");
			i.putExtra("gesture", Gesture.toBundle(g));
			MainActivity.this.sendBroadcast(i);
		}

		@Override
		public boolean canPlay(final int resId) {
			// plays the sound on a worker thread unless a player is still active
			
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					player.start();
					for (;;) {
						try { Thread.sleep(50); } catch (InterruptedException e) {}
						try {
							if (player != null && player.isPlaying()) {
								continue;
							}
						} catch (Exception e) {								
						}
						if (player != null) {
							player.release();
							player = null;
						}
						break;
					}
				}
			});

			// Runs on every call, including refused ones, so each retry adds another line to the
			// info text.
			onMessage("Sound!");

			// player stays set from its create here until the worker releases it. While it is set,
			// no new sound starts and the caller retries.
			boolean playNow = player == null;
			if (playNow) {
				// The player is assigned before the worker starts, so the worker finds it set.
				player = MediaPlayer.create(MainActivity.this, resId);
				t.start();
			}
			return playNow;
		}

		@Override
		public void playSound(int resId) {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.arg1 = resId;
				msg.arg2 = 0;
				handler.sendMessage(msg);
			}
		}

	};
	
	DevicePolicyManager devicePolicyManager;
	ComponentName adminComponent;
	final GestureCallbacks callbacks = new MainActivityCallbacks();
	GestureDetector sensors;
	final Handler handler = new SoundHandler();
	TextView infoText;
	TraceView traceView;
	TextToSpeech tts;
	Camera camera;
	CameraPreview torchView;
	
	private boolean isAdminActive() {
		return devicePolicyManager.isAdminActive(adminComponent);
	}
	
	/**
	 * A preview, when present, owns the camera release; otherwise the helper releases the bare
	 * camera. Both fields are then cleared, which toggleTorch reads as torch off.
	 */
	void stopTorch() {
		if (torchView != null) {
			torchView.releaseCamera();
		} else if (camera != null) {
			CameraHelper.releaseCamera(camera);
		}
		((FrameLayout) findViewById(R.id.instruments_frame)).removeAllViews();
		camera = null;
		torchView = null;
	}

	void setLockTimeout(float minutes) {
		if (isAdminActive()) {
			// Minutes become milliseconds, so 0.5 gives 30000. onActivityResult passes 0, which
			// the platform treats as no limit.
			long timeout = (long) (60 * minutes * 1000);
			devicePolicyManager.setMaximumTimeToLock(adminComponent, timeout);
		}
	}

	public void setAdminEnabled(boolean enable) {
		if (enable) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
					getString(R.string.admin_description));
			// Request code 1 is what onActivityResult matches to apply the lock timeout.
			startActivityForResult(intent, 1);
		} else {
			devicePolicyManager.removeActiveAdmin(adminComponent);
		}
	}
	
	void toggleTorch() {
		FrameLayout frame = ((FrameLayout) findViewById(R.id.instruments_frame));

		// A null camera field is the only record that the torch is off.
		if (camera == null) { // turn the torch on
			camera = CameraHelper.openCamera();
			if (camera != null) { // the camera is free
				// Only cameras that list torch mode get the preview. Otherwise the camera is
				// released and TorchOnActivity takes over.
				if (CameraHelper.listFlashModes(camera).contains(Parameters.FLASH_MODE_TORCH)) {
					torchView = new CameraPreview(this, camera, Parameters.FLASH_MODE_TORCH);
					frame.removeAllViews();
					frame.addView(torchView);
				} else {
					callbacks.onMessage("The camera does not have a flash");
					stopTorch();
					startActivity(new Intent(MainActivity.this, TorchOnActivity.class));
				}
			} else { // another application holds the camera
				callbacks.onMessage("Another application is using the camera");
			}
		} else { // turn the torch off
			stopTorch();
		}
	}
	
	static final int PICK_PDF_REQUEST = 17;
    void pickPdf() {
        Intent pickPdfIntent = new Intent();
        pickPdfIntent.setAction(Intent.ACTION_GET_CONTENT);
        pickPdfIntent.setType("application/pdf");
        if (pickPdfIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(pickPdfIntent, PICK_PDF_REQUEST);
        }
    }

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only successful results are handled: a PDF pick, or the admin request (code 1), whose
	    // lock timeout can only be set once the admin is active.
	    if (requestCode == PICK_PDF_REQUEST && resultCode == RESULT_OK) {
	    	Uri uri = data.getData();
	    	String message = "This URI was returned:" + uri.toString();
	        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	    } else if (requestCode == 1 && resultCode == RESULT_OK) {
	    	setLockTimeout(0);
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, MyDeviceAdminReceiver.class);
		setContentView(R.layout.activity_main);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		((Button) findViewById(R.id.device_admin_enable)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAdminActive()) {
					setAdminEnabled(true);
				} else {
					setAdminEnabled(false);
				}
			}
		});
		((Button) findViewById(R.id.sensors)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sensors.running) {
					sensors.stop();
				} else {
					sensors.ready = true;
					sensors.start(MainActivity.this);
					infoText.setText(sensors.describeReading());
				}
			}
		});
		
		((Button) findViewById(R.id.generic_button_0)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		((Button) findViewById(R.id.generic_button_1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleTorch();
			}
		});

		((Button) findViewById(R.id.generic_button_2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPdf();
			}
		});
		
		infoText = ((TextView) findViewById(R.id.main_info));
		traceView = (TraceView) findViewById(R.id.trace_view);
		traceView.setConfig(new TraceView.MultiTraceConfig());
		// BlinkerService is stopped before this activity creates its own GestureDetector.
		stopService(new Intent(this, BlinkerService.class));
		
		sensors = new GestureDetector(this, callbacks);
		infoText.setText(sensors.describeSensors());
		tts = null;
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}
	
	@Override
	public void onInit(int status) {		
		if (status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
				tts = null;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
        case android.R.id.home:
            // App icon was touched
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // When the parent is not in this task, a synthetic back stack is built so Up still
            // lands on the parent.
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
                        
            } else {
                // This activity is part of the application's task, so simply
                // navigate up to the hierarchical parent activity.
                NavUtils.navigateUpTo(this, upIntent);
            }
            break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
        return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sensors stop whenever the activity leaves the foreground; the button has to start them
		// again.
		sensors.stop();
	}

	@Override
	public void onResume() {
        super.onResume();
	}
	
	@Override
	public void onStop() {
		// Releasing the camera in onStop frees it for other apps while this one is hidden.
		stopTorch();
		super.onStop();			
	}

}
