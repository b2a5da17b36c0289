/*
 * Screen that lists one agent's branch offices and hands a tapped branch back to the search screen
 * through the adapter. The agent code travels through the fragment arguments. A signed GET tagged
 * "CABANG" is sent when the activity is created and on swipe-to-refresh. The reply arrives as a
 * ConnectionEvent on the EventBus, which is registered only between onResume and onPause, and
 * onEvent then rebuilds the adapter. isProgress and the two spinners are reset on every event.
 */
package com.veltanix.android.xtrans.feature.reservasi.cabang;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

public class CabangFragment extends BaseFragment
		implements SwipeRefreshLayout.OnRefreshListener {

	private StickyRecyclerHeadersDecoration mHeadersDecor;
	private CabangAdapter mAdapter;
	private RecyclerView mRecyclerView;
	private ImageView mLabel;
	private LoadingIndicator mLoadingIndicator;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Mirrors whether the center loading indicator is shown, taking the value setLoadingIndicator
	 * returns.
	 */
	private boolean isProgress = false;
	private String kodeAgent;

	public CabangFragment() { /*Empty*/ }

	/**
	 * The argument key must match the one read in initViews.
	 */
	public static CabangFragment newInstance(String kodeAgent) {
		CabangFragment fragment = new CabangFragment();
		Bundle args = new Bundle();
		args.putString("com.veltanix.android.tiketuxkodeAgent", kodeAgent);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cabang, null);
		initViews(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);

		// The first load shows the center indicator; refreshes pass false and rely on the swipe
		// spinner instead.
		getCabang(true, kodeAgent);
	}

	private void initViews(View view) {

		// Requires creation through newInstance; with the plain constructor getArguments() returns
		// null here.
		kodeAgent = getArguments().getString("com.veltanix.android.tiketuxkodeAgent");

		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		mLabel = (ImageView) view.findViewById(R.id.label);
		mLoadingIndicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		mAdapter = new CabangAdapter();
		mHeadersDecor = new StickyRecyclerHeadersDecoration(mAdapter);

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.addItemDecoration(
				new DividerItemDecorationPadding(getActivity(), R.drawable.divider));
		mRecyclerView.addItemDecoration(mHeadersDecor);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

		// Sticky headers are cached by the decoration, so a full data-change notification forces
		// header ids and views to be recomputed.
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

		/**
		 * Register with Event Bus
		 */
		EventBus.getDefault().register(this);

		// Registration here pairs with the unregister in onPause, so onEvent runs only while the
		// fragment is resumed.
		sentScreenName("Reservasi/Pilih keberangkatan");
	}

	@Override
	public void onPause() {
		/**
		 * UnRegister with Event Bus
		 */
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	private void getCabang(boolean showIndicator, String kodeAgent) {

		// Offline: the center indicator is hidden, the swipe spinner is stopped only for refresh
		// calls (which started it), and a snackbar reports the missing network.
		if (!isNetworkOn(getActivity())) {

			if (isProgress) {
				isProgress = setLoadingIndicator(mLoadingIndicator, false);
			}

			isProgress = setLoadingIndicator(mLoadingIndicator, false);
			if (!showIndicator) {
				mSwipeRefreshLayout.setRefreshing(false);
			}

			showSnackbar(getView(), R.string.message_no_network_connection, false);
		} else {
			if (showIndicator) {
				setLoadingIndicator(mLoadingIndicator, true);
			}

			try {
				TiketuxSignedUrl url = new TiketuxSignedUrl(getActivity(),
						"https://api.travel.example/v2/agen/cabang.json");
				// The agent code is the only query parameter; the "CABANG" tag lets onEvent pick
				// this reply out of other ConnectionEvents.
				url.addParam("kode", kodeAgent);
				Connection.getInstance(getActivity()).GET(url.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "CABANG");
			} catch (Exception e) {
				Debug.e("catch", e.getMessage());
			}
		}
	}

	/**
	 * Called for every ConnectionEvent, whatever its type, so both spinners are cleared first;
	 * only an OK event of type "CABANG" replaces the list, and any other leaves the current rows.
	 */
	public void onEvent(ConnectionEvent event) {

		isProgress = setLoadingIndicator(mLoadingIndicator, false);
		mSwipeRefreshLayout.setRefreshing(false);

		if (event.status.equals("OK") && event.type.equals("CABANG")) {

			if (mAdapter != null) {
				mAdapter.clear();
			}

			// Rows are copied field by field into new objects and inserted at index i after
			// clear(), so the list keeps the server's order.
			ArrayList<Cabang> arrCabang = Cabang.getInstance(getActivity()).render(event.response);

			for (int i = 0; i < arrCabang.size(); i++) {

				Cabang rowData = new Cabang();
				rowData.kota = arrCabang.get(i).kota;
				rowData.kode = arrCabang.get(i).kode;
				rowData.nama = arrCabang.get(i).nama;
				rowData.alamat = arrCabang.get(i).alamat;
				rowData.telp = arrCabang.get(i).telp;
				rowData.fax = arrCabang.get(i).fax;
				rowData.posisi = arrCabang.get(i).posisi;

				mAdapter.add(i, rowData);
			}
			// The RecyclerView gets its adapter only here, so it stays without an adapter until
			// the first successful reply.
			mRecyclerView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onRefresh() {
		getCabang(false, kodeAgent);
	}
}
