/*
 * Drives the main screen after a real login through LoginActivity. Tab clicks must move the
 * NoSlideViewPager and the highlight together, broadcasts with the message action must post a
 * notification, and the activity's lifecycle must start and stop LocationService. A second test
 * presses back once, waits past a two-second window, then presses twice more to check the exit
 * confirmation.
 */
package com.brivevel.waimai.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.staff.activity.LoginActivity;
import com.brivevel.waimai.staff.notification.LocationService;
import com.brivevel.waimai.staff.widget.NoSlideViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

    /** The tab's text has the theme colour, the others not, and its icon is the pressed one. */
    private static void assertHighlighted(MainActivity main, int tab, int icon, int pressedIcon) {
        // Indexes 0, 1 and 2 stand for home, order and count; a tab counts as highlighted only
        // when its text colour equals theme_color exactly.
        int[] texts = {R.id.txt_home, R.id.txt_order, R.id.txt_count};
        for (int i = 0; i < 3; i++) {
            assertEquals(i == tab, ((TextView) main.findViewById(texts[i])).getCurrentTextColor()
                    == main.getResources().getColor(R.color.theme_color));
        }
        // Only the chosen tab's icon is checked here; the deselected order icon is checked
        // separately in the test.
        assertEquals(pressedIcon, shadowOf(((ImageView) main.findViewById(icon)).getDrawable()).getCreatedFromResId());
    }

    private static String notifiedTitle(MainActivity main, String tag, String message) {
        Intent broadcast = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
        broadcast.putExtra(MainActivity.KEY_TAG, tag);
        broadcast.putExtra(MainActivity.KEY_MESSAGE, message);
        main.sendBroadcast(broadcast);
        // Idling the main looper delivers the broadcast to the activity's receiver before the
        // notification manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count must be 1 on every call, so each broadcast leaves a single notification under
        // id 1 instead of adding another.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(1);
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void tabsLocationServiceAndNotifications() {
        // Logs in by hand instead of calling login(), because this test needs the
        // ActivityController to pause, stop and destroy the main screen at the end.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phoneedt, MOBILE);
        type(login, R.id.passwordEdt, PASSWORD);
        login.findViewById(R.id.button).performClick();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup();
        MainActivity main = controller.get();
        assertEquals(LocationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        NoSlideViewPager pager = (NoSlideViewPager) main.findViewById(R.id.viewPager);
        assertHighlighted(main, 0, R.id.img_home, R.mipmap.icon_home_press);
        main.findViewById(R.id.order_page).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertHighlighted(main, 1, R.id.img_order, R.mipmap.icon_order_press);
        main.findViewById(R.id.count_page).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertHighlighted(main, 2, R.id.img_count, R.mipmap.icon_count_press);
        // After moving from order to count, the order icon must be back to its unpressed resource.
        assertEquals(R.mipmap.icon_order, shadowOf(((ImageView) main.findViewById(R.id.img_order)).getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.home_page).performClick();
        assertHighlighted(main, 0, R.id.img_home, R.mipmap.icon_home_press);

        // The message extra is the count that appears in the title: 3 for the new_order tag, 2 for
        // the cui tag.
        assertEquals("您有待处理新订单3个，快点接单吧", notifiedTitle(main, "new_order", "3"));
        assertEquals("您有新催单2个，快点处理吧", notifiedTitle(main, "cui", "2"));

        controller.pause().stop().destroy();
        // Tearing the activity down must stop the same service that setup started.
        assertEquals(LocationService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        MainActivity main = login();
        main.onBackPressed();
        assertEquals("再按一次退出外卖配送端", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The app reads System.currentTimeMillis, the real clock here.
        Thread.sleep(2100);
        // The 2.1 second sleep is past the window, so this press starts over: one more toast and
        // no finish.
        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // This press comes straight after the last one, inside the window, so the activity
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
