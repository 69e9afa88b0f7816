/*
 * Shows earnings statistics: four total figures and two line charts, one for the last seven items
 * of history and one for the whole list. initView sends a "staff/tongji/money" post.
 * onSuccesOperation then fills the totals, rebuilds the four label and value lists from the item
 * list, computes each series' maximum and calls the two chart builders. Each builder turns its
 * lists into points and axis labels and fixes the chart viewport from that maximum, so the lists
 * and max fields must be filled first. Failed requests change nothing on screen.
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

public class MoneyCountFragment extends BaseFragment {

    private LineChartView mMoneyWeekLine,mMoneyMonthLine;
    private TextView mTodayMoney, mWeekMoney, mMonthMoney, mAccumulateMoney,mLabelTv;
    /**
     * Chart data made by the two builder methods, with new objects created on each reply.
     */
    private LineChartData lineData,lineMonthData;

    /**
     * Label and value lists stay paired by index; each response replaces their contents.
     */
    private LinkedList<String> weekLabel = new LinkedList<>();
    private LinkedList<Float> weekData = new LinkedList<>();
    private LinkedList<String> monthLabel = new LinkedList<>();
    private LinkedList<Float> monthData = new LinkedList<>();
    /**
     * Largest value of each series. onSuccesOperation sets them, and the builders use them for the
     * viewport top.
     */
    private float mWeekMax = 0, mMonthMax = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_count, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mMoneyWeekLine = (LineChartView) view.findViewById(R.id.money_line_week);
        mMoneyMonthLine = (LineChartView) view.findViewById(R.id.money_line_month);
        mTodayMoney = (TextView) view.findViewById(R.id.tv_today_money);
        mWeekMoney = (TextView) view.findViewById(R.id.tv_week_money);
        mMonthMoney = (TextView) view.findViewById(R.id.tv_month_money);
        mAccumulateMoney = (TextView) view.findViewById(R.id.tv_accumulate_money);

        // The request is posted as soon as the views are found, and the charts are only built once
        // a reply arrives.
        requestOrder("staff/tongji/money");
    }

    private void generateInitialLineData() {
        // Index i becomes the x position of point i and of its axis label, so weekData and
        // weekLabel must be the same size. With no data the chart gets an empty line.
        int numValues = weekData.size();

        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        List<PointValue> values = new ArrayList<PointValue>();
        for (int i = 0; i < numValues; ++i) {
            values.add(new PointValue(i, weekData.get(i)));
            axisValues.add(new AxisValue(i).setLabel(weekLabel.get(i)));
        }
        Line line = new Line(values);
        line.setColor(ChartUtils.COLOR_BLUE).setCubic(true);

        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        lineData = new LineChartData(lines);
        lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        // Y-axis labels are limited to a width of three characters.
        lineData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
        mMoneyWeekLine.setLineChartData(lineData);
        mMoneyWeekLine.setVisibility(View.VISIBLE);
        // Manual viewport management with horizontal zoom
        mMoneyWeekLine.setViewportCalculationEnabled(false);
        // Viewport takes left, top, right and bottom. Here x runs from 0 to 6, room for seven
        // points at indices 0 to 6, and y runs from 0 to the max plus 2. With values 3, 8.5 and 5,
        // the top is 10.5.
        Viewport v = new Viewport(0,mWeekMax+2,6,0);
        mMoneyWeekLine.setMaximumViewport(v);
        mMoneyWeekLine.setCurrentViewport(v);
        mMoneyWeekLine.setZoomType(ZoomType.HORIZONTAL);
    }

    private void generateMonthInitialLineData() {
        int numValues = monthData.size();

        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        List<PointValue> values = new ArrayList<PointValue>();
        for (int i = 0; i < numValues; ++i) {
            values.add(new PointValue(i, monthData.get(i)));
            axisValues.add(new AxisValue(i).setLabel(monthLabel.get(i)));
        }
        Line line = new Line(values);
        line.setColor(ChartUtils.COLOR_BLUE).setCubic(true);

        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        lineMonthData = new LineChartData(lines);
        lineMonthData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        lineMonthData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
        mMoneyMonthLine.setLineChartData(lineMonthData);
        mMoneyMonthLine.setVisibility(View.VISIBLE);
        // Manual viewport management with horizontal zoom
        mMoneyMonthLine.setViewportCalculationEnabled(false);
        // Uses the same scheme with x from 0 to 31, room for up to 32 points, and 10 units of
        // headroom above the max. For example, a max of 120 gives a top of 130.
        Viewport v = new Viewport(0,mMonthMax+10,31,0);
        mMoneyMonthLine.setMaximumViewport(v);
        mMoneyMonthLine.setCurrentViewport(v);
        mMoneyMonthLine.setZoomType(ZoomType.HORIZONTAL);
    }

    /**
     * Sends the post with this fragment as the callback, and the result comes back in
     * onSuccesOperation by url.
     */
    public void requestOrder(String url) {
        RequestParams params = new RequestParams(this);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url){
            case "staff/tongji/money":
                // Nothing is updated unless the error value is "0".
                if(apiResponse.error.equals("0")){
                    DataInfos data = apiResponse.data;
                    List<Data> items = data.items;
                    // The totals are shown as the strings received.
                    mTodayMoney.setText(data.today_money);
                    mWeekMoney.setText(data.week_money);
                    mMonthMoney.setText(data.month_money);
                    mAccumulateMoney.setText(data.total_money);
                    // A new response replaces the points of the one before.
                    weekLabel.clear();
                    weekData.clear();
                    monthLabel.clear();
                    monthData.clear();
                    // Takes the last seven items as the week, or all of them when there are fewer.
                    for(int i = Math.max(0, items.size() -7);i<items.size();i++){
                        // With 10 items the loop covers indices 3 to 9. substring(5) drops the
                        // first five characters of each date to make the label, and parseFloat
                        // throws on a money string that is not a number.
                        String label = items.get(i).date.substring(5);
                        weekLabel.add(label);
                        weekData.add(Float.parseFloat(items.get(i).money));
                    }
                    // The month series takes every item in order, so the week series is its tail.
                    for(int i = 0;i<items.size();i++){
                        String label = items.get(i).date.substring(5);
                        monthLabel.add(label);
                        monthData.add(Float.parseFloat(items.get(i).money));
                    }
                    // The max is seeded with element 0, or 0 with no history.
                    mWeekMax = weekData.isEmpty() ? 0 : weekData.get(0);
                    // Starting from element 0 instead of 0 keeps the max right for negative
                    // values. For example, -2 and -5 give -2.
                    for (int i = 0;i<weekData.size();i++){
                        if(weekData.get(i) > mWeekMax){
                            mWeekMax = weekData.get(i);
                        }
                    }
                    mMonthMax = monthData.isEmpty() ? 0 : monthData.get(0);
                    for (int i = 0;i<monthData.size();i++){
                        if(monthData.get(i) > mMonthMax){
                            mMonthMax = monthData.get(i);
                        }
                    }
                    // The charts are built only after both lists and both maxima are set, because
                    // the viewports use the maxima.
                    generateInitialLineData();
                    generateMonthInitialLineData();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {

    }
}
