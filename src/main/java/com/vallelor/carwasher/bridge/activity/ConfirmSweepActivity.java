/*
 * Runs a scan loop. onResume opens the camera at once or waits for the surface. openCamera starts
 * the preview and asks for one frame, and onPreviewFrame decodes that frame on a new thread. The
 * handler then compares the text on the main thread or asks for the next frame. Each request is
 * one-shot and the next one is made only after a result comes back, so frames are decoded one
 * after another rather than piling up. The matched flag, set by compare, ends the loop for good;
 * closeCamera in onPause ends it until the next resume.
 */
package com.vallelor.carwasher.bridge.activity;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.utils.HubObject;

import java.io.IOException;

import org.valleLor.server.common.DriverBean;

/**
 * 扫码确认：scans the QR code the arriving driver shows and says whether it is the driver that was
 * requested (the DriverBean that DriverDetails shows, held by HubObject; its qrcode is what the
 * driver's code holds). DriverDetails opens it only while a request is pending.
 * Camera preview frames (NV21, whose first width*height bytes are the luminance) are decoded one at
 * a time off the main thread; checkFrame does the same decode-and-compare on the calling thread.
 */
@SuppressLint("HandlerLeak")
public class ConfirmSweepActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/** checkFrame: no QR code found in the frame. */
	public static final int NO_CODE = 0;
	/** checkFrame: the code is the requested driver's. */
	public static final int MATCH = 1;
	/** checkFrame: the code is someone else's (or no driver was requested). */
	public static final int MISMATCH = 2;

	/**
	 * The what value of the message a decode thread sends back; obj holds the decoded text, or
	 * null when no code was found.
	 */
	private static final int MSG_DECODED = 1;

	private SurfaceView surfaceView;
	private TextView txtResult;
	private Button backBtn;
	private Camera camera;
	private int previewWidth;
	private int previewHeight;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface = false;
	/** Set once the requested driver's code was seen; no more frames are asked for. */
	private boolean matched = false;
	/**
	 * One reader is shared by every decode thread and by checkFrame, so decode locks on it and
	 * resets it after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	/**
	 * Runs on the main thread: a frame with no code or a MISMATCH asks for another frame, while a
	 * MATCH leaves the loop stopped because compare has already set matched.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DECODED) {
				String text = (String) msg.obj;
				if (text == null) {
					requestFrame();
				} else if (compare(text) != MATCH) {
					requestFrame();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_confirm_sweep);
		mContext = this;
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		txtResult = (TextView) findViewById(R.id.txtResult);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			// The camera opens once the preview surface exists.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// If the surface never appeared, the callback added in onResume is removed, so a later
		// surfaceCreated cannot open the camera while the activity is paused.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first creation counts; surfaceDestroyed clears the flag, so a recreated surface
		// opens the camera again.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		// An open camera is kept as it is, so a second call makes neither a second camera nor a
		// second frame request.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open returns null on a device that has no back-facing camera.
			if (camera == null) {
				txtResult.setText("没有可用的摄像头");
				return;
			}
			camera.setPreviewDisplay(holder);
			// Only the on-screen preview is rotated; the bytes passed to onPreviewFrame stay in
			// sensor orientation, so decoding uses the unrotated size read next.
			camera.setDisplayOrientation(90);
			// The size is stored before the first frame is requested, because onPreviewFrame reads
			// it to size the luminance plane.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.startPreview();
			requestFrame();
		} catch (IOException e) {
			// closeCamera also releases a camera that opened but could not be attached to the
			// surface.
			closeCamera();
			txtResult.setText("无法打开摄像头");
		} catch (RuntimeException e) {
			// Camera.open throws when the camera is missing or held by another app.
			closeCamera();
			txtResult.setText("无法打开摄像头");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clears any pending one-shot callback before the camera is stopped and released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Setting camera back to null lets openCamera open it again on the next resume.
			camera = null;
		}
	}

	/** Asks the camera for one more preview frame, unless the driver is already confirmed. */
	private void requestFrame() {
		// No frames are requested without a camera (paused or failed to open), or once the driver
		// has been confirmed.
		if (camera != null && !matched) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The size is copied into finals for the worker thread, so the thread decodes with the
		// values that were current when this frame arrived.
		final int width = previewWidth;
		final int height = previewHeight;
		// Decoding takes a while, so it runs off the main thread; the result comes back as
		// MSG_DECODED with the text (or null) in obj.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = decode(data, width, height);
				// With the handler as target, the message reaches handleMessage on the main
				// thread, where compare may update views.
				Message msg = Message.obtain(handler, MSG_DECODED, text);
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Decodes one preview frame and compares it with the requested driver: NO_CODE, MATCH or
	 * MISMATCH. The result is shown as compare() shows it. Call on the main thread.
	 */
	public int checkFrame(byte[] yuv, int width, int height) {
		String text = decode(yuv, width, height);
		if (text == null) {
			return NO_CODE;
		}
		return compare(text);
	}

	/** The text of the QR code in the frame's luminance plane, or null if none is found. */
	private String decode(byte[] yuv, int width, int height) {
		// Rejects any buffer that cannot hold a full luminance plane: a 640x480 preview needs at
		// least 307200 bytes, the Y part of NV21; the chroma bytes that follow are ignored.
		if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height) {
			return null;
		}
		// The crop is the whole frame, starting at 0,0 at full width and height, and is not
		// mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		// Decode threads and checkFrame share the one reader, so they take turns on it.
		synchronized (reader) {
			try {
				return reader.decode(bitmap).getText();
			} catch (NotFoundException e) {
				return null;
			} catch (ChecksumException e) {
				return null;
			} catch (FormatException e) {
				return null;
			} finally {
				// reset runs whether decoding returned text or threw, so each attempt starts from
				// the same state.
				reader.reset();
			}
		}
	}

	/**
	 * Compares a scanned code with the requested driver's qrcode and shows the verdict; a match
	 * beeps and ends the scan.
	 */
	private int compare(String text) {
		DriverBean driver = HubObject.getInstance().getDriverBean();
		// With no requested driver or no stored qrcode nothing can match, so every scan counts as
		// MISMATCH and the loop keeps asking for frames.
		if (driver == null || TextUtils.isEmpty(driver.getQrcode())) {
			txtResult.setText("未找到您请求的代驾员信息，无法验证");
			return MISMATCH;
		}
		// Whitespace around the scanned text is ignored; the stored qrcode is compared exactly as
		// it is, including case.
		if (driver.getQrcode().equals(text.trim())) {
			// From here requestFrame asks for no more frames for the rest of this activity's life,
			// even after a pause and resume.
			matched = true;
			txtResult.setText("验证成功：该代驾员是您请求的代驾员 " + driver.getRealname());
			playBeep();
			return MATCH;
		}
		txtResult.setText("验证失败：该二维码不是您请求的代驾员的，请注意核对");
		return MISMATCH;
	}

	private void playBeep() {
		// create returns null when the sound cannot be played; the verdict is shown either way.
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each beep gets its own player, which is released when it finishes playing.
					mp.release();
				}
			});
			player.start();
		}
	}
}
