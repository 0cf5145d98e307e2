/*
 * Tests of the map fragment. Each station gets a marker at its coordinates, and tapping a marker
 * shows the card pager on that station. Swiping cards moves the selection and centres the map,
 * card taps open the detail and album pages, and the map switch toggles with the list. A second
 * test fetches the list again and checks that the old markers and cards were replaced, not added
 * to. Private fields are read by reflection to compare markers with stations.
 */
package com.ht.saae.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.ht.saae.R;
import com.ht.saae.Ui;
import com.ht.saae.activity.AlbumActivity;
import com.ht.saae.activity.MainActivity;
import com.ht.saae.activity.StationDetailActivity;
import com.ht.saae.entity.StationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	/**
	 * Sends one touch event. down is the gesture's start time and t is the offset from it, so all
	 * events of one gesture share a down time.
	 */
	private static void touch(View v, int action, float x, float y, long down, long t) {
		MotionEvent e = MotionEvent.obtain(down, down + t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void markersCardsSwipeAndSwitch() {
		MainActivity main = (MainActivity) Ui.login("admin", "admin123");
		Fragment frag = main.getSupportFragmentManager().findFragmentById(R.id.fragment_mapview);
		View map = frag.getView();
		ViewPager cards = map.findViewById(R.id.view_pager);
		Ui.waitStations(1);
		List<Marker> markers = ReflectionHelpers.getField(frag, "markers");
		List<StationItem> stations = ReflectionHelpers.getField(frag, "arrayList");
		assertEquals(3, markers.size());
		for (int i = 0; i < 3; i++) {
			// Coordinates are stored as strings and must match the marker exactly, hence the zero
			// delta.
			assertEquals(Double.parseDouble(stations.get(i).getLatitude()), markers.get(i).getPosition().latitude, 0);
			assertEquals(Double.parseDouble(stations.get(i).getLongtitude()), markers.get(i).getPosition().longitude, 0);
		}

		MapView mv = map.findViewById(R.id.bmapView);
		// markerPoint gives the marker's screen position, so the tap hits marker 0.
		Point p = mv.markerPoint(0);
		long t0 = SystemClock.uptimeMillis();
		touch(mv, MotionEvent.ACTION_DOWN, p.x, p.y, t0, 0);
		touch(mv, MotionEvent.ACTION_UP, p.x, p.y, t0, 50);
		Ui.idle(0);
		assertEquals(View.VISIBLE, cards.getVisibility());
		assertEquals(0, cards.getCurrentItem());
		assertEquals("1/3", Ui.text(main, R.id.view_pager_index));
		// last_marker records the currently selected marker.
		assertSame(markers.get(0), ReflectionHelpers.getField(frag, "last_marker"));

		// swipe the card to the left: the next station is selected and the map centres on it
		t0 = SystemClock.uptimeMillis();
		int y = cards.getHeight() / 2;
		touch(cards, MotionEvent.ACTION_DOWN, 250, y, t0, 0);
		// Ten moves of 20 px, 10 ms apart, carry the finger from x 250 to x 50: a 200 px drag to
		// the left in 110 ms, far enough for the pager to turn one page.
		for (int k = 1; k <= 10; k++) touch(cards, MotionEvent.ACTION_MOVE, 250 - k * 20, y, t0, k * 10);
		touch(cards, MotionEvent.ACTION_UP, 50, y, t0, 110);
		// Lets the page scroll animation finish before the pager is read.
		Ui.idle(1000);
		assertEquals(1, cards.getCurrentItem());
		assertEquals("2/3", Ui.text(main, R.id.view_pager_index));
		assertSame(markers.get(1), ReflectionHelpers.getField(frag, "last_marker"));
		// Selecting a card recentres the map, so the new marker sits at the view's centre.
		assertEquals(new Point(mv.getWidth() / 2, mv.getHeight() / 2), mv.markerPoint(1));

		View card = ReflectionHelpers.<List<View>>getField(frag, "mViewPagerItems").get(1);
		card.findViewById(R.id.pop_text).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Card 1 belongs to the second station, PS002.
		assertEquals("PS002", ((StationItem) detail.getSerializableExtra("data")).getPsID());
		card.findViewById(R.id.station_img).performClick();
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		// The album gets the station's picture URL under "mapset".
		assertEquals(stations.get(1).getPicURL(), album.getStringExtra("mapset"));

		// the map switch: to the list and back
		map.findViewById(R.id.map).performClick();
		Ui.idle(0);
		assertEquals(false, main.getSupportFragmentManager().findFragmentById(R.id.fragment_stationlist).isHidden());
		main.getSupportFragmentManager().findFragmentById(R.id.fragment_stationlist).getView().findViewById(R.id.map).performClick();
		Ui.idle(0);
		assertEquals(false, frag.isHidden());
		assertEquals(true, main.getSupportFragmentManager().findFragmentById(R.id.fragment_stationlist).isHidden());
	}

	@Test
	public void aFreshStationListReplacesTheMarkersAndCards() {
		MainActivity main = (MainActivity) Ui.login("admin", "admin123");
		Fragment frag = main.getSupportFragmentManager().findFragmentById(R.id.fragment_mapview);
		ViewPager cards = frag.getView().findViewById(R.id.view_pager);
		MapView mv = frag.getView().findViewById(R.id.bmapView);
		Ui.waitStations(1);
		Point p = mv.markerPoint(0);
		long t0 = SystemClock.uptimeMillis();
		touch(mv, MotionEvent.ACTION_DOWN, p.x, p.y, t0, 0);
		touch(mv, MotionEvent.ACTION_UP, p.x, p.y, t0, 50);
		Ui.idle(0);
		assertEquals(View.VISIBLE, cards.getVisibility());

		// the station list is fetched again, as a pull down does
		((StationListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_stationlist)).onRefresh();
		Ui.waitStations(2);
		// Still three markers after the second load, so the old ones were removed before the new
		// ones were added.
		assertEquals(3, ReflectionHelpers.<List<?>>getField(mv.getMap(), "markers").size());
		List<View> items = ReflectionHelpers.getField(frag, "mViewPagerItems");
		// The pager keeps only the shown card and its neighbour as children, and both must come
		// from the new card list.
		assertEquals(2, cards.getChildCount()); // the shown card and the next
		for (int i = 0; i < cards.getChildCount(); i++)
			assertTrue(items.contains(cards.getChildAt(i)));
	}
}
