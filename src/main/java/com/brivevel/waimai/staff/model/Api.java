/*
 * Holds server addresses: one API base URL, plus fixed URLs for API calls and for picture
 * attachments.
 */
package com.brivevel.waimai.staff.model;

public class Api {
    /**
     * Not final, so this address can be reassigned at run time.
     */
    public static String BASE_API_URL = "http://prod-host.example/api.php";
    public final static String URL = "http://test-host.example/api.php";
    public static final String API_URL = "http://prod-host.example/attachs/";
    public static final String PIC_URL = "http://test-host.example/attachs/";

}
