/*
 * RecyclerView adapter that shows HistoryListRealm entries, one row each with payment code, date,
 * route and departure time. onBindViewHolder copies the row's entry and the shared references into
 * the holder. It also sets a click handler that asks the hosting ListBookingFragment to check the
 * booking by that row's payment code. The list given to the constructor is stored as is, not
 * copied, so later changes to it appear only once the adapter is notified.
 */
package com.veltanix.android.xtrans.feature.booking;

import android.content.Context;
import android.support.v4.app.Fragment;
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

import io.realm.Realm;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

  private ArrayList<HistoryListRealm> mHistory;
  private Context context;
  private Fragment mFragment;
  private CariTravel mCariTravel;
  private Realm mRealm;

  public HistoryAdapter(Context context, Fragment fragment,
      ArrayList<HistoryListRealm> history, CariTravel caritravel, Realm realm) {
    this.context = context;
    this.mFragment = fragment;
    this.mHistory = history;
    this.mCariTravel = caritravel;
    this.mRealm = realm;
  }

  /**
   * Returns the same list instance the adapter renders, and each bound holder also keeps a
   * reference to it.
   */
  public ArrayList<HistoryListRealm> getHistoryList() {
    return mHistory;
  }

  public static class ViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnLongClickListener {
    public TextView mName;
    public TextView mTgl;
    public TextView mJurusan;
    public TextView mJamBerangkat;
    public CheckBox mSelected;
    public CariTravel mCariTravel;
    public HistoryListRealm mHistoryItem;
    private ArrayList<HistoryListRealm> mHistoryList;
    public Fragment mFragment;
    public Realm mRealm;

    public ViewHolder(View v, Realm realm) {
      super(v);
      mRealm = realm;
      mName = (TextView) v.findViewById(R.id.name);
      mTgl = (TextView) v.findViewById(R.id.tanggal);
      mJurusan = (TextView) v.findViewById(R.id.jurusan);
      mJamBerangkat = (TextView) v.findViewById(R.id.jam_berangkat);
      // These listeners do nothing, and the long-click returns false so the event is not consumed.
      // onBindViewHolder replaces the click listener on itemView each time a row is bound.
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
    // The Realm handed to the constructor is passed to every new holder.
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history_realm, null);
    return new ViewHolder(v, mRealm);
  }

  @Override public void onBindViewHolder(ViewHolder holder, final int position) {
    holder.mCariTravel = mCariTravel;
    holder.mHistoryList = getHistoryList();
    holder.mHistoryItem = mHistory.get(position);
    holder.mFragment = mFragment;
    holder.mName.setText(mHistory.get(position).getKodePembayaran());
    holder.mTgl.setText(mHistory.get(position).getTanggal());
    holder.mJurusan.setText(mHistory.get(position).getJurusan());
    holder.mJamBerangkat.setText(mHistory.get(position).getJamBerangkat());

    // This lambda replaces the holder's own click listener. It captures the position at bind time,
    // so a click reads the entry at that index. mFragment must be a ListBookingFragment, or the
    // cast throws when the row is tapped.
    holder.itemView.setOnClickListener(v -> {
      ((ListBookingFragment) mFragment).CekBooking(mHistory.get(position).getKodePembayaran());
    });
    // The light typeface is set on each bind, so recycled holders get it as well.
    TypefaceHelper.getInstance().setTypeface(holder.mName, R.string.font_light);
    TypefaceHelper.getInstance().setTypeface(holder.mTgl, R.string.font_light);
    TypefaceHelper.getInstance().setTypeface(holder.mJurusan, R.string.font_light);
    TypefaceHelper.getInstance().setTypeface(holder.mJamBerangkat, R.string.font_light);
  }

  @Override public int getItemCount() {
    // An empty list gives zero rows, so onBindViewHolder is never called.
    return mHistory.size();
  }
}
