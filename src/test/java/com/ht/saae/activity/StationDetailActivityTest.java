/*
 * Robolectric tests of the station detail screen, which is reached by logging in and tapping a
 * station row. They check the day, month, year and total figures, the switch between CO₂ and coal
 * savings, the weather, and which page each role's buttons start. A fixed server clock keeps the
 * figures the same on every run. MovieSpy captures the GIF bytes handed to Movie, so the animation
 * on screen can be compared with a raw resource.
 */
package com.ht.saae.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ht.saae.R;
import com.ht.saae.Ui;
import com.ht.saae.entity.StationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StationDetailActivityTest.MovieSpy.class)
public class StationDetailActivityTest {

	/** Movie has no decoder here: keeps the GIF that MyGifView hands it. */
	@Implements(Movie.class)
	public static class MovieSpy {
		/**
		 * Holds the bytes from the last decodeByteArray call. It is static, so it keeps the
		 * previous value until the next decode overwrites it.
		 */
		static byte[] gif;

		@Implementation
		protected static Movie decodeByteArray(byte[] data, int offset, int length) {
			// Copies only the offset..offset+length range, so the result equals the raw resource
			// even when the caller passes a larger buffer.
			gif = Arrays.copyOfRange(data, offset, offset + length);
			return null;
		}
	}

	/**
	 * Reads a raw resource fully into memory. Try-with-resources closes the stream even if the
	 * read fails.
	 */
	private static byte[] raw(Activity a, int id) throws Exception {
		try (InputStream in = a.getResources().openRawResource(id)) {
			return in.readAllBytes();
		}
	}

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
		// Pinning the server clock to one instant in the Shanghai zone keeps every expected figure
		// below the same on every run.
		Ui.server.clock = Clock.fixed(Instant.parse("2025-06-15T04:00:00Z"), ZoneId.of("Asia/Shanghai"));
	}

	/** Logs in and taps the list row of the n-th station. */
	static Activity detail(String user, String pwd, int n) {
		MainActivity main = (MainActivity) Ui.login(user, pwd);
		ListView list = main.findViewById(R.id.stationlist);
		Ui.waitStations(1);
		android.support.v4.app.Fragment map = main.getSupportFragmentManager().findFragmentById(R.id.fragment_mapview);
		// When the map fragment is showing, the row to tap is hidden, so the map switch brings up
		// the list first.
		if (!map.isHidden()) map.getView().findViewById(R.id.map).performClick(); // the map switch
		// Position n counts the list header as 0, so the first station is n = 1.
		list.performItemClick(Ui.row(list, n), n, 0);
		return Ui.next(main);
	}

	private static String figures(Activity d) {
		// The order is: day generation, its unit label, the two parts of it, the savings label and
		// the savings value. The two parts add up to the first figure, e.g. 15.60 + 3.90 = 19.50.
		return String.join(" ", Ui.text(d, R.id.textView1), Ui.text(d, R.id.fadianl), Ui.text(d, R.id.shangwangdl),
				Ui.text(d, R.id.ziyongdl), Ui.text(d, R.id.tv_energy_saving), Ui.text(d, R.id.value));
	}

	private static Intent started(Activity d, int button) {
		d.findViewById(button).performClick();
		Ui.idle(0);
		return shadowOf(d).getNextStartedActivity();
	}

	@Test
	public void showsFiguresWeatherAndOpensPages() throws Exception {
		Activity d = detail("geren", "geren123", 1);
		assertEquals("杭州余杭家庭屋顶光伏", Ui.text(d, R.id.title));
		assertEquals("浙江省杭州市余杭区良渚街道玉鸟路12号", Ui.text(d, R.id.dizhi));
		assertEquals("8.0kWp", Ui.text(d, R.id.zhuangjirl));
		assertEquals("803W/m²", Ui.text(d, R.id.dangqianfs));
		assertEquals("5.00kW", Ui.text(d, R.id.dangqiangl));
		// In these numbers CO₂ is 0.4 kg per kWh: 19.50 × 0.4 = 7.80 kg.
		assertEquals("19.50 发电量(kWh) 15.60kWh 3.90kWh 减排CO₂ 7.80kg", figures(d));
		assertArrayEquals(raw(d, R.drawable.co2), MovieSpy.gif);
		// Tapping the GIF switches the savings from CO₂ to coal and swaps the animation. The
		// second tap below switches back to CO₂.
		Ui.click(d, R.id.gif);
		assertEquals("19.50 发电量(kWh) 15.60kWh 3.90kWh 节约标准煤 19.44kg", figures(d));
		assertArrayEquals(raw(d, R.drawable.coal), MovieSpy.gif);
		Ui.click(d, R.id.gif);
		// the segments: month, year, total
		View seg = ReflectionHelpers.getField(d, "mSegment");
		// Large values change unit. 3732.70 kWh × 0.4 = 1493 kg is shown as 1.49t. For the total,
		// 13.53 MWh + 3381.70 kWh makes 16.91 MWh.
		String[] expected = { "438.70 发电量(kWh) 351.10kWh 87.60kWh 减排CO₂ 175.48kg",
				"3732.70 发电量(kWh) 2986.40kWh 746.30kWh 减排CO₂ 1.49t", "16.91 发电量(MWh) 13.53MWh 3381.70kWh 减排CO₂ 6.77t" };
		// The control is split into four equal parts, with the day at part 0. Each touch lands in
		// the middle of part i; for a 400 px width, the month is touched at x = 100 + 50 = 150.
		int w = seg.getWidth() / 4;
		for (int i = 1; i < 4; i++) {
			long t = SystemClock.uptimeMillis();
			// A single ACTION_DOWN is enough to switch the segment; no ACTION_UP is sent.
			MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * i + w / 2, seg.getHeight() / 2, 0);
			seg.dispatchTouchEvent(e);
			e.recycle();
			assertEquals(expected[i - 1], figures(d));
		}

		ImageView weather = d.findViewById(R.id.iv_weather);
		Ui.waitFor(() -> weather.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) weather.getDrawable()).getBitmap().getPixel(1, 1) == 0xFF4FA3E0); // the server's 晴 picture
		assertEquals("晴|33℃", Ui.text(d, R.id.description));

		// role 4: operation analysis, operation report and fault report
		Intent i = started(d, R.id.ibtn_yyfx);
		assertEquals(OperationAnalysisActivity.class.getName(), i.getComponent().getClassName());
		// The analysis page gets a list of stations under "data", the report page gets a single
		// StationItem, and the fault page gets only the ID string.
		assertEquals("PS003", ((List<StationItem>) i.getSerializableExtra("data")).get(0).getPsID());
		i = started(d, R.id.ibtn_yxbg);
		assertEquals(OperationReportActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("PS003", ((StationItem) i.getSerializableExtra("data")).getPsID());
		i = started(d, R.id.ibtn_gzbx);
		assertEquals(ErrorReportActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("PS003", i.getStringExtra("psID"));
	}

	@Test
	public void pagesOfOtherRolesCallAndEmptyMessages() {
		Activity d = detail("admin", "admin123", 3); // PS003: no pictures
		assertEquals(View.GONE, d.findViewById(R.id.vp_content_2).getVisibility());
		// The station has no pictures, so the album button starts nothing and shows a toast
		// instead.
		assertNull(started(d, R.id.vp_ibtn_dztj));
		assertEquals("电站暂无图集", Ui.toast());
		Intent i = started(d, R.id.vp_ibtn_zzrz);
		assertEquals(PlantOperationDiaryActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("PS003", ((StationItem) i.getSerializableExtra("data")).getPsID());

		d.findViewById(R.id.vp_ibtn_kfzx).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否拨打电站电话：13700000003", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog starts an ACTION_CALL intent with the station's number as a tel:
		// URI.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle(0);
		i = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:13700000003", i.getDataString());

		// a station without a phone number
		StationItem item = (StationItem) d.getIntent().getSerializableExtra("data");
		// The item comes from the first detail screen's intent. Its phone number is emptied, and
		// it is used to open a second detail screen.
		item.setPhone("");
		Activity d2 = Ui.open(new Intent(d, StationDetailActivity.class).putExtra("data", item));
		d2.findViewById(R.id.vp_ibtn_kfzx).performClick();
		assertEquals(d2.getString(R.string.msg_wring_contract_phone_no_is_empty), Ui.toast());
		// No new dialog appeared: the latest one is still the first call dialog.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}
}
