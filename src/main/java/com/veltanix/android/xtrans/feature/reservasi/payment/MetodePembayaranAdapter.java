/*
 * Feeds an expandable RecyclerView with section headers and payment rows, both held as
 * MetodePembayaran items. The header view type gets a HeaderViewHolder with an arrow and a name;
 * every other type gets a PembayaranViewHolder that shows the name, loads the logo with Glide and
 * on click calls the owning fragment's changeFragment. All positions index visibleItems, the
 * library's list of rows currently shown, so the same position points at different items as
 * sections expand or collapse.
 */
package com.veltanix.android.xtrans.feature.reservasi.payment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drivemode.android.typeface.TypefaceHelper;
import com.innodroid.expandablerecycler.ExpandableRecyclerAdapter;
import com.veltanix.android.xtrans.R;

import java.util.List;

public class MetodePembayaranAdapter extends ExpandableRecyclerAdapter<MetodePembayaranAdapter.MetodePembayaran> {

    /**
     * Only needs to differ from the library's TYPE_HEADER, because both view-type branches below
     * test against TYPE_HEADER alone.
     */
    public static final int TYPE_PEMBAYARAN = 1001;

    public class HeaderViewHolder extends ExpandableRecyclerAdapter.HeaderViewHolder {

        TextView header;

        public HeaderViewHolder(View itemView) {
            // The arrow view goes to the library's header holder, so item_header must contain
            // R.id.item_arrow.
            super(itemView, (ImageView) itemView.findViewById(R.id.item_arrow));

            header = (TextView) itemView.findViewById(R.id.item_header_name);

            TypefaceHelper.getInstance().setTypeface(header, R.string.font_light);
        }

        @Override
        public void bind(int position) {
            // Keeps the library's header binding for this position; this override only adds the
            // text.
            super.bind(position);

            header.setText(visibleItems.get(position).mNama);


        }
    }

    public class PembayaranViewHolder extends ExpandableRecyclerAdapter.ViewHolder {

        TextView name;
        ImageView img;
        RelativeLayout mItem;

        public PembayaranViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.item_name);
            img = (ImageView) itemView.findViewById(R.id.item_image);
            mItem = (RelativeLayout) itemView.findViewById(R.id.item);

            TypefaceHelper.getInstance().setTypeface(name, R.string.font_light);
        }

        /**
         * Logo strings come from the five-argument constructor; Glide loads them with the
         * adapter's context.
         */
        public void bind(int position) {
            name.setText(visibleItems.get(position).mNama);
            Glide.with(mContext)
                    .load(visibleItems.get(position).mLogo)
                    .into(img);

            // A click hands kode, name, logo and terms to the owning fragment. Only payment rows
            // reach this, since header items have no fragment set. The item is taken here, so a
            // click still picks the channel the row shows after a section above opens or closes.
            MetodePembayaran item = visibleItems.get(position);
            mItem.setOnClickListener(view -> {
                item.mFragment.changeFragment(
                        item.mKode,
                        item.mNama,
                        item.mLogo,
                        item.mTerms);
            });
        }
    }

    /**
     * The constructor used sets the type: the name-only one makes a header with logo, kode, terms
     * and fragment left null, and the five-argument one makes a TYPE_PEMBAYARAN row.
     */
    public static class MetodePembayaran extends ListItem {

        public String mNama;
        public String mLogo;
        public String mKode;
        public String mTerms;
        public MetodePembayaranFragment2 mFragment;

        public MetodePembayaran(String nama){
            super(TYPE_HEADER);
            mNama = nama;
        }

        public MetodePembayaran(String nama, String logo, String kode, String terms, MetodePembayaranFragment2 parent){
            super(TYPE_PEMBAYARAN);
            mNama = nama;
            mLogo = logo;
            mKode = kode;
            mTerms = terms;
            mFragment = parent;
        }
    }

    public MetodePembayaranAdapter(Context context, List<MetodePembayaran> items) {
        super(context);

        // Gives the whole list to the library, which derives visibleItems from it.
        setItems(items);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any type other than TYPE_HEADER gets the payment layout, so a new item type would show
        // as a payment row unless it gets its own branch here.
        if(viewType != TYPE_HEADER){
            return new PembayaranViewHolder(inflate(R.layout.item_pembayaran, parent));
        }else{
            return new HeaderViewHolder(inflate(R.layout.item_header, parent));
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The type comes from the same visible item used in onCreateViewHolder, so these casts
        // match the holder that was created.
        int viewType = getItemViewType(position);

        if(viewType != TYPE_HEADER){
            ((PembayaranViewHolder) holder).bind(position);
        }else{
            ((HeaderViewHolder) holder).bind(position);
        }
    }
}
