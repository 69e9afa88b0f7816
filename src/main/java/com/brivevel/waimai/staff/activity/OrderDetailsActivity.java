/*
 * Shows one delivery order to a staff member and lets them act on it. onCreate reads the order id
 * from the launching intent, and initView binds the views and loads staff/order/detail, which a
 * pull-down refresh repeats. Each request posts {"order_id": id} as the data form field, and
 * replies come back to onSuccesOperation or onFailureOperation, which switch on the request path.
 * A successful detail load fills every field and rebinds the click handlers to the new order. A
 * successful accept, start or finish action reloads the detail, so the action button follows the
 * server's new status.
 */
package com.brivevel.waimai.staff.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.staff.BaseActivity;
import com.brivevel.waimai.staff.Dialog.ConfirmDialog;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.adapter.OrderDishAdapter;
import com.brivevel.waimai.staff.model.DataInfos;
import com.brivevel.waimai.staff.model.Global;
import com.brivevel.waimai.staff.model.OrderInfos;
import com.brivevel.waimai.staff.model.Product;
import com.brivevel.waimai.staff.model.ShopInfos;
import com.brivevel.waimai.staff.model.User;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.untils.Utils;
import com.brivevel.waimai.staff.widget.ListViewForScrollView;
import com.brivevel.waimai.staff.widget.ProgressHUD;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitle;

    /**
     * Product rows of the order; mAdapter is handed the order's product list on every successful
     * detail load.
     */
    private ListViewForScrollView mOrderDish;
    private OrderDishAdapter mAdapter;

    private TextView mCustomerName;
    private TextView mCustomerPhone;
    private TextView mOrderStatus;
    private TextView mOrderID;
    private TextView mDateTime;
    private TextView mPeiTime;
    private TextView mShopName;
    private TextView mShopAddress;
    private TextView mShopDistance;
    private TextView mCustomerAddress;
    private TextView mCustomerDistance;
    private TextView mNote; //备注Note


    private TextView mTotalMoney;
    private TextView mSettlementPrice;

    private TextView mShopPhone;
    private ImageView mShopCall;
    private ImageView mCustomerCall;
    private Button mapBtn;
    /**
     * Single action button; both its text and its click action are derived in onSuccesOperation
     * from pei_type, order_status, staff_id, online_pay and pay_status.
     */
    private Button orderBtn;

    private TextView mShopNameTv;

    private TextView mPeiAmount;
    private TextView mPackagePrice;
    private TextView mFreight;
    private TextView mFirstOrderTv;
    private TextView mHongbaoTv;
    private ImageView mOrderType;

    /**
     * Its refreshable child is hidden after a failed detail load and shown again after a
     * successful one.
     */
    private PullToRefreshScrollView mScrollView;//下拉刷新

    /**
     * Set once in onCreate and reused for every detail reload, including the reloads after an
     * order action.
     */
    private String orderID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        Intent i = getIntent();
        // The launching intent must carry extras with an "order_id" string; getExtras() returns
        // null when there are none, and this line would then throw.
        orderID = i.getExtras().getString("order_id");
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("订单详情");
        /**
         * 顾客信息
         */
        mCustomerName = (TextView) findViewById(R.id.customer_name);
        mCustomerPhone = (TextView) findViewById(R.id.customer_phone);

        /**
         * 订单信息
         */
        mOrderStatus = (TextView) findViewById(R.id.order_status);
        mOrderID = (TextView) findViewById(R.id.order_id);
        mDateTime = (TextView) findViewById(R.id.order_time);
        mPeiTime = (TextView) findViewById(R.id.pei_time);

        /**
         * 商家信息
         */
        mShopName = (TextView) findViewById(R.id.seller_shop_name);
        mShopAddress = (TextView) findViewById(R.id.seller_shop_address);
        mShopDistance = (TextView) findViewById(R.id.seller_shop_distance);

        /**
         * 顾客地址
         */
        mCustomerAddress = (TextView) findViewById(R.id.tv_customer_address);
        mCustomerDistance = (TextView) findViewById(R.id.customer_distance);
        /**
         * 订单备注
         */
        mNote = (TextView) findViewById(R.id.tv_note);

        /**
         * 底部按钮区域信息
         */
        mTotalMoney = (TextView) findViewById(R.id.tv_total_money); //总金额
        mSettlementPrice = (TextView) findViewById(R.id.tv_settment_price);

        mShopPhone = (TextView) findViewById(R.id.tv_shop_phone);
        mShopCall = (ImageView) findViewById(R.id.iv_shop_call);
        mCustomerCall = (ImageView) findViewById(R.id.iv_customer_call);

        mShopNameTv = (TextView) findViewById(R.id.tv_shop_name);
        mPeiAmount = (TextView) findViewById(R.id.pei_amount);
        mapBtn = (Button) findViewById(R.id.map_btn);
        orderBtn = (Button) findViewById(R.id.order_btn);

        mPackagePrice = (TextView) findViewById(R.id.tv_package_price); //包装费
        mFreight = (TextView) findViewById(R.id.tv_fright_price);//配送费
        mFirstOrderTv = (TextView) findViewById(R.id.tv_first_order);
        mHongbaoTv = (TextView) findViewById(R.id.tv_hongbao);

        /**
         * ListView 数据列表
         */
        mOrderDish = (ListViewForScrollView) findViewById(R.id.lv_order_dish);
        mAdapter = new OrderDishAdapter(this);
        mOrderDish.setAdapter(mAdapter);

        //外卖/送货
        mOrderType = (ImageView) findViewById(R.id.iv_order_type);

        /**
         * 下拉刷新
         */
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.order_scrollView);
        // Only pull-down is enabled, so onPullUpToRefresh is left empty.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Stamps the current date and time as the last-updated label before reloading.
                String label = DateUtils.formatDateTime(OrderDetailsActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                requestData("staff/order/detail", orderID);
                // FinishRefresh does no background work, so the refresh indicator closes almost at
                // once rather than waiting for the detail reply.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // Initial load, made once per onCreate; later loads come from pull-down or from a
        // successful order action.
        requestData("staff/order/detail", orderID);
    }

    /**
     * 请求当前 订单号 获取订单详情
     *
     * @param url
     * @param orderId
     */
    public void requestData(String url, String orderId) {
        // The loading overlay is dismissed in the staff/order/detail branch of onSuccesOperation.
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        // The server gets the order id as a JSON string in the single field data, for example
        // data={"order_id":"123"}.
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // The case labels must match, character for character, the path strings passed to
        // requestData, requestJieDan and requestSend.
        switch (url) {
            case "staff/order/detail":
                ProgressHUD.dismiss();
                // error "0" marks success; any other value leaves the earlier content on screen
                // and shows an error message.
                if (apiResponse.error.equals("0")) {
                    // Undoes the hiding done by onFailureOperation after an earlier failed load.
                    mScrollView.getRefreshableView().setVisibility(View.VISIBLE);
                    final DataInfos data = apiResponse.data;
                    final OrderInfos order = data.order;
                    final ShopInfos shop = order.shop;
                    List<Product> products = order.products;
                    // Replaces any rows from an earlier load before the list is told to redraw.
                    mAdapter.setDatas(products);
                    mAdapter.notifyDataSetChanged();

                    mCustomerName.setText(order.contact);
                    mCustomerPhone.setText(order.mobile);
                    mOrderStatus.setText(order.order_status_label);
                    mCustomerAddress.setText(order.addr);
                    mOrderID.setText(order.order_id);

                    // Only pei_type "1" and "2" set an icon; any other value keeps whatever image
                    // the view already shows.
                    if (order.pei_type.equals("1")){  //1是自配送及商家自配送
                        mOrderType.setImageResource(R.mipmap.icon_send);
                    }else if (order.pei_type.equals("2")){ //2 是平台配送 代送
                        mOrderType.setImageResource(R.mipmap.icon_angent);
                    }


                    //经纬度计算
                    /***
                     * 1、顾客距商家的配送距离
                     *
                     * 2、配送员当前距商家的距离
                     */
                    String distance = Utils.getShortDistance(Double.parseDouble(order.lat),Double.parseDouble(order.lng),Double.parseDouble(shop.lat),Double.parseDouble(shop.lng));
                    // The distance above runs from the customer to the shop and is computed from
                    // the order's and the shop's lat/lng strings; each must parse as a double, or
                    // parseDouble throws and the rest of this callback is skipped.
                    mCustomerDistance.setText("距商家:"+distance);

                    // Measured from the staff member's position in Global.latitude and
                    // Global.longitude, so it is only as current as those two values.
                    String shopDistance = Utils.getShortDistance(Double.parseDouble(shop.lat),Double.parseDouble(shop.lng),Global.latitude,Global.longitude);
                    mShopDistance.setText("距你: "+shopDistance);



                    String time = Utils.convertDate(order.dateline, "yyyy-MM-dd HH:mm");
                    mDateTime.setText(time);
                    // An empty pei_time or "0" means no requested time and shows the
                    // as-soon-as-possible text; any other value is shown as given, so "12:30"
                    // gives 送达时间(12:30送达).
                    if(Utils.isEmpty(order.pei_time) || "0".equals(order.pei_time)){
                        mPeiTime.setText("送达时间(尽快送达)");
                    }else {
                        mPeiTime.setText("送达时间(" + order.pei_time + "送达)");
                    }

                    mShopName.setText(shop.title);
                    mShopAddress.setText(shop.addr);
                    /**
                     * 订单备注
                     */
                    mNote.setText(order.note);

                    mShopNameTv.setText(shop.title);

                    mShopPhone.setText(shop.phone);
                    mPeiAmount.setText(order.pei_amount);    //送货费

                    mPackagePrice.setText("￥" + order.package_price); //包装费
                    mFreight.setText("￥" + order.freight);      //配送费
                    mTotalMoney.setText("￥" + order.amount); //总金额
                    // The settlement amount is amount minus hongbao minus first_youhui. For
                    // example, 30 - 5 - 3 shows "￥22.00". All three must be numeric strings,
                    // because a null or non-numeric value makes parseDouble throw and aborts the
                    // rest of this callback.
                    mSettlementPrice.setText("￥" + String.format("%.2f", Double.parseDouble(order.amount)- Double.parseDouble(order.hongbao) - Double.parseDouble(order.first_youhui)));

                    // The int cast truncates, so a first-order discount of 3.5 shows as 首单立减3元;
                    // zero or a negative value hides the label.
                    if (Double.parseDouble(order.first_youhui) > 0.0){
                        mFirstOrderTv.setVisibility(View.VISIBLE);
                        int firstYouHui = (int) Double.parseDouble(order.first_youhui);
                        mFirstOrderTv.setText("首单立减" + firstYouHui + "元");
                    }else {
                        mFirstOrderTv.setVisibility(View.GONE);
                    }
                    // The red packet follows the same rule: 5.8 shows 5元红包抵扣, and 0 hides the
                    // label.
                    if (Double.parseDouble(order.hongbao) > 0.0){
                        mHongbaoTv.setVisibility(View.VISIBLE);
                        int hongBao = (int) Double.parseDouble(order.hongbao);
                        mHongbaoTv.setText(hongBao + "元红包抵扣");
                    }else {
                        mHongbaoTv.setVisibility(View.GONE);
                    }


                    //订单尚无配送员且处于可接单状态时显示【接单】；已由当前配送员接单时显示【开始配送】
                    if (("1".equals(order.pei_type) && ("1".equals(order.order_status) || "2".equals(order.order_status)) && "0".equals(order.staff_id)) ||
                            ("2".equals(order.pei_type) && "0".equals(order.order_status)&& "1".equals(order.online_pay)
                                    && ("1".equals(order.pay_status) || "0".equals(order.pay_status)) && "0".equals(order.staff_id)) ||
                            ("2".equals(order.pei_type) && "0".equals(order.order_status) && "0".equals(order.online_pay) && "0".equals(order.staff_id))){
                        // The three alternatives cover unclaimed orders (staff_id "0"): pei_type
                        // "1" with status 1 or 2; pei_type "2" with status 0, online_pay "1" and
                        // pay_status 0 or 1; or pei_type "2" with status 0 and online_pay "0". For
                        // example, pei_type "2", status "0", online_pay "0" and staff_id "0" shows
                        // 接单.
                        orderBtn.setText("接单");
                    }
                    else if (("2".equals(order.order_status) || "1".equals(order.order_status)) && User.staff_id.equals(order.staff_id)){
                        // Reached only when the accept test fails and the logged-in User.staff_id
                        // owns an order in status 1 or 2.
                        orderBtn.setText("开始配送");
                    }
                    //订单状态为3且为当前登录的配送员时,显示--完成配送
                    else if ("3".equals(order.order_status) &&(User.staff_id.equals(order.staff_id))){
                        orderBtn.setText("完成配送");
                    }
                    //除了以上 ，直接显示订单状态。但是不可以操作
                    else {
                        // For any other combination the button only shows the status text; the
                        // click handler below has no branch for it, so a tap does nothing.
                        orderBtn.setText(order.order_status_label);
                    }




                    // These listeners capture this reply's order and shop, and each successful
                    // load installs new ones, so taps use the most recently loaded data.
                    mShopCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String title = "您确定要拨打商家电话：";
                            dialPhone(title, shop.phone);
                        }
                    });

                    //接单、开始配送、送达（完成配送按钮可点击判断）
                    orderBtn.setOnClickListener(new View.OnClickListener() {
                        // The click conditions repeat the label conditions above branch for
                        // branch, so the text names the action a tap performs; a change to one set
                        // must be made to the other as well.
                        @Override
                        public void onClick(View v) {

                            //如果订单状态是待接单的状态为【接单】，当前的用户id为【0值】，表示未拥有该id的所有者
                            if (("1".equals(order.pei_type) && ("1".equals(order.order_status) || "2".equals(order.order_status)) && "0".equals(order.staff_id)) ||
                                    ("2".equals(order.pei_type) && "0".equals(order.order_status)&& "1".equals(order.online_pay)
                                            && ("1".equals(order.pay_status) || "0".equals(order.pay_status)) && "0".equals(order.staff_id)) ||
                                    ("2".equals(order.pei_type) && "0".equals(order.order_status) && "0".equals(order.online_pay) && "0".equals(order.staff_id))){
                                //发送接单请求
                                requestJieDan("staff/order/qiang",order.order_id);

                            }
                            else if (("2".equals(order.order_status) || "1".equals(order.order_status)) && User.staff_id.equals(order.staff_id)) {
                                requestSend("staff/order/pei",order.order_id);
                            }else if ("3".equals(order.order_status) && User.staff_id.equals(order.staff_id)){
                                // Finishing a delivery reuses requestSend with another path; the
                                // body is the same as for starting one.
                                requestSend("staff/order/delivered",order.order_id);
                            }
                        }
                    });



                    mCustomerCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String title ="您确定要拨打客户电话：";
                            dialPhone(title, order.mobile);
                        }
                    });


                    mapBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the route map and passes the whole order under the extra
                            // "order", as the Serializable it must be for putSerializable.
                            Intent i = new Intent(OrderDetailsActivity.this,MapRoadActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("order",order);
                            i.putExtras(bundle);
                            startActivity(i);
                        }
                    });




                } else {
                    // Server error on the detail path; the content keeps whatever the previous
                    // load showed.
                    ProgressHUD.showErrorMessage(this, "加载数据失败");
                }
                break;

            case  "staff/order/qiang":
                if(apiResponse.error.equals("0")){
                    // Reloading recomputes the button label and click action from the server's
                    // updated order.
                    requestData("staff/order/detail", orderID);
                }else{
                    // A refused action shows the server's own message and leaves the screen as it
                    // was.
                    Toast.makeText(this,apiResponse.message,Toast.LENGTH_SHORT).show();
                }
                break;

            case "staff/order/pei":
                if(apiResponse.error.equals("0")){
                    requestData("staff/order/detail", orderID);
                }else{
                    Toast.makeText(this,apiResponse.message,Toast.LENGTH_SHORT).show();
                }
                break;

            case "staff/order/delivered":
                if (apiResponse.error.equals("0")){
                    requestData("staff/order/detail", orderID);
                }else {
                    Toast.makeText(this,apiResponse.message,Toast.LENGTH_SHORT).show();
                }

        }
    }


    /**
     * 请求配送员接单接口
     */
    public void requestJieDan(String url,String orderId) {
        // Same body as requestData but with no loading overlay; the reply is handled in the
        // staff/order/qiang case.
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    /**
     * 请求 配送员配送接口
     * @param url
     * @param orderId
     */
    public void requestSend(String url,String orderId) {
        // Shared by start and finish delivery; the url decides which, and onSuccesOperation has a
        // case for each.
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onFailureOperation(String url) {
        switch (url) {
            case "staff/order/detail":
                ProgressHUD.showErrorMessage(this, "加载数据失败");
                // After a failed load the content is hidden, not cleared, so stale or empty fields
                // are never shown as the order; pulling down reloads it.
                mScrollView.getRefreshableView().setVisibility(View.INVISIBLE);
                break;
            // The three order actions share one failure message.
            case "staff/order/qiang":
            case "staff/order/pei":
            case "staff/order/delivered":
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow uses this listener; the other controls get their own listeners in
        // onSuccesOperation.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }


    /**
     * 拨打电话
     *
     * @param message
     * @param mobile
     */
    private void dialPhone(String message, final String mobile) {
        // Nothing is dialed unless the user confirms; the cancel button has no listener of its
        // own.
        new ConfirmDialog(this)
                .setCaption(message + mobile + "?")
                .setNegativeButton("取    消", null)
                .setPositiveButton("确    认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL places the call directly rather than opening the dialer, and
                        // Android requires the CALL_PHONE permission for it.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                + mobile));
                        startActivity(intent);
                    }

                }).show();

    }

    /**
     * Ends the pull-to-refresh state: onPostExecute runs on the main thread after the empty
     * background step.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mScrollView.onRefreshComplete();
        }
    }

}
