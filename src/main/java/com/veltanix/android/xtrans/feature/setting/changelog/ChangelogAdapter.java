/*
 * RecyclerView adapter that hands every call on the shared item list to an
 * AdapterDelegatesManager. The manager holds one delegate per row kind: header, content and
 * license.
 */
package com.veltanix.android.xtrans.feature.setting.changelog;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.veltanix.android.xtrans.feature.setting.license.ChangelogLicenseAdapter;
import com.veltanix.android.xtrans.models.DisplayableItem;
import com.veltanix.android.xtrans.widgets.AdapterDelegatesManager;

import java.util.List;

public class ChangelogAdapter extends RecyclerView.Adapter {

  private List<DisplayableItem> items;
  private AdapterDelegatesManager<List<DisplayableItem>> delegatesManager;

  public ChangelogAdapter(FragmentActivity activity, List<DisplayableItem> items) {
    this.items = items;

    // The delegates get view type numbers 0, 1 and 2, one each. getItemViewType and
    // onCreateViewHolder both go through this manager, so the number chosen for a position is the
    // one it receives when that row's holder is created.
    delegatesManager = new AdapterDelegatesManager<>();
    delegatesManager.addDelegate(new ChangelogHeaderAdapter(activity, 0));
    delegatesManager.addDelegate(new ChangelogContentAdapter(activity, 1));
    delegatesManager.addDelegate(new ChangelogLicenseAdapter(activity, 2));
  }

  @Override public int getItemViewType(int position) {
    return delegatesManager.getItemViewType(items, position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return delegatesManager.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    delegatesManager.onBindViewHolder(items, position, holder);
  }

  /**
   * Counts the list passed to the constructor, which is held by reference, not copied.
   */
  @Override public int getItemCount() {
    return items.size();
  }
}
