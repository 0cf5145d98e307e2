/*
 * Drives the operation-report screen for a station, reached from its detail page. The day view
 * marks the days that have a report in a calendar and shows one day's figures on tap. The month
 * and year views download a PDF and open it through an ACTION_VIEW intent. The server clock is
 * frozen so the report lists match the current date, and checkActivities makes an intent that
 * nothing resolves fail, which is how the missing-reader case is reached.
 */
package com.ht.saae.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.ht.saae.R;
import com.ht.saae.Ui;
import com.ht.saae.constant.Constant;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.view.CalendarView;
import com.ht.saae.view.MonthView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OperationReportActivityTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
		Ui.server.clock = Clock.fixed(Clock.systemDefaultZone().instant(), Clock.systemDefaultZone().getZone());
		// With activity checking on, starting an intent that no activity resolves throws, so the
		// screen's no-reader path runs.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	@Test
	public void daysShowFiguresMonthsAndYearsOpenPdfs() throws Exception {
		Activity d = Ui.station("qiye", "qiye123");
		Ui.click(d, R.id.vp_ibtn_yxbg);
		Activity r = Ui.next(d);
		View segment = r.findViewById(R.id.btn_daily);
		CalendarView cal = (CalendarView) r.findViewById(R.id.calendar);
		LocalDate today = LocalDate.now();
		// In the current month the marked days are 01 up to today, matching the days() format.
		Ui.waitFor(() -> cal.getDisableDateList().equals(days(today.getDayOfMonth())));

		// 上个月：每天都有报告，点1号显示当天的数字
		Ui.click(r, R.id.ibtn_left);
		LocalDate prev = today.minusMonths(1);
		String ym = String.format("%d%02d", prev.getYear(), prev.getMonthValue());
		assertEquals(ym, cal.getDate("yyyyMM"));
		assertEquals(cal.getYearAndMonth(), Ui.text(r, R.id.calendar_date));
		// Every day of the previous month has a report.
		Ui.waitFor(() -> cal.getDisableDateList().equals(days(prev.lengthOfMonth())));
		Ui.tapDay(cal, 1);
		// The first entry of the month's data is the figures for day 1, the day just tapped.
		JSONObject o = Ui.call("getrepoprt", "type", "day", "psID", "PS001", "month", ym).getJSONArray("data").getJSONObject(0);
		float p = Float.parseFloat(o.getString("maximumOutput"));
		// Peak output over 1000 is shown in MW with two decimals, so 1500 gives "1.50MW".
		// Otherwise it stays in kW, as in "850.00kW". All six values are joined with spaces, so
		// one failure shows the whole set.
		assertEquals(CommonUtil.powerWithSystemUnit(r, o.getString("generCapac"), false) + " "
				+ CommonUtil.powerWithSystemUnit(r, o.getString("onGridElecQuant"), false) + " " + o.getString("tempAVG") + "°C "
				+ o.getString("levTotRadia") + "mJ/m² " + o.getString("equUseHours") + "h "
				+ (p > 1000 ? String.format("%.2fMW", p * 0.001f) : String.format("%.2fkW", p)),
				String.join(" ", Ui.text(r, R.id.fdlValue), Ui.text(r, R.id.swdlValue), Ui.text(r, R.id.pjwdValue),
						Ui.text(r, R.id.zfslValue), Ui.text(r, R.id.dxlyxssValue), Ui.text(r, R.id.zdglValue)));

		// 月报：点1月下载PDF；没有阅读器时提示，有则交给它
		tapSegment(segment, 1);
		MonthView months = (MonthView) r.findViewById(R.id.calendar_month);
		Ui.waitFor(() -> months.getDisableDateList().contains("01"));
		String name = Ui.call("getrepoprt", "type", "month", "psID", "PS001", "year", "" + prev.getYear())
				.getJSONArray("data").getJSONObject(0).getString("name");
		DisplayMetrics m = r.getResources().getDisplayMetrics();
		// The tap point is one sixth of the screen width and one eighth of two fifths of its
		// height, where the test expects the January cell.
		Ui.tap(months, m.widthPixels / 6f, m.heightPixels * 2 / 5 / 8f);
		String noReader = r.getString(R.string.msg_suggest_download_pdf_reader);
		// The first tap finds no PDF reader: the file is downloaded and a toast suggests
		// installing one.
		Ui.waitFor(() -> noReader.equals(Ui.toast()));
		File pdf = new File(Constant.SDCARD_PATH, Constant.PDF_FOLDER + name + ".pdf");
		// The bytes are read as ISO-8859-1 so each byte maps to one char, and the file must begin
		// with the PDF header.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		ComponentName reader = new ComponentName("com.example.pdf", "com.example.pdf.Reader");
		shadowOf(r.getPackageManager()).addActivityIfNotPresent(reader);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/pdf");
		// Registers an activity that accepts ACTION_VIEW for application/pdf, so the second tap
		// resolves and opens it.
		shadowOf(r.getPackageManager()).addIntentFilterForActivity(reader, filter);
		Ui.tap(months, m.widthPixels / 6f, m.heightPixels * 2 / 5 / 8f);
		assertPdfOpened(r, pdf);

		// 年报：列出各年，点最后一年
		tapSegment(segment, 2);
		ListView years = (ListView) r.findViewById(R.id.year_list);
		JSONArray ys = Ui.call("getrepoprt", "type", "year", "psID", "PS001").getJSONArray("data");
		// The year list has one row per year the server returns.
		Ui.waitFor(() -> years.getChildCount() == ys.length());
		years.getChildAt(ys.length() - 1).performClick();
		assertPdfOpened(r, new File(Constant.SDCARD_PATH, Constant.PDF_FOLDER + ys.getJSONObject(ys.length() - 1).getString("name") + ".pdf"));
	}

	/**
	 * Zero-padded day numbers from 1 to n: days(3) gives 01, 02, 03.
	 */
	private static List<String> days(int n) {
		List<String> l = new ArrayList<String>();
		for (int i = 1; i <= n; i++) l.add(String.format("%02d", i));
		return l;
	}

	private static void tapSegment(View segment, int i) {
		// Each part of the control is segment_wh wide and as tall. With w = 60 and i = 2, the tap
		// lands at (150, 30).
		float w = segment.getResources().getDimensionPixelSize(R.dimen.segment_wh);
		Ui.tap(segment, w * (i + 0.5f), w / 2);
	}

	private static void assertPdfOpened(Activity r, File pdf) {
		Ui.waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		Intent i = shadowOf(r).getNextStartedActivity();
		// Action, type and file Uri are compared as one string, so a mismatch shows all three at
		// once.
		assertEquals(Intent.ACTION_VIEW + " application/pdf " + Uri.fromFile(pdf), i.getAction() + " " + i.getType() + " " + i.getData());
		assertTrue(pdf.length() > 0);
	}
}
