/*
 * Drives LoginActivity under Robolectric. It checks that the package's launch intent resolves to
 * LoginActivity, and that the base case's login() leaves a token in Global and reaches a
 * MainActivity with its view pager. The button's local input checks must toast empty mobile, then
 * short mobile, then empty password, and none of them may start another activity.
 */
package com.brivevel.waimai.staff.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void launcherIsLoginAndLoginOpensMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent comes from the package manager, so this asserts which activity the
        // manifest marks as launcher.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = login();
        assertNotNull(Global.token);
        assertNotNull(main.findViewById(R.id.viewPager));
    }

    @Test
    public void inputChecksToastBeforeAnyRequest() {
        // Built with no extras and no prior login, because the input checks run before any network
        // work.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button).performClick();
        assertEquals("手机号为空!", ShadowToast.getTextOfLatestToast());
        // Seven digits pass the empty check but fail the eleven-digit length check.
        type(login, R.id.phoneedt, "1380000");
        login.findViewById(R.id.button).performClick();
        assertEquals("手机号长度为11位!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phoneedt, MOBILE);
        login.findViewById(R.id.button).performClick();
        assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
        // Null here means none of the three refusals started an activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
