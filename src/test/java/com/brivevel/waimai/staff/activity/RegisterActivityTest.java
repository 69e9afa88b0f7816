/*
 * Covers RegisterActivity opened from the login screen. A full sign-up requests an SMS code,
 * checks the resend countdown, registers, and then logs in with the new mobile. The local checks
 * toast in a fixed order: name, mobile, code, password. Server-side refusals cover a wrong code
 * and a mobile that is already registered, and no screen may start.
 */
package com.brivevel.waimai.staff.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RegisterActivityTest extends AppTestCase {

    /**
     * Goes through the login screen's register link, so RegisterActivity gets the intent that
     * login builds.
     */
    private RegisterActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        return Robolectric.buildActivity(RegisterActivity.class, nextStarted(login)).setup().get();
    }

    /**
     * Returns whatever toast is latest. Server replies are awaited with waitFor instead, since the
     * press alone may not have toasted yet.
     */
    private static String pressDone(RegisterActivity register) {
        register.findViewById(R.id.button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerWithSmsCodeThenLogInAsNewStaff() {
        RegisterActivity register = openFromLogin();
        type(register, R.id.register_name, "王五");
        type(register, R.id.register_phone, "13900000001");
        type(register, R.id.et_user_password, "654321");
        TextView codeButton = (TextView) register.findViewById(R.id.tv_register_code);
        codeButton.performClick();
        // The first countdown tick runs at once: 30 seconds with the button disabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30秒后重发", codeButton.getText().toString());
        assertFalse(codeButton.isEnabled());
        waitFor("the sms code", () -> server.lastCode("13900000001") != null);
        type(register, R.id.et_identifying_code, server.lastCode("13900000001"));
        pressDone(register);
        Intent toLogin = nextStarted(register);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The countdown goes on after registration started login: 30 - 10 = 20 seconds left, then
        // 20 more reach zero, re-enabling the button with its retry text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("20秒后重发", codeButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("重新获取", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());

        // Built from the intent register started, so login works with the new account's mobile and
        // password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.phoneedt, "13900000001");
        type(login, R.id.passwordEdt, "654321");
        login.findViewById(R.id.button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void inputChecksWrongCodeAndTakenMobileToast() {
        RegisterActivity register = openFromLogin();
        assertEquals("姓名为空!", pressDone(register));
        type(register, R.id.register_name, "王五");
        assertEquals("手机号为空!", pressDone(register));
        type(register, R.id.register_phone, "1380000");
        assertEquals("手机号长度为11位!", pressDone(register));
        type(register, R.id.register_phone, MOBILE);
        assertEquals("验证码为空", pressDone(register));
        register.findViewById(R.id.tv_register_code).performClick();
        waitFor("the sms code", () -> server.lastCode(MOBILE) != null);
        // The "x" prefix keeps the code non-empty, so the local check passes and the password
        // check comes next.
        type(register, R.id.et_identifying_code, "x" + server.lastCode(MOBILE));
        assertEquals("密码为空", pressDone(register));
        type(register, R.id.et_user_password, "654321");
        pressDone(register);
        // The code is checked by the server, never known to the app.
        waitFor("the refusal", () -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // The correct code now passes, but MOBILE is the number the other tests log in with, so
        // the server refuses it as taken.
        type(register, R.id.et_identifying_code, server.lastCode(MOBILE));
        pressDone(register);
        waitFor("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal started an activity.
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
