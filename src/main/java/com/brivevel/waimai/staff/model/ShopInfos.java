/*
 * Serializable shop summary with contact and coordinates, nested in Data, DataInfos and
 * OrderInfos.
 */
package com.brivevel.waimai.staff.model;

import java.io.Serializable;

public class ShopInfos implements Serializable{

    public String shop_id;
    public String title;
    public String addr;
    public String phone;
    public String logo;
    public String lng;
    public String lat;
}
