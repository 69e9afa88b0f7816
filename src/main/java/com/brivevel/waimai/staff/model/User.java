/*
 * Session user data held only in static fields, so every User instance shares the same values.
 * AccountInfo.isLogin reads the token from here.
 */
package com.brivevel.waimai.staff.model;

public class User {

    public static String staff_id; //骑手id
    public static String name;  //骑手名称
    public static String mobile;
    public static String token; //验证token
    public static String lastlogin;
    public static String loginip;
    public static String money;  //累积金额
    public static String total_money; //账号余额
    public static String temppath;
    public static String face; //头像路径
    public static String lat;  //纬度
    public static String lng;  //经度

}
