/*
 * Runs the account screens in Robolectric against the server from AppTestSupport. It covers
 * registration from the launcher's register tab, the input checks that refuse bad values before
 * any request, creating the member-card password, and login with the remember and auto-login
 * options. Screens are built from the Intent the launcher tab would show, and asynchronous replies
 * are awaited by polling for a started activity or a toast.
 */
package com.vallelor.carwasher;

import static com.vallelor.carwasher.AppTestSupport.tabIntent;
import static com.vallelor.carwasher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.vallelor.carwasher.bridge.dialog.CreateZbcardPwdDialogAtivity;
import com.vallelor.carwasher.bridge.model.BridgeMsgThreadCache;
import com.vallelor.carwasher.common.activity.LoginActivity;
import com.vallelor.carwasher.common.activity.MenuActivity;
import com.vallelor.carwasher.common.activity.RegisterActivity;
import com.vallelor.carwasher.common.activity.RegisterLoginActivity;
import com.vallelor.carwasher.common.activity.ZbCardLinkActivity;
import com.vallelor.carwasher.model.ManageCarWasherConServer;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.utils.UserControl;

import replacement.ReplacementServer;

/** Register, the member-card password and log in, from the launcher's tabs against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		// handler is static, so it is reset before each test instead of being carried over from an
		// earlier one.
		MenuActivity.handler = null;
	}

	/** The launcher's tab (0 login, 1 register), chosen with its button, and the Intent it shows there. */
	private static Intent launcherTab(int button) throws Exception {
		// Robolectric's setup runs the creation and resume steps, so the tab host is ready to take
		// the click.
		RegisterLoginActivity tabs = Robolectric.buildActivity(RegisterLoginActivity.class).setup().get();
		tabs.findViewById(button).performClick();
		// Returns the Intent behind the tab the click selected, so each test can build that screen
		// itself.
		return tabIntent(tabs, tabs.getTabHost().getCurrentTabTag());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Activity register(Intent tab, String account, String password, String confirm, String phone) {
		Activity a = Robolectric.buildActivity(RegisterActivity.class, tab).setup().get();
		type(a, R.id.accounts, account);
		type(a, R.id.password, password);
		type(a, R.id.confirmpassword, confirm);
		type(a, R.id.address, "人民路1号");
		type(a, R.id.telephone, phone);
		// Address and age are fixed, so the cases vary only the account, password, confirmation
		// and phone.
		type(a, R.id.ageText, "30");
		return a;
	}

	/**
	 * A server reply shows its toast later, so the toast text is polled for up to five seconds
	 * instead of read at once.
	 */
	private static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void registerCreatesTheCustomerAndOpensTheCardPassword() throws Exception {
		Intent tab = launcherTab(R.id.tab_right_btn);
		String account = AppTestSupport.newAccount();
		Activity a = register(tab, account, "abc123", "abc123", "13800138000");
		Spinner city = a.findViewById(R.id.spinner_City);
		// The cities come from the server, so the spinner has no adapter until that reply arrives.
		waitFor(() -> city.getAdapter() != null, 5000);
		assertEquals(3, city.getAdapter().getCount());
		assertEquals("上海", city.getAdapter().getItem(1));
		city.setSelection(1);
		a.findViewById(R.id.registerButton).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
		Intent next = shadowOf(a).getNextStartedActivity();
		// A successful registration opens the card-password screen by class name, passing the new
		// customer's id as a string extra and the company id as an int extra.
		assertEquals(CreateZbcardPwdDialogAtivity.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(server.customerId(account)), next.getStringExtra("customer_id"));
		assertEquals(2, next.getIntExtra("company_id", -1));
		assertTrue(a.isFinishing());

		// The same account again, which the server now refuses as a duplicate.
		Activity again = register(tab, account, "abc123", "abc123", "13800138000");
		// as a user does, the second try waits for the cities: one BridgeClient serves both requests
		waitFor(() -> ((Spinner) again.findViewById(R.id.spinner_City)).getAdapter() != null, 5000);
		again.findViewById(R.id.registerButton).performClick();
		toast("用户名已存在，请重新注册");
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void passwordRulesAreCheckedBeforeAnythingIsSent() throws Exception {
		Intent tab = launcherTab(R.id.tab_right_btn);
		String account = AppTestSupport.newAccount();
		// Each row holds account, password, confirmation, phone and the expected toast, with one
		// bad field per row: a one-character account, a four-character password, an underscore, a
		// mismatched confirmation and a ten-digit phone.
		String[][] refused = { { "a", "abc123", "abc123", "13800138000", "用户名长度在2-20位字符之间，请重新输入！" },
				{ account, "ab12", "ab12", "13800138000", "密码为空或者输入有误，请重新输入！" },
				{ account, "abc_123", "abc_123", "13800138000", "密码为空或者输入有误，请重新输入！" },
				{ account, "abc123", "abc124", "13800138000", "确认密码为空或者确认密码和密码输入不一致，请重新输入！" },
				{ account, "abc123", "abc123", "1380013800", "手机号码输入有误，请重新输入！" } };
		for (String[] r : refused) {
			Activity a = register(tab, r[0], r[1], r[2], r[3]);
			a.findViewById(R.id.registerButton).performClick();
			// The toast is read at once, without waiting, because these checks run on the click
			// itself before any request is sent.
			assertEquals(r[4], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		// Gives any stray request time to reach the server before checking that the account was
		// never created, which customerId reports as -1.
		Thread.sleep(300);
		assertEquals(-1, server.customerId(account));

		// The screen is built with no extras; the only check under test here is the password
		// confirmation.
		Activity card = Robolectric.buildActivity(CreateZbcardPwdDialogAtivity.class).setup().get();
		type(card, R.id.payCardPassword, "abc123");
		type(card, R.id.confirm_payCardPassword, "abc124");
		card.findViewById(R.id.dialog_btn_comfirm).performClick();
		assertEquals("众帮卡确认密码为空或者和众帮卡输入不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(card).getNextStartedActivity());
	}

	@Test
	public void cardPasswordCreatesTheCardAndReturnsToLogin() throws Exception {
		String account = AppTestSupport.newAccount();
		assertEquals("1", AppTestSupport.register(account, "abc123"));
		String id = String.valueOf(server.customerId(account));
		Intent intent = new Intent().putExtra("customer_id", id).putExtra("company_id", 1);
		Activity a = Robolectric.buildActivity(CreateZbcardPwdDialogAtivity.class, intent).setup().get();
		// The click only records the started Intent, and the page screen is then built from that
		// Intent.
		a.findViewById(R.id.zbCardLink).performClick();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(ZbCardLinkActivity.class.getName(), link.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(ZbCardLinkActivity.class, link).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.zbcardlink_webView)).getLastLoadedUrl();
		// Fetches the loaded URL over HTTP to prove the page exists and contains the expected
		// text.
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, http.getResponseCode());
		assertTrue(http.getContentType().startsWith("text/html"));
		assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("什么是众帮卡？"));
		type(a, R.id.payCardPassword, "pay123");
		type(a, R.id.confirm_payCardPassword, "pay123");
		a.findViewById(R.id.dialog_btn_comfirm).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
		// Once the card is created, the flow returns to the launcher's login/register tabs.
		assertEquals(RegisterLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Exactly one card now exists for the customer, read back through WasherClient.
		assertEquals(1, new WasherClient().queryCurrentMyCardInfo(id).size());
	}

	@Test
	public void loginOpensTheMenuAndAutoLoginLogsInOnTheNextStart() throws Exception {
		String account = AppTestSupport.newAccount();
		AppTestSupport.register(account, "abc123");
		Intent tab = launcherTab(R.id.tab_left_btn);
		Activity a = Robolectric.buildActivity(LoginActivity.class, tab).setup().get();
		type(a, R.id.accounts, account);
		type(a, R.id.password, "abc123");
		((CheckBox) a.findViewById(R.id.vallelor_autologin)).setChecked(true);
		a.findViewById(R.id.login).performClick();
		// Allows up to ten seconds for the login round trip before the menu must have been
		// started.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
		assertEquals(MenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(String.valueOf(server.customerId(account)), UserControl.getUser("6"));
		assertEquals(account, UserControl.getUser("7"));
		// Both the car-wash connection and the bridge thread are registered under the account
		// name.
		assertNotNull(ManageCarWasherConServer.getClientConServerThread(account));
		assertNotNull(BridgeMsgThreadCache.get(account));
		assertTrue(a.isFinishing());
		SharedPreferences prefs = a.getSharedPreferences("user_data", 0);
		// Choosing auto-login also stores remember-password in the user_data preferences.
		assertTrue(prefs.getBoolean("auto_login", false) && prefs.getBoolean("reme_pass", false));

		// The next start of the app: a new process, with nobody logged in and no connection open.
		UserControl.addUser("7", "");
		// Dropping the cached connections makes the next login screen connect again instead of
		// reusing them.
		BridgeMsgThreadCache.removeAllThreadSocketCaches();
		ManageCarWasherConServer.removeAllCache();
		Activity next = Robolectric.buildActivity(LoginActivity.class, tab).setup().get();
		// The remembered account is filled in on create, before any reply arrives.
		assertEquals(account, ((EditText) next.findViewById(R.id.accounts)).getText().toString());
		waitFor(() -> shadowOf(next).peekNextStartedActivity() != null, 10000);
		assertEquals(MenuActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		// Auto-login set the account name again, replacing the empty value written above.
		assertEquals(account, UserControl.getUser("7"));
	}

	@Test
	public void wrongPasswordIsRefusedAndRememberOnlyFillsTheFields() throws Exception {
		String account = AppTestSupport.newAccount();
		AppTestSupport.register(account, "abc123");
		Intent tab = launcherTab(R.id.tab_left_btn);
		Activity a = Robolectric.buildActivity(LoginActivity.class, tab).setup().get();
		a.findViewById(R.id.login).performClick();
		// Empty fields are refused on the click itself, so the toast is read at once.
		assertEquals("密码或账号不能为空！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.accounts, account);
		type(a, R.id.password, "abc124");
		((CheckBox) a.findViewById(R.id.vallelor_savepwd)).setChecked(true);
		a.findViewById(R.id.login).performClick();
		// abc124 is the wrong password for an account registered with abc123.
		toast("登陆失败！用户名或者密码错误");
		assertNull(shadowOf(a).getNextStartedActivity());
		// A failed login keeps the screen open for another try.
		assertFalse(a.isFinishing());

		Activity next = Robolectric.buildActivity(LoginActivity.class, tab).setup().get();
		// Remember-password saved even the wrong password, and auto-login stayed unchecked.
		assertEquals("abc124", ((EditText) next.findViewById(R.id.password)).getText().toString());
		assertFalse(((CheckBox) next.findViewById(R.id.vallelor_autologin)).isChecked());
		// Waits long enough for an auto-login to have started, then confirms none did, since only
		// remember was chosen.
		Thread.sleep(500);
		waitFor(() -> true, 0);
		assertNull(shadowOf(next).getNextStartedActivity());
	}
}
