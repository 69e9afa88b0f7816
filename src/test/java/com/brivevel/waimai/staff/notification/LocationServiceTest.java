/*
 * Tests how LocationService uploads positions. The service intent MainActivity starts at login is
 * created, shadow GPS fixes are fed in through the LocationManager, and the test server's last
 * stored location shows what was uploaded. move spaces fixes more than a second apart and gives
 * each one accuracy, altitude and a satellites extra; the lastFix field carries the previous fix's
 * time between calls. The second test calls onLocationChanged and sendLocationToServer directly
 * with a failed fix, an expired token and an unreachable URL.
 */
package com.brivevel.waimai.staff.notification;

import static org.junit.Assert.assertArrayEquals;
import static com.brivevel.waimai.staff.fragment.OrderFragmentTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.amap.api.location.AMapLocation;
import com.brivevel.waimai.staff.model.Api;
import com.brivevel.waimai.staff.model.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class LocationServiceTest extends AppTestCase {

    @Test
    public void moveOfMoreThan20mUploadsAndScreenKeepsThePosition() {
        // The position is zeroed first so the screen's later update shows up as a change.
        Global.latitude = 0;
        Global.longitude = 0;
        MainActivity main = login();
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The first fix is uploaded, and MainActivity's initLocation keeps the same position.
        move(lm, 39.9, 116.4);
        waitFor("the first upload", () -> server.lastLocation() != null);
        final double[] first = server.lastLocation();
        // Exact equality on both fields checks that the screen holds the same coordinates the
        // service uploaded.
        waitFor("the screen's position", () -> Global.latitude == first[0] && Global.longitude == first[1]);

        // About 11 m north: the screen follows, nothing is uploaded.
        move(lm, 39.9001, 116.4);
        waitFor("the screen's position", () -> Global.latitude > first[0]);
        // A second of real time gives any upload a chance to arrive before the server's last
        // location is checked as unchanged.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
        assertArrayEquals(first, server.lastLocation(), 0);

        // About 111 m north: uploaded.
        move(lm, 39.901, 116.4);
        waitFor("the second upload", () -> server.lastLocation()[0] > first[0]);
        // 0.001 degrees of latitude is about 111 m, above the 20 m threshold, while the earlier
        // 0.0001 was about 11 m and stayed below it.
        assertEquals(0.001, server.lastLocation()[0] - first[0], 0.0001);
        assertEquals(first[1], server.lastLocation()[1], 0.0001);
        service.destroy();
    }

    @Test
    public void failedFixesAreNotSentAndFailedUploadsAreNotResentAtOnce() throws Exception {
        login();
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        AMapLocation failed = new AMapLocation("");
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        // A fix that carries a failure error code must produce no upload.
        service.onLocationChanged(failed);
        settle();
        assertNull(server.lastLocation());
        // Refused by the server, then not reaching it: each upload is sent once, and settles.
        Global.token = "expired";
        service.sendLocationToServer("staff/location", "39.9", "116.4");
        settle();
        Api.BASE_API_URL = unreachableUrl();
        service.sendLocationToServer("staff/location", "39.9", "116.4");
        settle();
        assertNull(server.lastLocation());
    }

    private long lastFix;

    /**
     * A GPS fix as the device's location manager hands it on; the AMap client needs altitude and
     * satellites, and drops fixes less than about a second apart.
     */
    private void move(LocationManager lm, double lat, double lng) {
        // The wait uses real time; lastFix starts at 0, so the first call does not wait.
        waitFor("a second since the last fix", () -> System.currentTimeMillis() > lastFix + 1000);
        lastFix = System.currentTimeMillis();
        // Runs the main looper forward three seconds of shadow time so earlier posted work is done
        // before the new fix is simulated.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(5);
        loc.setAltitude(50);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        loc.setExtras(extras);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(loc);
    }
}
