/*
 * Shows the booking confirmation built from the CariTravel argument: booking and payment codes, a
 * price breakdown in rupiah, the payment method, the deadline and the HTML payment terms. The
 * payment method decides whether the virtual-account block or the general payment block is
 * visible, and an empty payment_url hides the pay button. The pay button opens PembayaranFragment
 * with the same CariTravel. Each time this screen is created it bumps a counter in shared
 * preferences and, after a short delay, scrolls to the bottom.
 */
package com.veltanix.android.xtrans.feature.reservasi.konfirmasi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.XtransActivity;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;
import com.veltanix.android.xtrans.utils.StringUtils;

public class PemesananFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Compared in onActivityResult to decide whether to return to XtransActivity.
     */
    private static final int REQUEST_GOPAY = 12;

    private EditText mKodePembayaran;
    private EditText mKodeBooking;
    private EditText mNoVirtualAccount;
    private EditText mHarga;
    private EditText mDiskon;
    private EditText mBiayaLayanan;
    private EditText mTotalBayar;
    private EditText mMetodePembayaran;
    private EditText mBatasPembayaran;
    private WebView mWebView;
    private Button mButtonPay;
    private LinearLayout mLayoutPembayaran;
    private LinearLayout mLayoutVirtualAccount;
    private ScrollView mScrollView;


    private CariTravel mCariTravel;

    public PemesananFragment() {

    }

    public static PemesananFragment newInstance(CariTravel cariTravel) {

        PemesananFragment fragment = new PemesananFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.veltanix.android.tiketuxCARI_TRAVEL", cariTravel);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pemesanan, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getToolbar().setTitle(R.string.toolbar_success);
        setIsLastActivities(true);

        mCariTravel = (CariTravel) getArguments().getSerializable("com.veltanix.android.tiketuxCARI_TRAVEL");
        mWebView = (WebView)getView().findViewById(R.id.terms);
        mButtonPay = (Button)getView().findViewById(R.id.button_pay);

        mScrollView = (ScrollView)getView().findViewById(R.id.scrollView);

        mKodePembayaran = (EditText)getView().findViewById(R.id.kode_pembayaran);
        mKodeBooking = (EditText)getView().findViewById(R.id.kode_booking);
        mHarga = (EditText)getView().findViewById(R.id.harga_tiket);
        mDiskon = (EditText)getView().findViewById(R.id.diskon);
        mBiayaLayanan = (EditText)getView().findViewById(R.id.biaya_layanan);
        mTotalBayar = (EditText)getView().findViewById(R.id.total_bayar);
        mMetodePembayaran = (EditText)getView().findViewById(R.id.metode_pembayaran);
        mBatasPembayaran = (EditText)getView().findViewById(R.id.batas_pembayaran);
        mNoVirtualAccount = (EditText)getView().findViewById(R.id.no_va_bank);


        mLayoutPembayaran = (LinearLayout)getView().findViewById(R.id.layout_pemb);
        mLayoutVirtualAccount = (LinearLayout)getView().findViewById(R.id.layout_va);

        mKodeBooking.setText(mCariTravel.kode_booking);
        // payment must be non-null and at least three characters long, or substring throws; a
        // value starting with va_ selects the virtual-account block.
        if (mCariTravel.payment.substring(0, 3).equals("va_")) {
            // Both fields show kode_pembayaran, or "-" when it is empty or the literal text
            // "null"; the two branches fill them the same way and differ only in which block is
            // visible.
            mKodePembayaran.setText(!mCariTravel.kode_pembayaran.equals("") && !mCariTravel.kode_pembayaran.equals("null") ? mCariTravel.kode_pembayaran : "-");
            mNoVirtualAccount.setText(!mCariTravel.kode_pembayaran.equals("") && !mCariTravel.kode_pembayaran.equals("null") ? mCariTravel.kode_pembayaran : "-");

            mLayoutVirtualAccount.setVisibility(View.VISIBLE);
            mLayoutPembayaran.setVisibility(View.GONE);

        } else {
            mKodePembayaran.setText(!mCariTravel.kode_pembayaran.equals("") && !mCariTravel.kode_pembayaran.equals("null") ? mCariTravel.kode_pembayaran : "-");
            mNoVirtualAccount.setText(!mCariTravel.kode_pembayaran.equals("") && !mCariTravel.kode_pembayaran.equals("null") ? mCariTravel.kode_pembayaran : "-");

            mLayoutVirtualAccount.setVisibility(View.GONE);
            mLayoutPembayaran.setVisibility(View.VISIBLE);
        }

        // With a null base URL, relative links in the terms have nothing to resolve against.
        mWebView.loadDataWithBaseURL(null, mCariTravel.payment_terms, "text/html", "UTF-8", null);
        // ispp 1 shows harga plus harga_pulang, e.g. 150000 + 150000 = 300000 before formatting;
        // any value other than 0 or 1 leaves the price field as the layout set it.
        if(mCariTravel.ispp == 0){
            mHarga.setText("" + StringUtils.toRupiahFormat(mCariTravel.harga));
        } else if(mCariTravel.ispp == 1) {
            mHarga.setText("" + StringUtils.toRupiahFormat(mCariTravel.harga + mCariTravel.harga_pulang));
        }
        mButtonPay.setOnClickListener(this);
        mDiskon.setText("" + StringUtils.toRupiahFormat(mCariTravel.diskon));
        mBiayaLayanan.setText("" + StringUtils.toRupiahFormat(mCariTravel.biaya_layanan));
        mTotalBayar.setText("" + StringUtils.toRupiahFormat(mCariTravel.total_bayar));
        mMetodePembayaran.setText(mCariTravel.payment_name);
        mBatasPembayaran.setText(mCariTravel.batas_pembayaran);

        // payment_url must not be null here; an empty string hides the button, so
        // PembayaranFragment can't be opened with nothing to load.
        if(mCariTravel.payment_url.equals("")){
            mButtonPay.setVisibility(View.GONE);
        } else {
            mButtonPay.setVisibility(View.VISIBLE);
        }

        // Reads the counter, adds one and writes it back with a synchronous commit; on the first
        // run, 0 becomes 1.
        getSharedPreferences().edit().putInt(
                "com.veltanix.android.tiketuxASK_RATE_APP", getSharedPreferences().getInt("com.veltanix.android.tiketuxASK_RATE_APP", 0) + 1 ).commit();
        sendScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        sentScreenName("Reservasi/Pemesanan Berhasil");
    }

    private void sendScroll(){
        // The Handler is made on the main thread, so the posted scroll runs there. The worker
        // thread only waits 1500 ms, and an interrupt just ends the wait early.
        final Handler handler = new Handler();
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException ie) {}
        handler.post(() -> mScrollView.fullScroll(View.FOCUS_DOWN));
        });
        thread.start();
    }

    @Override
    public void onClick(View v) {
        // Only the pay button registers this listener, so any click opens the payment page.
        changeFragment(R.id.content, PembayaranFragment.newInstance(mCariTravel));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for REQUEST_GOPAY goes back to XtransActivity. CLEAR_TOP removes the
        // activities above an existing instance, and 1 is passed under the TAB_CURR_ITEM extra
        // key.
        if (requestCode == REQUEST_GOPAY) {
            Intent intent = new Intent(getActivity(), XtransActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.veltanix.android.tiketuxTAB_CURR_ITEM", 1);
            startActivity(intent);

        }
    }

}
