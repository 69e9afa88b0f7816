/*
 * Opens the withdrawal history from the withdraw screen's title button. Once the server's three
 * records arrive, it checks the balance and each row's amount, status text and status colour.
 */
package com.brivevel.waimai.staff.activity;

import static com.brivevel.waimai.staff.activity.MoneyCenterActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CashWithdraDetailsActivityTest extends AppTestCase {

    @Test
    public void detailsListWithdrawalsWithStatusColours() {
        CashWithdrawActivity withdraw = CashWithdrawActivityTest.openWithdraw(login());
        withdraw.findViewById(R.id.title_right).performClick();
        CashWithdraDetailsActivity details = Robolectric.buildActivity(CashWithdraDetailsActivity.class,
                nextStarted(withdraw)).setup().get();
        ListView list = (ListView) details.findViewById(R.id.lv_money_center);
        // Rows arrive from the server after setup, so the count is polled rather than read at
        // once.
        waitFor("the withdrawals", () -> list.getAdapter().getCount() == 3);
        assertEquals("39.00", text(details, R.id.tv_staff_money));
        // Newest first: waiting, passed, refused.
        assertRow(list, 0, "30.00", "等待处理", R.color.red);
        assertRow(list, 1, "50.00", "提现成功", R.color.rhg_bg_cor);
        assertRow(list, 2, "20.00", "体现失败", R.color.title_color);
    }

    private static void assertRow(ListView list, int position, String money, String status, int colour) {
        // Passing null as convertView asks the adapter for a fresh row rather than a recycled one.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(money, text(row, R.id.tv_money_count));
        assertEquals(status, text(row, R.id.tv_status));
        // The status colour must equal the given colour resource, for example red for the waiting
        // row.
        assertEquals(list.getResources().getColor(colour), ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());
    }
}
