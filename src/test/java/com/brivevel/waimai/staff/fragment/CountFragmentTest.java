/*
 * Checks the statistics tab of MainActivity. It reads the counters and the four line charts
 * (orders and money, each by week and by month) that the count pages fill from the test server. It
 * then hands OrderCountFragment and MoneyCountFragment parsed answers directly through
 * onSuccesOperation. The second test also detaches and reattaches the order and count tabs, so
 * their views are made again. text and assertChart are the shared readers, and assertChart checks
 * the first line of a chart by its point count and the sum of its y values.
 */
package com.brivevel.waimai.staff.fragment;

import static com.brivevel.waimai.staff.fragment.OrderFragmentTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.google.gson.Gson;

import org.junit.Test;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class CountFragmentTest extends AppTestCase {

    @Test
    public void countTabShowsOrderAndMoneyFiguresWithWeekAndMonthCharts() {
        MainActivity main = login();
        main.findViewById(R.id.count_page).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // Seed: 18 delivered orders (99.00), 17 in the last 30 days (94.50), 8 in the last 7 (43.50).
        waitFor("order figures", () -> "18".equals(text(main, R.id.tv_accumulate_order)));
        assertEquals("8", text(main, R.id.tv_week_order));
        assertEquals("17", text(main, R.id.tv_month_order));
        // A week chart holds one point per day for 7 days and a month chart 30, so the y values
        // must add up to the 8 and 17 orders in those windows.
        assertChart(main, R.id.order_line_week, 7, 8);
        assertChart(main, R.id.order_line_month, 30, 17);
        waitFor("money figures", () -> "99.00".equals(text(main, R.id.tv_accumulate_money)));
        assertEquals("43.50", text(main, R.id.tv_week_money));
        assertEquals("94.50", text(main, R.id.tv_month_money));
        assertChart(main, R.id.money_line_week, 7, 43.5f);
        assertChart(main, R.id.money_line_month, 30, 94.5f);

        Button moneyBtn = (Button) main.findViewById(R.id.money_count);
        // The money button moves the inner count pager to page 1 and turns its own text white,
        // marking it as the selected tab.
        moneyBtn.performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.count_viewpager)).getCurrentItem());
        assertEquals(main.getResources().getColor(R.color.white), moneyBtn.getCurrentTextColor());
    }

    @Test
    public void tabsMadeAgainShowTheirPagesWithOneSetOfFiguresAndAShortHistoryFillsWhatItHas() {
        MainActivity main = login();
        main.findViewById(R.id.count_page).performClick();
        settle();
        // A tab's view made again asks its pages again, inside it, and shows that answer alone.
        for (Fragment tab : new Fragment[]{fragment(main, OrderFragment.class), fragment(main, CountFragment.class)}) {
            // commitNow runs the detach and then the attach synchronously, which destroys each
            // tab's view and creates it again before the checks below.
            tab.getFragmentManager().beginTransaction().detach(tab).commitNow();
            tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
        }
        settle();
        assertNotNull(main.findViewById(R.id.tocomplete_listview));
        assertEquals("18", text(main, R.id.tv_accumulate_order));
        assertChart(main, R.id.order_line_week, 7, 8);
        assertChart(main, R.id.order_line_month, 30, 17);
        assertChart(main, R.id.money_line_week, 7, 43.5f);
        assertChart(main, R.id.money_line_month, 30, 94.5f);
        // A staff member with three days of history, then none.
        String days = "{\"error\":\"0\",\"message\":\"success\",\"data\":{\"items\":["
                + "{\"date\":\"2026-12-11\",\"count\":\"1\",\"money\":\"5.00\"},"
                + "{\"date\":\"2026-12-12\",\"count\":\"2\",\"money\":\"9.50\"},"
                + "{\"date\":\"2026-12-13\",\"count\":\"0\",\"money\":\"0.00\"}]}}";
        // The same three-day answer feeds both count fragments, so every chart gets exactly three
        // points, week and month alike: orders 1+2+0=3 and money 5.00+9.50+0.00=14.5.
        ApiResponse answer = new Gson().fromJson(days, ApiResponse.class);
        fragment(main, OrderCountFragment.class).onSuccesOperation("staff/tongji/order", answer);
        fragment(main, MoneyCountFragment.class).onSuccesOperation("staff/tongji/money", answer);
        assertChart(main, R.id.order_line_week, 3, 3);
        assertChart(main, R.id.order_line_month, 3, 3);
        assertChart(main, R.id.money_line_week, 3, 14.5f);
        assertChart(main, R.id.money_line_month, 3, 14.5f);
        // An empty items array must leave the month charts with zero points instead of the
        // three-day history.
        answer = new Gson().fromJson("{\"error\":\"0\",\"data\":{\"items\":[]}}", ApiResponse.class);
        fragment(main, OrderCountFragment.class).onSuccesOperation("staff/tongji/order", answer);
        fragment(main, MoneyCountFragment.class).onSuccesOperation("staff/tongji/money", answer);
        assertChart(main, R.id.order_line_month, 0, 0);
        assertChart(main, R.id.money_line_month, 0, 0);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Sums y over the first line's points and checks both the count and that sum, within 0.001 to
     * absorb float rounding; a chart with no lines fails at get(0).
     */
    private static void assertChart(MainActivity main, int id, int points, float sum) {
        LineChartView chart = (LineChartView) main.findViewById(id);
        float total = 0;
        for (PointValue v : chart.getLineChartData().getLines().get(0).getValues()) {
            total += v.getY();
        }
        assertEquals(points, chart.getLineChartData().getLines().get(0).getValues().size());
        assertEquals(sum, total, 0.001f);
    }
}
