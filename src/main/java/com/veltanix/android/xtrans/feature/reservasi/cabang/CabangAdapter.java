/*
 * Shows branches as a list with sticky city headers. Each row shows the branch name and address.
 * Tapping a row passes that branch to the CariTravelFragment singleton. Header ids derived from
 * the city name decide which rows share a header, and the header view shows the city of the row it
 * is bound for.
 */
package com.veltanix.android.xtrans.feature.reservasi.cabang;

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

public class CabangAdapter extends RecyclerArrayAdapter<Cabang, RecyclerView.ViewHolder>
		implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

	public CabangAdapter() { /*Empty*/ }

	/**
	 * The view holder is an empty anonymous subclass; views are looked up by id on every bind
	 * instead of being cached.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_cabang, parent, false);
		return new RecyclerView.ViewHolder(v) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		TextView primary = (TextView) holder.itemView.findViewById(R.id.primary);
		TextView secondary = (TextView) holder.itemView.findViewById(R.id.secondary);

		primary.setText(getItem(position).nama);
		secondary.setText(getItem(position).alamat);

		TypefaceHelper.getInstance().setTypeface(primary, R.string.font_light);
		TypefaceHelper.getInstance().setTypeface(secondary, R.string.font_light);

		// The listener captures the position at bind time and re-reads the item on click; the
		// selected branch goes straight to CariTravelFragment.getInstance().
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CariTravelFragment.getInstance().getCabangFromFragmentContainer(getItem(position));
			}
		});
	}

	/**
	 * Rows with equal ids share one sticky header, so equal kota values group together. Letters
	 * match case-insensitively, so "Bandung" and "BANDUNG" match.
	 */
	@Override
	public long getHeaderId(int position) {
		long headerId = 0;

		// Header id is the hash of the upper-cased city name, kept non-negative (a negative id
		// means no header); long names use only the first word
		if (getItem(position).kota.length() > 20) {
			headerId = getItem(position).kota.split(" ")[0].toUpperCase().hashCode() & 0xffffffffL;
		} else {
			headerId = getItem(position).kota.toUpperCase().hashCode() & 0xffffffffL;
		}

		return headerId;
	}

	/**
	 * Header views use their own layout but are also bare anonymous holders, bound in
	 * onBindHeaderViewHolder.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_header, parent, false);
		return new RecyclerView.ViewHolder(v) {
		};
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		TextView headerTextView = (TextView) holder.itemView.findViewById(R.id.primary);
		TypefaceHelper.getInstance().setTypeface(headerTextView, R.string.font_light);
		// The header text is the full kota of the row, so long names that were grouped by first
		// word show the first row's full name.
		headerTextView.setText(getItem(position).kota);
	}
}
