/*
 * Caches the child views of one list row by id and registers itself as the row's tag, which
 * CommonAdapter reads back when a row is recycled.
 */
package com.lorvilia.caihongtoforcustomer.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 列表条目的控件缓存
 */
public class ViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * Only the first lookup for an id walks the view tree; later calls are served from the
     * SparseArray.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }
}
