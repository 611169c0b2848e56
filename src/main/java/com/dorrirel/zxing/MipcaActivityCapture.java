/*
 * Scans for a QR code with the camera. openCamera runs from onResume, surfaceCreated and the
 * permission result, and succeeds only when no camera is open, the surface exists and permission
 * is granted. closeCamera runs on pause and when the surface is destroyed. A one-shot preview
 * callback delivers a single frame, and a new one is requested only after a frame fails to decode,
 * so decoding stops at the first code found.
 */
package com.dorrirel.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorrirel.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR code scanner: the camera's preview frames are decoded one at a time until one holds a QR
 * code, whose text is then shown.
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * The permission result handler does not compare against this code; it re-checks the
	 * permission itself.
	 */
	private static final int REQUEST_CAMERA = 1;
	private SurfaceHolder holder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; the preview needs a live surface, so
	 * openCamera waits for it.
	 */
	private boolean hasSurface;
	private Camera camera;
	private TextView result;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		result = (TextView) findViewById(R.id.capture_result);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Before Android M, cameraAllowed is always true and nothing is requested.
		if (!cameraAllowed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	private boolean cameraAllowed() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// grantResults is ignored; the current permission decides between opening the camera and
		// showing the error.
		if (cameraAllowed()) {
			openCamera();
		} else {
			result.setText("没有相机权限，无法扫描");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
		// Restarts the preview for the new surface size and asks for a new frame, because a
		// running one-shot callback may have been used up.
		if (camera != null) {
			camera.stopPreview();
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		hasSurface = false;
		closeCamera();
	}

	private void openCamera() {
		// Several callbacks can call this in any order, so an already open camera is kept and not
		// opened twice.
		if (camera != null || !hasSurface || !cameraAllowed()) {
			return;
		}
		try {
			camera = Camera.open();
			// Only the on-screen preview is rotated; the frames passed to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// Releases a camera that opened but then failed during setup.
			closeCamera();
			result.setText("无法打开相机");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The frame callback is cleared before stopping, so no frame reaches this activity
			// after release.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Another frame is requested only when this one held no code; after a success the preview
		// keeps running but nothing more is decoded.
		if (!decodeFrame(data, size.width, size.height)) {
			cam.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * Decodes one preview frame (its luminance plane comes first, as in the camera's NV21
	 * frames). When it holds a QR code, shows its text and returns true.
	 */
	public boolean decodeFrame(byte[] yuv, int width, int height) {
		// The crop is the whole frame, not mirrored; only the first width times height bytes, the
		// luminance plane, are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
		try {
			// ReaderException covers frames with no code found, as well as codes that fail to
			// decode.
			result.setText(reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
			return true;
		} catch (ReaderException e) {
			return false;
		} finally {
			// The reader is reused for every frame, so it is reset after every attempt, whether it
			// succeeded or not.
			reader.reset();
		}
	}
}
