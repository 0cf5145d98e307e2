/*
 * Shows the detail screen for one power station passed in as a serialized StationItem under the
 * "data" extra, and routes its buttons to related screens. onCreate wires every view through init,
 * and then a segment click drives onClick, which fills the energy figures for the chosen period
 * and the derived CO2 and coal savings. A two-page ViewPager holds the shortcut buttons, and an
 * animated cursor tracks the selected page. A network task fetches the station's weather and
 * downloads its icon in the background. The shared fields co2Saving, coalSaving and trigger let a
 * tap on the animation swap between the two savings without recomputing them.
 */
package com.ht.saae.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.saae.HTApplication;
import com.ht.saae.R;
import com.ht.saae.constant.Constant;
import com.ht.saae.entity.StationItem;
import com.ht.saae.net.HttpTools;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.utils.DisplaySize;
import com.ht.saae.utils.FileUtils;
import com.ht.saae.utils.ShareToDialog;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.utils.ToastUtil;
import com.ht.saae.view.MyGifView;
import com.ht.saae.view.Segment;
import com.ht.saae.webservice.HTWebServiceCallBack;
import com.ht.saae.webservice.NetworkTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电站详情页面
 *
 */
public class StationDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Fields for grid-fed, self-used and generated energy are rewritten on every period click in
	 * onClick; zjrl, dqfs and dqgl are filled once in initOther.
	 */
	private TextView fdl, swdl, zydl, zjrl, dqfs, dqgl;

	private Segment mSegment;

	private TextView title;

	private TextView fadianl;

	private TextView tvStationUpdateTime;

	private StationItem mStationItem;

	private ShareToDialog shareDialog;

	private MyGifView gif;

	private View stationLayout;

	private DisplaySize displaySize;

	private ImageView share;
	TextView tvEnergySaving;
	TextView value;

	private ViewPager viewPager;

	private View view1Bar, view2Bar;
	private ImageView imageView;

	private View view1, view2;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from the app-wide ActivityStack it was pushed onto in onCreate, so
		// the stack only holds live screens.
		ActivityStack.getInstance().popActivity(this);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
		setContentView(R.layout.activity_station_detail);
		displaySize = DisplaySize.getInstance();
		displaySize.init(this);
		// Every init step below reads mStationItem, so it must be set before init runs; a missing
		// extra would fail at the first getter.
		mStationItem = (StationItem) getIntent().getSerializableExtra("data");
		isZh = CommonUtil.isZh(this);
		init();
		// Fires after init so that every field onClick writes to already exists. The period cases
		// in onClick are what fill the energy figures, so those fields stay blank until a click
		// reaches them.
		mSegment.performClick(0);
	}

	/**
	 * The order matters: initViewPager builds the page listener before initGifAnimation sets
	 * offset and bmpW. initOther must also finish before the first segment click, because onClick
	 * and updateGif write to its views.
	 */
	private void init() {
		initTitleBar();
		initDateSegment();
		initViewPager();
		initGifAnimation();
		initOther();
		initWeather();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		stationLayout = findViewById(R.id.station_detail_layout);
		findViewById(R.id.button_menu).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(mStationItem.getName());
		share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(this);
	}

	/**
	 * 日、月、年、总数据
	 */
	private void initDateSegment() {
		mSegment = (Segment) findViewById(R.id.segment);
		mSegment.setOnClickListener(this);
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		// Both pages are inflated once and kept in views. The adapter reuses these same instances,
		// so the click listeners set just below stay attached across page changes.
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.bottom_bar_station_detail_1, null);
		view2 = inflater.inflate(R.layout.bottom_bar_station_detail_2, null);
		views.add(view1);
		views.add(view2);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		View btnAlbum = view1.findViewById(R.id.vp_ibtn_dztj);
		View btnAnalysis = view1.findViewById(R.id.vp_ibtn_yyfx);
		View btnReport = view1.findViewById(R.id.vp_ibtn_yxbg);
		View btnDiary = view2.findViewById(R.id.vp_ibtn_zzrz);
		View btnServiceCenter = view2.findViewById(R.id.vp_ibtn_kfzx);
		btnAlbum.setOnClickListener(this);
		btnAnalysis.setOnClickListener(this);
		btnReport.setOnClickListener(this);
		btnDiary.setOnClickListener(this);
		btnServiceCenter.setOnClickListener(this);
		findViewById(R.id.ibtn_yyfx).setOnClickListener(this);
		findViewById(R.id.ibtn_yxbg).setOnClickListener(this);
		findViewById(R.id.ibtn_gzbx).setOnClickListener(this);
		TextView tvLastTime = (TextView) view2
				.findViewById(R.id.date_last_time);
		TextView tvNextTime = (TextView) view2
				.findViewById(R.id.date_next_time);
		String lastTime = mStationItem.getLastPatrolDate();
		String nextTime = mStationItem.getNextPatrolDate();
		// An empty or whitespace-only patrol date shows as "-" instead of a blank label.
		if (lastTime == null || lastTime.trim().isEmpty())
			lastTime = "-";
		tvLastTime.setText(lastTime);
		if (nextTime == null || nextTime.trim().isEmpty())
			nextTime = "-";
		tvNextTime.setText(nextTime);
		// The personal role gets the vp_content_2 layout in place of the pager content.
		if (SharedPreConfig.getInstance().getShareIntInfoByKey(
				SharedPreConfig.ROLE) == Constant.ROLE_PERSONAL) {
			findViewById(R.id.vp_content_2).setVisibility(View.VISIBLE);
			findViewById(R.id.vp_content).setVisibility(View.GONE);
		}
	}

	private void initGifAnimation() {
		gif = (MyGifView) findViewById(R.id.gif);
		gif.setMovieResource(R.drawable.coal);
		gif.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.cursor);
		// bmpW is the cursor bitmap's width and offset centres it in a third of the screen. For
		// example, a 1080-pixel screen and a 60-pixel bitmap give offset (360 - 60) / 2 = 150.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Integer division: a bitmap wider than a third of the screen makes offset negative.
		offset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}

	/**
	 * 其它：地址、装机容量、当前辐射、当前功率等
	 */
	private void initOther() {
		TextView dizhi = (TextView) findViewById(R.id.dizhi);
		String location = mStationItem.getAddress();
		// INVISIBLE keeps the address row's space in the layout; the text is still set, so a
		// whitespace-only address is hidden rather than shown.
		if (location == null || location.trim().isEmpty())
			dizhi.setVisibility(View.INVISIBLE);
		dizhi.setText(location);

		// 发电量
		fadianl = (TextView) findViewById(R.id.fadianl);
		fdl = (TextView) findViewById(R.id.textView1);

		// 上网发电量
		swdl = (TextView) findViewById(R.id.shangwangdl);

		// 自用发电量
		zydl = (TextView) findViewById(R.id.ziyongdl);

		// 装机容量
		zjrl = (TextView) findViewById(R.id.zhuangjirl);

		// 当前辐射
		dqfs = (TextView) findViewById(R.id.dangqianfs);

		// 当前功率
		dqgl = (TextView) findViewById(R.id.dangqiangl);

		String capacity = mStationItem.getInstCapacity();
		// Capacity is in kWp and switches to MWp only above 1000. "1500" becomes "1.5MWp", while
		// "1000" stays "1000.0kWp". A non-numeric string makes Float.parseFloat throw
		// NumberFormatException.
		if (capacity != null && !capacity.trim().isEmpty()) {
			float fCapactity = Float.parseFloat(capacity);
			if (fCapactity > 1000) {
				fCapactity = fCapactity / 1000;
				capacity = String.format("%.1fMWp", fCapactity);
			} else {
				capacity = String.format("%.1fkWp", fCapactity);
			}
		}
		zjrl.setText(capacity);

		String dqfsValue = mStationItem.getBevelradiant();
		if (dqfsValue != null && !"".equals(dqfsValue)) {
			// Irradiance is shown as received, with W/m² appended and no parsing.
			dqfs.setText(String.format("%s%s", dqfsValue, "W/m²"));
		}
		String dqglValue = mStationItem.getCurrentpower();
		if (dqglValue != null && !"".equals(dqglValue)) {
			double fdqgValue = Double.parseDouble(dqglValue);
			// Power below 1000 kW keeps kW with two decimals; "1500" is shown as "1.50MW".
			if (fdqgValue < 1000) {
				dqgl.setText(String.format("%.2f%s", fdqgValue, "kW"));
			} else {
				dqgl.setText(String.format("%.2f%s", fdqgValue / 1000, "MW"));
			}
		}
		// These two bars mark the selected pager page; onPageSelected recolours them.
		view1Bar = findViewById(R.id.left);
		view2Bar = findViewById(R.id.right);

		tvStationUpdateTime = (TextView) findViewById(R.id.tv_station_update_time);
		tvStationUpdateTime.setText(mStationItem.getUpdateTime());
		tvEnergySaving = (TextView) findViewById(R.id.tv_energy_saving);
		value = (TextView) findViewById(R.id.value);
	}

	private ImageView ivWeather;
	private TextView tvDescription;

	private void initWeather() {
		ivWeather = (ImageView) findViewById(R.id.iv_weather);
		tvDescription = (TextView) findViewById(R.id.description);

		getWeather();
	}

	/**
	 * The request sends uid and token from SharedPreConfig plus the station's psID under the
	 * "getweather" method name. On a response, the icon download and the text update run
	 * independently of each other.
	 */
	private void getWeather() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("uid", SharedPreConfig.getInstance()
				.getShareInfoByKey(SharedPreConfig.UID)));
		nvps.add(new BasicNameValuePair("token", SharedPreConfig.getInstance()
				.getShareInfoByKey(SharedPreConfig.TOKEN)));
		nvps.add(new BasicNameValuePair("psID",
				mStationItem.getPsID()));

		NetworkTask mTask = new NetworkTask(new HTWebServiceCallBack() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String jsonResult) {
				try {
					JSONObject json = new JSONObject(jsonResult);
					// Only errCode "0" updates the screen; any other code leaves the previous
					// weather in place. Malformed JSON is only logged.
					if (json.getJSONObject("result").getString("errCode")
							.equals("0")) {
						JSONObject weatherJson = json.getJSONObject("weather");
						final String weather = weatherJson.getString("weather");
						final String pictureUrl = weatherJson.getString("pictureUrl");
						// The file name is everything after the last "/". With no slash,
						// lastIndexOf gives -1, so the whole URL becomes the name.
						final String picname = pictureUrl.substring(pictureUrl
								.lastIndexOf("/") + 1);
						final String temperature = weatherJson
								.getString("temperature");
						final String predictTemp = weatherJson
								.getString("predictTemp");
						new AsyncTask<Void, Void, File>() {
							@Override
							protected File doInBackground(Void... arg0) {
								return HttpTools.httpsDownload(
										pictureUrl, Constant.LOGO_FOLDER,
										picname);
							}

							@Override
							protected void onPostExecute(File result) {
								// Starts from a bundled drawable and switches to the downloaded
								// file only if it now exists on external storage. This way a
								// failed download still shows an icon, and an earlier download is
								// reused.
								String logoPath = String.format("drawable://%d",
										R.drawable.nav1);
								FileUtils fileUtils = new FileUtils();
								if (fileUtils.isFileExist(Constant.LOGO_FOLDER
										+ picname)) {
									logoPath = String
											.format("file:///%s%s%s",
													fileUtils.getSDPATH(),
													Constant.LOGO_FOLDER,
													picname);
								}
								Log.d("displayLogo", logoPath);
								ImageLoader.getInstance().displayImage(
										logoPath, ivWeather,
										HTApplication.options);
							}
						}.execute();
						// Falls back to predictTemp when the current temperature is empty or holds
						// the literal text "null", which a JSON null read through getString turns
						// into.
						if(temperature==null||temperature.equals("")||temperature.equals("null"))
							tvDescription.setText(String.format("%s|%s", weather, predictTemp));
						else
							tvDescription.setText(String.format("%s|%s", weather, temperature));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "getweather");
		mTask.execute(nvps.toArray(new BasicNameValuePair[] {}));
	}

	/**
	 * When false, the CO2 label, value and animation are shown; when true, the coal ones. Each tap
	 * on the animation flips it.
	 */
	boolean trigger = false;

	/**
	 * Reads co2Saving and coalSaving, so a period case in onClick must run first. Otherwise value
	 * receives a null Spanned.
	 */
	private void updateGif() {
		tvEnergySaving
				.setText(getString(trigger ? R.string.energy_saving_standard_coal
						: R.string.energy_saving_co2));
		value.setText(trigger ? coalSaving : co2Saving);
		gif.setMovieResource(trigger ? R.drawable.coal : R.drawable.co2);
	}

	/**
	 * onCreate also clicks index 0, so a fresh start runs it twice, and each return to this screen
	 * resets the figures to that first segment.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mSegment.performClick(0);
	}

	private int bmpW;
	/**
	 * Page index the cursor currently rests on, which is where the next slide animation starts.
	 */
	private int currIndex = 0;
	private int offset = 0;
	private boolean isZh = true;
	/**
	 * Cached for the current period so that toggling the animation swaps the text without
	 * recomputing.
	 */
	Spanned co2Saving;
	Spanned coalSaving;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_daily:// 日电量
			swdl.setText(CommonUtil.powerWithSystemUnit(this,
					mStationItem.getOngridelecquant_D(), isZh));
			zydl.setText(CommonUtil.powerWithSystemUnit(this,
					mStationItem.getStatelequant_D(), isZh));
			fdl.setText(CommonUtil.powerWithSystemWithoutUnit(this,
					mStationItem.getGenercapac_D(), isZh, fadianl));
			// The day, month, year and total cases differ only in which StationItem getters they
			// read. Each one recomputes both savings from generated energy and then refreshes the
			// animation panel.
			co2Saving = savingWithUnit(co2Saving(mStationItem.getGenercapac_D()));
			coalSaving = savingWithUnit(coalSaving(mStationItem
					.getGenercapac_D()));
			updateGif();
			break;

		case R.id.btn_monthly:// 月电量
			swdl.setText(CommonUtil.powerWithSystemUnit(this,
					mStationItem.getOngridelecquant_M(), isZh));
			zydl.setText(CommonUtil.powerWithSystemUnit(this,
					mStationItem.getStatelequant_M(), isZh));
			fdl.setText(CommonUtil.powerWithSystemWithoutUnit(this,
					mStationItem.getGenercapac_M(), isZh, fadianl));
			co2Saving = savingWithUnit(co2Saving(mStationItem.getGenercapac_M()));
			coalSaving = savingWithUnit(coalSaving(mStationItem
					.getGenercapac_M()));
			updateGif();
			break;

		case R.id.btn_yearly:// 年电量
			swdl.setText(CommonUtil.powerWithSystemUnit(this,
					mStationItem.getOngridelecquant_Y(), isZh));
			zydl.setText(CommonUtil.powerWithSystemUnit(this,
					mStationItem.getStatelequant_Y(), isZh));
			fdl.setText(CommonUtil.powerWithSystemWithoutUnit(this,
					mStationItem.getGenercapac_Y(), isZh, fadianl));
			co2Saving = savingWithUnit(co2Saving(mStationItem.getGenercapac_Y()));
			coalSaving = savingWithUnit(coalSaving(mStationItem
					.getGenercapac_Y()));
			updateGif();
			break;

		case R.id.btn_total:// 总电量
			swdl.setText(CommonUtil.powerWithSystemUnit(this,
					mStationItem.getOngridelecquant(), isZh));
			zydl.setText(CommonUtil.powerWithSystemUnit(this,
					mStationItem.getStatelequant(), isZh));
			fdl.setText(CommonUtil.powerWithSystemWithoutUnit(this,
					mStationItem.getGenercapac(), isZh, fadianl));
			co2Saving = savingWithUnit(co2Saving(mStationItem.getGenercapac()));
			coalSaving = savingWithUnit(coalSaving(mStationItem
					.getGenercapac()));
			updateGif();
			break;
		case R.id.vp_ibtn_dztj:
			// An empty URL string shows a toast; otherwise the URL is passed to AlbumActivity
			// under "mapset".
			if (mStationItem.getPicURL().equals("")) {
				ToastUtil.TextToast(this, "电站暂无图集", Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent(StationDetailActivity.this,
						AlbumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("mapset", mStationItem.getPicURL());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.vp_ibtn_yyfx:
		case R.id.ibtn_yyfx:
			// 运营分析
			Intent intent = new Intent(this, OperationAnalysisActivity.class);
			List<StationItem> list = new ArrayList<StationItem>();
			list.add(mStationItem);
			// OperationAnalysisActivity receives a one-element list under "data", while the report
			// and diary screens receive the bare StationItem under the same key.
			intent.putExtra("data", (Serializable) list);
			startActivity(intent);
			break;
		case R.id.vp_ibtn_yxbg:
		case R.id.ibtn_yxbg:
			// 运行报告
			intent = new Intent(this, OperationReportActivity.class);
			intent.putExtra("data", mStationItem);
			startActivity(intent);
			break;
		case R.id.vp_ibtn_zzrz:
			// 值守日志
			intent = new Intent(this, PlantOperationDiaryActivity.class);
			intent.putExtra("data", mStationItem);
			startActivity(intent);
			break;
		case R.id.vp_ibtn_kfzx:
			// 客服中心
			String phoneNo = mStationItem.getPhone();
			if (null == phoneNo || phoneNo.trim().isEmpty()) {
				ToastUtil.TextToast(
						this,
						getString(R.string.msg_wring_contract_phone_no_is_empty),
						Toast.LENGTH_SHORT);
			} else {
				// The dialog only confirms; the positive button then uses ACTION_CALL, which
				// places the call directly instead of opening the dialer. This depends on the
				// CALL_PHONE permission.
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.contract_station))
						.setMessage(
								String.format(
										"%s%s",
										getString(R.string.contract_station_msg),
										mStationItem.getPhone()))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										dialogInterface.dismiss();
										Intent intent = new Intent(
												Intent.ACTION_CALL,
												Uri.parse(String.format(
														"tel:%s",
														mStationItem.getPhone())));
										startActivity(intent);
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface, int arg1) {
										dialogInterface.dismiss();
									}
								}).create().show();
			}
			break;
		case R.id.share:
			// The dialog is built and laid out against stationLayout only on the first tap; later
			// taps reopen the same instance.
			if (shareDialog == null) {
				shareDialog = new ShareToDialog(this);
				shareDialog.showDialog(false, stationLayout, null);
			} else {
				shareDialog.show();
			}
			break;
		case R.id.button_menu:
			this.finish();
			break;
		case R.id.gif:
			trigger = !trigger;
			updateGif();
			break;
		case R.id.ibtn_gzbx:
			Intent intent_report = new Intent(this, ErrorReportActivity.class);
			Bundle psIdBundle = new Bundle();
			psIdBundle.putString("psID", mStationItem.getPsID());
			intent_report.putExtras(psIdBundle);
			startActivity(intent_report);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves the prebuilt page views. Each view is its own key object, so isViewFromObject can
	 * compare by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inserting at index 0 adds the page behind the container's existing children;
			// destroyItem removes the same instance later.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private List<View> views;

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * The listener is built before initGifAnimation sets offset and bmpW, so one is worked
		 * out again on each page change.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// one is the distance between cursor slots: offset * 2 + bmpW, which is a third of the
			// screen width. With the numbers above it is 150 * 2 + 60 = 360, so moving from page 0
			// to page 1 slides the cursor from x 0 to x 360.
			one = offset * 2 + bmpW;
			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);
			currIndex = position;
			// setFillAfter keeps the cursor at the animation's end point, because the animation
			// does not move the view itself.
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
			view1Bar.setBackgroundResource(position == 0 ? R.color.blue_low
					: R.color.text_color);
			view2Bar.setBackgroundResource(position == 1 ? R.color.blue_low
					: R.color.text_color);
		}
	}

	/**
	 * Takes a mass in kg and scales it by thousands. For example, 500 stays "500.00" kg, 2500
	 * becomes "2.50" t and 2,000,000 becomes "2.00" kt. The unit is wrapped in a small HTML tag.
	 * The -1 marker from co2Saving and coalSaving takes the first branch, so no unit is produced.
	 */
	private Spanned savingWithUnit(float value) {
		Spanned spanned;
		if (value < 0) {
			spanned = Html.fromHtml(String.format("", value));
		} else {
			String unit = getResources().getString(R.string.kg);
			if (value > 1000000) {
				unit = getResources().getString(R.string.kt);
				value = value * 0.001f * 0.001f;
			} else if (value > 1000) {
				value = value * 0.001f;
				unit = getResources().getString(R.string.t);
			}
			spanned = Html
					.fromHtml(String.format("%.2f<small>%s</small>", value,
							unit));
		}
		return spanned;
	}

	// 按发电量估算CO2减排量，无数据时返回-1
	private float co2Saving(String powerNum) {
		if (powerNum != null && !powerNum.isEmpty()) {
			float value = Float.parseFloat(powerNum);
			// Multiplies generated energy by 0.4, so "1000" gives 400.0. Non-numeric input makes
			// parseFloat throw NumberFormatException.
			value = 0.4f * value;
			return value;
		} else
			return -1;
	}

	// 按发电量估算节约标准煤量，无数据时返回-1
	private float coalSaving(String powerNum) {
		if (powerNum != null && !powerNum.isEmpty()) {
			float value = Float.parseFloat(powerNum);
			// Multiplies generated energy by 0.997, so "1000" gives 997.0. Null or empty input
			// returns the -1 marker that savingWithUnit checks for.
			value = 0.997f * value;
			return value;
		} else
			return -1;
	}
}
