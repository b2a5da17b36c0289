/*
 * Fills each row in onBindViewHolder from the History at that position. Tapping a row passes the
 * booking's kodeBooking to the hosting ListBookingFragment's CekBooking. HistoryAdapter follows
 * the same path but uses payment codes instead. The list given to the constructor is stored and
 * rendered as is, not copied, so changes show only after the adapter is notified.
 */
package com.veltanix.android.xtrans.feature.booking;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;
import com.veltanix.android.xtrans.feature.reservasi.konfirmasi.HistoryListRealm;
import com.veltanix.android.xtrans.models.History;
import com.veltanix.android.xtrans.utils.DateUtils;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * Like HistoryAdapter, but binds History objects into list_item_history: route, departure and
 * payment status.
 */
public class HistoryAdapter2 extends RecyclerView.Adapter<HistoryAdapter2.ViewHolder> {

  private ArrayList<History> mHistory;
  private Context context;
  private Fragment mFragment;
  private CariTravel mCariTravel;
  private Realm mRealm;

  public HistoryAdapter2(Context context, Fragment fragment,
      ArrayList<History> history, CariTravel caritravel) {
    this.context = context;
    this.mFragment = fragment;
    this.mHistory = history;
    this.mCariTravel = caritravel;
  }

  /**
   * Returns the adapter's own list instance, which each bound holder also stores.
   */
  public ArrayList<History> getHistoryList() {
    return mHistory;
  }

  public static class ViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnLongClickListener {
    public TextView mCabang;
    public TextView mKeberangkatan;
    public TextView mStatus;
    public CheckBox mSelected;
    public CariTravel mCariTravel;
    public HistoryListRealm mHistoryItem;
    private ArrayList<History> mHistoryList;
    public Fragment mFragment;

    public ViewHolder(View v, Realm realm) {
      super(v);
      mCabang = (TextView) v.findViewById(R.id.cabang);
      mKeberangkatan = (TextView) v.findViewById(R.id.keberangkatan);
      mStatus = (TextView) v.findViewById(R.id.status_pembayaran);
      // These listeners do nothing, and the long-click returns false so the event is not consumed.
      // onBindViewHolder sets a new click listener on itemView for each bound row.
      v.setOnClickListener(this);
      v.setOnLongClickListener(this);
    }

    @Override public void onClick(View v) {
    }

    @Override public boolean onLongClick(View v) {
      return false;
    }
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history, null);
    return new ViewHolder(v, mRealm);
  }

  /**
   * Status colours are resolved with the context given to the constructor, while inflation uses
   * the parent's context.
   */
  @Override public void onBindViewHolder(ViewHolder holder, final int position) {
    holder.mCariTravel = mCariTravel;
    holder.mHistoryList = getHistoryList();
    holder.mFragment = mFragment;
    // For example, cabangAsal Jakarta and cabangTujuan Bandung show as "Jakarta → Bandung".
    holder.mCabang.setText(mHistory.get(position).cabangAsal + " \u2192 " + mHistory.get(position).cabangTujuan);
    // Joins the date from DateUtils.getStringDate and the jamBerangkat text with a single space.
    holder.mKeberangkatan.setText(DateUtils.getStringDate(mHistory.get(position).tanggalBerangkat) + " " + mHistory.get(position).jamBerangkat);
    // Status label colour: cancelled, pending or paid
    if (mHistory.get(position).status.equalsIgnoreCase("Cancel"))
      holder.mStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPriceStrike));
    else if (mHistory.get(position).status.equalsIgnoreCase("Pending"))
      holder.mStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPriceUnpaid));
    else
      holder.mStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPricePaid));
    // Matching ignores case, so "cancel" and "PENDING" still get their colours. Every other value
    // gets the paid colour. The label itself shows the status text exactly as received.
    holder.mStatus.setText(mHistory.get(position).status);


    // The position is captured when the row is bound, and it selects that entry's kodeBooking on
    // click. mFragment must be a ListBookingFragment, or the cast throws when a row is tapped.
    holder.itemView.setOnClickListener(v -> {
      ((ListBookingFragment) mFragment).CekBooking
          (mHistory.get(position).kodeBooking);
    });
    // The light typeface is applied on every bind, so recycled holders are restyled too.
    TypefaceHelper.getInstance().setTypeface(holder.mCabang, R.string.font_light);
    TypefaceHelper.getInstance().setTypeface(holder.mKeberangkatan, R.string.font_light);
    TypefaceHelper.getInstance().setTypeface(holder.mStatus, R.string.font_light);
  }

  @Override public int getItemCount() {
    // An empty list gives zero rows and no bind calls.
    return mHistory.size();
  }
}
