/*
 * Covers the money centre opened from the home tile. The balance is checked against its seeded
 * amounts, and the log rows against their signs and colours. The withdraw button must pass the
 * balance on. Reflection fetches the pull-to-refresh listener so pages can be loaded directly:
 * pull-up appends pages, pull-down reloads page 1, and a failing request shows a retry panel whose
 * button restores the list. openMoneyCentre and the text helpers are static so other tests can
 * reuse them.
 */
package com.brivevel.waimai.staff.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.Api;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class MoneyCenterActivityTest extends AppTestCase {

    @Test
    public void homeTileOpensBalanceAndLogThenWithdraw() {
        MoneyCenterActivity centre = openMoneyCentre(login());
        // Seed: 99.00 of delivery fees, 60.00 of rewards and withdrawals out.
        assertEquals("39.00", text(centre, R.id.tv_staff_money));
        ListView list = (ListView) centre.findViewById(R.id.lv_money_center);
        assertEquals("+5.0", text(list.getAdapter().getView(0, null, list), R.id.balance_record));
        // Row 3 is an outgoing entry: a leading minus and the red text colour.
        TextView out = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.balance_record);
        assertEquals("-30.0", out.getText().toString());
        assertEquals(centre.getResources().getColor(R.color.bg_text_red), out.getCurrentTextColor());

        centre.findViewById(R.id.bt_cash_withdraw).performClick();
        Intent withdraw = nextStarted(centre);
        assertEquals(CashWithdrawActivity.class.getName(), withdraw.getComponent().getClassName());
        // The withdraw screen receives the balance text exactly as displayed.
        assertEquals("39.00", withdraw.getStringExtra("money"));
    }

    @Test
    public void pullUpAppendsPullDownReplacesFailureShowsRetry() throws Exception {
        MoneyCenterActivity centre = openMoneyCentre(login());
        ListView list = (ListView) centre.findViewById(R.id.lv_money_center);
        PullToRefreshBase<ScrollView> scroll = (PullToRefreshBase<ScrollView>) centre.findViewById(R.id.scrollView);
        // Calling the listener directly skips touch gestures on the scroll view.
        PullToRefreshBase.OnRefreshListener2<ScrollView> pull = refreshListener(centre);
        pull.onPullUpToRefresh(scroll);
        // Page sizes traced: 10 + 10 = 20 after page 2, then 23 after page 3, which holds only 3
        // rows. Pull-down drops back to the single first page of 10.
        waitFor("page 2 appended", () -> list.getAdapter().getCount() == 20);
        pull.onPullUpToRefresh(scroll);
        waitFor("page 3 appended", () -> list.getAdapter().getCount() == 23);
        pull.onPullDownToRefresh(scroll);
        waitFor("page 1 again", () -> list.getAdapter().getCount() == 10);

        String url = Api.BASE_API_URL;
        // Nothing listens on port 1 of the loopback address, so the reload fails. BASE_API_URL is
        // static, and it is restored before the retry so that request reaches the server.
        Api.BASE_API_URL = "http://127.0.0.1:1/api.php";
        pull.onPullDownToRefresh(scroll);
        View retry = centre.findViewById(R.id.no_network);
        waitFor("the retry panel", () -> retry.getVisibility() == View.VISIBLE);
        Api.BASE_API_URL = url;
        // The retry button reloads; success must show the list again and hide the retry panel.
        centre.findViewById(R.id.fresh).performClick();
        waitFor("the list back", () -> scroll.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, retry.getVisibility());
    }

    /** Home's money centre tile, once the home figures and the first log page are in. */
    static MoneyCenterActivity openMoneyCentre(MainActivity main) {
        // The home order count reading 18 marks that the home figures have arrived before the tile
        // is used.
        TextView done = (TextView) main.findViewById(R.id.order_end_count);
        waitFor("the home figures", () -> "18".equals(done.getText().toString()));
        main.findViewById(R.id.rl_money_center).performClick();
        MoneyCenterActivity centre = Robolectric.buildActivity(MoneyCenterActivity.class, nextStarted(main)).setup().get();
        ListView list = (ListView) centre.findViewById(R.id.lv_money_center);
        // The money centre is returned only once its first log page of 10 rows is in.
        waitFor("the money log", () -> list.getAdapter().getCount() == 10);
        return centre;
    }

    @SuppressWarnings("unchecked")
    private static PullToRefreshBase.OnRefreshListener2<ScrollView> refreshListener(Activity activity) throws Exception {
        // mOnRefreshListener2 is a private field of PullToRefreshBase. It is made accessible and
        // read from the activity's scrollView, not from the activity passed in.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<ScrollView>) f.get(activity.findViewById(R.id.scrollView));
    }

    /**
     * Reads a TextView of an activity as a string.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same read for a TextView inside a list row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
