/*
 * Binds balance-change records to rows showing a description, a signed amount and a formatted
 * time. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.brivevel.waimai.staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.Data;
import com.brivevel.waimai.staff.untils.Utils;

public class MoneyCenterAdapter extends BaseAdp<Data> {
    private LayoutInflater mInflater;
    private Context context;
    public MoneyCenterAdapter(Context context) {
        super(context);
        this.context = context;
       mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_money_center, null);
            holder.mBalanceType = (TextView) convertView.findViewById(R.id.balance_platform);
            holder.mTime = (TextView) convertView.findViewById(R.id.balance_time);
            holder.mCount = (TextView) convertView.findViewById(R.id.balance_record);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Data item = datas.get(position);
        holder.mBalanceType.setText(item.intro);
        // item.money must be a numeric string, because Double.parseDouble throws
        // NumberFormatException otherwise. Positive amounts get a leading plus and rhg_bg_cor.
        // Zero and negatives go to the else branch in bg_text_red. For example, "12.5" shows
        // "+12.5", "-3" shows "-3.0" and "0" shows "0.0".
        double money = Double.parseDouble(item.money);
        if(money > 0) {
            holder.mCount.setText("+"+money);
            holder.mCount.setTextColor(context.getResources().getColor(R.color.rhg_bg_cor));
        } else {
            // Concatenating with the empty string turns the double into text. Negative amounts
            // already carry their own minus sign.
            holder.mCount.setText(""+money);
            holder.mCount.setTextColor(context.getResources().getColor(R.color.bg_text_red));
        }
        String time = Utils.convertDate(item.dateline,"yyyy-MM-dd HH:mm");
        holder.mTime.setText(time);
        return convertView;
    }
    private final class ViewHolder {
        private TextView mBalanceType;
        private TextView mCount;
        private TextView mTime;

    }
}
