/*
 * Collects a code one digit per field, then confirms it with the server on a worker thread and
 * opens the update screen inside the parent tab group. onCreate gives each field a digit filter, a
 * two-character cap and a watcher that moves focus on. The confirm listener builds iCode from the
 * fields, and confirmICode sends that same field and stores the returned question for
 * startUpdateIcode. Worker-thread results reach the screen only through runOnUiThread, and
 * confirmICode closes the progress dialog that the listener opened.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.inspector.services.BaseService;
import com.fenrivel.inspector.services.ServiceManager;
import com.fenrivel.inspector.util.Common;
import com.fenrivel.inspector.util.Constants;
import com.fenrivel.inspector.util.ExPreferences;
import com.fenrivel.inspector.util.StringUtil;

import org.json.JSONObject;

/**
 * Icode Confirm Page By Manual Process
 * 
 */
public class IcodeConfirmManualy extends Activity {

	private EditText[] iCodeNumber;
	private ProgressDialog progressDialog;
	/**
	 * iCode is rebuilt by validateICode on each confirm tap, and iCodeQuestion is set from the
	 * server reply; both are handed on to the update screen.
	 */
	private String iCode, iCodeQuestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_icode_manualy);

		this.iCodeNumber = new EditText[Constants.ICODE_LENGTH];

		final int[] index = new int[] { R.id.digit1, R.id.digit2, R.id.digit3,
				R.id.digit4, R.id.digit5, R.id.digit6, R.id.digit7 };

		// Rejects the whole insertion if any inserted character is not a digit, by returning an
		// empty replacement, so pasting "1a" enters nothing; returning null keeps the input as
		// typed.
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isDigit(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};

		for (int i = 0; i < Constants.ICODE_LENGTH; i++) {
			iCodeNumber[i] = (EditText) findViewById(index[i]);
			// Two characters are allowed so the watcher can see a digit typed into a filled field
			// and keep only the new one.
			iCodeNumber[i].setFilters(new InputFilter[] { filter,
					new InputFilter.LengthFilter(2) });
			// Every field except the last points its down-focus at the next id; index holds seven
			// ids, so index[i + 1] stays in range.
			if (i < 6)
				iCodeNumber[i].setNextFocusDownId(index[i + 1]);
		}

		for (int i = 0; i < Constants.ICODE_LENGTH; i++) {
			final int n = i + 1;
			iCodeNumber[i].addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// In every field but the last, one character moves focus on, and two mean a
					// digit was typed into a filled field. Example: the field holds "3" and the
					// user types 5 after it, so s is "35" and start is 1, and the field is reset
					// to "5". That setText fires this watcher again with length 1, which also
					// moves focus.
					if (n < Constants.ICODE_LENGTH) {
						if (s.length() == 1)
							iCodeNumber[n].requestFocus();
						if (s.length() == 2) {
							iCodeNumber[n - 1]
									.setText(new StringBuilder().append(
											s.charAt(start)).toString());
							iCodeNumber[n].requestFocus();
						}
					} else {
						// The last field keeps only the newly typed digit and closes the keyboard
						// once it holds anything.
						if (s.length() == 2)
							iCodeNumber[6].setText(new StringBuilder().append(
									s.charAt(start)).toString());
						if (s.length() > 0)
							hideKeyboard();
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable arg0) {
				}

			});
		}

		TextView tvTitle = (TextView) findViewById(R.id.icode_report_title);
		TextView title = (TextView) findViewById(R.id.icode_step_1);
		TextView description = (TextView) findViewById(R.id.icode_instruction_1);
		Button btnConfirm = (Button) findViewById(R.id.btn_icode_confirm);

		btnConfirm.setOnClickListener(onConfirm);

		Typeface typefaceL = Typeface.createFromAsset(getAssets(),
				"fonts/Interstate-Light.otf");

		tvTitle.setTypeface(typefaceL);
		description.setTypeface(typefaceL);
		btnConfirm.setTypeface(typefaceL);

		Typeface typefaceB = Typeface.createFromAsset(getAssets(),
				"fonts/Interstate-Regular.ttf");

		title.setTypeface(typefaceB);

	}

	/**
	 * Confirms only when every field holds a digit and the device is online; the server call runs
	 * on a new thread, and confirmICode posts its results back.
	 */
	private View.OnClickListener onConfirm = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (validateICode()) {
				if (!Common.isConnect(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.network_err), 2000).show();
				} else {
					TabGroupActvity tabGroupActivity = (TabGroupActvity) getParent();
					// Show progress dialog while loading
					progressDialog = ProgressDialog.show(tabGroupActivity, "",
							getString(R.string.loading_msg));

					new Thread(new Runnable() {
						public void run() {
							confirmICode();
						}
					}).start();
				}
			} else
				Toast.makeText(getApplicationContext(),
						getString(R.string.icode_instruction_1), Toast.LENGTH_LONG).show();
		}

		/**
		 * Validate that all 7 digits are entered
		 * 
		 * @return TRUE, if already input 7 digits. Otherwise FALSE
		 */
		public boolean validateICode() {
			// Reset before concatenating so an earlier tap's digits don't carry over; at the first
			// empty field it returns false, with iCode holding only the digits before it.
			iCode = "";
			for (int i = 0; i < Constants.ICODE_LENGTH; i++) {
				String digit = iCodeNumber[i].getText().toString();
				if (!StringUtil.isEmptyOrNull(digit))
					iCode += digit;
				else
					return false;
			}
			return true;
		}
	};

	/**
	 * Confirm iCode
	 */
	public void confirmICode() {
		ExPreferences pre = ExPreferences.getInstance(getApplicationContext());
		String sessionId = pre.getUserSessionId();
		try {
			// confirm iCode on server
			JSONObject icodeData = ServiceManager.getService(
					getApplicationContext()).confirmIcode(
					getApplicationContext(), sessionId, iCode);
			// A null reply is treated as a failed call, and the message depends on whether the
			// device is online.
			if (icodeData != null) {
				// get the question
				iCodeQuestion = icodeData.optString("question");
				// getString throws if status is missing, and the catch below then reports a
				// connection failure.
				if (icodeData.getString("status").equals("SUCCESS")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// start iCode_updateInfo activity
							startUpdateIcode();
						}
					});
				} else {
					String errorCode = icodeData.getString("error");
					String errorMessage = getErrorMessage(errorCode);
					if (errorMessage != null) {
						showErrorMessage(errorMessage);
					}
				}
			} else {
				if (!BaseService.isConnect(getApplicationContext())) {
					showErrorMessage(getString(R.string.network_err));
				} else {
					showErrorMessage(getString(R.string.connect_fail));
				}
			}
		} catch (Exception e) {
			showErrorMessage(getString(R.string.connect_fail));
		}
		// Runs after every branch and after any caught exception, so the dialog closes whatever
		// the reply.
		progressDialog.dismiss();
	}

	/**
	 * Branches are checked in order and the first match wins. Returns null for an empty code or
	 * one no branch matches, and the caller then shows nothing.
	 */
	private String getErrorMessage(String errorCode) {
		String errorMessage = null;
		if (!StringUtil.isEmptyOrNull(errorCode)) {
			if (Common.contain(errorCode, Constants.DATA_ERROR)) {
				errorMessage = getString(R.string.connect_fail);
			} else if (Common.contain(errorCode, Constants.USER_NOT_FOUND)) {
				errorMessage = getString(R.string.session_not_found);
			} else if (errorCode.equals("ICODE_NOT_FOUND")) {
				errorMessage = getString(R.string.icode_not_found_code);
			} else if (errorCode.equals("MISMATCH_ADDRESS")) {
				errorMessage = getString(R.string.icode_doesn_belong);
			} else if (Common.contain(errorCode, Constants.ICODE_NOT_AVAILABLE)) {
				errorMessage = getString(R.string.icode_not_available);
			} else if (errorCode.equals("FEEDBACK_UNDEFINED")) {
				errorMessage = getString(R.string.system_error);
			}
		}
		return errorMessage;
	}

	/**
	 * start to update Icode Info
	 */
	private void startUpdateIcode() {
		// Opens the next screen as a child of the same tab group, passing the code and question
		// under the keys IcodeUpdateInfo reads.
		TabGroupActvity tabGroupActivity = (TabGroupActvity) getParent();
		Intent i = new Intent(tabGroupActivity, IcodeUpdateInfo.class);
		i.putExtra("icode", iCode);
		i.putExtra("question", iCodeQuestion);
		tabGroupActivity.startChildActivity(IcodeUpdateInfo.class.getName(), i);
	}

	/**
	 * Hide internal keyboard
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(iCodeNumber[6].getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showErrorMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Implement back event
	 * 
	 * @param view
	 */
	public void onBack(View view) {
		hideKeyboard();
		this.finish();
	}
}
