/*
 * Shows the changelog as a vertical list. onCreate inflates the layout, wires a RecyclerView to a
 * ChangelogAdapter fed by getLog, and sets the container font. getLog builds a fixed list in
 * display order, where each ChangelogHeader row is followed by the ChangelogContent rows under it.
 * The adapter's delegates pick a row layout and font from each item's class. onResume reports the
 * screen name.
 */
package com.veltanix.android.xtrans.feature.setting.changelog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseActivity;
import com.veltanix.android.xtrans.models.DisplayableItem;

import java.util.ArrayList;
import java.util.List;

public class ChangelogActivity extends BaseActivity {

  private LinearLayout mContainer;
  private RecyclerView mRecyclerView;
  private ChangelogAdapter mAdapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_changelog);
    setSubActivity(R.string.setting_changelog);

    mContainer = (LinearLayout) findViewById(R.id.container);

    mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    // Promises RecyclerView that its own size does not change with the adapter contents, which
    // lets it skip a full layout pass when items change.
    mRecyclerView.setHasFixedSize(true);
    // A LinearLayoutManager with default arguments stacks the rows vertically in list order.
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    // The list is built once per onCreate and handed to the adapter, which keeps it; nothing here
    // changes it afterwards.
    mAdapter = new ChangelogAdapter(this, getLog());
    mRecyclerView.setAdapter(mAdapter);

    // Sets the light font on the container view; each row's delegate sets its own font when it
    // binds.
    TypefaceHelper.getInstance().setTypeface(mContainer, R.string.font_light);
  }

  /**
   * Runs on every resume, not only after creation, so the screen name is sent each time this
   * screen returns to the front.
   */
  @Override public void onResume() {
    super.onResume();
    sentScreenName("Settings/Changelog");
  }

  /**
   * The newest release comes first, and list order is screen order. To add a release, add a
   * ChangelogHeader followed by one ChangelogContent per change. For example, a header plus two
   * content items gives three rows, and only the first uses the bold header style.
   */
  private List<DisplayableItem> getLog() {
    List<DisplayableItem> result = new ArrayList<>();
    result.add(new ChangelogHeader("Versi 2.0.2 Desember 05, 2019"));
    result.add(new ChangelogContent("Update: Push Notif"));
    result.add(new ChangelogHeader("Versi 2.0.1 November 01, 2019"));
    result.add(new ChangelogContent("New: Push Notif"));
    result.add(new ChangelogHeader("Versi 2.0 Agustus 20, 2018"));
    result.add(new ChangelogContent("Fix: Minor bug"));
    result.add(new ChangelogHeader("Versi 1.9 Agustus 08, 2018"));
    result.add(new ChangelogContent("Fix: Minor bug"));
    result.add(new ChangelogHeader("Versi 1.8 Mei 30, 2018"));
    result.add(new ChangelogContent("New: Pembayaran melalui virtual account"));
    result.add(new ChangelogHeader("Versi 1.7 Mei 08, 2018"));
    result.add(new ChangelogContent("New: Pembayaran Gopay"));
    result.add(new ChangelogHeader("Versi 1.6 Februari 05, 2018"));
    result.add(new ChangelogContent("Fix: Minor Bug"));
    result.add(new ChangelogHeader("Versi 1.5 November 14, 2017"));
    result.add(new ChangelogContent("Fix: Minor Bug"));
    result.add(new ChangelogHeader("Versi 1.4 November 11, 2017"));
    result.add(new ChangelogContent("Fix: Minor Bug"));
    result.add(new ChangelogHeader("Versi 1.3 Februari 21, 2017"));
    result.add(new ChangelogContent("Fix: Minor Bug"));
    result.add(new ChangelogHeader("Versi 1.2 Februari 01, 2017"));
    result.add(new ChangelogContent("New: History booking"));
    result.add(new ChangelogContent("Update: Some UI"));
    result.add(new ChangelogHeader("Versi 1.1 Desember 08, 2016"));
    result.add(new ChangelogContent("Bug: Fix timeout"));
    result.add(new ChangelogContent("Bug: Fix force close below lollipop"));
    result.add(new ChangelogHeader("Versi 1.0 Juni 01, 2016"));
    result.add(new ChangelogContent("New: App Intro"));
    result.add(new ChangelogContent("New: Check Update"));
    result.add(new ChangelogContent("New: Reservasi pulang pergi"));
    result.add(new ChangelogContent("Update: UX"));
    result.add(new ChangelogContent("Update: Resources"));
    result.add(new ChangelogContent("Update: Encode url"));
    result.add(new ChangelogContent("Update: Payment channel"));
    result.add(new ChangelogContent("Bug: Fix minor bug"));
    return result;
  }
}
