/*
 * Walks the change-password screen through its checks: each empty field in turn, a wrong old
 * password that the server rejects, and mismatched new passwords refused locally. A valid change
 * then sends the user back to the login screen with the token cleared, and the new password logs
 * in there.
 */
package com.ht.saae.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ht.saae.R;
import com.ht.saae.Ui;
import com.ht.saae.utils.SharedPreConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	@Test
	public void changesPasswordAndLogsInAgain() {
		Activity main = Ui.login("geren", "geren123");
		Ui.click(main, R.id.btn_menu_user);
		Ui.click(main, R.id.change_pwd);
		Activity pwd = Ui.next(main);
		// 依次要求原密码、新密码、重复新密码
		int[] fields = { R.id.oldpwd_edt, R.id.newpwd_edt, R.id.repeatpwd_edt };
		int[] hints = { R.string.old_password, R.string.new_pwd_hint, R.string.repeat_new_password };
		// Each click with field i still empty must show that field's hint. Filling the field moves
		// the next click on to the next field, so the orders of fields and hints must match.
		for (int i = 0; i < 3; i++) {
			Ui.click(pwd, R.id.changepwd_btn);
			assertEquals(pwd.getString(hints[i]), Ui.toast());
			Ui.type(pwd, fields[i], i == 0 ? "wrong" : "new456");
		}
		Ui.click(pwd, R.id.changepwd_btn);
		// The screen stays open after the server refuses the old password.
		Ui.waitFor(() -> "原密码错误".equals(Ui.toast()));
		assertFalse(pwd.isFinishing());

		Ui.type(pwd, R.id.oldpwd_edt, "geren123");
		// 两次新密码不一致：不发送
		Ui.type(pwd, R.id.repeatpwd_edt, "new465");
		Ui.click(pwd, R.id.changepwd_btn);
		assertEquals(pwd.getString(R.string.repeat_new_password), Ui.toast());
		Ui.type(pwd, R.id.repeatpwd_edt, "new456");
		Ui.click(pwd, R.id.changepwd_btn);
		// Success opens the login screen from the password screen and finishes both the main and
		// the password screens.
		Activity login = Ui.waitNext(pwd);
		assertEquals(pwd.getString(R.string.modify_pwd_success_hint), Ui.toast());
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(main.isFinishing() && pwd.isFinishing());
		assertEquals("", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.TOKEN));

		Ui.type(login, R.id.username, "geren");
		Ui.type(login, R.id.password, "new456");
		Ui.click(login, R.id.login);
		assertEquals(MainActivity.class, Ui.waitNext(login).getClass());
	}
}
