package com.brivevel.waimai.staff;

import android.app.Activity;
import android.os.Bundle;

import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpOperation;
import com.brivevel.waimai.staff.untils.MyHttpCycleContext;

/**
 * Base for plain activities: request results arrive in the two empty hooks, and onDestroy drops
 * the tasks filed under this instance's key.
 */
public class BaseActivity extends Activity implements MyHttpCycleContext, HttpOperation {
    /**
     * The key includes hashCode so that each activity instance keys its own HTTP tasks.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The okhttpfinal cycle context reports this key; onDestroy removes tasks by the same value.
     */
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    /**
     * Empty hooks; subclasses override them to handle request results.
     */
    public void onSuccesOperation(String url, ApiResponse response) {
    }

    public void onFailureOperation(String url) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the tasks registered under this activity's key once it is destroyed.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}
