/*
 * Tests the entry screens and the settings tab against the stub server: the splash screen's choice
 * between login and the main screen, the login screen's checks, the four main tabs, the news
 * title, the account form, logout and the about screen. Each test starts logged out and logs in
 * through AppHarness.login where a stored session is needed; settings screens are reached by
 * clicking SettingsList rows by position.
 */
package com.fenrivel.inspector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TabHost;

import com.fenrivel.inspector.services.ServiceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

public class StartAndAccountTest extends AppHarness {

	@Test
	public void splashOpensLoginWithoutUserAndMainScreenWithUser() throws Exception {
		// No stored user yet, so the splash starts the login screen.
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertEquals(LoginScreen.class.getName(), waitForStarted().getComponent().getClassName());

		login("anna", "secret1");
		// Once the harness login has stored a user, the same splash starts the main tabs instead.
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertEquals(ContentTab.class.getName(), waitForStarted().getComponent().getClassName());
	}

	/** Types anna's username and the password on the login screen and logs in. */
	private LoginScreen logIn(String password) {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		setText(login, R.id.login_id, "anna");
		setText(login, R.id.passwd, password);
		click(login, R.id.btnLogin);
		return login;
	}

	@Test
	public void loginStoresUserAndOpensMainScreen() throws Exception {
		logIn("secret1");

		assertEquals(ContentTab.class.getName(), waitForStarted().getComponent().getClassName());
		assertTrue(pre.isAuthenticated());
		assertEquals("Anna Berg", pre.getUserFullName());
		// Name and bonus come from the stub's login reply: first and last name joined by a space,
		// and 120 points.
		assertEquals(120, (int) pre.getUserTotalBonus());
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyFields() throws Exception {
		LoginScreen login = logIn("wrong");
		waitForToast(R.string.login_screen_err_incorrect);
		// A refused login clears the password field and stores nothing.
		assertEquals("", text(login, R.id.passwd));
		assertTrue(!pre.isAuthenticated());

		// Login is pressed again with the password field now empty, which gives the empty-input
		// toast.
		click(login, R.id.btnLogin);
		waitForToast(R.string.login_screen_err_empty_input);
	}

	@Test
	public void mainScreenHasItsFourTabs() throws Exception {
		login("anna", "secret1");
		TabHost tabHost = Robolectric.buildActivity(ContentTab.class).setup().get().getTabHost();
		ShadowTabHost tabs = shadowOf(tabHost);
		// Tag, label and content class of each tab, in the order ContentTab adds them.
		String[][] expected = { { "survey", "Surveys", SurveyGroup.class.getName() },
				{ "news", "News", NewsList.class.getName() },
				{ "settings", "Settings", SettingGroup.class.getName() },
				{ "icode", "iCode", IcodeConfirmManualyGroup.class.getName() } };
		for (String[] tab : expected) {
			TabHost.TabSpec spec = tabs.getSpecByTag(tab[0]);
			assertEquals(tab[1], shadowOf(spec).getIndicatorLabel());
			assertEquals(tab[2], shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		// The survey tab is the one selected at start.
		assertEquals("survey", tabHost.getCurrentTabTag());
	}

	@Test
	public void newsListShowsItsTitle() throws Exception {
		NewsList news = Robolectric.buildActivity(NewsList.class).setup().get();
		assertEquals("News", text(news, R.id.news_list_title));
	}

	@Test
	public void userAccountLoadsAndSavesTheProfile() throws Exception {
		login("anna", "secret1");
		SettingGroup group = group(SettingGroup.class);
		SettingsList settings = child(group, SettingsList.class);
		// Row 0 of the settings menu opens the account screen; row 1 logs out and row 2 opens
		// About.
		settings.getListView().performItemClick(null, 0, 0);
		UserAccount account = child(group, UserAccount.class);
		// The profile loads off the UI thread, so the test waits until the first name appears.
		waitFor(() -> "Anna".equals(text(account, R.id.settings_user_account_firstname)));
		assertEquals("Berg", text(account, R.id.settings_user_account_lastname));
		assertEquals("anna@example.org", text(account, R.id.settings_user_account_email));

		setText(account, R.id.settings_user_account_lastname, "Lind");
		setText(account, R.id.settings_user_account_email, "anna.lind@example.org");
		// Zeroed first so the check below shows that saving wrote the bonus of 120 again.
		pre.setUserTotalBonus(0);
		// Pressing btn_qr_scan on this screen saves the profile.
		click(account, R.id.btn_qr_scan);
		waitForToast(R.string.user_update_success);
		assertEquals(120, (int) pre.getUserTotalBonus());
		// Reads the profile back from the stub to check the new last name was stored there.
		assertEquals("Lind", ServiceManager.getService(app).getUserAccountInformation(app, pre.getUserSessionId())
				.getString("a_lastname"));
	}

	@Test
	public void userAccountRefusesEmptyFieldAndBadEmail() throws Exception {
		login("anna", "secret1");
		SettingGroup group = group(SettingGroup.class);
		child(group, SettingsList.class).getListView().performItemClick(null, 0, 0);
		UserAccount account = child(group, UserAccount.class);
		waitFor(() -> "Anna".equals(text(account, R.id.settings_user_account_firstname)));

		// A first name of only a space counts as missing.
		setText(account, R.id.settings_user_account_firstname, " ");
		click(account, R.id.btn_qr_scan);
		waitForToast(R.string.information_required);

		setText(account, R.id.settings_user_account_firstname, "Anna");
		// An address without an @ is refused.
		setText(account, R.id.settings_user_account_email, "anna.example.org");
		click(account, R.id.btn_qr_scan);
		waitForToast(R.string.user_update_error_email);
	}

	@Test
	public void logoutClearsUserAndOpensLogin() throws Exception {
		login("anna", "secret1");
		SettingGroup group = group(SettingGroup.class);
		ListView menu = child(group, SettingsList.class).getListView();
		menu.performItemClick(null, 1, 1);
		assertEquals(LoginScreen.class.getName(), waitForStarted().getComponent().getClassName());
		assertTrue(!pre.isAuthenticated());
		// Logout leaves an empty stored user id and finishes the settings group.
		assertEquals("", pre.getUserId());
		assertTrue(group.isFinishing());
	}

	@Test
	public void aboutShowsTheImprintAndGoesBack() throws Exception {
		// No login is needed, since About shows only resource text.
		SettingGroup group = group(SettingGroup.class);
		child(group, SettingsList.class).getListView().performItemClick(null, 2, 2);
		About about = child(group, About.class);
		// The imprint's HTML is rendered to text, so only its start is checked.
		assertTrue(text(about, R.id.about_imprint).startsWith("Inspector"));
		// Back finishes About, and the group shows the settings list again.
		click(about, R.id.btn_back_to_settings);
		child(group, SettingsList.class);
	}
}
