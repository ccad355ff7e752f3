/*
 * Exercises the survey tab as the user anna sees it, with screens driven through Robolectric and
 * data served by the in-process PanelServer. openList is the shared setup: it logs in, opens the
 * survey group, holds back the operations fetch long enough to check that the list is still empty,
 * then lets the fetch finish and waits for both operations to appear. Each test then follows one
 * path from that list: the row layout and the points footer, a survey without a code, a survey
 * that needs a scanned QR code, and the paged history. Expected values come from the stub's seed
 * data: anna starts with 120 points, operation 1 is worth 30, and operation 2 is worth 50 and
 * accepts the code STORE-4711.
 */
package com.fenrivel.inspector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SurveyTest extends AppHarness {

	/**
	 * Returns only after the list holds both seeded operations and has hidden its empty-state
	 * header, so callers can index rows 0 and 1 directly.
	 */
	private SurveyList openList() throws Exception {
		login("anna", "secret1");
		List<Runnable> tasks = new ArrayList<>();
		// Queues AsyncTask work instead of running it, so creating the group only schedules the
		// fetch; tasks.get(0) below fails with IndexOutOfBoundsException if nothing was queued.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		SurveyGroup group = group(SurveyGroup.class);
		SurveyList list = child(group, SurveyList.class);
		// Runs the queued fetch off the main thread and joins it, so its call to the stub server
		// is complete before the checks below.
		Thread fetch = new Thread(tasks.get(0));
		fetch.start();
		fetch.join();
		// Restores the default executor so later AsyncTasks in the test run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The fetch is back, but the list changes only on the UI thread.
		assertEquals(0, list.operationsList.size());
		// Two is the number of operations the stub seeds, ids 1 and 2, which it sends in insertion
		// order.
		waitFor(() -> list.operationsList.size() == 2 && list.findViewById(R.id.survey_header).getVisibility() == View.GONE);
		return list;
	}

	@Test
	public void listShowsOperationsAndStoredPoints() throws Exception {
		SurveyList list = openList();
		ListAdapter adapter = list.getListView().getAdapter();
		// Position 1 is the second operation, "In-store survey" with a bonus of 50; position 2,
		// one past the last operation, is the footer with anna's 120 points.
		View row = adapter.getView(1, null, list.getListView());
		assertEquals("In-store survey", ((TextView) row.findViewById(R.id.surveyTitle)).getText().toString());
		assertEquals("Scan the code at the till to start.", ((TextView) row.findViewById(R.id.surveyDescription)).getText().toString());
		assertEquals("50", ((TextView) row.findViewById(R.id.surveyBonus)).getText().toString());
		View footer = adapter.getView(2, null, list.getListView());
		assertEquals("120 points", ((TextView) footer.findViewById(R.id.totalBonus)).getText().toString());
	}

	@Test
	public void listShowsNoSurveysHeaderWhileEmpty() throws Exception {
		// Unlike openList, this neither logs in nor holds back the fetch, and expects the header
		// to be shown while no operations are listed.
		SurveyList list = child(group(SurveyGroup.class), SurveyList.class);
		waitFor(() -> list.findViewById(R.id.survey_header).getVisibility() == View.VISIBLE);
		assertEquals(0, list.operationsList.size());
	}

	@Test
	public void webSurveyCreditsBonusAtCallback() throws Exception {
		SurveyList list = openList();
		// Position 0 is operation 1, whose code type is NO_CODE, and the test expects a SurveyView
		// to open from it with no scan step.
		list.getListView().performItemClick(null, 0, 0);
		SurveyView view = child((TabGroupActvity) list.getParent(), SurveyView.class);
		WebView webView = view.findViewById(R.id.survey_web_view);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals("http://localhost:8765/survey/page?operation=1&lang=en", url);

		String page;
		// Reads the survey page from the stub server over real HTTP, because the shadowed WebView
		// only records the URL it is asked to load; the page's only link points at survey/callback
		// for the same operation.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(link.find());
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Hands that callback link to the client directly, in the way a WebView reports a followed
		// link and the finished page.
		client.shouldOverrideUrlLoading(webView, link.group(1));
		client.onPageFinished(webView, link.group(1));
		client.onPageFinished(webView, link.group(1));

		assertEquals(View.VISIBLE, view.findViewById(R.id.linearThanks).getVisibility());
		// 150 is anna's starting 120 plus operation 1's bonus of 30.
		assertEquals(150, (int) pre.getUserTotalBonus());
		assertEquals("150 points", text(view, R.id.survey_view_total_bonus));
		assertEquals("You earned 30 points.", text(view, R.id.survey_thanks_message_note));
	}

	@Test
	public void qrSurveyOpensAfterAcceptedScanAndRefusesOtherCodes() throws Exception {
		SurveyList list = openList();
		SurveyGroup group = (SurveyGroup) list.getParent();
		list.getListView().performItemClick(null, 1, 1);
		QRCodeScreen screen = child(group, QRCodeScreen.class);
		assertEquals("In-store survey", text(screen, R.id.qrcode_survey_title));
		assertEquals("Scan the code at the till to start.", text(screen, R.id.qrcode_survey_description));
		// A second group opens a QR screen for operation 9, so the capture check below shows that
		// the scan still belongs to the screen that was clicked (id 2) and not to the one opened
		// last.
		SurveyGroup other = group(SurveyGroup.class);
		other.startChildActivity(QRCodeScreen.class.getName(),
				new Intent(other, QRCodeScreen.class).putExtra("id", "9").putExtra("code_type", "QR_CODE"));
		click(screen, R.id.btn_qr_scan);

		// STORE-0001 is not in operation 2's code list, which holds only STORE-4711, so it must be
		// refused with a toast while the capture stays open for another try.
		CaptureActivity capture = scan(group, "STORE-0001");
		assertEquals("2", capture.getIntent().getStringExtra("id"));
		waitForToast(R.string.qrcode_err_code_is_not_valid);
		assertTrue(!capture.isFinishing());
		// STORE-4711 is the one code the stub accepts for operation 2, so delivering this result
		// opens operation 2's survey page.
		showCode(capture, "STORE-4711");
		deliverResult(group, capture);

		SurveyView view = child(group, SurveyView.class);
		WebView webView = view.findViewById(R.id.survey_web_view);
		assertEquals("http://localhost:8765/survey/page?operation=2&lang=en", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void historyOpensFromListAndLoadsMore() throws Exception {
		SurveyList list = openList();
		click(list, R.id.list_button);
		SurveyHistory history = child((TabGroupActvity) list.getParent(), SurveyHistory.class);
		// The first page holds 10 entries; index 10, one past them, is the row with the load-more
		// control, and clicking it raises the count to 20.
		int shown = history.getListAdapter().getCount();
		assertEquals(10, shown);
		assertEquals("History 0", ((TextView) history.getListAdapter().getView(0, null, history.getListView())
				.findViewById(R.id.history_description)).getText().toString());
		history.getListView().getAdapter().getView(shown, null, history.getListView()).findViewById(R.id.load_more)
				.performClick();
		assertEquals(20, history.getListAdapter().getCount());
	}
}
