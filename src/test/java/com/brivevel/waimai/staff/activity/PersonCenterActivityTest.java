/*
 * Covers the person centre opened from a home tile. Its status and name fields are filled from
 * staff/info, and its rows open identity auth, bank setup and about. Logout clears the token and
 * the stored account and finishes both screens. The identity status follows the server on each
 * resume: pending after a submission, then verified and rejected as the server's verify value
 * changes. openFromHome and openPersonCenter are static for reuse by other tests.
 */
package com.brivevel.waimai.staff.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.fragment.HomeFragment;
import com.brivevel.waimai.staff.model.AccountInfo;
import com.brivevel.waimai.staff.model.Global;

import android.support.v4.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PersonCenterActivityTest extends AppTestCase {

    /**
     * A folder created and removed around each test, holding the photo written for the identity
     * submission.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Clicks a tile of MainActivity's HomeFragment and returns the Intent it started. */
    static Intent openFromHome(MainActivity main, int tile) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                f.getView().findViewById(tile).performClick();
            }
        }
        return nextStarted(main);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The person centre opened from the home tile, once staff/info has filled it. */
    static ActivityController<PersonCenterActivity> openPersonCenter(MainActivity main) {
        ActivityController<PersonCenterActivity> c = Robolectric.buildActivity(PersonCenterActivity.class,
                openFromHome(main, R.id.rl_person_center)).setup();
        // An empty identity status means staff/info has not filled the screen yet.
        waitFor("staff/info", () -> text(c.get(), R.id.tv_id_status).length() > 0);
        return c;
    }

    @Test
    public void showsStatusOpensItsScreensAndLogsOut() {
        MainActivity main = login();
        PersonCenterActivity person = openPersonCenter(main).get();
        assertEquals("已设置", text(person, R.id.tv_bank_status));
        assertEquals("未认证", text(person, R.id.tv_id_status));
        assertEquals("张明", text(person, R.id.tv_staff_name));
        assertEquals(MOBILE, text(person, R.id.tv_staff_phone));

        person.findViewById(R.id.rl_identity_auth).performClick();
        assertEquals(IdentityAuth.class.getName(), nextStarted(person).getComponent().getClassName());
        person.findViewById(R.id.rl_open_bank).performClick();
        assertEquals(BankSetActivity.class.getName(), nextStarted(person).getComponent().getClassName());
        person.findViewById(R.id.rl_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextStarted(person)).setup().get();
        assertEquals("外卖配送端", text(about, R.id.tv_app_name));
        assertEquals("版本号：1.0", text(about, R.id.tv_version));

        // Logout must start login, null the token, clear the saved account and finish both the
        // person centre and MainActivity.
        person.findViewById(R.id.exit_button).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(person).getComponent().getClassName());
        assertNull(Global.token);
        assertNull(AccountInfo.getInstance().loadAccount());
        assertTrue(person.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void identityStatusTexts() throws Exception {
        ActivityController<PersonCenterActivity> c = openPersonCenter(login());
        PersonCenterActivity person = c.get();
        assertEquals("未认证", text(person, R.id.tv_id_status));

        person.findViewById(R.id.rl_identity_auth).performClick();
        IdentityAuth identity = Robolectric.buildActivity(IdentityAuth.class, nextStarted(person)).setup().get();
        // After a photo is submitted, the next resume must show the pending status.
        IdentityAuthTest.submit(identity, IdentityAuthTest.writePhoto(tmp.getRoot()));
        identity.findViewById(R.id.title_back).performClick();
        assertStatusOnResume(c, "待审核");
        // The server's verify value "1" reads as verified and "2" as rejected, each picked up only
        // on the next resume.
        server.setVerifyName("1");
        assertStatusOnResume(c, "已认证");
        server.setVerifyName("2");
        assertStatusOnResume(c, "拒绝");
    }

    private static void assertStatusOnResume(ActivityController<PersonCenterActivity> c, String status) {
        // Pause then resume makes the activity load staff/info again.
        c.pause().resume();
        waitFor("identity status " + status, () -> status.equals(text(c.get(), R.id.tv_id_status)));
    }
}
