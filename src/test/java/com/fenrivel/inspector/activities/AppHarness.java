/*
 * Base of the Robolectric tests: before each test it starts the stub panel server at the app's
 * configured host and clears any stored user, and its helpers log in through the real service
 * client, drive screens and poll until background work lands. waitFor is the core; waiting for
 * toasts, started activities, group children and finishing scanners are all conditions passed to
 * it. The scanner helpers feed a generated QR frame through the shadow camera and hand the
 * scanner's result back to its group.
 */
package com.fenrivel.inspector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenrivel.inspector.services.ServiceManager;
import com.fenrivel.inspector.stub.PanelServer;
import com.fenrivel.inspector.util.Common;
import com.fenrivel.inspector.util.ExPreferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the app's tests share: the stub web service with fresh data, a stored login, waiting for
 * work off the UI thread, and reading screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected Application app;
	protected ExPreferences pre;

	@Before
	public void startPanel() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Runs before every test, so each test talks to the stub at the app's ws_host with fresh
		// data.
		PanelServer.start(app.getString(R.string.ws_host));
		pre = ExPreferences.getInstance(app);
		// Each test starts logged out, whatever an earlier test saved.
		pre.removeUserInfo();
	}

	/** Logs in on the service as LoginScreen does and stores the user. */
	protected void login(String username, String password) throws Exception {
		// The password is sent as its MD5 hex digest; a refused login has no data object, so this
		// throws and the test fails.
		JSONObject data = ServiceManager.getService(app).authenticate(app, username, Common.md5(password))
				.getJSONObject("data");
		// The stored session id is what the screens later read back through ExPreferences for
		// their service calls.
		pre.saveUserInfo(username, data.getString("session_id"), data.getInt("a_bonus"),
				data.getString("a_firstname"), data.getString("a_lastname"));
	}

	/** Runs the main looper until the condition holds, while work off the UI thread goes on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fifteen seconds allow for calls to the stub server on worker threads.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				// The failure message carries the latest toast text, which shows why a screen did
				// not move on.
				fail("timed out, last toast: " + ShadowToast.getTextOfLatestToast());
			}
			// Sleeping lets worker threads run; idling the main looper then runs what they posted,
			// such as runOnUiThread toasts, which otherwise wait on Robolectric's paused looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the toast with the given message. */
	protected void waitForToast(int message) throws Exception {
		final String text = app.getString(message);
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Reset so a later wait for the same message does not match this toast again.
		ShadowToast.reset();
	}

	/** Waits for the activity that the app starts next. */
	protected Intent waitForStarted() throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so the array keeps the one found.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Starts a tab's group as the tab host would. */
	protected static <T extends TabGroupActvity> T group(Class<T> type) {
		// setup() drives the group through create, start and resume as the tab host would.
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Waits until the group shows a child of the given type and returns it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T child(final TabGroupActvity group, final Class<T> type) throws Exception {
		// Children may be started after work on another thread, so this polls instead of checking
		// once.
		waitFor(() -> type.isInstance(group.getCurrentChild()));
		return (T) group.getCurrentChild();
	}

	/** A camera preview frame (NV21, 640x480) that shows the text as a QR code. */
	protected static byte[] frame(String text) throws Exception {
		// The writer scales the code to fit 640x480 and returns true for dark modules.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
		// NV21 is a full Y plane plus a half-size chroma plane: 640*480*3/2 = 460800 bytes; only
		// the first 307200 luminance bytes are written, the chroma part stays zero.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// Dark modules become luminance 0 and light ones 255.
				frame[y * 640 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	/** Opens the scanner that the group was asked to start and shows it the code. */
	protected static CaptureActivity scan(TabGroupActvity group, String code) throws Exception {
		// peek leaves the request queued, so deliverResult can take it later to match the result.
		Intent intent = shadow(group).peekNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		// Built with the group's intent so the scanner sees the same extras the app passed.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		showCode(capture, code);
		return capture;
	}

	/** Delivers a preview frame with the code to the scanner's camera. */
	protected static void showCode(CaptureActivity capture, String code) throws Exception {
		// Reads CaptureActivity's private camera field by name, which onResume set during setup.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// The shadow camera calls onPreviewFrame with this frame on the test thread.
		shadowOf(camera).invokePreviewCallback(frame(code));
	}

	/** The group's ShadowActivity (shadowOf gives another shadow type for groups). */
	private static ShadowActivity shadow(Activity activity) {
		// Shadow.extract gives the shadow Robolectric installed for the activity, used here as a
		// ShadowActivity.
		return Shadow.extract(activity);
	}

	/** Hands the scanner's result to the group, as the system does. */
	protected static void deliverResult(TabGroupActvity group, CaptureActivity capture) throws Exception {
		// The scanner finishes from its worker thread once the service has answered.
		waitFor(() -> capture.isFinishing());
		// Taking the queued request delivers the result for the intent the group started with.
		shadow(group).receiveResult(shadow(group).getNextStartedActivityForResult().intent,
				shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// The click listener runs at once; work it starts on other threads still needs waitFor.
		view.performClick();
	}
}
