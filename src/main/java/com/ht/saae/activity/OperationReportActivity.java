/*
 * Shows a station's operation reports in three modes, chosen by the segment control: a day
 * calendar, a month grid and a year list. Every click except the menu button clears the detail
 * fields and calls loadDataFromNetwork, which sends a getrepoprt request shaped by iSegBtn.
 * onPostExecute keeps the returned array in resultArray and feeds one label field per entry, named
 * by key, to the active view. Tapping a day fills the detail text views from that array, while
 * tapping a month or a year row downloads that entry's PDF and opens it in an external viewer.
 */
package com.ht.saae.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.saae.R;
import com.ht.saae.constant.Constant;
import com.ht.saae.entity.StationItem;
import com.ht.saae.net.HttpTools;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.utils.CustomProgressDialog;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.utils.ToastUtil;
import com.ht.saae.view.CalendarView;
import com.ht.saae.view.MonthView;
import com.ht.saae.view.Segment;
import com.ht.saae.webservice.HTWebServiceCallBack;
import com.ht.saae.webservice.NetworkTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationReportActivity extends Activity implements View.OnClickListener, HTWebServiceCallBack {
	/**
	 * Station passed in the "data" extra; its name becomes the title and its psID goes into every
	 * report request.
	 */
	private StationItem mStationItem;
	private View ibtnLeft;
	private View ibtnRight;
	private Segment mSegment;
	private TextView tvCalendarDate;
	private View llReportDetail;
	private TextView tvFdl;
	private TextView tvPjwd;
	private TextView tvSwdl;
	private TextView tvZfsl;
	private TextView tvDxlyxss;
	private TextView tvZdgl;
	private TextView tvTitle;
	private CalendarView calendarView;
	private MonthView monthView;
	private ListView yearList;
	private YearListAdapter yearListAdapter;
	/**
	 * Backing list of yearListAdapter; the same list object is cleared and refilled on each yearly
	 * response, so the adapter never needs replacing.
	 */
	private List<String> yearListData;
	
	/**
	 * Active segment; it starts at btn_daily, so requests and response routing use daily mode
	 * until a segment click changes it.
	 */
	private int iSegBtn = R.id.btn_daily;
	private CalendarView.OnItemClickListener calendarViewItemClickListener = new CalendarView.OnItemClickListener() {
		
		@Override
		public void OnItemClick(Date downDate) {
			// onPostExecute gives this view the label of each resultArray entry in array order, so
			// the position of the tapped day's two-digit text in that list is also its index into
			// resultArray; a day with no entry gives -1 and nothing is shown.
			int index = calendarView.getDisableDateList().indexOf(new SimpleDateFormat("dd").format(downDate)); 
			
			if (resultArray != null && index >= 0) {
				boolean isZh = CommonUtil.isZh(OperationReportActivity.this);
				
				tvFdl.setText(CommonUtil.powerWithSystemUnit(OperationReportActivity.this, getValue(index, "generCapac"), isZh));
				tvSwdl.setText(CommonUtil.powerWithSystemUnit(OperationReportActivity.this, getValue(index, "onGridElecQuant"), isZh));
				tvPjwd.setText(String.format("%s°C", getValue(index, "tempAVG")));
				tvZfsl.setText(String.format("%smJ/m²", getValue(index, "levTotRadia")));
				tvDxlyxss.setText(String.format("%sh", getValue(index, "equUseHours")));
				
				// kW values above 1000 are shown in MW
				String maxPower = getValue(index, "maximumOutput");
				String unit = "kW";
				float power = 0f;
				if (maxPower != null && !maxPower.trim().isEmpty()) {
					// Example: "1500" becomes 1.5 and shows "1.50MW"; "800" shows "800.00kW"; an
					// empty value keeps 0 and shows "0.00kW".
					power = Float.parseFloat(maxPower);
					if (power > 1000f) {
						power = power * 0.001f;
						unit = "MW";
					}
				}
				tvZdgl.setText(String.format("%.2f%s", power, unit));
			}
		}
	};
	
	private MonthView.OnItemClickListener monthViewItemClickListener = new MonthView.OnItemClickListener() {
		
		@Override
		public void OnItemClick(Date downDate) {
			// Same lookup as the day view, but keyed by the two-digit month text ("MM"), so a
			// tapped month maps to the resultArray entry whose label matched.
			int index = monthView.getDisableDateList().indexOf(new SimpleDateFormat("MM").format(downDate));
			if (resultArray != null && index >= 0) {
				// Each entry carries its own PDF link; the local file is named after the entry's
				// name field plus ".pdf".
				String url = getValue(index, "pdfUrl");
				String fileName = String.format("%s.pdf", getValue(index, "name"));
				download(url, fileName);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with pushActivity in onCreate, so the shared stack drops this screen when it is
		// destroyed.
		ActivityStack.getInstance().popActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
        setContentView(R.layout.activity_operation_report);
        mStationItem = (StationItem) getIntent().getSerializableExtra("data");
        // Without a station there is nothing to request, so the screen closes before any views are
        // wired.
        if (mStationItem == null) {
        	finish();
        } else {
            // init must come before performClick, because the click path uses the views and
            // listeners that init assigns.
            init();
        	mSegment.performClick(0);
        	tvTitle.setText(mStationItem.getName());
        }
	}
	
	/**
	 * Views must be found before listeners are attached to them; the adapter wraps yearListData,
	 * the list that yearly responses later refill in place.
	 */
	private void init() {
		initWidget();
		initEvent();
		yearListData = new ArrayList<String>();
		yearListAdapter = new YearListAdapter(this, yearListData);
		yearList.setAdapter(yearListAdapter);
	}
	
	private void initWidget() {
		ibtnLeft = findViewById(R.id.ibtn_left);
		ibtnRight = findViewById(R.id.ibtn_right);
		mSegment = (Segment) findViewById(R.id.segment);
		tvCalendarDate = (TextView) findViewById(R.id.calendar_date);
		llReportDetail = findViewById(R.id.ll_report_detail);
		tvFdl = (TextView) findViewById(R.id.fdlValue);
		tvPjwd = (TextView) findViewById(R.id.pjwdValue);
		tvSwdl = (TextView) findViewById(R.id.swdlValue);
		tvZfsl = (TextView) findViewById(R.id.zfslValue);
		tvDxlyxss = (TextView) findViewById(R.id.dxlyxssValue);
		tvZdgl = (TextView) findViewById(R.id.zdglValue);
		tvTitle = (TextView) findViewById(R.id.title);
		calendarView = (CalendarView) findViewById(R.id.calendar);
		monthView = (MonthView) findViewById(R.id.calendar_month);
		yearList = (ListView) findViewById(R.id.year_list);
		// Seeds the header with the calendar's current year and month before any paging.
		tvCalendarDate.setText(calendarView.getYearAndMonth());
	}
	
	private void initEvent() {
		findViewById(R.id.button_menu).setOnClickListener(this);
		calendarView.setOnItemClickListener(calendarViewItemClickListener);
		monthView.setOnItemClickListener(monthViewItemClickListener);
		mSegment.setOnClickListener(this);
		ibtnLeft.setOnClickListener(this);
		ibtnRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click clears the detail fields first, so values from another day or mode do not stay
		// on screen while new data loads.
		tvFdl.setText("");
		tvSwdl.setText("");
		tvDxlyxss.setText("");
		tvPjwd.setText("");
		tvZfsl.setText("");
		tvZdgl.setText("");
		switch (v.getId()) {
		case R.id.button_menu:
			// Returns before loadDataFromNetwork, so leaving the screen sends no request.
			finish();
			return;
			
		case R.id.btn_daily:
			iSegBtn = v.getId();
			calendarView.setVisibility(View.VISIBLE);
			ibtnLeft.setVisibility(View.VISIBLE);
			ibtnRight.setVisibility(View.VISIBLE);
			llReportDetail.setVisibility(View.VISIBLE);
			tvCalendarDate.setVisibility(View.VISIBLE);
			// Takes the year from the month grid, so switching modes keeps the same year.
			calendarView.setYear(monthView.getYear());
			monthView.setVisibility(View.GONE);
			yearList.setVisibility(View.GONE);
			tvCalendarDate.setText(calendarView.getYearAndMonth());
			break;
			
		case R.id.btn_monthly:
			iSegBtn = v.getId();
			calendarView.setVisibility(View.GONE);
			ibtnLeft.setVisibility(View.VISIBLE);
			ibtnRight.setVisibility(View.VISIBLE);
			llReportDetail.setVisibility(View.GONE);
			tvCalendarDate.setVisibility(View.VISIBLE);
			// Takes the year from the calendar, the reverse of the daily case.
			monthView.setYear(calendarView.getYear());
			monthView.setVisibility(View.VISIBLE);
			yearList.setVisibility(View.GONE);
			tvCalendarDate.setText(monthView.getYearAndMonth());
			break;
			
		case R.id.btn_yearly:
			iSegBtn = v.getId();
			calendarView.setVisibility(View.GONE);
			// Yearly mode has no paging, so the arrows and header are hidden with INVISIBLE, which
			// keeps their space in the layout.
			ibtnLeft.setVisibility(View.INVISIBLE);
			ibtnRight.setVisibility(View.INVISIBLE);
			llReportDetail.setVisibility(View.GONE);
			tvCalendarDate.setVisibility(View.INVISIBLE);
			monthView.setVisibility(View.GONE);
			yearList.setVisibility(View.VISIBLE);
			break;
		case R.id.ibtn_left:
			// Only the visible view pages: the calendar moves by one month, the month grid by one
			// year, and the label it returns becomes the header.
			if(calendarView.getVisibility()==View.VISIBLE)
				tvCalendarDate.setText(calendarView.clickLeftMonth());
			if (monthView.getVisibility()==View.VISIBLE)
				tvCalendarDate.setText(monthView.clickLeftYear());
			break;
		case R.id.ibtn_right:
			if(calendarView.getVisibility()==View.VISIBLE)
				tvCalendarDate.setText(calendarView.clickRightMonth());
			if (monthView.getVisibility()==View.VISIBLE)
				tvCalendarDate.setText(monthView.clickRightYear());
		default:
			break;
		}

		// Reached by every case except the menu button, arrow paging included, so each change of
		// mode or period fetches the report again.
		loadDataFromNetwork();
	}
	
	/**
	 * Shows the progress dialog, downloads on a background thread and continues on the UI thread,
	 * where the dialog is dismissed whatever the result.
	 */
	private void download(final String url, final String fileName) {
		// 创建ProgressDialog对象
		CustomProgressDialog.createDialog(this, "", getString(R.string.msg_load_data));
		AsyncTask<String, Void, File> task = new AsyncTask<String, Void, File>() {
			
			@Override
			protected File doInBackground(String... params) {
				// A null return means the download failed; onPostExecute then shows the network
				// error instead of opening anything.
				return HttpTools.httpsDownload(url, Constant.PDF_FOLDER, fileName);
			}
			
			@Override
			protected void onPostExecute(File result) {
				// 隐藏自定义对话框
				CustomProgressDialog.dismissDialog();
				if (result == null) {
					ToastUtil.TextToast(OperationReportActivity.this, getString(R.string.msg_network_err), Toast.LENGTH_SHORT);
					return;
				}
				Log.d("haha", String.format("%s%s", Constant.PDF_FOLDER, fileName));
				// The path joins SDCARD_PATH with the same folder and file name that were passed
				// to the download.
				handlePdfFile(Constant.SDCARD_PATH + File.separator + Constant.PDF_FOLDER + fileName);
			}
		};
		task.execute();
	}
	
	//打开pdf
	public void handlePdfFile(String path) {
		// Opens the file in whichever installed app handles application/pdf;
		// FLAG_ACTIVITY_NEW_TASK starts that viewer in its own task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));  
		intent.setDataAndType(uri, "application/pdf");
	    try { 
	    	startActivity(intent);   
	    } catch (ActivityNotFoundException e) {
	    	ToastUtil.TextToast(this, getString(R.string.msg_suggest_download_pdf_reader), Toast.LENGTH_SHORT);
	    }	
	}
	
	/**
	 * Builds the request for the active mode. It also sets the key field that onPostExecute uses
	 * to pick each entry's label: "day" in daily mode, "date" otherwise.
	 */
	public void loadDataFromNetwork() {
		String type = "";
		String year = "";
		String month = "";
		switch (iSegBtn) {
		case R.id.btn_daily:
			type = "day";
			key = "day";
			// Daily mode sends only month, in yyyyMM form, and leaves year empty; monthly mode
			// sends only year (yyyy); yearly mode sends both empty.
			month = calendarView.getDate("yyyyMM");
			break;
		case R.id.btn_monthly:
			type = "month";
			key = "date";
			
			year = monthView.getDate("yyyy");
			break;

		case R.id.btn_yearly:
			type = "year";
			key = "date";
			break;
		default:
			break;
		}
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// uid and token come from shared preferences; the reply comes back through this activity's
		// onPostExecute, since the activity is passed as the callback.
		nvps.add(new BasicNameValuePair("uid", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.UID)));
		nvps.add(new BasicNameValuePair("token", SharedPreConfig.getInstance().getShareInfoByKey(SharedPreConfig.TOKEN)));
		nvps.add(new BasicNameValuePair("type", type));
		nvps.add(new BasicNameValuePair("psID", mStationItem.getPsID()));
		nvps.add(new BasicNameValuePair("year", year));
		nvps.add(new BasicNameValuePair("month", month));
		new NetworkTask(this, "getrepoprt").execute(nvps.toArray(new NameValuePair[]{}));
	}

	@Override
	public void onPreExecute() {
		
	}
	
	/**
	 * Data array of the last response whose errCode was "0"; every tap handler indexes into it,
	 * and other replies leave it unchanged.
	 */
	private JSONArray resultArray = null;
	/**
	 * Name of the response field used as each entry's label; loadDataFromNetwork sets it before
	 * the request, and onPostExecute reads it.
	 */
	String key = "day";
	/**
	 * Reads its key parameter, which hides the field of the same name. A null resultArray gives
	 * "". An index outside the array or a missing field raises JSONException, which is caught, so
	 * "" is returned.
	 */
	public String getValue(int index, String key) {
		String str = "";
		JSONObject object = null;
		
		if (resultArray != null) {
			try {
				object = (JSONObject) resultArray.get(index);
				str = object.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	@Override
	public void onPostExecute(String jsonResult) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonResult);
			JSONObject jsonObjResult = jsonObj.getJSONObject("result");
			String errCode = jsonObjResult.getString("errCode");
			if (errCode.equals("10000")) {
				ToastUtil.TextToast(this, getString(R.string.msg_service_err), Toast.LENGTH_SHORT);
			} else {
				if (errCode.equals("0")) {
					resultArray = jsonObj.getJSONArray("data");
					List<String> dayList = new ArrayList<String>();
					String value = null;
					JSONObject obj = null;
					// Labels are collected in array order, so a label's position in dayList equals
					// its entry's index in resultArray, which every tap handler relies on.
					for (int i = 0; i < resultArray.length(); i++) {
						obj = (JSONObject) resultArray.get(i);
						value = obj.getString(key);
						dayList.add(value);
					}
					switch (iSegBtn) {
					case R.id.btn_daily:
						// The calendar and the month grid are redrawn with postInvalidate after
						// their label lists change; the year list refreshes through its adapter
						// instead.
						calendarView.setDisabledDateList(dayList);
						calendarView.postInvalidate();
						break;
					case R.id.btn_monthly:
						monthView.setDisabledDateList(dayList);
						monthView.postInvalidate();
						break;
					case R.id.btn_yearly:
						yearListData.clear();
						yearListData.addAll(dayList);
						yearListAdapter.notifyDataSetChanged();
					default:
						break;
					}
				} else {
					String errMsg = jsonObjResult.getString("errMsg");
					ToastUtil.TextToast(this, errMsg, Toast.LENGTH_SHORT);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.TextToast(this, getString(R.string.msg_service_err), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Lists the year labels from the yearly response. The adapter is also the click listener of
	 * every row and maps a tapped year back to its resultArray entry.
	 */
	class YearListAdapter extends BaseAdapter implements View.OnClickListener {
		private Context mContext;
		private List<String> mList;
		private LayoutInflater mInflater;
		
		public YearListAdapter(Context context, List<String> data) {
			this.mContext = context;
			this.mList = data;
			this.mInflater = LayoutInflater.from(mContext);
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
			ViewHolder viewHolder = null;
			// Rows are inflated once and then reused; the ViewHolder kept in the tag caches the
			// year text view and is read back in onClick.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_operation_report_year_list_item, null);
				viewHolder.tvYear = (TextView) convertView.findViewById(R.id.tvYear);
				viewHolder.next = convertView.findViewById(R.id.next);
				convertView.setTag(viewHolder);
				
				// Set only when a row is inflated; reused rows keep the listener they got then.
				convertView.setOnClickListener(this);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			String year = mList.get(position);
			viewHolder.tvYear.setText(year);
			return convertView;
		}

		class ViewHolder {
			TextView tvYear;
			View next;
		}

		@Override
		public void onClick(View v) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			if (viewHolder != null) {
				String year = viewHolder.tvYear.getText().toString();
				// mList is in resultArray's order, so the year's position is its entry index; if
				// two labels are equal, indexOf picks the first.
				int index = mList.indexOf(year);
				String url = getValue(index, "pdfUrl");
				String fileName = String.format("%s.pdf", getValue(index, "name"));
				download(url, fileName);
			}
		}
		
	}
}
