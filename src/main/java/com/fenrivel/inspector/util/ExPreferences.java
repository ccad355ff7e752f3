package com.fenrivel.inspector.util;

import static com.fenrivel.inspector.util.Constants.FIRST_NAME;
import static com.fenrivel.inspector.util.Constants.LAST_NAME;
import static com.fenrivel.inspector.util.Constants.USER_INFO_BONUS;
import static com.fenrivel.inspector.util.Constants.USER_INFO_SESSION_ID;
import static com.fenrivel.inspector.util.Constants.USER_INFO_USERNAME;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Instantiates a shared preferences file used for storing all 
 * the data related to user's login and his account
 * 
 *
 */
public class ExPreferences {
	
	private static SharedPreferences sPref;
	
	private static ExPreferences sExPreferences;
	
	/**
	 * The first call builds the instance from its Context; later calls return it and ignore their
	 * Context argument.
	 */
	public static ExPreferences getInstance(Context context) {
		if (sExPreferences == null) sExPreferences = new ExPreferences(context);
		return sExPreferences;
	}
	
	/**
	 * Initializes a preference file object
	 * @param context
	 */
	public ExPreferences(Context context) {
		// sPref is static, so every construction rebinds it and all instances share one default
		// preferences file.
		sPref = PreferenceManager.getDefaultSharedPreferences(context); // the initial context
	}
	
	/**
	 * Stores the user's account information 
	 * @param username
	 * @param sessionId
	 * @param total_bonus
	 * @param firstName
	 * @param lastName
	 */
	public void saveUserInfo(String username, String sessionId, Integer total_bonus, String firstName, String lastName) {
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString(USER_INFO_USERNAME, username);
		editor.putString(USER_INFO_SESSION_ID, sessionId);
		editor.putInt(USER_INFO_BONUS, total_bonus);
		editor.putString(FIRST_NAME, firstName);
		editor.putString(LAST_NAME, lastName);
		editor.commit();
	}
	
	/**
	 * Remove user's account information from the preference
	 */
	public void removeUserInfo() {
		SharedPreferences.Editor editor = sPref.edit();
		// clear() removes every key in the default preferences file, not only the user fields.
		editor.clear();
		editor.commit();
	}

	/**
	 * 
	 * @return Boolean if the user has session id
	 */
	public boolean isAuthenticated() {
		// A missing session id and an empty one both count as not authenticated.
		if("".equals(sPref.getString(USER_INFO_SESSION_ID, "")))
			return false;
		return true;
	}
	
	/*
	 * User's information: id, session_id, firstname, lastname, total_bonus
	 */
	public String getUserId() {
		return sPref.getString(USER_INFO_USERNAME, "");
	}
	
	/**
	 * 
	 * @return User's name
	 */
	public String getUserFullName() {
		// With both names missing this returns a single space; "Ann" and "Lee" give "Ann Lee".
		String fullname = sPref.getString(FIRST_NAME, "")+" "
							+sPref.getString(LAST_NAME, "");
		return fullname;
	}
	

	public String getUserSessionId() {
		return sPref.getString(USER_INFO_SESSION_ID, "");
	}
	
	/**
	 * @return user's total bonus
	 */
	public Integer getUserTotalBonus() {
		return sPref.getInt(USER_INFO_BONUS, 0);
	}
	
	public void setUserTotalBonus(int points) {		
		SharedPreferences.Editor editor = sPref.edit();
		editor.putInt(USER_INFO_BONUS, points);
		editor.commit();
	}

	/**
	 * Null until getInstance() or the constructor has run.
	 */
	public static SharedPreferences getsPref() {
		return sPref;
	}

}
