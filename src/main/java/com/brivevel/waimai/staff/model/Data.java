/*
 * Serializable bean for one item of a server list reply. It mixes order, payment, contact, message
 * and log fields, and each reply fills only the fields it sends. Every value arrives as text.
 */
package com.brivevel.waimai.staff.model;

import java.io.Serializable;

public class Data implements Serializable{

    public String uid;
    public String order_youyi;
    public String city_id;
    public String shop_id;
    public String pei_amount;
    public String pei_time;
    public String freight;
    public String first_youhui;
    public String hongbao;
    public String pei_type;
    public String order_status;
    public String order_status_label;
    public String pay_code;
    public String pay_time;
    public String pay_status;
    public String online_pay;
    public String order_id;
    public String hongbao_id;
    public String contact;
    public String mobile;
    public String addr;
    /**
     * Coordinates are kept as strings and must be parsed before any distance math.
     */
    public String lng;
    public String lat;
    public String note;
    public String dateline;
    public String staff_id;
    public String product_price;
    public String product_number;
    public String reason;
    public String amount;
    public String money;
    public String date;
    /**
     * This is the only nested object. ShopInfos is also Serializable, so serializing an item
     * carries its shop with it.
     */
    public ShopInfos shop;
    public String house;
    public String count;
    public String status;
    public String updatetime;
    public String day;
    public String tixian_id;
    public String account_info;
    public String msg_id;
    public String title;
    public String intro;
    public String content;
    public String is_read;
    public String log_id;
}
