/*
 * Tab group activity that, when created, opens the settings list screen as its child activity.
 */
package com.fenrivel.inspector.activities;

import android.content.Intent;
import android.os.Bundle;

public class SettingGroup extends TabGroupActvity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startChildActivity(SettingsList.class.getName(), new Intent(this,SettingsList.class));
	}
}
