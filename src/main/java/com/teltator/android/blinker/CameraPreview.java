package com.teltator.android.blinker;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final SurfaceHolder holder;
    private Camera camera;
    private boolean previewing = false;
	private final String flashMode;

    public CameraPreview(Context context, Camera camera, String aFlashMode) {
        super(context);
        this.camera = camera;
        this.flashMode = aFlashMode; 
        
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        // deprecated setting
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void releaseCamera() {
    	try {
	    	// Stops a running preview. The camera is released below even when the surface never
	    	// came or stopPreview threw; a failed startPreview has already set it to null.
	    	if (previewing) {
	    		previewing = false;
	    		camera.stopPreview();
	    	}
    	} catch (Exception ex) {
    		// ignore
    	}
    	if (camera != null) {
    		camera.release();
    		camera = null;
    	}
    }
    
	void startPreview() {
		// The flag is set only after the preview starts. Any exception or unsupported flash mode
		// releases the camera, and later calls then do nothing.
		previewing = false;
		
		if (camera != null) {
			// set the holder, then the flash and preview
			// if we have an exception, the preview flag will not be set
			try {
				camera.setPreviewDisplay(holder);
				if (CameraHelper.setFlashMode(camera, flashMode)) {
					camera.startPreview();
					previewing = true;
				}
			} catch (Exception e) {
				// ignore
			}
			// the preview did not start, release the camera
			if (!previewing) {
				camera.release();
				camera = null;
			}
		}
	}
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
      // The camera is null after a failed start, so later surface changes are ignored.
      if (this.holder.getSurface() == null || camera == null){
        // preview surface or camera does not exist
        return;
      }

      // stop preview before making changes
      try {
          camera.stopPreview();
      } catch (Exception e){
        // ignore: tried to stop a non-existent preview
      }

      // start preview with new settings
      startPreview();
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The first preview starts once the surface exists, since setPreviewDisplay needs it.
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
}
