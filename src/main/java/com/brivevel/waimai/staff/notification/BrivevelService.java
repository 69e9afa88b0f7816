/*
 * A started-only service, since onBind returns null, that drives order reminders from the main
 * looper. The task reposts itself after each broadcast, so broadcasts continue until onDestroy
 * removes it. The receiver is registered before the first post, which runs one second after
 * creation, so even the first broadcast has a listener.
 */
package com.brivevel.waimai.staff.notification;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * 新订单提醒: registers one BrivevelBroadcastReceiver for ORDER_REMIND_ACTION and sends that broadcast
 * every REMIND_INTERVAL ms, so the receiver polls staff/order/tixing. Both stop on destroy.
 */
public class BrivevelService extends Service {

    public static final String ORDER_REMIND_ACTION = "com.brivevel.staff.ORDER_REMIND";
    public static final long REMIND_INTERVAL = 30 * 1000;

    private BrivevelBroadcastReceiver mReceiver;
    /**
     * Bound to the main looper, so the task and its sendBroadcast calls run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mRemindTask = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent(ORDER_REMIND_ACTION));
            // Rescheduling from inside run keeps one pending post at a time: the first broadcast
            // comes 1 s after onCreate, then one every 30 s.
            mHandler.postDelayed(this, REMIND_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver = new BrivevelBroadcastReceiver();
        registerReceiver(mReceiver, new IntentFilter(ORDER_REMIND_ACTION));
        mHandler.postDelayed(mRemindTask, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRemindTask);
        unregisterReceiver(mReceiver);
    }
}
