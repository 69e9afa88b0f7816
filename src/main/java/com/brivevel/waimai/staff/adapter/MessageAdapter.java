/*
 * Binds message Data items to rows showing a combined title and content line, an unread marker and
 * a formatted time. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.brivevel.waimai.staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.Data;
import com.brivevel.waimai.staff.untils.StringFormatUtil;
import com.brivevel.waimai.staff.untils.Utils;

public class MessageAdapter extends BaseAdp<Data> {
    private LayoutInflater inflater;
    private Context context;

    public MessageAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_message, null);
            holder = new ViewHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_message_title);
            holder.mTime = (TextView) convertView.findViewById(R.id.tv_message_time);
            holder.mPic = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Data item = datas.get(position);
        // The full text is the title, a colon, then the content. The content is also passed as the
        // part to color with second_txt_color. For example, title "A" and content "B" give the
        // text "A:B" with "B" as that part.
        StringFormatUtil spanStr = new StringFormatUtil(context,
                item.title + ":" + item.content, item.content,
                R.color.second_txt_color).fillColor();
        holder.mTitle.setText(spanStr.getResult());
        // Only an is_read of "0" counts as unread: the marker shows and the title uses
        // title_color. Any other value, null included, hides the marker and uses second_txt_color.
        // Both branches set both properties, so a recycled row never keeps the previous item's
        // state.
        if ("0".equals(item.is_read)) {
            holder.mPic.setVisibility(View.VISIBLE);
            holder.mTitle.setTextColor(context.getResources().getColor(R.color.title_color));
        } else {
            holder.mPic.setVisibility(View.GONE);
            holder.mTitle.setTextColor(context.getResources().getColor(R.color.second_txt_color));
        }
        // Uses the same minute-precision pattern as the other list adapters.
        String time = Utils.convertDate(item.dateline,"yyyy-MM-dd HH:mm");
        holder.mTime.setText(time);
        return convertView;
    }

    private final class ViewHolder {
        private TextView mTitle;
        private TextView mTime;
        private ImageView mPic;
    }

}
