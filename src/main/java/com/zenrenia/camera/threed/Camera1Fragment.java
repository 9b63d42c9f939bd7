/*
 * Opens the camera on resume and releases it on pause, while the SurfaceHolder callbacks track
 * whether the preview surface exists. Both paths call startPreview, which acts only once the
 * camera and the holder are both set, so either may arrive first. takeSimplePicture stores the
 * JPEG bytes in the static imageSource, calls CameraActivity.addImage, and restarts the preview
 * unless the host activity reports single-shot mode.
 */
package com.zenrenia.camera.threed;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Live preview of the camera on a SurfaceView, and pictures taken from it.
 */
public class Camera1Fragment extends Fragment implements SurfaceHolder.Callback {

	/**
	 * The host activity must implement this, because the picture callback casts getActivity() to
	 * it.
	 */
	public interface Contract {
		boolean isSingleShotMode();
		void setSingleShotMode(boolean mode);
	}

	// JPEG bytes of the last picture
	public static byte[] imageSource;

	private Camera camera;
	private SurfaceHolder holder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SurfaceView view = new SurfaceView(getActivity());
		view.getHolder().addCallback(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		camera = Camera.open();
		startPreview();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Nulling the field after release stops a later surfaceCreated from reaching a released
		// camera through startPreview.
		camera.release();
		camera = null;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder keeps startPreview from binding a destroyed surface when the
		// fragment resumes.
		this.holder = null;
	}

	// Starts once both the camera and the surface are there
	private void startPreview() {
		if (camera == null || holder == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e("startPreview", Log.getStackTraceString(e));
		}
	}

	public void takeSimplePicture() {
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) {
				// imageSource is set before addImage runs, so the new bytes are in place during
				// that call.
				imageSource = data;
				CameraActivity.addImage();
				// The camera stops the preview after a picture
				if (!((Contract) getActivity()).isSingleShotMode()) {
					camera.startPreview();
				}
			}
		});
	}
}
