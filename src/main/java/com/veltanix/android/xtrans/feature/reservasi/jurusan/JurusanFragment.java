/*
 * Lists an agent's routes from one origin branch, grouped under sticky destination-city headers.
 * The first load in onActivityCreated and each swipe refresh go through getJurusan, which sends a
 * signed GET tagged "JURUSAN" through Connection. The reply arrives as a ConnectionEvent on
 * EventBus and reaches onEvent only while the fragment is registered, between onResume and
 * onPause. onEvent filters the reply by kodeCabang through Jurusan.render, sorts it and refills
 * the adapter.
 */
package com.veltanix.android.xtrans.feature.reservasi.jurusan;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.networks.Connection;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.widgets.DividerItemDecorationPadding;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class JurusanFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private StickyRecyclerHeadersDecoration mHeadersDecor;
    private JurusanAdapter mAdapter;
    private ImageView mLabel;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private TextView mMessage;
    private boolean isProgress = false;
    private LoadingIndicator mLoadingIndicator;

    /**
     * Read from the arguments in initViews: kodeAgent goes into the request, and kodeCabang
     * filters the response.
     */
    private String kodeAgent, kodeCabang;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment JurusanFragment.
     */
    public static JurusanFragment newInstance(String kodeAgent, String kodeCabang) {
        JurusanFragment fragment = new JurusanFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in initViews.
        args.putString("com.veltanix.android.tiketuxkodeAgent", kodeAgent);
        args.putString("com.veltanix.android.tiketuxkodeCabang", kodeCabang);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_jurusan, null);
        initViews(view);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);

        // Runs after onCreateView, so kodeAgent has already been read; true selects the
        // loading-indicator path.
        getJurusan(true, kodeAgent);
    }

    private void initViews(View view) {


        kodeAgent = getArguments().getString("com.veltanix.android.tiketuxkodeAgent");
        kodeCabang = getArguments().getString("com.veltanix.android.tiketuxkodeCabang");


        mMessage        = (TextView) view.findViewById(R.id.message);
        mLabel          = (ImageView) view.findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        mAdapter = new JurusanAdapter();
        // The decoration takes its header ids and header views from mAdapter.
        mHeadersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecorationPadding(getActivity(), R.drawable.divider));
        mRecyclerView.addItemDecoration(mHeadersDecor);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        // Clears the decoration's cached headers on a full data change so they follow the new
        // rows.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mHeadersDecor.invalidateHeaders();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A ConnectionEvent posted while the fragment is paused never reaches onEvent.
        EventBus.getDefault().register(this);
        sentScreenName("Reservasi/Pilih jurusan");
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * showIndicator true means the initial load with the loading indicator; false means a swipe, where
     * the swipe spinner must be stopped on failure.
     */
    private void getJurusan(boolean showIndicator, String kodeAgent) {
        if (!isNetworkOn(getActivity())) {
            // With no network, no response event will follow, so the loading state is ended here
            // and isProgress takes what setLoadingIndicator returns.
            if (isProgress) isProgress = setLoadingIndicator(mLoadingIndicator, true);
            isProgress = setLoadingIndicator(mLoadingIndicator, false);
            if (!showIndicator) mSwipeRefreshLayout.setRefreshing(false);
            showSnackbar(getView(), R.string.message_no_network_connection, true);
        } else {
            mMessage.setVisibility(View.GONE);

            if (showIndicator) setLoadingIndicator(mLoadingIndicator, true);

            try {
                // The agent code is added before signing at AUTH_LEVEL_1; the tag "JURUSAN" is
                // what onEvent checks to pick out this reply.
                TiketuxSignedUrl url = new TiketuxSignedUrl(getActivity(), "https://api.travel-service.example/v2/agen/jurusan.json");
                url.addParam("kode", kodeAgent);
                Connection.getInstance(getActivity()).GET(url.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "JURUSAN");

            } catch (Exception e) {
                // A failure building or sending the request is only logged.
                Debug.e("catch", e.getMessage());
            }
        }
    }

    /**
     * EventBus calls this for every ConnectionEvent; both spinners stop before the status and type
     * checks, so any event ends the loading state, while a non-OK status leaves the list as it
     * was.
     */
    public void onEvent(ConnectionEvent event) {
        isProgress = setLoadingIndicator(mLoadingIndicator, false);
        mSwipeRefreshLayout.setRefreshing(false);

        if (event.status.equals("OK")) {
            if (event.type.equals("JURUSAN")) {
                // Old rows are cleared before parsing, so an empty result shows the message over
                // an empty list.
                if (mAdapter != null)
                    mAdapter.clear();
                // For example, a reply with five routes, two of whose cabangAsal equals
                // kodeCabang, gives two rows.
                ArrayList<Jurusan> data = Jurusan.getInstance(getActivity()).render(event.response, kodeCabang);
                if (data.size() == 0) {
                    mMessage.setVisibility(View.VISIBLE);
                } else {
                    // Sorting first puts equal destination cities next to each other, which gives
                    // one sticky header per city.
                    Collections.sort(data, new JurusanComparator());
                    for (int i=0;i<data.size();i++) {
                        // Each parsed row is copied field by field and inserted at index i, so
                        // after the clear the adapter order equals the sorted order.
                        Jurusan rowData = new Jurusan();
                        rowData.setId(data.get(i).getId());
                        rowData.kode = data.get(i).kode;
                        rowData.kotaAsal = data.get(i).kotaAsal;
                        rowData.kotaTujuan = data.get(i).getKotaTujuan();
                        rowData.cabangAsal = data.get(i).cabangAsal;
                        rowData.cabangTujuan = data.get(i).cabangTujuan;
                        rowData.alamatAsal = data.get(i).alamatAsal;
                        rowData.alamatTujuan = data.get(i).alamatTujuan;
                        rowData.jadwal = data.get(i).jadwal;
                        rowData.hargaTiket = data.get(i).hargaTiket;
                        rowData.biayaAdmin = data.get(i).biayaAdmin;
                        mAdapter.add(i, rowData);
                    }
                }
                // Runs after every OK "JURUSAN" event, even an empty one; the same mAdapter is set
                // each time.
                mRecyclerView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void onRefresh() {
        // false marks the swipe path, so the swipe spinner rather than the loading indicator shows
        // progress.
        getJurusan(false, kodeAgent);
    }
}
