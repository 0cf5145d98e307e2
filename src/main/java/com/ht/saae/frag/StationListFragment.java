/*
 * Station list screen that first shows the stations read from local storage. When the network is
 * reachable it then requests "getmypowerstations" with the saved uid and token and replaces the
 * list with the reply. The REFRESH flag links each request to its reply: a first load shows a
 * progress dialog and dismisses it, while a pull-to-refresh or a returned result code 20 skips the
 * dialog and stops the list's refresh instead. A successful reply is saved through StationDataBiz,
 * broadcast, and redrawn through the list object the adapter shares. Title bar buttons toggle the
 * menu, switch to map mode, open a share dialog or start a scan.
 */
package com.ht.saae.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.saae.R;
import com.ht.saae.activity.MainActivity;
import com.ht.saae.activity.StationDetailActivity;
import com.ht.saae.adapter.StationAdapter;
import com.ht.saae.biz.StationDataBiz;
import com.ht.saae.entity.StationItem;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.utils.CustomProgressDialog;
import com.ht.saae.utils.DisplaySize;
import com.ht.saae.utils.ShareToDialog;
import com.ht.saae.utils.SharedPreConfig;
import com.ht.saae.utils.ToastUtil;
import com.ht.saae.view.mylistview.XListView;
import com.ht.saae.view.mylistview.XListView.IXListViewListener;
import com.ht.saae.webservice.HTWebServiceCallBack;
import com.ht.saae.webservice.NetworkTask;
import com.ht.saae.zxing.CaptureActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电站列表 Fragment
 */
public class StationListFragment extends Fragment implements OnClickListener,
		HTWebServiceCallBack, IXListViewListener {

	private Activity mActivity;
	private View titleLeft;
	private TextView titleCenter;
	private ImageView add;
	private DisplaySize displaySize;
	private ImageView share;
	private ImageView mapToggle;
	private ImageView logo;
	private ShareToDialog shareDialog;
	/**
	 * The same list object the adapter was built with; onPostExecute clears and refills it in
	 * place, so notifyDataSetChanged shows the new items.
	 */
	private ArrayList<StationItem> stationLists;
	private XListView stationList;
	private StationAdapter stationAdapter;
	private Context mContext;
	/**
	 * True while a refresh-triggered request runs. onPostExecute uses it to choose between
	 * dismissing the dialog and stopping the list refresh, then sets it back to false.
	 */
	private boolean REFRESH = false;
	/**
	 * The layout handed to the share dialog when it is first shown.
	 */
	private View stationLayout;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		displaySize = DisplaySize.getInstance();
		displaySize.init(mActivity);
		View view = inflater
				.inflate(R.layout.fragment_stationlist, container, false);
		initLayout(view);
		CommonUtil.displayLogo(view);
		return view;
	}

	private void initLayout(View view) {
		mContext = getActivity();
		stationLayout = view.findViewById(R.id.station_layout);
		titleLeft = view.findViewById(R.id.menu);
		titleCenter = (TextView) view.findViewById(R.id.title);
		mapToggle = (ImageView) view.findViewById(R.id.map);
		add = (ImageView) view.findViewById(R.id.add);
		share = (ImageView) view.findViewById(R.id.share);
		logo = (ImageView) view.findViewById(R.id.logo);
		share.setVisibility(View.VISIBLE);
		logo.setVisibility(View.VISIBLE);
		mapToggle.setVisibility(View.VISIBLE);
		add.setVisibility(View.VISIBLE);
		mapToggle.setOnClickListener(this);
		add.setOnClickListener(this);
		share.setOnClickListener(this);
		titleLeft.setOnClickListener(this);
		titleCenter.setText(R.string.power_station);
		stationList = (XListView) view.findViewById(R.id.stationlist);
		stationList.setXListViewListener(this);
		// Only pull-to-refresh is used; loading more is turned off, and onLoadMore is empty to
		// match.
		stationList.setPullLoadEnable(false);
		stationList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is position - 1, so the row at position 1 maps to the first
				// station.
				StationItem item = (StationItem) stationAdapter
						.getItem(position - 1);
				Intent intent = new Intent(getActivity(),
						StationDetailActivity.class);
				intent.putExtra("data", item);
				startActivity(intent);
			}
		});
		// Local data is shown first, so the list is not empty while the request runs.
		stationLists = StationDataBiz.getDataFromLocal();
		stationAdapter = new StationAdapter(mContext, stationLists);
		stationList.setAdapter(stationAdapter);
		// Without network the stored stations stay and no request is sent.
		if (CommonUtil.isNetworkCanReachable(mContext)) {
			getServerData();
		} else {
			ToastUtil.TextToast(mContext, "网络未连接", Toast.LENGTH_LONG);
		}
	}

	public void getServerData() {
		// The dialog appears only for a first load; a refresh is shown by the list itself and
		// ended with stopRefresh.
		if (!REFRESH)
			CustomProgressDialog.createDialog(mContext, "",
					mContext.getString(R.string.msg_load_data));
		// The reply comes back to this fragment's onPostExecute.
		new NetworkTask(this, "getmypowerstations")
				.execute(new BasicNameValuePair(
						"uid",
						SharedPreConfig.getInstance().getShareInfoByKey(
								SharedPreConfig.UID)),
						new BasicNameValuePair(
								"token",
								SharedPreConfig.getInstance().getShareInfoByKey(
										SharedPreConfig.TOKEN)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			// The first share click builds the dialog and shows it for stationLayout; later clicks
			// re-show the same dialog.
			if (shareDialog == null) {
				shareDialog = new ShareToDialog(mActivity);
				shareDialog.showDialog(false, stationLayout, null);
			} else {
				shareDialog.show();
			}
			break;
		case R.id.menu:
			((MainActivity) mActivity).toggle();
			break;
		case R.id.map:// 跳转到地图模式
			((MainActivity) mActivity).setTouchModel(2);
			((MainActivity) mActivity).setIndicatorByIndex(3);
			((MainActivity) mActivity).getSlidingMenu().showContent();
			break;
		case R.id.add:
			// scan
			Intent saosao_intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("ScanRegister", "ScanRegister");
			saosao_intent.setClass(mContext, CaptureActivity.class);
			saosao_intent.putExtras(bundle);
			// Request code 10 is not checked on return; onActivityResult looks at the result code
			// alone.
			startActivityForResult(saosao_intent, 10);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 from any activity started here reloads the list as a refresh, so no
		// progress dialog appears.
		if (20 == resultCode) {
			REFRESH = true;
			getServerData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	public void onPostExecute(String jsonResult) {
		// Must run before REFRESH is reset, because the flag decides which loading indicator to
		// end.
		if (!REFRESH)
			CustomProgressDialog.dismissDialog();
		else
			stationList.stopRefresh();
		REFRESH = false;
		// The list is refilled only when errCode is "0". Otherwise, or when the reply fails to
		// parse before the items, the shown stations stay, and nothing is stored or broadcast.
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONObject result = json.getJSONObject("result");
			String errCode = result.getString("errCode");
			if (errCode.equals("0")) {
				stationLists.clear();
				JSONObject powerstations = json
						.getJSONObject("powerstations");
				// The timestamp is parsed as epoch milliseconds and formatted once into the update
				// time shared by every item; an empty value leaves the time blank.
				String timestamp = result.getString("timestamp");
				String updateTimeStr = "";
				if (timestamp != null && !"".equals(timestamp)) {
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					updateTimeStr = format.format(new Date(Long
							.parseLong(timestamp)));
				}
				JSONArray items = powerstations.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject pvObject = items.getJSONObject(i);
					StationItem item = new StationItem();
					item.setUpdateTime(updateTimeStr);
					// Each item is tagged with the uid saved for the current user.
					item.setUid(SharedPreConfig.getInstance().getShareInfoByKey(
							SharedPreConfig.UID));
					String gy = pvObject.getString("genercapac_Y");
					String pgp = pvObject.getString("powerGenPlan_Y");
					// Yearly percent of plan, where "%.0f" rounds the result: genercapac_Y 450 and
					// powerGenPlan_Y 600 give 450/600*100 = "75", and 2 and 3 give 66.67, shown as
					// "67". A plan that is missing, empty or "0" yields "0" instead of a division.
					if (gy == null || pgp == null || gy.isEmpty()
							|| pgp.isEmpty() || ("0".equals(pgp))) {
						item.setPercent("0");
					} else {
						Double igy = Double.parseDouble(gy);
						Double ipgp = Double.parseDouble(pgp);
						item.setPercent(String.format("%.0f", igy / ipgp * 100));
					}
					item.setPsID(pvObject.getString("psID"));
					item.setName(pvObject.getString("name"));
					item.setAddress(pvObject.getString("address"));
					item.setPhone(pvObject.getString("phone"));
					item.setLongtitude(pvObject.getString("longtitude"));
					item.setLatitude(pvObject.getString("latitude"));
					item.setInstCapacity(pvObject.getString("instCapacity"));
					item.setPicURL(pvObject.getString("picURL"));
					item.setGenercapac(pvObject.getString("genercapac"));
					item.setOngridelecquant(pvObject
							.getString("ongridelecquant"));
					item.setStatelequant(pvObject.getString("statelequant"));

					item.setGenercapac_D(pvObject.getString("genercapac_D"));
					item.setOngridelecquant_D(pvObject
							.getString("ongridelecquant_D"));
					item.setStatelequant_D(pvObject.getString("statelequant_D"));

					item.setGenercapac_M(pvObject.getString("genercapac_M"));
					item.setOngridelecquant_M(pvObject
							.getString("ongridelecquant_M"));
					item.setStatelequant_M(pvObject.getString("statelequant_M"));

					item.setGenercapac_Y(pvObject.getString("genercapac_Y"));
					item.setOngridelecquant_Y(pvObject
							.getString("ongridelecquant_Y"));
					item.setStatelequant_Y(pvObject.getString("statelequant_Y"));
					item.setPowerGenPlan_Y(pvObject.getString("powerGenPlan_Y"));
					item.setBevelradiant(pvObject.getString("bevelradiant"));
					item.setCurrentpower(pvObject.getString("currentpower"));
					item.setLastPatrolDate(pvObject
							.getString("lastPatrolDate"));
					item.setNextPatrolDate(pvObject
							.getString("nextPatrolDate"));
					stationLists.add(item);
				}
				// Saved through StationDataBiz, whose local data initLayout and MenuFragment read,
				// then broadcast, then redrawn.
				StationDataBiz.insert(stationLists);
				updateMap(stationLists);
				stationAdapter.notifyDataSetChanged();
			} else if (errCode.equals("2")) {
				ToastUtil.TextToast(mContext, "Token无效",
						Toast.LENGTH_SHORT);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// An item that fails to parse leaves the list cleared and partly refilled.
			stationAdapter.notifyDataSetChanged();
			ToastUtil.TextToast(mContext, mContext.getString(R.string.msg_service_err),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Sends the list under the extra "data" with action com.ht.saae.broadcast.stationlist to any
	 * registered receiver.
	 */
	private void updateMap(ArrayList<StationItem> lists) {
		Intent intent = new Intent();
		intent.setAction("com.ht.saae.broadcast.stationlist");
		intent.putExtra("data", lists);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onRefresh() {
		// Setting REFRESH makes onPostExecute stop the list's refresh instead of dismissing a
		// dialog.
		REFRESH = true;
		getServerData();
	}

	@Override
	public void onLoadMore() {

	}
}
