/*
 * Builds the main screen's tab host with four tabs, each showing the activity named by its content
 * intent, then selects the tab at index Constants.TAB_SURVEY.
 */
package com.fenrivel.inspector.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.fenrivel.inspector.util.Constants;

/**
 * The main screen: one tab each for surveys, news, settings and iCodes.
 */
public class ContentTab extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		addTab(tabHost, "survey", R.string.tab_lbl_survey, SurveyGroup.class);
		addTab(tabHost, "news", R.string.tab_lbl_news, NewsList.class);
		addTab(tabHost, "settings", R.string.tab_lbl_settings, SettingGroup.class);
		addTab(tabHost, "icode", R.string.tab_lbl_icode, IcodeConfirmManualyGroup.class);
		// The index counts tabs in the order they were added above, so reordering the addTab calls
		// changes which tab opens first.
		tabHost.setCurrentTab(Constants.TAB_SURVEY);
	}

	/**
	 * The label is a string resource id and the content an explicit intent for the given class.
	 */
	private void addTab(TabHost tabHost, String tag, int label, Class<?> content) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label))
				.setContent(new Intent(this, content)));
	}
}
