/*
 * Data part of a server reply, shared by many calls. It holds the staff profile, counts and money
 * totals, and nested shop, order and item list. Each reply fills only the fields it returns, and
 * the rest stay null.
 */
package com.brivevel.waimai.staff.model;

import java.util.List;

public class DataInfos {

    public String staff_id;
    public String pid;
    public String city_id;
    public String name;
    public String token;
    public String mobile;
    /**
     * In the reminder reply, this is the mark sent back as the dateline of the next poll.
     */
    public String dateline;
    public String money;
    public String total_count;
    public String verify_status;
    public String verify_name;
    public String account_type;
    public String account_name;
    public String account_number;
    public String face;
    public String city_name;
    public String month_count;
    public String week_count;
    public String today_count;
    public String total_money;
    public String month_money;
    public String week_money;
    public String today_money;
    public String msg_new_count;
    public String order_pei_count;
    public String order_jie_count;
    public String lat;
    public String lng;
    public String audit;
    public ShopInfos shop;
    /**
     * Entries of list replies. Null when the reply carries no list.
     */
    public List<Data> items;
    public List<String> bank_list;
    /**
     * Reminder counters read by the broadcast receiver. The value "0" means nothing to report.
     */
    public String new_order;
    public String cui_order;
    public OrderInfos order;
    public String order_end_count;
    public String order_id;
    public String orders;
    public String title;//小区名称
    public String code;
    public String pmid;
    public String shop_id;
}
