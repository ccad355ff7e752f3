/*
 * Shows a confirmed code and its security question, collects a receipt date and time, an answer
 * and a note, and submits them on a worker thread. The picker listeners write mYear, mMonth, mDay,
 * mHour and mMinute, which feed both the on-screen labels and the values updateProcess sends.
 * conFirm validates the form and opens a progress dialog, and updateProcess dismisses it after the
 * call. A successful reply leads to the survey screen when it holds a survey list, and otherwise
 * to the thank-you screen with the point totals. Each screen change goes through the parent tab
 * group, and worker-thread results reach the UI via runOnUiThread.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenrivel.inspector.services.BaseService;
import com.fenrivel.inspector.services.ServiceManager;
import com.fenrivel.inspector.util.Common;
import com.fenrivel.inspector.util.Constants;
import com.fenrivel.inspector.util.ExPreferences;
import com.fenrivel.inspector.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update Report Information
 * 
 */
public class IcodeUpdateInfo extends Activity {

	/**
	 * These start as the current date and time; mMonth is zero-based as in Calendar.
	 */
	private int mYear, mMonth, mDay, mHour, mMinute;

	private TextView dateDisplay;

	private TextView timeDisplay;

	static final int DATE_DIALOG_ID = 0;

	static final int TIME_DIALOG_ID = 1;
	private String iCode;
	private ProgressDialog progressDialog;

	private int length = Constants.ICODE_LENGTH;
	/**
	 * Becomes false once the question block is removed, and validation, submission and keyboard
	 * hiding then skip the answer field.
	 */
	private boolean isShowQuestion = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icode_update_info);
		// Both extras are expected; they come from the manual confirm screen or from the group
		// after a scan.
		iCode = getIntent().getExtras().getString("icode");
		String iCodeQuestion = getIntent().getExtras().getString("question");
		((TextView) findViewById(R.id.icode_update_question))
				.setText(iCodeQuestion);

		final int[] index = new int[] { R.id.udigit1, R.id.udigit2,
				R.id.udigit3, R.id.udigit4, R.id.udigit5, R.id.udigit6,
				R.id.udigit7 };

		// Each digit label gets one character of the code; if the code is shorter than length,
		// charAt throws and that label is left unchanged.
		for (int i = 0; i < length; i++) {
			try {
				((TextView) findViewById(index[i])).setText("" + iCode.charAt(i));
			} catch (Exception e) {
				// ignore
			}
		}

		Typeface typefaceL = Typeface.createFromAsset(getAssets(),
				"fonts/Interstate-Light.otf");
		((TextView) findViewById(R.id.icode_report_title))
				.setTypeface(typefaceL);
		((Button) findViewById(R.id.btnUpdate)).setTypeface(typefaceL);
		((TextView) findViewById(R.id.icode_instruction_2))
				.setTypeface(typefaceL);

		Typeface typefaceB = Typeface.createFromAsset(getAssets(),
				"fonts/Interstate-Regular.ttf");
		((TextView) findViewById(R.id.icode_step_2)).setTypeface(typefaceB);

		// get date, time string view
		dateDisplay = (TextView) findViewById(R.id.icode_update_date);
		timeDisplay = (TextView) findViewById(R.id.icode_update_time);

		// get the current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		// An empty question removes its whole block from the parent LinearLayout, so the answer
		// field no longer exists in the view tree.
		if (iCodeQuestion.length() == 0) {
			isShowQuestion = false;
			View viewLayout = findViewById(R.id.icode_question_layout);
			((LinearLayout) viewLayout.getParent()).removeView(viewLayout);
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// A rejected date leaves the earlier values and label as they were.
			if (validateDate(year, monthOfYear, dayOfMonth)) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDateDisplay();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.icode_feedback_date_invalid),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// hour of day, 0 to 23
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	/**
	 * change Date event
	 * 
	 * @param view
	 */
	public void changeDate(View view) {
		showDialog(DATE_DIALOG_ID);
	}

	/**
	 * change Time event
	 * 
	 * @param view
	 */
	public void changeTime(View view) {
		showDialog(TIME_DIALOG_ID);
	}

	/**
	 * Accepts a date strictly between twenty days ago and one day ahead, comparing full
	 * timestamps; calSelected keeps the current time of day. Example: today passes both checks.
	 * Tomorrow fails because calSelected is created after calCurent, so its time is not earlier. A
	 * date 21 days back fails the lower bound.
	 */
	private boolean validateDate(int year, int monthofyear, int dayofmonth) {
		Calendar calCurent = Calendar.getInstance();
		Calendar calBefore = Calendar.getInstance();
		Calendar calSelected = Calendar.getInstance();

		calSelected.set(year, monthofyear, dayofmonth);

		calCurent.add(Calendar.DATE, 1);
		calBefore.add(Calendar.DATE, -20);

		if (calCurent.after(calSelected) && calBefore.before(calSelected))
			return true;
		return false;
	}

	/**
	 * Update Date
	 */
	private void updateDateDisplay() {
		// If parsing fails, the label shows the zero-based month number instead.
		String monthString = new StringBuilder().append(mMonth).toString();
		SimpleDateFormat fn = new SimpleDateFormat("MM");
		SimpleDateFormat fm = new SimpleDateFormat("MMM");
		try {
			// The zero-based month plus one is parsed as a month number and formatted as a short
			// month name in the default locale. Example: mMonth 2 becomes "3", which formats as
			// the third month's short name.
			monthString = fm.format(fn.parse(Integer.toString(mMonth + 1)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		dateDisplay.setText(new StringBuilder().append(mDay).append(". ")
				.append(monthString).append(" ").append(mYear));
	}

	/**
	 * Update Tiime
	 */
	private void updateTimeDisplay() {
		timeDisplay.setText(new StringBuilder().append(StringUtil.pad(mHour))
				.append(":").append(StringUtil.pad(mMinute)).append(" ")
				.append(getString(R.string.icode_update_time_uhr)));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(getParent(), mDateSetListener, mYear,
					mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			// false selects the 12-hour clock view.
			dialog = new TimePickerDialog(getParent(), mTimeSetListener, mHour,
					mMinute, false);
			break;
		}
		return dialog;
	}

	/**
	 * confirm report
	 * 
	 * @param view
	 */
	public void conFirm(View view) {
		// The dialog opens before validation and is closed again at once if the form is
		// incomplete.
		TabGroupActvity tabGroupActivity = (TabGroupActvity) getParent();
		// Show progress dialog while loading
		progressDialog = ProgressDialog.show(tabGroupActivity, "",
				getString(R.string.loading_msg));
		if (validateInformation()) {
			new Thread(new Runnable() {
				public void run() {
					updateProcess();
				}
			}).start();
		} else {
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(),
					getString(R.string.information_required), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Validate inforamtion input by user
	 * 
	 * @return TRUE, if input information is valid. Otherwise FALSE
	 */
	private boolean validateInformation() {
		// A blank or whitespace-only answer counts as missing, but only while the question is
		// shown.
		if (isShowQuestion) {
			String answerStr = ((EditText) findViewById(R.id.icode_update_answer))
					.getText().toString();
			if (StringUtil.isEmptyOrNull(answerStr.trim()))
				return false;
		}
		// The date counts as given once the date label has text, which updateDateDisplay writes
		// after an accepted pick.
		String dateStr = dateDisplay.getText().toString();
		if (StringUtil.isEmptyOrNull(dateStr))
			return false;
		return true;
	}

	/**
	 * update report
	 */
	private void updateProcess() {
		// Starts from now, so seconds come from the current time; the other fields are then
		// overwritten from the picker values.
		Date date = new Date();
		date.setMinutes(mMinute);
		date.setHours(mHour);
		// day is set last so it cannot overflow into the next month
		date.setDate(1);
		date.setMonth(mMonth);
		date.setDate(mDay);
		date.setYear(mYear);
		// Digits are not SimpleDateFormat pattern letters, so the year is written literally from
		// mYear rather than taken from the Date. Example: mDay 5 and mMonth 2 give "05.03."
		// followed by mYear's digits.
		String DATE_FORMAT = "dd.MM." + mYear;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		String dateStr = sdf.format(date);
		// ready times
		String timeStr = "";
		// timeStr stays empty while the time label is blank, so no time is sent in that case.
		if (!StringUtil.isEmptyOrNull(timeDisplay.getText().toString()))
			timeStr = new StringBuilder().append(StringUtil.pad(mHour))
					.append(":").append(StringUtil.pad(mMinute)).toString();

		// get ready notes, answers
		String noteStr = ((EditText) findViewById(R.id.icode_update_note))
				.getText().toString();
		String answerStr = "";
		if (isShowQuestion)
			answerStr = ((EditText) findViewById(R.id.icode_update_answer))
					.getText().toString();

		ExPreferences pre = ExPreferences
				.getInstance(getApplicationContext());
		String sessionId = pre.getUserSessionId();

		// update feedback for server
		JSONObject icodeData = ServiceManager.getService(getApplicationContext())
				.updateIcode(getApplicationContext(), sessionId, iCode,
						dateStr, timeStr, answerStr, noteStr);
		// Dismissed as soon as the call returns, before the reply is parsed.
		progressDialog.dismiss();
		try {
			if (icodeData != null) {
				String status = icodeData.getString("status");
				if (status.equals("SUCCESS")) {
					try {
						// get survey list
						JSONArray survey = icodeData.getJSONArray("survey");

						JSONObject feedBack = new JSONObject();
						feedBack.put("receipt_date", dateStr);
						feedBack.put("receipt_time", timeStr);
						feedBack.put("extra_information", noteStr);
						feedBack.put("answer", answerStr);

						startSurvey(survey, feedBack);
					} catch (Exception e) {
						// get added point
						int addPoint = icodeData.getInt("added_points");
						final int currentPoint = icodeData
								.getInt("current_points");

						// startThankActivity
						startThankActivity(addPoint, currentPoint);
					}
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
		} catch (JSONException e) {
			showErrorMessage(getString(R.string.connect_fail));
		}
	}

	/**
	 * Branches are checked in order and the first match wins, and four exact codes share the
	 * generic system error. Returns null for an empty or unmatched code.
	 */
	private String getErrorMessage(String errorCode) {
		String errorMessage = null;
		if (!StringUtil.isEmptyOrNull(errorCode)) {
			if (Common.contain(errorCode, Constants.FEEDBACK_DATA_ERROR)) {
				errorMessage = getString(R.string.connect_fail);
			} else if (Common.contain(errorCode, Constants.USER_NOT_FOUND)) {
				errorMessage = getString(R.string.session_not_found);
			} else if (errorCode.equals("SECURITY_QUESTION_MISMATCH")) {
				errorMessage = getString(R.string.wrong_answer);
			} else if (errorCode.equals("FEEDBACK_UNDEFINED")
					|| errorCode.equals("VALIDATED_DATA_EMPTY")
					|| errorCode.equals("SAVE_FEEDBACK_ERROR")
					|| errorCode.equals("SAVE_FEEDBACK_EXCEPTION")) {
				errorMessage = getString(R.string.system_error);
			} else if (Common.contain(errorCode, Constants.ICODE_SURVEY_NOT_FOUND)) {
				errorMessage = getString(R.string.icode_survey_not_correct);
			} else if (Common.contain(errorCode, Constants.ICODE_NOT_AVAILABLE)) {
				errorMessage = getString(R.string.icode_not_available);
			}
		}
		return errorMessage;
	}

	/**
	 * Posted to the UI thread because updateProcess calls it from the worker thread.
	 */
	private void startThankActivity(final int addPoint, final int currentPoint) {
		runOnUiThread(new Runnable() {
			public void run() {
				TabGroupActvity tabGroupActivity = (TabGroupActvity) getParent();
				Intent i = new Intent(tabGroupActivity, Thank.class);
				i.putExtra("added_points", addPoint);
				i.putExtra("current_points", currentPoint);
				tabGroupActivity.startChildActivity(Thank.class.getName(), i);
			}
		});
	}

	/**
	 * Start the survey for this iCode
	 * 
	 * @param survey
	 *            survey list
	 * @param detail
	 *            feedback entered by the user
	 */
	private void startSurvey(final JSONArray survey, final JSONObject detail) {
		// Posted to the UI thread for the same reason; the survey list and feedback travel as JSON
		// strings, together with the code.
		runOnUiThread(new Runnable() {
			public void run() {
				TabGroupActvity tabGroupActivity = (TabGroupActvity) getParent();
				Intent i = new Intent(tabGroupActivity, IcodeSurvey.class);
				i.putExtra("surver_list", survey.toString());
				i.putExtra("feedback", detail.toString());
				i.putExtra("icode", iCode);
				tabGroupActivity
						.startChildActivity(IcodeSurvey.class.getName(), i);
			}
		});
	}

	private void showErrorMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Implement back event
	 * 
	 * @param view
	 */
	public void onBack(View view) {
		this.finish();
	}

	/**
	 * Hide Keyboard event
	 * 
	 * @param v
	 */
	public void onHideKeyboard(View v) {
		hideKeyboard();
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View noteview = findViewById(R.id.icode_update_note);
		inputManager.hideSoftInputFromWindow(noteview.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// The answer view exists only while the question is shown; once its block is removed,
		// findViewById returns null.
		if (isShowQuestion) {
			View answerview = findViewById(R.id.icode_update_answer);
			inputManager.hideSoftInputFromWindow(answerview.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
