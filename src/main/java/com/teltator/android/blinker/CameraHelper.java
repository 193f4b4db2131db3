package com.teltator.android.blinker;

import android.hardware.Camera;

import java.util.List;

public class CameraHelper {
	public static Camera openCamera() {
        Camera camera = null;
        try {
            // Any failure to open leaves camera null.
            camera = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)        	
        }
        return camera; // returns null if camera is unavailable
    }
    public static String listFlashModes(Camera camera) {
    	String list = "";
    	// getSupportedFlashModes returns null when there is no flash, and that gives an empty
    	// list.
    	List<String> items = camera.getParameters().getSupportedFlashModes();
    	if (items != null) {
    		for (String s: items) {
    			list += "\n" + s;
    		}
    	}
    	return list;
    }
    
    public static boolean setFlashMode(Camera camera, String flashMode) {
    	// Returns false for a null camera or a mode not in the list; otherwise it applies the
    	// mode.
    	if (camera != null && listFlashModes(camera).contains(flashMode)) {
    		Camera.Parameters params = camera.getParameters();
    		params.setFlashMode(flashMode);
    		camera.setParameters(params);
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    public static void releaseCamera(Camera camera) {
        if (camera != null){
            camera.release();        // release the camera for other applications
        }
    }
}
