/*
 * Opens MapRoadActivity for order 1001 twice: from the map button of the first new-order row, and
 * from the map button of that order's details screen. Each time it checks the same route: the
 * shop, customer and staff markers, a three-point polyline and the camera target. The staff
 * position is written into Global before any screen opens. The list comes from
 * OrderDetailsActivityTest.newOrderList and its helpers read the texts.
 */
package com.brivevel.waimai.staff.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.Data;
import com.brivevel.waimai.staff.model.Global;
import com.brivevel.waimai.staff.model.OrderInfos;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class MapRoadActivityTest extends AppTestCase {

    private static final LatLng SHOP = new LatLng(39.9087, 116.4177);
    private static final LatLng CUSTOMER = new LatLng(39.9110, 116.4150);
    /**
     * With SHOP and CUSTOMER this gives latitude bounds 39.9050 to 39.9110 and longitude bounds
     * 116.4100 to 116.4177. Their midpoints, 39.9080 and 116.41385, are the camera target that
     * assertRoad expects.
     */
    private static final LatLng STAFF = new LatLng(39.9050, 116.4100);

    /** Order 1001 (王先生 at 老北京炸酱面馆) on the map: three markers, the line staff > shop > customer, camera on them. */
    private void assertRoad(Intent intent) {
        MapRoadActivity map = Robolectric.buildActivity(MapRoadActivity.class, intent).setup().get();
        // Idling the main looper runs work queued on the main thread, so markers, line and camera
        // are in place before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("配送路线", OrderDetailsActivityTest.text(map, R.id.title_name));
        // Marker positions are compared exactly, while the line points and camera target go
        // through assertNear.
        assertEquals(SHOP, map.mShopMarker.getPosition());
        assertEquals("老北京炸酱面馆", map.mShopMarker.getTitle());
        assertEquals(CUSTOMER, map.mCustomerMarker.getPosition());
        assertEquals("王先生", map.mCustomerMarker.getTitle());
        assertEquals(STAFF, map.mStaffMarker.getPosition());
        List<LatLng> line = map.mRoadLine.getPoints();
        // Exactly three points, so no extra vertex such as a closing point or a duplicate may
        // appear.
        assertEquals(3, line.size());
        assertNear(STAFF, line.get(0));
        assertNear(SHOP, line.get(1));
        assertNear(CUSTOMER, line.get(2));
        // the camera fits the three points: centred on their bounds
        assertNear(new LatLng(39.9080, 116.41385),
                ((MapView) map.findViewById(R.id.map_view)).getMap().getCameraPosition().target);
    }

    /** The line and the camera keep points at the map's own precision (about 1e-6 degrees). */
    private static void assertNear(LatLng expected, LatLng actual) {
        // A tolerance of 1e-5 degrees is ten times the map's stated precision, so rounding inside
        // the map never fails the check.
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }

    @Test
    public void mapOpensFromListRowAndFromDetails() {
        MainActivity main = login();
        // Set before the list and map exist; assertRoad expects the staff marker at exactly these
        // coordinates.
        Global.latitude = STAFF.latitude;
        Global.longitude = STAFF.longitude;
        ListView list = OrderDetailsActivityTest.newOrderList(main);

        // A fresh row view is built for position 0 and its map button clicked directly, so no list
        // tap is involved.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_map).performClick();
        Intent fromList = nextStarted(main);
        // The list path hands over the row's Data object under the "data" extra.
        assertEquals("1001", ((Data) fromList.getSerializableExtra("data")).order_id);
        assertRoad(fromList);

        // A row tap opens OrderDetailsActivity, which is then built from the intent it started.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, nextStarted(main)).setup().get();
        waitFor("the details", () -> "1001".equals(OrderDetailsActivityTest.text(details, R.id.order_id)));
        details.findViewById(R.id.map_btn).performClick();
        Intent fromDetails = nextStarted(details);
        // The details path carries an OrderInfos under "order", a different type from the list's
        // Data, so assertRoad covers both inputs.
        assertEquals("1001", ((OrderInfos) fromDetails.getSerializableExtra("order")).order_id);
        assertRoad(fromDetails);
    }
}
