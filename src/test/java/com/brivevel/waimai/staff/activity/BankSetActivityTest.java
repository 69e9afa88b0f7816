/*
 * Tests the bank account form reached from the withdraw screen. The form is built from the intent
 * the withdraw screen started for a result. A bank is chosen from a popup list the server fills,
 * and saving sends bank, holder and number to the server and returns the number in an OK result.
 * The second test checks that the local checks fire one at a time in field order and leave the
 * server's account as it was.
 */
package com.brivevel.waimai.staff.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BankSetActivityTest extends AppTestCase {

    @Test
    public void pickBankFromListSaveAndReturnItToWithdraw() {
        CashWithdrawActivity withdraw = CashWithdrawActivityTest.openWithdraw(login());
        withdraw.findViewById(R.id.rl_account_setting).performClick();
        Intent open = shadowOf(withdraw).getNextStartedActivityForResult().intent;
        BankSetActivity bank = Robolectric.buildActivity(BankSetActivity.class, open).setup().get();
        // The list comes from the server asynchronously, so the dropdown is clicked again on each
        // poll until a popup exists and is showing.
        waitFor("the bank list", () -> {
            bank.findViewById(R.id.dropview_image).performClick();
            return popup() != null && popup().isShowing();
        });
        // Seven banks are expected; clicking position 5, the sixth, must close the popup and copy
        // that bank's name into the edit field.
        assertEquals(7, popup().getListView().getAdapter().getCount());
        popup().performItemClick(5);
        assertFalse(popup().isShowing());
        assertEquals("招商银行", ((EditText) bank.findViewById(R.id.dropview_edit)).getText().toString());
        type(bank, R.id.et_account_name, "张明");
        type(bank, R.id.et_account_number, "6225880000000001");
        bank.findViewById(R.id.button).performClick();
        waitFor("the saved account", bank::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(bank).getResultCode());
        assertEquals("6225880000000001", shadowOf(bank).getResultIntent().getStringExtra("account_number"));
        // The server keeps the saved account as bank, holder and number, in that order.
        assertArrayEquals(new String[]{"招商银行", "张明", "6225880000000001"}, server.account());
    }

    @Test
    public void emptyFieldsToastAndScreenStays() {
        CashWithdrawActivity withdraw = CashWithdrawActivityTest.openWithdraw(login());
        withdraw.findViewById(R.id.rl_account_setting).performClick();
        BankSetActivity bank = Robolectric.buildActivity(BankSetActivity.class,
                shadowOf(withdraw).getNextStartedActivityForResult().intent).setup().get();
        bank.findViewById(R.id.button).performClick();
        // An empty bank name is caught first, then the holder, then the number; each press shows
        // only the first failing check.
        assertEquals("开户行不能为空!", ShadowToast.getTextOfLatestToast());
        type(bank, R.id.dropview_edit, "中国银行");
        bank.findViewById(R.id.button).performClick();
        assertEquals("请输入开户人!", ShadowToast.getTextOfLatestToast());
        type(bank, R.id.et_account_name, "张明");
        bank.findViewById(R.id.button).performClick();
        assertEquals("账号不能空!", ShadowToast.getTextOfLatestToast());
        assertFalse(bank.isFinishing());
        // Index 2 is the account number, still the one the server started with.
        assertEquals("6222020200012345678", server.account()[2]);
    }

    /**
     * Reads the latest ListPopupWindow the app created, so each call sees a newer popup if the
     * screen has built one.
     */
    private static ListPopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
    }
}
