/*
 * Builds requests for several station statistics calls and turns their JSON replies into
 * hellocharts combo column and line chart data. getData picks a server function from the pager
 * button id, and loadData sends it with the dates and station ids from ChartOpt through a
 * NetworkTask that uses the Context as its callback. A reply string is later passed to
 * getChartData, which picks a parser by ChartOpt.iVpBtnId and, for the first three pages, by
 * iSegBtnId. ChartOpt is shared mutable state: the parsers read its colors, flags and legend
 * titles and write back numberOfLines, numSubcolumns, legendTitles and isUnitConversion, so read
 * those only after getChartData returns. getChartData turns any exception thrown while parsing
 * into an empty chart.
 */
package com.ht.saae.biz;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.ht.saae.R;
import com.ht.saae.entity.StationItem;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.webservice.HTWebServiceCallBack;
import com.ht.saae.webservice.NetworkTask;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationAnalysisBiz {

	/**
	 * Carries the options and request state shared by the screen and this class; one instance is
	 * read and rewritten on every request and parse.
	 */
	public static class ChartOpt implements Serializable {

		private static final long serialVersionUID = 1L;
		public Context mContext;
		public int maxNumberOfLines = 6;
		public boolean isCubic = false;
		public boolean hasPoints = true;
		public int maxValue = 100;
		public int numberOfPoints;
		/**
		 * Seven colors. Parsers index this array by group or year position, so a reply with more
		 * than seven groups throws ArrayIndexOutOfBoundsException, which getChartData turns into
		 * an empty chart.
		 */
		public int[] colors = new int[] { Color.parseColor("#fe6f5e"), Color.parseColor("#5bb0f1"),
				Color.parseColor("#ffde00"), Color.parseColor("#ffa516"), Color.parseColor("#c997dc"),
				Color.parseColor("#5dda8e"), Color.parseColor("#ed270d"), };
		/**
		 * Defaults select the daily segment and the single-station hours page.
		 */
		public int iSegBtnId = R.id.btn_daily;
		public int iVpBtnId = R.id.vp_ibtn_dxxsfx;
		public boolean isUnitConversion = false;

		/**
		 * Sent to the server as the station filter. The trend and load-curve requests use only the
		 * first id, so the list must not be empty for them; get(0) throws otherwise.
		 */
		public ArrayList<String> stationIds = new ArrayList<String>();

		/**
		 * getChartData copies each station's name into legendTitles in list order.
		 */
		public LinkedList<StationItem> stationList = new LinkedList<StationItem>();
		public LinkedList<String> legendTitles = new LinkedList<String>();
		
		/**
		 * Set to today by the initializer below: year like "2024" style four digits, month
		 * zero-padded (March becomes "03"), date as yyyy-MM-dd.
		 */
		public String year;
		public String month;
		public String date;
		
		/**
		 * Rewritten by getChartData for each chart type so the view knows how many lines and
		 * subcolumns the legend covers.
		 */
		public int numberOfLines;
		public int numSubcolumns;

		/**
		 * 初始化数据
		 */
		{
			final Calendar calendar = Calendar.getInstance();
			year = String.format("%d", calendar.get(Calendar.YEAR));
			month = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
			date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

			numberOfLines = 0;
			numSubcolumns = 1;
			numberOfPoints = 1;
		}

	}

	private Context mContext;
	private ChartOpt mChartOpt;

	/**
	 * The context must implement HTWebServiceCallBack, because loadData casts it to that type.
	 */
	public OperationAnalysisBiz(Context context, ChartOpt chartOpt) {
		this.mContext = context;
		this.mChartOpt = chartOpt;
	}

	/**
	 * 根据ViewPager的每一页catalog下的View载入对应的数据
	 * 
	 * @param id
	 *            int
	 */
	public void getData(int id) {
		// 不需要3次贝塞尔曲线平滑处理
		mChartOpt.isCubic = false;
		// 不需要单位转换
		mChartOpt.isUnitConversion = false;
		// Both flags are reset first so only the load-curve page keeps cubic smoothing; an unknown
		// id sends no request but still resets them.
		switch (id) {
		case R.id.vp_ibtn_dxxsfx:
			// 单厂(站)效小时分析加载数据
			loadData("getequusehours");
			break;
		case R.id.vp_ibtn_fdlfx:
			// 发电量统计加载数据
			loadData("getgenercapac");
			break;
		case R.id.vp_ibtn_xtxlfx:
			// 系统效率统计加载数据
			loadData("getoveralleffic");
			break;
		case R.id.vp_ibtn_nfdqs:
			// 年发电量趋势加载数据
			loadData("getgenercapactrend");
			break;
		case R.id.vp_ibtn_rfhqx:
			// 日负荷曲线加载数据
			// 需要3次贝塞尔曲线平滑处理
			mChartOpt.isCubic = true;
			loadData("getloadcurve");
			break;
		default:
			break;
		}
	}

	/**
	 * 从服务器加载数据
	 * 
	 * @param functionName
	 *            Server Api Name
	 */
	private void loadData(String functionName) {
		// uid and token must stay the first two pairs, because the log call below skips exactly
		// two entries.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// warp in_info with uid & token
		nvps.add(new BasicNameValuePair("uid", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.UID)));
		nvps.add(new BasicNameValuePair("token", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.TOKEN)));
		nvps.add(new BasicNameValuePair("year", mChartOpt.year));
		nvps.add(new BasicNameValuePair("month", mChartOpt.month));
		nvps.add(new BasicNameValuePair("day", mChartOpt.date));
		// Trend and load-curve calls take a single station as psID; the others send every id,
		// trimmed and comma-joined, as psIDArray.
		if (functionName.equals("getgenercapactrend") || functionName.equals("getloadcurve")) {
			nvps.add(new BasicNameValuePair("psID", mChartOpt.stationIds.get(0)));
		} else {
			StringBuilder builder = new StringBuilder();
			for (String str : mChartOpt.stationIds) {
				builder.append(str.trim());
				builder.append(",");
			}
			String psIDArray = builder.toString();
			// Drops the trailing comma: ids " a" and "b " build "a,b," of length 4, and
			// substring(0, 3) gives "a,b". With no ids the length is 0, so it is raised to 1 to
			// keep the end index from going to -1.
			int endIndex = psIDArray.length();
			if (endIndex == 0) {
				endIndex = 1;
			}

			psIDArray = psIDArray.substring(0, endIndex - 1);
			nvps.add(new BasicNameValuePair("psIDArray", psIDArray));
		}
		// 日志中不输出uid和token
		Log.d(OperationAnalysisBiz.class.getSimpleName(), nvps.subList(2, nvps.size()).toString());
		// mContext is cast here, so a context that does not implement HTWebServiceCallBack throws
		// ClassCastException. The function name goes to the task with the parameters.
		new NetworkTask((HTWebServiceCallBack) mContext, functionName).execute(nvps.toArray(new NameValuePair[] {}));
	}

	/**
	 * 单厂(站)效小时分析生成柱状折线混合图表数据
	 * 
	 * @param jsonResult
	 *            JSON String
	 * @return Chart数据对象
	 * @throws Exception
	 */
	public ComboLineColumnChartData getDxxxsfxColumnChartData(String jsonResult) throws Exception {
		// getJSONObject and getJSONArray throw JSONException when "result" or "data" is missing. A
		// non-zero errCode returns the empty chart built below.
		JSONObject jsonObj = new JSONObject(jsonResult);
		JSONObject result = jsonObj.getJSONObject("result");
		JSONArray data = jsonObj.getJSONArray("data");
		String errCode = result.getString("errCode");
		ComboLineColumnChartData chartData = generatorEmptyData();

		/** basevalue is define positive base line of columns chart */
		chartData.getColumnChartData().getBaseValue();
		if ("0".equals(errCode)) {
			// The segment id picks the key read inside each data element. The yearly case passes
			// -1, but the handlers ignore baseValue. An unknown segment id returns the empty
			// chart.
			switch (mChartOpt.iSegBtnId) {
			case R.id.btn_daily:
				chartData = handleDxxsfxComboChartData(data, "day", 1, mContext.getString(R.string.daily));
				break;
			case R.id.btn_monthly:
				chartData = handleDxxsfxComboChartData(data, "month", 1, mContext.getString(R.string.monthly));
				break;
			case R.id.btn_yearly:
				chartData = handleDxxsfxComboChartData(data, "year", -1, mContext.getString(R.string.yearly));
				break;
			default:
				break;
			}
		}

		return chartData;
	}

	/**
	 * 发电量统计生成柱状折线混合图表数据
	 * 
	 * @param jsonResult
	 *            JSON String
	 * @return Chart数据对象
	 * @throws Exception
	 */
	public ComboLineColumnChartData getFdlfxColumnChartData(String jsonResult) throws Exception {
		// Same flow as the hours chart, but the reply becomes grouped columns only.
		JSONObject jsonObj = new JSONObject(jsonResult);
		JSONObject result = jsonObj.getJSONObject("result");
		JSONArray data = jsonObj.getJSONArray("data");
		String errCode = result.getString("errCode");
		ComboLineColumnChartData chartData = generatorEmptyData();

		/** basevalue is define positive base line of columns chart */
		chartData.getColumnChartData().getBaseValue();
		if ("0".equals(errCode)) {
			switch (mChartOpt.iSegBtnId) {
			case R.id.btn_daily:
				chartData = handleColumnChartData2(data, "day", 1, mContext.getString(R.string.daily));
				break;
			case R.id.btn_monthly:
				chartData = handleColumnChartData2(data, "month", 1, mContext.getString(R.string.monthly));
				break;
			case R.id.btn_yearly:
				chartData = handleColumnChartData2(data, "year", -1, mContext.getString(R.string.yearly));
				break;
			default:
				break;
			}
		}

		return chartData;
	}

	/**
	 * 系统效率统计生成柱状折线混合图表数据
	 * 
	 * @param jsonResult
	 *            JSON String
	 * @return Chart数据对象
	 * @throws Exception
	 */
	public ComboLineColumnChartData getXtxlfxLineChartData(String jsonResult) throws Exception {
		// Same flow again, but each station becomes one line.
		ComboLineColumnChartData chartData = generatorEmptyData();
		JSONObject jsonObj = new JSONObject(jsonResult);
		JSONObject result = jsonObj.getJSONObject("result");
		JSONArray data = jsonObj.getJSONArray("data");
		String errCode = result.getString("errCode");

		if ("0".equals(errCode)) {
			switch (mChartOpt.iSegBtnId) {
			case R.id.btn_daily:
				chartData = handleLineChartData(data, "day", 1, mContext.getString(R.string.daily));
				break;
			case R.id.btn_monthly:
				chartData = handleLineChartData(data, "month", 1, mContext.getString(R.string.monthly));
				break;
			case R.id.btn_yearly:
				chartData = handleLineChartData(data, "year", -1, mContext.getString(R.string.yearly));
				break;
			default:
				break;
			}
		}

		return chartData;
	}

	/**
	 * Entry point for a reply string: it rebuilds the legend from stationList, sets default
	 * counters of no lines and one subcolumn per station, then lets each page adjust them around
	 * its parser.
	 */
	public ComboLineColumnChartData getChartData(String jsonResult) {
		mChartOpt.legendTitles.clear();
		for (int i = 0; i < mChartOpt.stationList.size(); ++i) {
			mChartOpt.legendTitles.add(mChartOpt.stationList.get(i).getName());
		}
		mChartOpt.numberOfLines = 0;
		mChartOpt.numSubcolumns = mChartOpt.stationIds.size();
		ComboLineColumnChartData chartData;
		try {
			switch (mChartOpt.iVpBtnId) {
			case R.id.vp_ibtn_dxxsfx:
				// 单厂(站)效小时分析加载数据
				if (mChartOpt.legendTitles.size() > 1) {
					mChartOpt.legendTitles.add(mContext.getString(R.string.chart_avg));
				}
				chartData = getDxxxsfxColumnChartData(jsonResult);
				break;
			case R.id.vp_ibtn_fdlfx:
				// 发电量统计加载数据
				chartData = getFdlfxColumnChartData(jsonResult);
				break;
			case R.id.vp_ibtn_xtxlfx:
				// Efficiency is drawn as one line per station and no columns.
				mChartOpt.numberOfLines = mChartOpt.stationIds.size();
				mChartOpt.numSubcolumns = 0;
				// 系统效率统计加载数据
				chartData = getXtxlfxLineChartData(jsonResult);
				break;
			case R.id.vp_ibtn_nfdqs:
				// The trend legend is rebuilt by the parser from year strings. Every year but the
				// last becomes a subcolumn, so three years give 2 subcolumns and 1 line, and no
				// years would give -1, clamped to 0.
				mChartOpt.legendTitles.clear();
				// 年发电量趋势加载数据
				chartData = handleNfdqsComboChartData(jsonResult, 1, mContext.getString(R.string.monthly));
				mChartOpt.numberOfLines = 1;
				mChartOpt.numSubcolumns = mChartOpt.legendTitles.size() - 1;

				if (mChartOpt.numSubcolumns < 0) {
					mChartOpt.numSubcolumns = 0;
				}
				break;
			case R.id.vp_ibtn_rfhqx:
				// 日负荷曲线加载数据
				mChartOpt.numberOfLines = 2;
				mChartOpt.numSubcolumns = 0;
				mChartOpt.legendTitles.clear();
				mChartOpt.legendTitles.add(mContext.getString(R.string.chart_rfhqx_dqfdgl));
				mChartOpt.legendTitles.add(mContext.getString(R.string.chart_rfhqx_llfdgl));
				chartData = handleRfhqxLineChartData(jsonResult, 1, "");
				break;
			default:
				chartData = generatorEmptyData();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			chartData = generatorEmptyData();
		}

		return chartData;
	}

	/**
	 * 处理服务器返回数据转化为数据图表数据
	 * 
	 * @param dataArray
	 *            JSONArray 数据
	 * @param dayMonthYear
	 *            String
	 * @param baseValue
	 *            int, unused
	 * @return 数据图表数据
	 * @throws Exception
	 */
	public ComboLineColumnChartData handleColumnChartData2(final JSONArray dataArray, final String dayMonthYear,
			int baseValue, final String unit) throws Exception {
		// The columns list and axis label list are the live lists inside the chart, so adding to
		// them fills the returned chart.
		ComboLineColumnChartData data = generatorEmptyData();
		List<Column> columns = data.getColumnChartData().getColumns();
		data.getLineChartData().getLines();
		List<AxisValue> axisValueList = data.getAxisXBottom().getValues();

		List<SubcolumnValue> values;
		Column column;
		SubcolumnValue scv;

		// 生成X轴标注并且统计各图数据
		final List<List<String>> xValueSets = new ArrayList<List<String>>();
		final HashSet<String> xValueHashSet = new HashSet<String>();
		// Fills the axis labels with the sorted union of all x values and records each group's own
		// x list, whose positions line up with its y values.
		ArrayList<String> xValueArrays = generatorXAxis(dataArray, dayMonthYear, unit, axisValueList, xValueSets, xValueHashSet);
		// The largest y over every group decides the unit scaling below.
		float maxValue = 0F;
		for (int i = 0; i < dataArray.length(); ++i) {
			JSONObject dayObj = (JSONObject) dataArray.get(i);
			JSONArray dayArray = dayObj.getJSONObject(dayMonthYear).getJSONArray("y");
			for (int j = 0; j < dayArray.length(); ++j) {
				float itemValue = parseFloat(dayArray.getString(j));
				if (maxValue < itemValue) {
					maxValue = itemValue;
				}
			}
		}

		// Chinese locales divide by 10000 once the maximum passes 100000, others by 1000 once it
		// passes 10000. Example: a maximum of 250000 in Chinese shows 25, a maximum of 25000
		// elsewhere also shows 25. isUnitConversion tells the view a scaled unit is in use.
		float converTimes = 1F;
		boolean isZh = CommonUtil.isZh(mContext);
		if (isZh && maxValue > 100000) {
			converTimes = 10000F;
		}
		if (!isZh && maxValue > 10000) {
			converTimes = 1000F;
		}
		mChartOpt.isUnitConversion = converTimes > 1F;
		// One column per axis label, one subcolumn per group colored by group index. A group
		// without that label gets 0: groups with x "01","02" and "02","03" make axis 01, 02, 03,
		// and the "01" column holds the first group's value and a 0.
		for (int i = 0; i < axisValueList.size(); ++i) {
			values = new ArrayList<SubcolumnValue>();
			column = new Column(values);
			column.setHasLabelsOnlyForSelected(true);

			columns.add(column);

			for (int j = 0; j < dataArray.length(); ++j) {
				JSONObject dayObj = (JSONObject) dataArray.get(j);
				JSONArray dayArray = dayObj.getJSONObject(dayMonthYear).getJSONArray("y");
				float yValue = 0F;
				List<String> set = xValueSets.get(j);
				String xItem = xValueArrays.get(i);
				if (set.contains(xItem)) {
					int indexValue = set.indexOf(xItem);
					// indexOf finds the first match, so a repeated label in one group only ever
					// shows its first y value.
					yValue = parseFloat(dayArray.getString(indexValue));
				}

				scv = new SubcolumnValue(yValue / converTimes, mChartOpt.colors[j]);
				values.add(scv);
			}
		}

		return data;
	}

	/**
	 * 收集各组X值, 生成排序后的X轴标注
	 * 
	 * @param dataArray
	 *            JSONArray 数据
	 * @param dayMonthYear
	 *            分组键, 为null时直接读取"x"
	 * @param unit
	 *            标注单位
	 * @param axisValueList
	 *            X轴标注列表
	 * @param xValueSets
	 *            每组的X值
	 * @param xValueHashSet
	 *            全部X值
	 * @return 排序后的X值
	 * @throws JSONException
	 */
	private ArrayList<String> generatorXAxis(JSONArray dataArray, String dayMonthYear, final String unit,
			List<AxisValue> axisValueList, List<List<String>> xValueSets, HashSet<String> xValueHashSet)
					throws JSONException {
		// A null key reads "x" directly from each element, as the load-curve parser needs.
		for (int i = 0; i < dataArray.length(); ++i) {
			final JSONObject dayObj = (JSONObject) dataArray.get(i);
			final JSONArray xDayArray;
			if (dayMonthYear != null) {
				xDayArray = dayObj.getJSONObject(dayMonthYear).getJSONArray("x");
			} else {
				xDayArray = dayObj.getJSONArray("x");
			}

			final List<String> xDayValues = new ArrayList<String>();
			for (int j = 0; j < xDayArray.length(); ++j) {
				String jsonValue = xDayArray.getString(j);
				// Every label keeps its slot in the per-group list, so a label's position there is
				// its value's position in "y". Null and empty labels never reach the axis.
				xDayValues.add(jsonValue);
				if (jsonValue != null && !jsonValue.isEmpty()) {
					xValueHashSet.add(jsonValue);
				}
			}

			xValueSets.add(xDayValues);
		}

		// Labels sort as strings, so "10" comes before "9" unless the server pads them; the axis
		// position k is each label's index in this sorted list.
		final ArrayList<String> xValueArrays = new ArrayList<String>(xValueHashSet);
		Collections.sort(xValueArrays);

		for (int k = 0; k < xValueArrays.size(); ++k) {
			// Each label is the x text followed by the unit text.
			axisValueList.add(new AxisValue(k).setLabel(String.format("%s%s", xValueArrays.get(k), unit)));
		}
		return xValueArrays;
	}

	/**
	 * 处理服务器返回数据转化为数据图表数据
	 * 
	 * @param dataArray
	 *            JSONArray 数据
	 * @param dayMonthYear
	 *            String
	 * @param baseValue
	 *            int, unused
	 * @return 数据图表数据
	 * @throws Exception
	 */
	public ComboLineColumnChartData handleColumnChartData(final JSONArray dataArray, final String dayMonthYear,
			int baseValue, final String unit) throws Exception {
		// Positional variant: column j gathers the j-th value of every group, and the axis is
		// taken from the group with the most x entries.
		ComboLineColumnChartData data = generatorEmptyData();
		List<Column> columns = data.getColumnChartData().getColumns();
		data.getLineChartData().getLines();
		List<AxisValue> axisValueList = data.getAxisXBottom().getValues();

		List<List<SubcolumnValue>> dataSet = new ArrayList<List<SubcolumnValue>>();
		List<SubcolumnValue> values;
		Column column;
		SubcolumnValue scv;

		// 生成X轴标注并且统计各图数据
		for (int i = 0; i < dataArray.length(); ++i) {
			final JSONObject dayObj = (JSONObject) dataArray.get(i);
			final JSONObject YDayObj = dayObj.getJSONObject(dayMonthYear);
			final JSONArray xDayArray = YDayObj.getJSONArray("x");
			final JSONArray yDayArray = YDayObj.getJSONArray("y");

			// 判断是否需要重新建立X坐标
			final boolean isNeedAddXAxisValue = (axisValueList.size() < xDayArray.length());
			if (isNeedAddXAxisValue) {
				axisValueList.clear();
			}
			for (int j = 0; j < xDayArray.length(); ++j) {
				if (isNeedAddXAxisValue) {
					axisValueList.add(new AxisValue(j).setLabel(String.format("%s%s", xDayArray.getString(j), unit)));
				}

				values = null;
				// Columns are created as needed, so later columns may hold fewer subcolumns when
				// groups differ in length.
				if (dataSet.size() > j) {
					values = dataSet.get(j);
				}
				if (values == null) {
					values = new ArrayList<SubcolumnValue>();
					dataSet.add(values);
				}
				// y must be at least as long as x or getString throws JSONException; subcolumn
				// color follows the group index.
				scv = new SubcolumnValue(parseFloat(yDayArray.getString(j)), mChartOpt.colors[i]);

				values.add(scv);
			}
		}

		// 根据数据图生成图标数据
		for (List<SubcolumnValue> items : dataSet) {
			column = new Column(items);
			columns.add(column);
		}

		return data;
	}

	/**
	 * 处理服务器返回数据转化为数据图表数据
	 * 
	 * @param dataArray
	 *            JSONArray 数据
	 * @param dayMonthYear
	 *            String
	 * @param baseValue
	 *            int, unused
	 * @return 数据图表数据
	 * @throws Exception
	 */
	public ComboLineColumnChartData handleLineChartData(final JSONArray dataArray, final String dayMonthYear,
			int baseValue, final String unit) throws Exception {
		ComboLineColumnChartData data = generatorEmptyData();
		data.getColumnChartData().getColumns();

		List<Line> lines = data.getLineChartData().getLines();
		Line line;

		List<AxisValue> axisValueList = data.getAxisXBottom().getValues();

		List<PointValue> pointValues = null;
		PointValue pointValue;

		// 透明的占位线条
		pointValues = new ArrayList<PointValue>();
		line = new Line(pointValues);
		line.setColor(Color.TRANSPARENT);
		lines.add(line);

		pointValues.add(new PointValue(0, 0));
		pointValues.add(new PointValue(1, 0));
		lines.add(line);

		// 生成X轴标注并且统计各图数据
		final List<List<String>> xValueSets = new ArrayList<List<String>>();
		final HashSet<String> xValueHashSet = new HashSet<String>();
		ArrayList<String> xValueArrays = generatorXAxis(dataArray, dayMonthYear, unit, axisValueList, xValueSets, xValueHashSet);
		// One line per group, colored by group index. A point is added only where the group has
		// that label, at the label's sorted axis position; no unit scaling is applied here.
		for (int i = 0; i < dataArray.length(); ++i) {
			final JSONObject dayObj = (JSONObject) dataArray.get(i);
			final JSONArray yDayArray = dayObj.getJSONObject(dayMonthYear).getJSONArray("y");

			pointValues = new ArrayList<PointValue>();
			line = new Line(pointValues);
			lines.add(line);

			line.setHasLabelsOnlyForSelected(true);
			line.setColor(mChartOpt.colors[i]);
			line.setCubic(mChartOpt.isCubic);
			line.setHasPoints(mChartOpt.hasPoints);
			line.setPointRadius(3);
			line.setHasLines(true);

			for (int j = 0; j < xValueArrays.size(); ++j) {
				List<String> set = xValueSets.get(i);
				String xItem = xValueArrays.get(j);
				if (set.contains(xItem)) {
					int indexValue = set.indexOf(xItem);
					float yValue = parseFloat(yDayArray.getString(indexValue));
					pointValue = new PointValue(j, yValue);
					pointValues.add(pointValue);
				}
			}
		}

		return data;
	}

	/**
	 * Treats null or empty as 0. Any other non-numeric text throws NumberFormatException, which
	 * getChartData turns into an empty chart.
	 */
	private float parseFloat(final String text) {
		String notEmptyItemValue = text;
		if (notEmptyItemValue == null || notEmptyItemValue.isEmpty()) {
			notEmptyItemValue = "0";
		}

		return Float.parseFloat(notEmptyItemValue);
	}

	/**
	 * 处理服务器返回数据转化为数据图表数据
	 * 
	 * @param jsonResult
	 *            JSON String
	 * @param baseValue
	 *            int, unused
	 * @return 数据图表数据
	 * @throws Exception
	 */
	public ComboLineColumnChartData handleRfhqxLineChartData(final String jsonResult, int baseValue, final String unit)
			throws Exception {
		ComboLineColumnChartData data = generatorEmptyData();
		final List<Line> lines = data.getLineChartData().getLines();
		final List<AxisValue> axisValueList = data.getAxisXBottom().getValues();

		// Here "data" is an object holding activePower and theoryPower, each with its own
		// top-level x and y arrays.
		JSONObject jsonObj = new JSONObject(jsonResult);
		JSONObject result = jsonObj.getJSONObject("result");
		JSONObject dataObj = jsonObj.getJSONObject("data");
		JSONObject activePowerObj = dataObj.getJSONObject("activePower");
		JSONObject theoryPowerObj = dataObj.getJSONObject("theoryPower");
		result.getString("errCode");

		// Wrapping both series in an array lets generatorXAxis process them with a null key; their
		// order sets colors[0] and colors[1] and matches the legend titles.
		JSONArray dataArray = new JSONArray();
		// 先添加当前电力再添加理论电力
		dataArray.put(activePowerObj);
		dataArray.put(theoryPowerObj);

		// 生成X轴标注并且统计各图数据
		final List<List<String>> xValueSets = new ArrayList<List<String>>();
		final HashSet<String> xValueHashSet = new HashSet<String>();
		generatorXAxis(dataArray, null, unit, axisValueList, xValueSets, xValueHashSet);
		float maxValue = 0;
		for (int i = 0; i < dataArray.length(); ++i) {
			JSONObject dayObj = (JSONObject) dataArray.get(i);
			JSONArray dayArray = dayObj.getJSONArray("y");
			for (int j = 0; j < dayArray.length(); ++j) {
				float itemValue = parseFloat(dayArray.getString(j));
				if (maxValue < itemValue) {
					maxValue = itemValue;
				}
			}
		}

		// Only one threshold applies here, whatever the locale: a maximum of 15000 becomes 15
		// after dividing by 1000.
		float converTimes = 1F;
		if (maxValue > 10000) {
			converTimes = 1000F;
		}
		mChartOpt.isUnitConversion = converTimes > 1F;
		// 生成图表数据
		for (int i = 0; i < dataArray.length(); ++i) {
			JSONObject dayObj = dataArray.getJSONObject(i);
			JSONArray xDayArray = dayObj.getJSONArray("x");
			JSONArray yDayArray = dayObj.getJSONArray("y");

			List<PointValue> pointValues = new ArrayList<PointValue>();
			Line line = new Line(pointValues);
			line.setColor(mChartOpt.colors[i]);
			line.setCubic(mChartOpt.isCubic);

			line.setHasPoints(mChartOpt.hasPoints);
			line.setPointRadius(3);
			line.setHasLabelsOnlyForSelected(true);
			line.setHasLines(true);
			lines.add(line);

			// Points use their position in the series' own x array as the x coordinate; y must be
			// at least as long as x.
			for (int j = 0; j < xDayArray.length(); ++j) {
				pointValues.add(new PointValue(j, parseFloat(yDayArray.getString(j)) / converTimes));
			}
		}

		return data;
	}

	/**
	 * 处理服务器返回数据转化为数据图表数据
	 * 
	 * @param dataArray
	 *            JSON dataArray
	 * @param baseValue
	 *            int, unused
	 * @return 数据图表数据
	 * @throws Exception
	 */
	public ComboLineColumnChartData handleDxxsfxComboChartData(final JSONArray dataArray, final String dayMonthYear,
			int baseValue, final String unit) throws Exception {
		ComboLineColumnChartData data = generatorEmptyData();
		List<Column> columns = data.getColumnChartData().getColumns();
		List<Line> lines = data.getLineChartData().getLines();
		List<AxisValue> axisValueList = data.getAxisXBottom().getValues();

		SubcolumnValue scv;

		// 生成X轴标注并且统计各图数据
		final List<List<String>> xValueSets = new ArrayList<List<String>>();
		final HashSet<String> xValueHashSet = new HashSet<String>();
		ArrayList<String> xValueArrays = generatorXAxis(dataArray, dayMonthYear, unit, axisValueList, xValueSets, xValueHashSet);
		List<PointValue> pointValues = new ArrayList<PointValue>();
		// With more than one group the last one is the average series, drawn as the line: 3 groups
		// give 2 column groups and a line colored colors[2]. A single group stays as columns, and
		// the line color becomes colors[1].
		int groupLen = dataArray.length();
		if (groupLen > 1) {
			--groupLen;
		}
		Line line = new Line(pointValues);
		lines.add(line);

		int lineColor = mChartOpt.colors[groupLen];
		line.setColor(lineColor);
		line.setHasLabelsOnlyForSelected(true);

		line.setCubic(mChartOpt.isCubic);
		line.setHasPoints(mChartOpt.hasPoints);
		line.setPointRadius(3);
		line.setHasLines(true);

		// One column per sorted axis label, holding one subcolumn per station group; a missing
		// label gives 0. No unit scaling is applied here.
		for (int i = 0; i < axisValueList.size(); ++i) {
			List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
			Column column = new Column(values);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);

			float sum = 0F;
			for (int j = 0; j < groupLen; ++j) {
				JSONObject dayObj = (JSONObject) dataArray.get(j);
				JSONArray dayArray = dayObj.getJSONObject(dayMonthYear).getJSONArray("y");
				float yValue = 0F;
				List<String> set = xValueSets.get(j);
				String xItem = xValueArrays.get(i);
				if (set.contains(xItem)) {
					int indexValue = set.indexOf(xItem);
					yValue = parseFloat(dayArray.getString(indexValue));
				}

				scv = new SubcolumnValue(yValue, mChartOpt.colors[j]);
				values.add(scv);
				sum += yValue;
			}
			// A line point is added only where the average series has the label, so missing labels
			// leave gaps at their axis positions.
			if (mChartOpt.legendTitles.size() > 1) {
				// 添加折线数据
				JSONObject dayObj = (JSONObject) dataArray.get(groupLen);
				JSONArray dayArray = dayObj.getJSONObject(dayMonthYear).getJSONArray("y");
				List<String> set = xValueSets.get(groupLen);
				String xItem = xValueArrays.get(i);
				if (set.contains(xItem)) {
					int indexValue = set.indexOf(xItem);
					pointValues.add(new PointValue(i, parseFloat(dayArray.getString(indexValue))));
				}
			}
		}

		return data;
	}

	/**
	 * 处理服务器返回数据转化为数据图表数据
	 * 
	 * @param jsonResult
	 *            JSON String
	 * @param baseValue
	 *            int, unused
	 * @return 数据图表数据
	 * @throws Exception
	 */
	public ComboLineColumnChartData handleNfdqsComboChartData(final String jsonResult, int baseValue,
			final String unit) throws Exception {
		ComboLineColumnChartData data = generatorEmptyData();
		List<Column> columns = data.getColumnChartData().getColumns();
		List<Line> lines = data.getLineChartData().getLines();
		List<AxisValue> axisValueList = data.getAxisXBottom().getValues();

		JSONObject jsonObj = new JSONObject(jsonResult);
		jsonObj.getJSONObject("result");
		JSONObject dataObj = jsonObj.getJSONObject("data");
		// Each element of data.years is expected to hold "year", "x" month numbers and "y" values.
		JSONArray dataArray = dataObj.getJSONArray("years");

		int groupLen = dataArray.length();
		// One to six years get a fixed twelve-month axis and data. With none or more years the
		// chart stays empty.
		if (groupLen <= 6 && groupLen > 0) {
			for (int k = 0; k < 12; ++k) {
				// Axis labels are "1" through "12" followed by the unit, at positions 0 to 11.
				axisValueList.add(new AxisValue(k).setLabel(String.format("%d%s", k + 1, unit)));
			}

			// 生成图例名称集合
			for (int i = 0; i < groupLen; ++i) {
				final JSONObject dayObj = (JSONObject) dataArray.get(i);
				// Year strings are added to the legend that getChartData cleared just before,
				// giving one title per year.
				mChartOpt.legendTitles.add(dayObj.getString("year"));
			}

			float maxValue = 0F;

			// Same locale-based scaling as the column chart, taken over every year, including the
			// last.
			for (int i = 0; i < dataArray.length(); ++i) {
				JSONObject dayObj = (JSONObject) dataArray.get(i);
				JSONArray dayArray = dayObj.getJSONArray("y");
				for (int j = 0; j < dayArray.length(); ++j) {
					float itemValue = parseFloat(dayArray.getString(j));
					if (maxValue < itemValue) {
						maxValue = itemValue;
					}
				}
			}
			float converTimes = 1F;
			boolean isZh = CommonUtil.isZh(mContext);
			if (isZh && maxValue > 100000) {
				converTimes = 10000F;
			}
			if (!isZh && maxValue > 10000) {
				converTimes = 1000F;
			}
			mChartOpt.isUnitConversion = converTimes > 1F;

			// 生成柱状图数据
			for (int i = 0; i < axisValueList.size(); ++i) {
				List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
				Column column = new Column(values);
				column.setHasLabelsOnlyForSelected(true);
				columns.add(column);

				// Every year but the last becomes a subcolumn, colored by its year position.
				for (int j = 0; j < groupLen - 1; ++j) {
					JSONObject dayObj = (JSONObject) dataArray.get(j);
					JSONArray dayArray = dayObj.getJSONArray("y");
					JSONArray dayArrayX = dayObj.getJSONArray("x");
					float yValue = 0F;
					// Months are expected to be contiguous from the first x value. Example: x
					// "03","04","05" gives base 3 and end 5; April (i = 3) reads offset 1, finds
					// "04" and takes y[1]. If the entry at that offset is not the zero-padded
					// month, as with a gap in x, the value stays 0.
					if (dayArrayX != null && dayArrayX.length() > 0) {
						int baseDateValue = (int) parseFloat(dayArrayX.getString(0));
						int endDateValue = (int) parseFloat(dayArrayX.getString(dayArrayX.length() - 1));
						if (i + 1 >= baseDateValue && i < endDateValue) {
							String dateString = String.format("%02d", i + 1);
							String xDateString = dayArrayX.getString(i + 1 - baseDateValue);
							if (xDateString.equals(dateString)) {
								yValue = parseFloat(dayArray.getString(i + 1 - baseDateValue));
							}
						}
					}

					values.add(new SubcolumnValue(yValue / converTimes, mChartOpt.colors[j]));
				}
			}

			// A transparent cubic line with twelve points at y 0 is added before the last year's
			// line.
			List<PointValue> pointValues = new ArrayList<PointValue>();
			Line line = new Line(pointValues);
			lines.add(line);

			line.setColor(Color.TRANSPARENT);
			line.setCubic(true);
			line.setHasPoints(false);
			line.setHasLines(true);
			for (int i = 0; i < 12; ++i) {
				pointValues.add(new PointValue(i, 0F));
			}

			pointValues = new ArrayList<PointValue>();
			line = new Line(pointValues);
			lines.add(line);

			// The last year is drawn as the visible line, using the color index that follows the
			// subcolumns.
			int lineColor = mChartOpt.colors[groupLen - 1];
			line.setColor(lineColor);
			line.setHasLabelsOnlyForSelected(true);

			line.setCubic(mChartOpt.isCubic);
			line.setHasPoints(mChartOpt.hasPoints);
			line.setPointRadius(3);
			line.setHasLines(true);

			// 添加折线数据
			final JSONObject dayObj = (JSONObject) dataArray.get(groupLen - 1);
			final JSONArray xDayArray = dayObj.getJSONArray("x");
			final JSONArray yDayArray = dayObj.getJSONArray("y");

			// Empty y entries are skipped, leaving gaps. The month number minus 1 gives the axis
			// position, so "07" plots at 6.
			for (int j = 0; j < xDayArray.length(); ++j) {
				String itemValue = yDayArray.getString(j);
				if (itemValue == null || itemValue.isEmpty()) {
					continue;
				}

				pointValues.add(new PointValue(parseFloat(xDayArray.getString(j)) - 1, parseFloat(itemValue)
						/ converTimes));
			}
		}

		return data;
	}

	/**
	 * 初始化统计分析图形图表
	 * 
	 * @return Grid chart
	 */
	private ComboLineColumnChartData generatorEmptyData() {
		// Each call builds a fresh chart with empty column and line lists that the parsers fill.
		List<Column> columns = new ArrayList<Column>();
		ColumnChartData columnChartData = new ColumnChartData(columns);

		List<Line> lines = new ArrayList<Line>();
		LineChartData lineChartData = new LineChartData(lines);

		ComboLineColumnChartData chartData = new ComboLineColumnChartData(columnChartData, lineChartData);

		Axis axisX = new Axis().setHasLines(true).setTextSize(14).setTextColor(Color.rgb(100, 100, 100));
		Axis axisY = new Axis().setHasLines(true).setTextSize(14).setTextColor(Color.rgb(100, 100, 100));
		axisY.setMaxLabelChars(5);

		chartData.setAxisXBottom(axisX);
		chartData.setAxisYLeft(axisY);

		// Automatic labels are turned off, so the x axis shows only the labels the parsers add; a
		// chart with none added shows no x labels.
		List<AxisValue> axisValueList = new ArrayList<AxisValue>();
		chartData.getAxisXBottom().setValues(axisValueList);
		chartData.getAxisXBottom().setAutoGenerated(false);

		return chartData;
	}
}
