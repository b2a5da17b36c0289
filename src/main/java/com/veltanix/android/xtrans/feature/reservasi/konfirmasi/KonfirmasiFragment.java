/*
 * Shows the booking confirmation screen for the reservation passed in as a CariTravel, works out
 * its fees and discounts, and posts the booking. onActivityCreated sends the first request: a
 * Baraya discount lookup for one-way BRT trips, otherwise the payment admin fee. Each request is
 * sent through Connection with a type tag, and the result comes back on EventBus as a
 * ConnectionEvent that onEvent dispatches by that tag. Responses write diskon, biaya_layanan and
 * total_bayar into mCariTravel, which is the state shared by every step. Dialog answers come back
 * as AlertDialogAction events: agreeing to the terms locks the form and posts the booking, and a
 * BOOKING response saves a Realm history row and moves on to PemesananFragment.
 */
package com.veltanix.android.xtrans.feature.reservasi.konfirmasi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;
import com.veltanix.android.xtrans.feature.reservasi.penumpang.PenumpangRealm;
import com.veltanix.android.xtrans.models.AlertDialogAction;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.models.Payment;
import com.veltanix.android.xtrans.models.Voucher;
import com.veltanix.android.xtrans.networks.Connection;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.AlertDialogFactory;
import com.veltanix.android.xtrans.utils.DateUtils;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.utils.PreferencesManager;
import com.veltanix.android.xtrans.widgets.InfoPemesanan;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

import cz.msebera.android.httpclient.entity.StringEntity;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KonfirmasiFragment extends BaseFragment implements TextWatcher,
        View.OnClickListener  {

    /**
     * Reservation read from the arguments in initViews; responses update its amounts and booking
     * codes, and it is passed on to PemesananFragment.
     */
    private CariTravel mCariTravel;
    private ScrollView mScrollView;
    private EditText mVoucher;
    private EditText mKeterangan;
    private EditText mMemberid;
    private ImageButton mBtnVoucher;
    private Button mBtnPay;
    private ProgressBar mProgressVoucher;
    private ImageView mLabel;
    private LoadingIndicator mLoadingIndicator;
    private TableLayout mTableLayout;
    private CheckBox mStoreMemberid;
    private TextInputLayout mTilMemberid;
    private ImageView mLogoPayment;
    private ImageView mLogoAgen;
    private RelativeLayout mNoticeBandara;
    private TextView mTextNotice;
    private TextView mTextTitleNotice;

    /**
     * Holds the value setLoadingIndicator returns when onEvent hides the full-screen indicator;
     * the no-network branches check it.
     */
    private boolean isProgress = false;
    /**
     * True from lockForm until unlockForm; the ERROR branch and the no-network branches check it
     * before hiding the small progress bar.
     */
    private boolean isProgressVoucher = false;
    // The part of diskon that the last validated voucher gave; the next voucher replaces it.
    private int mDiskonVoucher = 0;


    /**
     * Stores the reservation under the same key that initViews reads back, so the two keys must
     * match.
     */
    public static KonfirmasiFragment newInstance(CariTravel cariTravel) {
        KonfirmasiFragment fragment = new KonfirmasiFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.veltanix.android.tiketuxCARI_TRAVEL", cariTravel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_konfirmasi, null);

        // initViews also reads the arguments, so mCariTravel is set before onActivityCreated uses
        // it.
        initViews(root);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);

        getToolbar().setTitle(R.string.toolbar_confirmation_order);

        // For agent BRT with ispp 0, the Baraya discount is fetched first and its handler then
        // requests the admin fee. A BRT round trip (ispp 1) and every other agent go straight to
        // the admin fee.
        if (mCariTravel.kode_agen.equals("BRT")) {
            if (mCariTravel.ispp == 1) {
                getPaymentAdmin(true);
            } else {
                getBarayaDiskon(true);
            }
        } else {
            getPaymentAdmin(true);

        }

        showCase(mVoucher,
                getResources().getString(R.string.action_got_it),
                getResources().getString(R.string.message_fill_voucher_if_have),
                "VOUCHER");
    }

    private void initViews(View root) {

        // Needs the fragment to be built through newInstance; without arguments, getArguments
        // returns null here.
        mCariTravel = (CariTravel) getArguments().getSerializable("com.veltanix.android.tiketuxCARI_TRAVEL");

        mScrollView = (ScrollView) root.findViewById(R.id.scrollView);
        mTableLayout = (TableLayout) root.findViewById(R.id.tableLayout);
        mVoucher = (EditText) root.findViewById(R.id.voucher);
        mBtnVoucher = (ImageButton) root.findViewById(R.id.button_voucher);
        mBtnPay = (Button) root.findViewById(R.id.button_pay);
        mProgressVoucher= (ProgressBar) root.findViewById(R.id.progress_voucher);
        mLabel = (ImageView) root.findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator) root.findViewById(R.id.loading_indicator);
        mLogoPayment = (ImageView) root.findViewById(R.id.logo_payment);
        mLogoAgen = (ImageView) root.findViewById(R.id.logo_agen);

        mKeterangan = (EditText) root.findViewById(R.id.keterangan);

        mNoticeBandara = (RelativeLayout) root.findViewById(R.id.notice_bandara_layout);
        mTextNotice = (TextView) root.findViewById(R.id.txt_notice);
        mTextTitleNotice = (TextView) root.findViewById(R.id.txt_title_notice);


        // The watcher shows or hides the voucher button as the code is typed, through
        // onTextChanged.
        mVoucher.addTextChangedListener(this);
        mBtnPay.setOnClickListener(this);
        mBtnVoucher.setOnClickListener(this);


        // The voucher button starts hidden until the code is longer than three characters. diskon
        // starts at zero, so it holds only what this screen's Baraya and voucher responses add.
        mBtnVoucher.setVisibility(View.GONE);
        mCariTravel.diskon = 0;
        mDiskonVoucher = 0;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts from onResume to onPause, so a response posted while the fragment is
        // paused reaches neither onEvent here.
        EventBus.getDefault().register(this);

        sentScreenName("Reservasi/Konfirmasi pemesanan");
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }


    //get payment admin
    private void getPaymentAdmin(boolean progress) {

        // With no network, no request is sent and a snackbar reports it.
        if (!isNetworkOn(getActivity())) {

            if (isProgress) {
                isProgress = setLoadingIndicator(mLoadingIndicator, true);
            }

            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {

            String url = "https://api.booking.example/v2/payment/admin.json";

            // When progress is true the full-screen indicator is shown; onEvent hides it when any
            // response arrives.
            if (progress) {
                setLoadingIndicator(mLoadingIndicator, true);
            }

            try {
                TiketuxSignedUrl tiketuxSigned = new TiketuxSignedUrl(getActivity(), url);
                // The agent code and payment code choose the fee, and the PAYMENT_ADMIN tag routes
                // the reply to the fee branch of onEvent.
                tiketuxSigned.addParam("agen", mCariTravel.kode_agen);
                tiketuxSigned.addParam("kode", mCariTravel.payment);
                Connection.getInstance(getActivity()).GET(tiketuxSigned.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "PAYMENT_ADMIN");

            } catch (Exception ex) {
                Debug.e("catch", ex.getMessage());
            }
        }
    }

    //get baraya diskon
    private void getBarayaDiskon(boolean progress) {

        if (!isNetworkOn(getActivity())) {

            if (isProgress) {
                isProgress = setLoadingIndicator(mLoadingIndicator, true);
            }

            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {

            String url = "https://api.booking.example/v2/baraya/diskon.json";

            if (progress) {
                setLoadingIndicator(mLoadingIndicator, true);
            }

            try {
                TiketuxSignedUrl tiketuxSigned = new TiketuxSignedUrl(getActivity(), url);

                // tgl_berangkat is kept as a long, so it is turned into a Date and formatted as
                // yyyy-MM-dd for the API.
                Date date = DateUtils.longToDate(mCariTravel.tgl_berangkat);


                // The discount is looked up by the orderer's phone number and departure date. A
                // ZERO_RESULTS reply still moves on to the admin fee.
                tiketuxSigned.addParam("no_telp", mCariTravel.telp_pemesan);
                tiketuxSigned.addParam("tgl_berangkat", DateUtils.getStringDate("yyyy-MM-dd", date));
                Connection.getInstance(getActivity()).GET(tiketuxSigned.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "BARAYA_DISKON");

            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        }
    }


    //get voucher
    private void getVoucher() {

        if (!isNetworkOn(getActivity())) {

            if (isProgressVoucher) {
                mProgressVoucher.setVisibility(View.GONE);
            }

            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {

            String url = "https://api.booking.example/v2/voucher/validate.json";

            try {

                TiketuxSignedUrl tiketuxSigned = new TiketuxSignedUrl(getActivity(), url);
                // The code is sent exactly as typed; the VOUCHER reply is handled in onEvent.
                tiketuxSigned.addParam("kode", mVoucher.getText().toString());

                Connection.getInstance(getActivity()).GET(tiketuxSigned.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "VOUCHER");

            } catch (Exception e) {
                Debug.e("catch", e.getMessage());
            }
        }
    }

    //get saldo member
    private void getSaldoMember() {

        if (!isNetworkOn(getActivity())) {

            if (isProgressVoucher) {
                mProgressVoucher.setVisibility(View.GONE);
            }

            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {

            String url = "https://api.booking.example/v2/daytrans/ceksaldo.json";

            try {

                TiketuxSignedUrl tiketuxSigned = new TiketuxSignedUrl(getActivity(), url);
                // Sends the member id and the current total_bayar; a SALDO_MEMBER reply opens the
                // terms dialog.
                tiketuxSigned.addParam("idmember", mMemberid.getText().toString());
                tiketuxSigned.addParam("jumlah", mCariTravel.total_bayar );

                Connection.getInstance(getActivity()).GET(tiketuxSigned.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "SALDO_MEMBER");

            } catch (Exception e) {
                Debug.e("catch", e.getMessage());
            }
        }
    }


    //post booking sekali jalan
    private void postBooking() {

        if (!isNetworkOn(getActivity())) {

            if (isProgressVoucher) {
                mProgressVoucher.setVisibility(View.GONE);
            }

            // The form was locked before the post, so it is unlocked here or it would stay
            // disabled.
            unlockForm();

            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {

            String url = "https://api.booking.example/v2/shuttle/reservasi/book.json";

            try {

                TiketuxSignedUrl tiketuxSignedUrl = new TiketuxSignedUrl(getActivity(), url);

                Date date = DateUtils.longToDate(mCariTravel.tgl_berangkat);


                // Builds the one-way booking parameters from the reservation; the signed body is
                // then sent as a raw POST entity.
                tiketuxSignedUrl.addParam("kode_agen", mCariTravel.kode_agen);
                tiketuxSignedUrl.addParam("kode_jadwal", mCariTravel.kode_jadwal);
                tiketuxSignedUrl.addParam("tanggal_berangkat", DateUtils.getStringDate("yyyy-MM-dd", date));
                tiketuxSignedUrl.addParam("nama_pemesan", mCariTravel.nama_pemesan);
                // An empty address is sent as "-"; for example "" becomes "-", and any other
                // address is sent unchanged.
                tiketuxSignedUrl.addParam("alamat_pemesan", mCariTravel.alamat_pemesan.equals("") ? "-" : mCariTravel.alamat_pemesan );
                tiketuxSignedUrl.addParam("telp_pemesan", mCariTravel.telp_pemesan);
                tiketuxSignedUrl.addParam("email_pemesan", mCariTravel.email_pemesan);
                tiketuxSignedUrl.addParam("nomor_kursi", mCariTravel.nomor_kursi);
                tiketuxSignedUrl.addParam("nama_penumpang", mCariTravel.nama_penumpang);
                tiketuxSignedUrl.addParam("channel", "AND");
                tiketuxSignedUrl.addParam("payment", mCariTravel.payment);
                tiketuxSignedUrl.addParam("promo", mCariTravel.promo);
                tiketuxSignedUrl.addParam("voucher", mCariTravel.voucher);
                tiketuxSignedUrl.addParam("id_layout", mCariTravel.id_layout);
                tiketuxSignedUrl.addParam("kuota_session", mCariTravel.kuota_session);
                tiketuxSignedUrl.addParam("keterangan", mKeterangan.getText().toString());

                // For the dta payment, the member id saved by the MEMBERID dialog is added; if
                // nothing was saved, an empty string is sent.
                if (mCariTravel.payment.equals("dta")){
                    tiketuxSignedUrl.addParam("idmember_dta", getSharedPreferences().getString("com.veltanix.android.tiketuxMEMBER_DTA", ""));
                }

                //entity digunakan untuk mengirim parameter menggunakan tembel raw
                StringEntity stringEntity = new StringEntity(tiketuxSignedUrl.getSignedPost(TiketuxSignedUrl.AUTH_LEVEL_1));

                Debug.i("POST: " + tiketuxSignedUrl.getSignedPost(TiketuxSignedUrl.AUTH_LEVEL_1));

                // Tagged BOOKING, the same as the round-trip post, so one branch of onEvent
                // handles both replies.
                Connection.getInstance(getActivity()).POST(getActivity(), url, stringEntity, "BOOKING");
            } catch (Exception ex) {
                Debug.e("catch", ex.getMessage());
            }
        }
    }

    //post booking pp
    private void postBookingPP() {

        if (!isNetworkOn(getActivity())) {

            if (isProgressVoucher) {
                mProgressVoucher.setVisibility(View.GONE);
            }

            unlockForm();

            showSnackbar(getView(), R.string.message_no_network_connection, false);
        } else {

            String url = "https://api.booking.example/v2/shuttle/reservasi/book2w.json";


            try {
                TiketuxSignedUrl tiketuxSigned = new TiketuxSignedUrl(getActivity(), url);

                // Both the departure and return dates are converted to yyyy-MM-dd, as in the
                // one-way post.
                Date tgl_berangkat = DateUtils.longToDate(mCariTravel.tgl_berangkat);
                Date tgl_pulang = DateUtils.longToDate(mCariTravel.tgl_pulang);

                tiketuxSigned.addParam("kode_agen", mCariTravel.kode_agen);
                tiketuxSigned.addParam("kode_jadwal", mCariTravel.kode_jadwal);
                tiketuxSigned.addParam("kode_jadwal_pulang", mCariTravel.kode_jadwal_pulang);
                tiketuxSigned.addParam("tanggal_berangkat", DateUtils.getStringDate("yyyy-MM-dd", tgl_berangkat));
                tiketuxSigned.addParam("tanggal_pulang", DateUtils.getStringDate("yyyy-MM-dd", tgl_pulang));
                tiketuxSigned.addParam("nama_pemesan", mCariTravel.nama_pemesan);
                tiketuxSigned.addParam("alamat_pemesan", mCariTravel.alamat_pemesan.equals("") ? "-" : mCariTravel.alamat_pemesan );
                tiketuxSigned.addParam("telp_pemesan", mCariTravel.telp_pemesan);
                tiketuxSigned.addParam("email_pemesan", mCariTravel.email_pemesan);
                tiketuxSigned.addParam("nomor_kursi", mCariTravel.nomor_kursi);
                tiketuxSigned.addParam("nomor_kursi_pulang", mCariTravel.nomor_kursi_pulang);
                // The passenger names are sent once per leg, joined by a comma; a value n becomes
                // n,n. This post sends channel AXT, while the one-way post sends AND.
                tiketuxSigned.addParam("nama_penumpang", mCariTravel.nama_penumpang + "," + mCariTravel.nama_penumpang);
                tiketuxSigned.addParam("channel", "AXT");
                tiketuxSigned.addParam("payment", mCariTravel.payment);
                tiketuxSigned.addParam("promo", mCariTravel.promo);
                tiketuxSigned.addParam("promo_pulang", mCariTravel.promo_pulang);
                tiketuxSigned.addParam("voucher", mCariTravel.voucher);
                tiketuxSigned.addParam("id_layout", mCariTravel.id_layout);
                tiketuxSigned.addParam("kuota_session", mCariTravel.kuota_session);
                tiketuxSigned.addParam("keterangan", mKeterangan.getText().toString());


                if (mCariTravel.payment.equals("dta")){
                    tiketuxSigned.addParam("idmember_dta", getSharedPreferences().getString("com.veltanix.android.tiketuxMEMBER_DTA", ""));
                }

                //entity digunakan untuk mengirim parameter menggunakan tembel raw
                StringEntity stringEntity = new StringEntity(tiketuxSigned.getSignedPost(TiketuxSignedUrl.AUTH_LEVEL_1));

                Debug.i("POST: " + tiketuxSigned.getSignedPost(TiketuxSignedUrl.AUTH_LEVEL_1));

                // Uses the BOOKING tag, so the reply goes through the same handler as a one-way
                // booking.
                Connection.getInstance(getActivity()).POST(getActivity(), url, stringEntity, "BOOKING");

            } catch (Exception e) {
                Debug.e("catch", e.getMessage());
            }
        }
    }

    /**
     * Receives every Connection reply. It hides the full-screen indicator, then branches on status
     * (OK, ERROR, ZERO_RESULTS) and, for OK, on the request tag.
     */
    public void onEvent(ConnectionEvent event) {
        isProgress = setLoadingIndicator(mLoadingIndicator, false);

        Debug.i("Status: " + event.status);

        if (event.status.equals("OK")) {
            if (event.type.equals("BARAYA_DISKON")) {
                try {
                    // diskon is stored before the admin fee is requested, so the total worked out
                    // in the PAYMENT_ADMIN branch already subtracts it.
                    mCariTravel.diskon = event.response.getInt("diskon");
                    getPaymentAdmin(true);

                } catch (Exception ex) {
                    Debug.e(ex.getMessage());
                }
            }
            else if (event.type.equals("PAYMENT_ADMIN")) {

                //untuk notice bandara
                if (mCariTravel.tujuan.contains("BANDARA") || mCariTravel.tujuan.contains("Bandara") || mCariTravel.tujuan.contains("bandara"))
                {
                    // Any destination containing BANDARA, Bandara or bandara shows the airport
                    // notice. Xtrans agents get their own text, and both texts are formatted with
                    // the agent name.
                    if (mCariTravel.agen.equalsIgnoreCase("Xtrans")) {
                        mNoticeBandara.setVisibility(View.VISIBLE);
                        String xtransnotice = getString(R.string.bandara_notice_xtrans, mCariTravel.agen);
                        mTextNotice.setText(xtransnotice);
                    } else {
                        mNoticeBandara.setVisibility(View.VISIBLE);
                        String bandaraNotice = getString(R.string.bandara_notice,mCariTravel.agen);
                        mTextNotice.setText(bandaraNotice);
                    }
                }

                Payment payment = Payment.getInstance(getActivity()).renderAdmin(event.response);

                // The flat fee from the reply is used unless percent is non-zero. In that case the
                // fee is that percent of harga, truncated by intValue: harga 150000 with percent 2
                // gives 3000. The percentage is taken of harga alone, also on round trips.
                mCariTravel.biaya_layanan = payment.admin;

                if (payment.percent != 0) {
                    Double hargaAdmin = mCariTravel.harga * payment.percent / 100;
                    mCariTravel.biaya_layanan = hargaAdmin.intValue();

                }

                // The table is emptied before it is rebuilt, so repeated replies (a later voucher
                // triggers another fee request) do not stack rows.
                if (mTableLayout != null) {
                    mTableLayout.removeAllViews();
                }

                if (mCariTravel.ispp == 0) {
                    // One-way total: harga 150000, diskon 10000 and fee 5000 give 145000.
                    mCariTravel.total_bayar = mCariTravel.harga -mCariTravel.diskon + mCariTravel.biaya_layanan;
                    InfoPemesanan.getInstance(getActivity()).createTableLayuot(mTableLayout, mCariTravel);
                } else if (mCariTravel.ispp == 1){
                    // Round trip adds the return fare; harga 150000 plus harga_pulang 140000, less
                    // diskon 10000, plus fee 5000 gives 285000.
                    mCariTravel.total_bayar = mCariTravel.harga + mCariTravel.harga_pulang -mCariTravel.diskon + mCariTravel.biaya_layanan;
                    InfoPemesanan.getInstance(getActivity()).createTableReturn(mTableLayout, mCariTravel);
                }

                Glide.with(getActivity()).load(mCariTravel.logo_agen_small).into(mLogoAgen);
                Glide.with(getActivity()).load(mCariTravel.logo_payment).into(mLogoPayment);

                // The pay button is made visible here, once a total has been worked out and shown.
                mBtnPay.setVisibility(View.VISIBLE);

                mScrollView.setBackgroundResource(0);

                // Scrolls to the bottom after a short delay so the rebuilt table and the pay
                // button come into view.
                sendScroll();

            } else if (event.type.equals("VOUCHER")) {

                // The voucher button locked the form, so the reply unlocks it before anything
                // else.
                unlockForm();

                Voucher voucher = Voucher.getInstance(getActivity()).render(event.response);

                // The discount without the earlier voucher's part, which this voucher replaces.
                int diskonLain = mCariTravel.diskon - mDiskonVoucher;

                // A voucher worth more than the fare caps the discount at harga and drops the
                // service fee, so the total comes out to zero, or to harga_pulang on a round trip.
                // For example, harga 100000 with a 120000 voucher gives diskon 100000 and
                // total_bayar 0.
                if (voucher.nominal > mCariTravel.harga) {
                    mCariTravel.diskon = mCariTravel.harga;
                    mCariTravel.biaya_layanan = 0;
                } else {

                    // The fee request goes out before diskon is set below, but its reply arrives
                    // later through onEvent. The PAYMENT_ADMIN branch then recomputes
                    // biaya_layanan and total_bayar with the new diskon and rebuilds the table. In
                    // the capped branch no fee is fetched, so biaya_layanan stays zero.
                    getPaymentAdmin(true);
                    // A discount already in place, such as a Baraya discount, is stacked with the
                    // voucher rather than replaced. For example, 10000 existing plus a 25000
                    // voucher gives diskon 35000, capped at harga.
                    if (diskonLain != 0) {
                        mCariTravel.diskon = diskonLain + voucher.nominal;
                        if (mCariTravel.diskon > mCariTravel.harga) {
                            mCariTravel.diskon = mCariTravel.harga;
                            mCariTravel.biaya_layanan = 0;
                        }
                    } else {
                        mCariTravel.diskon = voucher.nominal;
                    }

                }

                // Records the voucher's share after any cap so the next voucher can remove it.
                // With diskonLain 10000, harga 30000 and a 25000 voucher, diskon is capped at
                // 30000 and the share is 20000. A later voucher then starts again from 10000.
                mDiskonVoucher = mCariTravel.diskon - diskonLain;
                mCariTravel.voucher = voucher.code;
                // The total is shown at once from the amounts just set; a pending fee reply may
                // replace it.
                mCariTravel.total_bayar = mCariTravel.harga + (mCariTravel.ispp == 1 ? mCariTravel.harga_pulang : 0) - mCariTravel.diskon + mCariTravel.biaya_layanan;

                if (mTableLayout != null) {
                    mTableLayout.removeAllViews();
                }

                // A VOUCHER type reports its message in a snackbar and a REFERAL type in a dialog;
                // any other type shows no message.
                if (voucher.tipe.equals("VOUCHER")){
                    showSnackbar(getView(), voucher.message, false);
                } else if (voucher.tipe.equals("REFERAL")){
                    showDialogMessage(voucher.message);
                }



                if (mCariTravel.ispp == 1) {
                    InfoPemesanan.getInstance(getActivity()).createTableReturn(mTableLayout, mCariTravel);
                } else {
                    InfoPemesanan.getInstance(getActivity()).createTableLayuot(mTableLayout, mCariTravel);
                }

            } else if (event.type.equals("BOOKING")) {

                // A booking reply unlocks the form whether or not the parsing below succeeds.
                unlockForm();

                try {
                    Debug.i("Response: " + event.response);

                    JSONObject response = event.response;

                    //get kode booking
                    JSONArray tiket = response.getJSONArray("noTiket");

                    // A missing key throws a JSONException, which is caught below. The screen then
                    // stays where it is, with no navigation.
                    mCariTravel.kode_booking = response.getString("kodeBooking");
                    mCariTravel.kode_pembayaran = response.getString("kodePembayaran");
                    // The array is sized to the number of tickets and filled by the loop after the
                    // history row is saved.
                    mCariTravel.no_tiket = new String[tiket.length()];
                    mCariTravel.batas_pembayaran = response.getString("batasPembayaran");
                    mCariTravel.payment_url = response.getString("paymentUrl");
                    // Reset so only a non-empty paymentData object fills it for the next screen.
                    mCariTravel.payment_data = null;

                    Date date = DateUtils.longToDate(mCariTravel.tgl_berangkat);

                    // The history row uses the route as cabang - tujuan and the departure date as
                    // yyyy-MM-dd.
                    tambahHistory(mCariTravel.kode_booking, mCariTravel.cabang + " - " + mCariTravel.tujuan, DateUtils.getStringDate("yyyy-MM-dd", date), mCariTravel.jam_berangkat);

                    for (int i = 0; i < tiket.length(); i++) {
                        mCariTravel.no_tiket[i] = tiket.getString(i);
                    }

                    // getString returns the object's JSON text, so an empty object "{}" has length
                    // 2 and is skipped, as is an empty string.
                    if (response.getString("paymentData").length() > 2) {
                        // A TreeMap keeps the payment fields sorted by key.
                        mCariTravel.payment_data = new TreeMap<>();

                        JSONObject paymentData = response.getJSONObject("paymentData");
                        Iterator<String> iter = paymentData.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            String value = paymentData.getString(key);

                            mCariTravel.payment_data.put(key, value);

                            Debug.i(key + "=" + value);
                        }
                    }

                    // Navigation happens only after every field above has parsed.
                    changeFragment(R.id.content, PemesananFragment.newInstance(mCariTravel));

                } catch (Exception ex) {
                    Debug.e(ex.getMessage());
                }


            } else if (event.type.equals("SALDO_MEMBER")) {
                try {
                    // The balance message is only logged, then the terms dialog opens; the form
                    // stays locked from the MEMBERID step until that dialog is answered.
                    Debug.i("Saldo member: "+ event.response.getString("messages"));

                    showDialogTerm();
                } catch (Exception e) {
                    Debug.e(e.getMessage());
                }
            }
        } else if (event.status.equals("ERROR")) {

            // Unlocks only if a voucher, balance or booking step had locked the form, then shows
            // the server's message.
            if (isProgressVoucher) {
                unlockForm();
            }

            showDialogMessage(event.message);
        } else if (event.status.equals("ZERO_RESULTS")) {
            // A missing Baraya discount still moves on to the admin fee; ZERO_RESULTS for any
            // other tag is ignored.
            if (event.type.equals("BARAYA_DISKON")) {
                getPaymentAdmin(true);
            }
        }
    }

    /**
     * The Handler is tied to the thread that calls sendScroll, so the scroll runs there after the
     * sleeping thread waits one second; an interruption only shortens the wait.
     */
    private void sendScroll(){
        //scroll to the bottom after a short delay
        final Handler handler = new Handler();
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            handler.post(() -> {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            });
        }).start();
    }

    /**
     * Receives dialog button presses; the type set on the dialog (TERMS from showDialogTerm, or
     * MEMBERID) picks the branch.
     */
    public void onEvent(AlertDialogAction event) {
        if (event.action.equals("POSITIVE")) {
            if (event.type.equals("TERMS")){

                // The form stays locked until a BOOKING, ERROR or NEGATIVE event unlocks it, or
                // the post finds no network and unlocks it at once.
                lockForm();

                // Only ispp 0 or 1 sends a booking. Any other value posts nothing, but the form is
                // still locked above.
                if (mCariTravel.ispp == 0){
                    postBooking();
                } else if (mCariTravel.ispp == 1){
                    postBookingPP();
                }

                //user agen : action : label
                sentTracker(
                        PreferencesManager.getInstance(getActivity()).getUsername() + ": Pesan sekarang",
                        "Klik",
                        "Pesan tiket"
                        );

            } else if (event.type.equals("MEMBERID")){

                // A checked box saves the member id and sets the store flag to 1, but only for a
                // non-empty id. An unchecked box clears the id and sets the flag to 0.
                if (mStoreMemberid.isChecked()) {

                    if (!mMemberid.getText().toString().equals("")) {
                        getSharedPreferences().edit()
                                .putString("com.veltanix.android.tiketuxMEMBER_DTA", mMemberid.getText().toString())
                                .apply();

                        getSharedPreferences().edit()
                                .putInt("com.veltanix.android.tiketuxSTORE_MEMBER_DTA", 1)
                                .apply();
                    }

                } else {

                    getSharedPreferences().edit()
                            .putString("com.veltanix.android.tiketuxMEMBER_DTA", "")
                            .apply();

                    getSharedPreferences().edit()
                            .putInt("com.veltanix.android.tiketuxSTORE_MEMBER_DTA", 0)
                            .apply();
                }

                // An empty id gets a message; otherwise the balance is checked with the form
                // locked and the keyboard hidden.
                if (mMemberid.getText().toString().equals("")) {
                    showDialogMessage(getResources().getString(R.string.message_member_not_null));
                } else {
                    getSaldoMember();
                    lockForm();

                    //Hide Keyboard
                    hideKeyboard(mMemberid);

                }
            }
        } else if (event.action.equals("NEGATIVE")) {
            // A NEGATIVE press unlocks the form, whatever type of dialog it came from.
            unlockForm();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Paying does not post at once: the terms dialog must be agreed to first, and that
            // POSITIVE TERMS event sends the booking.
            case R.id.button_pay:

                showDialogTerm();

                break;

            case R.id.button_voucher:

                // The form stays locked until the VOUCHER reply, an ERROR reply or a no-network
                // check unlocks it.
                hideKeyboard(mVoucher);
                lockForm();
                getVoucher();

                //user agen : action : label
                sentTracker(
                        PreferencesManager.getInstance(getActivity()).getUsername() + ": Voucher",
                        "Klik",
                        "Voucher");

                break;

        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shown only when the code has more than three characters; "ABCD" shows the button and
        // "ABC" hides it.
        if (s.length() > 3) {
            mBtnVoucher.setVisibility(View.VISIBLE);
        } else {
            mBtnVoucher.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void hideKeyboard(EditText editText) {
        // The field's window token tells the input method which window's keyboard to close.
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Disables paying and the voucher field while a request is pending, and sets the flag that the
     * ERROR branch checks before unlocking.
     */
    private void lockForm() {
        isProgressVoucher = true;
        mBtnPay.setEnabled(false);
        mVoucher.setEnabled(false);
        mProgressVoucher.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses lockForm: it clears the flag, re-enables the pay button and voucher field, and
     * hides the small progress bar.
     */
    private void unlockForm() {
        isProgressVoucher = false;
        mBtnPay.setEnabled(true);
        mVoucher.setEnabled(true);
        mProgressVoucher.setVisibility(View.GONE);
    }

    /**
     * Shows the message with a single back button; no dialogType is set here, so its presses match
     * neither TERMS nor MEMBERID.
     */
    private void showDialogMessage(String message) {
        AlertDialogFactory alertDialogFactory = AlertDialogFactory.newInstance();
        alertDialogFactory.init(getActivity(), 5)
                .setMessage(message)
                .setNegativeButton(R.string.action_back)
                .dialogKey("");
        alertDialogFactory.show(getFragmentManager(), "dialog");
    }

    /**
     * Builds the terms dialog; its TERMS type is what makes an agree press post the booking in
     * onEvent(AlertDialogAction).
     */
    private void showDialogTerm() {
        AlertDialogFactory alertDialogFactory = AlertDialogFactory.newInstance();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_syarat_ketentuan, null);

        WebView webview = (WebView) view.findViewById(R.id.terms);
        // The terms are rendered as HTML in a WebView, read as they are, so a '#' or '%' stays.
        webview.loadDataWithBaseURL(null, mCariTravel.terms, "text/html", "UTF-8", null);

        alertDialogFactory.init(getActivity(), 4)
                .setView(view)
                .setPositiveButton(R.string.action_agree)
                .setNegativeButton(R.string.action_no)
                .dialogKey("")
                .dialogType("TERMS");
        alertDialogFactory.show(getFragmentManager(), "dialog");
    }

    /**
     * Adds one HistoryListRealm row with the booking code, route, date and time. The row is
     * written inside a Realm transaction, and the two branches of the size check store the same
     * fields.
     */
    private void tambahHistory(String kode, String jurusan, String tanggal, String jam){
        // The query runs before beginTransaction, and the result is used only to pick a branch.
        RealmResults<HistoryListRealm> rs = getRealm().where(HistoryListRealm.class).findAll();
        getRealm().beginTransaction();
        //mengisi field realm
        HistoryListRealm history = new HistoryListRealm();

        if(rs.size() > 0){
            //pemberian data kalau sudah ada didatabase
            getRealm().where(PenumpangRealm.class).max("id").intValue();

            history.setKodePembayaran(kode);
            history.setJurusan(jurusan);
            history.setTanggal(tanggal);
            history.setJamBerangkat(jam);
            getRealm().copyToRealm(history);
        }else {
            //pemberian data kalau belum ada didatabase
            history.setKodePembayaran(kode);
            history.setJurusan(jurusan);
            history.setTanggal(tanggal);
            history.setJamBerangkat(jam);
            getRealm().copyToRealm(history);
        }
        // Commits the row added by copyToRealm; it must follow the beginTransaction above.
        getRealm().commitTransaction();
    }
}
