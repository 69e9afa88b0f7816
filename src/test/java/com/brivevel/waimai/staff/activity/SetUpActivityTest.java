/*
 * Drives the settings screen opened from the home dashboard after a login: each toggle is clicked
 * twice to check that it flips a Global flag on and then off, with the reminder toggle also
 * starting and then stopping BrivevelService, and the exit button returns to the login screen.
 * Global's flags and token are the shared state the screen writes and the test reads.
 */
package com.brivevel.waimai.staff.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ToggleButton;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.Global;
import com.brivevel.waimai.staff.notification.BrivevelService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SetUpActivityTest extends AppTestCase {

    @Test
    public void switchesReminderServiceAndVibrateThenLogsOut() {
        MainActivity main = login();
        SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class,
                PersonCenterActivityTest.openFromHome(main, R.id.iv_set_up)).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // Clears the services started during login, so the next started or stopped service read
        // below can only come from the reminder toggle.
        shadowOf(app).clearStartedServices();

        ToggleButton remind = (ToggleButton) setUp.findViewById(R.id.remind_switch_button);
        remind.performClick();
        assertTrue(Global.isOrderRemind);
        assertEquals(BrivevelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        remind.performClick();
        assertFalse(Global.isOrderRemind);
        assertEquals(BrivevelService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        ToggleButton vibrate = (ToggleButton) setUp.findViewById(R.id.shock_switch_button);
        vibrate.performClick();
        assertTrue(Global.isVibrate);
        vibrate.performClick();
        assertFalse(Global.isVibrate);

        // Logout must clear the token and finish both this screen and the MainActivity behind it,
        // not only the screen in front.
        setUp.findViewById(R.id.exit_bt).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(setUp).getComponent().getClassName());
        assertNull(Global.token);
        assertTrue(setUp.isFinishing());
        assertTrue(main.isFinishing());
    }
}
