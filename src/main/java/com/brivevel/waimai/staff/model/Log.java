/*
 * Serializable record of one entry in an order's log, listed in OrderInfos.logs.
 */
package com.brivevel.waimai.staff.model;

import java.io.Serializable;

public class Log implements Serializable {

    public String log_id;
    public String order_id;
    public String dateline;
    public String type;
    public String log;
    public String from;

}
