/*
 * Builds everything once in onCreate. The order's coordinate strings are parsed to doubles, and
 * the courier point is taken from the shared Global fields as they stand at that moment. The
 * markers, line and camera are not updated while the screen stays open. The MapView receives
 * onCreate with the saved state before initView reads its map, and the activity forwards resume,
 * pause, save-state and destroy to it.
 */
package com.brivevel.waimai.staff.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.brivevel.waimai.staff.BaseActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.Data;
import com.brivevel.waimai.staff.model.Global;
import com.brivevel.waimai.staff.model.OrderInfos;
import com.brivevel.waimai.staff.model.ShopInfos;

/**
 * 配送路线: the shop, the customer and the courier on the map, with a line courier -> shop -> customer.
 * Started with "data" (a Data, from the order lists) or "order" (an OrderInfos, from the details).
 */
public class MapRoadActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;            //返回
    private TextView mTitle;            //标题
    private MapView mMapView;
    private AMap aMap;

    public Marker mShopMarker;          //商家
    public Marker mCustomerMarker;      //客户
    public Marker mStaffMarker;         //配送员
    public Polyline mRoadLine;          //配送路线

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_road);
        mMapView = (MapView) findViewById(R.id.map_view);
        mMapView.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("配送路线");

        ShopInfos shop;
        String lat;
        String lng;
        String contact;
        // Data takes precedence: the OrderInfos extra is read only when no data extra was passed.
        Data data = (Data) getIntent().getSerializableExtra("data");
        if (data != null) {
            shop = data.shop;
            lat = data.lat;
            lng = data.lng;
            contact = data.contact;
        } else {
            // One of the two extras must be present; with neither, order is null and this line
            // throws NullPointerException.
            OrderInfos order = (OrderInfos) getIntent().getSerializableExtra("order");
            shop = order.shop;
            lat = order.lat;
            lng = order.lng;
            contact = order.contact;
        }

        // Coordinates arrive as strings. Double.parseDouble throws NumberFormatException on
        // non-numeric text and NullPointerException on null, so both shop and customer must carry
        // numeric lat and lng.
        LatLng shopLatLng = new LatLng(Double.parseDouble(shop.lat), Double.parseDouble(shop.lng));
        LatLng customerLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        // This is the last position BaseFragmentActivity's location listener wrote into Global. It
        // is read once here and not refreshed afterwards.
        LatLng staffLatLng = new LatLng(Global.latitude, Global.longitude);

        aMap = mMapView.getMap();
        mShopMarker = aMap.addMarker(new MarkerOptions().position(shopLatLng).title(shop.title)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
        mCustomerMarker = aMap.addMarker(new MarkerOptions().position(customerLatLng).title(contact)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        mStaffMarker = aMap.addMarker(new MarkerOptions().position(staffLatLng).title("我的位置")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        mRoadLine = aMap.addPolyline(new PolylineOptions().add(staffLatLng, shopLatLng, customerLatLng)
                .width(8).color(getResources().getColor(R.color.theme_color)));

        // The bounds include all three points, so the camera move below keeps every marker in
        // view.
        final LatLngBounds bounds = new LatLngBounds.Builder()
                .include(shopLatLng).include(customerLatLng).include(staffLatLng).build();
        //地图有了大小之后再按三点范围移动镜头，四周留出地图宽度的八分之一
        mMapView.post(new Runnable() {
            @Override
            public void run() {
                // Integer division: a 1080-pixel-wide map gives 1080 / 8 = 135 pixels of padding
                // on each side.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mMapView.getWidth() / 8));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * Each activity lifecycle callback is passed to the MapView after the activity's own super
     * call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map's resources; the markers and polyline belong to that map and are not
        // used after this.
        mMapView.onDestroy();
    }
}
