/*
 * Side menu that inflates its layout once, keeps its five buttons in a list and reacts to their
 * clicks. A click marks the pressed button as selected and sets the hosting MainActivity's touch
 * model to 0. Most buttons then switch MainActivity's content by indicator index and close the
 * sliding menu. The operation analysis button instead reads the stored stations and starts
 * OperationAnalysisActivity with at most the first six.
 */
package com.ht.saae.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ht.saae.R;
import com.ht.saae.activity.MainActivity;
import com.ht.saae.activity.OperationAnalysisActivity;
import com.ht.saae.biz.StationDataBiz;
import com.ht.saae.entity.StationItem;
import com.ht.saae.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单
 */
public class MenuFragment extends Fragment implements OnClickListener {
	/**
	 * Cast to MainActivity on every click, so this fragment must be hosted by a MainActivity.
	 */
	private Activity mActivity;
	private View mView;
	private List<View> mMenuBarList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// The inflated view is kept in mView, so later calls return the same view and do not add
		// the click listeners a second time.
		if (mView == null) {
			mView = inflater.inflate(R.layout.menu_side, container,
					false);
			mMenuBarList = new ArrayList<View>();
			mMenuBarList.add(mView
					.findViewById(R.id.btn_menu_station));
			mMenuBarList.add(mView
					.findViewById(R.id.btn_menu_yyfx));
			mMenuBarList.add(mView
					.findViewById(R.id.btn_menu_user));
			mMenuBarList.add(mView
					.findViewById(R.id.btn_menu_contactus));
			mMenuBarList.add(mView
					.findViewById(R.id.btn_menu_aboutus));
			for (View v : mMenuBarList) {
				v.setOnClickListener(this);
			}
		}
		return mView;
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Every button is reset to the unselected background first, so only the clicked one keeps
		// the selected background.
		for (View view : mMenuBarList) {
			view.setBackgroundResource(R.drawable.lisa7);
		}
		v.setBackgroundResource(R.drawable.lisa6);
		((MainActivity) mActivity).setTouchModel(0);
        
		switch (v.getId()) {
		case R.id.btn_menu_station:
			((MainActivity) mActivity).setIndicatorByIndex(0);
			((MainActivity) mActivity).getSlidingMenu().showContent();
			break;
		case R.id.btn_menu_yyfx:
			//运营分析前6个电站
			ArrayList<StationItem> list = StationDataBiz.getDataFromLocal();
			// Caps the count at six: 10 stored stations give end 6, and 4 stations give end 4.
			int end = list.size();
			if (end > 6) {
				end = 6;
			}
			// With no stored stations nothing is started; a toast shows and the menu closes back
			// to the content.
			if (end == 0) {
				ToastUtil.TextToast(getActivity(),
						getString(R.string.msg_not_has_station),
						Toast.LENGTH_SHORT);
				((MainActivity) mActivity).getSlidingMenu().showContent();
				break;
			}

			ArrayList<StationItem> firstStations = new ArrayList<StationItem>();
			for (int i = 0; i < end; i++) {
				firstStations.add(list.get(i));
			}
			Intent intent = new Intent(getActivity(),
					OperationAnalysisActivity.class);
			intent.putExtra("data", firstStations);
			intent.putExtra("flag", "menu");
			startActivity(intent);

			break;

		case R.id.btn_menu_user:
			((MainActivity) mActivity).setIndicatorByIndex(1);
			((MainActivity) mActivity).getSlidingMenu().showContent();
			break;
		case R.id.btn_menu_contactus: 
			((MainActivity) mActivity).setIndicatorByIndex(2);
			((MainActivity) mActivity).getSlidingMenu().showContent();
			break;
		case R.id.btn_menu_aboutus: 
			((MainActivity) mActivity).setIndicatorByIndex(4);
			((MainActivity) mActivity).getSlidingMenu().showContent();
			break;
		}
	}

}
