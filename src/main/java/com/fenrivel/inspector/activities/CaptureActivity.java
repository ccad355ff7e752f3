/*
 * Reads codes from camera preview frames with ZXing and, on the first successful decode, checks
 * the text with the business service on a worker thread, then returns the reply's fields as the
 * activity result. The camera is opened in onResume and released in onPause, while the surface
 * arrives through SurfaceHolder callbacks; startPreview is called from both sides and acts only
 * once both exist. The decoding flag drops further frames while a code is being checked, and
 * refuse clears it so scanning resumes on the same screen.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.fenrivel.inspector.services.BusinessService;
import com.fenrivel.inspector.services.ServiceManager;
import com.fenrivel.inspector.util.Constants;
import com.fenrivel.inspector.util.ExPreferences;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Scans a code with the camera. Started with "activity" = Constants.ICODE_SCREEN_ACTIVITY it
 * confirms a scanned iCode; otherwise it asks for the survey URL of operation "id". A code the
 * service refuses is toasted and scanning goes on.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * True from a successful decode until refuse clears it; while set, every preview frame is
	 * ignored. On success it stays set until the activity finishes.
	 */
	private boolean decoding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The preview starts here only if the surface already exists; otherwise surfaceCreated
		// starts it.
		camera = Camera.open();
		camera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is removed before release so no frame is delivered for a released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		// The surface may arrive after or before onResume, so the preview starts from whichever of
		// the two comes last.
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	private void startPreview() {
		if (camera != null && holder != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				Log.e("inspector", e.getLocalizedMessage());
			}
			camera.startPreview();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		if (decoding) {
			return;
		}
		// Only the first width*height bytes are read as luminance, the Y plane of the NV21 preview
		// format; for 640x480 that is the first 307200 bytes.
		Camera.Size size = frameCamera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			// A frame without a readable code throws ReaderException, which is swallowed so the
			// next frame is tried.
			String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Set before the service call so frames arriving while it runs are dropped.
			decoding = true;
			handleCode(text);
		} catch (ReaderException e) {
			// no code in this frame
		}
	}

	private void handleCode(final String text) {
		// A missing "activity" extra reads as 0, which selects the survey URL path.
		final boolean icodeMode = getIntent().getIntExtra("activity", 0) == Constants.ICODE_SCREEN_ACTIVITY;
		// In iCode mode only exactly ICODE_LENGTH digits pass; if that length is 7, "2345678"
		// passes and "12AB" is refused here without asking the service.
		if (icodeMode && !text.matches("\\d{" + Constants.ICODE_LENGTH + "}")) {
			refuse(R.string.icode_ivalid_code);
			return;
		}
		// The service calls run on a new thread so network work stays off the UI thread; refuse
		// posts back to the UI thread for the toast.
		new Thread() {
			@Override
			public void run() {
				BusinessService service = ServiceManager.getService(getApplicationContext());
				String sessionId = ExPreferences.getInstance(getApplicationContext()).getUserSessionId();
				Intent result = new Intent();
				if (icodeMode) {
					JSONObject reply = service.confirmIcode(getApplicationContext(), sessionId, text);
					// A null reply or any status other than SUCCESS counts as a refused code.
					if (reply == null || !"SUCCESS".equals(reply.optString("status"))) {
						refuse(R.string.qrcode_err_code_is_not_valid);
						return;
					}
					// The caller gets the scanned code and the reply's question; optString gives
					// an empty string when "question" is missing.
					result.putExtra("icode", text);
					result.putExtra("question", reply.optString("question"));
				} else {
					// The operation id and code_type come from the starting intent and are sent
					// together with the scanned text.
					JSONObject reply = service.getSurveyUrl(getApplicationContext(), sessionId,
							getIntent().getStringExtra("id"), getIntent().getStringExtra("code_type"), text);
					if (reply == null) {
						refuse(R.string.qrcode_err_code_is_not_valid);
						return;
					}
					result.putExtra("survey_url", reply.optString("survey_url"));
					// The bonus is copied from the starting intent to the result as it was passed
					// in.
					result.putExtra("bonus", getIntent().getStringExtra("bonus"));
				}
				// Called from the worker thread; decoding stays true, so no further frame is
				// handled before the activity closes.
				setResult(RESULT_OK, result);
				finish();
			}
		}.start();
	}

	/**
	 * Toasts the message and lets the next frame be decoded.
	 */
	private void refuse(final int message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), getString(message), Toast.LENGTH_SHORT).show();
				// Cleared on the UI thread after the toast, so the next decoded frame is checked
				// again.
				decoding = false;
			}
		});
	}
}
