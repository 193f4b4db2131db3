package com.teltator.android.blinker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.teltator.android.blinker.PluginManager.GestureEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * GestureDetector watches the motion sensors to look for
 * various action patterns.
 */
class GestureDetector implements SensorEventListener {

	/**
	 * The states used by mode, gestureMode, holdMode and proximityMode.
	 */
	static private final int MODE_INITIALIZING = 0;
	static private final int MODE_TAPPING = 1;
	static private final int MODE_TAPPING_CLIPPED = 2;
	static private final int MODE_HOLDING_PORTRAIT = 3;
	static private final int MODE_HOLDING_LANDSCAPE = 4;
	static private final int MODE_HOLDING_NATURALLY = 5;
	static private final int MODE_HOLDING_UPSIDE_DOWN = 103;

	static private final int MODE_CONFIRMING = 10;
	static private final int MODE_DETECTING = 11;
	static private final int MODE_NEUTRAL = 20;
	static private final int MODE_HALTED = 30;
	
	
	// Sensor values
	final SensorSnapshot snapshot;
	/**
	 * accelSample.values holds the running gravity estimate that is subtracted from each
	 * accelerometer reading. timerSample is the poll handler's artificial proximity event, and its
	 * values stay null.
	 */
	final SensorSample accelSample = new SensorSample();
	final SensorSample lightSample = new SensorSample();
	final SensorSample proximitySample = new SensorSample();
	final SensorSample timerSample = new SensorSample();

	SensorSample linearAccel = null;
	/**
	 * Holds the single previous high-passed accelerometer sample that computeRate compares
	 * against.
	 */
	final SensorSample[] lastSamples;
	
	final SensorManager sensorManager;
	final Sensor accelerometer;
	final Sensor magnetometer;
	final Sensor proximitySensor;
	final Sensor lightSensor;
	final ArrayList<Sensor> motionSensors;
	
	
	// User-related vars
	List<GestureEntry> gestures;
	GestureEntry tapInGesture;
	GestureEntry tapOutGesture;
	GestureEntry portraitGesture;
	GestureEntry landscapeGesture;
	GestureEntry naturalGesture;
	GestureEntry downGesture;

	
	// state vars
	double proximityValue;
	float lightValue;
	long lastMotionTime;
	long lastSensorTime;
	long lastStateChangeTime;
	long lastTapTime;
	long lastGestureTime;
	long proximityStartTime;
	int repeatCount;
	int mode;
	int gestureMode;
	int holdMode;
	int proximityMode;
	boolean ready;
	boolean running;
	
	final GestureCallbacks callbacks;
	// poll sensors even without changes
	final Handler pollHandler = new PollHandler();

	/**
	 * Both motion sensors are looked up here, but only start() registers them. getDefaultSensor
	 * returns null for a sensor the device lacks, and start() skips nulls.
	 */
	public GestureDetector(Context c, GestureCallbacks cb) {
		callbacks = cb;
		
		sensorManager = (SensorManager)c.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		
		motionSensors = new ArrayList<Sensor>();
		motionSensors.add(accelerometer);
		motionSensors.add(magnetometer);
		
		snapshot = new SensorSnapshot();
		ready = false;

		// memory for accelerometer low pass    
		accelSample.values = new float[3];   
		lastSamples = new SensorSample[1];
		
		tapInGesture = new GestureEntry(c.getString(R.string.gesture_tapin));
		tapOutGesture = new GestureEntry(c.getString(R.string.gesture_tapout));
		portraitGesture = new GestureEntry(c.getString(R.string.gesture_portrait));
		landscapeGesture = new GestureEntry(c.getString(R.string.gesture_landscape));
		naturalGesture = new GestureEntry(c.getString(R.string.gesture_natural));
		downGesture = new GestureEntry(c.getString(R.string.gesture_down));
	}

	/**
	 * Each time is truncated to whole milliseconds before subtracting. For example, now =
	 * 2,500,000 ns and then = 1,999,999 ns give 2 - 1 = 1 ms. Both arguments must come from the
	 * same clock.
	 */
	double elapsedMillis(long now, long then) {
		return (now/1000000 - then/1000000);
	}
	
	/**
	 * Euclidean length of the vector, and null gives 0. For example, {3, 4, 0} gives 5.
	 */
	double magnitude(float[] vec) {
		double magnitude = 0.0;
		if (vec != null) {
			for (float f: vec) {
				magnitude = magnitude + Math.pow(f, 2);
			}
		}
		
		return Math.sqrt(magnitude);
	}
	
	/**
	 * Per-axis change divided by whole milliseconds between the two timestamps. For example, a
	 * change of 2.0 over 10 ms gives 0.2.
	 */
	SensorSample computeRate(SensorSample s, SensorSample first) {
		// vDelta = deltaValues/deltaTime
		SensorSample delta = new SensorSample();
		delta.values = new float[3];
		delta.timestamp = s.timestamp;
		
		long ms = (s.timestamp - first.timestamp)/1000000;
		delta.values[0] = (s.values[0] - first.values[0])/ms;
		delta.values[1] = (s.values[1] - first.values[1])/ms;
		delta.values[2] = (s.values[2] - first.values[2])/ms;
		
		return delta;
	}

	
	/**
	 * Every type gets a header line, even when the device has no sensor of that type.
	 */
	public String describeSensors() {
		String sensors = "";
		int[] allTypes = new int[] { 
			Sensor.TYPE_ACCELEROMETER,
			Sensor.TYPE_AMBIENT_TEMPERATURE,
			Sensor.TYPE_GRAVITY,
			Sensor.TYPE_GYROSCOPE,
			Sensor.TYPE_LIGHT,
			Sensor.TYPE_LINEAR_ACCELERATION,
			Sensor.TYPE_MAGNETIC_FIELD,
			Sensor.TYPE_ORIENTATION,
			Sensor.TYPE_PRESSURE,
			Sensor.TYPE_PROXIMITY,
			Sensor.TYPE_RELATIVE_HUMIDITY,
			Sensor.TYPE_ROTATION_VECTOR
		};
		
		for (int type : allTypes) {
			sensors = sensors + "\nType: " + type + "\n";
			for (Sensor s : sensorManager.getSensorList(type)) {
				sensors = sensors + s.getName() + "\n";
			}
		}
		return sensors;
	}
	
	/**
	 * Fetch the user's gestures, reset all state and register the
	 * motion sensors.
	 */
	public void start(Context c) {
		// get the user's preferred gestures. We'll test all these.
		gestures = PluginManager.getGestures(c);
		
		if (!isRunning()) {
			// clear all our state vars so it looks like we didn't run before
			running = true;
			snapshot.reset();
			lastGestureTime = 0;
			lastSensorTime = 0;
			lastStateChangeTime = 0;
			lastTapTime = 0;
			lastMotionTime = 0;
			// This leaves mode at DETECTING and gestureMode at NEUTRAL, so the first readings go
			// straight into gesture matching.
			resetModes();
			
			for(Sensor m: motionSensors) {
				if (m != null) {
					// 10000 is the requested sampling period in microseconds, i.e. every 10 ms.
					sensorManager.registerListener(this, m, 10000);
				}
			}
		}
	}
	
	void processProximity(SensorSample s) {
		double elapsedMs = elapsedMillis(s.timestamp, proximityStartTime);

		if (s.values == null) {
			// null indicates an artificial (non-sensor) proximity event
			switch(proximityMode) {
				case MODE_TAPPING:
					if (elapsedMs > 1000) {
						emitGesture("proximity", 0, 0);
					}
					break;
			}
		}
		else {
			// a real sensor-based proximity event
			proximityValue = s.values[0];

			switch(proximityMode) {
				case MODE_INITIALIZING:
					// The thresholds differ on purpose. Below 10 counts as covered and above 15 as
					// uncovered, and readings in between keep the current state.
					if (s.values[0] < 10) {
						// starting possible tap
						callbacks.playSound(R.raw.nice_nav_07);
						proximityStartTime = s.timestamp;
						proximityMode = MODE_TAPPING;
					}
					break;
				case MODE_TAPPING:
					if (elapsedMs > 1000) {
						// covered long enough
						emitGesture("proximity", 0, 0);
					}
					else if (s.values[0] > 15) {
						callbacks.playSound(R.raw.nice_nav_08);
						proximityMode = MODE_INITIALIZING;
					}
					break;
				case MODE_CONFIRMING:
					if (s.values[0] > 15) {
						proximityMode = MODE_INITIALIZING;
					}
					break;
			}
		}
	}
	
	/**
	 * Upcall to talk to clients when a gesture has occurred. This stops
	 * all sensing so the same gesture isn't reported over and over.
	 * @param gestureName name of the gesture to report
	 */
	void emitGesture(String gestureName, float pitch, float roll) {
		// Both steps are needed. halt() only parks the state machine, while stop() also
		// unregisters the sensors and clears the snapshot. The modes set below stay CONFIRMING
		// until start() resets them.
		halt();
		
		stop();
		
		// set everything to confirming so we don't fire off the same event 
		// over and over
		gestureMode = MODE_CONFIRMING;
		holdMode = MODE_CONFIRMING;
		proximityMode = MODE_CONFIRMING;

		// Scaled to nanoseconds to match elapsedMillis. start() resets lastGestureTime to 0, so
		// the first gesture after a start always passes the 4 s gate.
		long now = System.currentTimeMillis()*1000*1000; // wall clock time in nanoseconds
		double elapsed;
		elapsed = elapsedMillis(now, lastGestureTime);
		
		// A gesture within 4000 ms of the last reported one is dropped, yet sensing has already
		// stopped.
		if (elapsed > 4000) {
			lastGestureTime = now;			
		
			Gesture g = new Gesture();
			g.gestureName = gestureName;
			g.pitch = pitch;
			g.roll = roll;
			callbacks.onGesture(g);
			
			callbacks.playSound(R.raw.nice_nav_07);
		}
	}
	
	
	/**
	 * Stamping lastStateChangeTime starts the 250 ms hold timer checked in updateGesture.
	 */
	void beginHold(boolean playSound) {
		// make note of state change
		if (playSound) {
			callbacks.playSound(R.raw.nice_nav_07);
		}
		lastStateChangeTime = snapshot.timestamp;
	}
	
	/**
	 * Updates n in place as n = alpha*n + (1 - alpha)*o, and both arrays need at least 3 elements.
	 * alpha 0 copies o into n. With alpha 0.95, n = 9.8 and o = 10.0 give 9.81.
	 */
	void lowPass(float[] o, float[] n, float alpha) { 
	    n[0] = n[0] * alpha + (1 - alpha) * o[0];
	    n[1] = n[1] * alpha + (1 - alpha) * o[1];
	    n[2] = n[2] * alpha + (1 - alpha) * o[2];
	}
	
	/**
	 * Runs after every sensor event. Nothing happens until both accelerometer and magnetic
	 * readings have produced an orientation.
	 */
	void advanceMode() {
		if (snapshot.orientation != null) {
			float pitch = snapshot.orientation[1];
			float roll = snapshot.orientation[2];
			double motionElapsed = elapsedMillis(snapshot.timestamp, lastMotionTime);
			double stateElapsed = elapsedMillis(snapshot.timestamp, lastStateChangeTime);
			// A classifier result of 0 means in the pose and above 1 means clearly out of it. A
			// result of 1 neither confirms nor aborts.
			int landscapePose = Gesture.classifyLandscape(pitch, roll);

			switch (mode) {
				case MODE_INITIALIZING:
					// waiting for the starting pose
					if (landscapePose == 0) {
						mode = MODE_TAPPING;
						lastStateChangeTime = snapshot.timestamp;
					}
					else if (motionElapsed > 2000) {
						halt();
					}
					break;
				case MODE_TAPPING:
					// the starting pose has to be held for a moment
					if (stateElapsed > 500 && landscapePose == 0) {
						confirmPose();
					}
					else {
						if (landscapePose > 1) {
							// bogus pose
							halt();
						} 
					}
					break;
				case MODE_CONFIRMING:
					if (stateElapsed > 500 && landscapePose > 1) {
						mode = MODE_INITIALIZING;
					}
					else if (motionElapsed > 2000) {
						halt();
					}
					break;
				case MODE_DETECTING:
					if (motionElapsed > 3000) {
						// no motion after a while, shut everything down
						halt();
					}
					else {
						updateGesture();
					}
					break;
					
			}
		}
	}
	
	public void onProximitySample(SensorSample s) {
		processProximity(s);
	}
	
	void updateGesture() {
		if (snapshot.orientation != null) {
			float pitch = snapshot.orientation[1];
			float roll = snapshot.orientation[2];
			double motionElapsed = elapsedMillis(snapshot.timestamp, lastMotionTime);
			double stateElapsed = elapsedMillis(snapshot.timestamp, lastStateChangeTime);

			int landscapePose = Gesture.classifyLandscape(pitch, roll);
			int facePose = Gesture.classifyOrientation(pitch, roll);
			int leftTapPose = Gesture.classifyTapLeft(pitch, roll);
			int rightTapPose = Gesture.classifyTapRight(pitch, roll);
			int portraitPose = Gesture.classifyPortrait(pitch, roll);
			int tapInPose = Gesture.classifyTapIn(pitch, roll);

			switch (gestureMode) {
				// The first matching pose wins, so this order sets priority. The down, tap-out and
				// natural holds are only entered when the user's gesture list contains them.
				case MODE_INITIALIZING:
					if (portraitPose == 0) {
						gestureMode = MODE_HOLDING_LANDSCAPE;
						beginHold(true);
					}
					else if (rightTapPose == 0 && gestures.contains(downGesture)) {
						gestureMode = MODE_HOLDING_UPSIDE_DOWN;
						beginHold(true);
					}
					else if (leftTapPose == 0) {
						gestureMode = MODE_HOLDING_PORTRAIT;
						beginHold(true);
					}
					else if (landscapePose == 0) {
						gestureMode = MODE_TAPPING;
						beginHold(true);
					}
					else if (facePose == 0 && gestures.contains(tapOutGesture)) {
						gestureMode = MODE_TAPPING_CLIPPED;
						beginHold(true);
					}
					else if (tapInPose == 0 && gestures.contains(naturalGesture)) {
						gestureMode = MODE_HOLDING_NATURALLY;
						beginHold(true);
					}
					break;
				case MODE_CONFIRMING:
					// Re-arms only after 500 ms with all four of these poses clearly left. The
					// right-tap and tap-in poses are not checked.
					if (stateElapsed > 500 && (landscapePose > 1) && (facePose > 1) && (leftTapPose > 1) && (portraitPose > 1)) {
						gestureMode = MODE_INITIALIZING;
					}
					break;
				
			case MODE_HOLDING_LANDSCAPE:
				// flip up gesture. 
				if (stateElapsed > 250) {
					emitGesture(landscapeGesture.id, pitch, roll);
				}
				else if (portraitPose > 1) {
					// went out of bounds. Back off and retry
					retryGesture();
				}
				break;
			case MODE_HOLDING_UPSIDE_DOWN:
				// flip down gesture. 
				if (stateElapsed > 250) {
					emitGesture(downGesture.id, pitch, roll);
				}
				else if (rightTapPose > 1) {
					// went out of bounds. Back off and retry
					retryGesture();
				}
				break;
			case MODE_TAPPING:
				// tap in gesture. 
				if (stateElapsed > 250) {
					emitGesture(tapInGesture.id, pitch, roll);
				}
				else if (landscapePose > 1) {
					// went out of bounds. Back off and retry
					retryGesture();
				}
				break;
			case MODE_TAPPING_CLIPPED:
				// tap out gesture. 
				if (stateElapsed > 250) {
					emitGesture(tapOutGesture.id, pitch, roll);
				}
				else if (facePose > 1) {
					// went out of bounds. Back off and retry
					retryGesture();
				}
				break;
			case MODE_HOLDING_PORTRAIT:
				// flip right gesture. 
				if (stateElapsed > 250) {
					emitGesture(portraitGesture.id, pitch, roll);
				}
				else if (leftTapPose > 1) {
					// went out of bounds. Back off and retry
					retryGesture();
				}
				break;
			case MODE_HOLDING_NATURALLY:
				// flip left gesture. 
				if (stateElapsed > 250) {
					emitGesture(naturalGesture.id, pitch, roll);
				}
				else if (tapInPose > 1) {
					// went out of bounds. Back off and retry
					retryGesture();
				
				}
				break;
			case MODE_NEUTRAL:
				// Waits until 100 ms have passed since lastMotionTime, then enters a hold
				// silently. If no pose matches once that reaches over 250 ms, it halts.
				if (motionElapsed < 100d) {
					// still moving
				}
				else if (portraitPose == 0) {
					gestureMode = MODE_HOLDING_LANDSCAPE;
					beginHold(false);
				}
				else if (rightTapPose == 0 && gestures.contains(downGesture)) {
					gestureMode = MODE_HOLDING_UPSIDE_DOWN;
					beginHold(false);
				}
				else if (leftTapPose == 0) {
					gestureMode = MODE_HOLDING_PORTRAIT;
					beginHold(false);
				}
				else if (landscapePose == 0) {
					gestureMode = MODE_TAPPING;
					beginHold(false);
				}
				else if (facePose == 0 && gestures.contains(tapOutGesture)) {
					gestureMode = MODE_TAPPING_CLIPPED;
					beginHold(false);
				}
				else if (tapInPose == 0 && gestures.contains(naturalGesture)) {
					gestureMode = MODE_HOLDING_NATURALLY;
					beginHold(false);
				}
				else if (motionElapsed > 250d) {
					// almost going back to sleep
					halt();
				}
				break;
			}
		}
	}
	
	public String describeReading() {
		String message = "";
		if (snapshot.orientation != null) {
			float pitch = snapshot.orientation[1];
			float roll = snapshot.orientation[2];
			
			message = String.format("Azimuth: %f \nPitch: %f \nRoll: %f \nProximity: %f", snapshot.orientation[0], pitch, roll, proximityValue);
		}
		
		return message;
	}
	
	/**
	 * Running but halted means the sensors are still registered while events are ignored.
	 */
	boolean isActive() {
		return isRunning() && !isStopped();
	}
	
	boolean isRunning() {
		return running;
	}
	
	
	boolean isStopped() {
		return mode == MODE_HALTED;
	}
	
	/**
	 * Reset state, stop listening to sensors.
	 */
	public void stop() {
		running = false;
		snapshot.reset();
		
		try {
			sensorManager.unregisterListener(this);
		} catch(Exception e){
			// sometimes during shutdown this throws an exception
		}
	}

	/**
	 * Cease response to motion events.
	 */
	void halt() {
		// Sensors stay registered. advanceMode has no HALTED case, so further events do nothing
		// until start() or confirmPose sets a new mode.
		mode = MODE_HALTED;
	}
	
	/**
	 * Play the nice_nav_07 sound and start watching for gestures.
	 */
	void confirmPose() {
		callbacks.playSound(R.raw.nice_nav_07);

		repeatCount = 1;
		gestureMode = MODE_CONFIRMING;		
		holdMode = MODE_CONFIRMING;		
		proximityMode = MODE_CONFIRMING;		
		mode = MODE_DETECTING;
	}
	
	
	void resetModes() {
		repeatCount = 1;
		gestureMode = MODE_NEUTRAL;		
		holdMode = MODE_NEUTRAL;		
		proximityMode = MODE_NEUTRAL;		
		mode = MODE_DETECTING;
	}
	
	/**
	 * resetModes and confirmPose both set repeatCount to 1, so the first out-of-bounds halts. Only
	 * a larger count lets a hold recover.
	 */
	void retryGesture() {
		if (repeatCount > 1) {
			// let a gesture recover a couple of times, in case the user has drifted a little too far
			repeatCount--;
			gestureMode = MODE_CONFIRMING;
			callbacks.playSound(R.raw.nice_nav_08);
		}
		else {
			repeatCount = 0;
			gestureMode = MODE_CONFIRMING;
			callbacks.playSound(R.raw.nice_nav_08);
			halt();
		}
	}

	
	/**
	 * Message 1 re-posts itself every 250 ms only while isActive(), and stops for good once halted
	 * or stopped. getWhen is in uptime milliseconds, so it is scaled to nanoseconds.
	 */
	class PollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (isActive()) {
						timerSample.timestamp = msg.getWhen()*1000000; // ms to nanoseconds
						onProximitySample(timerSample);
						
						sendEmptyMessageDelayed(1, 250);
					}
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}


	@Override  public void onSensorChanged(SensorEvent event) {
		if (running) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// The accelerometer reading and snapshot timestamp must be stored before computing
				// orientation.
				snapshot.setAccel(event);
				
				snapshot.computeOrientation();
				
				SensorSample s = new SensorSample();
				s.values = new float[3];
				// Subtracting the gravity estimate leaves quick motion. The estimate starts at
				// zero, so a first z reading of 9.8 gives an estimate of 0.49 and an output of
				// 9.31.
				lowPass(event.values, accelSample.values, 0.95f);
				s.values[0] = event.values[0] - accelSample.values[0];
				s.values[1] = event.values[1] - accelSample.values[1];
				s.values[2] = event.values[2] - accelSample.values[2];
				s.timestamp = event.timestamp;

				if (snapshot.orientation != null) {
					float azimuth = snapshot.orientation[0];
					float pitch = snapshot.orientation[1];
					float roll = snapshot.orientation[2];

					// Passed as azimuth, pitch, roll and a trailing 0.
					double[] orientation = new double[] {
						azimuth,
						pitch,
						roll,
						0d
					};
					
					callbacks.onOrientation(orientation);
				}
				
				if (lastSamples[0] != null) {
					linearAccel = computeRate(s, lastSamples[0]);
				}
				else {
					// The first sample is compared against itself.
					linearAccel = computeRate(s, s);
				}
				lastSamples[0] = s;
				

				double magn = magnitude(linearAccel.values);
				if (elapsedMillis(event.timestamp, lastSensorTime) > 1000 && magn > 1 && mode == MODE_DETECTING) {
					// shaking
				}
			}
			else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				snapshot.setMagnetic(event);
				
				snapshot.computeOrientation();
			}
			else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				proximitySample.setFrom(event);
			}
			else if (event.sensor.equals(lightSensor)) {
				lightValue = event.values[0];
				lightSample.setFrom(event);
			}
			
			
			// process the event against gestures. We'll see if any pattern emerges.
			advanceMode();
		}
	}

	@Override  public void onAccuracyChanged(Sensor sensor, int accuracy) {}


	class SensorSnapshot {
		float[] accel;
		float[] magnetic;
		float[] orientation;
		long timestamp;
		
		void computeOrientation() {
			float rotation[] = new float[9];
			float[] newOrientation = new float[3];

			// Orientation needs both readings. The first time both exist, lastMotionTime is
			// stamped if it is still 0.
			if ((accel != null) && (magnetic != null)) {
					if (lastMotionTime == 0) {
						// first time
						lastMotionTime = timestamp;
					}
			    	
					SensorManager.getRotationMatrix(rotation, null, accel, magnetic);
					SensorManager.getOrientation(rotation, newOrientation); 
	
					// newOrientation[0] = azimuth		(-PI to PI)
					// newOrientation[1] = pitch		(-PI/2 to PI/2)
					// newOrientation[2] = roll			(-PI to PI)
	
					if (orientation == null) {
						orientation = new float[3];
						// The first orientation is copied as is (alpha 0). Later ones keep 75% of
						// the previous value, so pitch 0.4 followed by 0.8 gives 0.5.
						lowPass(newOrientation, orientation, 0f); 
					}
					else {
						// Azimuth and roll wrap at +-PI, so each new angle is first moved to within PI
						// of the smoothed one, and the result is wrapped back into range.
						for (int i = 0; i < 3; i += 2) {
							newOrientation[i] += (float) (2 * Math.PI * Math.round((orientation[i] - newOrientation[i]) / (2 * Math.PI)));
						}
						lowPass(newOrientation, orientation, 0.75f); 						
						for (int i = 0; i < 3; i += 2) {
							orientation[i] -= (float) (2 * Math.PI * Math.round(orientation[i] / (2 * Math.PI)));
						}
					}
				}
		}

		void setAccel(SensorEvent event) {
			timestamp = event.timestamp;
			// Copied so that later events cannot alter the stored reading.
			accel = event.values.clone();
		}

		void reset() {
			timestamp = 0;
			accel = null;
			magnetic = null;
			orientation = null;
		}
		
		void setMagnetic(SensorEvent event) {
			timestamp = event.timestamp;
			magnetic = event.values.clone();
		}
	}

	class SensorSample {
		float[] values;
		long timestamp;
		
		void setFrom(SensorEvent event) {
			timestamp = event.timestamp;
			values = event.values.clone();
		}
	}
}
