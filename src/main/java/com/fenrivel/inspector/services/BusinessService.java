/*
 * Wraps the app's web service calls over Apache HttpClient. Each request method builds its URL
 * from the ws_host string resource plus an endpoint resource, sends a form-encoded or JSON body,
 * and parses the reply with org.json. Failures are logged and turned into null. Every method but
 * getOperations first checks Common.isConnect and returns null when offline. Each call creates its
 * own client, and no request state is kept between calls. The i-code methods add timeouts and
 * switch off HTTP keep-alive for the whole process.
 */
package com.fenrivel.inspector.services;

import android.content.Context;
import android.util.Log;

import com.fenrivel.inspector.activities.R;
import com.fenrivel.inspector.model.History;
import com.fenrivel.inspector.util.Common;
import com.fenrivel.inspector.util.ExPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessService extends BaseService {

	// TIME OUT CONFIG
	private static final int SOCKET_TIME_OUT = 10000;
	/**
	 * Both limits are 10,000 ms. Only the three i-code requests use them; the other methods build
	 * a client with default settings.
	 */
	private static final int CONNECTION_TIME_OUT = 10000;

	public BusinessService(Context context) {
		super(context);
	}

	/**
	 * Authenticate with given id and password.
	 * 
	 * @param id
	 * @param password
	 * @return the server response, or null on failure.
	 */

	public JSONObject authenticate(Context context, String id, String password) {
		// Unlike most methods here, this returns the whole parsed reply without checking a success
		// flag. Being offline, or any exception including a non-JSON body, gives null.
		try {
			if (Common.isConnect(context)) {
				String url = context.getString(R.string.ws_host) + context.getString(R.string.ws_login);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username", id));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				// The credentials go as a UTF-8 form body with the fields username and password.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

				HttpResponse response = httpclient.execute(httppost);

				String _response = EntityUtils.toString(response.getEntity());
				Log.i("info", "Json: " + _response);

				return new JSONObject(_response);
			}

		} catch (Exception ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		}

		return null;
	}

	/**
	 * There is no connectivity check here, so when offline the execute call throws IOException,
	 * which is logged and gives null.
	 */
	public JSONArray getOperations(Context context, String sessionId) {
		try {
			String url = context.getString(R.string.ws_host) + context.getString(R.string.ws_operations);
			HttpClient httpclient = new DefaultHttpClient();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("type", "0"));
			nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
			
			// Makes sure the query string follows a "?". For an endpoint ending in "ops", the
			// request becomes "ops?type=0&session_id=abc".
			if (!url.endsWith("?")) {
				url += "?";
			}

			HttpGet httpGet = new HttpGet(url + URLEncodedUtils.format(nameValuePairs, "UTF-8"));

			HttpResponse response = httpclient.execute(httpGet);

			String _response = EntityUtils.toString(response.getEntity());

			JSONObject jsonObject = new JSONObject(_response);
			// getBoolean throws if "success" is missing, which gives null; a false value also
			// falls through to null, and only true returns data.operations.
			Boolean isSucceed = jsonObject.getBoolean("success");

			if (isSucceed) {
				// get operations
				return jsonObject.getJSONObject("data").getJSONArray("operations");
				
			}

		} catch (JSONException ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		} catch (ParseException ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		} catch (IOException ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		}

		return null;
	}

	/**
	 * Sends the session, the operation and the scanned code's format and data, and returns the
	 * data object only when success is true.
	 */
	public JSONObject getSurveyUrl(Context context, String sessionId, String operationId, String codeType, String codeData) {
		try {
			if (Common.isConnect(context)) {
				String url = context.getString(R.string.ws_host) + context.getString(R.string.ws_survey_url);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
				nameValuePairs.add(new BasicNameValuePair("operation_id", operationId));
				nameValuePairs.add(new BasicNameValuePair("code_format", codeType));
				nameValuePairs.add(new BasicNameValuePair("code_data", codeData));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

				HttpResponse response = httpclient.execute(httppost);

				String _response = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(_response);
				Boolean isSucceed = jsonObject.getBoolean("success");

				if (isSucceed) {
					return jsonObject.getJSONObject("data");
				}
			}

		} catch (JSONException ex) {
			Log.e("android", ex.getLocalizedMessage());
		} catch (ParseException ex) {
			Log.e("android", ex.getLocalizedMessage());
		} catch (IOException ex) {
			Log.e("android", ex.getLocalizedMessage());
		}

		return null;
	}

	public JSONObject getUserAccountInformation(Context context, String sessionId) {
		try {
			if (Common.isConnect(context)) {
				String url = context.getString(R.string.ws_host) + context.getString(R.string.ws_user_info);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

				HttpResponse response = httpclient.execute(httppost);

				String _response = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(_response);
				Boolean isSucceed = jsonObject.getBoolean("success");

				if (isSucceed) {
					// This is the object UserAccount reads the name fields and a_bonus from.
					return jsonObject.getJSONObject("data").getJSONObject("user");
				}
			}

		} catch (JSONException ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		} catch (ParseException ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		} catch (IOException ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		}

		return null;
	}

	public JSONObject updateUserProfile(Context context, String sessionId, String firstName, String lastName, String email) {
		try {
			if (Common.isConnect(context)) {
				String url = context.getString(R.string.ws_host) + context.getString(R.string.ws_udate_user_profile);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				// This JSON copy holds only the names and the e-mail and is used only for the log
				// line; the request body is the form list built below.
				JSONObject user = new JSONObject();
				user.put("a_prename", firstName);
				user.put("a_surname", lastName);
				user.put("a_email", email);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
				nameValuePairs.add(new BasicNameValuePair("a_prename", firstName));
				nameValuePairs.add(new BasicNameValuePair("a_surname", lastName));
				nameValuePairs.add(new BasicNameValuePair("a_email", email));

				// The form fields are session_id, a_prename, a_surname and a_email.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

				// the session id is left out of the log
				Log.i("info", "Json send to server: " + user.toString());

				HttpResponse response = httpclient.execute(httppost);

				String _response = EntityUtils.toString(response.getEntity());
				Log.e("CONFIRM", _response);
				// The reply is returned without checking any flag, so callers must check status
				// and Panelist themselves, as synchronizeUerInfoProcess does.
				return new JSONObject(_response);
			}

		} catch (JSONException ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		} catch (ParseException ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		} catch (Exception ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		}

		return null;
	}

	/************* I CODE SERVICE ***************/
	public JSONObject confirmIcode(Context context, String sessionId, String icodeKey) {
		try {
			if (Common.isConnect(context)) {
				// The next step turns keep-alive off through a system property, which affects
				// every later connection in the process, not only this request.
				String url = context.getString(R.string.ws_host) + context.getString(R.string.ws_confirm_icode);

				// Disable HTTP keep-alive
				System.setProperty("http.keepAlive", "false");

				HttpParams httpParameters = new BasicHttpParams();

				// Set the timeout in milliseconds until a connection is
				// established. The default value is zero, that means the
				// timeout is not used.
				HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIME_OUT);

				// Set the default socket timeout (SO_TIMEOUT) in milliseconds
				// which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIME_OUT);

				// The client gets both 10-second limits, so a stalled connect or read throws, is
				// caught below and gives null.
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(url);

				// The body is the JSON object with icode and session_id, sent with Content-Type
				// application/json rather than as a form.
				JSONObject js = new JSONObject();
				js.put("icode", icodeKey);
				js.put("session_id", sessionId);

				StringEntity se = new StringEntity(js.toString(), HTTP.UTF_8);
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				httppost.setEntity(se);

				HttpResponse response = httpclient.execute(httppost);

				String _response = EntityUtils.toString(response.getEntity());
				Log.i("android", _response);

				return new JSONObject(_response);
			}

		} catch (JSONException ex) {
			Log.e("android", ex.getLocalizedMessage());
		} catch (ParseException ex) {
			Log.e("android", ex.getLocalizedMessage());
		} catch (Exception ex) {
			Log.e("android", ex.getLocalizedMessage());
		}

		return null;

	}

	/**
	 * Wraps the date, time, extra information and answer in a nested Feedback object. The top
	 * level adds device_name "mobile_Android", session_id and icode.
	 */
	public JSONObject updateIcode(Context context, String sessionId, String icode, String date, String time, String answer, String extraInfo) {
		try {
			if (Common.isConnect(context)) {
				String url = context.getString(R.string.ws_host) + context.getString(R.string.ws_feedback_icode);

				// Disable HTTP keep-alive
				System.setProperty("http.keepAlive", "false");
				HttpParams httpParameters = new BasicHttpParams();

				// Set the timeout in milliseconds until a connection is
				// established. The default value is zero, that means the
				// timeout is not used.
				HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIME_OUT);

				// Set the default socket timeout (SO_TIMEOUT) in milliseconds
				// which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIME_OUT);

				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(url);
				JSONObject js = new JSONObject();
				JSONObject feedBack = new JSONObject();
				feedBack.put("receipt_date", date);
				feedBack.put("receipt_time", time);
				feedBack.put("extra_information", extraInfo);
				feedBack.put("answer", answer);

				js.put("device_name", "mobile_Android");
				js.put("session_id", sessionId);
				js.put("icode", icode);
				js.put("Feedback", feedBack);

				StringEntity se = new StringEntity(js.toString(), HTTP.UTF_8);
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				httppost.setEntity(se);
				// the session id is left out of the log
				JSONObject logJs = new JSONObject(js.toString());
				logJs.remove("session_id");
				Log.e("JS", logJs.toString());

				HttpResponse response = httpclient.execute(httppost);

				String _response = EntityUtils.toString(response.getEntity());
				Log.e("RESPONSE", _response);
				return new JSONObject(_response);
			}

		} catch (JSONException ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		} catch (ParseException ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		} catch (Exception ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		}

		return null;
	}

	/**
	 * Uses the same envelope as updateIcode, but the caller supplies the answers array as Survey
	 * and the whole Feedback object.
	 */
	public JSONObject surveyIcode(Context context, String sessionId, String icode, JSONArray answers, JSONObject feedback) {
		try {
			if (Common.isConnect(context)) {
				String url = context.getString(R.string.ws_host) + context.getString(R.string.ws_survey_icode);

				// Disable HTTP keep-alive
				System.setProperty("http.keepAlive", "false");
				HttpParams httpParameters = new BasicHttpParams();

				// Set the timeout in milliseconds until a connection is
				// established. The default value is zero, that means the
				// timeout is not used.
				HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIME_OUT);

				// Set the default socket timeout (SO_TIMEOUT) in milliseconds
				// which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIME_OUT);

				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(url);
				JSONObject js = new JSONObject();

				js.put("device_name", "mobile_Android");
				js.put("session_id", sessionId);
				js.put("icode", icode);
				js.put("Survey", answers);
				js.put("Feedback", feedback);

				StringEntity se = new StringEntity(js.toString(), HTTP.UTF_8);
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				httppost.setEntity(se);
				// the session id is left out of the log
				JSONObject logJs = new JSONObject(js.toString());
				logJs.remove("session_id");
				Log.e("JS", logJs.toString());

				HttpResponse response = httpclient.execute(httppost);

				String _response = EntityUtils.toString(response.getEntity());
				Log.e("RESPONSE", _response);
				// Returns the parsed reply as it is; null comes only from being offline or from an
				// exception.
				return new JSONObject(_response);
			}

		} catch (JSONException ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		} catch (ParseException ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		} catch (Exception ex) {
			Log.e("inspector", ex.getLocalizedMessage());
		}

		return null;
	}

	/************* I CODE SERVICE ***************/

	public void logout(Context context) {
		// Logout is local only: it clears the stored user info from preferences and makes no
		// server request.
		ExPreferences pre = ExPreferences.getInstance(context);
		pre.removeUserInfo();
	}

	/**
	 * Get list of history.
	 * 
	 * @return
	 */
	public List<History> getListHistory() {
		// Builds a new list of ten History items named "History 0" through "History 9" without any
		// request.
		List<History> listHistory = new ArrayList<History>();
		for (int i = 0; i < 10; i++) {
			History history = new History();
			history.setName("History " + i);
			listHistory.add(history);
		}

		return listHistory;
	}
}
