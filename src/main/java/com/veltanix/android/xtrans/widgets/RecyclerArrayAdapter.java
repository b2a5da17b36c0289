package com.veltanix.android.xtrans.widgets;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items; subclasses create and bind the rows.
 */
public abstract class RecyclerArrayAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private List<T> items = new ArrayList<>();

    public T getItem(int position) {
        return items.get(position);
    }

    public void add(int index, T item) {
        items.add(index, item);
        notifyItemInserted(index);
    }

    /**
     * A full data-set change, so observers such as a sticky-header cache reset.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
