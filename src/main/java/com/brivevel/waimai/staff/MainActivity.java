/*
 * Hosts a three-tab main screen: a NoSlideViewPager filled by MainPagerAdapter, with bottom tab
 * bars whose icons and text colours show marks as selected. Tab taps and the public enterOrder and
 * enterCount methods only call setCurrentItem, leaving the highlight to the page-change listener.
 * On creation it starts LocationService and registers a receiver for MESSAGE_RECEIVED_ACTION,
 * turning each such broadcast into a system notification that opens MessageActivity; onDestroy
 * stops the service and unregisters the receiver. Back must be pressed twice within two seconds to
 * finish the activity.
 */
package com.brivevel.waimai.staff;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.staff.activity.MessageActivity;
import com.brivevel.waimai.staff.adapter.MainPagerAdapter;
import com.brivevel.waimai.staff.fragment.OrderFragment;
import com.brivevel.waimai.staff.model.Global;
import com.brivevel.waimai.staff.notification.LocationService;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.widget.MyApplication;
import com.brivevel.waimai.staff.widget.NoSlideViewPager;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Static handle set in onCreate so other code can call enterOrder or enterCount on this
     * activity.
     */
    public static MainActivity instance = null;

    NoSlideViewPager viewPager;
    private LinearLayout home_page;
    private LinearLayout order_page;
    private LinearLayout count_page;

    private ImageView mHomeIv;
    private ImageView mOrderIv;
    private ImageView mCountIv;

    private TextView mHomeTv;
    private TextView mOrderTv;
    private TextView mCountTv;

    /**
     * Index of the selected tab: 0 home, 1 order, 2 count.
     */
    private int CURRENTPAGE = 0;

    private MainPagerAdapter adapter;

    NotificationManager manager;

    /**
     * Broadcast action the receiver listens for; the extras under KEY_TAG and KEY_MESSAGE supply
     * the notification's kind and count.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.brivevel.staff.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TAG = "tag";
    public static final String KEY_MESSAGE = "message";

    private MessageReceiver mMessageReceiver;

    public MyApplication app = MyApplication.getInstance();

    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before views exist, so callers using instance must wait until init has run
        // because enterOrder and enterCount use viewPager.
        instance = this;
        app.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    private void init() {
        initLocation(this);
        Intent intent = new Intent(MainActivity.this, LocationService.class);
        startService(intent);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        viewPager = (NoSlideViewPager) findViewById(R.id.viewPager);
        home_page = (LinearLayout) findViewById(R.id.home_page);
        order_page = (LinearLayout) findViewById(R.id.order_page);
        count_page = (LinearLayout) findViewById(R.id.count_page);

        mHomeIv = (ImageView) findViewById(R.id.img_home);
        mOrderIv = (ImageView) findViewById(R.id.img_order);
        mCountIv = (ImageView) findViewById(R.id.img_count);

        mHomeTv = (TextView) findViewById(R.id.txt_home);
        mOrderTv = (TextView) findViewById(R.id.txt_order);
        mCountTv = (TextView) findViewById(R.id.txt_count);

        adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both other pages alive beside the visible one, so none of the three
        // fragments is torn down while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        // Every page change, whether swiped or set from code, refreshes the tab highlight here.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int num) {
                show(num);
            }
        });
        viewPager.setCurrentItem(CURRENTPAGE);
        // Called directly because selecting the already-current first page does not trigger
        // onPageSelected, which would leave every tab unhighlighted.
        show(CURRENTPAGE);
        home_page.setOnClickListener(this);
        order_page.setOnClickListener(this);
        count_page.setOnClickListener(this);
        registerMessageReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service started in init and unregisters the receiver registered there, pairing
        // each setup step with its teardown.
        Intent intent = new Intent(MainActivity.this, LocationService.class);
        stopService(intent);
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse response) {

    }

    @Override
    public void onFailureOperation(String url) {

    }

    /**
     * Each tab compares position with its own index, so exactly one of 0, 1 or 2 gets the pressed
     * icon and theme colour; any other value leaves all three in the default look.
     */
    private void show(int position) {
        mHomeIv.setImageResource(position == 0 ? R.mipmap.icon_home_press : R.mipmap.icon_home);
        mHomeTv.setTextColor(getResources().getColor(position == 0 ? R.color.theme_color : R.color.tab_txt_color_default));
        mOrderIv.setImageResource(position == 1 ? R.mipmap.icon_order_press : R.mipmap.icon_order);
        mOrderTv.setTextColor(getResources().getColor(position == 1 ? R.color.theme_color : R.color.tab_txt_color_default));
        mCountIv.setImageResource(position == 2 ? R.mipmap.icon_count_press : R.mipmap.icon_count);
        mCountTv.setTextColor(getResources().getColor(position == 2 ? R.color.theme_color : R.color.tab_txt_color_default));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_page:
                CURRENTPAGE = 0;
                viewPager.setCurrentItem(CURRENTPAGE);
                break;
            case R.id.order_page:
                CURRENTPAGE = 1;
                viewPager.setCurrentItem(CURRENTPAGE);
                break;
            case R.id.count_page:
                CURRENTPAGE = 2;
                viewPager.setCurrentItem(CURRENTPAGE);
                break;
            default:
                break;
        }
    }

    /**
     * Also switches the order page's inner tab, which requires OrderFragment.instance to have been
     * set already.
     */
    public void enterOrder(int index) {
        CURRENTPAGE = 1;
        viewPager.setCurrentItem(CURRENTPAGE);
        OrderFragment.instance.selectTab(index);
    }

    public void enterCount() {
        CURRENTPAGE = 2;
        viewPager.setCurrentItem(CURRENTPAGE);
    }

    private void sendNotification(String tag, String messge) {
        Intent i = new Intent(getApplication(), MessageActivity.class);
        // Passes status 0 to MessageActivity; CLEAR_TOP reuses an existing MessageActivity on the
        // task instead of stacking a new one.
        i.putExtra("status", 0);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification replaces the extras
        // of the earlier pending intent rather than creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker("新消息来啦");
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // Vibration is added only while the Global.isVibrate flag is on; the custom sound below is
        // set every time.
        if (Global.isVibrate) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/raw/sound"));
        // Any tag other than "new_order" gets the reminder title; messge is inserted as the count,
        // for example "3" gives a title about three pending orders.
        if (tag.equals("new_order")) {
            builder.setContentTitle("您有待处理新订单" + messge + "个，快点接单吧");
        } else {
            builder.setContentTitle("您有新催单" + messge + "个，快点处理吧");
        }
        builder.setContentIntent(contentIntent);
        // A fixed id of 1 means each new notification replaces the one still shown instead of
        // adding another.
        manager.notify(1, builder.build());
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 orders this receiver high for ordered broadcasts of this action.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long time = 0;

    @Override
    public void onBackPressed() {
        long temp = System.currentTimeMillis();
        // First press, or one more than 2000 ms after the last toast, restarts the window: a press
        // at 10000 ms then 11500 ms finishes (gap 1500), while 10000 then 12500 (gap 2500) only
        // shows the toast again.
        if (time == 0 || (temp - time) > 2000) {
            time = temp;
            Toast.makeText(this, "再按一次退出外卖配送端", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    /**
     * Inner, non-static class so onReceive can call the activity's sendNotification directly.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again so only MESSAGE_RECEIVED_ACTION broadcasts produce a
            // notification.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String tag = intent.getStringExtra(KEY_TAG);
                sendNotification(tag, messge);
            }
        }
    }
}
