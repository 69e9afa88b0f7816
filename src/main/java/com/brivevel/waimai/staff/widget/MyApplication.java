/*
 * Holds the Application in a static field set in onCreate, initializes Hawk storage once, and
 * keeps a list of activities so that exit can finish them together. getInstance returns null until
 * onCreate has run.
 */
package com.brivevel.waimai.staff.widget;

import android.app.Activity;
import android.app.Application;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private static MyApplication instance;
    private List<Activity> activityList = new ArrayList<Activity>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Hawk's default Conceal encryption needs native code; the account is stored unencrypted.
        Hawk.init(this).setEncryption(new NoEncryption()).build();
    }

    /**
     * 记录界面，退出登录时由exit()统一关闭
     */
    public void addActivity(Activity activity) {
        // contains compares with equals, which for activities is identity, so each instance is
        // listed at most once.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 关闭所有记录的界面；不结束进程
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // The list is cleared after the loop, so a second exit call finishes nothing.
        activityList.clear();
    }
}
