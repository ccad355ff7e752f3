/*
 * Drives the iCode tab end to end against the stub server: typing or scanning a code, the report
 * screen's date, time and answer checks, the survey whose follow-up questions depend on ticked
 * answers, and the thanks screen's return to the tab's first screen. The group field holds one
 * IcodeConfirmManualyGroup per test, logged in and created lazily by type, and every screen is
 * read through child(), so screens are reached only by clicking as a user would.
 */
package com.fenrivel.inspector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class IcodeTest extends AppHarness {
	/**
	 * The seven single-digit fields, in the order the code's characters fill them.
	 */
	private static final int[] DIGITS = { R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5,
			R.id.digit6, R.id.digit7 };

	private IcodeConfirmManualyGroup group;

	/** Logs in, opens the iCode tab and types the digits of the code on the manual screen. */
	private IcodeConfirmManualy type(String code) throws Exception {
		// The first call in a test logs in and starts the group; later calls reuse it, as do tests
		// that set group themselves.
		if (group == null) {
			login("anna", "secret1");
			group = group(IcodeConfirmManualyGroup.class);
		}
		// If a refused code left the manual screen on top, the digits are typed there again;
		// otherwise it is opened from IcodeScreen.
		if (!(group.getCurrentChild() instanceof IcodeConfirmManualy)) {
			click(child(group, IcodeScreen.class), R.id.button_manual_scan);
		}
		IcodeConfirmManualy manual = child(group, IcodeConfirmManualy.class);
		for (int i = 0; i < DIGITS.length; i++) {
			// A shorter code leaves the remaining fields empty; "123456" leaves the seventh blank.
			setText(manual, DIGITS[i], i < code.length() ? code.substring(i, i + 1) : "");
		}
		click(manual, R.id.btn_icode_confirm);
		return manual;
	}

	private IcodeUpdateInfo report(String code) throws Exception {
		type(code);
		// Only a code the stub accepts moves the group on to IcodeUpdateInfo; otherwise child()
		// times out.
		return child(group, IcodeUpdateInfo.class);
	}

	private void pickDate(IcodeUpdateInfo info, int daysFromToday) {
		Calendar day = Calendar.getInstance();
		// Negative offsets pick past days; add rolls month and year as needed.
		day.add(Calendar.DATE, daysFromToday);
		click(info, R.id.icode_update_date);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based like Calendar.MONTH, so the value passes through
		// unchanged.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		confirm(dialog);
	}

	/** Presses the dialog's positive button and lets its click run. */
	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, so the screen holds its new value on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private IcodeSurvey openSurvey() throws Exception {
		// This code's report is accepted with only a date, after which the survey screen opens.
		IcodeUpdateInfo info = report("3456789");
		pickDate(info, 0);
		click(info, R.id.btnUpdate);
		return child(group, IcodeSurvey.class);
	}

	private static void tick(IcodeSurvey survey, int position) {
		// The survey alternates between two pages in a ViewFlipper, so the tick goes to the list
		// on the displayed page.
		ListView list = survey.findViewById(survey.viewFlipper.getDisplayedChild() == 0 ? R.id.list_answer_first
				: R.id.list_answer_second);
		// No item view is passed; the position serves as both position and id.
		list.performItemClick(null, position, position);
	}

	/** The survey's last question has no parent answer, so it shows whatever was ticked before. */
	private static void answerLastQuestion(IcodeSurvey survey) {
		assertEquals("Would you order again?", text(survey, R.id.icode_question));
		// The tests expect the thanks screen after the next click.
		tick(survey, 0);
		click(survey, R.id.next_button);
	}

	@Test
	public void typedIcodeOpensReportWithItsQuestion() throws Exception {
		// The report shows the code digit by digit and the question the stub returns for it.
		IcodeUpdateInfo info = report("1234567");
		assertEquals("1", text(info, R.id.udigit1));
		assertEquals("7", text(info, R.id.udigit7));
		assertEquals("What colour was the envelope?", text(info, R.id.icode_update_question));
	}

	@Test
	public void typedIcodeErrors() throws Exception {
		// The same manual screen is reused: six digits get the instruction toast, then 1111111 and
		// 7654321 get the stub's not-found and does-not-belong toasts.
		type("123456");
		waitForToast(R.string.icode_instruction_1);
		type("1111111");
		waitForToast(R.string.icode_not_found_code);
		type("7654321");
		waitForToast(R.string.icode_doesn_belong);
	}

	@Test
	public void scannedIcodeOpensReportThroughTheGroup() throws Exception {
		login("anna", "secret1");
		group = group(IcodeConfirmManualyGroup.class);
		click(child(group, IcodeScreen.class), R.id.button_qrscan);
		// 12AB is not all digits, so the scanner refuses it locally and keeps scanning on the same
		// activity.
		CaptureActivity capture = scan(group, "12AB");
		waitForToast(R.string.icode_ivalid_code);
		// A valid code read by that same scanner shows refuse cleared its decoding flag.
		showCode(capture, "2345678");
		deliverResult(group, capture);

		IcodeUpdateInfo info = child(group, IcodeUpdateInfo.class);
		assertEquals("2", text(info, R.id.udigit1));
		// This code's report has no question, and the question layout is not in the view tree.
		assertNull(info.findViewById(R.id.icode_question_layout));
	}

	@Test
	public void reportChecksDateAndAnswerThenThanks() throws Exception {
		IcodeUpdateInfo info = report("1234567");
		// Without a date the update is refused.
		click(info, R.id.btnUpdate);
		waitForToast(R.string.information_required);

		// A date two days ahead is rejected and the date field is cleared.
		pickDate(info, 2);
		waitForToast(R.string.icode_feedback_date_invalid);
		assertEquals("", text(info, R.id.icode_update_date));
		// Yesterday is accepted.
		pickDate(info, -1);
		click(info, R.id.icode_update_time);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		confirm(time);
		// Hour and minute are shown with two digits each: 9 and 5 give 09:05.
		assertEquals("09:05 o'clock", text(info, R.id.icode_update_time));
		setText(info, R.id.icode_update_note, "Left at the door");

		setText(info, R.id.icode_update_answer, "red");
		click(info, R.id.btnUpdate);
		// A wrong answer keeps the report screen open.
		waitForToast(R.string.wrong_answer);

		setText(info, R.id.icode_update_answer, "Blue");
		click(info, R.id.btnUpdate);
		Thank thank = child(group, Thank.class);
		// The stub awards 20 points, so the stored total goes from the login's 120 to 140.
		assertEquals("You earned 20 points.", text(thank, R.id.survey_thanks_message_note));
		assertEquals("140 points", text(thank, R.id.survey_view_total_bonus));
		assertEquals(140, (int) pre.getUserTotalBonus());

		// Back on thanks returns to the tab's first screen, and the same code is then no longer
		// available.
		click(thank, R.id.back_button);
		child(group, IcodeScreen.class);
		type("1234567");
		waitForToast(R.string.icode_not_available);
	}

	@Test
	public void surveyShowsFollowUpsOfTickedAnswersAndSends() throws Exception {
		IcodeSurvey survey = openSurvey();
		// Next without a ticked answer is refused.
		assertEquals("How did you order?", text(survey, R.id.icode_question));
		click(survey, R.id.next_button);
		waitForToast(R.string.icode_question_error);

		// The first answer leads to its follow-up question, and back returns to the parent
		// question.
		tick(survey, 0);
		click(survey, R.id.next_button);
		assertEquals("What did you order?", text(survey, R.id.icode_question));
		click(survey, R.id.back_button);
		assertEquals("How did you order?", text(survey, R.id.icode_question));
		click(survey, R.id.next_button);
		// The second answer of the follow-up leads to a text question, which needs typed text.
		tick(survey, 1);
		click(survey, R.id.next_button);
		assertEquals("How were the drinks?", text(survey, R.id.icode_question));
		click(survey, R.id.next_button);
		waitForToast(R.string.icode_question_error);

		// The text field is also the one on the displayed flipper page.
		setText(survey, survey.viewFlipper.getDisplayedChild() == 0 ? R.id.answer_text_first
				: R.id.answer_text_second, "Cold");
		click(survey, R.id.next_button);
		answerLastQuestion(survey);
		Thank thank = child(group, Thank.class);
		// This route earns 40 points: 120 + 40 = 160 stored.
		assertEquals("You earned 40 points.", text(thank, R.id.survey_thanks_message_note));
		assertEquals(160, (int) pre.getUserTotalBonus());
	}

	@Test
	public void surveySkipsFollowUpsUnderASkippedQuestion() throws Exception {
		IcodeSurvey survey = openSurvey();
		// Goes two levels down the first answer's branch before going back.
		tick(survey, 0);
		click(survey, R.id.next_button);
		tick(survey, 1);
		click(survey, R.id.next_button);
		assertEquals("How were the drinks?", text(survey, R.id.icode_question));
		click(survey, R.id.back_button);
		click(survey, R.id.back_button);
		// Back at the first question the second answer is ticked, and the next question comes from
		// that answer's branch instead of the earlier one.
		tick(survey, 1);
		click(survey, R.id.next_button);
		assertEquals("Which website?", text(survey, R.id.icode_question));
		// Next on this question moves straight on to the last question in this test.
		click(survey, R.id.next_button);
		answerLastQuestion(survey);
		child(group, Thank.class);
	}

	@Test
	public void leavingThanksReturnsTheTabToItsFirstScreen() throws Exception {
		login("anna", "secret1");
		// The controller is kept so the group can be paused later.
		ActivityController<IcodeConfirmManualyGroup> controller = Robolectric
				.buildActivity(IcodeConfirmManualyGroup.class).setup();
		group = controller.get();
		IcodeUpdateInfo info = report("2345678");
		pickDate(info, 0);
		click(info, R.id.btnUpdate);
		child(group, Thank.class);
		// Pausing the group while thanks is shown brings IcodeScreen back as its child.
		controller.pause();
		child(group, IcodeScreen.class);
	}
}
