package com.brivevel.waimai.staff.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over datas; setDatas replaces the list (page 1), appendDatas adds a later page to
 * it. Subclasses bind the rows in getView.
 */
public abstract class BaseAdp<T> extends BaseAdapter {
    protected Context context;
    protected List<T> datas = new ArrayList<T>();

    public BaseAdp(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy, and appendDatas later adds into that same
     * list; neither method calls notifyDataSetChanged.
     */
    public void setDatas(List<T> datas) {
        this.datas = datas;
    }

    public void appendDatas(List<T> datas) {
        this.datas.addAll(datas);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }
}
