/*
 * The Gson target for each API reply: an error code, a message and a DataInfos payload, filled by
 * HttpUtil.post.
 */
package com.brivevel.waimai.staff.untils;

import com.brivevel.waimai.staff.model.DataInfos;

public class ApiResponse {

    public String error;
    public String message;
    public DataInfos data;
}
