/*
 * Turns the camera flash into a lamp while the screen is started. onStart opens the camera and, if
 * it lists torch mode, hands it to a CameraPreview that owns it from then on; otherwise the camera
 * is let go and the screen torch takes over. onStop releases the camera through whichever holder
 * has it.
 */
package com.teltator.android.blinker;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;

import com.teltator.android.blinkertorch.TorchOnActivity;

/**
 * Camera-flash lamp: the flash stays on in torch mode while this screen is shown. Without a free
 * camera or a torch mode, the screen torch opens instead.
 */
public class LampActivity extends Activity {
	Camera camera;
	CameraPreview torchView;

	@Override
	protected void onStart() {
		super.onStart();
		camera = CameraHelper.openCamera();
		if (camera != null && CameraHelper.listFlashModes(camera).contains(Parameters.FLASH_MODE_TORCH)) {
			// The preview turns the flash on once its surface exists.
			torchView = new CameraPreview(this, camera, Parameters.FLASH_MODE_TORCH);
			setContentView(torchView);
		} else {
			CameraHelper.releaseCamera(camera);
			camera = null;
			startActivity(new Intent(this, TorchOnActivity.class));
			finish();
		}
	}

	@Override
	protected void onStop() {
		// As in MainActivity.stopTorch: the preview releases the camera it holds.
		if (torchView != null) {
			torchView.releaseCamera();
		} else if (camera != null) {
			CameraHelper.releaseCamera(camera);
		}
		// Cleared so that a later stop has nothing left to release.
		camera = null;
		torchView = null;
		super.onStop();
	}
}
