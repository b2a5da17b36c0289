/*
 * Hosts the passenger picker for a reservation. It loads every stored passenger once into a list
 * it shares with PenumpangAdapter, appends passengers returned by PenumpangTambahActivity, and
 * deletes those confirmed in the adapter's delete dialog. The CariTravel from newInstance's
 * arguments sets the adapter's selection cap. Dialog results arrive through EventBus only between
 * onResume and onPause, while the fragment is registered. The list is built in onActivityCreated,
 * after onCreateView has set up the RecyclerView.
 */
package com.veltanix.android.xtrans.feature.reservasi.penumpang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;
import com.veltanix.android.xtrans.models.AlertDialogAction;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.utils.PreferencesManager;
import com.veltanix.android.xtrans.widgets.DividerItemDecorationPadding;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

import java.util.ArrayList;

public class PenumpangFragment extends BaseFragment implements View.OnClickListener {

    private PenumpangAdapter mPenumpangAdapter;
    private RecyclerView mRecyclerView;
    private LoadingIndicator mLoadingIndicator;
    private TextView mTextMessage;
    private FloatingActionButton mButtonTambah;
    private CariTravel mCariTravel;
    /**
     * mPenumpangArrayList becomes the adapter's own list, so rows added or removed through the
     * adapter show up here as well.
     */
    private ArrayList<PenumpangRealm> mPenumpangArrayList, mCheckList;
    private boolean isProgress = false;

    /**
     * Both values travel in the argument Bundle as Serializable, which is where initViews reads
     * them back.
     */
    public static PenumpangFragment newInstance(ArrayList<PenumpangRealm> penumpangList, CariTravel cariTravel) {
        PenumpangFragment pf = new PenumpangFragment();
        Bundle args = new Bundle();
        args.putSerializable("passengerList", penumpangList);
        args.putSerializable("cariTravel", cariTravel);
        pf.setArguments(args);
        return pf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_penumpang, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);

        // Runs after onCreateView, so initViews has already set mRecyclerView and mCariTravel.
        getPenumpang(true);
    }

    private void initViews(View view) {

        // Read during onCreateView, so mCariTravel is set before getPenumpang builds the adapter.
        mCariTravel = (CariTravel) getArguments().getSerializable("cariTravel");
        mCheckList  = (ArrayList<PenumpangRealm>) getArguments().getSerializable("passengerList");
        mPenumpangArrayList = new ArrayList<>();

        mTextMessage  = (TextView) view.findViewById(R.id.message);
        mLoadingIndicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mButtonTambah = (FloatingActionButton) view.findViewById(R.id.button_tambah);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecorationPadding(getActivity(), R.drawable.divider));

        mButtonTambah.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        sentScreenName("Reservasi/Pilih penumpang");
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    private void getPenumpang(boolean progress) {
        RealmResults<PenumpangRealm> penumpangRealmList = getRealm().where(PenumpangRealm.class).findAll();
        // The query result is copied into a plain ArrayList, which lets addItem later append
        // unmanaged copies next to the stored objects.
        for (int i = 0; i < penumpangRealmList.size(); i++) {
            mPenumpangArrayList.add(penumpangRealmList.get(i));
        }

        // Passing this fragment gives the adapter's holders the resources and fragment manager
        // they need for the delete dialog.
        mPenumpangAdapter = new PenumpangAdapter(getActivity(), this, mPenumpangArrayList, mCariTravel, getRealm());
        mRecyclerView.setAdapter(mPenumpangAdapter);
        isProgress = setLoadingIndicator(mLoadingIndicator, false);
    }

    /**
     * Called through EventBus for each AlertDialogAction posted while registered; only a positive
     * answer to the delete dialog acts.
     */
    public void onEvent(AlertDialogAction event) {
        if (event.action.equals("POSITIVE") && event.type.equals("DELETE_PENUMPANG")) {
            try {
                // event.key is parsed back to the id the adapter set as the dialog key, and a
                // non-numeric key throws here before anything changes.
                RealmResults<PenumpangRealm> penumpangRealm = getRealm().where(PenumpangRealm.class)
                        .equalTo("id", Integer.valueOf(event.key)).findAll();
                // The list row is removed first, while the query still holds a live object. A
                // passenger present only as an added copy gives indexOf -1, and removeItem then
                // leaves it in place.
                mPenumpangAdapter.removeItem(penumpangRealm.first(), mPenumpangAdapter.getPassengerList().indexOf(penumpangRealm.first()));
                getRealm().beginTransaction();
                // Deletes index 0 of the id query, which is the single row with that primary key.
                penumpangRealm.deleteFromRealm(0);
                getRealm().commitTransaction();
                showSnackbar(mButtonTambah, "Penumpang berhasil dihapus", false);
            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Request code 10 ties the result back to onActivityResult.
        Intent intent = new Intent(getActivity(), PenumpangTambahActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 10);
        sentTracker(PreferencesManager.getInstance(getActivity()).getUsername() + ": Tambah penumpang", "Klik", "Tambah penumpang");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the add screen finishes without setting a result intent, and any
        // result other than OK is ignored too.
        if (requestCode == 10 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                int position = data.getIntExtra("com.veltanix.android.tiketuxPOSITION", 0);
                // The passenger arrives as a Parcelable copy, not the stored object, and is
                // appended to the end of the shared list.
                PenumpangRealm penumpangModel = data.getParcelableExtra("com.veltanix.android.tiketuxPENUMPANG");
                if (penumpangModel != null) mPenumpangAdapter.addItem(penumpangModel);
            }
        }
    }
}
