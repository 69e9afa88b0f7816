/*
 * Binds order rows for a ListView from the Data list held by BaseAdp. getView reuses row views
 * through a ViewHolder kept in the view's tag. It then picks one of four branches from
 * order_status (and, for status "1", staff_id) to set the status label, the texts and whether the
 * customer phone and call icon show. The call icon's listener goes through dialPhone, which asks
 * for confirmation in a ConfirmDialog before placing the call.
 */
package com.brivevel.waimai.staff.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.staff.Dialog.ConfirmDialog;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.Data;
import com.brivevel.waimai.staff.model.ShopInfos;
import com.brivevel.waimai.staff.untils.Utils;

/**
 * Relies on BaseAdp for the datas list and the context field that getView and dialPhone read.
 */
public class OrderAdapter extends BaseAdp<Data> {

    private LayoutInflater inflater;
    /**
     * Overwritten on every getView call, so it holds only the row bound last, not the row that a
     * later click belongs to.
     */
    Data item;

    public OrderAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no view to reuse, so the layout is inflated once and
        // each lookup is cached in a ViewHolder stored as the tag. A recycled view brings its
        // holder back through getTag.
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
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position indexes the inherited datas list; item.shop supplies the shop name and address
        // used by every branch below.
        item = datas.get(position);
        ShopInfos shopInfos = item.shop;
        // An ended order greys its status label below; every other row shows it active again.
        holder.status.setClickable(true);
        holder.status.setTextColor(context.getResources().getColor(R.color.white));
        // The click listeners must dial this row's number, not whatever item was bound last
        final Data rowItem = item;
        // A status "1" order with staff_id "0" has no staff yet: the phone and call icon are
        // hidden and the order time gets the "下单" suffix. No call listener is set here, since the
        // icon is gone.
        if ("1".equals(item.order_status) && "0".equals(item.staff_id)) {
            holder.phone.setVisibility(View.GONE);
            holder.call.setVisibility(View.GONE);
            holder.status.setText("接单");
            holder.customerName.setText(item.contact);
            holder.orderId.setText(item.order_id);
            String time = Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm");
            holder.datetime.setText(time + "下单");
            holder.shopName.setText(shopInfos.title);
            holder.shopAddress.setText(shopInfos.addr);
            holder.customerAddress.setText(item.addr);
            holder.totalMoney.setText("￥" + item.money);
        }

        // Because of &&, staff_id is parsed only when the status is "1". "0" parses to 0 and fails
        // this test, so a status "1" row runs exactly one of this branch and the one above.
        // Example: staff_id "12" lands here and shows the phone. Unlike the other branches, the
        // time is shown without the suffix.
        if ("1".equals(item.order_status) && Integer.parseInt(item.staff_id) > 0) {
            holder.phone.setVisibility(View.VISIBLE);
            holder.call.setVisibility(View.VISIBLE);
            holder.phone.setText(item.mobile);
            holder.status.setText("开始配送");
            holder.customerName.setText(item.contact);
            holder.orderId.setText(item.order_id);
            String time = Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm");
            holder.datetime.setText(time);
            holder.shopName.setText(shopInfos.title);
            holder.shopAddress.setText(shopInfos.addr);
            holder.customerAddress.setText(item.addr);
            holder.totalMoney.setText("￥" + item.money);
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialPhone("您确定要拨打客户电话：", rowItem.mobile);
                }
            });
        }

        // Statuses "2" and "3" share one label and the same phone and call setup.
        if ("2".equals(item.order_status) || "3".equals(item.order_status)) {
            holder.phone.setVisibility(View.VISIBLE);
            holder.call.setVisibility(View.VISIBLE);
            holder.phone.setText(item.mobile);
            holder.status.setText("完成配送");
            holder.customerName.setText(item.contact);
            holder.orderId.setText(item.order_id);
            String time = Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm");
            holder.datetime.setText(time + "下单");
            holder.shopName.setText(shopInfos.title);
            holder.shopAddress.setText(shopInfos.addr);
            holder.customerAddress.setText(item.addr);
            holder.totalMoney.setText("￥" + item.money);
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialPhone("您确定要拨打客户电话：", rowItem.mobile);
                }
            });
        }


        // Statuses "8" and "4" are ended orders: the status label is greyed and made unclickable.
        if ("8".equals(item.order_status) || "4".equals(item.order_status)) {
            holder.phone.setVisibility(View.VISIBLE);
            holder.call.setVisibility(View.VISIBLE);
            holder.phone.setText(item.mobile);
            holder.status.setText("订单结束");
            holder.customerName.setText(item.contact);
            holder.orderId.setText(item.order_id);
            String time = Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm");
            holder.datetime.setText(time + "下单");
            holder.shopName.setText(shopInfos.title);
            holder.shopAddress.setText(shopInfos.addr);
            holder.customerAddress.setText(item.addr);
            // Set after the reset near the top of getView, which undoes it when this view is
            // reused for a row with another status.
            holder.status.setClickable(false);
            holder.status.setTextColor(context.getResources().getColor(R.color.second_txt_color));
            holder.totalMoney.setText("￥" + item.money);
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialPhone("您确定要拨打客户电话：", rowItem.mobile);
                }
            });
        }
        return convertView;
    }

    /**
     * The caption joins title, mobile and "?"; only the positive button places the call.
     * ACTION_CALL dials straight away instead of opening the dialer, which on Android needs the
     * CALL_PHONE permission.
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

    /**
     * Caches the row's view lookups; map, peiTime and shopDistance are looked up but not written
     * by getView.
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
    }
}
