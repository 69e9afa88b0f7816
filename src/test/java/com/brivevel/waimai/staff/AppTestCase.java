package com.brivevel.waimai.staff;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.brivevel.waimai.staff.activity.LoginActivity;
import com.brivevel.waimai.staff.model.Api;
import com.brivevel.waimai.staff.model.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.backend.StandInServer;

/**
 * Every test starts as the README's start does: the stand-in server on the stubs' seed, with
 * Api.BASE_API_URL pointed at it; login() goes through the app's own LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String MOBILE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server built from the seed file. Balance, account, password and
        // phone changes made by one test therefore never reach the next. The path is relative to
        // the directory the tests run from.
        server = StandInServer.start(Paths.get("stubs/server/seed.json"));
        // This is a static field read when requests are built, so it must be set before any
        // activity is created.
        Api.BASE_API_URL = server.url();
        // Global is static and survives between tests in the same JVM. Resetting it to logged-out
        // defaults keeps tests independent of their order.
        Global.token = null;
        Global.isOrderRemind = false;
        Global.isVibrate = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive on it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 10 seconds. The looper is idled before each check, so callbacks posted
        // from network threads have run first.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep gives the server and the HTTP threads time to work without
                // spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the given one starts, once it has started it. */
    protected static Intent nextStarted(Activity activity) {
        // Peeks while waiting so the intent is not consumed, then takes it. The next call then
        // sees the activity started after this one.
        waitFor("an activity to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** An address on this machine where nothing listens, as when the network is down. */
    protected static String unreachableUrl() throws IOException {
        // Port 0 makes the OS pick a free port. The socket closes on return, so nothing listens
        // there and connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/api.php";
        }
    }

    /** The fragment of that type among the main screen's pages and their own pages, or null. */
    protected static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        return fragment(main.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // getFragments() is treated as possibly null, and null entries in its list are skipped.
        for (Fragment f : manager.getFragments() == null ? Collections.<Fragment>emptyList() : manager.getFragments()) {
            // Searches depth first. Each fragment's child pages are searched before its next
            // sibling, and the first match wins.
            T found = f == null ? null : type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in with the seeded account through LoginActivity and opens the MainActivity it starts. */
    protected MainActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phoneedt, MOBILE);
        type(login, R.id.passwordEdt, PASSWORD);
        login.findViewById(R.id.button).performClick();
        // The login request is asynchronous, so this waits until LoginActivity starts the main
        // screen after the server's answer.
        Intent main = nextStarted(login);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}
