/*
 * Tests how network tasks end. When the server has ended the session, the next request shows a
 * logoff dialog whose OK button finishes every activity and opens login. When the server cannot be
 * reached at all, the waiting dialog still closes and the login screen stays open.
 */
package com.ht.saae.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.ht.saae.R;
import com.ht.saae.Ui;
import com.ht.saae.activity.LoginActivity;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.CustomDialog;
import com.ht.saae.utils.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkTaskTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	@Test
	public void endedSessionReturnsToLogin() throws Exception {
		Activity main = Ui.login("geren", "geren123");
		Ui.click(main, R.id.btn_menu_contactus);
		// 服务器结束了这次登录（如在别处注销）
		Ui.call("logout");
		Ui.type(main, R.id.et_question, "还在吗");
		Ui.click(main, R.id.btn_commit);
		// The commit request meets the ended session and brings up the logoff dialog.
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog's texts in order: title, message and the OK button.
		assertEquals(main.getString(R.string.logoff_notification) + "\n" + main.getString(R.string.msg_wring_account_security) + "\n"
				+ main.getString(R.string.ok) + "\n", Ui.texts(d.getWindow().getDecorView()));
		d.findViewById(R.id.btn_ok).performClick();
		assertTrue(main.isFinishing());
		assertEquals(0, ActivityStack.getInstance().count());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedRequestStillEndsTheWait() {
		Activity login = Ui.loginScreen();
		Ui.server.stop();
		// With the server stopped and dropped, the login request fails.
		Ui.server = null;
		Ui.type(login, R.id.username, "geren");
		Ui.type(login, R.id.password, "geren123");
		Ui.click(login, R.id.login);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof CustomProgressDialog);
		Ui.waitFor(() -> !wait.isShowing());
		// The failure keeps the login screen open.
		assertFalse(login.isFinishing());
	}
}
