/*
 * Full-screen view of one combined line-and-column chart. The activity reads a serialized
 * OperationAnalysisBiz.ChartOpt under "opt" and the raw result string under "result" from the
 * intent. OperationAnalysisBiz turns the result into chart data, then the view pads the vertical
 * range and zooms horizontally. The legend gets a false flag for each sub-column followed by a
 * true flag for each line, and its caption is chosen by the chart's button id. The activity
 * registers on ActivityStack in onCreate and pops itself in onDestroy.
 */
package com.ht.saae.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ht.saae.R;
import com.ht.saae.biz.OperationAnalysisBiz;
import com.ht.saae.utils.ActivityStack;
import com.ht.saae.view.LegendView;

import java.util.LinkedList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

public class FullScreenActivity extends Activity {

	// 组合图
	ComboLineColumnChartView chart;
	// 图例
	LegendView legendView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().popActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
		// Must come before setContentView, because Android rejects window feature requests once
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chart_full_screen);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		chart = (ComboLineColumnChartView) findViewById(R.id.chart);
		TextView tvLegendTitle = (TextView) findViewById(R.id.legend_name);
		legendView = (LegendView) findViewById(R.id.legend);

		// Only horizontal zoom is allowed, and tapping a point selects its value.
		chart.setZoomType(ZoomType.HORIZONTAL);
		chart.setValueSelectionEnabled(true);
		// 生成图标数据
		OperationAnalysisBiz.ChartOpt mChartOpt = (OperationAnalysisBiz.ChartOpt) getIntent()
				.getSerializableExtra("opt");
		OperationAnalysisBiz analysisBiz = new OperationAnalysisBiz(this,
				mChartOpt);

		String result = getIntent().getStringExtra("result");
		ComboLineColumnChartData data = analysisBiz.getChartData(result);

		updateChartView(data);
		// Runs after getChartData, so in this activity it only changes how many line entries the
		// legend gets.
		if (mChartOpt.iVpBtnId == R.id.vp_ibtn_dxxsfx
				&& mChartOpt.numSubcolumns > 1) {
			mChartOpt.numberOfLines = 1;
		}
		// For example, 2 sub-columns and 1 line give [false, false, true].
		List<Boolean> isCircleList = new LinkedList<Boolean>();
		for (int i = 0; i < mChartOpt.numSubcolumns; i++) {
			isCircleList.add(false);
		}
		for (int i = 0; i < mChartOpt.numberOfLines; i++) {
			isCircleList.add(true);
		}
		legendView.setLegendTitles(mChartOpt.legendTitles, isCircleList);
		// 根据类型设置提示信息
		switch (mChartOpt.iVpBtnId) {
		// Ids not listed here leave the caption as the layout defines it.
		case R.id.vp_ibtn_nfdqs:
		case R.id.vp_ibtn_fdlfx:
			tvLegendTitle.setText(getString(mChartOpt.isUnitConversion ? R.string.chart_legend_fdlfx_big
					: R.string.chart_legend_fdlfx));
			break;
		case R.id.vp_ibtn_rfhqx:
			tvLegendTitle.setText(getString(mChartOpt.isUnitConversion ? R.string.chart_legend_rfhqx_big
					: R.string.chart_legend_rfhqx));
			break;
		case R.id.vp_ibtn_dxxsfx:
			tvLegendTitle.setText(getString(R.string.chart_legend_dxxssfx));
			break;
		case R.id.vp_ibtn_xtxlfx:
			tvLegendTitle.setText(getString(R.string.chart_legend_xtxlfx));
			break;
		}
	}

	/**
	 * 更新图表界面
	 * 
	 * @param chartData
	 */
	private void updateChartView(ComboLineColumnChartData chartData) {
		// The data is set first, because both fitting steps read the viewports that the chart
		// computes from it.
		chart.setComboLineColumnChartData(chartData);
		chartViewSizeToFitHeight();
		chartViewSizeToFitScale();
	}

	/**
	 * 调整图表视图的高度，在上方留出一点空白
	 */
	private void chartViewSizeToFitHeight() {
		// A copy is changed, and the result is then applied as both the maximum and the current
		// viewport. For example, bottom 0 and top 100 give dy 5, so top becomes 105.
		Viewport viewport = new Viewport(chart.getMaximumViewport());
		float dy = (viewport.top - viewport.bottom) * 0.05F;
		viewport.top += dy;
		chart.setMaximumViewport(viewport);
		chart.setCurrentViewport(viewport);
	}

	/**
	 * 调整横向缩放，使当前视图一次显示5个X轴刻度
	 */
	private void chartViewSizeToFitScale() {
		// The number of labels on the bottom X axis.
		int axisNum = chart.getChartData().getAxisXBottom().getValues().size();
		Viewport vp = new Viewport(chart.getCurrentViewport());
		if (axisNum != 0) {
			// Narrows the view to 5 labels' worth of the width. For example, left 0, right 20 and
			// 10 labels give right 10. With zero labels the width is left unchanged.
			vp.right = vp.left + (vp.right - vp.left) * 5 / axisNum;
		}
		// With fewer than 5 labels, the new right edge lies past the data. For example, 2 labels
		// and a width of 20 give right = left + 50. The maximum viewport is widened to match so
		// that the current viewport can cover it.
		if (axisNum < 5)
			chart.setMaximumViewport(vp);
		chart.setCurrentViewport(vp);
	}
}
