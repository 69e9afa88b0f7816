/*
 * Base for fragment-hosting screens. It pairs each instance with its own HTTP task key and gives
 * it empty success and failure callbacks for subclasses to override. Location tracking is opt-in:
 * nothing starts until a subclass calls initLocation. onDestroy releases the location client only
 * if one was created, then clears the HTTP tasks held under this instance's key.
 */
package com.brivevel.waimai.staff;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.brivevel.waimai.staff.model.Global;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpOperation;
import com.brivevel.waimai.staff.untils.MyHttpCycleContext;

public class BaseFragmentActivity extends FragmentActivity implements MyHttpCycleContext, HttpOperation {
    /**
     * The key includes hashCode so that each activity instance keys its own HTTP tasks.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 持续定位，每次定位成功都写入Global.latitude和Global.longitude，供各界面计算"距你"的距离。
     * onDestroy停止定位。
     */
    public void initLocation(Context context) {
        //初始化定位
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // errorCode 0 is a fix; a failed attempt carries no position to keep.
                if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    Global.latitude = aMapLocation.getLatitude();//获取纬度
                    Global.longitude = aMapLocation.getLongitude();//获取经度
                }
            }
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只要经纬度，不需要地址信息
        option.setNeedAddress(false);
        //持续定位，不只获取一次定位结果
        option.setOnceLocation(false);
        //设置定位间隔2秒
        option.setInterval(2000);
        mLocationClient.setLocationOption(option);
        //启动定位
        mLocationClient.startLocation();
    }

    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    /**
     * Empty by default. HttpUtil.post calls it with the requested API name and the parsed body
     * whenever the body parses, so subclasses override it and branch on url.
     */
    public void onSuccesOperation(String url, ApiResponse response) {
    }

    /**
     * HttpUtil.post calls this on a transport failure and also when the body does not parse into
     * an ApiResponse; it does nothing unless overridden.
     */
    public void onFailureOperation(String url) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only if initLocation ran. stopLocation halts the periodic fixes,
        // onDestroy releases the client, and clearing the field drops the reference to the
        // released client.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        // Drops the tasks registered under this activity's key once it is destroyed.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}
