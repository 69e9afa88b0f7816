/*
 * Exercises the withdraw screen, reached from the main screen through the money centre. A valid
 * request lowers the server's balance, and the account block follows the bank screen's result only
 * when that result is OK. The header button and the forgot link open the history and
 * ForgetActivity. Invalid amounts and passwords are refused one check at a time, and the last
 * check is answered by the server.
 */
package com.brivevel.waimai.staff.activity;

import static com.brivevel.waimai.staff.activity.MoneyCenterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CashWithdrawActivityTest extends AppTestCase {

    @Test
    public void withdrawLowersBalanceAndLinksToBankDetailsAndForgot() {
        CashWithdrawActivity withdraw = openWithdraw(login());
        assertEquals("39.00", text(withdraw, R.id.staff_money));
        assertEquals("中国工商银行", text(withdraw, R.id.tv_account_type));
        // With a starting balance of 39.00, withdrawing 9 must leave 30.00 on the server.
        type(withdraw, R.id.tv_money_count_number, "9");
        type(withdraw, R.id.tv_pay_password, PASSWORD);
        withdraw.findViewById(R.id.confirm_button).performClick();
        waitFor("the withdrawal", () -> "申请提现成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("30.00", server.balance());

        withdraw.findViewById(R.id.rl_account_setting).performClick();
        ShadowActivity.IntentForResult bank = shadowOf(withdraw).getNextStartedActivityForResult();
        assertEquals(BankSetActivity.class.getName(), bank.intent.getComponent().getClassName());
        // A cancelled result carries no data and must leave the shown bank unchanged.
        shadowOf(withdraw).receiveResult(bank.intent, Activity.RESULT_CANCELED, null);
        assertEquals("中国工商银行", text(withdraw, R.id.tv_account_type));
        Intent saved = new Intent().putExtra("account_type", "招商银行")
                .putExtra("account_name", "张明").putExtra("account_number", "6225880000000001");
        // An OK result replaces the shown bank with the account_type extra.
        shadowOf(withdraw).receiveResult(bank.intent, Activity.RESULT_OK, saved);
        assertEquals("招商银行", text(withdraw, R.id.tv_account_type));

        withdraw.findViewById(R.id.title_right).performClick();
        assertEquals(CashWithdraDetailsActivity.class.getName(), nextStarted(withdraw).getComponent().getClassName());
        withdraw.findViewById(R.id.forget_pwd).performClick();
        assertEquals(ForgetActivity.class.getName(), nextStarted(withdraw).getComponent().getClassName());
    }

    @Test
    public void amountAndPasswordChecksToastAndKeepBalance() {
        CashWithdrawActivity withdraw = openWithdraw(login());
        withdraw.findViewById(R.id.confirm_button).performClick();
        assertEquals("输入金额不能为空!", ShadowToast.getTextOfLatestToast());
        // "." has no digits and trips the format check; the "0" after it passes the format check
        // but not the zero-or-negative check.
        type(withdraw, R.id.tv_money_count_number, ".");
        withdraw.findViewById(R.id.confirm_button).performClick();
        assertEquals("输入金额格式不正确!", ShadowToast.getTextOfLatestToast());
        type(withdraw, R.id.tv_money_count_number, "0");
        withdraw.findViewById(R.id.confirm_button).performClick();
        assertEquals("输入金额不能为零或负数!", ShadowToast.getTextOfLatestToast());
        // 39.01 is one cent over the 39.00 balance; 39 exactly equals the balance, passes and
        // reaches the password check.
        type(withdraw, R.id.tv_money_count_number, "39.01");
        withdraw.findViewById(R.id.confirm_button).performClick();
        assertEquals("可提现金额不足!", ShadowToast.getTextOfLatestToast());
        type(withdraw, R.id.tv_money_count_number, "39");
        withdraw.findViewById(R.id.confirm_button).performClick();
        assertEquals("支付密码为空!", ShadowToast.getTextOfLatestToast());
        // Only the server catches a wrong pay password, so the test waits for its toast instead of
        // reading it at once.
        type(withdraw, R.id.tv_pay_password, "654321");
        withdraw.findViewById(R.id.confirm_button).performClick();
        waitFor("the server's answer", () -> "支付密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("39.00", server.balance());
    }

    /** From the main screen: money centre, then its withdraw button. */
    static CashWithdrawActivity openWithdraw(MainActivity main) {
        // BankSetActivityTest and CashWithdraDetailsActivityTest start from here; the withdraw
        // screen is built from the intent the money centre actually started.
        MoneyCenterActivity centre = MoneyCenterActivityTest.openMoneyCentre(main);
        centre.findViewById(R.id.bt_cash_withdraw).performClick();
        return Robolectric.buildActivity(CashWithdrawActivity.class, nextStarted(centre)).setup().get();
    }
}
