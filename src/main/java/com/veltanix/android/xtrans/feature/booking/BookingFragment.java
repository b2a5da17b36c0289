/*
 * Shows the details of one stored booking, passed in as a Parcelable argument, and lets the user
 * go on to payment while it is still unpaid. newInstance packs the Booking into the fragment
 * arguments, and onActivityCreated reads it back to fill the bound views. Along the way it picks
 * the virtual-account or regular payment layout, the one-way or round-trip legs, and a deadline or
 * payment-time display. The pay button hands a CariTravel built from the booking to
 * PembayaranFragment. refreshTokenGopay sends a signed GET tagged REFRESH_TOKEN, and its result
 * comes back through onEvent, which is only delivered while the fragment is registered on the
 * EventBus between onResume and onPause.
 */
package com.veltanix.android.xtrans.feature.booking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;
import com.veltanix.android.xtrans.feature.reservasi.konfirmasi.PembayaranFragment;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.networks.Connection;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.DateUtils;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.utils.PreferencesManager;
import com.veltanix.android.xtrans.utils.StringUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class BookingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onActivityCreated, shown by refreshTokenGopay and dismissed by onEvent, so it
     * must exist before either of those runs.
     */
    private ProgressDialog pDialog;

    @BindView(R.id.pulang_group_container) LinearLayout mLayoutPulang;
    @BindView(R.id.layout_va) LinearLayout mLayoutVirtual;
    @BindView(R.id.layout_pemb) LinearLayout mLayoutPembayaran;

    @BindView(R.id.ic_batas_pembayaran) ImageView mIcBatasPembayaran;
    @BindView(R.id.operator) EditText mOperator;
    @BindView(R.id.kode_booking) EditText mKodeBooking;
    @BindView(R.id.kode_pembayaran) EditText mKodePembayaran;
    @BindView(R.id.no_va_bank) EditText mVirtualAccount;
    @BindView(R.id.cabang_asal) EditText mCabangAsal;
    @BindView(R.id.cabang_tujuan) EditText mCabangTujuan;
    @BindView(R.id.tanggal_berangkat) EditText mTanggalBerangkat;
    @BindView(R.id.jam_berangkat) EditText mJamBerangkat;
    @BindView(R.id.cabang_asal_pulang) EditText mCabangAsalPulang;
    @BindView(R.id.cabang_tujuan_pulang) EditText mCabangTujuanPulang;
    @BindView(R.id.tanggal_berangkat_pulang) EditText mTanggalBerangkatPulang;
    @BindView(R.id.jam_berangkat_pulang) EditText mJamBerangkatPulang;
    @BindView(R.id.penumpang) EditText mPenumpang;
    @BindView(R.id.nomor_kursi) EditText mNomorKursi;
    @BindView(R.id.nomor_tiket) EditText mNomorTiket;
    @BindView(R.id.harga_tiket) EditText mHargaTiket;
    @BindView(R.id.biaya_admin) EditText mBiayaAdmin;
    @BindView(R.id.diskon_tiket) EditText mDiskon;
    @BindView(R.id.total_bayar) EditText mTotalBayar;
    @BindView(R.id.metode_pembayaran) EditText mMetodePembayaran;
    @BindView(R.id.waktu_pemesanan) EditText mWaktuPemesanan;
    @BindView(R.id.batas_pembayaran) EditText mBatasPembayaran;
    @BindView(R.id.logo_operator) ImageView mLogoOperator;
    @BindView(R.id.logo_payment) ImageView mLogoPayment;
    @BindView(R.id.til_batas_pembayaran) TextInputLayout mBatasPembayaranTil;

    @BindView(R.id.button_pay) Button mPay;
    @BindView(R.id.terms) WebView mWebView;

    /**
     * Set once from the arguments in onActivityCreated; onClick later reads it to build the
     * payment request.
     */
    private Booking mBooking;

    public BookingFragment() {
    }

    /**
     * The key string must match the one read in onActivityCreated exactly, or getParcelable
     * returns null and the view setup fails.
     */
    public static BookingFragment newInstance(Booking data) {
        BookingFragment fragment = new BookingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.veltanix.android.tiketuxBOOKING", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking, null);
        // Binding goes through BookingFragment_ViewBinding and assigns every @BindView field,
        // which onActivityCreated relies on.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);

        // Requires the fragment to have been created through newInstance; with the bare
        // constructor getArguments returns null and this line throws NullPointerException.
        mBooking = getArguments().getParcelable("com.veltanix.android.tiketuxBOOKING");

        Glide.with(getActivity()).load(mBooking.getLogoSmall()).into(mLogoOperator);
        Glide.with(getActivity()).load(mBooking.getLogoPayment()).into(mLogoPayment);

        pDialog = new ProgressDialog(getActivity());

        //Booking Info
        mOperator.setText(mBooking.getAgen());
        mKodeBooking.setText(mBooking.getKodeBooking());

        // A channel starting with "va_" shows the virtual-account layout and any other channel
        // shows the regular payment layout. The channel needs at least three characters or
        // substring throws StringIndexOutOfBoundsException. Both branches write the same payment
        // code into both fields, so only the visible layout differs.
        if (mBooking.getPaymentChannel().substring(0,3).equals("va_")){
            mKodePembayaran.setText(mBooking.getKodePembayaran());
            mVirtualAccount.setText(mBooking.getKodePembayaran());

            mLayoutVirtual.setVisibility(View.VISIBLE);
            mLayoutPembayaran.setVisibility(View.GONE);
        } else {
            mKodePembayaran.setText(mBooking.getKodePembayaran());
            mVirtualAccount.setText(mBooking.getKodePembayaran());

            mLayoutVirtual.setVisibility(View.GONE);
            mLayoutPembayaran.setVisibility(View.VISIBLE);
        }

        // The payment terms are passed as an HTML string and rendered in the WebView as they are.
        mWebView.loadData(mBooking.getTermPembayaran(), "text/html", "UTF-8");

        //Info Perjalanan
        if (mBooking.isPP()){
            mLayoutPulang.setVisibility(View.VISIBLE);

            mCabangAsal.setText(mBooking.getInfopp().getJadwalPergi().getCabangAsal());
            mCabangTujuan.setText(mBooking.getInfopp().getJadwalPergi().getCabangTujuan());
            mTanggalBerangkat.setText(mBooking.getInfopp().getJadwalPergi().getTglBerangkat());
            mJamBerangkat.setText(mBooking.getInfopp().getJadwalPergi().getJamBerangkat());

            mCabangAsalPulang.setText(mBooking.getInfopp().getJadwalPulang().getCabangAsal());
            mCabangTujuanPulang.setText(mBooking.getInfopp().getJadwalPulang().getCabangTujuan());
            mTanggalBerangkatPulang.setText(mBooking.getInfopp().getJadwalPulang().getTglBerangkat());
            mJamBerangkatPulang.setText(mBooking.getInfopp().getJadwalPulang().getJamBerangkat());
        } else {
            mCabangAsal.setText(mBooking.getCabangAsal());
            mCabangTujuan.setText(mBooking.getCabangTujuan());
            mTanggalBerangkat.setText(DateUtils.getStringDate(mBooking.getTanggalBerangkat()));
            mJamBerangkat.setText(mBooking.getJamBerangkat());
        }

        // The three builders are filled in one pass over the passengers and joined with ", ", with
        // the separator skipped after the last entry. For names A, B, C this gives "A, B, C", and
        // an empty passenger list leaves all three fields empty.
        StringBuilder penumpangs = new StringBuilder();
        StringBuilder kursis = new StringBuilder();
        StringBuilder tikets = new StringBuilder();
        for (int i = 1; i <= mBooking.getBookingPenumpangs().size(); i++) {
            penumpangs.append(mBooking.getBookingPenumpangs().get(i-1).getNama());
            kursis.append(mBooking.getBookingPenumpangs().get(i-1).getNomorKursi());
            tikets.append(mBooking.getBookingPenumpangs().get(i-1).getNomorTiket());

            if (i != mBooking.getBookingPenumpangs().size()){
                penumpangs.append(", ");
                kursis.append(", ");
                tikets.append(", ");
            }
        }

        mPenumpang.setText(penumpangs);
        mNomorKursi.setText(kursis);
        mNomorTiket.setText(tikets);
        // Only the discount goes to toRupiahFormat without String.valueOf; the other amounts are
        // converted to text first.
        mHargaTiket.setText(StringUtils.toRupiahFormat(String.valueOf(mBooking.getHargaTiket())));
        mBiayaAdmin.setText(StringUtils.toRupiahFormat(String.valueOf(mBooking.getBiayaAdmin())));
        mDiskon.setText(StringUtils.toRupiahFormat(mBooking.getDiskon()));
        mTotalBayar.setText(StringUtils.toRupiahFormat(String.valueOf(mBooking.getTotalHarga())));

        mMetodePembayaran.setText(mBooking.getJenisPembayaran());
        mWaktuPemesanan.setText(DateUtils.getStringDate(mBooking.getWaktuPesan(), "yyyy-MM-dd HH:mm:ss"));

        // Status 0 shows the payment deadline and may offer the pay button, and status 1 shows
        // when payment was made. Any other value leaves the hint, icon and text as the layout
        // defines them.
        if (mBooking.getStatusPembayaran() == 0){
            mBatasPembayaranTil.setHint(getResources().getString(R.string.hint_payment_time_limit));
            mIcBatasPembayaran.setImageResource(R.drawable.ic_batas_bayar);
            mBatasPembayaran.setText(DateUtils.getStringDate(mBooking.getBatasPembayaran(), "yyyy-MM-dd HH:mm:ss"));

            // The pay button is only made visible and given this click listener for an unpaid
            // booking with a non-empty payment URL; otherwise it keeps its layout visibility.
            if (!mBooking.getPaymentUrl().equals("")){
                mPay.setVisibility(View.VISIBLE);
                mPay.setOnClickListener(this);
            }

        } else if (mBooking.getStatusPembayaran() == 1) {
            mBatasPembayaranTil.setHint(getResources().getString(R.string.hint_payment_time));
            mIcBatasPembayaran.setImageResource(R.drawable.ic_waktu_pembayaran);
            mBatasPembayaran.setText(DateUtils.getStringDate(mBooking.getWaktuPembayaran(), "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Copies the payment fields from the booking into a new CariTravel and opens
     * PembayaranFragment with it; in this class it is only registered on the pay button.
     */
    @Override
    public void onClick(View v) {
        CariTravel bookingTemp = new CariTravel();

        bookingTemp.kode_booking = mBooking.getKodeBooking();
        bookingTemp.kode_pembayaran = mBooking.getKodePembayaran();
        bookingTemp.batas_pembayaran = mBooking.getBatasPembayaran();
        bookingTemp.payment_url = mBooking.getPaymentUrl();
        bookingTemp.payment_data = mBooking.payment_data;
        bookingTemp.payment_name = mBooking.getJenisPembayaran();
        bookingTemp.payment = mBooking.getPaymentChannel();
        bookingTemp.harga = mBooking.getHargaTiket();
        bookingTemp.diskon = mBooking.getDiskon();
        bookingTemp.biaya_layanan = mBooking.getBiayaAdmin();
        // The total is recomputed here instead of being copied from getTotalHarga. For example,
        // harga 150000, diskon 15000 and biaya_layanan 5000 give (150000 - 15000) + 5000 = 140000.
        bookingTemp.total_bayar = (bookingTemp.harga - bookingTemp.diskon) + bookingTemp.biaya_layanan;

        // Shows the payment screen in the R.id.content container through the changeFragment helper
        // inherited from BaseFragment.
        changeFragment(R.id.content, PembayaranFragment.newInstance(bookingTemp));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the registrations balanced, so
        // onEvent only fires while the fragment is resumed.
        EventBus.getDefault().register(this);
        sentScreenName(PreferencesManager.getInstance(getActivity()).getUsername() + ": Informasi pemesanan (History)");
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void refreshTokenGopay(String kode_booking, String payment){
        // When offline, a snackbar is shown and no request or progress dialog is started.
        if (!isNetworkOn(getActivity())){
            showSnackbar(getActivity().getCurrentFocus(), R.string.message_no_network_connection, false);
        } else {
            // Making the dialog non-cancelable keeps it on screen until onEvent dismisses it.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage("Loading ...");
            pDialog.show();

            try {
                //Refreshing token with gopay
                TiketuxSignedUrl url = new TiketuxSignedUrl(getActivity(),
                        "https://api.booking-service.example/v2/payment/request.json");
                url.addParam("kode_booking", kode_booking);
                url.addParam("payment", payment);

                // The "REFRESH_TOKEN" tag must match the type that onEvent checks, or the response
                // is ignored apart from the dialog dismissal.
                Connection.getInstance(getActivity()).GET(url.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "REFRESH_TOKEN");
            } catch (Exception e){
                // Any exception raised while building the URL or starting the request is only
                // logged.
                Debug.e(e.getMessage());
            }
        }
    }

    /**
     * EventBus calls this because of its name and parameter type once the fragment is registered.
     * It dismisses the dialog for every event, whatever its type.
     */
    public void onEvent(ConnectionEvent event) {
        pDialog.dismiss();
        if (event.status.equals("OK")) {
            if (event.type.equals("REFRESH_TOKEN")){
                try {
                    //Getting refreshed token for gopay
                    JSONObject paymentData = event.response.getJSONObject("paymentData");

                    String gopay_token = paymentData.getString("snapToken");
                    paymentData.getString("secret");

                    intentToGopay(gopay_token);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else {
            // Any status other than "OK" shows this toast, whatever the event type.
            Toast.makeText(getActivity(), "Terjadi kesalahan saat mengakses data.", Toast.LENGTH_LONG).show();
        }
    }

    public void intentToGopay(String gopay_token) {
    }
}
