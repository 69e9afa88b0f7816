/*
 * A marker interface extending okhttpfinal's HttpCycleContext, so the base screens can be passed
 * where that library expects one.
 */
package com.brivevel.waimai.staff.untils;

import cn.finalteam.okhttpfinal.HttpCycleContext;

public interface MyHttpCycleContext extends HttpCycleContext {
}
