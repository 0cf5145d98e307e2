/*
 * Tests the share dialog on the list, detail, analysis and map screens. Each target is tapped
 * once. The seven platform shares are recorded with an image of the expected size, and mail saves
 * a PNG screenshot and opens a chooser. External storage is mounted so the screenshot can be
 * written, and the recorded shares are cleared before each screen.
 */
package com.ht.saae.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.ht.saae.R;
import com.ht.saae.Ui;
import com.ht.saae.activity.MainActivity;
import com.ht.saae.constant.Constant;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ShareToDialogTest {
	/**
	 * Eight targets; mail is last and is the only one that does not end up in
	 * UMSocialService.SHARES.
	 */
	private static final int[] TARGETS = { R.id.qq_layout, R.id.qzone_layout, R.id.wechat_layout, R.id.wxcircle_layout,
			R.id.facebook_layout, R.id.weibo_layout, R.id.sina_layout, R.id.mail_layout };

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
		// SHARES is static, so shares left from earlier runs are cleared first.
		UMSocialService.SHARES.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** 每个分享目标各点一次：七个交给分享SDK，邮件存PNG后打开选择器；图片都是 w×h */
	private void shareToAll(View share, int w, int h) {
		for (int target : TARGETS) {
			// Each round opens a fresh dialog, and the assertion checks that it is a showing
			// ShareToDialog.
			share.performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d instanceof ShareToDialog && d.isShowing());
			d.findViewById(target).performClick();
			Ui.idle(10);
		}
		assertEquals("[QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, FACEBOOK, TENCENT, SINA]",
				UMSocialService.SHARES.stream().map(s -> s.platform).collect(Collectors.toList()).toString());
		for (UMSocialService.Share s : UMSocialService.SHARES) {
			Bitmap b = s.content.image.bitmap;
			assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
		}
		// Cleared so the next screen's check starts with an empty record.
		UMSocialService.SHARES.clear();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The chooser wraps the actual ACTION_SEND intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND, chooser.getAction() + " " + send.getAction());
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The PNG is written directly in Constant.SCREENSHOT.
		assertEquals(new File(Constant.SCREENSHOT), png.getParentFile());
		assertEquals(w, BitmapFactory.decodeFile(png.getPath()).getWidth());
	}

	@Test
	public void sharesEachScreen() {
		Activity main = Ui.login("geren", "geren123");
		DisplaySize size = DisplaySize.getInstance();
		int w = size.getScreenWidth(), h = size.getScreenHeight();
		View list = MainActivity.mFragments[0].getView();
		// More than one child means a station row is present besides the header.
		Ui.waitFor(() -> ((ListView) list.findViewById(R.id.stationlist)).getChildCount() > 1);
		shareToAll(list.findViewById(R.id.share), w, h);

		ListView stations = list.findViewById(R.id.stationlist);
		stations.performItemClick(stations.getChildAt(1), 1, 0);
		Activity detail = Ui.next(main);
		shareToAll(detail.findViewById(R.id.share), w, h);

		Ui.click(main, R.id.btn_menu_yyfx);
		Activity analysis = Ui.next(main);
		shareToAll(analysis.findViewById(R.id.share), w, h);

		// 地图：图片来自地图的截图
		list.findViewById(R.id.map).performClick();
		Ui.idle(100);
		// The map screen's share image is sized like the map view, not the screen.
		View map = MainActivity.mFragments[3].getView().findViewById(R.id.bmapView);
		shareToAll(MainActivity.mFragments[3].getView().findViewById(R.id.share), map.getWidth(), map.getHeight());
	}
}
