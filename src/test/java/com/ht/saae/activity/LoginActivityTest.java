/*
 * Covers the login screen: a successful login that stores the profile and writes a logo file, and
 * refusals for an empty name and a wrong password. It also covers the remember-password option
 * replaying the stored digest even with no network, and auto-login skipping the login screen on
 * the next launch.
 */
package com.ht.saae.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ht.saae.R;
import com.ht.saae.Ui;
import com.ht.saae.constant.Constant;
import com.ht.saae.utils.MD5Encoder;
import com.ht.saae.utils.SharedPreConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	@Test
	public void logsInAndStoresTheProfile() {
		File logo = new File(Constant.SDCARD_PATH + File.separator + Constant.LOGO_FOLDER + "logo.png");
		// Deleted first so the final length check proves this login wrote the file.
		logo.delete();
		assertEquals(MainActivity.class, Ui.login("geren", "geren123").getClass());
		SharedPreConfig c = SharedPreConfig.getInstance();
		assertEquals("1003", c.getShareInfoByKey(SharedPreConfig.UID));
		// The token is 32 characters long.
		assertEquals(32, c.getShareInfoByKey(SharedPreConfig.TOKEN).length());
		assertEquals(4, c.getShareIntInfoByKey(SharedPreConfig.ROLE));
		assertEquals("13700000003|geren@pv.example|张伟|浙江省杭州市余杭区良渚街道", c.getShareInfoByKey(SharedPreConfig.PHONE) + "|"
				+ c.getShareInfoByKey(SharedPreConfig.EMAIL) + "|" + c.getShareInfoByKey(SharedPreConfig.NAME) + "|"
				+ c.getShareInfoByKey(SharedPreConfig.ADDRESS));
		assertTrue(logo.length() > 0);
	}

	@Test
	public void emptyNameAndWrongPasswordAreRefused() {
		Activity login = Ui.loginScreen();
		Ui.type(login, R.id.password, "geren123");
		Ui.click(login, R.id.login);
		// The empty name is caught before any request, so the toast is there right after the
		// click.
		assertEquals(login.getString(R.string.name_toast), Ui.toast());
		Ui.type(login, R.id.username, "geren");
		Ui.type(login, R.id.password, "geren321");
		Ui.click(login, R.id.login);
		Ui.waitFor(() -> "用户名或密码错误".equals(Ui.toast()));
		// A refused login starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedPasswordRefillsAndLogsInWithoutNetwork() {
		Activity login = Ui.loginScreen();
		Ui.type(login, R.id.username, "geren");
		Ui.type(login, R.id.password, "geren123");
		Ui.click(login, R.id.cb_remember_pwd);
		Ui.click(login, R.id.login);
		Ui.waitNext(login);
		// A second pass from the launcher must find the saved name and password filled in.
		login = Ui.loginScreen();
		assertEquals("geren", Ui.text(login, R.id.username));
		// 只存密码的 MD5 摘要，填回的摘要照样能登录
		assertEquals(MD5Encoder.encode("geren123"), Ui.text(login, R.id.password));
		Ui.click(login, R.id.login);
		Ui.waitNext(login);
		login = Ui.loginScreen();
		// 无网络，服务器也不在：记住的密码直接进入主界面
		Ui.server.stop();
		Ui.server = null;
		shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Ui.click(login, R.id.login);
		// next rather than waitNext: the main screen is started during the click, with no request
		// to wait for.
		assertEquals(MainActivity.class, Ui.next(login).getClass());
	}

	@Test
	public void autoLoginOpensMainFromTheStartPage() {
		Activity login = Ui.loginScreen();
		Ui.type(login, R.id.username, "qiye");
		Ui.type(login, R.id.password, "qiye123");
		Ui.click(login, R.id.cb_auto_login);
		Ui.click(login, R.id.login);
		Ui.waitNext(login);
		// A fresh launch after an auto-login goes from the start page straight to MainActivity.
		Activity start = Ui.launch();
		Ui.idle(2100);
		assertEquals(MainActivity.class, Ui.next(start).getClass());
	}
}
