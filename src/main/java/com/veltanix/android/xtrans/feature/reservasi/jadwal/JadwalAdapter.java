/*
 * Turns each Jadwal in a list into a list_item_jadwal row: the first line shows departure time and
 * free seats, the second and third lines show the price, and an icon marks a sale.
 * onBindViewHolder picks the price layout from promo first, then promopp, then the plain fare, and
 * records the row on its ViewHolder. The holder listens for taps and hands a row that still has
 * free seats to JadwalFragment.getInstance().changeFragment.
 */
package com.veltanix.android.xtrans.feature.reservasi.jadwal;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.utils.StringUtils;

import java.util.ArrayList;

public class JadwalAdapter extends RecyclerView.Adapter<JadwalAdapter.ViewHolder>{
    /**
     * Holds the caller's list itself, not a copy; getItemCount and onBindViewHolder read it
     * directly, so it must not be null.
     */
    private ArrayList<Jadwal> mJadwals;
    private Context mContext;

    public JadwalAdapter(Context context, ArrayList<Jadwal> jadwal){
        this.mContext = context;
        this.mJadwals = jadwal;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_jadwal, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Jadwal jadwal = mJadwals.get(position);
        // Free seats are total minus booked, for example 12 - 9 = 3; onClick repeats the same
        // calculation.
        int sisaKursi = jadwal.jumlah_kursi - jadwal.jumlah_booking;
        String harga = StringUtils.toRupiahFormat(String.valueOf(jadwal.harga_tiket));
        // Resource labels stay plain while the departure time and the free-seat count are wrapped
        // in bold orange font tags.
        String jadwalHtml = mContext.getResources().getString(R.string.clock) + " "
                + "<font color='#FF9800'><b>" + jadwal.jam_berangkat + "</b></font> "
                + mContext.getResources().getString(R.string.available) + " "
                + "<font color='#FF9800'><b>" + sisaKursi + "</b></font> "
                + mContext.getResources().getString(R.string.seat);

        holder.mJadwal = jadwal;
        holder.mPrimary.setText(Html.fromHtml(jadwalHtml), TextView.BufferType.SPANNABLE);
        // reset state left over from a recycled view
        holder.mSale.setVisibility(View.VISIBLE);
        holder.mSecondary.setPaintFlags(holder.mSecondary.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // promo wins when both are set; promopp is shown only when promo is null.
        if(jadwal.promo != null){
            // hargaPromo is the price after the deduction. For example, 150000 - 25000 = 125000 is
            // formatted as the promo price.
            int hargaPromo = jadwal.harga_tiket - jadwal.promo.potongan;
            // Case choice: an empty kuota_id with an empty kursi shows a struck-out fare plus the
            // promo price; an empty kuota_id with a kursi value shows a range. A kuota_id with
            // kuota 0 shows the plain fare; any other kuota shows a range.
            if(jadwal.promo.kuota_id.equals("")) {
                if (jadwal.promo.kursi.equals("")) {
                    String promo = StringUtils.toRupiahFormat(String.valueOf(hargaPromo));
                    String hargaCoretHtml = "<font color='#f44336'><strike>" + harga + "</strike></font>";
                    String hargaPromoHtml = "<font color='#8bc34a'><b>" + promo + "</b></font>";

                    holder.mSecondary.setText(Html.fromHtml(hargaCoretHtml), TextView.BufferType.SPANNABLE);
                    holder.mThird.setText(Html.fromHtml(hargaPromoHtml), TextView.BufferType.SPANNABLE);
                    // The strike flag was cleared at the top of this method, so only rows reaching
                    // this line keep the strikethrough.
                    holder.mSecondary.setPaintFlags(holder.mSecondary.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.mSale.setImageResource(R.drawable.ic_sale);
                } else {
                    String promo = StringUtils.toRupiahFormat(String.valueOf(hargaPromo));
                    // The range puts the lower promo price first, for example the 125000 promo
                    // then the 150000 fare, both formatted by toRupiahFormat.
                    String rentangHargaHtml = "<font color='#8bc34a'>" + promo + " - " + harga + "</b></font>";

                    holder.mSecondary.setText(Html.fromHtml(rentangHargaHtml), TextView.BufferType.SPANNABLE);
                    holder.mThird.setText("");
                    holder.mSale.setImageResource(R.drawable.ic_sale);
                }
            }
            else{
                // A used-up quota is shown exactly like a row with no promo: plain fare and no
                // icon.
                if(jadwal.promo.kuota == 0){
                    String hargaHtml = "<font color='#8bc34a'>" + harga + "</b></font>";
                    holder.mSecondary.setText(Html.fromHtml(hargaHtml), TextView.BufferType.SPANNABLE);
                    holder.mThird.setText("");
                    holder.mSale.setImageResource(R.drawable.ic_nonsale);
                    // GONE also frees the icon's space; the next bind sets it VISIBLE again before
                    // choosing a case.
                    holder.mSale.setVisibility(View.GONE);
                }
                else{
                    String promo = StringUtils.toRupiahFormat(String.valueOf(hargaPromo));
                    String rentangHargaHtml = "<font color='#8bc34a'>" + promo + " - " + harga + "</b></font>";

                    holder.mSecondary.setText(Html.fromHtml(rentangHargaHtml), TextView.BufferType.SPANNABLE);
                    holder.mThird.setText("");
                    holder.mSale.setImageResource(R.drawable.ic_sale);
                }
            }
        }else if(jadwal.promopp != null){
            int hargaPromo = jadwal.harga_tiket - jadwal.promopp.potongan;
            if(jadwal.promopp.kuota_id.equals("")) {
                if (jadwal.promopp.kursi.equals("")) {
                    String promo = StringUtils.toRupiahFormat(String.valueOf(hargaPromo));
                    String hargaCoretHtml = "<font color='#f44336'><strike>" + harga + "</strike></font>";
                    String hargaPromoHtml = "<font color='#8bc34a'><b>" + promo + "</b></font>";

                    holder.mSecondary.setText(Html.fromHtml(hargaCoretHtml), TextView.BufferType.SPANNABLE);
                    holder.mThird.setText(Html.fromHtml(hargaPromoHtml), TextView.BufferType.SPANNABLE);
                    holder.mSecondary.setPaintFlags(holder.mSecondary.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.mSale.setImageResource(R.drawable.ic_sale);
                } else {
                    String promo = StringUtils.toRupiahFormat(String.valueOf(hargaPromo));
                    String rentangHargaHtml = "<font color='#8bc34a'>" + promo + " - " + harga + "</b></font>";

                    holder.mSecondary.setText(Html.fromHtml(rentangHargaHtml), TextView.BufferType.SPANNABLE);
                    holder.mThird.setText("");
                    holder.mSale.setImageResource(R.drawable.ic_sale);
                }
            }else{
                if(jadwal.promopp.kuota == 0){
                    String hargaHtml = "<font color='#8bc34a'>" + harga + "</b></font>";
                    holder.mSecondary.setText(Html.fromHtml(hargaHtml), TextView.BufferType.SPANNABLE);
                    holder.mThird.setText("");
                    holder.mSale.setImageResource(R.drawable.ic_nonsale);
                    holder.mSale.setVisibility(View.GONE);
                }
                else{
                    String promo = StringUtils.toRupiahFormat(String.valueOf(hargaPromo));
                    String rentangHargaHtml = "<font color='#8bc34a'>" + promo + " - " + harga + "</b></font>";

                    holder.mSecondary.setText(Html.fromHtml(rentangHargaHtml), TextView.BufferType.SPANNABLE);
                    holder.mThird.setText("");
                    holder.mSale.setImageResource(R.drawable.ic_sale);
                }
            }
        }else {
            // No promotion at all: the second line shows only the formatted fare, and the third
            // line is cleared so a recycled view shows no old promo price.
            String hargaHtml = "<font color='#8bc34a'>" + harga + "</b></font>";
            holder.mSecondary.setText(Html.fromHtml(hargaHtml), TextView.BufferType.SPANNABLE);
            holder.mThird.setText("");
            holder.mSale.setImageResource(R.drawable.ic_nonsale);
            holder.mSale.setVisibility(View.GONE);
        }

        // Typefaces are set on every bind, so views rebound from recycling get the same font.
        TypefaceHelper.getInstance().setTypeface(holder.mPrimary, R.string.font_light);
        TypefaceHelper.getInstance().setTypeface(holder.mSecondary, R.string.font_light);
        TypefaceHelper.getInstance().setTypeface(holder.mThird, R.string.font_light);
    }

    @Override
    public int getItemCount() {
        return mJadwals.size();
    }

    /**
     * Looks up the four views once per inflated row and registers itself as the click listener of
     * the whole item view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView mPrimary;
        public TextView mSecondary;
        public TextView mThird;
        public ImageView mSale;
        /**
         * Replaced on each bind, so a tap always refers to the row currently on screen.
         */
        public Jadwal mJadwal;

        public ViewHolder(View v) {
            super(v);
            mPrimary = (TextView) v.findViewById(R.id.primary);
            mSecondary = (TextView) v.findViewById(R.id.secondary);
            mThird = (TextView) v.findViewById(R.id.third);
            mSale = (ImageView) v.findViewById(R.id.sale);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A fully booked row, for example 10 seats with 10 booked, gives 0 and ignores the
            // tap.
            int sisaKursi = mJadwal.jumlah_kursi - mJadwal.jumlah_booking;
            if(sisaKursi != 0)
                JadwalFragment.getInstance().changeFragment(mJadwal);
        }
    }
}
