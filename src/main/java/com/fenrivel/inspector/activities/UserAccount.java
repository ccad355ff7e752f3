/*
 * Shows and edits the signed-in user's first name, last name and e-mail. onCreate puts up a
 * progress dialog and fetches the account on a worker thread through the shared service. It stores
 * the returned bonus in preferences and hands the JSON to setData on the UI thread.
 * synchronizeUerInfo checks the trimmed fields, then runs synchronizeUerInfoProcess on another
 * worker thread, which posts the update and reports the outcome with toasts sent back to the UI
 * thread. The progressDialog field is shared by both paths and is reassigned each time a sync
 * starts.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.inspector.services.ServiceManager;
import com.fenrivel.inspector.util.Common;
import com.fenrivel.inspector.util.ExPreferences;
import com.fenrivel.inspector.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount extends Activity {

	/**
	 * Bound in onCreate, filled by setData and read by synchronizeUerInfo, so binding must happen
	 * before either of those runs.
	 */
	private EditText etFirstName, etLastName, etEmail;

	/**
	 * Holds whichever dialog was shown last, so each dismiss closes the most recent one.
	 */
	private ProgressDialog progressDialog;

	private ExPreferences pre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account);
		// The dialog is attached to getParent(), the activity this one is embedded in, rather than
		// to this activity itself.
		progressDialog = ProgressDialog.show(getParent(), "", getString(R.string.loading_msg));
		Button btnBackToSettings = (Button) findViewById(R.id.btn_uc_back_to_settings);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Interstate-Light.otf");
		btnBackToSettings.setTypeface(tf);
		btnBackToSettings.setOnClickListener(onBack);

		TextView tvTitle = (TextView) findViewById(R.id.account_title);
		tvTitle.setTypeface(tf);

		Button btnSync = (Button) findViewById(R.id.btn_qr_scan);
		btnSync.setTypeface(tf);

		// Must be set before the worker thread starts, since that thread reads the session id and
		// writes the bonus through it.
		pre = ExPreferences.getInstance(getApplicationContext());
		etFirstName = (EditText) findViewById(R.id.settings_user_account_firstname);
		etLastName = (EditText) findViewById(R.id.settings_user_account_lastname);
		etEmail = (EditText) findViewById(R.id.settings_user_account_email);

		Thread t = new Thread() {
			@Override
			public void run() {
				// When offline, the else branch dismisses the dialog and shows a network error
				// toast without making any request.
				if (Common.isConnect(getApplicationContext())) {
					final JSONObject userInfo = ServiceManager.getService(getApplicationContext()).getUserAccountInformation(getApplicationContext(),
							pre.getUserSessionId());
					// UPDATE NEW TOTAL BONUS
					if (userInfo != null) {
						int totalPoint;
						try {
							// If a_bonus is missing, the JSONException is printed and the stored
							// bonus stays unchanged, but the fields are still filled below.
							totalPoint = userInfo.getInt("a_bonus");
							pre.setUserTotalBonus(totalPoint);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Views may only be touched on the UI thread, so filling the fields and
					// dismissing are posted there; userInfo may be null at this point.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setData(userInfo);
							progressDialog.dismiss();
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), getString(R.string.network_err), 2000).show();

						}
					});
				}
			}
		};
		t.start();

	}

	private void setData(JSONObject userInfo) {
		// A null userInfo means the request failed or the server did not report success. The toast
		// appears only if the device is offline at this moment, so a server failure while online
		// shows no message.
		if (userInfo != null) {
			try {
				// Reads the keys a_firstname, a_lastname and a_mail in order; a missing key stops
				// at that field and leaves the later fields as they were.
				etFirstName.setText(userInfo.getString("a_firstname"));
				etLastName.setText(userInfo.getString("a_lastname"));
				etEmail.setText(userInfo.getString("a_mail"));
			} catch (JSONException e) {
				Log.e("inspector", e.getLocalizedMessage());
			}
		} else {
			if (!Common.isConnect(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), getString(R.string.network_err), 2000).show();
			}
		}
	}

	private View.OnClickListener onBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UserAccount.this.finish();
		}
	};

	/**
	 * Both names and the e-mail must be non-empty after trimming, and the e-mail must match the
	 * platform address pattern, before any request is made. Each failed check shows its own toast.
	 */
	public void synchronizeUerInfo(View v) {
		final String firstName = etFirstName.getText().toString().trim();
		final String lastName = etLastName.getText().toString().trim();
		final String email = etEmail.getText().toString().trim();

		if (StringUtil.isEmptyOrNull(firstName) || StringUtil.isEmptyOrNull(lastName) || StringUtil.isEmptyOrNull(email)) {
			Toast.makeText(getApplicationContext(), getString(R.string.information_required), Toast.LENGTH_SHORT).show();
		} else {
			// VALIDATE EMAIL
			if (!isValidEmail(email)) {
				Toast.makeText(getApplicationContext(), getString(R.string.user_update_error_email), Toast.LENGTH_SHORT).show();
			} else {
				// Replaces the shared field so that synchronizeUerInfoProcess dismisses this
				// dialog; the trailing true makes it indeterminate.
				progressDialog = ProgressDialog.show(getParent(), "", UserAccount.this.getApplicationContext().getString(R.string.loading_msg), true);
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						synchronizeUerInfoProcess(firstName, lastName, email);
					}

				});
				t.start();
			}
		}
	}

	/**
	 * Runs on a worker thread and blocks on the request, then dismisses the dialog before it looks
	 * at the result.
	 */
	public void synchronizeUerInfoProcess(String firstName, String lastName, String email) {

		String sessionId = pre.getUserSessionId();
		JSONObject result = ServiceManager.getService(getApplicationContext()).updateUserProfile(getApplicationContext(), sessionId, firstName, lastName,
				email);
		progressDialog.dismiss();

		if (result != null) {
			try {

				// Only the exact status "SUCCESS" counts as success; on success the new bonus is
				// read from Panelist.a_bonus, and any other status shows the error toast.
				if (result.getString("status").equals("SUCCESS")) {
					JSONObject panel = result.getJSONObject("Panelist");
					int totalPoint = panel.getInt("a_bonus");
					pre.setUserTotalBonus(totalPoint);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.user_update_success), Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.user_update_error), Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (JSONException e) {

				// A malformed response or a missing key ends here with no toast, though the dialog
				// has already been dismissed.
				e.printStackTrace();
			}
		} else {
			// A null result while connected means the request itself failed and gives
			// connect_fail; offline gives network_err.
			if (Common.isConnect(getApplicationContext())) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
					}
				});

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.network_err), Toast.LENGTH_SHORT).show();
					}
				});

			}
		}

	}

	public static final boolean isValidEmail(CharSequence target) {
		boolean checkEmail = false;
		try {
			checkEmail = Patterns.EMAIL_ADDRESS.matcher(target).matches();
		} catch (NullPointerException exception) {
			checkEmail = false;
		}
		return checkEmail;
	}

}
