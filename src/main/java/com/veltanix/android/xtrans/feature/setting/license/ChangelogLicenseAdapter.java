/*
 * Adapter delegate for ChangelogLicense rows, which ChangelogAdapter registers as view type 2.
 * isForViewType claims the positions holding that class, onCreateViewHolder inflates the license
 * row layout, and onBindViewHolder writes the text in the light mono font.
 */
package com.veltanix.android.xtrans.feature.setting.license;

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

public class ChangelogLicenseAdapter
    extends AbsAdapterDelegate<List<DisplayableItem>> {

  private LayoutInflater inflater;

  public ChangelogLicenseAdapter(FragmentActivity activity, int viewType) {
    super(viewType);
    this.inflater = activity.getLayoutInflater();
  }

  /**
   * Matches by class only, so ChangelogHeader and ChangelogContent items never match here because
   * neither extends ChangelogLicense.
   */
  @Override public boolean isForViewType(@NonNull List<DisplayableItem> items, int position) {
    return items.get(position) instanceof ChangelogLicense;
  }

  @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
    // attachToRoot is false, so RecyclerView, not the inflater, adds the row view to parent.
    return new ViewHolder(
        inflater.inflate(R.layout.list_item_changelog_license, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull List<DisplayableItem> items, int position,
      @NonNull RecyclerView.ViewHolder holder) {
    // The casts depend on this delegate having matched the position; a non-license item would
    // throw ClassCastException.
    ViewHolder viewHolder = (ViewHolder) holder;
    ChangelogLicense item = (ChangelogLicense) items.get(position);
    viewHolder.mTextView.setText(item.getText());

    TypefaceHelper.getInstance().setTypeface(viewHolder.mTextView, R.string.font_light_mono);
  }

  /**
   * Looks up the TextView with id text once for each inflated row.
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
