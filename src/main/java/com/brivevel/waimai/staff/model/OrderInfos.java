/*
 * Serializable detail of one order as the server returns it. It holds address, money, status,
 * shop, products and logs. Every number arrives as a string, so it must be parsed before
 * arithmetic.
 */
package com.brivevel.waimai.staff.model;

import java.io.Serializable;
import java.util.List;

public class OrderInfos implements Serializable {
    public String order_id;
    public String addr;
    public String mobile;
    public String note;
    public String title;
    public String orders;
    public String house;
    public String dateline;
    public String pid;
    public String city_id;
    public String staff_id;
    public String uid;
    public String shop_id;
    public String order_youyi;
    public String pei_amount;
    public String pei_type;
    public String pei_time;
    public String freight;
    public String first_youhui;
    public String package_price;
    public String hongbao;
    public String total_money;
    public String order_status;
    public String order_status_label;
    public String pay_code;
    public String pay_time;
    public String pay_status;
    public String online_pay;
    public String hongbao_id;
    public String contact;
    public String lng;
    public String lat;
    public String product_number;
    public String product_price;
    public String amount;
    public String money;
    public String pmid;

    /**
     * From here on the fields repeat the staff profile and count fields of DataInfos.
     */
    public ShopInfos shop;
    public String account_type;
    public String account_name;
    public String account_number;
    public String total_count;
    public String audit;
    public String city_name;
    public String order_jie_count;
    public String order_end_count;
    public String order_pei_count;
    public String msg_new_count;
    /**
     * Product and Log are Serializable too, so the whole order serializes with its lists. Either
     * list is null if the reply omits it.
     */
    public List<Product> products;
    public List<Log> logs;
}
