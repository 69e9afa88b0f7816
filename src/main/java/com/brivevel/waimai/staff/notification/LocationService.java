/*
 * Runs in the background, tracks the device position with AMap location and uploads it to the
 * staff/location endpoint. onCreate starts continuous high-accuracy fixes every 2000 ms. A
 * successful fix is sent if it is the first one, or if Utils.getShortDistance puts it more than 20
 * from the last uploaded point. Uploads post JSON lat and lng through HttpUtil under a task key
 * tied to this instance. onDestroy releases the client and removes tasks under that key. A failed
 * upload sets isFirst, so the next fix is sent whatever the distance.
 */
package com.brivevel.waimai.staff.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.RequestParams;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpOperation;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.untils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service implements AMapLocationListener, HttpCycleContext,HttpOperation {

    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Last uploaded point. It starts at 0.00 but is overwritten by the first fix before any
     * distance check uses it.
     */
    private double prelongitude = 0.00;
    private double prelatitude = 0.00;
    private double currentlongitude = 0.00;
    private double currentlatitude = 0.00;
    /**
     * hashCode makes the key differ per service instance, for example "HttpTaskKey_12345". This is
     * the key passed to removeTask in onDestroy.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + this.hashCode();
    /**
     * True until the first upload is sent, and set back to true by onFailureOperation.
     */
    boolean isFirst = true;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //可选，是否需要地址信息，默认为true
        mLocationOption.setNeedAddress(true);
        //持续定位，不只获取一次定位结果
        mLocationOption.setOnceLocation(false);
        //可选，设置是否开启wifi扫描，默认为true，如果设置为false会同时停止主动刷新
        mLocationOption.setWifiActiveScan(true);
        //可选，设置是否开启可以模拟位置
        mLocationOption.setMockEnable(false);
        //可选，设置定位间隔,默认为2秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client created in onCreate, before the pending requests for this
        // key are removed.
        mLocationClient.onDestroy();
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Failed fixes are dropped and leave the reference point unchanged.
        if (aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        currentlatitude = aMapLocation.getLatitude();//获取纬度
        currentlongitude = aMapLocation.getLongitude();//获取经度
        // Moves the reference point onto this fix, so the distance check below sees 0 and does not
        // send the same fix twice.
        if(isFirst) {
            sendLocationToServer("staff/location",currentlatitude + "",currentlongitude + "");
            prelatitude = currentlatitude;
            prelongitude = currentlongitude;
            isFirst = false;
        }
        // Example: if the helper returns "35.2", 35.2 > 20, so the fix is uploaded and becomes the
        // new reference. If it returns "12.0", the fix is skipped and the reference stays, so slow
        // drift adds up until it passes 20.
        String shortDistance = Utils.getShortDistance(currentlatitude,currentlongitude,prelatitude,prelongitude);
        // Double.parseDouble throws NumberFormatException if the helper's text is not a number.
        if(Double.parseDouble(shortDistance) > 20){
            sendLocationToServer("staff/location",currentlatitude + "",currentlongitude + "");
            prelatitude = currentlatitude;
            prelongitude = currentlongitude;

        }

    }

    /**
     * Coordinates are sent as decimal text built by string concatenation, for example 30.5 becomes
     * "30.5", inside the single form field data.
     */
    public void sendLocationToServer(String url,String lat,String lng) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("lat", lat);
            obj.put("lng", lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Only the location endpoint is handled. The result is only logged and changes no state.
        switch (url) {
            case "staff/location":
                // error is compared as text here, and "0" means the upload was accepted.
                if(apiResponse.error.equals("0")) {
                    Log.e("上传成功","++++上传成功+++");
                }else {
                    Log.e("上传失败","++++上传失败+++");
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        // The reference point already moved when the request was sent. Without the flag, a point
        // that never reached the server would not be sent again until the device moved more than
        // 20 past it.
        Log.e("上传失败","++++上传失败+++");
        // The next fix uploads the position again.
        isFirst = true;
    }
}
