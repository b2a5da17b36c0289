package com.veltanix.android.xtrans.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Draws one kind of row of a list for an AdapterDelegatesManager, under its own view type.
 */
public abstract class AbsAdapterDelegate<T> {

    private int viewType;

    public AbsAdapterDelegate(int viewType) {
        this.viewType = viewType;
    }

    public int getItemViewType() {
        return viewType;
    }

    public abstract boolean isForViewType(T items, int position);

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(T items, int position, RecyclerView.ViewHolder holder);
}
