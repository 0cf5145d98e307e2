/*
 * Opens the station's operation diary from its detail page and checks the calendar marks and one
 * day's log. The server clock is frozen, so the days with logs follow the current date. The
 * screen's text is compared with the server's timeLog for the same month.
 */
package com.ht.saae.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ht.saae.R;
import com.ht.saae.Ui;
import com.ht.saae.view.CalendarView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class PlantOperationDiaryActivityTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
		Ui.server.clock = Clock.fixed(Clock.systemDefaultZone().instant(), Clock.systemDefaultZone().getZone());
	}

	@Test
	public void markedDayShowsItsLog() throws Exception {
		Activity d = Ui.station("qiye", "qiye123");
		Ui.click(d, R.id.vp_ibtn_zzrz);
		Activity p = Ui.next(d);
		CalendarView cal = (CalendarView) p.findViewById(R.id.calendar);
		LocalDate today = LocalDate.now();
		assertEquals(String.format("%d%02d", today.getYear(), today.getMonthValue()), cal.getDate("yyyyMM"));
		// 当天之前的每天都有日志
		Ui.waitFor(() -> cal.getDisableDateList().size() == today.getDayOfMonth() - 1);

		Ui.click(p, R.id.ibtn_left);
		LocalDate prev = today.minusMonths(1);
		assertEquals(cal.getYearAndMonth(), Ui.text(p, R.id.calendar_date));
		// In the previous month every day has a log.
		Ui.waitFor(() -> cal.getDisableDateList().size() == prev.lengthOfMonth());
		Ui.tapDay(cal, 2);
		JSONArray log = Ui.call("getsupervisorlog", "psID", "PS001", "year", "" + prev.getYear(), "month", "" + prev.getMonthValue())
				.getJSONArray("data").getJSONObject(1).getJSONArray("timeLog");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < log.length(); i++)
			b.append(log.getJSONObject(i).getString("time")).append('\n').append(log.getJSONObject(i).getString("log")).append('\n');
		assertEquals(b.toString(), Ui.text(p, R.id.tv_detail));
	}
}
