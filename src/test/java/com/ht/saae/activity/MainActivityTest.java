/*
 * Checks MainActivity's sliding menu and back key. After a login, each menu item must show its
 * fragment and close the menu. Two back presses close together finish the activity, while a press
 * long after the first only warns again. A second role must open on the map page.
 */
package com.ht.saae.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.ht.saae.R;
import com.ht.saae.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final int[] PAGES = { R.id.fragment_stationlist, R.id.fragment_user, R.id.fragment_contactus,
			R.id.fragment_mapview, R.id.fragment_about_us };

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	/** The page MainActivity shows. */
	private static int shown(MainActivity main) {
		// Returns the first page in PAGES whose fragment is not hidden, or 0 if all are hidden.
		for (int id : PAGES)
			if (!main.getSupportFragmentManager().findFragmentById(id).isHidden()) return id;
		return 0;
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs what the key handling posted.
		Ui.idle(0);
	}

	@Test
	public void menuShowsEachScreenAndBackTwiceExits() throws Exception {
		MainActivity main = (MainActivity) Ui.login("geren", "geren123");
		// Waits for the first station list before checking the initial page.
		Ui.waitStations(1);
		assertEquals(R.id.fragment_stationlist, shown(main));
		int[][] items = { { R.id.btn_menu_user, R.id.fragment_user }, { R.id.btn_menu_contactus, R.id.fragment_contactus },
				{ R.id.btn_menu_aboutus, R.id.fragment_about_us }, { R.id.btn_menu_station, R.id.fragment_stationlist } };
		for (int[] item : items) {
			// the menu button of the page shown
			main.getSupportFragmentManager().findFragmentById(shown(main)).getView().findViewById(R.id.menu).performClick();
			assertTrue(main.getSlidingMenu().isMenuShowing());
			Ui.click(main, item[0]);
			assertEquals(item[1], shown(main));
			assertFalse(main.getSlidingMenu().isMenuShowing());
		}
		back(main);
		assertEquals(main.getString(R.string.exit_app_hint), Ui.toast());
		// A real sleep, not looper time, so the next press comes well after the first warning and
		// only starts a new one.
		Thread.sleep(2200);
		back(main);
		assertFalse("a back press 2 s after the first one only warns again", main.isFinishing());
		// This press follows that warning at once, so it exits.
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void opensOnTheMapForOtherRoles() {
		// The qiye user starts on the map page instead of the station list.
		assertEquals(R.id.fragment_mapview, shown((MainActivity) Ui.login("qiye", "qiye123")));
	}
}
