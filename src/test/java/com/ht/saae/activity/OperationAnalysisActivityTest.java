/*
 * Drives the operation-analysis screen in Robolectric against the local server started by Ui, and
 * checks that each chart shows what the server returns for the same request. main() and fromMenu()
 * log in and then route every later AsyncTask to a paused executor, and settle() runs that work to
 * the end. reply() sends the screen's request again with the stored uid and token. xy() and
 * stations() turn the server JSON into maps from X label to value, and series() reads the drawn
 * chart into the same shape, so one assertEquals compares the two. The filter tests hand the
 * filter page's result back through ok().
 */
package com.ht.saae.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.saae.R;
import com.ht.saae.Ui;
import com.ht.saae.adapter.FilterMutilCheckAdapter;
import com.ht.saae.adapter.FilterSingleCheckAdapter;
import com.ht.saae.biz.StationDataBiz;
import com.ht.saae.entity.StationItem;
import com.ht.saae.net.HttpTools;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.view.LegendView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OperationAnalysisActivityTest {
	/**
	 * psIDs of the three stations held by the admin account, in the order the legend and the
	 * filter list them.
	 */
	private static final String[] ADMIN = { "PS001", "PS002", "PS003" };
	/**
	 * Holds queued AsyncTask work until settle() runs it, so the test decides when each background
	 * request finishes.
	 */
	private final PausedExecutorService bg = new PausedExecutorService();
	private final Calendar now = Calendar.getInstance();
	/**
	 * Taken once per test instance, so every request and label in a test uses the same year and
	 * month. Calendar.MONTH counts from 0, hence the +1, and the month is zero-padded the way the
	 * requests and the filter's month list expect (June gives "06").
	 */
	private final String year = String.valueOf(now.get(Calendar.YEAR)), month = String.format("%02d", now.get(Calendar.MONTH) + 1);

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
		// The server's clock is frozen at this moment, so data that depends on the current time is
		// the same for the screen's request and the test's later reply().
		Ui.server.clock = Clock.fixed(Instant.now(), ZoneId.systemDefault());
	}

	/** 登录，等电站列表存好，此后的后台请求由 settle() 依次跑完 */
	private Activity main(String user, String pwd, int stations) {
		Activity main = Ui.login(user, pwd);
		// Waits until the stored station list has the expected count, so the menu and filter work
		// from the full list.
		Ui.waitFor(() -> StationDataBiz.getDataFromLocal().size() == stations);
		// Set only after login, so the login requests run normally and only the tasks that follow
		// are held for settle().
		ShadowPausedAsyncTask.overrideExecutor(bg);
		return main;
	}

	/** 从侧滑菜单点“运营分析” */
	private Activity fromMenu(String user, String pwd, int stations) {
		Activity main = main(user, pwd, stations);
		MainActivity.menuFragment.getView().findViewById(R.id.btn_menu_yyfx).performClick();
		Activity a = Ui.next(main);
		settle();
		return a;
	}

	/**
	 * Idles the main looper and then runs all held background tasks, and repeats until a pass runs
	 * none. The loop is needed because a finished task can post work that starts another task.
	 */
	private void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (bg.runAll() > 0);
		Ui.idle(100);
	}

	private void click(Activity a, int id) {
		Ui.click(a, id);
		settle();
	}

	/**
	 * kv holds name/value pairs in turn and must have an even length: ("year", "2023") adds
	 * year=2023 after uid and token. The reply body is parsed as one JSON object.
	 */
	private static JSONObject reply(String fn, String... kv) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("uid", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.UID)));
		form.add(new BasicNameValuePair("token", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.TOKEN)));
		for (int i = 0; i < kv.length; i += 2)
			form.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return new JSONObject(HttpTools.httpPost_String(Ui.server.url() + fn, form));
	}

	/** 服务器一组 x/y 按图表的 X 标注记下（0 不记：缺的柱子画作 0） */
	private static Map<String, Float> xy(JSONObject o, String unit, float scale, boolean month) throws Exception {
		Map<String, Float> m = new TreeMap<String, Float>();
		JSONArray x = o.getJSONArray("x"), y = o.getJSONArray("y");
		for (int i = 0; i < x.length(); i++) {
			// An empty y string counts as 0 and so is left out. Other values are divided by scale:
			// "25000" with scale 10000 gives 2.5.
			float v = y.getString(i).isEmpty() ? 0 : Float.parseFloat(y.getString(i)) / scale;
			// For months the x value is parsed as an int to drop the leading zero, so "06" with
			// unit "月" becomes "6月", the form the chart's X labels use.
			if (v != 0) m.put((month ? String.valueOf(Integer.parseInt(x.getString(i))) : x.getString(i)) + unit, v);
		}
		return m;
	}

	/** 每站一组（dxxsfx 多站时末尾为平均） */
	private static List<Map<String, Float>> stations(JSONObject r, String level, String unit, float scale) throws Exception {
		List<Map<String, Float>> l = new ArrayList<Map<String, Float>>();
		JSONArray d = r.getJSONArray("data");
		for (int i = 0; i < d.length(); i++)
			l.add(xy(d.getJSONObject(i).getJSONObject(level), unit, scale, false));
		return l;
	}

	private static ComboLineColumnChartData data(Activity a) {
		return ((ComboLineColumnChartView) a.findViewById(R.id.chart)).getComboLineColumnChartData();
	}

	/** 图表的各组：先第 j 个子柱，再各条可见的折线；X 标注 → 值 */
	private static List<Map<String, Float>> series(Activity a) {
		// The column at index i takes its label from X axis value i. Each line point takes the
		// label at index (int) getX().
		ComboLineColumnChartData d = data(a);
		List<AxisValue> ax = d.getAxisXBottom().getValues();
		List<Map<String, Float>> out = new ArrayList<Map<String, Float>>();
		List<Column> cols = d.getColumnChartData().getColumns();
		for (int i = 0; i < cols.size(); i++)
			for (int j = 0; j < cols.get(i).getValues().size(); j++) {
				// Sub-column j of every column goes into map j, so the map for sub-column j holds
				// one station's values across the whole axis.
				if (out.size() <= j) out.add(new TreeMap<String, Float>());
				float v = cols.get(i).getValues().get(j).getValue();
				if (v != 0) out.get(j).put(new String(ax.get(i).getLabelAsChars()), v);
			}
		for (Line l : d.getLineChartData().getLines()) {
			// Transparent lines and lines with no points are not drawn, so they make no series.
			if (l.getColor() == Color.TRANSPARENT || l.getValues().isEmpty()) continue;
			Map<String, Float> m = new TreeMap<String, Float>();
			for (PointValue p : l.getValues())
				if (p.getY() != 0) m.put(new String(ax.get((int) p.getX()).getLabelAsChars()), p.getY());
			out.add(m);
		}
		return out;
	}

	private static List<?> legend(View v) throws Exception {
		// legendTitles is private in LegendView, so it is read by reflection and returned as the
		// list the legend shows.
		Field f = LegendView.class.getDeclaredField("legendTitles");
		f.setAccessible(true);
		return (List<?>) f.get(v);
	}

	private static List<String> names(String... ids) {
		List<String> l = new ArrayList<String>();
		// Names come out in the order of ids. An id with no stored station adds nothing, and a
		// duplicate id adds its name twice.
		for (String id : ids)
			for (StationItem s : StationDataBiz.getDataFromLocal())
				if (s.getPsID().equals(id)) l.add(s.getName());
		return l;
	}

	private static String[] ids(List<StationItem> l) {
		String[] s = new String[l.size()];
		for (int i = 0; i < s.length; i++)
			s[i] = l.get(i).getPsID();
		return s;
	}

	/** 点中屏上文字为 text 的一项 */
	private static boolean tap(View v, String text) {
		// A hidden view hides its whole subtree, so the search skips it.
		if (v.getVisibility() != View.VISIBLE) return false;
		// Only an exact match on the whole text counts. The search is depth-first and clicks the
		// first match it finds.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	private static void tap(Activity a, String text) {
		// The text is the failure message, so a missing item names itself.
		assertTrue(text, tap(a.getWindow().getDecorView(), text));
		Ui.idle(100);
	}

	private static void tapSegment(View seg, int i) {
		// The control is split into three equal parts, and the touch lands at the centre of part
		// i. With a width of 300 and i = 1, x is 150. Only ACTION_DOWN is sent, so the test relies
		// on the control switching on that event.
		int w = seg.getWidth() / 3;
		seg.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, w * i + w / 2f, seg.getHeight() / 2f, 0));
	}

	/** 筛选页按“确定”后把结果交回运营分析页 */
	private void ok(Activity filter, Activity a) {
		Ui.click(filter, R.id.tv_top_bar_ok);
		// An accepted filter finishes itself. A refused one stays open, as
		// filterNeedsOneToSixStations shows.
		assertTrue(filter.isFinishing());
		// Robolectric does not deliver the result by itself, so the filter's result code and
		// intent are passed to the analysis activity here. settle() then lets the reload it starts
		// finish.
		shadowOf(a).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		settle();
	}

	private static FilterMutilCheckAdapter stationsOf(Activity filter) {
		return (FilterMutilCheckAdapter) ((ListView) filter.findViewById(R.id.station_list)).getAdapter();
	}

	@Test
	public void eachButtonShowsItsFunctionsSeries() throws Exception {
		// The admin account has three stations, and the screen opens on the equivalent-hours view
		// for the current month.
		Activity a = fromMenu("admin", "admin123", 3);
		String ids = "PS001,PS002,PS003";
		assertEquals("等效小时数分析", Ui.text(a, R.id.tv_top_bar_title));
		assertEquals("单位：h", Ui.text(a, R.id.tv_llegend_title));
		// 三站的柱子加平均线
		assertEquals(stations(reply("getequusehours", "year", year, "month", month, "psIDArray", ids), "day", "日", 1), series(a));
		// Each day's column holds three sub-columns, one per station, and the average is drawn as
		// a line.
		assertEquals(3, data(a).getColumnChartData().getColumns().get(0).getValues().size());

		click(a, R.id.vp_ibtn_fdlfx);
		assertEquals("发电量分析", Ui.text(a, R.id.tv_top_bar_title));
		assertEquals("单位：kWh", Ui.text(a, R.id.tv_llegend_title));
		assertEquals(stations(reply("getgenercapac", "year", year, "month", month, "psIDArray", ids), "day", "日", 1), series(a));

		click(a, R.id.vp_ibtn_xtxlfx);
		assertEquals("系统效率分析", Ui.text(a, R.id.tv_top_bar_title));
		assertEquals("单位：%", Ui.text(a, R.id.tv_llegend_title));
		assertEquals(stations(reply("getoveralleffic", "year", year, "month", month, "psIDArray", ids), "day", "日", 1), series(a));
		// System efficiency is drawn as lines only, so there are no columns.
		assertTrue(data(a).getColumnChartData().getColumns().isEmpty());

		((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(1);
		// The trend and load-curve buttons are on the second pager page, which has just been
		// selected.
		click(a, R.id.vp_ibtn_nfdqs);
		assertEquals("年发电趋势", Ui.text(a, R.id.tv_top_bar_title));
		assertEquals(names("PS001").get(0), Ui.text(a, R.id.station_name));
		// 1 万kWh 以上换单位：往年为柱，今年为线
		assertEquals("单位：万kWh", Ui.text(a, R.id.tv_llegend_title));
		JSONArray years = reply("getgenercapactrend", "psID", "PS001").getJSONObject("data").getJSONArray("years");
		List<Map<String, Float>> trend = new ArrayList<Map<String, Float>>();
		for (int i = 0; i < years.length(); i++)
			trend.add(xy(years.getJSONObject(i), "月", 10000, true));
		assertEquals(trend, series(a));
		// Every year but the last is a sub-column, and the last year is the one drawn as a line.
		assertEquals(years.length() - 1, data(a).getColumnChartData().getColumns().get(0).getValues().size());

		click(a, R.id.vp_ibtn_rfhqx);
		assertEquals("日负荷曲线", Ui.text(a, R.id.tv_top_bar_title));
		assertEquals("单位：kW", Ui.text(a, R.id.tv_llegend_title));
		// %tF formats the Calendar as yyyy-MM-dd, which is today's date for the default load
		// curve.
		JSONObject curve = reply("getloadcurve", "day", String.format("%tF", now), "psID", "PS001").getJSONObject("data");
		Map<String, Float> active = xy(curve.getJSONObject("activePower"), "", 1, false);
		List<Map<String, Float>> lines = new ArrayList<Map<String, Float>>();
		if (!active.isEmpty()) lines.add(active); // 日出前还没有当前功率
		lines.add(xy(curve.getJSONObject("theoryPower"), "", 1, false));
		assertEquals(lines, series(a));
	}

	@Test
	public void anEmptyXLabelLeavesTheOtherLabelsOnTheirValues() throws Exception {
		// This account has a single station, PS003, and the request is for last year's June.
		Activity a = fromMenu("geren", "geren123", 1);
		JSONObject r = reply("getequusehours", "year", String.valueOf(now.get(Calendar.YEAR) - 1), "month", "06", "psIDArray", "PS003");
		// The expected result is built before the reply is changed, so it holds the series without
		// the extra empty point.
		List<Map<String, Float>> expected = stations(r, "day", "日", 1);
		// 一组的 x 以空标注开头，y 的同位也为空
		JSONObject day = r.getJSONArray("data").getJSONObject(0).getJSONObject("day");
		// Puts an empty label and an empty value in front of the first station's day data. The
		// other labels must still land on their own values.
		JSONArray x = new JSONArray().put(""), y = new JSONArray().put("");
		for (int i = 0; i < day.getJSONArray("x").length(); i++) {
			x.put(day.getJSONArray("x").get(i));
			y.put(day.getJSONArray("y").get(i));
		}
		day.put("x", x).put("y", y);
		((OperationAnalysisActivity) a).onPostExecute(r.toString());
		Ui.idle(100);
		assertEquals(expected, series(a));
	}

	@Test
	public void segmentsReloadTheChartForTheirPeriod() throws Exception {
		// The enterprise account holds two stations, and the view opens in month-of-days mode.
		Activity a = fromMenu("qiye", "qiye123", 2);
		View seg = a.findViewById(R.id.btn_daily); // 日月年切换把所选一段的 id 给自己
		assertEquals(year + "年" + Integer.parseInt(month) + "月", Ui.text(a, R.id.tv_date));
		click(a, R.id.vp_ibtn_fdlfx);
		// Part 1 of the control is the yearly view, with one column per month.
		tapSegment(seg, 1);
		settle();
		assertEquals(year + "年", Ui.text(a, R.id.tv_date));
		// The same year and month are sent, and the month level of each station is read from the
		// reply.
		JSONObject r = reply("getgenercapac", "year", year, "month", month, "psIDArray", "PS001,PS002");
		// 过 10 万 kWh 才换作万kWh（一月初可能还不到）
		boolean big = false;
		for (Map<String, Float> m : stations(r, "month", "月", 1))
			for (float v : m.values())
				big |= v > 100000;
		assertEquals(big ? "单位：万kWh" : "单位：kWh", Ui.text(a, R.id.tv_llegend_title));
		// The expected values are divided only when the unit switched, so the units and the values
		// are checked together.
		assertEquals(stations(r, "month", "月", big ? 10000 : 1), series(a));

		// Part 2 is the all-years view. The date label is hidden, and the test expects 万kWh there.
		tapSegment(seg, 2);
		settle();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_date).getVisibility());
		assertEquals("单位：万kWh", Ui.text(a, R.id.tv_llegend_title));
		assertEquals(stations(r, "year", "年", 10000), series(a));
	}

	@Test
	public void legendButtonShowsAndHidesOneEntryPerSeries() throws Exception {
		Activity a = fromMenu("admin", "admin123", 3);
		View legend = a.findViewById(R.id.legend_view);
		// The legend starts hidden, and each press of the legend button toggles it.
		assertEquals(View.GONE, legend.getVisibility());
		Ui.click(a, R.id.legend);
		assertEquals(View.VISIBLE, legend.getVisibility());
		List<String> expected = names(ADMIN);
		// One entry per station in admin order, then the average entry.
		expected.add("平均值");
		assertEquals(expected, legend(legend));
		Ui.click(a, R.id.legend);
		assertEquals(View.GONE, legend.getVisibility());

		((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(1);
		click(a, R.id.vp_ibtn_nfdqs);
		Ui.click(a, R.id.legend);
		JSONArray years = reply("getgenercapactrend", "psID", "PS001").getJSONObject("data").getJSONArray("years");
		// In the trend view there is one legend entry per year, and the last entry is the last
		// year's own "year" value.
		assertEquals(years.length(), legend(legend).size());
		assertEquals(years.getJSONObject(years.length() - 1).getString("year"), legend(legend).get(years.length() - 1));
	}

	@Test
	public void filterReloadsForThePickedMonthAndStations() throws Exception {
		Activity a = fromMenu("admin", "admin123", 3);
		Ui.click(a, R.id.btn_filter);
		Activity f = Ui.next(a);
		// 日视图：选年、月，不选日期；当前的电站都已选中
		assertEquals(View.GONE, f.findViewById(R.id.ll_date_expand).getVisibility());
		assertEquals(View.VISIBLE, f.findViewById(R.id.ll_month_expand).getVisibility());
		assertEquals(month, ((FilterSingleCheckAdapter) ((ListView) f.findViewById(R.id.month_list)).getAdapter()).getCheckValue());
		// Every station on the current chart starts out ticked.
		assertEquals(names(ADMIN), names(ids(stationsOf(f).getCheckValues())));
		String y = String.valueOf(now.get(Calendar.YEAR) - 1);
		Ui.click(f, R.id.year_expand);
		tap(f, y);
		Ui.click(f, R.id.month_expand);
		tap(f, "06");
		// PS002 is ticked, so this tap unticks it, which leaves PS001 and PS003.
		tap(f, names("PS002").get(0));
		ok(f, a);
		// The month shows without its leading zero once it is back on the analysis page.
		assertEquals(y + "年6月", Ui.text(a, R.id.tv_date));
		assertEquals(stations(reply("getequusehours", "year", y, "month", "06", "psIDArray", "PS001,PS003"), "day", "日", 1), series(a));
		Ui.click(a, R.id.legend);
		List<String> expected = names("PS001", "PS003");
		expected.add("平均值");
		// The legend follows the picked stations, and the average entry stays at the end.
		assertEquals(expected, legend(a.findViewById(R.id.legend_view)));
	}

	@Test
	public void filterNeedsOneToSixStations() throws Exception {
		Activity main = main("admin", "admin123", 3);
		// 存有七座电站时：菜单带前六座，筛选页不许选第七座
		List<StationItem> seven = StationDataBiz.getDataFromLocal();
		// Four more stations (PS005 to PS008) bring the stored list to seven.
		for (int i = 5; i <= 8; i++) {
			StationItem s = new StationItem();
			s.setUid(seven.get(0).getUid());
			s.setPsID("PS00" + i);
			s.setName("电站" + i);
			seven.add(s);
		}
		// The list read from storage is extended and stored back before the menu is opened.
		StationDataBiz.insert(seven);
		MainActivity.menuFragment.getView().findViewById(R.id.btn_menu_yyfx).performClick();
		Activity a = Ui.next(main);
		settle();
		Ui.click(a, R.id.btn_filter);
		Activity f = Ui.next(a);
		// The menu passes only the first six stations to the filter, and all six arrive ticked.
		assertEquals(6, stationsOf(f).getCheckValues().size());
		ListView lv = (ListView) f.findViewById(R.id.station_list);
		// Scrolls so that the later rows are laid out. tap() only finds views that exist on
		// screen.
		lv.setSelection(6);
		Ui.idle(100);
		tap(f, "电站8");
		// A seventh station is refused with a toast, and the count stays at six.
		assertEquals("最多只能选择6个电站", Ui.toast());
		assertEquals(6, stationsOf(f).getCheckValues().size());
		lv.setSelection(0);
		Ui.idle(100);
		for (String n : names(ADMIN))
			tap(f, n);
		lv.setSelection(6);
		Ui.idle(100);
		for (int i = 5; i <= 7; i++)
			tap(f, "电站" + i);
		// All six are now unticked, so confirming with no station is refused and the filter stays
		// open.
		Ui.click(f, R.id.tv_top_bar_ok);
		assertEquals("请至少选择一个电站", Ui.toast());
		assertFalse(f.isFinishing());
	}

	@Test
	public void loadCurveFilterTakesOneStationAndADate() throws Exception {
		Activity a = fromMenu("admin", "admin123", 3);
		((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(1);
		click(a, R.id.vp_ibtn_rfhqx);
		Ui.click(a, R.id.btn_filter);
		Activity f = Ui.next(a);
		// The load curve filter shows a date picker instead of the year and month pickers.
		assertEquals(View.VISIBLE, f.findViewById(R.id.ll_date_expand).getVisibility());
		assertEquals(View.GONE, f.findViewById(R.id.ll_year_expand).getVisibility());
		assertEquals(names("PS001"), names(ids(stationsOf(f).getCheckValues())));
		// Only one station is allowed here, so ticking PS002 replaces PS001, as the station name
		// asserted below shows.
		tap(f, names("PS002").get(0));
		Ui.click(f, R.id.datePicker);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 5 is June, and the button then shows the yyyy-MM-dd
		// form.
		d.updateDate(now.get(Calendar.YEAR) - 1, 5, 15);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle(100);
		String day = (now.get(Calendar.YEAR) - 1) + "-06-15";
		assertEquals(day, Ui.text(f, R.id.datePicker));
		ok(f, a);
		assertEquals(names("PS002").get(0), Ui.text(a, R.id.station_name));
		JSONObject curve = reply("getloadcurve", "day", day, "psID", "PS002").getJSONObject("data");
		// For a past day both the actual and the theoretical power lines are expected.
		assertEquals(Arrays.asList(xy(curve.getJSONObject("activePower"), "", 1, false), xy(curve.getJSONObject("theoryPower"), "", 1, false)),
				series(a));
	}

	@Test
	public void fullScreenShowsTheSameChartAndLegend() throws Exception {
		Activity a = fromMenu("admin", "admin123", 3);
		click(a, R.id.vp_ibtn_fdlfx);
		// Part 2 selects the all-years generation view before going full screen.
		tapSegment(a.findViewById(R.id.btn_daily), 2);
		settle();
		Ui.click(a, R.id.legend);
		Ui.click(a, R.id.btn_top_bar_fullscreen);
		Activity f = Ui.next(a);
		assertEquals(series(a), series(f));
		// The full-screen copy has its own view ids: legend for the legend and legend_name for the
		// unit.
		assertEquals(legend(a.findViewById(R.id.legend_view)), legend(f.findViewById(R.id.legend)));
		assertEquals("单位：万kWh", Ui.text(f, R.id.legend_name));
	}

	@Test
	public void stationDetailOpensTheTrendOfItsStation() throws Exception {
		Activity main = main("geren", "geren123", 1);
		ListView lv = (ListView) main.findViewById(R.id.stationlist);
		// Opens the station detail from the main list. Position 1 is expected to be PS003, as the
		// station name asserted below shows.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Activity d = Ui.next(main);
		settle();
		Ui.click(d, R.id.ibtn_yyfx);
		Activity a = Ui.next(d);
		settle();
		assertEquals("年发电趋势", Ui.text(a, R.id.tv_top_bar_title));
		assertEquals(names("PS003").get(0), Ui.text(a, R.id.station_name));
		// Opened from the detail page, the trend hides the period control.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_daily).getVisibility());
		JSONArray years = reply("getgenercapactrend", "psID", "PS003").getJSONObject("data").getJSONArray("years");
		List<Map<String, Float>> trend = new ArrayList<Map<String, Float>>();
		for (int i = 0; i < years.length(); i++)
			trend.add(xy(years.getJSONObject(i), "月", 1, true));
		assertEquals(trend, series(a));
	}

	@Test
	public void menuWithoutStationsOpensNothing() throws Exception {
		JSONObject c = reply("requestcaptcha", "phone", "13600000009");
		// Registers a fresh account through a server captcha, so it owns no station.
		reply("registeruser", "email", "new@pv.example", "phone", "13600000009", "password", "new123", "captcha", c.getString("captcha"));
		// A count of 0 stations is already met, so the wait ends at once.
		Activity main = main("13600000009", "new123", 0);
		MainActivity.menuFragment.getView().findViewById(R.id.btn_menu_yyfx).performClick();
		assertEquals("您还没有电站", Ui.toast());
		// The menu shows a toast and starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
