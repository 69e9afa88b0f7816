/*
 * Shows the courier's pending orders (status "2") in a pull-to-refresh list and lets the assigned
 * courier start or finish delivery, call the customer or open a route map. Each request goes
 * through HttpUtil.post with this fragment as the callback. Replies come back to onSuccesOperation
 * or onFailureOperation, keyed by the same URL string. The shared pageNum field drives paging: a
 * request sends its current value, and the success handler reads it again to choose between
 * replacing and appending rows. A successful start or finish action resets pageNum to 1 and
 * reloads the list, so the row then shows the new status.
 */
package com.brivevel.waimai.staff.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivevel.waimai.staff.BaseFragment;
import com.brivevel.waimai.staff.Dialog.ConfirmDialog;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.activity.MapRoadActivity;
import com.brivevel.waimai.staff.activity.OrderDetailsActivity;
import com.brivevel.waimai.staff.adapter.BaseAdp;
import com.brivevel.waimai.staff.model.Data;
import com.brivevel.waimai.staff.model.Global;
import com.brivevel.waimai.staff.model.ShopInfos;
import com.brivevel.waimai.staff.model.User;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.untils.Utils;
import com.brivevel.waimai.staff.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待处理订单界面
 */

public class WaitFragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshListView mListview;

    private WaitOrderAdapter orderAdapter;
    private LinearLayout nomsgLl;
    private TextView mNoMsgTxtTv;
    private TextView mNoMsgTipsTv;
    private ImageView mNOMsgPicIv;
    private Button mCommitBtn;
    /**
     * A page counter that starts at 1. Every full reload sets it to 1, a pull-up raises it and a
     * failed page load lowers it again. It is read again when the reply arrives, not stored with
     * each request.
     */
    int pageNum = 1;
    boolean isFirst = true;
    String data;
    /**
     * Scratch references used by the adapter: item is the row being bound, and items is the row
     * whose button was last clicked.
     */
    Data item, items;
    TextView fresh;
    RelativeLayout no_network;
    /**
     * Flag kept from the last requestOrder call. When it is true, a successful load also swaps the
     * no-network panel for the list.
     */
    private boolean mNetwork;
    private Context mContext;
    /**
     * Every row loaded since the last page-1 load, in page order. It drives the empty-state switch
     * and the item-click lookup.
     */
    List<Data> allDatas = new ArrayList<>();
    /**
     * Holds only the page received most recently.
     */
    List<Data> datas = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wait_order, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        pageNum = 1;
        requestOrder("staff/order", "2", "" + pageNum, false);
    }

    /**
     * Binds the views and sets the empty-state texts. It hides both the empty panel and the
     * no-network panel until a load decides which one to show, wires the list callbacks, then asks
     * for the current page.
     */
    private void initView(View view) {
        mContext = getContext();
        mNoMsgTxtTv = (TextView) view.findViewById(R.id.nomsg_txt);
        mNoMsgTxtTv.setText("暂无待处理订单");
        mNoMsgTipsTv = (TextView) view.findViewById(R.id.nomsg_tips);
        mNoMsgTipsTv.setText("亲,别急,单子总会来的");
        nomsgLl = (LinearLayout) view.findViewById(R.id.nomsg);
        mCommitBtn = (Button) view.findViewById(R.id.nomsg_commitbtn);
        mCommitBtn.setOnClickListener(this);
        nomsgLl.setVisibility(View.GONE);
        no_network = (RelativeLayout) view.findViewById(R.id.no_network);
        fresh = (TextView) view.findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);
        mListview = (PullToRefreshListView) view.findViewById(R.id.wait_listview);
        // The adapter starts empty and is filled only by the success handler for staff/order.
        orderAdapter = new WaitOrderAdapter(getContext());
        mListview.setAdapter(orderAdapter);
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Stamps the pull-down header with the current date and time, in abbreviated form,
                // as the last-updated label.
                String label = DateUtils.formatDateTime(
                        getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                // Setting the mode back to BOTH keeps pull-up loading available after a fresh
                // reload.
                mListview.setMode(PullToRefreshBase.Mode.BOTH);
                requestOrder("staff/order", "2", "" + pageNum, false);
                // FinishRefresh does no background work, so the refresh indicator closes right
                // after one pass through AsyncTask, without waiting for the HTTP reply. The
                // loading HUD covers the wait instead.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Page numbers are not capped; an empty later page still leaves pageNum advanced,
                // so the next pull-up asks for the page after it. A failed one steps it back.
                pageNum++;
                refreshView.setPullLabel("上拉加载");// 刚下来时，显示的提示
                refreshView.setRefreshingLabel("正在载入...");// 刷新时
                refreshView.setReleaseLabel("放开加载");// 下来达到一定距离时，显示的提示
                requestOrder("staff/order", "2", "" + pageNum, false);
                new FinishRefresh().execute();
            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), OrderDetailsActivity.class);
                // Item clicks index allDatas, which holds every loaded page like the adapter's own
                // list that the rows and their buttons read.
                i.putExtra("order_id", allDatas.get(position).order_id + "");
                startActivity(i);
            }
        });
        // First load for the newly created view, using whatever pageNum holds at this point.
        requestOrder("staff/order", "2", "" + pageNum, false);

    }

    @Override
    public void onClick(View v) {
        // Only the empty-state button is handled here; it retries the first page.
        switch (v.getId()) {
            case R.id.nomsg_commitbtn:
                pageNum = 1;
                requestOrder("staff/order", "2", "" + pageNum, false);
                break;
        }
    }

    /**
     * 开始配送和完成配送
     */
    public void requestSend(String url, String orderId) {
        // Posts {"order_id": orderId} as the data parameter to the given action URL. The
        // staff/order/pei or staff/order/delivered branch of the callbacks handles the reply. No
        // loading HUD is shown for these actions.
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
     * 获取待处理订单
     */
    public void requestOrder(String url, String status, String page, boolean network) {
        // Shows the loading HUD, keeps the network flag for the success handler, and posts
        // {"status": status, "page": page} as the data parameter. Each caller in this class sends
        // status "2" and the text form of pageNum, for example "3" on the second pull-up after a
        // fresh load.
        ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        mNetwork = network;
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", status);
            obj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }


    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Routes each reply by its URL. In every branch, an error value of "0" marks success.
        switch (url) {
            case "staff/order":
                // The HUD is dismissed before the result is checked, so it closes on either
                // outcome.
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    if (mNetwork) {
                        mListview.setVisibility(View.VISIBLE);
                        no_network.setVisibility(View.GONE);
                    }

                    // datas is reassigned to the response list on every successful load; the
                    // adapter keeps its own list, replaced on page 1 and appended to after.
                    datas = apiResponse.data.items;

                    // pageNum is read at reply time. On page 1, both the adapter list and allDatas
                    // are replaced; on later pages, the new rows are appended. Example: after a
                    // 10-row first page, a page-2 reply with 4 rows leaves both lists with 14
                    // rows.
                    if (pageNum == 1) {
                        allDatas.clear();
                        allDatas.addAll(datas);
                        orderAdapter.setDatas(datas);
                        orderAdapter.notifyDataSetChanged();
                    } else {
                        orderAdapter.appendDatas(datas);
                        allDatas.addAll(datas);
                        orderAdapter.notifyDataSetChanged();
                    }

                    if (allDatas.size() == 0 || allDatas == null) {
                        // With nothing loaded, the list is hidden and the empty-state panel with
                        // its retry button is shown in its place.
                        mListview.setVisibility(View.GONE);
                        nomsgLl.setVisibility(View.VISIBLE);
                    } else {
                        mListview.setVisibility(View.VISIBLE);
                        nomsgLl.setVisibility(View.GONE);
                    }
                } else {
                    // On a server error, the rows already shown stay as they are.
                    ProgressHUD.showErrorMessage(getActivity(), "加载数据失败");
                }
                break;
            case "staff/order/pei":
                // Start-delivery reply. On success the list reloads from page 1; on error the
                // server's own message is shown.
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(mContext, "开始配送", Toast.LENGTH_SHORT).show();
                    pageNum = 1;
                    requestOrder("staff/order", "2", "" + pageNum, false);
                } else {
                    Toast.makeText(mContext, apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
            case "staff/order/delivered":
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(mContext, "配送完成", Toast.LENGTH_SHORT).show();
                    // Like the start-delivery branch, reset to page 1 so the reload replaces the list.
                    pageNum = 1;
                    requestOrder("staff/order", "2", "" + pageNum, false);
                } else {
                    Toast.makeText(mContext, apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        switch (url) {
            case "staff/order":
                ProgressHUD.dismiss();
                // A failed later page is asked for again by the next pull-up.
                if (pageNum > 1) {
                    pageNum--;
                }
                break;
            case "staff/order/pei":
            case "staff/order/delivered":
                Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Row adapter over BaseAdp's list, which setDatas replaces and appendDatas extends. Each row
     * shows the customer, the shop, both distances, the delivery time and the fee, plus buttons
     * for the delivery action, calling and the map.
     */
    public class WaitOrderAdapter extends BaseAdp<Data> {
        private LayoutInflater inflater;

        public WaitOrderAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Caches a row's child views, so findViewById runs once per inflated row rather than on
         * every bind.
         */
        final class ViewHolder {
            private TextView customerName;
            private TextView phone;
            private TextView orderId;
            private TextView datetime;
            private TextView peiTime;
            private TextView shopName;
            private TextView shopAddress;
            private TextView shopDistance;
            private TextView customerAddress;
            private TextView customerDistance;
            private TextView totalMoney;
            private TextView status;
            private TextView map;
            private ImageView call;
            private ImageView orderType;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a new row is inflated and has its holder stored in the view tag; a recycled row
            // takes its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_order, null);
                holder.customerName = (TextView) convertView.findViewById(R.id.customer_name);
                holder.phone = (TextView) convertView.findViewById(R.id.customer_phone);
                holder.orderId = (TextView) convertView.findViewById(R.id.tv_order_id);
                holder.datetime = (TextView) convertView.findViewById(R.id.order_time);
                holder.peiTime = (TextView) convertView.findViewById(R.id.send_time);
                holder.shopName = (TextView) convertView.findViewById(R.id.seller_shop_name);
                holder.shopAddress = (TextView) convertView.findViewById(R.id.seller_shop_address);
                holder.shopDistance = (TextView) convertView.findViewById(R.id.seller_shop_distance);
                holder.customerAddress = (TextView) convertView.findViewById(R.id.tv_customer_address);
                holder.totalMoney = (TextView) convertView.findViewById(R.id.tv_pei_money);
                holder.map = (TextView) convertView.findViewById(R.id.tv_map);
                holder.status = (TextView) convertView.findViewById(R.id.tv_order_status);
                holder.call = (ImageView) convertView.findViewById(R.id.iv_customer_call);
                holder.customerDistance = (TextView) convertView.findViewById(R.id.customer_distance);
                holder.orderType = (ImageView) convertView.findViewById(R.id.iv_order_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // datas here is the adapter's own list (BaseAdp), holding every loaded page, so the
            // position indexes the row that is shown.
            item = datas.get(position);
            ShopInfos shopInfos = item.shop;

            holder.phone.setVisibility(View.VISIBLE);
            holder.call.setVisibility(View.VISIBLE);
            holder.phone.setText(item.mobile);
            holder.customerName.setText(item.contact);
            holder.orderId.setText(item.order_id);
            // pei_type values "1" and "2" each pick an order-type icon.
            if (item.pei_type.equals("1")) {
                holder.orderType.setImageResource(R.mipmap.icon_send);
            } else if (item.pei_type.equals("2")) {
                holder.orderType.setImageResource(R.mipmap.icon_angent);
            }
            // Customer-to-shop distance, from the order's and the shop's coordinates. These are
            // held as text and must parse as numbers for parseDouble.
            String distance = Utils.getShortDistance(Double.parseDouble(item.lat), Double.parseDouble(item.lng), Double.parseDouble(shopInfos.lat), Double.parseDouble(shopInfos.lng));
            holder.customerDistance.setText("距商家:" + distance);

            // Shop-to-courier distance, using the device position held in Global.
            String shopDistance = Utils.getShortDistance(Double.parseDouble(shopInfos.lat), Double.parseDouble(shopInfos.lng), Global.latitude, Global.longitude);
            holder.shopDistance.setText("距你:" + shopDistance);
            String time = Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm");


            // An empty or "0" pei_time means no fixed time, shown as deliver as soon as possible.
            if (!Utils.isEmpty(item.pei_time) && !"0".equals(item.pei_time)) {
                holder.peiTime.setText("送达时间(" + item.pei_time + "送达)");
            } else {
                holder.peiTime.setText("送达时间(尽快送达)");
            }
            holder.datetime.setText(time);
            holder.shopName.setText(shopInfos.title);
            holder.shopAddress.setText(shopInfos.addr);
            holder.customerAddress.setText(item.addr);
            holder.totalMoney.setText("￥" + item.pei_amount);
            // The click listeners below read the row index back from these tags.
            holder.status.setTag(position);
            holder.call.setTag(position);
            // The action label is set only for the staff member assigned to the order; otherwise
            // the row shows the order's status label.
            if (("2".equals(item.order_status) || "1".equals(item.order_status)) && User.staff_id.equals(item.staff_id)) {
                holder.status.setText("开始配送"); //开始配送
            } else if ("3".equals(item.order_status) && User.staff_id.equals(item.staff_id)) {
                holder.status.setText("完成配送"); //完成配送
            } else {
                holder.status.setText(item.order_status_label);
            }


            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click repeats the same status and staff checks as the label, so clicking
                    // a plain status label sends nothing. Statuses "1" and "2" start delivery and
                    // "3" finishes it, each only for the assigned staff member.
                    Integer pos = (Integer) v.getTag();
                    items = datas.get(pos);
                    if (("2".equals(items.order_status) || "1".equals(items.order_status)) && User.staff_id.equals(items.staff_id)) {
                        requestSend("staff/order/pei", items.order_id);
                    }
                    if ("3".equals(items.order_status) && User.staff_id.equals(items.staff_id)) {
                        requestSend("staff/order/delivered", items.order_id);
                    }
                }
            });
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer) v.getTag();
                    items = datas.get(pos);
                    dialPhone("您确定要拨打客户电话：", items.mobile);
                }
            });
            holder.map.setTag(position);
            holder.map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer) v.getTag();
                    items = datas.get(pos);
                    // The whole order is passed under "data" as a Serializable extra for the route
                    // map screen.
                    Intent i = new Intent(context, MapRoadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", items);
                    i.putExtras(bundle);
                    startActivity(i);
                }
            });
            return convertView;
        }

        /**
         * Asks for confirmation with the caption title + number + "?". Only the confirm button
         * places the call. ACTION_CALL dials at once instead of opening the dialer, and on Android
         * it needs the CALL_PHONE permission.
         */
        private void dialPhone(String title, String mobile) {
            new ConfirmDialog(context)
                    .setCaption(title + mobile + "?")
                    .setNegativeButton("取    消", null)
                    .setPositiveButton("确    认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                            context.startActivity(intent);
                        }
                    }).show();
        }
    }

    /**
     * An empty background task whose only effect is the onRefreshComplete call that onPostExecute
     * makes on the UI thread once the task has run.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mListview.onRefreshComplete();
        }
    }


}
