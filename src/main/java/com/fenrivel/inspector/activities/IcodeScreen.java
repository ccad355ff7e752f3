/*
 * Entry screen for the code flow, offering two ways in. Manual entry opens the digit form as a
 * child of the parent tab group. A QR scan is launched from the parent with ICODE_RESULT_CODE, and
 * on success the group opens the update screen with the returned code and question.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrivel.inspector.util.Constants;

public class IcodeScreen extends Activity {
	public static final int ICODE_RESULT_CODE = 2013;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icode_screen);

		TextView tvTitle = (TextView) findViewById(R.id.icode_report);

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/Interstate-Light.otf");

		tvTitle.setTypeface(typeface);

	}

	/**
	 * Start manual scan activity
	 * 
	 * @param view
	 */
	public void manualScan(View view) {
		TabGroupActvity tabGroupActivity = (TabGroupActvity) getParent();
		Intent i = new Intent(tabGroupActivity, IcodeConfirmManualy.class);
		tabGroupActivity.startChildActivity(IcodeConfirmManualy.class.getName(),
				i);
	}

	/**
	 * start QR Scan activity
	 * 
	 * @param view
	 */
	public void qrScan(View view) {
		Intent i = new Intent(this, CaptureActivity.class);
		i.putExtra("activity", Constants.ICODE_SCREEN_ACTIVITY);
		// Started through the parent, so the result goes to the group's onActivityResult, which
		// matches this request code.
		this.getParent().startActivityForResult(i, ICODE_RESULT_CODE);
	}
}
