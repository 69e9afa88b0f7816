/*
 * The callback pair HttpUtil.post reports to; each callback receives the API name that was
 * requested.
 */
package com.brivevel.waimai.staff.untils;

public interface HttpOperation {

    void onSuccesOperation(String url, ApiResponse response);

    void onFailureOperation(String url);
}
