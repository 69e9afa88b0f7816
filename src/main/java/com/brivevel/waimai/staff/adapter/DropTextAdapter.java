/*
 * Feeds DropEditText's popup. Each row shows one bank name in the platform's simple_list_item_1
 * layout, reusing the row view when the list supplies one.
 */
package com.brivevel.waimai.staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 开户行下拉列表：每行一个银行名
 */
public class DropTextAdapter extends BaseAdp<String> {
    private LayoutInflater mInflater;

    public DropTextAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list rather than appending to it; setDatas keeps the given list object
     * itself, and the notify makes an open popup redraw.
     */
    public void setBankList(List<String> bankList) {
        setDatas(bankList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent here.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(datas.get(position));
        return convertView;
    }
}
