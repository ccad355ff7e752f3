package com.fenrivel.inspector.util;

import static com.fenrivel.inspector.util.Constants.SURVEY_BONUS_KEY;
import static com.fenrivel.inspector.util.Constants.SURVEY_DESCRIPTION_KEY;
import static com.fenrivel.inspector.util.Constants.SURVEY_TITLE_KEY;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivel.inspector.activities.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom ArrayAdapter that shows survey JSON objects as list rows.
 * Each object includes:
 * 		String title,
 * 		String description,
 * 		String bonus
 * 
 *
 */
public class SurveyArrayAdapter extends ArrayAdapter<JSONObject> {
	
	private final Activity context;
	/**
	 * Same list reference handed to super; getView reads rows by position from it.
	 */
	private final List<JSONObject> values;
	
	static class ViewHolder {
		protected TextView title;
		protected TextView description;
		protected TextView surveyBonus; 
		protected ImageView nextButton;
	}
	
	public SurveyArrayAdapter(Activity context, List<JSONObject> values) {
		super(context, R.layout.row, values);
		this.context = context;
		this.values = values;
	}
	
	/**
	 * Creates custom list row view with holder pattern
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.row, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.title = (TextView) view.findViewById(R.id.surveyTitle);
			viewHolder.description = (TextView) view.findViewById(R.id.surveyDescription);
			viewHolder.surveyBonus = (TextView) view.findViewById(R.id.surveyBonus);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}
		// The holder is only attached when a row is inflated, so a recycled convertView must come
		// from this adapter.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.title.setText("");
		holder.description.setText("");
		holder.surveyBonus.setText("");
		try {
			// getString throws JSONException for a missing key; the catch logs it and the row is
			// still returned, with the missing field and those after it left empty.
			holder.title.setText(values.get(position).getString(SURVEY_TITLE_KEY));
			holder.description.setText(values.get(position).getString(SURVEY_DESCRIPTION_KEY));
			// Android's getString coerces a numeric bonus to its text form.
			holder.surveyBonus.setText(values.get(position).getString(SURVEY_BONUS_KEY));
		} catch (JSONException e) {
			Log.e("inspector", e.getLocalizedMessage());
		}
		return view;
	}
}
