/*
 * Builds a filter screen that lets the caller choose a day, a month, a year and one or more
 * stations, then sends the choices back as the activity result. onCreate fills the month, year and
 * station lists with defaults, and init then applies the values from the starting intent and shows
 * or hides sections based on its "type" and "yearMonthDayKey" extras. onClick handles the date
 * dialog, the expand arrows and the OK button. The OK button copies the selections into a result
 * intent. The inner StationListAdapter is a separate radio or checkbox station list driven by the
 * isSingleCheck field.
 */
package com.ht.saae.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.saae.R;
import com.ht.saae.adapter.FilterMutilCheckAdapter;
import com.ht.saae.adapter.FilterSingleCheckAdapter;
import com.ht.saae.biz.StationDataBiz;
import com.ht.saae.entity.StationItem;
import com.ht.saae.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @ClassName: OperationAnalysisFilterActivity
 * @Description: 运营分析参数选择页面
 * 
 */
@SuppressLint("SimpleDateFormat")
public class OperationAnalysisFilterActivity extends Activity implements View.OnClickListener {

	// 时间输入框
	private EditText etTimePicker;

	// 日期控件的格式
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Single-choice adapter over the month strings "01" to "12"; its check value is returned as
	 * the "month" extra.
	 */
	private FilterSingleCheckAdapter monthAdapter;

	/**
	 * Single-choice adapter over the year strings, newest first; its check value is returned as
	 * the "year" extra.
	 */
	private FilterSingleCheckAdapter yearAdapter;

	/**
	 * Station adapter whose check list becomes the "list" extra; init decides whether it allows
	 * several checks.
	 */
	private FilterMutilCheckAdapter stationAdapter;

	// 月列表ListView
	private ListView monthListView;

	// 年列表ListView
	private ListView yearListView;

	// 电站列表ListView
	private ListView stationListView;

	// 当前页面所处的位置
	private ScrollView scroll;

	//是否时单选
	private boolean isSingleCheck = false;


	/* 
	 * 开启过滤窗口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operation_analysis_filter_2);

		// 获取当前时间
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		
		// 获取日期输入控件
		etTimePicker = (EditText) findViewById(R.id.datePicker);
		etTimePicker.setOnClickListener(this);

		monthListView = (ListView) findViewById(R.id.month_list);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			// Months are zero-padded so the value matches the format used for the default check,
			// for example index 2 gives "03".
			list.add(String.format("%02d", i + 1));
		}
		monthAdapter = new FilterSingleCheckAdapter(this, list);
		// Calendar.MONTH is zero-based, so one is added: March gives 2 + 1 = 3, which becomes
		// "03".
		monthAdapter.setCheckValue(String.format("%02d",
				calendar.get(calendar.MONTH) + 1));
		monthListView.setAdapter(monthAdapter);

		yearListView = (ListView) findViewById(R.id.year_list);
		List<String> yearList = new ArrayList<String>();
		// Counts down from the current year Y to 2012 inclusive, giving Y, Y-1, …, 2012.
		for (int i = year; i >= 2012; i--) {
			yearList.add(String.format("%d", i));
		}
		yearAdapter = new FilterSingleCheckAdapter(this, yearList);

		// 设置默认值
		yearAdapter.setCheckValue(String.format("%d", year));
		yearListView.setAdapter(yearAdapter);

		// 初始化时间
		etTimePicker.setText(format.format(Calendar.getInstance().getTime()));

		stationListView = (ListView) findViewById(R.id.station_list);
		// 列表区域展示为所有的电站
		List<StationItem> stationList = StationDataBiz.getDataFromLocal();
		
		stationAdapter = new FilterMutilCheckAdapter(this, stationList);
		stationListView.setAdapter(stationAdapter);

		findViewById(R.id.btn_top_bar_back).setOnClickListener(this);
		findViewById(R.id.tv_top_bar_ok).setOnClickListener(this);
		findViewById(R.id.year_expand).setOnClickListener(this);
		findViewById(R.id.month_expand).setOnClickListener(this);
		findViewById(R.id.station_expand).setOnClickListener(this);

		// Year and month lists start collapsed, while the station list keeps its layout
		// visibility; the expand arrows in onClick toggle them.
		yearListView.setVisibility(View.GONE);
		monthListView.setVisibility(View.GONE);

		// Must run after all three adapters exist, because init writes the intent values into
		// them.
		init();
		scroll = (ScrollView) findViewById(R.id.scroll);
		// Scrolls to the top so the first section is in view after the lists are filled.
		scroll.smoothScrollTo(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		View date = findViewById(R.id.ll_date_expand);
		View year = findViewById(R.id.ll_year_expand);
		View month = findViewById(R.id.ll_month_expand);
		findViewById(R.id.ll_station_expand);

		// 获取传递的参数
		int type = getIntent().getIntExtra("type", 0);

		// Caller-supplied values override the defaults set in onCreate.
		etTimePicker.setText(getIntent().getStringExtra("date"));
		yearAdapter.setCheckValue(getIntent().getStringExtra("year"));
		monthAdapter.setCheckValue(getIntent().getStringExtra("month"));
		
		//默认情况下，可以选择多个电站
		stationAdapter.setMutilCheck(true);

		// The type chooses which sections appear and whether only one station may be picked; any
		// type not listed keeps every section visible and allows several stations.
		switch (type) {
		case R.id.vp_ibtn_nfdqs:
			date.setVisibility(View.GONE);
			month.setVisibility(View.GONE);
			year.setVisibility(View.GONE);
			stationAdapter.setMutilCheck(false);
			break;
		case R.id.vp_ibtn_rfhqx:
			month.setVisibility(View.GONE);
			year.setVisibility(View.GONE);
			stationAdapter.setMutilCheck(false);
			break;
		case R.id.vp_ibtn_dxxsfx:
		case R.id.vp_ibtn_fdlfx:
		case R.id.vp_ibtn_xtxlfx:

			// For these three types, the daily, monthly or yearly key decides how many date parts
			// are asked for: daily shows year and month, monthly shows year only, and yearly hides
			// all three.
			int yearMonthDayKey = getIntent().getIntExtra("yearMonthDayKey", 0);

			switch (yearMonthDayKey) {
			case R.id.btn_daily:
				date.setVisibility(View.GONE);
				month.setVisibility(View.VISIBLE);
				year.setVisibility(View.VISIBLE);
				break;

			case R.id.btn_monthly:
				month.setVisibility(View.GONE);
				date.setVisibility(View.GONE);
				year.setVisibility(View.VISIBLE);
				break;

			case R.id.btn_yearly:
				year.setVisibility(View.GONE);
				date.setVisibility(View.GONE);
				month.setVisibility(View.GONE);
				break;
			}

			break;
		}
		@SuppressWarnings("unchecked")
		List<StationItem> list = (List<StationItem>) getIntent().getSerializableExtra("list");
		// This runs after the switch so that the single or multiple choice mode is already set:
		// multiple mode pre-checks every station passed in, and single mode pre-checks only the
		// first one.
		if (stationAdapter .getMutilCheck()){
			stationAdapter .getCheckValues().addAll(list );
		} else {
			if (list.size() >= 1) {
				stationAdapter .getCheckValues().add(list.get(0));
			}
		}
		
		// Redraws the station rows so the pre-checked stations appear checked.
		stationAdapter .notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_top_bar_back:
			OperationAnalysisFilterActivity.this.finish();
			break;
		case R.id.tv_top_bar_ok:
			Intent intent = new Intent();
			// Passes the incoming type and key back unchanged so the caller knows which view the
			// result is for.
			intent.putExtra("type", getIntent().getIntExtra("type", 0));
			intent.putExtra("yearMonthDayKey", getIntent().getIntExtra(
					"yearMonthDayKey", 0));
			String date = etTimePicker.getText().toString();
			String year = yearAdapter.getCheckValue();
			String month = monthAdapter.getCheckValue();

			ArrayList<StationItem> checkedList = stationAdapter .getCheckValues();

			intent.putExtra("date", date);
			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("list", checkedList);

			// With no station checked, a toast is shown and the screen stays open; otherwise the
			// selections are returned with RESULT_OK.
			if (checkedList.size() == 0) {
				ToastUtil.TextToast(
						OperationAnalysisFilterActivity.this,OperationAnalysisFilterActivity.this.getString(R.string.msg_need_select_station) , Toast.LENGTH_SHORT);
				break;
			} else {
				OperationAnalysisFilterActivity.this.setResult(RESULT_OK,
						intent);
				OperationAnalysisFilterActivity.this.finish();
			}

			break;
		case R.id.datePicker:
			etTimePicker.getText().toString();
			final Calendar calendar = Calendar.getInstance();

			DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based like Calendar's, and the format turns it
							// into a yyyy-MM-dd string.
							calendar.set(year, monthOfYear, dayOfMonth);
							etTimePicker.setText(format.format(calendar
									.getTime()));
						}
					}, calendar.get(calendar.YEAR),
					calendar.get(calendar.MONTH),
					calendar.get(calendar.DAY_OF_MONTH));
			// The limit is the current time, so days after today cannot be picked; the dialog
			// opens on today, not on the field's text.
			dialog.getDatePicker().setMaxDate(
					calendar.getTimeInMillis());
			dialog.show();
			break;
		case R.id.year_expand:
			// The arrow's rotation encodes state: below zero hides the list, and otherwise the
			// list is shown. The arrow then flips between 90 and -90, so from 90 a click shows the
			// list and turns the arrow to -90, and the next click hides it.
			yearListView.setVisibility(view.getRotation() < 0 ? View.GONE
					: View.VISIBLE);
			view.setRotation(view.getRotation() > 0 ? -90 : 90);
			yearAdapter.notifyDataSetChanged();
			break;
		case R.id.month_expand:
			monthListView.setVisibility(view.getRotation() < 0 ? View.GONE
					: View.VISIBLE);
			view.setRotation(view.getRotation() > 0 ? -90 : 90);
			monthAdapter.notifyDataSetChanged();
			break;
		case R.id.station_expand:
			// This uses the opposite test from the year and month arrows: a positive rotation
			// shows the station list, and anything else hides it.
			stationListView.setVisibility(view.getRotation() > 0 ? View.VISIBLE
					: View.GONE);
			view.setRotation(view.getRotation() > 0 ? -90 : 90);
			break;

		}

	}

	/**
	 * Station list that shows a radio button per row when isSingleCheck is true and a checkbox
	 * otherwise. It tracks every row holder it creates so that checked stations can be collected.
	 */
	class StationListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener {

		private Context mContext;

		private LayoutInflater mInflater;

		private List<StationItem> mList;

		/**
		 * One holder per inflated row; recycled rows reuse their holder, so each holder points to
		 * the item it was last bound to.
		 */
		private List<ViewHolder> mHolderList;

		class ViewHolder {
			 TextView name ;
			 CheckBox check ;
			 RadioButton radio ;
			 StationItem stationItem ;
		}

		public StationListAdapter(Context context, List<StationItem> list) {
			mContext = context;
			mList = list;
			mInflater = LayoutInflater.from(context);
			mHolderList = new ArrayList<ViewHolder>() ;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder() ;
				// Each holder is recorded only when a new row is inflated, so the list grows with
				// distinct row views, not with items.
				mHolderList.add(holder);
				convertView = mInflater.inflate(R.layout.filter_station_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.station_name);
				holder.check = (CheckBox) convertView.findViewById(R.id.cb_check);
				holder.radio = (RadioButton) convertView.findViewById(R.id.rb_selected);
				if (isSingleCheck){
					holder.check.setVisibility(View.GONE);
					holder.radio.setVisibility(View.VISIBLE);
					holder.radio.setOnClickListener(this);
				} else {
					holder.radio.setVisibility(View.GONE);
					holder.check.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			StationItem entity = mList.get(position);
			holder.name.setText(entity.getName());
			holder.stationItem = entity;
			// The checkbox is cleared on every bind, so a recycled row does not carry the previous
			// item's check.
			holder.check.setChecked(false);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clears the radio in every visible child before checking the tapped row, so at most
			// one visible radio is checked.
			for (int i = 0; i < parent.getChildCount(); i++) {
				ViewHolder holder = (ViewHolder) parent.getChildAt(i).getTag();
				holder.radio.setChecked(false);
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			holder.radio.setChecked(true);

		}
		
		@Override
		public void onClick(View v){
			// Walks the station ListView's children from index 0 to getCount() - 1 and clears each
			// radio, then checks the one that was clicked.
			int count = this.getCount();
			for (int i = 0; i < count; i++) {
				ViewHolder holder = (ViewHolder) stationListView.getChildAt(i).getTag();
				holder.radio.setChecked(false);
			}
			
			((RadioButton) v).setChecked(true);
			
		}

		/**
		 * Collects the station of every recorded holder whose radio or checkbox is checked, in the
		 * order the holders were created.
		 */
		public ArrayList<StationItem> getCheckedStationItemList() {
			ArrayList<StationItem> list = new ArrayList<StationItem>();
			for (ViewHolder item : mHolderList){
				if (item.radio.isChecked() || item.check.isChecked()){
					list.add(item.stationItem);
				}
			}
			return list;
		}


	}

}
