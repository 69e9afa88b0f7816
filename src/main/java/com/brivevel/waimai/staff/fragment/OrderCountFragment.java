/*
 * Shows a staff member's order statistics: four counters and two line charts, one for the last
 * seven returned items and one for the whole returned history. Building the view finds the widgets
 * and sends a POST, whose reply arrives in onSuccesOperation, which this fragment overrides. That
 * handler fills the counters, rebuilds the parallel label and value lists and computes each
 * series' maximum. Only then does it call the two chart builders, which read those lists and
 * maxima as shared state. A failed request leaves everything as it was, since onFailureOperation
 * does nothing.
 */
package com.brivevel.waimai.staff.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.staff.BaseFragment;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.Data;
import com.brivevel.waimai.staff.model.DataInfos;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

public class OrderCountFragment extends BaseFragment{
	private LineChartView mOrderWeekLine;
	private LineChartView mOrderMonthLine;
	private LineChartData lineData;
	private LineChartData lineMonthData;

	private TextView mTodayOrder;
	private TextView mWeekOrder;
	private TextView mMonthOrder;
	private TextView mAccumulateOrder;

	/**
	 * weekLabel and weekData are parallel: entry i of each describes the same item and becomes
	 * point x = i on the week chart; the month pair works the same way.
	 */
	private LinkedList<String> weekLabel  = new LinkedList<String>();
	private LinkedList<Float> weekData  = new LinkedList<Float>();
	private LinkedList<String> monthLabel  = new LinkedList<String>();
	private LinkedList<Float> monthData  = new LinkedList<Float>();
	/**
	 * Highest value in each series, set before the charts are built and used to size the y-axis.
	 */
	private float mWeekMax = 0;
	private float mMonthMax = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_count, null);
		initView(view);
	    return view;
	}
	private void initView(View view) {
		mTodayOrder = (TextView) view.findViewById(R.id.tv_today_order);
		mWeekOrder = (TextView) view.findViewById(R.id.tv_week_order);
		mMonthOrder = (TextView) view.findViewById(R.id.tv_month_order);
		mAccumulateOrder = (TextView) view.findViewById(R.id.tv_accumulate_order);

		mOrderWeekLine = (LineChartView) view.findViewById(R.id.order_line_week);
		mOrderMonthLine = (LineChartView) view.findViewById(R.id.order_line_month);
		// The charts stay unbuilt until the server replies; the request is sent again each time
		// the view is created.
		requestOrder("staff/tongji/order");

	}
	/**
	 * 生成一周标点搭载X轴上的线条数据
	 */
	private void generateInitialLineData() {
		// Reads weekData, weekLabel and mWeekMax, so it must run after onSuccesOperation has
		// filled them; with no items it builds a chart whose line has no points.
		int numValues = weekData.size();

		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		List<PointValue> values = new ArrayList<PointValue>();
		// 生成点
		for (int i = 0; i < numValues; ++i) {
			values.add(new PointValue(i, weekData.get(i)));
			axisValues.add(new AxisValue(i).setLabel(weekLabel.get(i)));
		}
		// 生成线条
		Line line = new Line(values);
		line.setColor(ChartUtils.COLOR_BLUE).setCubic(true);
		// 线条加入到lines中
		List<Line> lines = new ArrayList<Line>();
		lines.add(line);
		// 创建一个线条数据
		 lineData = new LineChartData(lines);

		// 设置x轴和y轴的显示
		lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
		lineData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(
				3));
		// 给表格添加数据
		mOrderWeekLine.setLineChartData(lineData);
		mOrderWeekLine.setVisibility(View.VISIBLE);
		// Turning off automatic viewport calculation keeps the chart from resizing to the data, so
		// the fixed viewport set below stays in force.
		mOrderWeekLine.setViewportCalculationEnabled(false);
		// 表格中的可视区域，州 ，四个方法分别为，左，上，右，下
		Viewport v = new Viewport(0, mWeekMax + 2, 6, 0);
		mOrderWeekLine.setMaximumViewport(v);
		mOrderWeekLine.setCurrentViewport(v);
		// 水平缩放
		mOrderWeekLine.setZoomType(ZoomType.HORIZONTAL);
	}

	private void generateMonthInitialLineData() {
		int numValues = monthData.size();

		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		List<PointValue> values = new ArrayList<PointValue>();
		// 生成点
		for (int i = 0; i < numValues; ++i) {
			values.add(new PointValue(i, monthData.get(i)));
			axisValues.add(new AxisValue(i).setLabel(monthLabel.get(i)));
		}
		// 生成线条
		Line line = new Line(values);
		line.setColor(ChartUtils.COLOR_BLUE).setCubic(true);
		// 线条加入到lines中
		List<Line> lines = new ArrayList<Line>();
		lines.add(line);
		// 创建一个线条数据
		 lineMonthData = new LineChartData(lines);

		// 设置x轴和y轴的显示
		lineMonthData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
		lineMonthData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(
				3));
		// 给表格添加数据
		mOrderMonthLine.setLineChartData(lineMonthData);
		mOrderMonthLine.setVisibility(View.VISIBLE);
		mOrderMonthLine.setViewportCalculationEnabled(false);
		// 表格中的可视区域，州 ，四个方法分别为，左，上，右，下
		Viewport v = new Viewport(0, mMonthMax + 2, 31, 0);
		mOrderMonthLine.setMaximumViewport(v);
		mOrderMonthLine.setCurrentViewport(v);
		// 水平缩放
		mOrderMonthLine.setZoomType(ZoomType.HORIZONTAL);
	}

	public void requestOrder(String url){
		// The same fragment is passed as the callback, so the reply comes back to
		// onSuccesOperation under the same url string, which selects the case there.
		RequestParams params = new RequestParams(this);
		HttpUtil.post(url, params, this);
	}
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {

			case "staff/tongji/order":
				// Any error code other than "0" is ignored, leaving the previous counters and
				// charts on screen.
				if (apiResponse.error.equals("0")) {

					DataInfos data = apiResponse.data;
					List<Data> items = data.items;
					mTodayOrder.setText(data.today_count);
					mWeekOrder.setText(data.week_count);
					mMonthOrder.setText(data.month_count);
					mAccumulateOrder.setText(data.total_count);
					// A new response replaces the points of the one before.
					weekLabel.clear();
					weekData.clear();
					monthLabel.clear();
					monthData.clear();
					// 最后7条作为一周数据
					for (int i = Math.max(0, items.size() - 7); i < items.size(); i++) {
						// substring(5) drops the first five characters of the date for the axis
						// label; a date shorter than five characters throws, and a count that
						// isn't a number makes parseFloat throw.
						String label = items.get(i).date.substring(5);
						weekLabel.add(label);
						weekData.add(Float.parseFloat(items.get(i).count));
					}
					for (int i = 0; i < items.size(); i++) {
						String label = items.get(i).date.substring(5);
						monthLabel.add(label);
						monthData.add(Float.parseFloat(items.get(i).count));
					}
					// The maximum is seeded from element 0, or 0 with no history; the loop then
					// rechecks index 0 harmlessly.
					mWeekMax = weekData.isEmpty() ? 0 : weekData.get(0);
					for (int i = 0; i < weekData.size(); i++) {
						if (weekData.get(i) > mWeekMax) {
							mWeekMax = weekData.get(i);
						}
					}
					mMonthMax = monthData.isEmpty() ? 0 : monthData.get(0);
					for (int i = 0; i < monthData.size(); i++) {
						if (monthData.get(i) > mMonthMax) {
							mMonthMax = monthData.get(i);
						}
					}
					// Both builders run only after the maxima are set, since their viewports
					// depend on them.
					generateInitialLineData();
					generateMonthInitialLineData();
				}
				break;

			default:
				break;
		}
	}
	@Override
	public void onFailureOperation(String url) {
	}
}
