/*
 * Wraps okhttpfinal so that each request ends in exactly one of two callbacks. The token, client
 * type, OS and city are read from Global at call time. They are put into the caller's
 * RequestParams, which is changed in place, and a single shared Gson instance parses every reply.
 */
package com.brivevel.waimai.staff.untils;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.staff.model.Api;
import com.brivevel.waimai.staff.model.Global;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class HttpUtil {

    private static final Gson gson = new Gson();

    /**
     * 所有接口都POST到Api.BASE_API_URL，接口名放在API字段；结果在主线程回调。
     */
    public static void post(final String url, RequestParams params, final HttpOperation operation) {
        params.put("API", url);
        params.put("TOKEN", Global.token);
        params.put("CLIENT_API", Global.CUSTOM);
        params.put("CLIENT_OS", Global.ANDROID);
        params.put("CITY_ID", Global.city_id);
        // The base URL is read on each call, so assigning Api.BASE_API_URL affects the next
        // request.
        HttpRequest.post(Api.BASE_API_URL, params, new BaseHttpRequestCallback() {
            @Override
            public void onSuccess(String body) {
                ApiResponse response;
                try {
                    response = gson.fromJson(body, ApiResponse.class);
                } catch (JsonParseException e) {
                    // A body that is not valid JSON for ApiResponse is reported like a network
                    // failure. An empty body makes Gson return null, which takes the same path.
                    response = null;
                }
                if (response == null) {
                    operation.onFailureOperation(url);
                } else {
                    // Success here means only that the body parsed; the error field is not
                    // checked, so callers inspect response.error themselves.
                    operation.onSuccesOperation(url, response);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                operation.onFailureOperation(url);
            }
        });
    }
}
