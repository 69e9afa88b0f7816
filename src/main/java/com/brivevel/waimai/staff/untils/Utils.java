/*
 * Static helpers for string checks, regex validation, timestamp formatting, great-circle distance,
 * screen width and image loading.
 */
package com.brivevel.waimai.staff.untils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * null或空字符串
     */
    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isMobileNumber(String mobile) {
        // matches must fit the whole string, so "138001380001", with 12 digits, fails; a null
        // argument throws NullPointerException.
        return mobile.matches("1\\d{10}");
    }

    /**
     * 身份证号：15位数字，或17位数字加一位数字或X/x
     */
    public static boolean isIDCard(String idCard) {
        return idCard.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    /**
     * unix时间戳（秒）按pattern格式化，如"yyyy-MM-dd HH:mm"
     */
    public static String convertDate(String unixSeconds, String pattern) {
        // Example: "1500000000" becomes 1,500,000,000,000 ms. Non-numeric input throws
        // NumberFormatException, and the output uses the device's default time zone and locale.
        long millis = Long.parseLong(unixSeconds) * 1000L;
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * 两点间的球面距离，单位米，返回整数字符串（如"1234"），可用Double.parseDouble读回
     */
    public static String getShortDistance(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6378137.0;
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat1 - radLat2;
        double dLng = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine formula with the equatorial radius 6378137 m: a is the squared half-chord, and
        // 2·R·asin(√a) is the arc length.
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dLng / 2), 2);
        double distance = 2 * earthRadius * Math.asin(Math.sqrt(a));
        // Math.round returns a long, so 1234.6 m becomes "1235".
        return String.valueOf(Math.round(distance));
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 通过Picasso加载网络图片
     */
    public static void displayImage(String url, ImageView imageView) {
        // Picasso loads asynchronously into the view, so the image appears once it has loaded.
        Picasso.with(imageView.getContext()).load(url).into(imageView);
    }
}
