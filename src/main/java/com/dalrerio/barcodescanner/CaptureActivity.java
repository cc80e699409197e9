/*
 * Opens the camera once a preview surface exists: straight from onResume if the surface survived,
 * otherwise from surfaceCreated. onPause releases it. Frames are requested one at a time and each
 * is decoded on a new thread. The UI thread then either hands the result to ResultActivity and
 * finishes, or asks for the next frame if the camera is still open. camera and hasSurface are only
 * used on the UI thread; the shared reader is guarded by its own lock.
 */
package com.dalrerio.barcodescanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrerio.barcodescanner.camera.open.OpenCameraManager;
import com.dalrerio.barcodescanner.result.ResultActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.bridaren.R;

import java.io.IOException;

/**
 * The scan screen: shows the camera preview and decodes its frames one at a time with zxing until
 * one holds a code, then opens ResultActivity with the code's format name and text.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((TextView) findViewById(R.id.title_text)).setText(R.string.title_activity_capture);
		ImageView back = (ImageView) findViewById(R.id.title_return);
		back.setImageResource(R.drawable.return_button);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// A surface that survived the pause lets the camera open at once; otherwise opening waits
		// for surfaceCreated.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Clearing the callback first stops frame delivery. Setting camera to null makes a
			// decode still in flight skip re-arming a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// With no surface yet, the pending callback is removed, and onResume adds it again. With a
		// surface, the callback stays so that surfaceDestroyed can still reset hasSurface.
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		// Returns if a camera is already open, so the calls from onResume and from surfaceCreated
		// cannot open it twice.
		if (camera != null) {
			return;
		}
		try {
			// A null camera is treated as a failure and leads to the same error dialog as an
			// exception.
			camera = new OpenCameraManager().build().open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// One-shot delivery means each frame cancels the callback, so one frame is decoded at
			// a time and the next is requested only after a decode finds nothing.
			camera.setOneShotPreviewCallback(this);
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	/** Decodes the frame off the main thread; without a code, the next frame is asked for. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera frameCamera) {
		// The preview size tells the luminance source to read data as width by height luminance
		// bytes.
		final Camera.Size size = frameCamera.getParameters().getPreviewSize();
		new Thread() {
			@Override
			public void run() {
				final Result result = decode(data, size.width, size.height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							handleDecode(result);
						} else if (camera != null) {
							camera.setOneShotPreviewCallback(CaptureActivity.this);
						}
					}
				});
			}
		}.start();
	}

	private Result decode(byte[] data, int width, int height) {
		// The crop covers the whole frame (offset 0,0, full width and height) and is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		// Frames are decoded on separate threads and the reader keeps state between calls. Use is
		// therefore serialized, and the reader is reset after each attempt, whether or not it
		// found a code.
		synchronized (reader) {
			try {
				return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// No code in the frame: returning null makes the UI thread request another frame.
				return null;
			} finally {
				reader.reset();
			}
		}
	}

	private void handleDecode(Result result) {
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra(ResultActivity.EXTRA_RESULT_FORMAT, result.getBarcodeFormat().name());
		intent.putExtra(ResultActivity.EXTRA_RESULT_TEXT, result.getText());
		startActivity(intent);
		// Finishing takes the scanner off the back stack, so going back from the result does not
		// return to it.
		finish();
	}

	private void displayFrameworkBugMessageAndExit() {
		// Confirming or cancelling the dialog both close the activity.
		new AlertDialog.Builder(this).setTitle(R.string.app_name)
				.setMessage(R.string.msg_camera_framework_bug)
				.setPositiveButton(R.string.msg_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}

}
