/*
 * Host stand-in: starts the app as a phone's launcher would, with Robolectric as the device. It
 * brings up the stub web service, launches the manifest's launcher activity, waits for the screen
 * it opens and prints what that screen shows. Run by the README's start command.
 */
package com.fenrivel.inspector.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivel.inspector.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PanelServer.start(app.getString(R.string.ws_host));
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(activityClass(launcher), launcher).setup();
		System.out.println("Launched " + launcher.getComponent().getShortClassName());

		Intent next = null;
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("the launcher activity opened no screen");
		}
		// On a device the system would create the started activity itself; under Robolectric
		// startActivity only records the intent, so the host builds this one screen by hand, and
		// any screen it starts in turn is not opened.
		Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
		System.out.println("Reached " + next.getComponent().getShortClassName() + ", which shows:");
		print(screen.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
