/*
 * Routes a RecyclerView adapter's calls to registered delegates. The view type comes from the
 * first delegate that claims the position, and creating and binding then look the delegate up by
 * that type. The list is only appended to, so the order of addDelegate calls decides every lookup.
 */
package com.veltanix.android.xtrans.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each row to the first delegate that claims it, and creates and binds rows by view type.
 */
public class AdapterDelegatesManager<T> {

    private List<AbsAdapterDelegate<T>> delegates = new ArrayList<>();

    public AdapterDelegatesManager<T> addDelegate(AbsAdapterDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    public int getItemViewType(T items, int position) {
        for (AbsAdapterDelegate<T> delegate : delegates) {
            // When two delegates claim the same position, the one added first wins.
            if (delegate.isForViewType(items, position)) {
                return delegate.getItemViewType();
            }
        }
        // A position that no delegate claims fails here instead of getting a default type.
        throw new IllegalArgumentException("No delegate for the item at position " + position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getDelegate(viewType).onCreateViewHolder(parent);
    }

    public void onBindViewHolder(T items, int position, RecyclerView.ViewHolder holder) {
        // Binding goes by the view type the holder was created under, so the same delegate that
        // created it binds it.
        getDelegate(holder.getItemViewType()).onBindViewHolder(items, position, holder);
    }

    private AbsAdapterDelegate<T> getDelegate(int viewType) {
        for (AbsAdapterDelegate<T> delegate : delegates) {
            // If two delegates share a view type, only the one added first is ever used to create
            // or bind.
            if (delegate.getItemViewType() == viewType) {
                return delegate;
            }
        }
        throw new IllegalArgumentException("No delegate for view type " + viewType);
    }
}
