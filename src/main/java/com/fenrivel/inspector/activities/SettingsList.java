/*
 * Shows a three-entry settings menu inside a tab group and routes taps on it. onCreate builds the
 * label list from string resources and an adapter that inflates rows and applies the bundled font.
 * onListItemClick matches the tapped label against the same resources to choose user account,
 * logout or about. The account and about screens open as children of the hosting TabGroupActvity,
 * so this activity has to run inside one.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.inspector.services.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsList extends ListActivity {
    private List<String> mMenu;
    
    private LayoutInflater mInflater;
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.settings_list);
	    
	    // The font is loaded once here and captured by the adapter, so every row reuses the same
	    // Typeface.
	    final Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/Interstate-Light.otf");
	    TextView tvTitle = (TextView)findViewById(R.id.settings_list_title);
	    tvTitle.setTypeface(tf);
	    
	    mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    
	    mMenu = new ArrayList<String>();
	    mMenu.add(getString(R.string.settings_screen_lbl_user_account));
	    mMenu.add(getString(R.string.settings_screen_lbl_logout));
	    mMenu.add(getString(R.string.settings_screen_lbl_about));
	    
	    // The adapter uses the parent activity as its context. getView reuses a recycled row when
	    // convertView is non-null and inflates a new one otherwise, then sets the label and font
	    // on either.
	    setListAdapter(new ArrayAdapter<String>(getParent(), R.layout.settings_list_row , mMenu ) {
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View row;

	            if (convertView == null) { 
	                row = mInflater.inflate(R.layout.settings_list_row, null);
	            }
	            else {
	                row = convertView;
	            }

	            TextView tv = (TextView)row.findViewById(R.id.settingsTitle);
	            tv.setText(getItem(position));
	            tv.setTypeface(tf);
	            
	            return row;
	        }
	    });
    }
    
	protected void onListItemClick(ListView l, View v, int position, long id) {
	  Log.d("android",(String) l.getItemAtPosition(position));
	  String itemLabel = (String) l.getItemAtPosition(position);
	  
	  // Dispatch compares the label text, not the position, so reordering mMenu still works. A
	  // label matching none of the three strings does nothing, and two resources with identical
	  // text would always take the first matching branch.
	  if(getString(R.string.settings_screen_lbl_user_account).equals(itemLabel)){
		  startUserAccount();
	  }
	  else if(getString(R.string.settings_screen_lbl_logout).equals(itemLabel)){
		  logout();
	  }else if(getString(R.string.settings_screen_lbl_about).equals(itemLabel)){
		  startAbout();
	  }
	}
	
	private void startUserAccount(){
		// getParent is cast to TabGroupActvity, so the new screen is pushed onto the tab group's
		// own child stack.
		TabGroupActvity parent = (TabGroupActvity)getParent();
		Intent intent = new Intent(parent, UserAccount.class); 
		parent.startChildActivity(UserAccount.class.getName(), intent); 
	}
	
	private void startAbout(){
		TabGroupActvity parent = (TabGroupActvity)getParent();
		Intent intent = new Intent(parent, About.class); 
		parent.startChildActivity(About.class.getName(), intent); 
	}
	
	private void logout() {
		// The service logout runs first. Then the login screen starts with FLAG_ACTIVITY_CLEAR_TOP
		// and this activity finishes.
		ServiceManager.getService(this).logout(this);
		Intent splash = new Intent(getParent(), LoginScreen.class);
		splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(splash);
		finish();
	}

}
