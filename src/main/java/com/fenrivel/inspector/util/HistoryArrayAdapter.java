/*
 * Adapts a list of History entries for a list view, filling each row's description with the
 * entry's name.
 */
package com.fenrivel.inspector.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrivel.inspector.activities.R;
import com.fenrivel.inspector.model.History;

import java.util.List;

/**
 * Shows each History's name in a history_item row.
 */
public class HistoryArrayAdapter extends ArrayAdapter<History> {

	/**
	 * Kept to reach the layout inflater for new rows.
	 */
	private final Activity context;

	public HistoryArrayAdapter(Activity context, List<History> values) {
		super(context, R.layout.history_item, values);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as it is and only a missing one is inflated; the name is then
		// set on every call, so a reused row never keeps the previous entry's name.
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.history_item, null);
		}
		((TextView) view.findViewById(R.id.history_description)).setText(getItem(position).getName());
		return view;
	}
}
