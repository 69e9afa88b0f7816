/*
 * Lists orders fetched with status "3" in a pull-to-refresh list, one page at a time. requestOrder
 * posts the status and page to "staff/order", and the reply arrives in onSuccesOperation. That
 * callback replaces the list for page 1 or appends later pages, keeping allDatas in step with the
 * adapter's list, and shows a placeholder when nothing is loaded. pageNum is shared state:
 * pull-down and onResume reset it to 1, pull-up raises it, and a failed request lowers it again.
 * Rows open OrderDetailsActivity, and each row's call and map controls use a confirm-then-dial
 * dialog and MapRoadActivity.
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
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.untils.Utils;
import com.brivevel.waimai.staff.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteFragment extends BaseFragment implements View.OnClickListener {

    private Button mCommitBtn;
    /**
     * Copied from each requestOrder call; when true, a successful reply shows the list and hides
     * the no-network view. Every call in this class passes false.
     */
    private boolean mNetwork;

    /**
     * 1-based page last requested; onSuccesOperation reads it to choose between replacing and
     * appending.
     */
    int pageNum = 1;
    private CompleteOrderAdapter orderAdapter;
    private PullToRefreshListView mListview;
    private ImageView mNOMsgPicIv;
    private TextView mNoMsgTxtTv;
    private TextView mNoMsgTipsTv;
    /**
     * Mirror of every row loaded so far, kept in step with the adapter's own list; item clicks and
     * the empty check read it.
     */
    List<Data> allDatas = new ArrayList<>();
    /**
     * Only the page from the latest successful reply.
     */
    List<Data> datas = new ArrayList<>();
    String data;
    Data item, items;
    private Context context;
    RelativeLayout no_network;
    LinearLayout nomsgLl;
    private TextView fresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete_order, null);
        initView(view);
        return view;
    }

    /**
     * onCreateView runs before onResume, so together with the call at the end of initView, the
     * first display sends two page-1 requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageNum = 1;
        requestOrder("staff/order", "3", "" + pageNum, false);
    }

    private void initView(View view) {
        // Kept for dialPhone, whose ConfirmDialog and call intent use this context.
        context = getContext();
        mNoMsgTxtTv = (TextView) view.findViewById(R.id.nomsg_txt);
        mNoMsgTxtTv.setText("暂无完成订单");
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

        mListview = (PullToRefreshListView) view.findViewById(R.id.complete_listview);
        orderAdapter = new CompleteOrderAdapter(getContext());
        mListview.setAdapter(orderAdapter);
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Stamps the pull-down header with the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                // Mode BOTH keeps pull-up paging enabled alongside pull-down.
                mListview.setMode(PullToRefreshBase.Mode.BOTH);
                requestOrder("staff/order", "3", "" + pageNum, false);
                // FinishRefresh does no work in the background, so the spinner closes right after
                // the request is sent, not when the reply arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // pageNum is raised before the request is sent, and lowered again if it fails.
                pageNum++;
                refreshView.setPullLabel("上拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");
                requestOrder("staff/order", "3", "" + pageNum, false);
                new FinishRefresh().execute();
            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), OrderDetailsActivity.class);
                // Reads allDatas at the clicked position and passes its order_id as a string
                // extra.
                i.putExtra("order_id", "" + allDatas.get(position).order_id);
                startActivity(i);
            }
        });
        // First load, using the initial pageNum of 1.
        requestOrder("staff/order", "3", "" + pageNum, false);
    }

    /**
     * Shows a loading HUD, then posts one form field, data, holding a JSON string; for status "3"
     * and page "2" it contains status "3" and page "2". The result comes back through
     * onSuccesOperation or onFailureOperation with the same url, and both dismiss the HUD.
     */
    public void requestOrder(String url, String status, String page, boolean network) {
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
        // Callbacks are matched by url; other urls are ignored.
        switch (url) {
            case "staff/order":
                ProgressHUD.dismiss();
                // An error value of "0" marks success; any other value shows an error message and
                // leaves the list as it was.
                if (apiResponse.error.equals("0")) {
                    if (mNetwork) {
                        mListview.setVisibility(View.VISIBLE);
                        no_network.setVisibility(View.GONE);
                    }
                    datas = apiResponse.data.items;
                    // Page 1 replaces both lists; a later page appends to both. Example: with 20
                    // rows loaded, page 2 returns 10, leaving 30 in allDatas and in the adapter.
                    if (pageNum == 1) {
                        allDatas.clear();
                        allDatas.addAll(datas);
                        orderAdapter.setDatas(datas);
                        orderAdapter.notifyDataSetChanged();
                    } else {
                        allDatas.addAll(datas);
                        orderAdapter.appendDatas(datas);
                        orderAdapter.notifyDataSetChanged();
                    }
                    // With no rows at all, the list is hidden and the placeholder shown; the
                    // return skips re-showing the list.
                    if (allDatas.size() == 0 || allDatas == null) {
                        mListview.setVisibility(View.GONE);
                        nomsgLl.setVisibility(View.VISIBLE);
                        return;
                    }
                    mListview.setVisibility(View.VISIBLE);
                    nomsgLl.setVisibility(View.GONE);
                } else {
                    ProgressHUD.showErrorMessage(getActivity(), "加载数据失败");
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        switch (url) {
            case "staff/order":
                // The HUD shown by requestOrder is closed on failure too.
                ProgressHUD.dismiss();
                // A failed later page is asked for again by the next pull-up.
                if (pageNum > 1) {
                    pageNum--;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the placeholder's button is handled: it resends the request for the current
        // pageNum.
        switch (v.getId()) {
            case R.id.nomsg_commitbtn:
                requestOrder("staff/order", "3", "" + pageNum, false);
                break;
        }
    }

    /**
     * Inner adapter, so it reads and writes the fragment's item and items fields; datas is its own
     * inherited list.
     */
    public class CompleteOrderAdapter extends BaseAdp<Data> {

        private LayoutInflater inflater;
        private Context context;

        /**
         * Keeps its own context field, used for colors and the map intent.
         */
        public CompleteOrderAdapter(Context context) {
            super(context);
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Every row is drawn the same way whatever its status: greyed status text showing the
         * server's order_status_label.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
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
            // Reads the adapter's own datas (BaseAdp), which holds every loaded page.
            item = datas.get(position);

            ShopInfos shopInfos = item.shop;
            holder.phone.setVisibility(View.VISIBLE);
            holder.call.setVisibility(View.VISIBLE);
            holder.phone.setText(item.mobile);
            holder.customerName.setText(item.contact);
            holder.orderId.setText(item.order_id);
            // pei_type "1" and "2" pick the icon; any other value keeps the image already on a
            // reused view.
            if (item.pei_type.equals("1")) {
                holder.orderType.setImageResource(R.mipmap.icon_send);
            } else if (item.pei_type.equals("2")) {
                holder.orderType.setImageResource(R.mipmap.icon_angent);
            }
            // Both distances come from coordinates sent as strings, and Double.parseDouble throws
            // on text that is not a number, including null. The first distance is customer to
            // shop, the second shop to the position held in Global.
            String distance = Utils.getShortDistance(Double.parseDouble(item.lat), Double.parseDouble(item.lng),
                    Double.parseDouble(shopInfos.lat), Double.parseDouble(shopInfos.lng));
            holder.customerDistance.setText("距商家:" + distance);
            String shopDistance = Utils.getShortDistance(Double.parseDouble(shopInfos.lat), Double.parseDouble(shopInfos.lng),
                    Global.latitude, Global.longitude);
            holder.shopDistance.setText("距你:" + shopDistance);
            String time = Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm");
            holder.datetime.setText(time);
            // An empty pei_time or "0" shows the fallback text; any other value is shown as given.
            if (!Utils.isEmpty(item.pei_time) && !"0".equals(item.pei_time)) {
                holder.peiTime.setText("送达时间(" + item.pei_time + "送达)");
            } else {
                holder.peiTime.setText("送达时间(尽快送达)");
            }
            holder.shopName.setText(shopInfos.title);
            holder.shopAddress.setText(shopInfos.addr);
            holder.customerAddress.setText(item.addr);
            // Shows pei_amount, while OrderAdapter shows money.
            holder.totalMoney.setText("￥" + item.pei_amount);
            holder.status.setTextColor(context.getResources().getColor(R.color.second_txt_color));
            holder.status.setClickable(false);
            // Row position travels in the tag, so the click handlers look the row up in datas at
            // click time and store it in the fragment's items field.
            holder.call.setTag(position);
            // setOnClickListener makes a view clickable again, so after this line the greyed label
            // takes taps that do nothing.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.status.setText(item.order_status_label);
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
                    Intent i = new Intent(context, MapRoadActivity.class);
                    Bundle bundle = new Bundle();
                    // putSerializable requires Data to be Serializable; MapRoadActivity receives
                    // the row under the key "data".
                    bundle.putSerializable("data", items);
                    i.putExtras(bundle);
                    startActivity(i);
                }
            });
            return convertView;
        }

    }


    /**
     * Declared in the fragment but used by CompleteOrderAdapter; it adds customerDistance and
     * orderType to the fields that OrderAdapter's holder has.
     */
    final class ViewHolder {
        private ImageView call;
        private TextView customerName;
        private TextView phone;
        private TextView orderId;
        private TextView status;
        private TextView map;
        private TextView customerAddress;
        private TextView peiTime;
        private TextView shopName;
        private TextView shopAddress;
        private TextView shopDistance;
        private TextView datetime;
        private TextView totalMoney;
        private TextView customerDistance;
        private ImageView orderType;
    }

    /**
     * Runs nothing in the background; its only effect is calling onRefreshComplete on the main
     * thread once the empty task ends.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {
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
     * Same confirm-then-call flow as in OrderAdapter, using the context saved in initView;
     * ACTION_CALL needs the CALL_PHONE permission.
     */
    private void dialPhone(String title, final String mobile) {
        new ConfirmDialog(context)
                .setCaption(title + mobile + "?")
                .setNegativeButton("取    消", null)
                .setPositiveButton("确    认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                        context.startActivity(intent);
                    }
                })
                .show();
    }
}
