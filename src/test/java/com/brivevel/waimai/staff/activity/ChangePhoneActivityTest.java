/*
 * Tests changing the staff mobile number. The first test goes from the home fragment to the person
 * centre to the change screen, asks the server for an SMS code, reads that code back from the
 * server and confirms. It then checks that both the returned result and a fresh person centre show
 * the new number. The second test checks the local field checks, then the server's refusal of a
 * wrong code and of a number already in use.
 */
package com.brivevel.waimai.staff.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ChangePhoneActivityTest extends AppTestCase {
    private static final String NEW_MOBILE = "13900000003";

    private static void sendCode(ChangePhoneActivity change, String mobile) {
        type(change, R.id.et_new_phone, mobile);
        change.findViewById(R.id.tv_identifying_code).performClick();
        // The toast appears only after the server answers, so it is polled.
        waitFor("the sms code", () -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String pressConfirm(ChangePhoneActivity change) {
        change.findViewById(R.id.comfirm_change_bt).performClick();
        // Returns whatever toast is latest, which reflects this press only for checks made before
        // any request.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void changePhoneFromPersonCenterShowsNewNumber() {
        MainActivity main = login();
        // The person centre entry lives in HomeFragment's view; if no HomeFragment is attached,
        // nothing is clicked and nextStarted times out.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                f.getView().findViewById(R.id.rl_person_center).performClick();
            }
        }
        PersonCenterActivity person = Robolectric.buildActivity(PersonCenterActivity.class, nextStarted(main)).setup().get();
        // Waiting for the ID status text makes sure the staff info request has filled the screen
        // before the next click.
        waitFor("staff info", () -> "未认证".equals(text(person, R.id.tv_id_status)));
        person.findViewById(R.id.rl_change_phone).performClick();
        ShadowActivity.IntentForResult request = shadowOf(person).getNextStartedActivityForResult();
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, request.intent).setup().get();
        assertEquals(MOBILE, text(change, R.id.et_old_phone));
        sendCode(change, NEW_MOBILE);
        // Once a code has been sent, the get-code button is disabled.
        assertFalse(change.findViewById(R.id.tv_identifying_code).isEnabled());
        type(change, R.id.et_staff_password, PASSWORD);
        type(change, R.id.et_identifying_code, server.lastCode(NEW_MOBILE));
        pressConfirm(change);
        waitFor("the change", change::isFinishing);
        assertEquals("更换手机号成功", ShadowToast.getTextOfLatestToast());

        // The change screen's own result code and intent are handed back to the person centre, as
        // on a normal return.
        shadowOf(person).receiveResult(request.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals(NEW_MOBILE, text(person, R.id.tv_staff_phone));
        // A new person centre, built with no intent, loads the number from the server, which shows
        // the server stored it.
        PersonCenterActivity reopened = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        waitFor("the stand-in's number", () -> NEW_MOBILE.equals(text(reopened, R.id.tv_staff_phone)));
    }

    @Test
    public void inputChecksWrongCodeAndTakenMobileToast() {
        login();
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        type(change, R.id.et_new_phone, "1390000");
        change.findViewById(R.id.tv_identifying_code).performClick();
        // The length check runs before any request, so its toast is there at once.
        assertEquals("手机号长度为11位!", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_new_phone, "");
        // Clearing both numbers makes the confirm checks start with the old number.
        type(change, R.id.et_old_phone, "");
        assertEquals("旧手机号为空!", pressConfirm(change));
        type(change, R.id.et_old_phone, MOBILE);
        assertEquals("密码为空!", pressConfirm(change));
        type(change, R.id.et_staff_password, PASSWORD);
        assertEquals("新手机号为空!", pressConfirm(change));
        String taken = "13800000001";
        // Sending a code to a taken number still succeeds; the number is refused only at confirm.
        sendCode(change, taken);
        assertEquals("验证码为空!", pressConfirm(change));
        // Prefixing "x" guarantees a mismatch with the code the server sent.
        type(change, R.id.et_identifying_code, "x" + server.lastCode(taken));
        pressConfirm(change);
        waitFor("the server's check", () -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.et_identifying_code, server.lastCode(taken));
        pressConfirm(change);
        waitFor("the refusal", () -> "该手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
    }
}
