/*
 * Runs LampActivity the way a user reaches it, through the lamp menu item of TabsActivity, against
 * Robolectric's shadow camera. The surface callback that turns the flash on is fired by hand. One
 * test gives the camera torch mode and checks flash, preview and release; the other leaves it out
 * and follows the hand-off to the screen torch.
 */
package com.teltator.android.blinker;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.teltator.android.blinkertorch.TorchOnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LampActivityTest {

	/**
	 * Sets up the shadow camera's parameters and lets the camera go, so the next Camera.open in
	 * the code under test lists torch mode; the tests rely on this setting lasting past release.
	 */
	static void addTorchCamera() {
		Camera camera = Camera.open();
		shadowOf(camera.getParameters()).setSupportedFlashModes(Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_TORCH);
		camera.release();
	}

	static void createSurface(CameraPreview preview) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Iterates a copy so that a callback which adds or removes callbacks cannot disturb the
		// loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	ActivityController<LampActivity> lampFromMenu() {
		TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
		shadowOf(tabs).clickMenuItem(R.id.action_lamp);
		// Starting from the intent the menu click produced also checks that the menu item points
		// at LampActivity.
		return Robolectric.buildActivity(LampActivity.class, shadowOf(tabs).getNextStartedActivity()).setup();
	}

	@Test
	public void lampTurnsFlashOnAndReleasesCameraWhenStopped() {
		addTorchCamera();
		ActivityController<LampActivity> controller = lampFromMenu();
		LampActivity lamp = controller.get();
		Camera camera = lamp.camera;
		createSurface((CameraPreview) ((ViewGroup) lamp.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		controller.stop();
		assertTrue(shadowOf(camera).isReleased());
		// stopped before its surface exists, the lamp still gives the camera back
		ActivityController<LampActivity> again = lampFromMenu();
		// Non-null only because the torch mode set at the start of the test still applies to this
		// second open.
		Camera unused = again.get().camera;
		again.stop();
		assertTrue(shadowOf(unused).isReleased());
	}

	@Test
	public void withoutTorchModeTheScreenTorchOpensAtFullBrightness() {
		LampActivity lamp = lampFromMenu().get();
		assertTrue(lamp.isFinishing());
		Intent intent = shadowOf(lamp).getNextStartedActivity();
		assertEquals(TorchOnActivity.class.getName(), intent.getComponent().getClassName());
		TorchOnActivity torch = Robolectric.buildActivity(TorchOnActivity.class, intent).setup().get();
		assertEquals(1f, torch.getWindow().getAttributes().screenBrightness, 0f);
		ViewGroup content = torch.findViewById(android.R.id.content);
		assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
	}
}
