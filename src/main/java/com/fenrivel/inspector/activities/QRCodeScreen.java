/*
 * Shows a pre-scan screen for one survey whose id, code type, title and description come from the
 * launching intent. Back only finishes this screen. Scan forwards the id, the code type and the
 * bonus to CaptureActivity. That activity is started through getParent(), so the host activity,
 * not this screen, receives the result under QR_SCREEN_RESULT_CODE.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class QRCodeScreen extends Activity {
	/**
	 * This is the request code sent with the scan launch; it is public so the host receiving the
	 * result can compare against it.
	 */
	public static final int QR_SCREEN_RESULT_CODE = 2012;
	private String operationId;
	private String surveyType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qrcode_pre_scan);

		TextView surveyTitleTV = (TextView) findViewById(R.id.qrcode_survey_title);
		TextView surveyDesTV = (TextView) findViewById(R.id.qrcode_survey_description);
		ImageButton btnBackToSurvey = (ImageButton) findViewById(R.id.btn_back_to_survey); 
		Button btnScan = (Button) findViewById(R.id.btn_qr_scan);

		// Both values are read once here and reused by onScan.
		operationId = getIntent().getStringExtra("id");
		surveyType = getIntent().getStringExtra("code_type");
		surveyTitleTV.setText(getIntent().getStringExtra("title"));
		surveyDesTV.setText(getIntent().getStringExtra("description"));

		btnBackToSurvey.setOnClickListener(onBack);
		btnScan.setOnClickListener(onScan);
	}

	private View.OnClickListener onBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish(); 
		}
	};

	private View.OnClickListener onScan = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(getParent(), CaptureActivity.class);
			intent.putExtra("id", operationId);
			intent.putExtra("code_type", surveyType);
			// The bonus is not stored in a field; it is read from this screen's intent when Scan
			// is pressed and passed on unchanged.
			intent.putExtra("bonus", getIntent().getStringExtra("bonus"));
			
			// the hosting tab activity receives the scan result
			getParent().startActivityForResult(intent, QR_SCREEN_RESULT_CODE); 
		}

	};
}
