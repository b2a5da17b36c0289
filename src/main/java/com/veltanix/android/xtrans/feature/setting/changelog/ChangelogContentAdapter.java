/*
 * Adapter delegate for ChangelogContent rows. isForViewType claims the positions holding that
 * class, onCreateViewHolder inflates the content row layout, and onBindViewHolder writes the
 * item's text in the light font.
 */
package com.veltanix.android.xtrans.feature.setting.changelog;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.models.DisplayableItem;
import com.veltanix.android.xtrans.widgets.AbsAdapterDelegate;

import java.util.List;

public class ChangelogContentAdapter
    extends AbsAdapterDelegate<List<DisplayableItem>> {

  private LayoutInflater inflater;

  public ChangelogContentAdapter(FragmentActivity activity, int viewType) {
    super(viewType);
    // The inflater comes from the activity passed in, so inflated rows use that activity's
    // context.
    this.inflater = activity.getLayoutInflater();
  }

  @Override public boolean isForViewType(@NonNull List<DisplayableItem> items, int position) {
    return items.get(position) instanceof ChangelogContent;
  }

  /**
   * parent supplies the layout parameters, and attachToRoot is false because RecyclerView attaches
   * the row itself.
   */
  @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
    return new ChangelogContentAdapter.ViewHolder(
        inflater.inflate(R.layout.list_item_changelog_content, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull List<DisplayableItem> items, int position,
      @NonNull RecyclerView.ViewHolder holder) {
    // Both casts assume isForViewType matched this position; a different item class or holder type
    // here throws ClassCastException.
    ViewHolder viewHolder = (ViewHolder) holder;
    ChangelogContent item = (ChangelogContent) items.get(position);
    viewHolder.mTextView.setText(item.getText());

    TypefaceHelper.getInstance().setTypeface(viewHolder.mTextView, R.string.font_light);
  }

  /**
   * Finds the row's TextView by id text once, so each bind skips the lookup, and registers itself
   * as the row's click listener.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView mTextView;

    public ViewHolder(View view) {
      super(view);
      mTextView = (TextView) view.findViewById(R.id.text);

      view.setOnClickListener(this);
    }

    @Override public void onClick(View view) {

    }
  }
}
