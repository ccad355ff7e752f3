/*
 * Loads a survey page in a WebView and credits the survey's bonus when navigation reaches the
 * callback URL. shouldOverrideUrlLoading marks any navigation whose URL contains the ws_callback
 * string and shows a progress dialog. onPageFinished dismisses that dialog. When the load is
 * marked, it calls setData to add the bonus to the stored total and swaps the page area for the
 * thanks panel.
 */
package com.fenrivel.inspector.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.inspector.util.ExPreferences;

public class SurveyView extends Activity {

	private WebView webView;
	private boolean isCallingBack;
	private TextView tvTotalBonus;
	private TextView tvThanksMessage;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.survey_view);

		final Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Interstate-Light.otf");
		TextView tvSurveyTitle = (TextView) findViewById(R.id.survey_view_survey_title);
		tvSurveyTitle.setTypeface(tf);
		// This dialog is attached to the parent activity and stays up until the first page
		// finishes or fails.
		progressDialog = ProgressDialog.show(getParent(), "",
				getApplicationContext().getString(R.string.loading_msg), true);
		tvTotalBonus = (TextView) findViewById(R.id.survey_view_total_bonus);
		tvThanksMessage = (TextView) findViewById(R.id.survey_thanks_message_note);
		final TextView tvThanksLabel = (TextView) findViewById(R.id.survey_thanks_lbl_thanks);
		tvThanksLabel.setTypeface(tf);
		tvTotalBonus.setTypeface(tf);

		webView = (WebView) findViewById(R.id.survey_web_view);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(false);
	       // JavaScript alerts appear as toasts and are confirmed at once, so the page script
	       // continues without a blocking dialog.
	       webView.setWebChromeClient(new WebChromeClient(){

	    	   @Override
	    	   public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	    	   {
	    	      Toast.makeText(getApplicationContext(), message, 2000).show();
	    	      result.confirm();
	    	      return true;
	    	   }
	       
	       });
		// The survey_language string is appended unchanged to the survey_url extra. If the extra
		// is missing, Java concatenation produces a URL beginning with "null".
		String surveyURL = getIntent().getStringExtra("survey_url")
				+ getString(R.string.survey_language);
		Log.i("info", "Survey URL: " + surveyURL);
		webView.loadUrl(surveyURL);
		Log.i("info", "URL: " + getIntent().getStringExtra("survey_url"));
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// isCallingBack is cleared here, so only the callback page credits the bonus.
				if (isCallingBack) {
					isCallingBack = false;
					Log.i("inspector", "Call back successfully");
					setData();
					findViewById(R.id.linearThanks).setVisibility(View.VISIBLE);
					findViewById(R.id.linearLayout1).setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i("inspector", "Loading survey error: errorCode "
						+ errorCode + ", description: " + description);
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// After a load error the progress dialog is closed, a failure toast is shown, and
				// the thanks panel is not shown.
				Toast.makeText(getApplicationContext(),
						getString(R.string.connect_fail), 2000).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String callBack = getString(R.string.ws_callback);
				Log.d("inspector", "url: " + url);
				// Returning false lets the WebView load every URL itself, including the callback.
				// The flag only tells onPageFinished which finished load to act on.
				if (url.contains(callBack)) {
					progressDialog = ProgressDialog.show(getParent(),
							"",
							getApplicationContext().getString(
									R.string.loading_msg), true);
					isCallingBack = true;
				}
				return false;
			}
		});

		ImageButton btnBackToSurvey = (ImageButton) findViewById(R.id.btn_back_to_survey2);
		btnBackToSurvey.setOnClickListener(onBack);
	}

	private View.OnClickListener onBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void setData() {
		ExPreferences pre = ExPreferences.getInstance(getApplicationContext());
		// The bonus extra must be a decimal integer string, otherwise parseInt throws
		// NumberFormatException. For example, a stored total of 120 and a bonus of "30" give 150,
		// which is saved to preferences and shown with the point label.
		int surveyBonus = Integer.parseInt(getIntent().getStringExtra("bonus"));
		int totalBonus = pre.getUserTotalBonus() + surveyBonus;
		pre.setUserTotalBonus(totalBonus);
		tvThanksMessage.setText(String.format(
				getString(R.string.thank_you_message), surveyBonus));
		tvTotalBonus.setText(totalBonus + " " + getString(R.string.point));
		Log.i("android", "Bonus: " + surveyBonus + " - total : " + totalBonus);
	}
}
