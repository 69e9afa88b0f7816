/*
 * Tests password recovery, reached from the login screen's forget link. A code is requested for a
 * mobile number and read back from the server. A wrong code is refused; the right code resets the
 * password, finishes the screen and starts the login screen, where the new password then logs in.
 * The second test walks the local checks in order and ends with the server refusing a number it
 * does not know.
 */
package com.brivevel.waimai.staff.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgetActivityTest extends AppTestCase {

    /**
     * Builds a fresh login screen without calling login(), so recovery runs with the token that
     * startServer cleared.
     */
    private ForgetActivity openAndSendCode(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget).performClick();
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, nextStarted(login)).setup().get();
        type(forget, R.id.et_forget_user_phone, mobile);
        forget.findViewById(R.id.et_forget_obtain_code).performClick();
        waitFor("the sms code", () -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        return forget;
    }

    private static String pressEnd(ForgetActivity forget) {
        forget.findViewById(R.id.bt_end).performClick();
        // Returns the latest toast, which reflects this press only for checks made before any
        // request.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newPasswordBySmsCodeThenLogIn() {
        ForgetActivity forget = openAndSendCode(MOBILE);
        // The code goes to the phone only; the server checks what the user types.
        assertEquals("", ((EditText) forget.findViewById(R.id.et_forget_identity)).getText().toString());
        type(forget, R.id.et_forget_identity, "x" + server.lastCode(MOBILE));
        type(forget, R.id.et_new_phone, "654321");
        type(forget, R.id.et_again_phone, "654321");
        pressEnd(forget);
        waitFor("the refusal", () -> "找回密码失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused reset must not start any activity.
        assertNull(shadowOf(forget).getNextStartedActivity());
        type(forget, R.id.et_forget_identity, server.lastCode(MOBILE));
        pressEnd(forget);
        // Waiting for the started intent also waits for the server's answer, so the toast can be
        // read right after.
        Intent toLogin = nextStarted(forget);
        assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.phoneedt, MOBILE);
        type(login, R.id.passwordEdt, "654321");
        // Reaching MainActivity with the new password shows the server stored it.
        login.findViewById(R.id.button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void inputChecksWrongCodeAndUnknownMobileToast() {
        String unknown = "13900000002";
        ForgetActivity forget = openAndSendCode(unknown);
        // The code is read before the phone field is emptied, so it can be used once the number is
        // typed back.
        String code = server.lastCode(unknown);
        type(forget, R.id.et_forget_user_phone, "");
        assertEquals("手机号为空!", pressEnd(forget));
        type(forget, R.id.et_forget_user_phone, "1390000");
        // Seven digits fail the eleven-digit length check.
        assertEquals("手机号长度为11位!", pressEnd(forget));
        type(forget, R.id.et_forget_user_phone, unknown);
        type(forget, R.id.et_forget_identity, "");
        assertEquals("验证码为空!", pressEnd(forget));
        type(forget, R.id.et_forget_identity, code);
        assertEquals("新密码为空!", pressEnd(forget));
        type(forget, R.id.et_new_phone, "654321");
        assertEquals("再次输入密码为空!", pressEnd(forget));
        // 654320 differs from 654321 in its last digit, which trips the match check.
        type(forget, R.id.et_again_phone, "654320");
        assertEquals("两次输入密码不一致!", pressEnd(forget));
        type(forget, R.id.et_again_phone, "654321");
        // Every local check passes here, so only the server can refuse, and it does for the
        // unknown number.
        pressEnd(forget);
        waitFor("the refusal", () -> "找回密码失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(forget).getNextStartedActivity());
    }
}
