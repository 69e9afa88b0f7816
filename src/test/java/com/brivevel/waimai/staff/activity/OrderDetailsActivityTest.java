/*
 * Checks OrderDetailsActivity against order data kept by the test server. It covers the fields
 * shown for a row opened from the new-order list and the action button for each order condition.
 * Each button press is followed until both the server status and the button label move on. A
 * failed load or action must leave a way to recover. Call icons must confirm before dialing.
 * newOrderList and text are static and are reused by the map test.
 */
package com.brivevel.waimai.staff.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.fragment.OrderFragmentTest;
import com.brivevel.waimai.staff.fragment.ToCompleteFragment;
import com.brivevel.waimai.staff.model.Api;
import com.brivevel.waimai.staff.model.Global;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class OrderDetailsActivityTest extends AppTestCase {

    /** The new-order list of the order tab, once its first page has arrived. */
    static ListView newOrderList(MainActivity main) {
        main.findViewById(R.id.order_page).performClick();
        waitFor("the order tab's new-order list", () -> fragment(main, ToCompleteFragment.class) != null
                && fragment(main, ToCompleteFragment.class).getView() != null);
        ToCompleteFragment tc = fragment(main, ToCompleteFragment.class);
        ListView list = ((PullToRefreshListView) tc.getView().findViewById(R.id.tocomplete_listview)).getRefreshableView();
        waitFor("the first page of new orders", () -> list.getAdapter().getCount() == 10);
        return list;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens details with only an "order_id" extra, as a row tap does, and returns once that id is
     * displayed.
     */
    private OrderDetailsActivity details(String orderId) {
        Intent i = new Intent().putExtra("order_id", orderId);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, i).setup().get();
        waitFor("the details of " + orderId, () -> orderId.equals(text(details, R.id.order_id)));
        return details;
    }

    /**
     * Waits on the server status and the button text together, because the server update and the
     * redraw of the button arrive separately.
     */
    private void press(OrderDetailsActivity details, String orderId, String status, String button) {
        details.findViewById(R.id.order_btn).performClick();
        waitFor(orderId + " in status " + status, () -> status.equals(server.orderStatus(orderId))
                && button.equals(text(details, R.id.order_btn)));
    }

    @Test
    public void listRowOpensDetailsThatShowTheOrderAndGrabIt() {
        MainActivity main = login();
        // Staff position set before loading, so the displayed distance from the staff member has a
        // fixed expected value.
        Global.latitude = 39.9050;
        Global.longitude = 116.4100;
        ListView list = newOrderList(main);
        // The position passed counts the header rows, while the id stays the plain row index 4.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4 + list.getHeaderViewsCount(), 4);
        Intent intent = nextStarted(main);
        assertEquals("1005", intent.getStringExtra("order_id"));
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        waitFor("the details", () -> "1005".equals(text(details, R.id.order_id)));

        assertEquals("周先生", text(details, R.id.customer_name));
        assertEquals("商家已接单", text(details, R.id.order_status));
        assertEquals("送达时间(尽快送达)", text(details, R.id.pei_time));
        assertEquals("川味小厨", text(details, R.id.seller_shop_name));
        assertEquals("东城区崇文门外大街3号", text(details, R.id.tv_customer_address));
        assertEquals("距商家:504", text(details, R.id.customer_distance));
        assertEquals("距你: 718", text(details, R.id.seller_shop_distance));
        View dish = ((ListView) details.findViewById(R.id.lv_order_dish)).getAdapter().getView(0, null, null);
        assertEquals("水煮鱼", ((TextView) dish.findViewById(R.id.tv_dish_name)).getText().toString());
        assertEquals("X1", ((TextView) dish.findViewById(R.id.tv_dish_account)).getText().toString());
        assertEquals("￥58.00", text(details, R.id.tv_total_money));
        assertEquals("￥50.00", text(details, R.id.tv_settment_price));
        assertEquals("首单立减3元", text(details, R.id.tv_first_order));
        assertEquals("5元红包抵扣", text(details, R.id.tv_hongbao));
        assertEquals("接单", text(details, R.id.order_btn));

        // Grabbing 1005 moves it to status 2, assigns staff 1 and turns the button into start
        // delivery.
        press(details, "1005", "2", "开始配送");
        assertEquals("1", server.orderStaff("1005"));
        assertEquals("配送员已接单", text(details, R.id.order_status));
    }

    @Test
    public void actionButtonFollowsEachOrderCondition() {
        login();
        // grab: pei_type 1 in status 1 or 2, pei_type 2 in status 0 paid online or cash, nobody's yet
        for (String id : new String[]{"1001", "1003", "1002", "1004"}) {
            // The id is passed as the assertion message, so a failure names the order.
            assertEquals(id, "接单", text(details(id), R.id.order_btn));
        }
        // start: mine in status 1 or 2
        assertEquals("开始配送", text(details("1017"), R.id.order_btn));
        OrderDetailsActivity mine = details("1016");
        assertEquals("开始配送", text(mine, R.id.order_btn));
        // Starting delivery of 1016 moves it to status 3 and the button to finish.
        press(mine, "1016", "3", "完成配送");
        // finish: mine in status 3, credits the delivery fee
        BigDecimal before = new BigDecimal(server.balance());
        OrderDetailsActivity delivering = details("1018");
        assertEquals("完成配送", text(delivering, R.id.order_btn));
        press(delivering, "1018", "8", "已完成");
        // Finishing 1018 moves it to status 8 and credits exactly the 4.00 delivery fee to the
        // balance.
        assertEquals(new BigDecimal("4.00"), new BigDecimal(server.balance()).subtract(before));
        // none: not grab-able yet, or another courier's: the status label
        assertEquals("待接单", text(details("1014"), R.id.order_btn));
        assertEquals("配送中", text(details("1015"), R.id.order_btn));
    }

    @Test
    public void failedLoadKeepsThePullThatBringsTheOrderBackAndAFailedActionSaysSo() throws Exception {
        login();
        OrderDetailsActivity details = details("1001");
        String url = Api.BASE_API_URL;
        // The server becomes unreachable for both the grab and the reload that follow.
        Api.BASE_API_URL = unreachableUrl();
        details.findViewById(R.id.order_btn).performClick();
        waitFor("the failed grab", () -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        PullToRefreshScrollView pull = (PullToRefreshScrollView) details.findViewById(R.id.order_scrollView);
        // OrderFragmentTest.pull(..., true) triggers a pull on the scroll view.
        OrderFragmentTest.pull(pull, true);
        // A failed load hides only the inner content as INVISIBLE; the pull container stays
        // visible so it can be pulled again.
        waitFor("the failed load", () -> pull.getRefreshableView().getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, pull.getVisibility());
        Api.BASE_API_URL = url;
        OrderFragmentTest.pull(pull, true);
        waitFor("the order again", () -> pull.getRefreshableView().getVisibility() == View.VISIBLE);
        assertEquals("1001", text(details, R.id.order_id));
        // Staff "0" shows the failed grab assigned nobody.
        assertEquals("0", server.orderStaff("1001"));
    }

    @Test
    public void callsAskFirstThenDial() {
        login();
        OrderDetailsActivity details = details("1001");
        details.findViewById(R.id.iv_customer_call).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要拨打客户电话：13911110001?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Declining closes the dialog without starting any activity.
        dialog.findViewById(R.id.negative).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());

        details.findViewById(R.id.iv_shop_call).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要拨打商家电话：010-65120001?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Confirming starts an ACTION_CALL whose data is "tel:" followed by the number shown in
        // the dialog.
        dialog.findViewById(R.id.positive).performClick();
        Intent call = nextStarted(details);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-65120001", call.getDataString());
    }
}
