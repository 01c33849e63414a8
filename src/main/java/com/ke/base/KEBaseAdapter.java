/*
 * Gives list adapters a shared backing list plus the count, item and id methods built on it,
 * leaving getView to subclasses. Changes to mList do not notify observers, so callers call
 * notifyDataSetChanged after them.
 */
package com.ke.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Adapter基类，数据保存在mList中
 */
public abstract class KEBaseAdapter extends BaseAdapter {

    protected List<Object> mList = new ArrayList<>();

    public void addObject(Object obj) {
        mList.add(obj);
    }

    public void addLast(Object obj) {
        mList.add(obj);
    }

    public void removeObject(int position) {
        mList.remove(position);
    }

    public void removeAll() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids shift when rows are removed.
        return position;
    }
}
