/*
 * Fetches the same payment channel list with a signed GET and shows it in a RecyclerView, grouped
 * under header rows. onActivityCreated sets up the list and sends the request, and onEvent
 * flattens the ConnectionEvent reply into header and entry items for MetodePembayaranAdapter; each
 * entry is given this fragment. The public changeFragment(kode, nama, logo, terms) writes the
 * chosen channel into the shared CariTravel and opens a terms dialog. The dialog's positive answer
 * arrives as an AlertDialogAction event and opens KonfirmasiFragment.
 */
package com.veltanix.android.xtrans.feature.reservasi.payment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;
import com.veltanix.android.xtrans.feature.reservasi.jadwal.Jadwal;
import com.veltanix.android.xtrans.feature.reservasi.konfirmasi.KonfirmasiFragment;
import com.veltanix.android.xtrans.models.AlertDialogAction;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.feature.reservasi.payment.MetodePembayaranAdapter.MetodePembayaran;
import com.veltanix.android.xtrans.networks.Connection;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.AlertDialogFactory;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.utils.PreferencesManager;
import com.veltanix.android.xtrans.widgets.CustomAnimator;
import com.veltanix.android.xtrans.widgets.DividerItemDecorationPadding;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetodePembayaranFragment2 extends BaseFragment {
    private LoadingIndicator mLoadingIndicator;
    private boolean isProgress = false, isAnimation = false;
    private LinearLayout mContent, mGroupContainer;
    /**
     * Static slot set by newInstance and by getInstance when empty, so it holds the most recently
     * created instance.
     */
    private static MetodePembayaranFragment2 mInstance;
    private CariTravel mCariTravel;
    private ScrollView mScrollView;
    private FrameLayout mMainContainer, mEditModeContainer, mSpacer;
    private CustomAnimator mCustomAnimator;
    private int mHalfHeight, statusBarColor;
    private ActionMode mActionMode;
    protected boolean isActionMode = false;
    private RecyclerView mRvMetodePembayaran;
    private MetodePembayaranAdapter mAdapter;
    /**
     * The group of the last item added. onEvent resets it for each response and compares each
     * element against it to decide when a header row is needed.
     */
    private String group = "";
    private Jadwal mJadwal;
    private View mView;

    private ArrayList<String> PromoMultiPenumpang = new ArrayList<>();
    private ArrayList<String> PromoMultiPenumpangPulang = new ArrayList<>();
    private ArrayList<MetodePembayaran> mListMetode= new ArrayList<>();

    public MetodePembayaranFragment2() {
    }

    /**
     * onActivityCreated reads the CariTravel back from these arguments, so instances from
     * getInstance or the constructor have nothing to read.
     */
    public static MetodePembayaranFragment2 newInstance(CariTravel caritravel) {
        mInstance = new MetodePembayaranFragment2();
        Bundle args = new Bundle();
        args.putSerializable("com.veltanix.android.tiketuxCARI_TRAVEL", caritravel);
        mInstance.setArguments(args);
        return mInstance;
    }

    public static synchronized MetodePembayaranFragment2 getInstance() {
        if (mInstance == null)
            mInstance = new MetodePembayaranFragment2();
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_metode_pembayaran2, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        // The screen name is prefixed with the stored username, as is the tracker label after the
        // terms are accepted.
        String username = PreferencesManager.getInstance(getActivity()).getUsername();
        sentScreenName(username + ": Pilih metode pembayaran");
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
        getToolbar().setTitle(R.string.toolbar_pick_payment);

        mCariTravel = (CariTravel) getArguments().getSerializable("com.veltanix.android.tiketuxCARI_TRAVEL");

        mLoadingIndicator = (LoadingIndicator) getView().findViewById(R.id.loading_indicator);
        mScrollView = (ScrollView)getView().findViewById(R.id.normal_mode_container);
        mContent = (LinearLayout) getView().findViewById(R.id.content);
        mMainContainer = (FrameLayout)getView().findViewById(R.id.main_container);
        mSpacer = (FrameLayout)getView().findViewById(R.id.spacer);
        mGroupContainer = (LinearLayout)getView().findViewById(R.id.group_container);
        mEditModeContainer = (FrameLayout)getView().findViewById(R.id.edit_mode_container);

        mRvMetodePembayaran = (RecyclerView) getView().findViewById(R.id.rv_payment_methods);
        // Fixed size means the RecyclerView's own size does not change when its adapter content
        // changes. A divider decoration separates the rows.
        mRvMetodePembayaran.setHasFixedSize(true);
        mRvMetodePembayaran.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvMetodePembayaran.addItemDecoration(new DividerItemDecorationPadding(getActivity(), R.drawable.divider));

        // true shows the loading indicator until the reply arrives.
        getPaymentChannel(true);
    }

    /**
     * Without a network connection it only shows a snackbar. Otherwise it signs the channel URL
     * with tipe=1 and the agent code and sends a GET, and the answer arrives asynchronously as a
     * ConnectionEvent. Exceptions are only logged.
     */
    private void getPaymentChannel(boolean isVisible){
        if (!isNetworkOn(getActivity())) {
            if (isProgress) {
                isProgress = setLoadingIndicator(mLoadingIndicator, true);
            }
            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {
            if (isVisible) {
                setLoadingIndicator(mLoadingIndicator, true);
            }
            try {
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(getActivity(), "https://api.ticketing.example/v2/payment/channel.json");
                signedUrl.addParam("tipe", 1);
                signedUrl.addParam("agen", mCariTravel.kode_agen);
                Debug.i(signedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1));
                Connection.getInstance(getActivity()).GET(signedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1));
            } catch (Exception e) {
                Debug.e("catch", e.getMessage());
            }
        }
    }

    /**
     * EventBus delivers every ConnectionEvent posted while this fragment is registered. The
     * indicator is hidden for every status. "OK" builds a new adapter, and "ERROR" shows the
     * message in a snackbar.
     */
    public void onEvent(ConnectionEvent connectionEvent) {
        isProgress = setLoadingIndicator(mLoadingIndicator, false);
        if (connectionEvent.status.equals("OK")) {
            try {
                JSONArray array = connectionEvent.response.getJSONArray("channel");
                // Clears any views left in the content layout. The entries themselves go to the
                // RecyclerView.
                if (mContent != null)
                    mContent.removeAllViews();

                // A group header is added whenever the group changes, followed by its payment entries
                List<MetodePembayaranAdapter.MetodePembayaran> items = new ArrayList<>();
                group = "";
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    JSONObject images = object.getJSONObject("images");
                    // Headers depend on the response order, not on sorting. For example, groups A,
                    // A, B, A give the headers A, B, A. The field is emptied for each response, so
                    // the first item always opens a header.
                    if (group.equals("")) {
                        items.add(new MetodePembayaranAdapter.MetodePembayaran(object.getString("group")));
                        group = object.getString("group");
                        items.add(new MetodePembayaranAdapter.MetodePembayaran(object.getString("nama"), images.getString("android"), object.getString("kode"), object.getString("terms"), this));
                    } else if (group.equals(object.getString("group"))) {
                        items.add(new MetodePembayaranAdapter.MetodePembayaran(object.getString("nama"), images.getString("android"), object.getString("kode"), object.getString("terms"), this));
                    } else if (!group.equals(object.getString("group"))) {
                        items.add(new MetodePembayaranAdapter.MetodePembayaran(object.getString("group")));
                        items.add(new MetodePembayaranAdapter.MetodePembayaran(object.getString("nama"), images.getString("android"), object.getString("kode"), object.getString("terms"), this));
                        group = object.getString("group");
                    }
                }
                // A new adapter replaces the old one on each reply. If any element fails to parse,
                // the catch skips this, so the list keeps the adapter from the previous reply.
                // expandAll runs before the adapter is attached.
                mAdapter = new MetodePembayaranAdapter(getActivity(), items);
                mAdapter.expandAll();
                mRvMetodePembayaran.setAdapter(mAdapter);
            } catch (Exception e) {
                Debug.e("catch", e.getMessage());
            }
        } else if (connectionEvent.status.equals("ERROR")) {
            showSnackbar(getView(), connectionEvent.message, false);
        }
    }

    /**
     * Records the chosen channel in CariTravel and only shows its terms. Moving on to confirmation
     * waits for the dialog's positive answer.
     */
    public void changeFragment(String kode, String nama, String logo, String terms){
        mCariTravel.payment = kode;
        mCariTravel.payment_name = nama;
        mCariTravel.logo_payment =logo;
        mCariTravel.payment_terms = terms;
        showDialogTerm(terms);
    }

    /**
     * Builds the terms dialog around a WebView. Tagging the dialog type as "TERMS" lets
     * onEvent(AlertDialogAction) tell this dialog's answer apart from others.
     */
    private void showDialogTerm(String terms) {
        AlertDialogFactory f = AlertDialogFactory.newInstance();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_syarat_ketentuan, null);

        WebView webview = (WebView) view.findViewById(R.id.terms);
        // The terms string is rendered as HTML, read as it is, so a '#' or '%' in it stays.
        webview.loadDataWithBaseURL(null, terms, "text/html", "UTF-8", null);
        f.init(getActivity(), 4)
                .setView(view)
                .setPositiveButton(R.string.action_ok)
                .setNegativeButton(R.string.action_cancel)
                .dialogKey("")
                .dialogType("TERMS");
        f.show(getFragmentManager(), "dialog");
    }

    /**
     * Only a positive answer on a TERMS dialog navigates and sends the tracker event. A negative
     * answer does nothing, so the channel already written into CariTravel stays until another one
     * is chosen.
     */
    public void onEvent(AlertDialogAction action) {
        if (action.action.equals("POSITIVE")) {
            if (action.type.equals("TERMS")) {
                // Calls the two-argument changeFragment that takes a container id and a fragment,
                // not the four-string method above.
                changeFragment(R.id.content, KonfirmasiFragment.newInstance(mCariTravel));

                String username = PreferencesManager.getInstance(getActivity()).getUsername();
                sentTracker(username + ": Pesan sekarang", "Klik", "Pesan tiket");
            }
        } else if (action.action.equals("NEGATIVE")) {

        }
    }
}
