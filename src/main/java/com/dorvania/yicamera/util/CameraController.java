/*
 * Wraps the legacy android.hardware.Camera for a portrait preview with zoom and single-frame
 * capture. open configures the picture size, continuous focus, NV21 format, preview surface and
 * 90° orientation. startPreview and stopPreview are guarded by the previewing flag.
 * setZoomAndOneShotPreview adjusts zoom and asks for one frame, which PreviewFrameHandler posts to
 * the given Handler. The expected order is open, startPreview, any number of zoom or frame
 * requests, stopPreview, release.
 */
package com.dorvania.yicamera.util;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraController {
	private static final String LOG_TAG = "CameraOperation";

	private Camera camera;
	private Parameters parameters;
	private boolean previewing;
	private PreviewFrameHandler previewCallback;
	/**
	 * The zoom factor last applied, where 1.0 means no zoom; requests equal to it skip the
	 * parameter update.
	 */
	private double currentZoom;

	private int pictureWidth;
	private int pictureHeight;
	public CameraController() {
		camera = null;
		parameters = null;
		previewing = false;
		previewCallback = new PreviewFrameHandler();
		pictureWidth = 1920;
		pictureHeight = 1080;

		currentZoom = 1.0f;
	}

	/**
	 * Zoom ratios are ascending and scaled by 100. With [100, 150, 200, 300], 1.7 picks index 2,
	 * where 150 <= 170 <= 200; 3.0 reaches the rounded maximum and picks 3; 0.5 finds no bracket
	 * and falls back to 0. Requires parameters from an earlier open.
	 */
	public int findZoomIndex(double zoomFactor) {
		List<Integer> zoomRatios = parameters.getZoomRatios();
		if (zoomFactor >= Math.round(zoomRatios.get(zoomRatios.size() - 1) / 100f)) {
			return zoomRatios.size() - 1;
		}
		for (int i = 1; i < zoomRatios.size(); i++) {
			if (zoomRatios.get(i) >= zoomFactor * 100 && zoomRatios.get(i - 1) <= zoomFactor * 100) {
				return i;
			}
		}
		return zoomFactor * 100 < zoomRatios.get(0) ? 0 : zoomRatios.size() - 1;
	}

	public synchronized void release() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
			// Resetting to 1.0 matches the unzoomed state of the next opened camera.
			currentZoom = 1.0f;
		}
	}

	public synchronized void setZoomAndOneShotPreview(Handler handler, double _zoom) {
		if (camera != null && previewing == true) {
			previewCallback.setHandler(handler);
			// Support is read from fresh parameters, but the change is written through the cached
			// parameters object set in open or configureCamera.
			if ((camera.getParameters()).isZoomSupported() && _zoom != currentZoom) {
				int indexToZoom = findZoomIndex(_zoom);
				parameters.setZoom(indexToZoom);
				camera.setParameters(parameters);
				currentZoom = _zoom;
			}
			// The camera delivers only the next preview frame to this callback, so each call
			// yields at most one frame.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	public synchronized void open(SurfaceHolder sHolder) throws IOException {
		camera = Camera.open();
		parameters = camera.getParameters();
		parameters.setPictureSize(pictureWidth, pictureHeight);
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		parameters.setPictureFormat(ImageFormat.NV21);
		camera.setPreviewDisplay(sHolder);
		camera.setDisplayOrientation(90);
		// Parameters are applied last, after the preview surface and orientation are set.
		camera.setParameters(parameters);
	}

	/**
	 * Not synchronized, and it needs a camera from open. Any failure, including a missing camera,
	 * is caught and printed. FLASH_MODE_TORCH keeps the light on continuously rather than only at
	 * capture.
	 */
	public void configureCamera(boolean bFlash, SurfaceHolder sHolder) {
		try {
			parameters = camera.getParameters();
			parameters.setPictureSize(pictureWidth, pictureHeight);
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			parameters.setPictureFormat(ImageFormat.NV21);
			if (bFlash) {

				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			} else {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			camera.setPreviewDisplay(sHolder);
			camera.setDisplayOrientation(90);
			camera.setParameters(parameters);
			// Clearing the flag lets the next startPreview call camera.startPreview again.
			previewing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public synchronized void startPreview() {
		if (camera != null && previewing == false) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing == true) {
			camera.stopPreview();
			// Dropping the handler makes a frame still in flight after the stop get discarded.
			previewCallback.setHandler(null);
			previewing = false;
		}
	}

	class PreviewFrameHandler implements PreviewCallback {
		private Handler handler;

		public void setHandler(Handler _handler) {
			handler = _handler;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (handler != null) {
				// The message carries what 0, the preview width in arg1, the height in arg2 and
				// the raw frame bytes in obj.
				Message message = handler.obtainMessage(0, camera.getParameters().getPreviewSize().width, camera
						.getParameters().getPreviewSize().height, data);
				message.sendToTarget();
				// The handler is cleared after one frame, so another frame needs a new
				// setZoomAndOneShotPreview call.
				handler = null;
			}
		}
	}

}
