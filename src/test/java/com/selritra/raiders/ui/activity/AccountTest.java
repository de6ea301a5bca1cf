/*
 * Exercises the account screens under Robolectric against the ContentServer that setUp gets from
 * AppHost.server(). Registration reads the verification code back from the server through
 * getLastVcode, because the screens never show it. The tests also cover field checks and server
 * messages on the register and login screens, the 60-second code countdown, and logging in and out
 * from MainActivity's personal page. Phones for registration come from newPhone, because the
 * server refuses a phone that is already registered.
 */
package com.selritra.raiders.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritra.raiders.AppHost;
import com.selritra.raiders.biz.UserBiz;
import com.selritra.raiders.server.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import yingxiongtuan.hbook.us.R;

/** Register, log in, log out and forgotten password, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Seeded from System.nanoTime() modulo 10,000,000 so that numbers vary between JVM runs.
	 * newPhone increments it before each use.
	 */
	private static int sPhone = (int) (System.nanoTime() % 10000000);
	private ContentServer mServer;

	@Before
	public void setUp() {
		mServer = AppHost.server();
	}

	/**
	 * Builds "139" followed by eight digits. The counter is pre-incremented and reduced modulo
	 * 100,000,000; for example, sPhone 1234566 becomes 1234567 and gives 13901234567. That is 11
	 * digits and fits the server's phone pattern of a 1 followed by ten digits.
	 */
	private static String newPhone() {
		return String.format("139%08d", ++sPhone % 100000000);
	}

	private static void type(TitleActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The assertions take this as the latest notice; validation failures and server replies both
	 * end up in this title-bar view.
	 */
	private static String topNotice(TitleActivity activity) {
		return ((TextView) activity.findViewById(R.id.at_tv_top_notice)).getText().toString();
	}

	/**
	 * Sets all five register fields every time, so each validation case below fully replaces the
	 * values left by the previous one.
	 */
	private static void fill(RegisterActivity activity, String name, String phone, String pwd, String cPwd, String vCode) {
		type(activity, R.id.ar_et_user_name, name);
		type(activity, R.id.ar_et_phone, phone);
		type(activity, R.id.ar_et_password, pwd);
		type(activity, R.id.ar_et_confirm_password, cPwd);
		type(activity, R.id.ar_et_confirm_code, vCode);
	}

	@Test
	public void registerWithTheIssuedCodeClosesTheScreenAndTheUserCanLogIn() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TextView getVcode = (TextView) register.findViewById(R.id.ar_bt_get_vcode);
		assertEquals("获取验证码", getVcode.getText().toString());
		String phone = newPhone();
		type(register, R.id.ar_et_phone, phone);
		getVcode.performClick();
		// idle() runs the main-looper work queued by the click, so the label already shows the
		// countdown starting at 60.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在获取验证码(60)", getVcode.getText().toString());
		// The issued code is only available from the server's record for that phone, so the test
		// waits for it there.
		assertTrue(AppHost.waitFor(() -> mServer.getLastVcode(phone) != null));

		fill(register, "新团员", phone, "secret1", "secret1", mServer.getLastVcode(phone));
		register.findViewById(R.id.ar_bt_registernow).performClick();
		// Finishing the screen is the sign that registration succeeded; the notice is read
		// afterwards from the finishing activity.
		assertTrue(AppHost.waitFor(register::isFinishing));
		assertEquals("注册成功", topNotice(register));
		// The password "whatever" differs from the registered "secret1", yet the login is expected
		// to return the user. The server's login only checks that the encrypted password is
		// non-empty, so getting the nickname back shows the account was stored under this phone.
		assertEquals("新团员", UserBiz.getInstance(register).login(phone, "whatever").getNickName());
	}

	@Test
	public void registerChecksItsFieldsAndShowsTheServersMessage() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View button = register.findViewById(R.id.ar_bt_registernow);
		// Each row holds name, phone, password, confirmation, code and the expected notice. Every
		// row spoils exactly one field. An empty confirmation is expected to report the same
		// message as an empty password, and the last row differs only in the mismatched
		// confirmation.
		String[][] cases = {
				{ "", "13900000000", "a", "a", "1", "用户名不能为空" },
				{ "n", "", "a", "a", "1", "手机号不能为空" },
				{ "n", "13900000000", "", "a", "1", "密码不能为空" },
				{ "n", "13900000000", "a", "", "1", "密码不能为空" },
				{ "n", "13900000000", "a", "a", "", "验证码不能为空" },
				{ "n", "13900000000", "a", "b", "1", "密码不一致" } };
		for (String[] c : cases) {
			fill(register, c[0], c[1], c[2], c[3], c[4]);
			button.performClick();
			assertEquals(c[5], topNotice(register));
		}

		// a wrong code: the server's message, and the screen stays
		fill(register, "n", newPhone(), "a", "a", "000000x");
		button.performClick();
		assertTrue(AppHost.waitFor(() -> "验证码错误".equals(topNotice(register))));
		assertFalse(register.isFinishing());

		// the code button: no phone, then a countdown of 60 s during which it asks nothing more
		TextView getVcode = (TextView) register.findViewById(R.id.ar_bt_get_vcode);
		// With the phone empty, the code button is refused on the screen with the same notice that
		// registration uses.
		type(register, R.id.ar_et_phone, "");
		getVcode.performClick();
		assertEquals("手机号不能为空", topNotice(register));
		String phone = newPhone();
		type(register, R.id.ar_et_phone, phone);
		getVcode.performClick();
		assertTrue(AppHost.waitFor(() -> mServer.getLastVcode(phone) != null));
		// first is the code from the first request. A click 300 ms into the countdown must not
		// replace it on the server.
		String first = mServer.getLastVcode(phone);
		AppHost.settle(300);
		getVcode.performClick();
		AppHost.settle(300);
		assertEquals(first, mServer.getLastVcode(phone));
		// Advancing the paused main looper by 61 seconds lets the 60-second countdown run out,
		// which restores the label to its initial text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", getVcode.getText().toString());
		getVcode.performClick();
		// Once the countdown has ended, a new request must store a different code for the phone
		// than first.
		assertTrue(AppHost.waitFor(() -> !first.equals(mServer.getLastVcode(phone))));
	}

	@Test
	public void logInFromThePersonalPageShowsTheNicknameAndLogOutUndoesIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.settle(300);
		((android.view.ViewGroup) main.findViewById(R.id.am_ft_bottom)).getChildAt(4).performClick();
		// Bottom tab 4 shows the personal page, so its views are found directly on MainActivity.
		TextView nickname = (TextView) main.findViewById(R.id.fp_tv_nickname);
		View loginOut = main.findViewById(R.id.fp_tv_loginout);
		assertEquals("点击登录", nickname.getText().toString());
		assertFalse(loginOut.isShown());

		main.findViewById(R.id.fp_iv_login).performClick();
		// The login screen is only recorded as a started intent. It is built from that intent, and
		// its result code and intent are handed back to MainActivity through receiveResult, which
		// is what updates the nickname.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		// 13800138000 must already be a user in the server's data; its nickname is expected to be
		// 英雄团团长.
		type(login, R.id.al_et_phone, "13800138000");
		type(login, R.id.al_et_password, "anything");
		login.findViewById(R.id.al_bt_login).performClick();
		assertTrue(AppHost.waitFor(login::isFinishing));
		shadowOf(main).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("英雄团团长", nickname.getText().toString());
		assertTrue(loginOut.isShown());

		loginOut.performClick();
		assertEquals("点击登录", nickname.getText().toString());
		assertFalse(loginOut.isShown());
		// Logging out must clear the stored login user in UserBiz as well as reset the two views.
		assertNull(UserBiz.getInstance(main).getLoginUser());
	}

	@Test
	public void loginChecksItsFieldsShowsTheServersMessageAndOpensForgottenPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View button = login.findViewById(R.id.al_bt_login);
		// Empty fields are checked phone first, reported as an empty user name, and then password.
		button.performClick();
		assertEquals("用户名不能为空", topNotice(login));
		type(login, R.id.al_et_phone, "13800138000");
		button.performClick();
		assertEquals("密码不能为空", topNotice(login));

		// 13700000000 is expected not to be a known user, so the server's 用户不存在 (user does not
		// exist) appears, the screen stays open and no login user is stored.
		type(login, R.id.al_et_phone, "13700000000");
		type(login, R.id.al_et_password, "pwd");
		button.performClick();
		assertTrue(AppHost.waitFor(() -> "用户不存在".equals(topNotice(login))));
		assertFalse(login.isFinishing());
		assertNull(UserBiz.getInstance(login).getLoginUser());

		// The title bar's first right text must open WebActivity. Only the presence of the KEY_URL
		// extra is checked, not its value.
		login.findViewById(R.id.at_ll_right_text1).performClick();
		Intent web = shadowOf(login).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertNotNull(web.getStringExtra(WebActivity.KEY_URL));
		login.findViewById(R.id.al_bt_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
