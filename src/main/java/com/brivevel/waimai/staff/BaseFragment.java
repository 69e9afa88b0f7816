/*
 * Fragment base that gives each instance its own HTTP task key and, on destroy, removes the work
 * registered under that key from HttpTaskHandler; success and failure callbacks are empty hooks.
 */
package com.brivevel.waimai.staff;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpOperation;
import com.brivevel.waimai.staff.untils.MyHttpCycleContext;

public class BaseFragment extends Fragment implements MyHttpCycleContext, HttpOperation {
    /**
     * Fixed at construction from hashCode, so everything tagged with it can be dropped together in
     * onDestroy.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    public void onSuccesOperation(String url, ApiResponse response) {
    }

    public void onFailureOperation(String url) {

    }

    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, removing requests registered under this fragment's key once
        // it is going away.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}
