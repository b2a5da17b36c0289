/*
 * Lists the schedules for one leg of a trip search, described by the CariTravel argument: a balik
 * of 0 loads the departure leg and 1 loads the return leg. Requests go out through Connection
 * under a tag, and their replies come back as ConnectionEvent on EventBus, which onEvent routes by
 * status and tag. Picking a schedule through changeFragment(Jadwal) writes the choice into the
 * shared CariTravel and then either opens KursiFragment at once or first requests a promo quota
 * session, whose reply fills in the promo before KursiFragment opens. When the fragment detaches,
 * the updated CariTravel is handed back to the host activity as its result.
 */
package com.veltanix.android.xtrans.feature.reservasi.jadwal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;
import com.veltanix.android.xtrans.feature.reservasi.kursi.KursiFragment;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.networks.Connection;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.DateUtils;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.widgets.DividerItemDecorationPadding;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

import cz.msebera.android.httpclient.entity.StringEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class JadwalFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set from the return value of setLoadingIndicator in onEvent and read only in the offline
     * branches of the loaders.
     */
    private boolean isProgress = false;

    /**
     * Read from the arguments in initViews and changed in place by changeFragment(Jadwal) and
     * onEvent. The same object is passed on to KursiFragment and returned in onDetach.
     */
    private CariTravel mCariTravel;
    /**
     * The schedule last picked in changeFragment(Jadwal). The PROMO_SESSION reply reads it, so it
     * must be set before a promo session is requested.
     */
    private Jadwal mJadwal;

    private ImageView mLogo;
    private TextView mTextJurusan, mTextDate;
    private LoadingIndicator mLoadingIndicator;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private ImageView mLabel;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Holds the last fragment made by newInstance or getInstance; each newInstance call replaces
     * it.
     */
    private static JadwalFragment mInstance;

    /**
     * Stores the search under the same key that initViews reads and onDetach writes back.
     */
    public static JadwalFragment newInstance(CariTravel travel) {
        mInstance = new JadwalFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("com.veltanix.android.tiketuxCARI_TRAVEL", travel);
        mInstance.setArguments(bundle);

        return mInstance;
    }

    /**
     * Returns the last created fragment. One made here has no arguments, so it needs them set
     * before its view is created, because initViews reads them.
     */
    public static synchronized JadwalFragment getInstance() {
        if (mInstance == null) {
            mInstance = new JadwalFragment();
        }
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jadwal, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);

        if (mCariTravel.balik == 0) {
            getToolbar().setTitle(R.string.toolbar_schedule_depart);
            getJadwal(true);
        } else if (mCariTravel.balik == 1) {
            getToolbar().setTitle(R.string.toolbar_schedule_return);
            getJadwalPulang(true);
        }
    }

    private void initViews(View view) {
        // Must run before onActivityCreated, which branches on mCariTravel.balik; onCreateView
        // guarantees this order.
        mCariTravel = (CariTravel) getArguments().getSerializable("com.veltanix.android.tiketuxCARI_TRAVEL");

        mLogo = (ImageView) view.findViewById(R.id.logo);
        mTextJurusan = (TextView) view.findViewById(R.id.primary);
        mTextDate = (TextView) view.findViewById(R.id.secondary);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mLabel = (ImageView) view.findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // Item heights may vary, so the RecyclerView re-measures as the adapter changes.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecorationPadding(getActivity(), R.drawable.divider));

        // A pull gesture calls onRefresh, which reloads the current leg.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connection replies only arrive while registered, so a reply that comes after onPause is
        // never handled.
        EventBus.getDefault().register(this);
        sentScreenName("Reservasi/Pilih jadwal");
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so each resume adds exactly one subscription.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Offline, it stops the swipe spinner and shows a snackbar. Online, it fills the header with
     * the departure date and the route cabang → tujuan, then sends a signed GET tagged JADWAL with
     * agent, route, date, ispp and balik. Any exception from date conversion or URL signing is
     * only logged, and no request goes out.
     */
    private void getJadwal(boolean showIndicator) {
        if (!isNetworkOn(getActivity())) {
            if (isProgress) {
                isProgress = setLoadingIndicator(mLoadingIndicator, true);
            }

            if (!showIndicator) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            mSwipeRefreshLayout.setRefreshing(false);
            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {
            if (showIndicator) setLoadingIndicator(mLoadingIndicator, true);

            try {
                // tgl_berangkat is a long turned into a Date. This one Date feeds both the header
                // and the tanggal parameter, so the two always agree.
                Date date_berangkat = DateUtils.longToDate(mCariTravel.tgl_berangkat);
                mTextDate.setText(DateUtils.getDateFormatCard(date_berangkat));
                mTextJurusan.setText(mCariTravel.cabang + " \u2192 " + mCariTravel.tujuan);

                TiketuxSignedUrl mTiketuxSignedUrl = new TiketuxSignedUrl(getActivity(), "https://api.travel-service.example/v2/jadwal.json");
                mTiketuxSignedUrl.addParam("agen", mCariTravel.kode_agen);
                mTiketuxSignedUrl.addParam("jurusan", mCariTravel.id_jurusan);
                mTiketuxSignedUrl.addParam("tanggal", DateUtils.getStringDate(date_berangkat));
                mTiketuxSignedUrl.addParam("ispp", mCariTravel.ispp);
                mTiketuxSignedUrl.addParam("balik", mCariTravel.balik);
                Debug.i(mTiketuxSignedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1));
                // The reply arrives later as a ConnectionEvent of type JADWAL in onEvent.
                Connection.getInstance(getActivity()).GET(mTiketuxSignedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "JADWAL");
            } catch (Exception e) {
                Debug.e("catch", e.getMessage());
            }
        }
    }

    /**
     * Works like getJadwal but uses tgl_pulang and shows the reversed route tujuan → cabang. It
     * uses the same endpoint and the same JADWAL tag, so onEvent handles both legs the same way.
     */
    private void getJadwalPulang(boolean showIndicator) {
        if (!isNetworkOn(getActivity())) {
            if (isProgress) isProgress = setLoadingIndicator(mLoadingIndicator, true);
            if (!showIndicator) mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);
            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {
            if (showIndicator) setLoadingIndicator(mLoadingIndicator, true);

            try {
                Date date_pulang = DateUtils.longToDate(mCariTravel.tgl_pulang);
                mTextDate.setText(DateUtils.getDateFormatCard(date_pulang));
                mTextJurusan.setText(mCariTravel.tujuan + " \u2192 " + mCariTravel.cabang);

                TiketuxSignedUrl mTiketuxSignedUrl = new TiketuxSignedUrl(getActivity(), "https://api.travel-service.example/v2/jadwal.json");
                mTiketuxSignedUrl.addParam("agen", mCariTravel.kode_agen);
                mTiketuxSignedUrl.addParam("jurusan", mCariTravel.id_jurusan);
                mTiketuxSignedUrl.addParam("tanggal", DateUtils.getStringDate(date_pulang));
                mTiketuxSignedUrl.addParam("ispp", mCariTravel.ispp);
                mTiketuxSignedUrl.addParam("balik", mCariTravel.balik);
                Debug.i(mTiketuxSignedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1));
                Connection.getInstance(getActivity()).GET(mTiketuxSignedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "JADWAL");
            } catch (Exception e) {
                Debug.e("catch", e.getMessage());
            }
        }
    }

    /**
     * Reserves promo quota for the chosen schedule with a signed POST tagged PROMO_SESSION. Its
     * reply drives the rest of the selection in onEvent.
     */
    private void getPromoSession(boolean showIndicator, String kode_jadwal, String kuota_id) {
        if (!isNetworkOn(getActivity())) {
            if (isProgress) isProgress = setLoadingIndicator(mLoadingIndicator, true);
            if (!showIndicator) mSwipeRefreshLayout.setRefreshing(false);
            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {
            if (showIndicator) setLoadingIndicator(mLoadingIndicator, true);

            try {
                TiketuxSignedUrl mTiketuxSignedUrl = new TiketuxSignedUrl(getActivity(), "https://api.travel-service.example/v2/jadwal/promosession.json");
                mTiketuxSignedUrl.addParam("kode_jadwal", kode_jadwal);
                mTiketuxSignedUrl.addParam("kuota_id", kuota_id);
                // The parameters are signed into the request body, and the POST goes to the plain,
                // unsigned URL.
                StringEntity params = new StringEntity(mTiketuxSignedUrl.getSignedPost(TiketuxSignedUrl.AUTH_LEVEL_1));

                Connection.getInstance(getActivity()).POST(getActivity(), "https://api.travel-service.example/v2/jadwal/promosession.json", params, "PROMO_SESSION");
            } catch (Exception e) {
                Debug.e("catch", e.getMessage());
            }
        }
    }

    /**
     * Every reply first clears both the loading indicator and the swipe spinner, whatever its
     * status. After that, only an OK reply with type JADWAL or PROMO_SESSION changes state, and
     * statuses other than OK, ERROR and ZERO_RESULTS are ignored.
     */
    public void onEvent(ConnectionEvent event) {
        isProgress = setLoadingIndicator(mLoadingIndicator, false);
        mSwipeRefreshLayout.setRefreshing(false);

        if (event.status.equals("OK")) {
            if (event.type.equals("JADWAL")) {
                // Each reply builds a new adapter, so a refresh replaces the whole list instead of
                // merging into it.
                ArrayList<Jadwal> mList = Jadwal.getInstance(getActivity()).render(event.response);
                mAdapter = new JadwalAdapter(getActivity(), mList);
                mRecyclerView.setAdapter(mAdapter);

                Glide.with(getActivity()).load(mCariTravel.logo_agen_small).into(mLogo);

            } else if (event.type.equals("PROMO_SESSION")) {
                try {
                    // Any exception in this block, such as a missing response field, is caught and
                    // logged, and the seat screen then does not open.
                    Debug.i("Promo session: " + event.response.getString("messages"));

                    // Promo is checked before promopp, in the same order as
                    // changeFragment(Jadwal), so the stored code belongs to the promo whose quota
                    // was requested. The departure leg stores its code in promo, the return leg in
                    // promo_pulang, and both legs share kuota_session.
                    if (mCariTravel.balik == 0) {

                        if (mJadwal.promo != null) {
                            mCariTravel.promo = mJadwal.promo.kode;
                            mCariTravel.kuota_session = event.response.getString("session_code");

                        } else if (mJadwal.promopp != null) {
                            mCariTravel.promo = mJadwal.promopp.kode;
                            mCariTravel.kuota_session = event.response.getString("session_code");
                        }

                    } else if (mCariTravel.balik == 1) {

                        if (mJadwal.promo != null) {
                            mCariTravel.promo_pulang = mJadwal.promo.kode;
                            mCariTravel.kuota_session = event.response.getString("session_code");

                        } else if (mJadwal.promopp != null) {
                            mCariTravel.promo_pulang = mJadwal.promopp.kode;
                            mCariTravel.kuota_session = event.response.getString("session_code");
                        }
                    }

                    // Navigation waits until here in the quota case, so the seat screen always
                    // receives the session code.
                    changeFragment(R.id.content, KursiFragment.newInstance(mCariTravel, mJadwal));
                } catch (Exception e) {
                    Debug.e("catch", e.getMessage());
                }
            }
        } else if (event.status.equals("ERROR")) {
            // ERROR shows the message sent by the server, while ZERO_RESULTS shows a fixed
            // no-schedule message.
            showSnackbar(getView(), event.message, false);
        } else if (event.status.equals("ZERO_RESULTS")) {
            showSnackbar(getView(), R.string.message_departure_schedule_not_exist, true);
        }
    }

    /**
     * Records the picked schedule in the fields for the current leg, then decides what to do with
     * any promo. A promo with a non-empty kuota_id asks for a quota session when the passengers
     * fit the quota, and otherwise opens seats without a promo code. For example, with kuota 3, 2
     * passengers request a session, while 4 passengers go straight to seats. A promo with an empty
     * kuota_id stores its code and opens seats at once.
     */
    public void changeFragment(Jadwal mJadwal) {
        // Stored before any promo session request, because the PROMO_SESSION reply reads mJadwal.
        this.mJadwal = mJadwal;

        if (mCariTravel.balik == 0) {

            mCariTravel.kode_jadwal = mJadwal.kode;
            mCariTravel.jam_berangkat = mJadwal.jam_berangkat;
            mCariTravel.harga = mJadwal.harga_tiket;

            if (mJadwal.promo != null) {
                if (!mJadwal.promo.kuota_id.equals("")) {
                    if (mCariTravel.jml_penumpang <= mJadwal.promo.kuota) {
                        getPromoSession(true, mJadwal.kode, mJadwal.promo.kuota_id);
                    } else {
                        changeFragment(R.id.content, KursiFragment.newInstance(mCariTravel, mJadwal));
                    }
                } else {
                    mCariTravel.promo = mJadwal.promo.kode;
                    changeFragment(R.id.content, KursiFragment.newInstance(mCariTravel, mJadwal));
                }

            } else if (mJadwal.promopp != null) {
                if (!mJadwal.promopp.kuota_id.equals("")) {
                    if (mCariTravel.jml_penumpang <= mJadwal.promopp.kuota) {
                        getPromoSession(true, mJadwal.kode, mJadwal.promopp.kuota_id);
                    } else {
                        changeFragment(R.id.content, KursiFragment.newInstance(mCariTravel, mJadwal));
                    }
                } else {
                    mCariTravel.promo = mJadwal.promopp.kode;
                    changeFragment(R.id.content, KursiFragment.newInstance(mCariTravel, mJadwal));
                }

            } else {
                changeFragment(R.id.content, KursiFragment.newInstance(mCariTravel, mJadwal));
            }

        } else if (mCariTravel.balik == 1) {

            // The return leg writes only the *_pulang fields, so the departure choice saved
            // earlier stays intact.
            mCariTravel.kode_jadwal_pulang = mJadwal.kode;
            mCariTravel.jam_berangkat_pulang = mJadwal.jam_berangkat;
            mCariTravel.harga_pulang = mJadwal.harga_tiket;

            if (mJadwal.promo != null) {
                if (!mJadwal.promo.kuota_id.equals("")) {
                    if (mCariTravel.jml_penumpang <= mJadwal.promo.kuota) {
                        getPromoSession(true, mJadwal.kode, mJadwal.promo.kuota_id);
                    } else {
                        changeFragment(R.id.content, KursiFragment.newInstance(mCariTravel, mJadwal));
                    }
                } else {
                    mCariTravel.promo_pulang = mJadwal.promo.kode;
                    changeFragment(R.id.content, KursiFragment.newInstance(mCariTravel, mJadwal));
                }

            } else if (mJadwal.promopp != null) {
                if (!mJadwal.promopp.kuota_id.equals("")) {
                    if (mCariTravel.jml_penumpang <= mJadwal.promopp.kuota) {
                        getPromoSession(true, mJadwal.kode, mJadwal.promopp.kuota_id);
                    } else {
                        changeFragment(R.id.content, KursiFragment.newInstance(mCariTravel, mJadwal));
                    }
                } else {
                    mCariTravel.promo_pulang = mJadwal.promopp.kode;
                    changeFragment(R.id.content, KursiFragment.newInstance(mCariTravel, mJadwal));
                }

            } else {
                changeFragment(R.id.content, KursiFragment.newInstance(mCariTravel, mJadwal));
            }
        }

        // Log the selected schedule details
        String rows[][] = {
                { "kode_jadwal ", ":", mCariTravel.kode_jadwal },
                { "jam_berangkat ", ":", mCariTravel.jam_berangkat },
                { "harga_tiket", ":", String.valueOf(mCariTravel.harga) },
                { "promo", ":", mCariTravel.promo },
                { "kode_jadwal_pulang ", ":", mCariTravel.kode_jadwal_pulang },
                { "jam_berangkat_pulang ", ":", mCariTravel.jam_berangkat_pulang },
                { "harga_tiket_pulang ", ":", String.valueOf(mCariTravel.harga_pulang) },
                { "promo_pulang ", ":", mCariTravel.promo_pulang }
        };

        // Logs each cell on its own line, including the ":" separators, so the 8 rows give 24
        // lines. Both legs are logged whatever the value of balik, and unset values print as null.
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < rows[i].length; j++) {
                Debug.i(" + " + rows[i][j]);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (mCariTravel.balik == 0) {
            getJadwal(true);
        } else if (mCariTravel.balik == 1) {
            getJadwalPulang(true);
        }
    }

    @Override
    public void onDetach() {
        // Whenever the fragment detaches, the host activity gets RESULT_OK with the CariTravel as
        // changed by any selection so far.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.veltanix.android.tiketuxCARI_TRAVEL", mCariTravel);
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        super.onDetach();
    }
}
