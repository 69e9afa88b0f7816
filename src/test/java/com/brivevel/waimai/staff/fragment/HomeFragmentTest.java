/*
 * Exercises the home dashboard. Its counters and unread badge are filled from the test server
 * after a login, and a pull-down refresh picks up an order the server adds. Each tile either
 * switches the main and order pagers or starts another screen. shows walks a view tree depth first
 * for a TextView with exactly the given text, and the first test uses it to scan every dialog
 * shown for the load-failure message.
 */
package com.brivevel.waimai.staff.fragment;

import static com.brivevel.waimai.staff.fragment.OrderFragmentTest.pull;
import static com.brivevel.waimai.staff.fragment.OrderFragmentTest.settle;
import static com.brivevel.waimai.staff.fragment.OrderFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.activity.MessageActivity;
import com.brivevel.waimai.staff.activity.MoneyCenterActivity;
import com.brivevel.waimai.staff.activity.PersonCenterActivity;
import com.brivevel.waimai.staff.activity.SetUpActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeFragmentTest extends AppTestCase {

    @Test
    public void dashboardShowsCountersAndUnreadBadgeWithoutAnErrorAndPullRefreshes() throws Exception {
        MainActivity main = login();
        // settle waits until every request from the first load is answered, so all the counters
        // are filled before they are read.
        settle();
        View home = fragment(main, HomeFragment.class).getView();
        assertEquals("13", text(home, R.id.order_jie_count));
        assertEquals("4", text(home, R.id.order_pei_count));
        assertEquals("18", text(home, R.id.order_end_count));
        assertEquals(View.VISIBLE, home.findViewById(R.id.msg_number).getVisibility());
        assertEquals("2", text(home, R.id.msg_number));
        // Other screens' answers close the one HUD, so look at every dialog shown, not the last.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Each dialog is searched from its decor view, which holds its whole shown tree,
            // including the HUD's text.
            assertFalse("error HUD shown", shows(dialog.getWindow().getDecorView(), "加载数据失败"));
        }

        // One added order must raise the new-order counter from 13 to 14 once the pull-down
        // reloads.
        server.addOrder("1");
        pull((PullToRefreshBase<?>) home.findViewById(R.id.home_scroll), true);
        settle();
        assertEquals("14", text(home, R.id.order_jie_count));
    }

    @Test
    public void tilesOpenTheOrderTabsAndTheirScreens() {
        MainActivity main = login();
        View home = fragment(main, HomeFragment.class).getView();
        ViewPager tabs = (ViewPager) main.findViewById(R.id.viewPager);
        ViewPager orderTabs = (ViewPager) main.findViewById(R.id.order_viewpager);
        int[][] orderTiles = {{R.id.ll_new_order, 0}, {R.id.ll_wait_deal, 1}, {R.id.ll_complete_order, 2},
                {R.id.rl_order_center, 0}};
        // Each tile is clicked from the home tab, because the previous tile leaves the main pager
        // on another tab; every tile must land on main tab 1 with the order sub-tab listed next to
        // it.
        for (int[] tile : orderTiles) {
            main.findViewById(R.id.home_page).performClick();
            home.findViewById(tile[0]).performClick();
            assertEquals(1, tabs.getCurrentItem());
            assertEquals(tile[1], orderTabs.getCurrentItem());
        }
        main.findViewById(R.id.home_page).performClick();
        home.findViewById(R.id.rl_count_center).performClick();
        assertEquals(2, tabs.getCurrentItem());

        Object[][] screens = {{R.id.rl_money_center, MoneyCenterActivity.class},
                {R.id.rl_person_center, PersonCenterActivity.class},
                {R.id.rl_message_notify, MessageActivity.class}, {R.id.iv_set_up, SetUpActivity.class}};
        // These tiles start their own activity instead of switching tabs, and the intent
        // MainActivity started must name the expected class.
        for (Object[] screen : screens) {
            main.findViewById(R.id.home_page).performClick();
            home.findViewById((Integer) screen[0]).performClick();
            assertEquals(((Class<?>) screen[1]).getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the CharSequence without requiring a String, and a match on the
        // view itself ends the search before any child is visited.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
