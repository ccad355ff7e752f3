package com.fenrivel.inspector.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * 
 * iCode Group Activity
 * 
 * Implement activity transitions
 * 
 */
public class IcodeConfirmManualyGroup extends TabGroupActvity {
	/**
	 * Root of the iCode flow; IcodeScreen is the first child shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// start the child activity
		startChildActivity(IcodeScreen.class.getName(), new Intent(this,
				IcodeScreen.class));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// check the result of the QR scan
		if (IcodeScreen.ICODE_RESULT_CODE == requestCode) {
			if (resultCode == RESULT_OK) {
				// This passes the same "question" and "icode" extras as the manual confirm path,
				// which IcodeUpdateInfo reads.
				Intent intent = new Intent(this, IcodeUpdateInfo.class);
				intent.putExtra("question", data.getStringExtra("question"));
				intent.putExtra("icode", data.getStringExtra("icode"));
				// start this activity
				startChildActivity(IcodeUpdateInfo.class.getName(), intent);
			}
		}
	}
}
