/*
 * Follows one unread message from the home badge through MessageActivity and back. The badge
 * starts at 2 and the first page holds 5 messages with the first one unread. Tapping that message
 * marks it read and reloads page 1. After going back and pausing and resuming MainActivity, the
 * badge drops to 1.
 */
package com.brivevel.waimai.staff.activity;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

public class MessageActivityTest extends AppTestCase {

    /**
     * Builds a fresh row for the position and returns the visibility of its imageView. The test
     * treats VISIBLE as unread and GONE as read.
     */
    private static int dot(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.imageView).getVisibility();
    }

    @Test
    public void tappingAnUnreadMessageMarksItReadAndTheBadgeDrops() {
        MainActivity main = login();
        TextView badge = (TextView) main.findViewById(R.id.msg_number);
        waitFor("the unread badge", () -> "2".equals(badge.getText().toString()));

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                PersonCenterActivityTest.openFromHome(main, R.id.rl_message_notify)).setup().get();
        // PullToRefreshListView wraps a plain ListView, so adapter reads and taps go to its
        // refreshable view.
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.lv_message_notify)).getRefreshableView();
        waitFor("staff/msg", () -> list.getAdapter().getCount() == 5);
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_message_title);
        assertEquals("催单提醒:顾客催单：订单1018请尽快送达。", title.getText().toString());
        assertEquals(View.VISIBLE, dot(list, 0));

        // A tap's position counts the list's header rows.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The count stays 5 and row 1 stays unread, so only the tapped message changed.
        waitFor("staff/msg/read and page 1 again", () -> dot(list, 0) == View.GONE);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, dot(list, 1));

        messages.findViewById(R.id.title_back).performClick();
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pausing and resuming MainActivity stands for returning to it; the badge is expected to
        // refresh on resume.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        waitFor("the badge after resume", () -> "1".equals(badge.getText().toString()));
    }
}
