/*
 * Shows a screen that charts operating data for a list of stations, with five chart types picked
 * from a two-page swipeable bottom bar and a daily, monthly or yearly segment. All settings live
 * in one shared ChartOpt: the bottom bar, the segment, the filter screen's result and the legend
 * handler write to it, and the biz object reads it. Any change is applied by re-clicking the
 * current bottom-bar button, which updates titles and calls biz.getData. The result string comes
 * back through onPostExecute, which turns it into combo line/column data, refreshes the legend and
 * sets how many x values fit on screen.
 */
package com.ht.saae.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.saae.R;
import com.ht.saae.adapter.ViewPagerAdapter;
import com.ht.saae.biz.OperationAnalysisBiz;
import com.ht.saae.entity.StationItem;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.utils.ShareToDialog;
import com.ht.saae.view.LegendView;
import com.ht.saae.view.Segment;
import com.ht.saae.webservice.HTWebServiceCallBack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

/**
 * 运行分析
 */
public class OperationAnalysisActivity extends Activity implements View.OnClickListener, HTWebServiceCallBack {
    private TextView tvDate;
    private Segment mSegment;
    private ComboLineColumnChartView chart;

    private BottomBar mBottomBar = null;
    private OperationAnalysisBiz.ChartOpt mChartOpt;

    private OperationAnalysisBiz biz;
    private ImageView share;
    private View analysisLayout;
    private ShareToDialog shareDialog;
    private LegendViewHandler legendViewHandler;
    private TextView tvLegendTitle;
    private TextView tvStationName;
    private TextView tvTopTitle;
    /**
     * Last raw result string, passed on to the full-screen view; it stays empty until the first
     * onPostExecute.
     */
    private String jsonResult = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the push in onCreate so the shared activity stack drops this screen when it
        // is destroyed.
        ActivityStack.getInstance().popActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        setContentView(R.layout.activity_operation_analysis);

        // init must run after setContentView, because BottomBar and LegendViewHandler look up
        // views in their constructors.
        init();
        initEvent();
        initChartView();

        // biz is created only after mChartOpt exists and before the clicks below, since
        // BottomBar.onClick calls biz.getData.
        biz = new OperationAnalysisBiz(this, mChartOpt);

        // Clicking the stored bottom-bar button loads the first chart through the same path as a
        // user tap.
        mBottomBar.getBottomBarArray().get(mChartOpt.iVpBtnId).performClick();
        mSegment.performClick(0);
    }


    private void init() {
        mBottomBar = new BottomBar();

        @SuppressWarnings("unchecked")
        ArrayList<StationItem> list = (ArrayList<StationItem>) getIntent().getSerializableExtra("data");
        // A missing "flag" extra opens on the trend chart, which sits on the second bottom-bar
        // page, so the pager is moved to page 1.
        String flag = getIntent().getStringExtra("flag");
        mChartOpt = new OperationAnalysisBiz.ChartOpt();
        if (flag == null) {
            mChartOpt.iVpBtnId = R.id.vp_ibtn_nfdqs;
            mBottomBar.setCurrentPage(1);
        }

        // The intent must carry a "data" station list; ids and items are kept in parallel in
        // ChartOpt.
        for (StationItem item : list) {
            mChartOpt.stationIds.add(item.getPsID());
            mChartOpt.stationList.add(item);
        }
        legendViewHandler = new LegendViewHandler();
    }

    private void initEvent() {
        findViewById(R.id.btn_top_bar_fullscreen).setOnClickListener(this);
        findViewById(R.id.btn_top_bar_back).setOnClickListener(this);
        findViewById(R.id.btn_filter).setOnClickListener(this);
        mSegment = (Segment) findViewById(R.id.segment);
        mSegment.setOnClickListener(this);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_bar_title);

        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(this);

        analysisLayout = findViewById(R.id.analysis_layout);
        tvStationName = (TextView) findViewById(R.id.station_name);
        tvStationName.setVisibility(View.GONE);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvLegendTitle = (TextView) findViewById(R.id.tv_llegend_title);
    }

    private void initChartView() {
        chart = (ComboLineColumnChartView) findViewById(R.id.chart);
        chart.setZoomType(ZoomType.HORIZONTAL);
        chart.setValueSelectionEnabled(true);
    }

    // 调整X Y轴 图表高度显示比例
    private void chartViewSizeToFitHeight() {
        Viewport viewport = new Viewport(chart.getMaximumViewport());
        float dy = (viewport.top - viewport.bottom) * 0.2f;
        viewport.top += dy;
        chart.setMaximumViewport(viewport);
        chart.setCurrentViewport(viewport);
    }

    //调整图表宽度能看见几个数据
    private void chartViewSizeToFitScale(int scale){
        int count = ((ComboLineColumnChartData)chart.getChartData()).getAxisXBottom().getValues().size();
        // The scale is clamped to the number of x values, so Integer.MAX_VALUE shows every point.
        if(scale >= count){
            scale = count;
        }
        Viewport vp = new Viewport(chart.getCurrentViewport());
        if(count != 0){
            // The arithmetic is in float, so scale times width cannot overflow. For example, left
            // 0, right 20, count 20 and scale 5 gives right 5. With count 0 the viewport is left
            // as it is.
            vp.right = vp.left + (vp.right - vp.left) *  scale / count;
        }
        // With fewer than 5 values the narrowed box also becomes the maximum viewport, which stops
        // scrolling past the data.
        if(count < 5){
            chart.setMaximumViewport(vp);
        }
        chart.setCurrentViewport(vp);
    }

    /**
     * 重新设置图表数据
     *
     * @param data
     */
    private void updateChartView(ComboLineColumnChartData data, int scale) {
        // The data is set first, because both fitting steps read the viewport and axis values that
        // this call computes.
        chart.setComboLineColumnChartData(data);
        // 设置X、Y轴图表高度显示比例
        chartViewSizeToFitHeight();
        // 调整图表宽度能看见几个数据
        chartViewSizeToFitScale(scale);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A segment change records the period and re-runs the current chart type, so the chart
            // reloads with the new period.
            case R.id.btn_daily:
            case R.id.btn_monthly:
            case R.id.btn_yearly:
                mChartOpt.iSegBtnId = view.getId();
                mBottomBar.getBottomBarArray().get(mChartOpt.iVpBtnId).performClick();
                break;

            case R.id.btn_top_bar_back:
                this.finish();
                break;

            case R.id.share:
                // The share dialog is built once on the first tap and only re-shown afterwards.
                if (shareDialog == null) {
                    analysisLayout = findViewById(R.id.analysis_layout);
                    shareDialog = new ShareToDialog(this);
                    shareDialog.showDialog(false, analysisLayout, null);
                } else {
                    shareDialog.show();
                }
                break;

            case R.id.btn_top_bar_fullscreen:
                Intent intent = new Intent(this, FullScreenActivity.class);
                intent.putExtra("opt", mChartOpt);
                intent.putExtra("result", jsonResult);
                startActivity(intent);
                break;

            case R.id.btn_filter:
                Intent filterIntent = new Intent(this, OperationAnalysisFilterActivity.class);
                filterIntent.putExtra("type", mChartOpt.iVpBtnId);
                filterIntent.putExtra("yearMonthDayKey", mChartOpt.iSegBtnId);
                filterIntent.putExtra("date", mChartOpt.date);
                filterIntent.putExtra("year", mChartOpt.year);
                filterIntent.putExtra("month", mChartOpt.month);
                filterIntent.putExtra("list", mChartOpt.stationList);

                // Request code 200 is the one onActivityResult checks.
                startActivityForResult(filterIntent, 200);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Copies the chosen date, year, month and stations into the shared ChartOpt, rebuilds
            // the id list from the same items, and then re-clicks the current chart button to
            // reload.
            if (requestCode == 200) {
                String date = data.getStringExtra("date");
                String year = data.getStringExtra("year");
                String month = data.getStringExtra("month");
                ArrayList<StationItem> list = (ArrayList<StationItem>) data.getSerializableExtra("list");

                mChartOpt.year = year;
                mChartOpt.month = month;
                mChartOpt.date = date;

                mChartOpt.stationList.clear();
                mChartOpt.stationList.addAll(list);

                ArrayList<String> stationIds = new ArrayList<>();

                for (StationItem item : list) {
                    stationIds.add(item.getPsID());
                }

                mChartOpt.stationIds.clear();
                mChartOpt.stationIds.addAll(stationIds);

                mBottomBar.getBottomBarArray().get(mChartOpt.iVpBtnId).performClick();

            }
        }
    }

    /**
     * Marks the chosen button by resetting every button's background alpha to 255 and then dimming
     * the tapped one to 200.
     */
    private void setBottomBarClicked(View view) {
        SparseArray<View> bottomBarArray = mBottomBar.getBottomBarArray();
        int size = bottomBarArray.size();
        for (int i = 0; i < size; i++) {
            bottomBarArray.valueAt(i).getBackground().setAlpha(255);
        }
        view.getBackground().setAlpha(200);
    }


    /**
     * Owns the two-page button pager. Its SparseArray maps each of the five button ids to its
     * view, which lets other code trigger a chart with get(id).performClick().
     */
    class BottomBar implements ViewPager.OnPageChangeListener, View.OnClickListener {
        private ViewPager viewPager;
        private View view1Bar;
        private View view2Bar;
        private SparseArray<View> bottomBarArray = new SparseArray<View>();
        /**
         * Read while the outer activity is running, because the field initializer runs when init
         * creates this object.
         */
        private boolean isZh = CommonUtil.isZh(getApplicationContext());


        public BottomBar() {
            init();
        }

        public SparseArray<View> getBottomBarArray() {
            return bottomBarArray;
        }

        private void init() {
            viewPager = (ViewPager) findViewById(R.id.vPager);
            view1Bar = findViewById(R.id.left);
            view2Bar = findViewById(R.id.right);

            List<View> views = new ArrayList<View>();
            LayoutInflater inflater = getLayoutInflater();

            View view1 = inflater.inflate(R.layout.bottom_bar_operation_analysis_1, null);
            View view2 = inflater.inflate(R.layout.bottom_bar_operation_analysis_2, null);

            views.add(view1);
            views.add(view2);

            viewPager.setAdapter(new ViewPagerAdapter(views));
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(this);

            // The first page holds three chart buttons and the second holds two; these ids are the
            // values used for iVpBtnId.
            bottomBarArray.put(R.id.vp_ibtn_dxxsfx, view1.findViewById(R.id.vp_ibtn_dxxsfx));
            bottomBarArray.put(R.id.vp_ibtn_fdlfx, view1.findViewById(R.id.vp_ibtn_fdlfx));
            bottomBarArray.put(R.id.vp_ibtn_xtxlfx, view1.findViewById(R.id.vp_ibtn_xtxlfx));
            bottomBarArray.put(R.id.vp_ibtn_nfdqs, view2.findViewById(R.id.vp_ibtn_nfdqs));
            bottomBarArray.put(R.id.vp_ibtn_rfhqx, view2.findViewById(R.id.vp_ibtn_rfhqx));

            int size = bottomBarArray.size();
            for (int i = 0; i < size; i++) {
                bottomBarArray.valueAt(i).setOnClickListener(this);
            }
        }

        public void setCurrentPage(int page) {
            viewPager.setCurrentItem(page);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Highlights the page indicator that matches the visible page and greys out the other.
            view1Bar.setBackgroundResource(index == 0 ? R.color.blue_low : R.color.text_color);
            view2Bar.setBackgroundResource(index == 1 ? R.color.blue_low : R.color.text_color);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        private void updateTvDate() {
            String yearUnit = "年";
            if (!Locale.getDefault().getLanguage().contains("zh")) {
                yearUnit = ".";
            }

            // When the month text is null or not numeric, parsing fails, the trace is printed and
            // month 1 is used.
            int month = 1;
            try{
                month = Integer.parseInt(mChartOpt.month);
            }catch (Exception e){
                e.printStackTrace();
            }

            // The label is chosen by comparing the segment view's own id with the daily and
            // monthly ids. When neither matches, tvDate keeps the INVISIBLE state set in onClick.
            if (mSegment.getId() == R.id.btn_daily) {
                String msg = String.format("%s%s%s", mChartOpt.year, yearUnit, CommonUtil.getMonthSub(month, Locale.getDefault()));
                tvDate.setText(msg);
                tvDate.setVisibility(View.VISIBLE);
            } else if (mSegment.getId() == R.id.btn_monthly) {
                tvDate.setText(String.format("%s%s", mChartOpt.year, isZh ? "年" : ""));
                tvDate.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // Every tap first resets the shared state: points on, segment shown, station name
            // hidden and date hidden. The cases below then change only what differs for each chart
            // type.
            mChartOpt.hasPoints = true;

            mSegment.setVisibility(View.VISIBLE);
            tvStationName.setVisibility(View.GONE);
            setBottomBarClicked(view);
            mChartOpt.iVpBtnId = view.getId();
            tvDate.setVisibility(View.INVISIBLE);

            switch (view.getId()) {
                case R.id.vp_ibtn_dxxsfx:
                    updateTvDate();
                    setLegendAndBarTitle(R.string.chart_legend_dxxssfx, R.string.chart_title_dxxssfx);
                    break;
                case R.id.vp_ibtn_fdlfx:
                    updateTvDate();
                    setLegendAndBarTitle(R.string.chart_legend_fdlfx, R.string.chart_title_fdlfx);
                    break;
                case R.id.vp_ibtn_xtxlfx:
                    updateTvDate();
                    setLegendAndBarTitle(R.string.chart_legend_xtxlfx, R.string.chart_title_xtxlfx);
                    break;
                case R.id.vp_ibtn_nfdqs:
                    // The two trend-style charts hide the period segment and show the first
                    // station's name instead.
                    showStationNameAndHideSegment(R.string.chart_legend_nfdqs, R.string.chart_title_nfdqs);
                    break;
                case R.id.vp_ibtn_rfhqx:
                    showStationNameAndHideSegment(R.string.chart_legend_rfhqx, R.string.chart_title_rfhqx);
                    // The load-curve chart is the only type drawn without points.
                    mChartOpt.hasPoints = false;
                    break;
            }
            // The fetch starts after ChartOpt holds the new type, because onPostExecute switches
            // on iVpBtnId.
            biz.getData(view.getId());
        }

        private void setLegendAndBarTitle(int strResLegend, int strResTitle) {
            tvLegendTitle.setText(getString(strResLegend));
            tvTopTitle.setText(getString(strResTitle));
        }

        private void showStationNameAndHideSegment(int strResLegend, int strResTitle) {
            setLegendAndBarTitle(strResLegend, strResTitle);
            mSegment.setVisibility(View.INVISIBLE);
            tvStationName.setVisibility(View.VISIBLE);
            if (mChartOpt.stationList.size() > 0) {
                tvStationName.setText(mChartOpt.stationList.get(0).getName());
            }
        }
    }

    @Override
    public void onPreExecute() {
    }

    /**
     * Any exception while parsing or drawing is printed and swallowed, which leaves the previous
     * chart on screen.
     */
    @Override
    public void onPostExecute(String result) {
        try {
            jsonResult = result;
            ComboLineColumnChartData chartData = biz.getChartData(result);
            // The number of x values visible at once is 5 by default, 10 for the efficiency chart,
            // and all points for the load curve.
            int defaultScale = 5;
            legendViewHandler.showLegend(findViewById(R.id.legend));
            switch (mChartOpt.iVpBtnId) {
                case R.id.vp_ibtn_dxxsfx:
                    break;
                case R.id.vp_ibtn_fdlfx:
                case R.id.vp_ibtn_nfdqs:
                    // The legend title switches to its larger-unit text when the data was
                    // converted to a bigger unit.
                    tvLegendTitle.setText(getString(
                            mChartOpt.isUnitConversion ?
                                    R.string.chart_legend_fdlfx_big :
                                    R.string.chart_legend_fdlfx));
                    break;
                case R.id.vp_ibtn_xtxlfx:
                    defaultScale = 10;
                    break;
                case R.id.vp_ibtn_rfhqx:
                    defaultScale = Integer.MAX_VALUE;
                    tvLegendTitle.setText(getString(
                            mChartOpt.isUnitConversion ?
                                    R.string.chart_legend_rfhqx_big :
                                    R.string.chart_legend_rfhqx));
                    break;
                default:
                    break;
            }
            updateChartView(chartData, defaultScale);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds the toggleable legend panel. It starts hidden, and each tap on the legend button flips
     * its visibility.
     */
    class LegendViewHandler implements View.OnClickListener {

        private LegendView legendView;
        private View legend;
        private boolean isLegendVisibility = false;
        int maxChildCount = 6; // 图例最多显示的条目数

        public LegendViewHandler() {
            FrameLayout content = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            legendView = (LegendView) findViewById(R.id.legend_view);
            legendView.setVisibility(View.GONE);
            legend = findViewById(R.id.legend);
            legend.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.legend:
                    // The entries are rebuilt before each toggle, so the legend matches the latest
                    // ChartOpt.
                    showLegend(v);
                    isLegendVisibility = !isLegendVisibility;
                    legendView.setVisibility(isLegendVisibility ? View.VISIBLE : View.GONE);
                    break;
            }
        }

        /**
         * Rebuilds the legend entries only when the columns and lines together number 6 or fewer;
         * above that the old entries stay. The shape flags list columns first, each false, and
         * then lines, each true. For example, the first chart type with 3 subcolumns and 2 lines
         * passes the check at 5, then drops to 1 line, which gives [false, false, false, true].
         */
        public void showLegend(View v) {
            int dataLineCount = mChartOpt.numSubcolumns + mChartOpt.numberOfLines;
            if (dataLineCount <= maxChildCount) {

                if (mChartOpt.iVpBtnId == R.id.vp_ibtn_dxxsfx) {
                    // This writes to the shared ChartOpt, so later legend counts also see one
                    // line.
                    if (mChartOpt.numSubcolumns > 1) {
                        mChartOpt.numberOfLines = 1;
                    }

                }

                List<Boolean> isCircleList = new LinkedList<Boolean>();

                for (int i = 0; i < mChartOpt.numSubcolumns; i++) {
                    isCircleList.add(false);
                }

                for (int i = 0; i < mChartOpt.numberOfLines; i++) {
                    isCircleList.add(true);
                }

                legendView.setLegendTitles(mChartOpt.legendTitles, isCircleList);

            }
        }

    }

}
