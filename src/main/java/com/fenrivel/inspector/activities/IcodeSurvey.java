/*
 * Runs a swipeable survey: questions are parsed from a JSON intent extra, shown one at a time, and
 * the checked answers are posted with an icode to a business service on a background thread. Two
 * identical page slots in a ViewFlipper take turns: the hidden one is filled and then flipped in,
 * so each change animates. State shared by all handlers is listQuestions, currentQuestion and
 * listAnswers, which points at the current question's own answer list. Follow-up questions carry a
 * parent answer id and an enabled flag; validateAnswer sets those flags before
 * getNextQuestionNumber and getBackQuestionNumber skip disabled questions. parseQuestion must run
 * before loadQuestion.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fenrivel.inspector.model.Answer;
import com.fenrivel.inspector.model.Question;
import com.fenrivel.inspector.services.BusinessService;
import com.fenrivel.inspector.services.ServiceManager;
import com.fenrivel.inspector.util.Common;
import com.fenrivel.inspector.util.Constants;
import com.fenrivel.inspector.util.ExPreferences;
import com.fenrivel.inspector.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IcodeSurvey extends Activity {
	/**
	 * Questions in JSON array order; each owns its answers, their checked flags and its enabled
	 * flag (questionParentWasChecked).
	 */
	private List<Question> listQuestions;
	/**
	 * Index into listQuestions of the shown question; the adapters, click handlers and swipe
	 * listener all read it.
	 */
	private int currentQuestion = 0;
	/**
	 * loadQuestion treats child 0 as the page of the First widgets and child 1 as the page of the
	 * Second ones, filling the hidden page and then showing it.
	 */
	ViewFlipper viewFlipper;
	/**
	 * Child 0 shows the answer list and child 1 the text field, chosen by question type in
	 * loadQuestion.
	 */
	ViewFlipper slideFirst;
	ViewFlipper slideSecond;
	private ListView listViewFirst;
	private ListView listViewSecond;
	private ArrayAdapter<Answer> adapterFirst;
	private ArrayAdapter<Answer> adapterSecond;
	private EditText editTextFirst;
	private EditText editTextSecond;
	/**
	 * Starts as the empty backing list of both adapters; loadQuestion later points this field at
	 * the current question's list, so taps change that question's Answer objects while the
	 * adapters are refilled from it by loadAdapterData.
	 */
	private List<Answer> listAnswers = new ArrayList<Answer>();
	private TextView questionValueTextView;
	private TextView questionDescription;
	/**
	 * Opened in setData and dismissed from the worker thread in updateSurveyProcess.
	 */
	private ProgressDialog progressDialog;
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;

	/**
	 * Horizontal pixels a fling must travel; e.g. 100 px leftward at 300 px/s goes forward, while
	 * 60 px does nothing whatever the speed.
	 */
	private static final int SWIPE_MIN_DISTANCE = 80;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icode_survey);
		// The light face styles the survey title, question and description; the regular face
		// styles the icode title.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Interstate-Light.otf");
		TextView tvSurveyTitle = (TextView) findViewById(R.id.survey_view_survey_title);
		tvSurveyTitle.setTypeface(tf);
		Typeface tfB = Typeface.createFromAsset(getAssets(), "fonts/Interstate-Regular.ttf");
		TextView tv = (TextView) findViewById(R.id.icode_title);
		tv.setTypeface(tfB);

		questionValueTextView = (TextView) findViewById(R.id.icode_question);
		questionValueTextView.setTypeface(tf);
		questionDescription = (TextView) findViewById(R.id.icode_question_description);
		questionDescription.setTypeface(tf);

		viewFlipper = (ViewFlipper) this.findViewById(R.id.view_flipper);
		slideFirst = (ViewFlipper) this.findViewById(R.id.slide_first);
		slideSecond = (ViewFlipper) this.findViewById(R.id.slide_second);
		listViewFirst = (ListView) findViewById(R.id.list_answer_first);
		listViewSecond = (ListView) findViewById(R.id.list_answer_second);
		editTextFirst = (EditText) findViewById(R.id.answer_text_first);
		editTextSecond = (EditText) findViewById(R.id.answer_text_second);

		// Rows are recycled; text and check image come from listAnswers by position, and for TEXT
		// questions the row is returned unfilled.
		adapterFirst = new ArrayAdapter<Answer>(this, R.layout.answer_item, listAnswers) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row;
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.answer_item, null);
				} else {
					row = convertView;
				}

				if (!listQuestions.get(currentQuestion).getQuestionType().equals("TEXT")) {
					Answer item = listAnswers.get(position);
					TextView tv = (TextView) row.findViewById(R.id.answer);
					tv.setText(item.getAnswerValue());

					if (item.isChecked()) {
						((ImageView) row.findViewById(R.id.check_box)).setImageResource(R.drawable.checked);
					} else {
						((ImageView) row.findViewById(R.id.check_box)).setImageResource(R.drawable.unchecked);
					}
				}

				return row;
			}
		};
		listViewFirst.setAdapter(adapterFirst);

		listViewFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				// Single-choice types clear every answer and check the tapped one, so exactly one
				// stays checked; other types toggle only the tapped answer. E.g. in SINGLE_SEL
				// tapping row 2 after row 0 leaves only row 2 checked.
				if (listQuestions.get(currentQuestion).getQuestionType().equals("SINGLE_SEL")
						|| listQuestions.get(currentQuestion).getQuestionType().equals("SELECTBOX")) {

					for (int i = 0; i < listAnswers.size(); i++) {
						listAnswers.get(i).setChecked(false);
					}
					listAnswers.get(position).setChecked(true);
					// The tap came from the first page's list, so only the first adapter is
					// refilled.
					loadAdapterData(true);

				} else {
					boolean checked = !listAnswers.get(position).isChecked();
					listAnswers.get(position).setChecked(checked);
					loadAdapterData(true);
				}
			}
		});

		// Same row binding as the first adapter, for the list on the other flipper page.
		adapterSecond = new ArrayAdapter<Answer>(this, R.layout.answer_item, listAnswers) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row;
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.answer_item, null);
				} else {
					row = convertView;
				}

				if (!listQuestions.get(currentQuestion).getQuestionType().equals("TEXT")) {
					Answer item = listAnswers.get(position);
					TextView tv = (TextView) row.findViewById(R.id.answer);
					tv.setText(item.getAnswerValue());

					if (item.isChecked()) {
						((ImageView) row.findViewById(R.id.check_box)).setImageResource(R.drawable.checked);
					} else {
						((ImageView) row.findViewById(R.id.check_box)).setImageResource(R.drawable.unchecked);
					}
				}

				return row;
			}
		};
		listViewSecond.setAdapter(adapterSecond);

		listViewSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				// Same selection rules as the first list, then the second adapter is refilled.
				if (listQuestions.get(currentQuestion).getQuestionType().equals("SINGLE_SEL")
						|| listQuestions.get(currentQuestion).getQuestionType().equals("SELECTBOX")) {

					for (int i = 0; i < listAnswers.size(); i++) {
						listAnswers.get(i).setChecked(false);
					}
					listAnswers.get(position).setChecked(true);
					loadAdapterData(false);

				} else {
					boolean checked = !listAnswers.get(position).isChecked();
					listAnswers.get(position).setChecked(checked);
					loadAdapterData(false);
				}
			}
		});
		// currentQuestion is 0 here, so the first question is shown.
		parseQuestion();
		loadQuestion(currentQuestion);

		// The same listener sits on every view of both pages so a fling starting on any of them
		// reaches the detector.
		gestureDetector = new GestureDetector(new SwipeGestureListener());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				return gestureDetector.onTouchEvent(event);
			}
		};

		findViewById(R.id.relative_layout).setOnTouchListener(gestureListener);
		viewFlipper.setOnTouchListener(gestureListener);
		slideFirst.setOnTouchListener(gestureListener);
		slideSecond.setOnTouchListener(gestureListener);
		listViewFirst.setOnTouchListener(gestureListener);
		editTextFirst.setOnTouchListener(gestureListener);
		listViewSecond.setOnTouchListener(gestureListener);
		editTextSecond.setOnTouchListener(gestureListener);
	}

	/**
	 * Posted to the UI thread; refills the chosen adapter with a shallow copy of listAnswers, so
	 * rows share the Answer objects the click handlers change.
	 */
	private void loadAdapterData(final boolean isAdapterFirst) {
		runOnUiThread(new Runnable() {

			public void run() {
				if (isAdapterFirst) {
					new AdapterHelper().update(adapterFirst, new ArrayList<Object>(listAnswers));
					adapterFirst.notifyDataSetChanged();
				} else {
					new AdapterHelper().update(adapterSecond, new ArrayList<Object>(listAnswers));
					adapterSecond.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Reads the "surver_list" extra as a JSON array and numbers questions from 1; answers keep
	 * their array index as position and start unchecked. A JSONException ends parsing, keeping the
	 * questions added so far.
	 */
	private void parseQuestion() {
		listQuestions = new ArrayList<Question>();
		String questionData = getIntent().getStringExtra("surver_list");
		try {
			JSONArray listQuestionsJson = new JSONArray(questionData);
			for (int i = 0; i < listQuestionsJson.length(); i++) {
				JSONObject questionJson = listQuestionsJson.getJSONObject(i);
				Question question = new Question();
				question.setQuestionNumber(i + 1);
				question.setQuestionID(questionJson.getString("qs_id"));
				question.setQuestionType(questionJson.getString("qs_an_type"));
				question.setQuestionValue(questionJson.getString("qs_value"));
				question.setQuestionDescription(questionJson.getString("qs_descr"));
				question.setQuestionOptional(questionJson.getBoolean("qt_optional"));

				// A null parent means the question stands alone and starts enabled; a question
				// naming a parent answer starts disabled until that answer is checked.
				if (questionJson.isNull("qt_parent_answer")) {
					question.setQuestionParentID("");
					question.setQuestionParentWasChecked(true);
				} else {
					question.setQuestionParentID(questionJson.getString("qt_parent_answer"));
					question.setQuestionParentWasChecked(false);
				}

				JSONArray listAnswersJson = questionJson.getJSONArray("Answer");
				List<Answer> listAnswersParse = new ArrayList<Answer>();
				for (int j = 0; j < listAnswersJson.length(); j++) {
					JSONObject answerJson = listAnswersJson.getJSONObject(j);
					Answer answer = new Answer();
					answer.setAnswerId(answerJson.getString("ap_id"));
					answer.setAnswerValue(answerJson.getString("ap_value"));
					answer.setPosition(j);
					answer.setChecked(false);
					listAnswersParse.add(answer);
				}

				question.setListAnswer(listAnswersParse);

				listQuestions.add(question);
			}
			// The first question is always enabled, even if it names a parent; no later step sets
			// index 0's flag to false.
			listQuestions.get(0).setQuestionParentWasChecked(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the keyboard, marks the back button as inactive at question 0, and shows the
	 * description only when it is non-empty.
	 */
	private void loadQuestion(int questionNumber) {
		hideKeyboard();
		if (questionNumber == 0) {
			((ImageButton) this.findViewById(R.id.back_button)).setImageResource(R.drawable.back_selected);
		} else {
			((ImageButton) this.findViewById(R.id.back_button)).setImageResource(R.drawable.btn_back_question);
		}

		Question question = listQuestions.get(questionNumber);
		questionValueTextView.setText(question.getQuestionValue());

		if (StringUtil.isEmptyOrNull(question.getQuestionDescription())) {
			questionDescription.setVisibility(View.GONE);
		} else {
			questionDescription.setText(question.getQuestionDescription());
			questionDescription.setVisibility(View.VISIBLE);
		}

		// From here taps change this question's answers directly.
		listAnswers = question.getListAnswer();
		String questionType = question.getQuestionType();
		// The page not on screen is filled, then flipped in, so the animation set by
		// slideShowTransition plays over the new content.
		if (viewFlipper.getDisplayedChild() == 0) {
			if (questionType.equals("TEXT")) {
				slideSecond.setDisplayedChild(1);
				// A TEXT question's list holds the single answer stored by validateAnswer, so
				// returning to it restores the typed text.
				if (listAnswers.size() > 0) {
					editTextSecond.setText(listAnswers.get(0).getAnswerValue());
				} else {
					editTextSecond.setText("");
				}

			} else {
				slideSecond.setDisplayedChild(0);

				loadAdapterData(false);
			}
			viewFlipper.setDisplayedChild(1);
		} else {
			if (questionType.equals("TEXT")) {
				slideFirst.setDisplayedChild(1);
				if (listAnswers.size() > 0) {
					editTextFirst.setText(listAnswers.get(0).getAnswerValue());
				} else {
					editTextFirst.setText("");
				}

			} else {
				slideFirst.setDisplayedChild(0);

				loadAdapterData(true);
			}
			viewFlipper.setDisplayedChild(0);
		}

		setFooter();
	}

	/**
	 * The progress dialog is shown on the parent activity, and the submission runs on a new thread
	 * so the UI thread is not held during the service call.
	 */
	private void setData() {
		progressDialog = ProgressDialog.show(getParent(), "",
				getApplicationContext().getString(R.string.loading_msg), true);

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				updateSurveyProcess();
			}
		});
		thread.start();
	}

	/**
	 * Runs on the worker thread; UI work is posted with runOnUiThread. Only checked answers of
	 * enabled questions are sent, so answers left on a question later disabled are dropped. E.g.
	 * question 1 with A checked and B not, plus enabled text question 2 holding "ok", yields two
	 * entries.
	 */
	private void updateSurveyProcess() {
		ExPreferences pre = ExPreferences.getInstance(getApplicationContext());
		String sessionId = pre.getUserSessionId();

		String icode = getIntent().getStringExtra("icode");

		JSONArray listAnswersJson = new JSONArray();
		JSONObject feedbackJson = new JSONObject();

		for (Question question : listQuestions) {
			if (question.isQuestionParentWasChecked()) {
				try {
					for (Answer answer : question.getListAnswer()) {
						if (answer.isChecked()) {
							JSONObject answerJson = new JSONObject();
							answerJson.put("an_value", answer.getAnswerValue());
							answerJson.put("question_pool_qs_id", question.getQuestionID());
							listAnswersJson.put(answerJson);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		try {
			// If the feedback extra fails to parse, the empty object made above is sent.
			feedbackJson = new JSONObject(getIntent().getStringExtra("feedback"));
		} catch (JSONException e1) {
		}

		BusinessService service = ServiceManager.getService(getApplicationContext());
		final JSONObject result = service.surveyIcode(getApplicationContext(), sessionId, icode, listAnswersJson,
				feedbackJson);
		// Dismissed before the result is read so the dialog closes on each branch below.
		progressDialog.dismiss();
		if (result != null) {
			try {
				String status = result.getString("status");
				if (status.equals("SUCCESS")) {
					try {
						int addPoint = result.getInt("added_points");
						int currentPoint = result.getInt("current_points");
						startThankActivity(addPoint, currentPoint);

					} catch (Exception e) {
					}

				} else {
					// Unknown error codes map to null and show no toast.
					String errorCode = result.getString("error");

					final String errorMessage = getErrorMessage(errorCode);
					if (errorMessage != null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

							}
						});

					}
				}

			} catch (JSONException e) {
			}
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.icode_error), Toast.LENGTH_SHORT)
							.show();

				}
			});
		}
	}

	/**
	 * First matching branch wins; some codes match through Common.contain against Constants
	 * values, others by exact equality. Null or empty codes return null.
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
			} else if (errorCode.equals("FEEDBACK_UNDEFINED") || errorCode.equals("VALIDATED_DATA_EMPTY")
					|| errorCode.equals("SAVE_FEEDBACK_ERROR") || errorCode.equals("SAVE_FEEDBACK_EXCEPTION")) {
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
	 * Rebuilds one dot per question, disabled ones included: the current one selected, the last
	 * one as an end dot unless current, the rest unselected. E.g. 4 questions with current 1 give
	 * unselected, selected, unselected, end.
	 */
	private void setFooter() {
		LayoutInflater inflater = LayoutInflater.from(getParent());
		LinearLayout dynamic = (LinearLayout) this.findViewById(R.id.footer);
		dynamic.removeAllViewsInLayout();
		for (int i = 0; i < listQuestions.size(); i++) {
			View row = inflater.inflate(R.layout.footer_item, null);
			if (i == currentQuestion) {
				((ImageView) row.findViewById(R.id.circle)).setImageResource(R.drawable.circles_selected);
			} else {
				if (i == listQuestions.size() - 1) {
					((ImageView) row.findViewById(R.id.circle)).setImageResource(R.drawable.circles_end);
				} else {
					((ImageView) row.findViewById(R.id.circle)).setImageResource(R.drawable.circles_unselected);
				}

			}
			dynamic.addView(row);
		}
	}

	/**
	 * Receives the clicked view, which is not used.
	 */
	public void onBackQuestion(View v) {
		backQuestion();
	}

	/**
	 * Does nothing at question 0. With isBack true the text answer is stored but a choice
	 * question's child flags are left as they are, and the result is ignored, so going back is
	 * never blocked.
	 */
	public void backQuestion() {
		if (currentQuestion > 0) {
			validateAnswer(currentQuestion, true);
			int questionNumber = getBackQuestionNumber();
			if (questionNumber >= 0) {
				currentQuestion = questionNumber;
				runOnUiThread(new Runnable() {
					public void run() {
						slideShowTransition(getApplicationContext(), false);
						loadQuestion(currentQuestion);
					}
				});
			}
		}
	}

	/**
	 * Counts down from the question before the current one and returns the first enabled index, or
	 * -1 when none. E.g. current 3, question 2 disabled, question 1 enabled gives 1. Since
	 * question 0 stays enabled, a call with currentQuestion above 0 finds an index.
	 */
	private int getBackQuestionNumber() {
		int questionNumber = currentQuestion;
		while (--questionNumber >= 0) {
			if (listQuestions.get(questionNumber).isQuestionParentWasChecked()) {
				break;
			}
		}
		return questionNumber;
	}

	public void onNextQuestion(View v) {
		nextQuestion();
	}

	/**
	 * Validation must come first: it writes the enabled flags of later questions that
	 * getNextQuestionNumber reads. An index equal to the list size means nothing is left to show,
	 * so the survey is submitted.
	 */
	public void nextQuestion() {
		if (currentQuestion < listQuestions.size() - 1) {
			if (validateAnswer(currentQuestion, false)) {
				int questionNumber = getNextQuestionNumber();
				if (questionNumber < listQuestions.size()) {
					currentQuestion = questionNumber;
					slideShowTransition(getApplicationContext(), true);
					loadQuestion(currentQuestion);
				} else {
					setData();
				}
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.icode_question_error),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else if (validateAnswer(currentQuestion, false)) {
			setData();
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.icode_question_error),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * Steps forward over questions whose enabled flag is false; a question whose parent answer lies
	 * in no enabled question (a follow-up under a skipped question) is disabled first. Returns
	 * listQuestions.size() when no later question is enabled, which nextQuestion takes as the
	 * signal to submit.
	 */
	private int getNextQuestionNumber() {
		int questionNumber = currentQuestion;

		do {
			questionNumber++;

			if (questionNumber < listQuestions.size()) {
				if (!checkQuestionParentWasChecked(questionNumber)) {
					// Flags are only turned off here; validateAnswer is where they are turned on.
					listQuestions.get(questionNumber).setQuestionParentWasChecked(false);
				}
			}
		} while (questionNumber < listQuestions.size()
				&& !listQuestions.get(questionNumber).isQuestionParentWasChecked());

		return questionNumber;
	}

	/**
	 * True only when an earlier question owns an answer whose id equals this question's parent id
	 * and that owning question is itself enabled. A question with no parent id stands on its own and
	 * gives true.
	 */
	private boolean checkQuestionParentWasChecked(int questionNumber) {
		String parentId = listQuestions.get(questionNumber).getQuestionParentID();
		if (!StringUtil.isEmptyOrNull(parentId)) {
			for (int i = questionNumber - 1; i >= 0; i--) {
				for (Answer answer : listQuestions.get(i).getListAnswer()) {
					String answerId = answer.getAnswerId();
					if (parentId.equals(answerId)) {
						if (!listQuestions.get(i).isQuestionParentWasChecked()) {
							// A match inside a disabled question doesn't end the search; earlier
							// questions are still scanned.
							continue;
						}
						return true;
					}
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * questionNumber must be the current question, because choice answers are read from
	 * listAnswers and text from the page on screen. Optional questions always pass; required ones
	 * need non-empty text or at least one checked answer.
	 */
	public boolean validateAnswer(int questionNumber, boolean isBack) {
		if (listQuestions.get(questionNumber).getQuestionType().equals("TEXT")) {
			boolean result = false;
			String answerData = "";
			// The visible page holds the text field being edited.
			if (viewFlipper.getDisplayedChild() == 0) {
				answerData = editTextFirst.getText().toString().trim();
			} else {
				answerData = editTextSecond.getText().toString().trim();
			}
			List<Answer> listAnswerForText = new ArrayList<Answer>();
			Answer answer = new Answer();
			if (StringUtil.isEmptyOrNull(answerData)) {
				answer.setChecked(false);
			} else {
				answer.setChecked(true);
			}
			answer.setAnswerValue(answerData);
			listAnswerForText.add(answer);
			// The question's list is replaced by one Answer with no id, checked only when text is
			// present, which updateSurveyProcess sends and loadQuestion restores.
			listQuestions.get(questionNumber).setListAnswer(listAnswerForText);

			if (listQuestions.get(questionNumber).isQuestionOptional()) {
				result = true;
			} else if (!StringUtil.isEmptyOrNull(answerData)) {
				result = true;
			}
			return result;
		}
		// Going back skips the child-flag update below for choice questions.
		if (isBack) {
			return true;
		}

		// Each answer enables or disables the later questions that name it as parent. E.g. A
		// checked and B not: the follow-up to A is enabled, the follow-up to B disabled.
		if (listQuestions.get(questionNumber).isQuestionOptional()) {
			for (Answer answer : listAnswers) {
				boolean wasChecked = false;
				if (answer.isChecked()) {
					wasChecked = true;
				}
				String answerId = answer.getAnswerId();

				for (int i = questionNumber + 1; i < listQuestions.size(); i++) {
					String parentId = listQuestions.get(i).getQuestionParentID();
					if (parentId.equals(answerId)) {
						listQuestions.get(i).setQuestionParentWasChecked(wasChecked);
					}
				}

			}
			return true;
		} else {
			boolean result = false;

			for (Answer answer : listAnswers) {
				boolean wasChecked = false;
				if (answer.isChecked()) {
					wasChecked = true;
					// A required choice question is valid once any answer is checked.
					result = true;
				}
				String answerId = answer.getAnswerId();

				for (int i = questionNumber + 1; i < listQuestions.size(); i++) {
					String parentId = listQuestions.get(i).getQuestionParentID();
					if (parentId.equals(answerId)) {
						listQuestions.get(i).setQuestionParentWasChecked(wasChecked);
					}
				}

			}
			return result;
		}

	}

	/**
	 * Takes a raw ArrayAdapter so any element type can be added; clear then add replaces the
	 * adapter's contents.
	 */
	public class AdapterHelper {
		public void update(ArrayAdapter arrayAdapter, ArrayList<Object> listOfObject) {
			arrayAdapter.clear();
			for (Object object : listOfObject)
				arrayAdapter.add(object);
		}
	}

	/**
	 * Posted to the UI thread because it is called from the worker thread; starts the Thank screen
	 * inside the parent TabGroupActvity with both point values as extras.
	 */
	private void startThankActivity(final int addPoint, final int currentPoint) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TabGroupActvity parent = (TabGroupActvity) getParent();
				Intent thankIntent = new Intent(parent, Thank.class);
				thankIntent.putExtra("added_points", addPoint);
				thankIntent.putExtra("current_points", currentPoint);
				parent.startChildActivity(Thank.class.getName(), thankIntent);
			}
		});

	}

	/**
	 * Leaves the survey without submitting.
	 */
	public void onBack(View v) {
		finish();
	}

	public void onHideKeyboard(View v) {
		hideKeyboard();
	}

	/**
	 * Either page's text field may hold focus, so both window tokens are used.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextFirst.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(editTextSecond.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			Log.i("info", "ON down");
			// On TEXT questions the detector reports false for the down event, so the touch
			// listener returns false and the touched view's own handling runs, letting the text
			// field take focus.
			if (listQuestions.get(currentQuestion).getQuestionType().equals("TEXT")) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A fling must pass both the distance and the speed limits; leftward moves to the
				// next question, rightward to the previous one.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// right to left swipe
					nextQuestion();
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// left to right swipe
					backQuestion();
					return true;
				}
			} catch (Exception e) {
			}

			Log.i("info", "On fling");
			return false;
		}
	}

	/**
	 * Touches that no child view consumes also reach the detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("info", "On touch event");
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Only sets the flipper's animations; the flip itself happens in loadQuestion, so this must be
	 * called before it.
	 */
	public void slideShowTransition(Context context, boolean forward) {
		if (forward) {
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.drawable.left_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.drawable.left_out));
		} else {
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.drawable.right_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.drawable.right_out));
		}

	}
}
