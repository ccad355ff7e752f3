/*
 * Shows how many points were just added and the new total, both read from intent extras, and
 * stores that total as the user's bonus. Leaving the screen through onBack, finish or a pause
 * returns the hosting TabGroupActvity to its first child.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrivel.inspector.util.ExPreferences;

public class Thank extends Activity {

	private TextView tvTotalBonus;
	private TextView tvThanksMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.thank);
		final Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Interstate-Light.otf");

		final TextView tvSurveyTitle = (TextView) findViewById(R.id.icode_report_title);
		tvSurveyTitle.setTypeface(tf);

		// getExtras must be non-null, and a missing key reads as 0. The stored total is replaced
		// by current_points, not increased: for example, added 10 and current 150 stores and shows
		// 150.
		int addPoint = getIntent().getExtras().getInt("added_points");
		final int currentPoint = getIntent().getExtras().getInt(
				"current_points");
		final ExPreferences pre = ExPreferences
				.getInstance(getApplicationContext());
		pre.setUserTotalBonus(currentPoint);
		tvTotalBonus = (TextView) findViewById(R.id.survey_view_total_bonus);
		tvThanksMessage = (TextView) findViewById(R.id.survey_thanks_message_note);
		final TextView tvThanksLabel = (TextView) findViewById(R.id.survey_thanks_lbl_thanks);
		tvThanksLabel.setTypeface(tf);
		tvTotalBonus.setTypeface(tf);
		tvThanksMessage.setText(String.format(
				getString(R.string.thank_you_message), addPoint));
		tvTotalBonus.setText(currentPoint + " " + getString(R.string.point));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, including one caused by leaving for another screen, schedules the return to
		// the tab group's first screen.
		finishThisActivity();
	}

	public void onBack(View v) {
		TabGroupActvity parent = (TabGroupActvity) getParent();
		parent.backToFirst();
	}

	/**
	 * Overriding finish also resets the parent tab group to its first screen, so every finish of
	 * this activity returns there.
	 */
	@Override
	public void finish() {
		super.finish();
		TabGroupActvity parent = (TabGroupActvity) getParent();
		parent.backToFirst();
	}

	/**
	 * Finish the current activity
	 */
	private void finishThisActivity() {
		// Waits 500 ms on a background thread, then calls backToFirst through runOnUiThread so the
		// child stack changes on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TabGroupActvity parent = (TabGroupActvity) getParent();
						parent.backToFirst();
					}
				});
			}
		}).start();

	}
}
