/*
 * Checks the order-reminder service. The settings toggle starts BrivevelService, and its intent is
 * then run as a service. Moving the shadow clock forward drives the service's polls, and each poll
 * shows notification id 1 with a title built from the server's counts. awaitTitle steps the main
 * looper one task at a time under a ten-second wall-clock limit, so a title that is replaced
 * within a single poll is still seen.
 */
package com.brivevel.waimai.staff.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.activity.SetUpActivity;
import com.brivevel.waimai.staff.model.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.TimeUnit;

public class BrivevelServiceTest extends AppTestCase {

    @Test
    public void remindSwitchOnNotifiesAnAddedOrderWithItsCount() {
        MainActivity main = login();
        main.findViewById(R.id.iv_set_up).performClick();
        SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class, nextStarted(main)).setup().get();
        setUp.findViewById(R.id.remind_switch_button).performClick();
        assertTrue(Global.isOrderRemind);
        Intent remind = null;
        // Keeps the last BrivevelService intent among all the services started, skipping any other
        // service from login.
        for (Intent i : shadowOf(setUp).getAllStartedServices()) {
            if (BrivevelService.class.getName().equals(i.getComponent().getClassName())) {
                remind = i;
            }
        }
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(BrivevelService.class, remind).create().startCommand(0, 1);
        ShadowNotificationManager nm = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));

        // First poll after 1 s: the seed's urged order 1018, nothing newer than now.
        ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
        awaitTitle(nm, "您有新催单1个，快点处理吧");

        // An order placed after that poll is counted by the next one, 30 s later; the same poll's
        // urged order then replaces it under id 1.
        server.addOrder("1");
        ShadowSystemClock.advanceBy(30, TimeUnit.SECONDS);
        awaitTitle(nm, "您有待处理新订单1个，快点接单吧");
        awaitTitle(nm, "您有新催单1个，快点处理吧");
        // Both notices use id 1, so only one notification remains.
        assertEquals(1, nm.size());
    }

    /** Runs the main looper one task at a time until notification 1 has this title, so a replaced one is seen too. */
    private static void awaitTitle(ShadowNotificationManager nm, String title) {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The title is checked after every single task rather than after a full idle, which would
        // run both of a poll's notices and leave only the last one.
        while (nm.getNotification(1) == null
                || !title.equals(nm.getNotification(1).extras.getString(Notification.EXTRA_TITLE))) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else if (System.currentTimeMillis() > end) {
                fail("no notification " + title);
            } else {
                try {
                    // Sleeps briefly while the looper is idle so work from other threads can reach
                    // it.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
