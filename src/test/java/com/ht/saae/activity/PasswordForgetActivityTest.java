/*
 * Walks through the forgotten-password flow from the login screen. A captcha is requested for the
 * phone number, its value is read from the test server's captcha map, and a new password is set.
 * Logging in with the old password is then refused and the new one opens the main screen.
 */
package com.ht.saae.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ht.saae.R;
import com.ht.saae.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordForgetActivityTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	@Test
	public void newPasswordLogsInAndTheOldIsRefused() {
		Activity login = Ui.loginScreen();
		Ui.click(login, R.id.forget_pwd);
		Activity forget = Ui.next(login);
		Ui.type(forget, R.id.phoneNo, "13700000003");
		Ui.click(forget, R.id.btn_verify_code);
		Ui.waitFor(() -> forget.getString(R.string.msg_send_verify_code_success).equals(Ui.toast()));
		// 验证码只发到手机上，不自动填入
		assertEquals("", Ui.text(forget, R.id.et_verify_code));
		Ui.type(forget, R.id.et_verify_code, Ui.server.captchas.get("13700000003"));
		Ui.type(forget, R.id.pwd, "geren456");
		Ui.click(forget, R.id.btn_modify_pwd);
		Ui.waitFor(forget::isFinishing);
		assertEquals(forget.getString(R.string.modify_pwd_success), Ui.toast());
		Ui.type(login, R.id.username, "geren");
		Ui.type(login, R.id.password, "geren123");
		Ui.click(login, R.id.login);
		Ui.waitFor(() -> "用户名或密码错误".equals(Ui.toast()));
		// After the refused login no activity is started.
		assertNull(shadowOf(login).getNextStartedActivity());
		Ui.type(login, R.id.password, "geren456");
		Ui.click(login, R.id.login);
		assertEquals(MainActivity.class, Ui.waitNext(login).getClass());
	}
}
