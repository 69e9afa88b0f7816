/*
 * Profile of the logged-in staff member in static fields. One copy is shared by the whole process
 * and starts empty again in a new process.
 */
package com.brivevel.waimai.staff.model;

public class StaffInfo {

    public static String name;
    public static String mobile;
    public static String face;
    public static String money;
    public static String city_name;
    public static String account_type;
    public static String account_name;
    public static String account_number;
    public static String city_id;
    public static String staff_id;

}
