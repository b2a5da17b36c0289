/*
 * Shows the user's booking history from the server and lets them look up one booking by its code.
 * Each request is signed with the email (and for history the phone) of the first stored User, sent
 * through ConnectionFragment with a type tag, and answered later through EventBus as a
 * ConnectionFragmentEvent. onEvent uses the reply's status and tag to choose a branch. The
 * fragment is subscribed only between onResume and onPause, so a reply that arrives while it is
 * paused does not reach it. A static mInstance holds the most recently created instance.
 */
package com.veltanix.android.xtrans.feature.booking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;
import com.veltanix.android.xtrans.feature.reservasi.konfirmasi.HistoryListRealm;
import com.veltanix.android.xtrans.feature.user.User;
import com.veltanix.android.xtrans.models.ConnectionFragmentEvent;
import com.veltanix.android.xtrans.models.History;
import com.veltanix.android.xtrans.networks.ConnectionFragment;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.utils.DialogFactory;
import com.veltanix.android.xtrans.widgets.DividerItemDecorationPadding;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;

public class ListBookingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * newInstance always replaces this with a fresh fragment, while getInstance creates one only
     * when none exists, so the two can return different objects over time.
     */
    private static ListBookingFragment mInstance;
    private RecyclerView mRecyclerView;
    private ArrayList<HistoryListRealm> mHistoryList;
    private ArrayList<History> mHistories;
    private HistoryAdapter2 mHistoryAdapter;
    private LoadingIndicator mLoadingIndicator;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmpty;

    private ImageView mLabel;

    private RelativeLayout rootView;

    private ProgressDialog pDialog;

    public static ListBookingFragment newInstance() {
        mInstance = new ListBookingFragment();
        return mInstance;
    }
    /**
     * Holds what setLoadingIndicator returned in the failure and reply paths. The offline branch
     * of requestHistory touches the indicator only when this is true.
     */
    private boolean isProgress = false;

    public static synchronized ListBookingFragment getInstance() {
        if (mInstance == null) mInstance = new ListBookingFragment();
        return mInstance;
    }

    private CariTravel mCariTravel;

    /**
     * initViews also sends the first history request, so the view must exist before any reply can
     * be applied to it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_booking, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the request is sent lets this fragment receive the reply. onPause
        // unregisters it to balance this call on every resume.
        EventBus.getDefault().register(this);
        // Empties the local list before the list is requested again.
        mHistoryList.clear();
        requestHistory(false);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
    }

    /**
     * Binds the views, sets up a vertical list with divider decoration, and sends the first
     * history request with isLoading true. That shows the central loading indicator rather than
     * the swipe spinner.
     */
    private void initViews(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mLoadingIndicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
        mEmpty = (TextView) view.findViewById(R.id.et_not_found);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        mLabel = (ImageView) view.findViewById(R.id.label);

        rootView = (RelativeLayout) view.findViewById(R.id.main_container);

        mHistoryList = new ArrayList<>();
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecorationPadding(getActivity(), R.drawable.divider));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // A single dialog is created per view and reused by every CekBooking call.
        pDialog = new ProgressDialog(getActivity());

        // onResume sends another history request with isLoading false, so a first display can
        // issue two GET_HISTORY requests.
        requestHistory(true);

    }

    /**
     * Called by the swipe gesture. It passes false so that the swipe spinner is the progress cue,
     * and onEvent or the failure paths stop it.
     */
    @Override
    public void onRefresh() {
        mHistoryList.clear();
        requestHistory(false);
    }

    /**
     * Copies every stored HistoryListRealm row into mHistoryList and reverses the order the query
     * returned. Only when at least one row exists does it attach mHistoryAdapter and hide the
     * empty text; with zero rows the view is left as it was.
     */
    private void getHistory(boolean isLoading) {
        // A false flag means the call came from a swipe or resume, so the swipe spinner is stopped
        // here.
        if (!isLoading) mSwipeRefreshLayout.setRefreshing(false);
        RealmResults<HistoryListRealm> results = getRealm().where(HistoryListRealm.class).findAll();

        for (int i = 0; i < results.size(); i++) {
            mHistoryList.add(results.get(i));
        }

        if (results.size() > 0) {
            Collections.reverse(mHistoryList);
            mRecyclerView.setAdapter(mHistoryAdapter);
            mEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * isLoading true means a first load shown with the central indicator. False means a swipe or
     * resume, where the swipe spinner has to be stopped on failure. When offline, nothing is sent
     * and only a snackbar is shown.
     */
    public void requestHistory(boolean isLoading) {
        if (!isNetworkOn(getActivity())) {
            if (isProgress) isProgress = setLoadingIndicator(mLoadingIndicator, true);
            if (!isLoading) mSwipeRefreshLayout.setRefreshing(false);
            // The fragment can be detached when this runs, and the snackbar needs a live activity.
            if (getActivity() != null) {
                showSnackbar(rootView, R.string.message_no_network_connection, false);
            }
        } else {
            if (isLoading) setLoadingIndicator(mLoadingIndicator, true);

            // Takes the first User record, which IntroUserFragment writes with id 0. Its email and
            // phone identify whose history is fetched.
            User user = getRealm().where(User.class).findAll().get(0);

            String email = user.getEmail();
            String no_telp = user.getPhone();
            // Failures while building or sending the signed URL are logged and stop the loading
            // indicator and swipe spinner. No event is posted from here.
            try {
                TiketuxSignedUrl tiketuxSignedUrl = new TiketuxSignedUrl(getActivity(),
                    "https://api.travel-booking.example/v2/reservasi/history.json");
                tiketuxSignedUrl.addParam("agen", "XTR");
                tiketuxSignedUrl.addParam("email", email);
                tiketuxSignedUrl.addParam("no_telp", no_telp);
                Debug.i("History", tiketuxSignedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1));
                // The "GET_HISTORY" tag comes back as the event type and is what onEvent matches
                // to route this reply.
                ConnectionFragment.getInstance(getActivity())
                    .GET(tiketuxSignedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "GET_HISTORY");
            } catch (Exception e) {
                mSwipeRefreshLayout.setRefreshing(false);
                isProgress = setLoadingIndicator(mLoadingIndicator, false);
                Debug.e(e.getMessage());
            }

        }
    }

    /**
     * Looks up one booking by code. The progress dialog cannot be cancelled by the user. It is
     * dismissed by onEvent, or at once when the request cannot be sent.
     */
    public void CekBooking(String kode) {
        if (!isNetworkOn(getActivity())) {
            if (getActivity() != null) {
                showSnackbar(rootView, R.string.message_no_network_connection, false);
            }
        } else {
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage("Loading ...");
            pDialog.show();

            User user = getRealm().where(User.class).findAll().get(0);
            String email = user.getEmail();
            try {
                TiketuxSignedUrl tiketuxSignedUrl = new TiketuxSignedUrl(getActivity(),
                    "https://api.travel-booking.example/v2/reservasi/cek.json");
                tiketuxSignedUrl.addParam("kode", kode);
                tiketuxSignedUrl.addParam("email", email);
                // The "CEK_BOOKING" tag routes the reply in onEvent. The log line after it runs
                // only when sending did not throw.
                ConnectionFragment.getInstance(getActivity())
                    .GET(tiketuxSignedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "CEK_BOOKING");
                Debug.i("Cek Booking", tiketuxSignedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1));
            } catch (Exception e) {
                pDialog.dismiss();
                Debug.e(e.getMessage());
            }

        }
    }

    /**
     * EventBus delivers by method name and parameter type. The branches are checked in order: OK
     * replies per tag, then ERROR for either tag, then ZERO_RESULTS per tag. Any other combination
     * of status and type is ignored.
     */
    public void onEvent(ConnectionFragmentEvent connectionFragmentEvent) {
        Debug.i("Event: " + connectionFragmentEvent.response + " - " + connectionFragmentEvent.type);
        if (connectionFragmentEvent.status.equals("OK")
            && connectionFragmentEvent.type.equals("CEK_BOOKING")) {
            try {
                // A flagBatal of 0 opens BookingActivity with the booking. Any other value, for
                // example 1, shows the cancellation message instead. A missing key makes getInt
                // throw, which is caught below and dismisses the dialog.
                int flagBatal = connectionFragmentEvent.response.getInt("flagBatal");
                if (flagBatal == 0) {
                    pDialog.dismiss();

                    Intent i = new Intent(getActivity(), BookingActivity.class);
                    // The response is passed as its string form, so BookingActivity has to parse
                    // it back.
                    i.putExtra("com.veltanix.android.tiketuxCEK_BOOKING", connectionFragmentEvent.response.toString());
                    getActivity().startActivity(i);
                } else {
                    pDialog.dismiss();
                    DialogFactory.createSimpleOkErrorDialog(getActivity(),
                        "Pemesanan sudah batal karena sudah melewati batas waktu pembayaran").show();
                }

            } catch (Exception e) {
                pDialog.dismiss();
                e.printStackTrace();
            }
        } else if (connectionFragmentEvent.status.equals("OK")
            && connectionFragmentEvent.type.equals("GET_HISTORY")) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Stops both progress cues because a history reply can follow either a first load or a
            // swipe.
            isProgress = setLoadingIndicator(mLoadingIndicator, false);
            mLabel.setVisibility(View.GONE);
            mEmpty.setVisibility(View.GONE);
            // Each successful reply builds a new adapter from the response. mHistories is
            // replaced, not appended to.
            mHistories = History.getInstance(getActivity()).render(connectionFragmentEvent.response);
            // A new adapter is built on every successful reply, so the list always shows only the
            // latest response.
            mHistoryAdapter = new HistoryAdapter2(getActivity(), this, mHistories, mCariTravel);
            mRecyclerView.setAdapter(mHistoryAdapter);
        } else if (connectionFragmentEvent.status.equals("ERROR")) {
            // ERROR covers both request types, so it dismisses the dialog and stops both progress
            // cues whichever request failed.
            pDialog.dismiss();
            mSwipeRefreshLayout.setRefreshing(false);
            isProgress = setLoadingIndicator(mLoadingIndicator, false);
            DialogFactory.createSimpleOkErrorDialog(getActivity(), connectionFragmentEvent.message).show();
        } else if (connectionFragmentEvent.status.equals("ZERO_RESULTS")
            && connectionFragmentEvent.type.equals("CEK_BOOKING")) {
            // A booking code with no result gets the same message as a cancelled booking.
            pDialog.dismiss();
            DialogFactory.createSimpleOkErrorDialog(getActivity(),
                "Pemesanan sudah batal karena sudah melewati batas waktu pembayaran").show();
        } else if (connectionFragmentEvent.status.equals("ZERO_RESULTS")
            && connectionFragmentEvent.type.equals("GET_HISTORY")) {
            // An empty history stops the progress cues and hides the label, but leaves the current
            // adapter and the empty text unchanged.
            mSwipeRefreshLayout.setRefreshing(false);
            isProgress = setLoadingIndicator(mLoadingIndicator, false);
            mLabel.setVisibility(View.GONE);
        }
    }
}
