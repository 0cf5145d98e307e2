/*
 * Changes a logged-in user's phone number through a captcha. A wrong code is refused first and the
 * screen stays open; the right code finishes it, and the server's user record then holds the new
 * number.
 */
package com.ht.saae.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.ht.saae.R;
import com.ht.saae.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNoModifyActivityTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	@Test
	public void changesPhoneWithTheCaptcha() throws Exception {
		Activity main = Ui.login("geren", "geren123");
		Ui.click(main, R.id.btn_menu_user);
		Ui.click(main, R.id.change_phoneNo);
		Activity ph = Ui.next(main);
		Ui.type(ph, R.id.phoneNo, "13912345678");
		Ui.click(ph, R.id.btn_verify_code);
		Ui.waitFor(() -> ph.getString(R.string.msg_send_verify_code_success).equals(Ui.toast()));
		assertEquals("", Ui.text(ph, R.id.et_verify_code));
		String code = Ui.server.captchas.get("13912345678");

		// Picks a code that surely differs from the real one: "111111" when the real one is
		// "000000", and "000000" otherwise.
		Ui.type(ph, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
		Ui.click(ph, R.id.btn_modify_mobile);
		Ui.waitFor(() -> "验证码错误".equals(Ui.toast()));
		assertFalse(ph.isFinishing());

		Ui.type(ph, R.id.et_verify_code, code);
		Ui.click(ph, R.id.btn_modify_mobile);
		Ui.waitFor(ph::isFinishing);
		// The success toast uses the modify_pwd_success string.
		assertEquals(ph.getString(R.string.modify_pwd_success), Ui.toast());
		assertEquals("13912345678", Ui.call("getuser").getJSONObject("data").getString("phone"));
	}
}
