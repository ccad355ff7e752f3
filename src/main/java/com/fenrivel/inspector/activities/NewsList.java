/*
 * Shows the list screen from the news_list layout and sets its title to a light typeface loaded
 * from the app's assets each time the activity is created.
 */
package com.fenrivel.inspector.activities;

import android.app.ListActivity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class NewsList extends ListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Interstate-Light.otf");
		TextView tvTitle = (TextView)this.findViewById(R.id.news_list_title);
		tvTitle.setTypeface(tf);
	}
	
	
}
