// Stand-in for the innodroid expandable-recycler library (com.innodroid.expandablerecycler): a
// RecyclerView adapter of header items, each followed by its rows, which show while the header is
// expanded. Headers start collapsed; a header tap toggles them.
package com.innodroid.expandablerecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandableRecyclerAdapter<T extends ExpandableRecyclerAdapter.ListItem>
        extends RecyclerView.Adapter<ExpandableRecyclerAdapter<T>.ViewHolder> {

    protected static final int TYPE_HEADER = 1000;

    protected Context mContext;
    private List<T> allItems = new ArrayList<>();
    protected List<T> visibleItems = new ArrayList<>();
    private final Set<T> expandedHeaders = new HashSet<>();

    public ExpandableRecyclerAdapter(Context context) {
        mContext = context;
    }

    public static class ListItem {

        final int itemType;

        public ListItem(int itemType) {
            this.itemType = itemType;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }

    public class HeaderViewHolder extends ViewHolder {

        private final ImageView arrow;

        public HeaderViewHolder(View view, ImageView arrow) {
            super(view);
            this.arrow = arrow;
        }

        /** Points the arrow by the header's state and makes a tap toggle it. */
        public void bind(int position) {
            final T header = visibleItems.get(position);
            if (arrow != null) {
                arrow.setRotation(expandedHeaders.contains(header) ? 180 : 0);
            }
            itemView.setOnClickListener(v -> {
                if (!expandedHeaders.remove(header)) {
                    expandedHeaders.add(header);
                }
                updateVisibleItems();
            });
        }
    }

    protected View inflate(int resourceID, ViewGroup viewGroup) {
        return LayoutInflater.from(mContext).inflate(resourceID, viewGroup, false);
    }

    public void setItems(List<T> items) {
        allItems = items;
        expandedHeaders.retainAll(items);
        updateVisibleItems();
    }

    public void expandAll() {
        for (T item : allItems) {
            if (item.itemType == TYPE_HEADER) {
                expandedHeaders.add(item);
            }
        }
        updateVisibleItems();
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).itemType;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /** Headers always show; a row shows unless the header above it is collapsed. */
    private void updateVisibleItems() {
        List<T> visible = new ArrayList<>();
        boolean expanded = true;
        for (T item : allItems) {
            if (item.itemType == TYPE_HEADER) {
                expanded = expandedHeaders.contains(item);
                visible.add(item);
            } else if (expanded) {
                visible.add(item);
            }
        }
        visibleItems = visible;
        // Every change redraws the whole list without animation, whereas the innodroid library
        // inserts or removes only the header's row range, so the RecyclerView animates expanding
        // and collapsing.
        notifyDataSetChanged();
    }
}
