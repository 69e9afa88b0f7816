/*
 * Process-wide settings in static fields: city, client type tags, sound and vibration flags, last
 * known position and token.
 */
package com.brivevel.waimai.staff.model;

public class Global {

    public static String city_id = "7";  //城市id
    public static String CUSTOM = "STAFF";
    public static String ANDROID = "ANDROID";
    public static boolean isOrderRemind = false; //声音播放
    public static boolean isVibrate = false; //震动
    /**
     * Stays 0.00 until a position is stored.
     */
    public static double latitude = 0.00;
    public static double longitude = 0.00;
    public static String token;
}
