/*
 * Tests of the user center page. setUp logs in, opens the page and waits for the profile to load.
 * The profile test checks which fields can be edited, and that a bad email is refused while a good
 * one is saved on the server. The logout test checks that the local session is cleared, every
 * activity closes, the login page opens and the server rejects the old token.
 */
package com.ht.saae.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ht.saae.R;
import com.ht.saae.Ui;
import com.ht.saae.activity.LoginActivity;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.SharedPreConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
	private final SharedPreConfig config = SharedPreConfig.getInstance();
	private Activity main;

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
		main = Ui.login("geren", "geren123");
		Ui.click(main, R.id.btn_menu_user);
		Ui.waitFor(() -> !Ui.text(main, R.id.tv_user_name).isEmpty());
	}

	/**
	 * Reads the user record straight from the server, independent of what the page shows.
	 */
	private JSONObject user() throws Exception {
		return Ui.call("getuser")
				.getJSONObject("data");
	}

	@Test
	public void showsAndSavesTheProfile() throws Exception {
		assertEquals("geren\n张伟\n13700000003\ngeren@pv.example", Ui.text(main, R.id.tv_user_name) + "\n"
				+ Ui.text(main, R.id.tv_name) + "\n" + Ui.text(main, R.id.tv_phone) + "\n" + Ui.text(main, R.id.tv_email));
		// User name and real name are shown but cannot be edited; email and address can.
		assertFalse(main.findViewById(R.id.tv_user_name).isEnabled() || main.findViewById(R.id.tv_name).isEnabled());
		assertTrue(main.findViewById(R.id.tv_email).isEnabled() && main.findViewById(R.id.tv_address).isEnabled());

		Ui.type(main, R.id.tv_email, "geren@pv");
		Ui.type(main, R.id.tv_address, "北京市");
		Ui.click(main, R.id.tv_top_bar_ok);
		assertEquals(main.getString(R.string.email_error), Ui.toast());
		// After 300 ms nothing has been saved: the server still holds the old email.
		Ui.idle(300);
		assertEquals("geren@pv.example", user().getString("email"));

		Ui.type(main, R.id.tv_email, "zw@pv.example");
		Ui.click(main, R.id.tv_top_bar_ok);
		Ui.waitFor(() -> main.getString(R.string.msg_modify_user_info_success).equals(Ui.toast()));
		JSONObject u = user();
		assertEquals("zw@pv.example 北京市", u.getString("email") + " " + u.getString("address"));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		config.setShareBooleanInfoByKey(SharedPreConfig.AUTO_LOGIN, true);
		String uid = config.getShareInfoByKey(SharedPreConfig.UID), token = config.getShareInfoByKey(SharedPreConfig.TOKEN);
		Ui.click(main, R.id.logout);
		assertFalse(config.getShareBooleanInfoByKey(SharedPreConfig.AUTO_LOGIN));
		// Both UID and token are empty, so their concatenation is the empty string.
		assertEquals("", config.getShareInfoByKey(SharedPreConfig.UID) + config.getShareInfoByKey(SharedPreConfig.TOKEN));
		assertTrue(main.isFinishing());
		assertEquals(0, ActivityStack.getInstance().count());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// Polls until getuser with the old uid and token is answered with errCode "2".
		Ui.waitFor(() -> {
			try {
				return Ui.call("getuser", "uid", uid, "token", token).getJSONObject("result").getString("errCode").equals("2");
			} catch (Exception e) {
				// Turns a request failure into an assertion error, since the lambda cannot throw a
				// checked exception.
				throw new AssertionError(e);
			}
		});
	}
}
