/*
 * Binds withdrawal records, taken from BaseAdp's datas list, to list rows showing account info,
 * amount, formatted time and a status label. Rows are recycled through a ViewHolder kept in the
 * view's tag. The status code picks both the label text and its color.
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

public class CashWithdrawAdapter  extends BaseAdp<Data> {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Status codes compared against item.status: "0" is waiting, "1" is succeeded and "2" is
     * failed.
     */
    public static final String WAIT_DETAIL = "0";
    public static final String PASS = "1";
    public static final String REFUSE = "2";

    public CashWithdrawAdapter(Context context) {
        super(context);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle. Its four TextViews are looked
        // up once and cached in the tag, so later calls skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_cashwithdraw_details, null);
            holder.mPlatform = (TextView) convertView.findViewById(R.id.tv_platform);
            holder.mCount = (TextView) convertView.findViewById(R.id.tv_money_count);
            holder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Data item = datas.get(position);
        holder.mPlatform.setText(item.account_info);
        // dateline goes to Utils.convertDate with a pattern of the form year-month-day
        // hour:minute.
        String time = Utils.convertDate(item.dateline,"yyyy-MM-dd HH:mm");
        holder.mTime.setText(time);
        holder.mCount.setText(item.money);
        // The constants sit on the left of equals, so a null status matches no branch instead of
        // throwing. Any status other than the three leaves the label text and color as they
        // already were on this view.
        if(WAIT_DETAIL.equals(item.status)) {
            holder.mStatus.setText("等待处理");
            holder.mStatus.setTextColor(context.getResources().getColor(R.color.red));
        } else if (PASS.equals(item.status)) {
            holder.mStatus.setText("提现成功");
            holder.mStatus.setTextColor(context.getResources().getColor(R.color.rhg_bg_cor));
        } else if (REFUSE.equals(item.status)) {
            holder.mStatus.setText("体现失败");
            holder.mStatus.setTextColor(context.getResources().getColor(R.color.title_color));
        }
        return convertView;
    }
    private final class ViewHolder {
        private TextView mPlatform;
        private TextView mCount;
        private TextView mTime;
        private TextView mStatus;

    }
}
