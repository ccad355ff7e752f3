/*
 * Shows the available surveys and the user's stored bonus total. An AsyncTask calls
 * fetchSurveyOperations off the UI thread. That method asks the service for operations using the
 * saved session id and, on the UI thread, replaces the contents of operationsList, which
 * SurveyArrayAdapter also displays. onPostExecute shows the header only when that list is empty.
 * Tapping a row opens SurveyView for NO_CODE surveys and QRCodeScreen for others, both inside the
 * parent TabGroupActvity.
 */
package com.fenrivel.inspector.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.inspector.services.ServiceManager;
import com.fenrivel.inspector.util.Common;
import com.fenrivel.inspector.util.ExPreferences;
import com.fenrivel.inspector.util.SurveyArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyList extends ListActivity {

	private ExPreferences pre;
	private TextView totalBonusTextView;
	private LinearLayout header;
	private SurveyArrayAdapter adapter;
	/**
	 * The same list object is given to the adapter and is changed in place here. Updates become
	 * visible after notifyDataSetChanged.
	 */
	public List<JSONObject> operationsList;
	private SurveyListTasks synTasks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.survey_list);

		final Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Interstate-Light.otf");
		TextView tvSurveyTitle = (TextView) findViewById(R.id.survey_list_survey_title);
		tvSurveyTitle.setTypeface(tf);
		pre = ExPreferences.getInstance(getApplicationContext());

		View viewFooter = getLayoutInflater().inflate(
				R.layout.survey_footer, null);
		LinearLayout footer = (LinearLayout) viewFooter
				.findViewById(R.id.survey_footer);
		totalBonusTextView = (TextView) viewFooter
				.findViewById(R.id.totalBonus);
		// Shows the cached total from preferences; for example, 150 becomes "150 " followed by the
		// point string. onResume repeats this, so a bonus credited elsewhere appears on return.
		totalBonusTextView.setText(pre.getUserTotalBonus() + " "
				+ getString(R.string.point));
		getListView().addFooterView(footer);
		header = (LinearLayout) findViewById(R.id.survey_header);

		operationsList = new ArrayList<JSONObject>();
		adapter = new SurveyArrayAdapter(getParent(), operationsList);
		setListAdapter(adapter);
		synTasks = new SurveyListTasks();
		synTasks.execute();
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		totalBonusTextView.setText(pre.getUserTotalBonus() + " "
				+ getString(R.string.point));
		// synTasks becomes null once a task's doInBackground has started, so a new fetch begins
		// only after the previous one has started running. When offline, a network error toast is
		// shown instead.
		if (synTasks == null) {
			if (Common.isConnect(getApplicationContext())) {
				Log.i("android", "Start task to get list surveys info");
				synTasks = new SurveyListTasks();
				synTasks.execute();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_err), 2000).show();
			}
		}
	}

	/**
	 * Called from doInBackground, so it runs off the UI thread; the list change and the offline
	 * toast are therefore posted through runOnUiThread.
	 */
	private void fetchSurveyOperations() {
		Log.i("android", "fetch Survey Operations");
		if (Common.isConnect(getApplicationContext())) {
			ExPreferences pre = ExPreferences
					.getInstance(getApplicationContext());
			final JSONArray jsonArray = ServiceManager.getService(
					getApplicationContext()).getOperations(
					getApplicationContext(), pre.getUserSessionId());
			// A null or empty array leaves the previous list untouched; only a non-empty result
			// replaces it, on the UI thread, together with the adapter's notification.
			if (jsonArray != null && jsonArray.length() > 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						operationsList.clear();
						try {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject operation = (JSONObject) jsonArray.get(i);
								if (operation != null) {
									operationsList.add(operation);
								}
							}
						} catch (JSONException e) {
							Log.e("inspector", e.getLocalizedMessage());
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(),
							getString(R.string.network_err), 2000).show();
				}
			});
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			JSONObject clickedItem = (JSONObject) l
					.getItemAtPosition(position);
			if (clickedItem == null) {
				Log.w("inspector", "clickedItem: " + clickedItem);
			} else {
				// Only the exact value NO_CODE goes straight to the survey. Every other code_type
				// goes through QRCodeScreen with the fields it needs. A missing key throws
				// JSONException, which is logged, and nothing opens.
				if ("NO_CODE".equals(clickedItem.getString("code_type"))) {
					TabGroupActvity parent = (TabGroupActvity) getParent();
					Intent intent = new Intent(parent, SurveyView.class);
					intent.putExtra("bonus", clickedItem.getString("bonus"));
					intent.putExtra("survey_url",
							clickedItem.getString("survey_url"));
					parent.startChildActivity(SurveyView.class.getName(),
							intent);
				} else {
					TabGroupActvity parent = (TabGroupActvity) getParent();
					Intent intent = new Intent(parent, QRCodeScreen.class);
					intent.putExtra("bonus", clickedItem.getString("bonus"));
					intent.putExtra("id", clickedItem.getString("id"));
					intent.putExtra("title", clickedItem.getString("title"));
					intent.putExtra("description", clickedItem.getString("description"));
					intent.putExtra("code_type", clickedItem.getString("code_type"));
					parent.startChildActivity(QRCodeScreen.class.getName(),
							intent);
				}
			}
		} catch (JSONException e) {
			Log.e("android", e.getLocalizedMessage());
		}
	}

	/**
	 * Takes the clicked View as its only parameter, the signature Android requires for onClick
	 * handlers named in layout XML. It pushes the history screen onto the tab group stack.
	 */
	public void startHistoryActivity(View view) {
		TabGroupActvity parent = (TabGroupActvity) getParent();
		Intent intent = new Intent(parent, SurveyHistory.class);
		parent.startChildActivity(SurveyHistory.class.getName(), intent);
	}

	private class SurveyListTasks extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The header is hidden when the list has surveys and shown when it is empty.
			if (operationsList.size() > 0) {
				header.setVisibility(View.GONE);
			} else {
				header.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clearing synTasks at the start lets a later onResume start a fresh fetch.
			synTasks = null;
			fetchSurveyOperations();
			return null;
		}

	}
}
