/*
 * Checks the login screen's network handling. With the test server stopped, the login shows its
 * failure text in a HUD dialog and leaves no token and no next screen. A login whose activity is
 * destroyed before the answer arrives leaves neither behind either. text reads the HUD message by
 * following the last child at each level of the dialog's content view.
 */
package com.brivevel.waimai.staff.untils;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.activity.LoginActivity;
import com.brivevel.waimai.staff.model.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HttpUtilTest extends AppTestCase {

    @Test
    public void stoppedServerTakesTheScreensFailurePath() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        server.stop();
        type(login, R.id.phoneedt, MOBILE);
        type(login, R.id.passwordEdt, PASSWORD);
        login.findViewById(R.id.button).performClick();
        waitFor("the error message", () -> "登录失败".equals(text(ShadowDialog.getLatestDialog())));
        assertNull(Global.token);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void destroyedScreensPendingCallNeverCallsBack() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        type(login, R.id.phoneedt, MOBILE);
        type(login, R.id.passwordEdt, PASSWORD);
        login.findViewById(R.id.button).performClick();
        // The request is still in flight while the activity goes through pause, stop and destroy
        // in lifecycle order.
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        // A second of real time lets the pending answer arrive before the checks that no callback
        // set a token or started a screen.
        waitFor("a second", () -> System.currentTimeMillis() > end);
        assertNull(Global.token);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The text a ProgressHUD dialog shows. */
    private static String text(Dialog dialog) {
        View view = dialog == null ? null : dialog.findViewById(android.R.id.content);
        while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) view;
            // Follows the last child at each level; a null dialog, or a leaf that is not a
            // TextView, gives null.
            view = group.getChildAt(group.getChildCount() - 1);
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
