/*
 * Collects a login id and password, checks that both are non-blank and that Common.isConnect
 * reports a connection, then authenticates on a worker thread through the service from
 * ServiceManager. A progress dialog covers the request. On success the session details are stored
 * through ExPreferences and ContentTab replaces this screen. On any failure a toast explains it
 * and the password field is cleared.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.inspector.services.BusinessService;
import com.fenrivel.inspector.services.ServiceManager;
import com.fenrivel.inspector.util.Common;
import com.fenrivel.inspector.util.ExPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreen extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Interstate-Light.otf");
		TextView tvTitle = (TextView)this.findViewById(R.id.login_screen_title);
		tvTitle.setTypeface(tf);
		
		final EditText id = (EditText)this.findViewById(R.id.login_id);
		
		final EditText passwd = (EditText)this.findViewById(R.id.passwd);
		
		Button button = (Button)this.findViewById(R.id.btnLogin);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Both values are trimmed, so a field holding only spaces counts as empty and
				// leads to the empty-input toast.
				final String idVal = id.getText().toString().trim();
				
				final String passwdVal = passwd.getText().toString().trim();
				
				if (!idVal.equals("") && !passwdVal.equals("")) {
					
					if (!Common.isConnect(LoginScreen.this.getApplicationContext())) {
						Toast toast = Toast.makeText(LoginScreen.this.getApplicationContext(), LoginScreen.this.getString(R.string.network_err), 2000);
						toast.show();
					} 
					else {
						// The dialog is shown on the UI thread before the worker starts, and every
						// outcome path below dismisses it.
						final ProgressDialog progressDialog = ProgressDialog.show(LoginScreen.this, "", LoginScreen.this.getString(R.string.loading_msg));
						
						// The server call runs off the UI thread, so toasts and field changes
						// inside it are posted back with runOnUiThread.
						Thread thread = new Thread() {

							@Override
							public void run() {
								// authenticate receives the Common.md5 result of the trimmed
								// password, not the typed text.
								String passMD5 = Common.md5(passwdVal);

								// call server
								BusinessService sManager = ServiceManager.getService(LoginScreen.this.getApplicationContext());
								JSONObject jsonObject = sManager.authenticate(LoginScreen.this.getApplicationContext(), idVal, passMD5);  
								// A null reply is handled like a malformed one: server error toast
								// and cleared password.
								if (jsonObject != null) {
									try { 
										// A reply without a boolean "login" key throws
										// JSONException and ends in the server error branch.
										Boolean isLoggedIn = jsonObject.getBoolean("login");
										if (isLoggedIn) {
											JSONObject dataJson = jsonObject.getJSONObject("data"); 
											ExPreferences pre = ExPreferences.getInstance(LoginScreen.this.getApplicationContext()); 
											// All four "data" fields must be present; if one is
											// missing, JSONException fires before navigation and
											// the user stays on this screen.
											pre.saveUserInfo(idVal, dataJson.getString("session_id"), dataJson.getInt("a_bonus"), dataJson.getString("a_firstname"), dataJson.getString("a_lastname") );
											
											LoginScreen.this.startMainScreen();
											progressDialog.dismiss();
										} 
										else {
											String errorMessage;
											
											// Only the code WRONG_ACCOUNT gives the
											// incorrect-credentials message; any other code gives
											// the generic one.
											if (jsonObject.getString("error").equals("WRONG_ACCOUNT")) {
												errorMessage = LoginScreen.this.getString(R.string.login_screen_err_incorrect);
											} 
											else
											{
												errorMessage = LoginScreen.this.getString(R.string.login_screen_err_occur);
											}
											progressDialog.dismiss();
											final String toastMessage = errorMessage;
											LoginScreen.this.runOnUiThread(new Runnable() { 
												@Override
												public void run() { 
													Toast toast = Toast.makeText(LoginScreen.this.getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
													toast.show(); 
													passwd.setText("");
												}
											});
										}
									} catch (JSONException e) {
										progressDialog.dismiss();
										LoginScreen.this.runOnUiThread(new Runnable() { 
											@Override
											public void run() { 
												Toast toast = Toast.makeText(LoginScreen.this.getApplicationContext(), LoginScreen.this.getString(R.string.server_err), Toast.LENGTH_LONG);
												toast.show(); 
												passwd.setText("");
											}
										});
									}
								} else {
									progressDialog.dismiss();
									LoginScreen.this.runOnUiThread(new Runnable() { 
										@Override
										public void run() { 
											Toast toast = Toast.makeText(LoginScreen.this.getApplicationContext(), LoginScreen.this.getString(R.string.server_err), Toast.LENGTH_LONG);
											toast.show(); 
											passwd.setText("");
										}
									});
								}
								
							}
						};
						
						thread.start();
						
					} 
				} else {
					// Reached when either field is blank after trimming; no network check or
					// request happens.
					Toast toast = Toast.makeText(LoginScreen.this.getApplicationContext(), LoginScreen.this.getString(R.string.login_screen_err_empty_input), 2000);
					toast.show();
				}
			}
		});
	}
	
	/**
	 * finish() removes the login screen, so Back from ContentTab does not return here.
	 */
	private void startMainScreen() {
		Intent intent = new Intent(getApplicationContext(), ContentTab.class);
		startActivity(intent);
		finish();
	}

}
