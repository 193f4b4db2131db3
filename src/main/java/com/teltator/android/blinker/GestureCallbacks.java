/*
 * Callbacks a gesture detector uses to report gestures, orientation and messages, and to check and
 * play sounds.
 */
package com.teltator.android.blinker;

interface GestureCallbacks {
	public void onGesture(Gesture g);
	public void onOrientation(double[] values);
	public void onMessage(String message);
	public boolean canPlay(int resId);
	public void playSound(int resId);
}
