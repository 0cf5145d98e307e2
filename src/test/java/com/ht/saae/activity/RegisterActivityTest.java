/*
 * Registers a new user from the login screen with a captcha sent to the phone, and checks the
 * resend countdown and that the new account can log in. A second test shows that a bad phone
 * number or email is rejected with a toast before anything is sent.
 */
package com.ht.saae.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.ht.saae.R;
import com.ht.saae.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	@Test
	public void registersAndTheNewUserLogsIn() {
		Activity login = Ui.loginScreen();
		Ui.click(login, R.id.title_right);
		Activity reg = Ui.next(login);
		Ui.type(reg, R.id.phoneNo, "13612345678");
		Ui.click(reg, R.id.btn_verify_code);
		Ui.waitFor(() -> reg.getString(R.string.msg_send_verify_code_success).equals(Ui.toast()));
		assertEquals("", Ui.text(reg, R.id.et_verify_code));
		// The button counts down from 60 seconds, and after one idle second it shows 59.
		assertEquals("60" + reg.getString(R.string.fech_again_hint), Ui.text(reg, R.id.btn_verify_code));
		Ui.idle(1000);
		assertEquals("59" + reg.getString(R.string.fech_again_hint), Ui.text(reg, R.id.btn_verify_code));
		Ui.type(reg, R.id.email, "li@pv.example");
		Ui.type(reg, R.id.pwd, "li123456");
		// The code is not filled in automatically, so the value is read from the server's captcha
		// map.
		Ui.type(reg, R.id.et_verify_code, Ui.server.captchas.get("13612345678"));
		Ui.click(reg, R.id.btn_register);
		Ui.waitFor(reg::isFinishing);
		assertEquals(reg.getString(R.string.msg_reg_success), Ui.toast());
		Ui.type(login, R.id.username, "13612345678");
		Ui.type(login, R.id.password, "li123456");
		Ui.click(login, R.id.login);
		assertEquals(MainActivity.class, Ui.waitNext(login).getClass());
	}

	@Test
	public void invalidPhoneOrEmailSendsNothing() {
		Activity login = Ui.loginScreen();
		Ui.click(login, R.id.title_right);
		Activity reg = Ui.next(login);
		// Ten digits are refused with a toast, and the button keeps its original label, so no
		// countdown has started.
		Ui.type(reg, R.id.phoneNo, "1361234567");
		Ui.click(reg, R.id.btn_verify_code);
		assertEquals(reg.getString(R.string.phone_error), Ui.toast());
		assertEquals(reg.getString(R.string.get_verify_code), Ui.text(reg, R.id.btn_verify_code));
		Ui.type(reg, R.id.phoneNo, "13612345678");
		// The email has no @, so registration is refused at once. No dialog is shown and the
		// screen stays open.
		Ui.type(reg, R.id.email, "li.pv.example");
		Ui.type(reg, R.id.pwd, "li123456");
		Ui.type(reg, R.id.et_verify_code, "123456");
		Ui.click(reg, R.id.btn_register);
		assertEquals(reg.getString(R.string.email_error), Ui.toast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(reg.isFinishing());
	}
}
