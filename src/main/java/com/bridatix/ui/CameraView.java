/*
 * Shows the camera preview on this surface and, for each preview frame, decodes the frame to RGB
 * through CameraGetColorActivity's image engine and passes the centre pixel to the listener. The
 * camera is opened in surfaceCreated and released in surfaceDestroyed, so mCamera is non-null only
 * between those callbacks. onPreviewFrame calls the listener without a null check, so
 * setOnColorStatusChange must be called before the surface is created.
 */
package com.bridatix.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview; tells the listener the colour at the centre of each preview frame.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera mCamera;
	private OnColorStatusChange mOnColorStatusChange;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// These callbacks are what open and release the camera, so without this registration the
		// preview never starts.
		getHolder().addCallback(this);
	}

	public void setOnColorStatusChange(OnColorStatusChange onColorStatusChange) {
		mOnColorStatusChange = onColorStatusChange;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mCamera = Camera.open();
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e("sno", "setPreviewDisplay", e);
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the callback first stops frames from reaching onPreviewFrame for a camera that
		// is being released.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int[] rgb = CameraGetColorActivity.getImageEngine().decodeYUV420SP(data, size.width, size.height);
		// Picks the pixel at row height/2, column width/2 in row-major order; for a 640x480
		// preview that is index 240*640 + 320 = 153920.
		mOnColorStatusChange.onColorChange(rgb[size.height / 2 * size.width + size.width / 2]);
	}
}
