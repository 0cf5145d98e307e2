/*
 * Shows power stations as markers on a Baidu map with a swipeable card pager below it. The marker
 * highlight, the selected card and the map centre stay in step. Station data first comes from
 * StationDataBiz local storage and is replaced whenever a "com.ht.saae.broadcast.stationlist"
 * broadcast delivers a new list. Each load redraws the markers in initOverlay and rebuilds the
 * cards in updateViewPager. Marker i gets z-index i and card i sits at pager position i, so
 * tapping a marker selects its page and swiping a page highlights its marker. Both paths go
 * through last_marker and recentre the map. Touching the map hides the pager, and lifecycle
 * callbacks are forwarded to the MapView.
 */
package com.ht.saae.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ht.saae.HTApplication;
import com.ht.saae.R;
import com.ht.saae.activity.AlbumActivity;
import com.ht.saae.activity.MainActivity;
import com.ht.saae.activity.StationDetailActivity;
import com.ht.saae.biz.StationDataBiz;
import com.ht.saae.entity.StationItem;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.utils.DisplaySize;
import com.ht.saae.utils.ShareToDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MapFragment extends Fragment implements View.OnClickListener {
    private Activity mActivity;
    /**
     * The marker currently drawn with the selected icon. It is reset to the normal icon before
     * another is highlighted, so at most one marker shows as selected.
     */
    private Marker last_marker = null;
    private DisplaySize displaySize;
    // 地图
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    // 菜单按钮
    private View titleLeft;
    // 地图按钮
    private ImageView mapToggle;
    // 分享按钮
    private ImageView share;
    // 获取电站列表数据的广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the whole station list with the broadcast's "data" extra, then redraws
            // markers and cards so both match the new list. Registered in onCreateView and
            // unregistered in onDestroy.
            arrayList = (ArrayList<StationItem>) intent.getSerializableExtra("data");
            initOverlay();
            updateViewPager();
        }

    };
    // 分享的dialog
    private ShareToDialog shareDialog;
    // 标题
    private TextView titleCenter;
    /**
     * Station list shared by the markers, the pager pages and the index label; position i means
     * the same station in all three.
     */
    private ArrayList<StationItem> arrayList;

    // ViewPager
    ViewPager viewPager;
    /**
     * Shows the selected page as "position/total", set by setViewPagerIndexText.
     */
    TextView tvViewPagerIndex;
    // 驻点图标
    private List<Marker> markers = new ArrayList<Marker>();
    // ViewPager的datasource
    List<View> mViewPagerItems = new LinkedList<>();
    /**
     * The adapter serves pages from mViewPagerItems and also receives page-change events, because
     * initLayout registers it as the listener.
     */
    ViewPagerAdapter mAdapter = new ViewPagerAdapter();

    /**
     * Both icons are created once per fragment and reused for every marker; onDestroyView recycles
     * markIcon.
     */
    BitmapDescriptor markIcon = BitmapDescriptorFactory.fromResource(R.drawable.mark);
    BitmapDescriptor markIcon_selected = BitmapDescriptorFactory.fromResource(R.drawable.mark_selected);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        displaySize = DisplaySize.getInstance();
        // DisplaySize is a shared instance initialised with this activity before the layout is
        // built.
        displaySize.init(mActivity);

        View view = inflater.inflate(R.layout.fragment_map, container, false);
        initLayout(view);
        CommonUtil.displayLogo(view);


        // 接收 站点列表数据
        getActivity().registerReceiver(receiver,
                new IntentFilter("com.ht.saae.broadcast.stationlist"));

        return view;
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initLayout(View view) {
        titleLeft = view.findViewById(R.id.menu); // 菜单图标
        titleCenter = (TextView) view.findViewById(R.id.title); // 标题
        mapToggle = (ImageView) view.findViewById(R.id.map); // 地图图标
        share = (ImageView) view.findViewById(R.id.share); // 分享图标
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tvViewPagerIndex = (TextView) view.findViewById(R.id.view_pager_index);
        viewPager.setAdapter(mAdapter);
        // Registering the adapter as the listener is what routes swipes to onPageSelected, which
        // moves the marker highlight and the map.
        viewPager.setOnPageChangeListener(mAdapter);

        share.setVisibility(View.VISIBLE);
        mapToggle.setVisibility(View.VISIBLE);

        titleLeft.setOnClickListener(this);
        mapToggle.setOnClickListener(this);
        share.setOnClickListener(this);

        titleCenter.setText(R.string.power_station);
        // 获取地图控件
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                // Any touch on the map hides the card and its index; a marker click shows them
                // again.
                viewPager.setVisibility(View.GONE);
                tvViewPagerIndex.setVisibility(View.GONE);
            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (last_marker != null) {
                    last_marker.setIcon(markIcon);
                }
                marker.setIcon(markIcon_selected);
                last_marker = marker;

                // The z-index was set to the station's list position in initOverlay, so it doubles
                // as the page index. For example, the third marker has z-index 2, which selects
                // page 2 and labels it "3/N".
                viewPager.setCurrentItem(marker.getZIndex());
                viewPager.setVisibility(View.VISIBLE);

                setViewPagerIndexText(marker.getZIndex());
                tvViewPagerIndex.setVisibility(View.VISIBLE);

                // Recentres the map on the tapped marker without changing zoom.
                MapStatus mMapStatus = new MapStatus.Builder().target(marker.getPosition()).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.setMapStatus(mMapStatusUpdate);
                return false;
            }
        });

        // Local data is loaded first so markers and cards appear before any broadcast arrives.
        arrayList = StationDataBiz.getDataFromLocal();

        initOverlay();
        updateViewPager();
    }

    public void initOverlay() {
        // The map is always cleared, but the marker list and the camera are touched only when
        // there are stations.
        int size = arrayList.size();
        // 去掉上一次画的驻点
        mBaiduMap.clear();
        if (size != 0) {
            markers.clear();
            for (int i = 0; i < size; i++) {
                // Each station's index i becomes its marker's z-index, which the click listener
                // reuses as the pager position.
                StationItem info = arrayList.get(i);

                String _lat = info.getLatitude();// 纬度
                String _lng = info.getLongtitude();// 经度
                // Coordinates are stored as strings; a non-numeric value makes parseDouble throw
                // and stops the loop, leaving only the markers drawn so far.
                LatLng point = new LatLng(Double.parseDouble(_lat), Double.parseDouble(_lng));

                // Only the first station moves the camera, centring it at zoom level 8.
                if (i == 0) {
                    MapStatus mMapStatus = new MapStatus.Builder().zoom(8).target(point).build();
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mBaiduMap.setMapStatus(mMapStatusUpdate);
                }
                //构建MarkerOption，用于在地图上添加Marker

                OverlayOptions overlayOption = new MarkerOptions()
                        .position(point)
                        .icon(markIcon)
                        .zIndex(i);

                //在地图上添加Marker，并获取Marker数组
                markers.add((Marker) mBaiduMap.addOverlay(overlayOption));

            }
        }
    }

    private void setViewPagerIndexText(final int index) {
        // Converts the zero-based index to one-based. For example, index 0 of 12 stations gives
        // "1/12".
        tvViewPagerIndex.setText(String.format("%d/%d", index + 1, arrayList.size()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // The dialog is created and shown with the map on the first click; later clicks
                // re-show the same instance.
                if (shareDialog == null) {
                    shareDialog = new ShareToDialog(mActivity);
                    shareDialog.showDialog(true, null, mBaiduMap);
                } else {
                    shareDialog.show();
                }
                break;
            case R.id.menu:
                // 左侧按钮，打开侧滑菜单
                ((MainActivity) getActivity()).toggle();
                break;
            case R.id.map:
                // 打开地图
                ((MainActivity) mActivity).setTouchModel(0);
                ((MainActivity) mActivity).setIndicatorByIndex(0);
                ((MainActivity) mActivity).getSlidingMenu().showContent();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the fragment's resume, pause and destroy events forwarded; onPause and
        // onDestroyView do the same below.
        mMapView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is destroyed together with the fragment's view, and the normal marker icon
        // is recycled here.
        mMapView.onDestroy();
        markIcon.recycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreateView so the activity stops delivering
        // station lists to this fragment.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    private void updateViewPager() {
        // Pages are rebuilt from scratch on every call, and old views are discarded.
        mViewPagerItems.clear();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        for (int i = 0; i < arrayList.size(); i++) {
            StationItem info = arrayList.get(i);
            // Each card is inflated without a parent; the adapter attaches it to the pager when
            // the page is instantiated.
            View popView = inflater.inflate(R.layout.custom_text_view, null);
            mViewPagerItems.add(popView);
            ImageView stationImg = (ImageView) popView.findViewById(R.id.station_img);
            TextView stationName = (TextView) popView.findViewById(R.id.station_name);
            TextView stationZjrl = (TextView) popView.findViewById(R.id.station_zjrl);
            TextView stationAddr = (TextView) popView.findViewById(R.id.station_addr);
            TextView stationDay = (TextView) popView.findViewById(R.id.day_power);
            TextView stationMonth = (TextView) popView.findViewById(R.id.month_power);
            TextView stationYear = (TextView) popView.findViewById(R.id.year_power);
            View stationPopText = popView.findViewById(R.id.pop_text);

            stationName.setText(info.getName());
            stationZjrl.setText(CommonUtil.capacityWithSystemUnit(mActivity, info.getInstCapacity()));
            stationAddr.setText(info.getAddress());
            stationDay.setText(powerWithSystem(info.getGenercapac_D()));
            stationMonth.setText(powerWithSystem(info.getGenercapac_M()));
            stationYear.setText(powerWithSystem(info.getGenercapac_Y()));

            // 展示电站的图片
            String picUrls = info.getPicURL();
            // picURL holds semicolon-separated URLs, and only the part before the first ";" is
            // loaded. For example, "a.jpg;b.jpg" loads "a.jpg". A value with no ";" at a position
            // above 0 loads nothing and keeps the layout's default image.
            if (picUrls != null && !picUrls.isEmpty() && picUrls.indexOf(";") > 0) {
                // 取第一张
                ImageLoader.getInstance().displayImage(picUrls.substring(0, picUrls.indexOf(";")), stationImg,
                        HTApplication.options);
            }

            // One listener per station serves both the text area and the image and tells them
            // apart by view id.
            PopViewOnClick onClick = new PopViewOnClick(info);
            stationPopText.setOnClickListener(onClick);
            stationImg.setOnClickListener(onClick);
        }

        // Because getItemPosition returns POSITION_NONE, this call makes the pager discard and
        // re-add every page.
        mAdapter.notifyDataSetChanged();
    }

    private String powerWithSystem(String powerNum) {
        // Passes CommonUtil.isZh's result so powerWithSystemUnit can choose the unit text for the
        // power value.
        boolean isZh = CommonUtil.isZh(mActivity);
        return CommonUtil.powerWithSystemUnit(mActivity, powerNum, isZh);
    }


    /**
     * Holds the StationItem for one card, so either clickable part of the card opens screens for
     * that station.
     */
    class PopViewOnClick implements View.OnClickListener {

        StationItem item;

        public PopViewOnClick(StationItem info) {
            this.item = info;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pop_text:
                    // 打开电站详情
                    Intent intent = new Intent(mActivity, StationDetailActivity.class);
                    // The whole StationItem is passed as the "data" extra, the same key the
                    // station-list broadcast uses.
                    intent.putExtra("data", item);
                    startActivity(intent);
                    break;
                case R.id.station_img:
                    // 打开电站图片
                    Intent albumIntent = new Intent(mActivity, AlbumActivity.class);
                    Bundle stringBundle = new Bundle();
                    // The album receives the raw semicolon-separated URL string under "mapset",
                    // not just the first image.
                    stringBundle.putString("mapset", item.getPicURL());
                    albumIntent.putExtras(stringBundle);
                    mActivity.startActivity(albumIntent);
                    break;
            }
        }

    }

    public class ViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // 每次更新都换了新的页面, 旧页面都要重建
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE tells ViewPager every existing page is stale, so the pages
            // are rebuilt after each data change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are pre-inflated, so instantiation only attaches the stored view and returns
            // it as the page key; isViewFromObject then matches by identity.
            container.addView(mViewPagerItems.get(position), 0);
            return mViewPagerItems.get(position);
        }

        @Override
        public int getCount() {
            return mViewPagerItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int index) {
            // Mirrors a marker click: it unhighlights the last marker, highlights
            // markers.get(index), updates the label and recentres the map. It relies on markers,
            // arrayList and the pages having the same order and size.
            if (last_marker != null) {
                last_marker.setIcon(markIcon);
            }
            markers.get(index).setIcon(markIcon_selected);
            last_marker = markers.get(index);

            StationItem info = arrayList.get(index);

            setViewPagerIndexText(index);
            LatLng point = new LatLng(Double.parseDouble(info.getLatitude()), Double.parseDouble(info.getLongtitude()));
            MapStatus mMapStatus = new MapStatus.Builder().target(point).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

}
