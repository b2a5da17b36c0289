/*
 * Binds routes to rows showing the destination branch and address, and groups them under sticky
 * headers by destination city. Rows that share a header id form one group, so the list must
 * already be sorted by kotaTujuan, as JurusanFragment does with JurusanComparator. Tapping a row
 * passes its Jurusan to the shared CariTravelFragment instance.
 */
package com.veltanix.android.xtrans.feature.reservasi.jurusan;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.reservasi.CariTravelFragment;
import com.veltanix.android.xtrans.widgets.RecyclerArrayAdapter;

public class JurusanAdapter extends RecyclerArrayAdapter<Jurusan, RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_jurusan, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty subclass; its views are looked up
        // again on each bind.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        TextView mPrimaryTextView = (TextView) holder.itemView.findViewById(R.id.primary);
        TextView mSecondaryTextView = (TextView) holder.itemView.findViewById(R.id.secondary);

        mPrimaryTextView.setText(getItem(position).cabangTujuan);
        mSecondaryTextView.setText(getItem(position).alamatTujuan);

        TypefaceHelper.getInstance().setTypeface(mPrimaryTextView, R.string.font_light);
        TypefaceHelper.getInstance().setTypeface(mSecondaryTextView, R.string.font_light);

        // The item is fetched when the row is clicked, using the position captured at bind time.
        holder.itemView.setOnClickListener(v -> CariTravelFragment.getInstance().getJurusanFromFragmentContainer(getItem(position)));
    }

    // Header id is the hash of the upper-cased destination city name, kept non-negative (a
    // negative id means no header)
    @Override
    public long getHeaderId(int position) {
        // Names of more than 20 characters group by their first word only, e.g. "Jakarta Selatan
        // Timur Raya" shares a header with "Jakarta".
        if (getItem(position).kotaTujuan.length() > 20) {
            // Masking with 0xffffffffL turns the int hash into a long from 0 to 4294967295, e.g. a
            // hash of -1 becomes 4294967295; upper-casing makes "bandung" and "Bandung" share a
            // header.
            return getItem(position).kotaTujuan.split(" ")[0].toUpperCase().hashCode() & 0xffffffffL;
        } else {
            return getItem(position).kotaTujuan.toUpperCase().hashCode() & 0xffffffffL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_header, parent, false);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView mPrimaryTextView = (TextView) holder.itemView.findViewById(R.id.primary);
        TypefaceHelper.getInstance().setTypeface(mPrimaryTextView, R.string.font_light);
        // The header shows the full kotaTujuan even when its id came from the first word only.
        mPrimaryTextView.setText(getItem(position).kotaTujuan);
    }
}
