/*
 * Shows a paged, pull-to-refresh list of staff orders requested with status "1", and lets the
 * staff member accept an order or open its details or route map. requestOrder and requestJieDan
 * post a JSON string under the "data" parameter, and onSuccesOperation and onFailureOperation
 * branch on that same url string. pageNum is shared by the pull gestures, the reload paths and the
 * handlers. A page-1 response replaces the list and a later page appends to it, while allDatas
 * keeps every loaded row so an item click can find its order id. ToOrderAdapter binds each row and
 * turns a tap on the status text into an accept request, after which the list reloads from page 1.
 */
package com.brivevel.waimai.staff.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.activity.MapRoadActivity;
import com.brivevel.waimai.staff.activity.OrderDetailsActivity;
import com.brivevel.waimai.staff.adapter.BaseAdp;
import com.brivevel.waimai.staff.model.Data;
import com.brivevel.waimai.staff.model.Global;
import com.brivevel.waimai.staff.model.ShopInfos;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.untils.Utils;
import com.brivevel.waimai.staff.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToCompleteFragment extends BaseFragment implements View.OnClickListener {

    private Context mContext;
    private PullToRefreshListView mListview;
    private ToOrderAdapter orderAdapter;
    private Button mCommitBtn;
    private ImageView mNOMsgPicIv;
    private TextView fresh;
    private TextView mNoMsgTxtTv,mNoMsgTipsTv;
    /**
     * Set by requestOrder and read by the order-list success branch; only when it is true does a
     * successful load re-show the list and hide the no-network panel.
     */
    private boolean mNetwork;
    LinearLayout nomsgLl;
    RelativeLayout no_network;
    Data item;
    String data;
    /**
     * Page currently requested, starting at 1. Pull-up raises it before the request, a failed
     * later page lowers it again, and every reload path resets it to 1.
     */
    int pageNum =1;
    /**
     * Every row loaded since the last page-1 response, in display order; the item click uses it to
     * find the order id at a position.
     */
    List<Data> allDatas = new ArrayList<Data>();
    /**
     * Items from the most recent order-list response only.
     */
    List<Data> datas = new ArrayList<Data>();
    /**
     * Row picked by the last status or map tap, read from the position stored in the tapped view's
     * tag.
     */
    Data items ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_order, null);
        initView(view);

        return view;

    }

    /**
     * Reloads from page 1 each time the fragment resumes, so returning from order details or the
     * map shows current data.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageNum =1;
        requestOrder("staff/order", "1","" + pageNum,false);
    }

    /**
     * Binds the empty-state and no-network views and hides both, wires the pull-to-refresh list to
     * ToOrderAdapter, and ends by requesting page 1.
     */
    private void initView(View view) {
        mContext = getContext();
        mNoMsgTxtTv = (TextView) view.findViewById(R.id.nomsg_txt);
        mNoMsgTxtTv.setText("暂无新订单");
        mNoMsgTipsTv = (TextView)view.findViewById(R.id.nomsg_tips);
        mNoMsgTipsTv.setText("亲,别急,单子总会来的");
        nomsgLl = (LinearLayout) view.findViewById(R.id.nomsg);
        mCommitBtn = (Button) view.findViewById(R.id.nomsg_commitbtn);
        mCommitBtn.setOnClickListener(this);
        nomsgLl.setVisibility(View.GONE);
        no_network = (RelativeLayout)view.findViewById(R.id.no_network);
        fresh = (TextView)view.findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);
        mListview = (PullToRefreshListView) view.findViewById(R.id.tocomplete_listview);
        orderAdapter = new ToOrderAdapter(getContext());
        mListview.setAdapter(orderAdapter);
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The pull-down header shows the current date and time as its last-updated label.
                String label = DateUtils.formatDateTime(getActivity(), System
                        .currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                pageNum = 1;
                // Mode BOTH re-enables pull-up after a pull-down, so paging can continue from page
                // 1.
                mListview.setMode(PullToRefreshBase.Mode.BOTH);
                requestOrder("staff/order", "1", "" + pageNum,false);
                // FinishRefresh does no background work, so the refresh indicator is released as
                // soon as its post-execute step runs on the UI thread, not when the server
                // answers.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Incremented before the request, so after page 1 the first pull-up asks for page
                // 2.
                pageNum++;
                refreshView.setPullLabel("上拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");
                requestOrder("staff/order", "1", "" + pageNum,false);
                new FinishRefresh().execute();
            }
        });

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), OrderDetailsActivity.class);
                // The order id is read from allDatas, so the position must index the accumulated
                // rows; it is passed as a string extra.
                i.putExtra("order_id","" + allDatas.get(position).order_id);
                startActivity(i);

            }
        });
        requestOrder("staff/order", "1", "" + pageNum,false);
    }

    /**
     * Empty AsyncTask whose only job is to call onRefreshComplete from onPostExecute, after the
     * current gesture handler has returned.
     */
    public  class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mListview.onRefreshComplete();
        }
    }


    /**
     * Accept request for one order. The order id goes into a JSON object whose string form is
     * posted as the "data" parameter, and the result is handled in the "staff/order/qiang"
     * branches below.
     */
    public void requestJieDan(String url,String orderId) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        // If put fails, the trace is printed and the object is still sent with whatever it holds.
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
     * Order-list request: status and page go as strings inside the JSON "data" parameter, so
     * status "1" and page "2" become {"status":"1","page":"2"}. A loading HUD is shown first, and
     * both handler branches for this url dismiss it.
     */
    public void requestOrder(String url,String status,String page,boolean network) {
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

    /**
     * Handles server replies by url; error "0" counts as success for both requests.
     */
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "staff/order":
                ProgressHUD.dismiss();
                if(apiResponse.error.equals("0")){
                    if (mNetwork) {
                        mListview.setVisibility(View.VISIBLE);
                        no_network.setVisibility(View.GONE);
                    }
                    // datas holds only this response's items; the branches below decide whether
                    // they replace or extend the list.
                    datas = apiResponse.data.items;
                    // Page 1 clears and refills allDatas and the adapter, while a later page
                    // appends to both. For example, two pages of ten rows give twenty rows, and a
                    // tap at position 15 reads the sixth row of page 2.
                    if (pageNum == 1) {
                        allDatas.clear();
                        allDatas.addAll(datas);
                        orderAdapter.setDatas(datas);
                        orderAdapter.notifyDataSetChanged();
                    }else {
                        allDatas.addAll(datas);
                        orderAdapter.appendDatas(datas);
                        orderAdapter.notifyDataSetChanged();
                    }
                    // With no rows at all, the list is hidden and the empty message with its
                    // reload button is shown instead.
                    if (allDatas.size()==0||allDatas== null) {
                        mListview.setVisibility(View.GONE);
                        nomsgLl.setVisibility(View.VISIBLE);
                    }else {
                        mListview.setVisibility(View.VISIBLE);
                        nomsgLl.setVisibility(View.GONE);
                    }
                }else {
                    // A non-zero error keeps whatever list is already shown.
                    ProgressHUD.showErrorMessage(getActivity(), "加载数据失败");
                }
                break;
            // After a successful accept, the list reloads from page 1 so the row reflects the new
            // status. A non-zero error shows the server's message.
            case "staff/order/qiang":
                if(apiResponse.error.equals("0")){
                    Toast.makeText(mContext, "接单成功", Toast.LENGTH_SHORT).show();
                    pageNum =1;
                    requestOrder("staff/order", "1", "" + pageNum,false);
                } else {
                    Toast.makeText(mContext, apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onFailureOperation(String url) {
        // Only the order list needs its HUD dismissed on failure, because the accept request never
        // shows one; a failed accept says so.
        switch (url) {
            case "staff/order":
                ProgressHUD.dismiss();
                // A failed later page is asked for again by the next pull-up.
                if (pageNum > 1) {
                    pageNum--;
                }
                break;
            case "staff/order/qiang":
                Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * The button in the empty-message layout reloads from page 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nomsg_commitbtn:
                pageNum =1;
                requestOrder("staff/order", "1", "" + pageNum,false);
                break;
        }
    }

    /**
     * Row adapter for the order list; rows are recycled through a ViewHolder kept in each view's
     * tag.
     */
    public class ToOrderAdapter extends BaseAdp<Data> {

        private LayoutInflater inflater;

        public ToOrderAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up only when a row is inflated, and recycled rows reuse the cached
            // references.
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
            // The row is bound from the adapter's own datas (BaseAdp), which holds every loaded
            // page, and the current row is stored in the shared field item.
            item = datas.get(position);
            ShopInfos shopInfos = item.shop;
            // The customer phone and call icon are hidden on every row in this list.
            holder.phone.setVisibility(View.GONE);
            holder.call.setVisibility(View.GONE);

            // unassigned orders that can still be taken show the accept label
            if ("1".equals(item.pei_type) && ("1".equals(item.order_status) || "2".equals(item.order_status)) && "0".equals(item.staff_id)
                    || "2".equals(item.pei_type) && "0".equals(item.order_status) && "1".equals(item.online_pay)
                    && ("1".equals(item.pay_status) || "0".equals(item.pay_status)) && "0".equals(item.staff_id)
                    || "2".equals(item.pei_type) && "0".equals(item.order_status) && "0".equals(item.online_pay)
                    && "0".equals(item.staff_id)) {
                // Because && binds tighter than ||, the test has three alternatives, and every one
                // needs staff_id "0": pei_type "1" with order_status "1" or "2"; pei_type "2" with
                // order_status "0", online_pay "1" and pay_status "0" or "1"; or pei_type "2" with
                // order_status "0" and online_pay "0". For example, pei_type "2", order_status
                // "0", online_pay "1" and pay_status "2" fail all three, so the row shows
                // order_status_label.
                holder.status.setText("接单");
            } else {
                holder.status.setText(item.order_status_label);
            }
            holder.customerName.setText(item.contact);
            holder.orderId.setText(item.order_id);
            // dateline is formatted as "yyyy-MM-dd HH:mm" and followed by the placed-order suffix.
            String time = Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm");
            holder.datetime.setText(time + "下单");
            // pei_type "1" and "2" each pick an icon; any other value leaves whatever icon a
            // recycled row already showed.
            if(item.pei_type.equals("1")){
                holder.orderType.setImageResource(R.mipmap.icon_send);
            }else if (item.pei_type.equals("2")){
                holder.orderType.setImageResource(R.mipmap.icon_angent);
            }
            // Customer-to-shop distance; every lat and lng string must parse as a double, since
            // Double.parseDouble throws on anything else.
            String distance = Utils.getShortDistance(Double.parseDouble(item.lat), Double.parseDouble(item.lng),
                    Double.parseDouble(shopInfos.lat), Double.parseDouble(shopInfos.lng));
            holder.customerDistance.setText("距商家:" + distance);
            // Shop-to-staff distance uses the position held in Global.latitude and
            // Global.longitude.
            String shopDistance = Utils.getShortDistance(Double.parseDouble(shopInfos.lat), Double.parseDouble(shopInfos.lng),
                    Global.latitude, Global.longitude);
            holder.shopDistance.setText("距你:" + shopDistance);
            // An empty pei_time or "0" shows the as-soon-as-possible text instead of a time.
            if (!Utils.isEmpty(item.pei_time)&&!"0".equals(item.pei_time)) {

                holder.peiTime.setText("送达时间(" + item.pei_time + "送达)");
            } else {
                holder.peiTime.setText("送达时间(尽快送达)");
            }
            holder.shopName.setText(shopInfos.title);
            holder.shopAddress.setText(shopInfos.addr);
            holder.customerAddress.setText(item.addr);
            holder.totalMoney.setText("￥" + item.pei_amount);
            // The position is kept in the tag, so the click handler reads the row position from
            // the view that was tapped.
            holder.status.setTag(position);
            // The listener is attached whatever label the row shows, so a tap on the status text
            // sends the accept request for that row's order.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer) v.getTag();
                    // Looks the row up in the same datas list the row was bound from.
                    items = datas.get(pos);
                    requestJieDan("staff/order/qiang", items.order_id);
                }
            });
            holder.map.setTag(position);
            holder.map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer)v.getTag();
                    items = datas.get(pos);
                    // The whole Data row is passed as a Serializable extra under "data".
                    Intent i = new Intent(context, MapRoadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data",items);
                    i.putExtras(bundle);
                    startActivity(i);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views so getView skips findViewById on recycled rows.
         */
        final class ViewHolder {
            private TextView customerName, phone, orderId, datetime, peiTime, shopName, shopAddress
                    ,shopDistance,customerDistance, customerAddress, totalMoney, map, status;
            private ImageView call,orderType;
        }

    }
}
