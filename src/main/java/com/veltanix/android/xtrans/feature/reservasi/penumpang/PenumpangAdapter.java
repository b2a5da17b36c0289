/*
 * Shows the stored passengers as a checkable list and keeps each row's selection flag in Realm,
 * capping how many can be picked. A tap on the CheckBox or on the row flips the passenger's
 * isSelected inside a Realm write transaction and counts every selected passenger in the shared
 * list. It then either undoes the change when over the cap or sends a name summary to
 * CariTravelFragment. Each ViewHolder gets its list, CariTravel and Fragment from
 * onBindViewHolder, so a row tap relies on the holder having been bound first. A long press opens
 * a delete dialog whose confirmation is handled by the hosting fragment's EventBus listener.
 */
package com.veltanix.android.xtrans.feature.reservasi.penumpang;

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
import com.veltanix.android.xtrans.feature.reservasi.CariTravelFragment;
import com.veltanix.android.xtrans.utils.AlertDialogFactory;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class PenumpangAdapter extends RecyclerView.Adapter<PenumpangAdapter.ViewHolder> {

    private Context context;
    /**
     * Its ispp field picks the selection cap: 0 allows up to three passengers, any other value
     * allows one.
     */
    private CariTravel mCariTravel;
    /**
     * Used for the write transaction around each selection change, since setters on stored
     * passengers need one open.
     */
    private Realm mRealm;
    private Fragment mFragment;
    /**
     * The same list object is returned by getPassengerList and handed to every holder, so a change
     * made through any click path is seen by all of them and by the fragment that passed it in.
     */
    private ArrayList<PenumpangRealm> mPenumpangs;

    public PenumpangAdapter(Context context, Fragment fragment, ArrayList<PenumpangRealm> penumpangs, CariTravel cariTravel, Realm realm) {
        this.context = context;
        mFragment = fragment;
        mPenumpangs = penumpangs;
        mCariTravel = cariTravel;
        mRealm = realm;
    }

    public ArrayList<PenumpangRealm> getPassengerList() {
        return mPenumpangs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_penumpang, null);
        return new PenumpangAdapter.ViewHolder(view, mRealm);
    }

    /**
     * Appends at the end and redraws the whole list; the fragment uses it for a passenger returned
     * from the add screen.
     */
    public void addItem(PenumpangRealm penumpang) {
        mPenumpangs.add(penumpang);
        notifyDataSetChanged();
    }

    public void removeItem(PenumpangRealm penumpang, int position) {
        // A row added since the list was loaded holds a copy, not the stored object, and stays.
        if (mPenumpangs.remove(penumpang)) notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(final PenumpangAdapter.ViewHolder holder, final int position) {

        // The holder keeps its own references because its row-tap handler runs without going
        // through the adapter.
        holder.mCariTravel = mCariTravel;
        holder.mPenumpangs = getPassengerList();
        holder.mPenumpang  = mPenumpangs.get(position);
        holder.mFragment   = mFragment;
        holder.mName.setText(mPenumpangs.get(position).getFirst_name());
        holder.mSelected.setChecked(mPenumpangs.get(position).isSelected());
        // The tag carries the passenger object so the click handlers can read it back from the
        // clicked CheckBox view.
        holder.mSelected.setTag(mPenumpangs.get(position));
        TypefaceHelper.getInstance().setTypeface(holder.mName, R.string.font_light);

        // The listener reads the holder's layout position at click time, as a row removed since
        // bind time shifts it. When the framework fires this, the CheckBox has already toggled, so
        // isChecked() is the new state.
        holder.mSelected.setOnClickListener(v -> {

            // The transaction opens before any setter, because a stored passenger can only be
            // changed inside one, and it is committed after whichever branch runs.
            mRealm.beginTransaction();
            final CheckBox checkBox = (CheckBox) v;
            final PenumpangRealm penumpang = (PenumpangRealm) checkBox.getTag();
            penumpang.setSelected(checkBox.isChecked());
            mPenumpangs.get(holder.getLayoutPosition()).setSelected(checkBox.isChecked());

            final List<String> list = new ArrayList<>();
            final ArrayList<PenumpangRealm> passengers = getPassengerList();
            // The count is taken after the toggle, so the clicked passenger is included: with ispp
            // 0 and three already chosen, a fourth tick makes the list four long.
            for (int i = 0; i < passengers.size(); i++) {
                PenumpangRealm p = passengers.get(i);
                if (p.isSelected()) list.add(p.getFirst_name());
            }

            if (mCariTravel.ispp == 0) {
                // Over the cap, the tick is undone on the view and on the object, and
                // getPassengerFromFragmentContainer is not called for this click.
                if (list.size() > 3) {
                    holder.mSelected.setChecked(false);
                    penumpang.setSelected(false);
                    passengers.get(holder.getLayoutPosition()).setSelected(false);
                } else {
                    setPassengerSelected(v, list, passengers);
                }
            } else {
                // With ispp other than 0, only one passenger may be selected, so a second tick
                // makes the list two long and is undone.
                if (list.size() > 1) {
                    holder.mSelected.setChecked(false);
                    penumpang.setSelected(false);
                    passengers.get(holder.getLayoutPosition()).setSelected(false);
                } else {
                    setPassengerSelected(v, list, passengers);
                }
            }
            mRealm.commitTransaction();
        });
    }

    @Override
    public int getItemCount() {
        return mPenumpangs.size();
    }

    /**
     * Builds the summary from the selected names. An empty list keeps the no-passenger message,
     * ["X", "Y"] gives "X, Y", and a size above three also keeps the message text.
     */
    private void setPassengerSelected(View v, List<String> list, ArrayList<PenumpangRealm> passengers) {
        String name = v.getContext().getResources().getText(R.string.message_no_passenger_selected).toString();
        switch (list.size()) {
            case 1 : name = list.get(0); break;
            case 2 : name = list.get(0) + ", " + list.get(1); break;
            case 3 : name = list.get(0) + ", " + list.get(1) + ", " + list.get(2); break;
        }
        // Passes the summary, the count and the full list (not only the selected passengers) to
        // the instance returned by the static getInstance.
        CariTravelFragment.getInstance().getPassengerFromFragmentContainer(name, list.size(), passengers);
    }

    /**
     * Row holder that is also the row's click and long-press listener; apart from the views and
     * mRealm, its fields are filled by onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ArrayList<PenumpangRealm> mPenumpangs;
        public Fragment mFragment;
        public PenumpangRealm mPenumpang;
        public TextView mName;
        public CheckBox mSelected;
        public Realm mRealm;
        public CariTravel mCariTravel;

        public ViewHolder(View itemView, Realm realm) {
            super(itemView);
            mRealm = realm;
            mName  = (TextView) itemView.findViewById(R.id.name);
            mSelected = (CheckBox) itemView.findViewById(R.id.selected);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Calling setChecked does not fire the CheckBox's click listener, so the row tap
            // repeats the toggle-and-count logic here rather than delegating to it.
            if (mSelected.isChecked()) {
                mSelected.setChecked(false);
            } else {
                mSelected.setChecked(true);
            }

            mRealm.beginTransaction();
            final PenumpangRealm penumpang = (PenumpangRealm) mSelected.getTag();
            penumpang.setSelected(mSelected.isChecked());
            // mPenumpang is the bound passenger, normally the same object as the tag, so both
            // writes set one flag.
            mPenumpang.setSelected(mSelected.isChecked());

            final List<String> list = new ArrayList<>();
            final ArrayList<PenumpangRealm> passengers = mPenumpangs;
            for (int i = 0; i < passengers.size(); i++) {
                PenumpangRealm p = passengers.get(i);
                if (p.isSelected()) list.add(p.getFirst_name());
            }

            if (mCariTravel.ispp == 0) {
                if (list.size() > 3) {
                    mSelected.setChecked(false);
                    penumpang.setSelected(false);
                    // The layout position here is the holder's own, and the revert mirrors the
                    // CheckBox path in the adapter.
                    passengers.get(getLayoutPosition()).setSelected(false);
                } else {
                    setPassengerSelected(v, list, passengers);
                }
            } else {
                if (list.size() > 1) {
                    mSelected.setChecked(false);
                    penumpang.setSelected(false);
                    passengers.get(getLayoutPosition()).setSelected(false);
                } else {
                    setPassengerSelected(v, list, passengers);
                }
            }
            mRealm.commitTransaction();
        }

        /**
         * Builds the same summary as the adapter's method; the holder is a static nested class and
         * cannot call that instance method.
         */
        private void setPassengerSelected(View v, List<String> list, ArrayList<PenumpangRealm> passengers) {
            String name = v.getContext().getResources().getText(R.string.message_no_passenger_selected).toString();
            switch (list.size()) {
                case 1 : name = list.get(0); break;
                case 2 : name = list.get(0) + ", " + list.get(1); break;
                case 3 : name = list.get(0) + ", " + list.get(1) + ", " + list.get(2); break;
            }
            CariTravelFragment.getInstance().getPassengerFromFragmentContainer(name, list.size(), passengers);
        }

        @Override
        public boolean onLongClick(View v) {
            // Ids come from PenumpangTambahActivity, which gives 0 to the first passenger stored
            // into an empty table, so that entry gets no delete dialog.
            if (mPenumpang.getId() != 0) {
                String message = mFragment.getResources().getString(R.string.message_delete_passenger) + " " +
                        mPenumpang.getFirst_name() + "?";
                AlertDialogFactory adf = AlertDialogFactory.newInstance();
                // The id travels as the dialog key, and PenumpangFragment.onEvent parses it back,
                // acting only on the DELETE_PENUMPANG type.
                adf.init(mFragment.getContext(), 1)
                        .setMessage(message)
                        .setTitle(R.string.title_attention)
                        .setPositiveButton(R.string.action_delete)
                        .setNegativeButton(R.string.dismiss_button_text)
                        .dialogKey(mPenumpang.getId())
                        .dialogType("DELETE_PENUMPANG");
                adf.show(mFragment.getFragmentManager(), "dialog");
                return true;
            }
            // On the user's own entry the long press is left unconsumed, so it acts as a tap.
            return false;
        }
    }
}
