/*
 * Shows the splash layout for a fixed interval, then opens the first working screen. A background
 * thread waits Constants.SPLASH_SCREEN_INTERVAL, finishes the splash and reads the stored user id.
 * A null or empty id leads to LoginScreen and any other value to ContentTab.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenrivel.inspector.util.Constants;
import com.fenrivel.inspector.util.ExPreferences;

public class SplashScreen extends Activity {
	private Thread mSplashThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		mSplashThread = new Thread(){
			@Override
			public void run() {
				try {
					// wait must hold the lock of the object it is called on, here the thread
					// itself, hence the synchronized block. An interrupt is only logged, and the
					// flow still moves on to the next screen.
					synchronized (this) {
						// Wait given period of time
						wait(Constants.SPLASH_SCREEN_INTERVAL);
					}
				} catch (InterruptedException e) {
					Log.e("inspector", e.getLocalizedMessage());
				}
				SplashScreen.this.finish();

				ExPreferences pre = ExPreferences.getInstance(getApplicationContext());
				String userId = pre.getUserId();
				try {
					if(userId == null || userId.length() == 0){
						// Run next activity
						Intent intent = new Intent();
						intent.setClass(SplashScreen.this, LoginScreen.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(SplashScreen.this, ContentTab.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					// Any exception while choosing or starting the next screen falls back to the
					// login screen.
					Intent intent = new Intent();
					intent.setClass(SplashScreen.this, LoginScreen.class);
					startActivity(intent);
				}
			}
		};
		mSplashThread.start();
		
	}
}
