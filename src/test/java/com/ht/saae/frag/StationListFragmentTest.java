/*
 * Tests of the station list. After login the list shows one station with its day, month and plan
 * figures, stores it locally and broadcasts it. A pull down later fetches newer figures. A failed
 * refresh keeps the shown rows, a failed local query gives an empty list, and an offline start
 * shows only the stored stations of the logged-in user. Moving the fixed server clock forward lets
 * the refresh see a change.
 */
package com.ht.saae.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ht.saae.R;
import com.ht.saae.Ui;
import com.ht.saae.activity.StationDetailActivity;
import com.ht.saae.biz.StationDataBiz;
import com.ht.saae.db.DBHelper;
import com.ht.saae.entity.StationItem;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.view.mylistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationListFragmentTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
		Ui.server.clock = Clock.fixed(Instant.parse("2025-06-15T04:00:00Z"), ZoneId.of("Asia/Shanghai"));
	}

	/**
	 * Touches at x = 100, using the current time as both the down time and the event time.
	 */
	private static void touch(View v, int action, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Drags from y 50 down by 150 dp in two steps. Multiplying by density keeps the drag the same
	 * physical length on any screen.
	 */
	private static void pullDown(View list) {
		float density = list.getResources().getDisplayMetrics().density;
		touch(list, MotionEvent.ACTION_DOWN, 50);
		touch(list, MotionEvent.ACTION_MOVE, 50 + 75 * density);
		touch(list, MotionEvent.ACTION_MOVE, 50 + 150 * density);
		touch(list, MotionEvent.ACTION_UP, 50 + 150 * density);
	}

	@Test
	public void listLoadsStoresRefreshesAndOpensDetail() {
		Activity main = Ui.login("geren", "geren123");
		XListView list = main.findViewById(R.id.stationlist);
		Ui.waitStations(1);
		assertEquals(3, list.getAdapter().getCount()); // header, PS003, footer
		View row = Ui.row(list, 1);
		assertEquals("杭州余杭家庭屋顶光伏\n装机容量：\n8.00kWp\n日发电量：\n19.50kWh\n月发电量：\n438.70kWh\n浙江省杭州市余杭区良渚街道玉鸟路12号\n",
				Ui.texts(row));
		// 3732.7 of the 8400 kWh plan
		assertEquals(44, (int) ReflectionHelpers.getField(row.findViewById(R.id.detailleft), "score"));
		// The loaded stations are also stored in the local database for this user's uid.
		List<StationItem> stored = StationDataBiz.getDataFromLocal();
		assertEquals(1, stored.size());
		assertEquals("1003", stored.get(0).getUid());
		assertEquals("PS003", stored.get(0).getPsID());
		// The latest broadcast carries the loaded list.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent broadcast = sent.get(sent.size() - 1);
		assertEquals("com.ht.saae.broadcast.stationlist", broadcast.getAction());
		assertEquals(1, ((List<?>) broadcast.getSerializableExtra("data")).size());

		// pull down two hours later
		Ui.server.clock = Clock.offset(Ui.server.clock, java.time.Duration.ofHours(2));
		pullDown(list);
		View header = main.findViewById(R.id.xlistview_header_content);
		// A nonzero header height shows the refresh is running; the height returns to 0 when it
		// ends.
		assertTrue(header.getLayoutParams().height > 0);
		Ui.waitFor(() -> header.getLayoutParams().height == 0);
		Ui.idle(0);
		// Two hours later the day figure has grown from 19.50 to 28.90 kWh.
		assertTrue(Ui.texts(Ui.row(list, 1)).contains("28.90kWh"));

		list.performItemClick(Ui.row(list, 1), 1, 0);
		Activity detail = Ui.next(main);
		assertEquals(StationDetailActivity.class, detail.getClass());
		assertEquals("杭州余杭家庭屋顶光伏", Ui.text(detail, R.id.title));
	}

	@Test
	public void aFailedRefreshKeepsTheShownStations() {
		Activity main = Ui.login("geren", "geren123");
		XListView list = main.findViewById(R.id.stationlist);
		Ui.waitStations(1);
		// Constant.REQUEST_URL is static, so the unreachable address stays in place for the rest
		// of this test.
		com.ht.saae.constant.Constant.REQUEST_URL = "http://127.0.0.1:1/app/"; // nothing answers
		pullDown(list);
		View header = main.findViewById(R.id.xlistview_header_content);
		Ui.waitFor(() -> header.getLayoutParams().height == 0);
		Ui.idle(0);
		// The list still holds the header, one station and the footer.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(Ui.row(list, 1), 1, 0);
		assertEquals("杭州余杭家庭屋顶光伏", Ui.text(Ui.next(main), R.id.title));
	}

	@Test
	public void aFailedLocalQueryGivesAnEmptyList() {
		Ui.loginScreen();
		// With the table gone the query fails, and getDataFromLocal returns an empty list rather
		// than throwing.
		DBHelper.doUpdate("DROP TABLE pvstation");
		assertTrue(StationDataBiz.getDataFromLocal().isEmpty());
	}

	@Test
	public void offlineShowsTheStationsStoredForThisUser() {
		// Two users log in one after the other, so both have stations stored locally.
		Ui.login("qiye", "qiye123");
		Ui.waitStations(1);
		Ui.login("geren", "geren123");
		Ui.waitStations(2);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the launch path runs offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		com.ht.saae.constant.Constant.REQUEST_URL = "http://127.0.0.1:1/app/"; // nothing answers
		// Auto login lets the launch screen go straight on to the main screen without the login
		// page.
		SharedPreConfig.getInstance().setShareBooleanInfoByKey(SharedPreConfig.AUTO_LOGIN, true);
		Activity start = Ui.launch();
		// Runs 2100 ms of looper time so the start screen moves on before the next activity is
		// taken.
		Ui.idle(2100);
		Activity main = Ui.next(start);
		Ui.idle(0);
		assertEquals("网络未连接", Ui.toast());
		XListView list = main.findViewById(R.id.stationlist);
		// One stored station (header + station + footer = 3): the other user's stored stations are
		// not shown.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(Ui.texts(Ui.row(list, 1)).startsWith("杭州余杭家庭屋顶光伏\n"));
	}
}
