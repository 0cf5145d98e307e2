/*
 * Shows one station's supervisor log for a month: a CalendarView marks the days that have entries,
 * and tapping a marked day lists that day's times and log lines. The StationItem arrives in the
 * intent extra "data", and without it the screen closes at once. The first display and every month
 * change send "getsupervisorlog" with the account, station, year and month, and this activity
 * receives the reply itself. The reply's "data" array is kept in resultArray, and its days are
 * passed to the calendar in the same order.
 */
package com.ht.saae.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ht.saae.R;
import com.ht.saae.entity.StationItem;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.view.CalendarView;
import com.ht.saae.webservice.HTWebServiceCallBack;
import com.ht.saae.webservice.NetworkTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlantOperationDiaryActivity extends Activity implements View.OnClickListener,HTWebServiceCallBack {


	private StationItem mStationItem;

	private View btnBack, btnLeft, btnRight;
	private TextView tvTitle,tvCalendarDate,tvDetail;
	private CalendarView calendarView;
	private JSONArray resultArray;

	private CalendarView.OnItemClickListener itemClickListener = new CalendarView.OnItemClickListener() {
		@Override
		public void OnItemClick(Date downDate) {
			// Formats the tapped date as a two-digit day such as "07" and finds it in the
			// calendar's day list; that list was built in resultArray order, so its position is
			// also the array index. An unmarked day gives -1 and leaves the text as it was.
			int index = calendarView.getDisableDateList().indexOf(new SimpleDateFormat("dd").format(downDate));
			if (resultArray == null || index < 0) return;
			tvDetail.setText(getValue(index));
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().popActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
		setContentView(R.layout.activity_plant_operation_diary);
		mStationItem = (StationItem) getIntent().getSerializableExtra("data");
		if (mStationItem == null) {
			finish();
		} else {
			init();
			tvTitle.setText(mStationItem.getName());
			tvCalendarDate.setText(calendarView.getYearAndMonth());
			loadDataFromNetwork();
		}
	}

	private void init() {
		initWidget();
		initEvent();
	}

	private void initWidget() {
		tvTitle =  (TextView) findViewById(R.id.title);
		btnBack = findViewById(R.id.button_menu);
		btnLeft = findViewById(R.id.ibtn_left);
		btnRight = findViewById(R.id.ibtn_right);
		tvCalendarDate = (TextView) findViewById(R.id.calendar_date);
		tvDetail = (TextView) findViewById(R.id.tv_detail);
		calendarView =  (CalendarView) findViewById(R.id.calendar);
		calendarView.setOnItemClickListener(itemClickListener);
	}

	private void initEvent() {
		btnBack.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Every click clears the shown log, because a month change makes it stale.
		tvDetail.setText("");
		switch (view.getId()) {
			case R.id.button_menu:
				finish();
				break;
			case R.id.ibtn_left:
				calendarView.clickLeftMonth();
				break;
			case R.id.ibtn_right:
				calendarView.clickRightMonth();
				break;
		}
		tvCalendarDate.setText(calendarView.getYearAndMonth());
		// Back only finishes the screen; the arrows reload because the calendar now shows a
		// different month.
		if (R.id.button_menu != view.getId()) {
			loadDataFromNetwork();
		}
	}

	public void loadDataFromNetwork() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("uid",  SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.UID)));
		nvps.add(new BasicNameValuePair("token",  SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.TOKEN)));
		nvps.add(new BasicNameValuePair("psID", mStationItem.getPsID()));
		// Year and month come from the page the calendar currently shows, as "yyyy" and "MM"
		// strings.
		nvps.add(new BasicNameValuePair("year", calendarView.getDate("yyyy")));
		nvps.add(new BasicNameValuePair("month", calendarView.getDate("MM")));
		new NetworkTask(this, "getsupervisorlog").execute(nvps.toArray(new NameValuePair[0]));
	}

	public String getValue(int index) {
		StringBuilder builder = new StringBuilder();
		if (resultArray == null) {
			return builder.toString();
		}
		try {
			// Each entry is expected to hold a "timeLog" array, and each item adds its time and
			// its log on separate lines. A parse error, including an index past the end of the
			// array, stops the loop and returns whatever text was already built.
			JSONArray jsonArray = ((JSONObject) resultArray.get(index)).getJSONArray("timeLog");
			for (int i = 0; i < jsonArray.length(); i ++) {
				JSONObject timeLog = jsonArray.getJSONObject(i);
				builder.append(timeLog.getString("time")).append("\n")
						.append(timeLog.getString("log")).append("\n");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(String jsonResult) {
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			JSONObject result = jsonObject.getJSONObject("result");
			result.getString("errCode");

			resultArray = jsonObject.getJSONArray("data");
			List<String> days = new ArrayList<String>();
			for (int i = 0; i < resultArray.length(); i++) {
				// Keeps the text from index 8 on; for a day written as yyyy-MM-dd this is the
				// two-digit day, which matches the "dd" format used on tap.
				String day = ((JSONObject) (resultArray.get(i))).getString("day").substring(8);
				days.add(day);
			}
			calendarView.setDisabledDateList(days);
			calendarView.postInvalidate();
		} catch (JSONException e) {
			// Reached when the reply is not JSON or lacks "result", "data" or a "day".
			e.printStackTrace();
			// No logs for this month: the last month's marks and logs are not kept.
			resultArray = null;
			calendarView.setDisabledDateList(new ArrayList<String>());
			calendarView.postInvalidate();
		}
	}
}
