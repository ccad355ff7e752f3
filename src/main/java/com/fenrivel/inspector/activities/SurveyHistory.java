/*
 * Lists survey history with a load-more footer. onCreate connects the shared listHistory to a
 * HistoryArrayAdapter and fetches the first batch from the service. The footer button and a tap on
 * any row both fetch another batch and append it to listHistory. They then call loadAdapterData,
 * which rebuilds the adapter from the whole list on the UI thread.
 */
package com.fenrivel.inspector.activities;

import android.app.ListActivity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.inspector.model.History;
import com.fenrivel.inspector.services.ServiceManager;
import com.fenrivel.inspector.util.HistoryArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class SurveyHistory extends ListActivity{
	private HistoryArrayAdapter adapter;
	private List<History> listHistory;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_history);
		
		final Button loadMore;
		final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Interstate-Light.otf");
	    TextView tvSurveyTitle= (TextView)findViewById(R.id.history_title); 
	    tvSurveyTitle.setTypeface(tf);
	    
	    View viewFooter = getLayoutInflater().inflate(R.layout.load_more_footer, null);
	    LinearLayout footer = (LinearLayout) viewFooter.findViewById(R.id.load_more_view);
	    // The footer is added before setListAdapter runs below, because on older Android versions
	    // addFooterView must come before the adapter is set.
	    getListView().addFooterView(footer);
	    loadMore = (Button) viewFooter.findViewById(R.id.load_more);
	    loadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each click appends whatever the service returns, and nothing removes repeats, so
				// a batch returned twice is shown twice.
				List<History> result = ServiceManager.getService(getApplicationContext()).getListHistory();
				listHistory.addAll(result);
				loadAdapterData();
			}
		});
	    // The click listener reads this field only when clicked, and by then it has been assigned.
	    listHistory = new ArrayList<History>();
	    adapter = new HistoryArrayAdapter(getParent(), listHistory);
	    setListAdapter(adapter);
	    
	    listHistory.addAll(ServiceManager.getService(getApplicationContext()).getListHistory());
	    loadAdapterData();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final List<History> result = ServiceManager.getService(getApplicationContext()).getListHistory();
		listHistory.addAll(result);
		loadAdapterData();
	}
	/**
	 * Load data to the adapter to display
	 */
	private void loadAdapterData() {
		// Runs on the UI thread and copies the whole list into the adapter; the callers fetch and
		// append the history.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The adapter is cleared and refilled from a copy of the accumulated list. For
				// example, after two batches of 10 it holds 20 items.
				new AdapterHelper().update(adapter, new ArrayList<Object>(listHistory));
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void onBack(View v) {
        finish();
    }

	/**
	 * Empties the given adapter, then adds each object in list order. An empty list leaves the
	 * adapter empty.
	 */
	public class AdapterHelper {
	    public void update(ArrayAdapter arrayAdapter, ArrayList<Object> listOfObject){
	        arrayAdapter.clear();
	        for(Object object : listOfObject)
	            arrayAdapter.add(object);
	    }
	}

}
