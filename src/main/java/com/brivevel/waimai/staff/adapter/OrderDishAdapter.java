/*
 * Binds each Product in the inherited datas list to a row showing its name, quantity and price,
 * reusing row views through a ViewHolder kept in the view's tag.
 */
package com.brivevel.waimai.staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.Product;

public class OrderDishAdapter extends BaseAdp<Product> {

    private LayoutInflater mInflater;

    public OrderDishAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout parameters on the XML root are not
            // applied.
            convertView = mInflater.inflate(R.layout.adapter_order_dish, null);
            holder.dishName = (TextView) convertView.findViewById(R.id.tv_dish_name);
            holder.dishPrice = (TextView) convertView.findViewById(R.id.tv_dish_price);
            holder.dishaccount = (TextView) convertView.findViewById(R.id.tv_dish_account);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Product item = datas.get(position);
        // A null entry leaves the row with whatever text a reused view already held.
        if (item != null) {
            holder.dishName.setText(item.product_name);
            // Quantity and price are prefixed as text: product_number 2 and product_price 12.5
            // show as "X2" and "￥12.5".
            holder.dishaccount.setText("X" + item.product_number);
            holder.dishPrice.setText("￥" + item.product_price);
        }
        return convertView;
    }

    private final class ViewHolder {
        private TextView dishName;
        private TextView dishaccount;
        private TextView dishPrice;
    }
}
