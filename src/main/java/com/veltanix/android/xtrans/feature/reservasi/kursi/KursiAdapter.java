package com.veltanix.android.xtrans.feature.reservasi.kursi;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.reservasi.jadwal.Jadwal;

import java.util.Arrays;
import java.util.List;

/**
 * One cell per seat of the layout, in grid order. "S" is the driver, "K" an empty cell, "B" a
 * booked seat and anything else a free seat, drawn in the promo colour when the schedule's promo
 * lists it. A chosen seat is an activated cell of the GridView.
 */
public class KursiAdapter extends BaseAdapter {

    private Context mContext;
    private List<KursiDetil> mKursiList;
    private Jadwal mJadwal;

    public KursiAdapter(Context context, List<KursiDetil> kursiList, Jadwal jadwal) {
        mContext = context;
        mKursiList = kursiList;
        mJadwal = jadwal;
    }

    @Override
    public int getCount() {
        return mKursiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mKursiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.grid_item_kursi, parent, false);
        }
        KursiDetil kursi = mKursiList.get(position);
        view.setText(kursi.no);
        if (kursi.type.equals("K")) {
            view.setText("");
            view.setBackgroundResource(0);
        } else if (kursi.type.equals("S")) {
            view.setBackgroundResource(R.drawable.kursi_sopir);
            view.setTextColor(Color.WHITE);
        } else if (kursi.type.equals("B")) {
            view.setBackgroundResource(R.drawable.kursi_booked);
            view.setTextColor(Color.WHITE);
        } else {
            view.setBackgroundResource(isPromo(kursi.no) ? R.drawable.kursi_promo : R.drawable.kursi_free);
            view.setTextColor(ContextCompat.getColorStateList(mContext, R.color.kursi_text));
        }
        return view;
    }

    /**
     * Only a promo that names its seats (no quota) marks some seats apart; promo wins over
     * promopp, as in KursiFragment's pricing.
     */
    private boolean isPromo(String no) {
        String kuotaId, kursi;
        if (mJadwal.promo != null) {
            kuotaId = mJadwal.promo.kuota_id;
            kursi = mJadwal.promo.kursi;
        } else if (mJadwal.promopp != null) {
            kuotaId = mJadwal.promopp.kuota_id;
            kursi = mJadwal.promopp.kursi;
        } else {
            return false;
        }
        return kuotaId.equals("") && !kursi.equals("") && Arrays.asList(kursi.split(",")).contains(no);
    }
}
