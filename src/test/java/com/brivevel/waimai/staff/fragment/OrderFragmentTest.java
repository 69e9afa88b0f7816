/*
 * Tests the three order tabs (new, pending and completed) against the test server: grabbing,
 * starting and finishing an order, paging with a pull-up, reloading with a pull-down, the empty
 * panel and the call-customer dialog. The helpers drive the screens without touch input: pull
 * calls the refresh listener by reflection, row builds an adapter row, and settle idles the main
 * looper until the OkHttp dispatcher behind HttpRequest has no calls. Each action is followed by
 * settle so its answer is handled before rows are read; other tests import settle, pull and text.
 */
package com.brivevel.waimai.staff.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.Dialog.ConfirmDialog;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.activity.OrderDetailsActivity;
import com.brivevel.waimai.staff.model.Api;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class OrderFragmentTest extends AppTestCase {

    @Test
    public void grabStartAndFinishMoveAnOrderFromNewToPendingToCompleted() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.order_page).performClick();
        settle();
        ListView news = list(fragment(main, ToCompleteFragment.class), R.id.tocomplete_listview);
        assertEquals("1001", text(row(news, 0), R.id.tv_order_id));
        String url = Api.BASE_API_URL;
        // An unreachable base URL makes the grab fail, so the failure toast shows and the order
        // stays first; the URL is restored before the retry.
        Api.BASE_API_URL = unreachableUrl();
        row(news, 0).findViewById(R.id.tv_order_status).performClick();
        settle();
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        Api.BASE_API_URL = url;
        row(news, 0).findViewById(R.id.tv_order_status).performClick();
        settle();
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
        // A successful grab records staff 1 on the order at the server and drops it from the new
        // list, leaving 1002 first.
        assertEquals("1", server.orderStaff("1001"));
        assertEquals("1002", text(row(news, 0), R.id.tv_order_id));

        main.findViewById(R.id.order_wait_deal).performClick();
        Fragment waitTab = fragment(main, WaitFragment.class);
        // The pending tab is pulled down so its list is loaded again and includes the order just
        // grabbed.
        pull(waitTab, R.id.wait_listview, true);
        settle();
        ListView wait = list(waitTab, R.id.wait_listview);
        assertEquals("1001", text(row(wait, 0), R.id.tv_order_id));
        assertEquals("开始配送", text(row(wait, 0), R.id.tv_order_status));
        row(wait, 0).findViewById(R.id.tv_order_status).performClick();
        settle();
        assertEquals("开始配送", ShadowToast.getTextOfLatestToast());
        assertEquals("3", server.orderStatus("1001"));
        assertEquals("完成配送", text(row(wait, 0), R.id.tv_order_status));
        // The balance is held as a BigDecimal so adding 5.00 and comparing through toPlainString
        // keeps the exact decimal digits.
        BigDecimal balance = new BigDecimal(server.balance());
        row(wait, 0).findViewById(R.id.tv_order_status).performClick();
        settle();
        assertEquals("配送完成", ShadowToast.getTextOfLatestToast());
        assertEquals("8", server.orderStatus("1001"));
        assertEquals(balance.add(new BigDecimal("5.00")).toPlainString(), server.balance());
        // Finishing (status 8) removes 1001 from the pending list, which leaves 1016 first.
        assertEquals("1016", text(row(wait, 0), R.id.tv_order_id));

        main.findViewById(R.id.order_complete).performClick();
        Fragment doneTab = fragment(main, CompleteFragment.class);
        pull(doneTab, R.id.complete_listview, true);
        settle();
        View done = row(list(doneTab, R.id.complete_listview), 0);
        assertEquals("1001", text(done, R.id.tv_order_id));
        assertEquals("已完成", text(done, R.id.tv_order_status));
    }

    @Test
    public void pageOneReplacesAndLaterPagesAppendWithTheRightOrderBehindEachRow() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.order_page).performClick();
        settle();
        // Pages hold 10 rows. The new tab's 13 orders give a second page that starts at 1011 and
        // ends at 1013; the completed tab's 18 give one that runs from 1030 to 1037.
        assertPaging(main, fragment(main, ToCompleteFragment.class), R.id.tocomplete_listview, "1011", "1013", 13);
        main.findViewById(R.id.order_complete).performClick();
        settle();
        assertPaging(main, fragment(main, CompleteFragment.class), R.id.complete_listview, "1030", "1037", 18);
    }

    private void assertPaging(MainActivity main, Fragment tab, int listId, String eleventh, String last, int total)
            throws Exception {
        ListView list = list(tab, listId);
        assertEquals(10, list.getAdapter().getCount());
        // A next page that fails to arrive is asked for again by the next pull-up.
        String url = Api.BASE_API_URL;
        Api.BASE_API_URL = unreachableUrl();
        pull(tab, listId, false);
        settle();
        assertEquals(10, list.getAdapter().getCount());
        Api.BASE_API_URL = url;
        pull(tab, listId, false);
        settle();
        // Once the server is reachable, the same pull-up appends the second page exactly once.
        assertEquals(total, list.getAdapter().getCount());
        assertEquals(eleventh, text(row(list, 10), R.id.tv_order_id));
        assertEquals(last, text(row(list, total - 1), R.id.tv_order_id));
        // A tap's position counts the list's header rows.
        list.performItemClick(row(list, total - 1), total - 1 + list.getHeaderViewsCount(), total - 1);
        // The started intent must carry the last row's order id, which shows that the tapped
        // position maps to the right order after the append.
        Intent details = nextStarted(main);
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(last, details.getStringExtra("order_id"));
        // A pull-down asks for page one again and replaces the list, bringing it back to 10 rows.
        pull(tab, listId, true);
        settle();
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void finishingAfterPagingReloadsPageOneAndAnEmptyListShowsThePanel() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.order_page).performClick();
        main.findViewById(R.id.order_wait_deal).performClick();
        settle();
        Fragment tab = fragment(main, WaitFragment.class);
        ListView wait = list(tab, R.id.wait_listview);
        pull(tab, R.id.wait_listview, false);
        settle();
        assertEquals(4, wait.getAdapter().getCount());
        assertEquals("1018", text(row(wait, 2), R.id.tv_order_id));
        assertEquals("完成配送", text(row(wait, 2), R.id.tv_order_status));
        row(wait, 2).findViewById(R.id.tv_order_status).performClick();
        settle();
        assertEquals("8", server.orderStatus("1018"));
        // Finishing an order after a pull-up reloads page one, so the list shows the remaining 3
        // orders instead of the stale 4.
        assertEquals(3, wait.getAdapter().getCount());
        // 1016 and 1017 start then finish, 1019 finishes.
        for (int i = 0; i < 5; i++) {
            row(wait, 0).findViewById(R.id.tv_order_status).performClick();
            settle();
        }
        assertEquals(0, wait.getAdapter().getCount());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.wait_listview).getVisibility());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.nomsg).getVisibility());
        assertEquals("暂无待处理订单", ((TextView) tab.getView().findViewById(R.id.nomsg_txt)).getText().toString());
    }

    @Test
    public void callCustomerAsksInAConfirmDialogFirst() {
        MainActivity main = login();
        main.findViewById(R.id.order_page).performClick();
        main.findViewById(R.id.order_wait_deal).performClick();
        settle();
        row(list(fragment(main, WaitFragment.class), R.id.wait_listview), 0)
                .findViewById(R.id.iv_customer_call).performClick();
        // The call button opens a ConfirmDialog first, and no call intent is started until
        // positive is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertEquals("您确定要拨打客户电话：13911110016?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13911110016", call.getDataString());
        assertFalse(dialog.isShowing());

        main.findViewById(R.id.order_complete).performClick();
        settle();
        row(list(fragment(main, CompleteFragment.class), R.id.complete_listview), 0)
                .findViewById(R.id.iv_customer_call).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要拨打客户电话：13911110020?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Negative only dismisses the dialog, which the null next activity confirms.
        dialog.findViewById(R.id.negative).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static ListView list(Fragment tab, int listId) {
        return ((PullToRefreshListView) tab.getView().findViewById(listId)).getRefreshableView();
    }

    private static View row(ListView list, int position) {
        // getView with a null convertView inflates a fresh row from the adapter's current data,
        // and clicks on it reach the listeners the adapter sets on that row.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void pull(Fragment tab, int listId, boolean down) throws Exception {
        pull((PullToRefreshBase<?>) tab.getView().findViewById(listId), down);
    }

    /** Calls the refresh listener the screen set, as a pull down (refresh) or up (next page) does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void pull(PullToRefreshBase<?> view, boolean down) throws Exception {
        // The listener is read from the library's field by reflection, so only an
        // OnRefreshListener2 set by the screen is reached; if that field is null, the call below
        // throws.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
        if (down) {
            listener.onPullDownToRefresh(view);
        } else {
            listener.onPullUpToRefresh(view);
        }
    }

    /**
     * Idles the main looper until every request sent (the screens' double first loads included) is
     * answered and handled, so a later pull can't race an earlier answer.
     */
    public static void settle() {
        // A busy dispatcher skips the idle and lets waitFor poll again; idling and then checking
        // again catches any calls that a handled answer starts.
        waitFor("the requests sent to be answered", () -> {
            if (busy()) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return !busy();
        });
    }

    private static boolean busy() {
        try {
            Field field = HttpRequest.class.getDeclaredField("CLIENT");
            field.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) field.get(null)).dispatcher();
            // Queued calls count as well as running ones, because OkHttp queues calls it has not
            // sent yet once it reaches its limit.
            return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
