/*
 * Base ListView adapter over a list the caller owns. getView recycles rows through the ViewHolder
 * kept in each row's tag, then passes the holder and the item to the subclass's convert. The list
 * is held by reference, so callers change it and then call notifyDataSetChanged.
 */
package com.lorvilia.caihongtoforcustomer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用的列表适配器,子类在 convert 里绑定每一条数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected List<T> data;
    protected Context context;
    private int layoutId;

    public CommonAdapter(List<T> data, Context context, int layoutId) {
        this.data = data;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with attachToRoot false applies the parent's layout params without adding
            // the row. The ViewHolder constructor stores itself as the row's tag, and the recycled
            // branch below depends on that.
            holder = new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item);
}
