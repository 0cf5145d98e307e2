/*
 * Checks the about page. Its version and text appear once the silent update check on first open
 * has run. A manual check with no newer version gives a toast. When the server offers a newer
 * version, the test goes through the update notice and download to an install intent. The
 * downloaded file is compared byte for byte with the file the server serves.
 */
package com.ht.saae.frag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ht.saae.HTApplication;
import com.ht.saae.R;
import com.ht.saae.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	@Test
	public void showsAboutAndUpdates() throws Exception {
		Activity main = Ui.login("geren", "geren123");
		Ui.click(main, R.id.btn_menu_aboutus);
		// Waits for both the loaded content and HTApplication.isFirst turning false, so the silent
		// first check has finished before the toast is checked.
		Ui.waitFor(() -> !Ui.text(main, R.id.about_content).isEmpty() && !HTApplication.isFirst);
		assertEquals("版本号：1.0", Ui.text(main, R.id.version_name));
		assertTrue(Ui.text(main, R.id.about_content).contains("光伏电站监控平台"));
		assertNull(Ui.toast()); // 首次静默检查不提示

		Ui.click(main, R.id.check_update);
		Ui.waitFor(() -> main.getString(R.string.soft_update_no).equals(Ui.toast()));

		// Raising the server's version makes the next check find an update.
		Ui.server.appVersion = "1.1";
		Ui.click(main, R.id.check_update);
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.updateNow) != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("检测到新版本 1.1，立即更新吗？", ((TextView) notice.findViewById(R.id.update_content)).getText().toString());
		notice.findViewById(R.id.updateNow).performClick();
		// Taken right after the click, this is the dialog the download progress runs in.
		Dialog progress = ShadowDialog.getLatestDialog();
		Ui.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// The bar has reached 100 by the time the install activity starts.
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
		try (InputStream in = new URL(Ui.server.url() + "files/saae-1.1.apk").openStream()) {
			// The file at the install intent's path must hold the same bytes as the APK on the
			// server.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		}
	}
}
