/*
 * Statistics payload of StatsReq, with the same per-client counts for two periods.
 */
package com.brivevel.waimai.staff.model;

public class StatsInfos {
    public MonthCount week_count; //七天订单数
    public MonthCount month_count;
}
