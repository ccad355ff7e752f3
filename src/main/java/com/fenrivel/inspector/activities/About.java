/*
 * Shows the imprint, rendered from an HTML string resource into styled text, and closes when its
 * back button is pressed.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

/**
 * The About screen of the settings: shows the imprint.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_imprint)).setText(Html.fromHtml(getString(R.string.imprint_html)));
		findViewById(R.id.btn_back_to_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inside a tab group, finish goes through the group's finishFromChild, so the
				// screen below this one is shown again.
				finish();
			}
		});
	}
}
