package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Tab group whose first child screen is the survey list.
 */
public class SurveyGroup extends TabGroupActvity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity(SurveyList.class.getName(), new Intent(this,
				SurveyList.class));
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// For request QR_SCREEN_RESULT_CODE with RESULT_OK, the current child is closed and replaced
		// by SurveyView, carrying bonus and survey_url from the result; data must be non-null here.
		if(requestCode == QRCodeScreen.QR_SCREEN_RESULT_CODE && resultCode == Activity.RESULT_OK){
			Activity act = this.getCurrentChild();
			if(act != null){
				act.finish();
			}
			Intent intent = new Intent(this,SurveyView.class);
			intent.putExtra("bonus", data.getStringExtra("bonus"));
			intent.putExtra("survey_url", data.getStringExtra("survey_url"));
			startChildActivity(SurveyView.class.getName(), intent);
		}
	}
	

}
