/*
 * Turns the booking-check JSON passed in the launching Intent into a Booking and shows it through
 * BookingFragment. onCreate reads the string extra and runs render to build the Booking. On first
 * creation it adds a new fragment to the content container. After recreation it instead fetches
 * the fragment that onSaveInstanceState stored in the Bundle. render maps each required JSON key
 * to a setter; infopp and paymentData count as absent when their text is two characters or fewer.
 */
package com.veltanix.android.xtrans.feature.booking;

import android.os.Bundle;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseActivity;
import com.veltanix.android.xtrans.utils.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a booking parsed from the booking check response.
 */
public class BookingActivity extends BaseActivity {

    /**
     * Raw JSON text from the Intent. It is parsed again on every onCreate, including after
     * recreation.
     */
    private String mResponse;

    /**
     * render rebuilds this each time, but it is handed to the fragment only on first creation, so
     * a restored fragment does not receive the new object.
     */
    private Booking mBooking;
    private BookingFragment mBookingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        setIsLastActivities(true);
        TypefaceHelper.getInstance().setTypeface(this, R.string.font_light);
        setSubActivity(R.string.booking);

        // Any failure in this block, such as a missing extra or a JSONException from render, is
        // printed, shown as a toast and closes the activity. No fragment is added.
        try {
            mResponse = getIntent().getExtras().getString("com.veltanix.android.tiketuxCEK_BOOKING");
            mBooking = render(mResponse);

            // A null Bundle means first creation. After recreation the fragment manager has
            // already restored the fragment, so the code only looks up its reference under the key
            // that onSaveInstanceState used.
            if (savedInstanceState == null) {
                mBookingFragment = BookingFragment.newInstance(mBooking);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, mBookingFragment)
                        .commit();
            } else {
                mBookingFragment = (BookingFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mBookingFragment");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(this, "Terjadi kesalahan saat mengakses data.", true);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when no reference exists, for example when onCreate failed before assigning it.
        if (mBookingFragment != null)
            getSupportFragmentManager().putFragment(outState, "mBookingFragment", mBookingFragment);
    }

    /**
     * The JSONObject getters throw JSONException when a key is absent or holds an unusable type,
     * so every key read here is required. The first missing key aborts the whole parse, and
     * onCreate turns that into a toast and finish. getInt also accepts numeric strings, so "15000"
     * becomes 15000.
     */
    private Booking render(String jsonBooking) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonBooking);
        Booking booking = new Booking();

        booking.setKodeBooking(jsonObject.getString("kodeBooking"));
        booking.setKodeAgen(jsonObject.getString("kodeAgen"));
        booking.setAgen(jsonObject.getString("agen"));

        JSONObject jsonOLogo = jsonObject.getJSONObject("agenImages");
        booking.setLogoBig(jsonOLogo.getString("big"));
        booking.setLogoMedium(jsonOLogo.getString("medium"));
        booking.setLogoSmall(jsonOLogo.getString("small"));

        booking.setBiayaAdmin(jsonObject.getInt("biayaAdmin"));
        booking.setDiskon(jsonObject.getInt("diskon"));
        booking.setHargaTiket(jsonObject.getInt("hargaTiket"));
        booking.setTotalHarga(jsonObject.getInt("totalHarga"));

        booking.setCabangAsal(jsonObject.getString("cabangAsal"));
        booking.setCabangTujuan(jsonObject.getString("cabangTujuan"));
        booking.setKotaAsal(jsonObject.getString("kotaAsal"));
        booking.setKotaTujuan(jsonObject.getString("kotaTujuan"));
        booking.setTanggalBerangkat(jsonObject.getString("tanggalBerangkat"));
        booking.setJamBerangkat(jsonObject.getString("jamBerangkat"));
        booking.setWaktuPesan(jsonObject.getString("waktuPesan"));

        booking.setNamaPemesan(jsonObject.getString("namaPemesan"));
        booking.setAlamatPemesan(jsonObject.getString("alamatPemesan"));
        booking.setEmailPemesan(jsonObject.getString("emailPemesan"));
        booking.setTelpPemesan(jsonObject.getString("telpPemesan"));

        booking.setWaktuPembayaran(jsonObject.getString("waktuPembayaran"));
        booking.setJenisPembayaran(jsonObject.getString("jenisPembayaran"));
        booking.setStatusPembayaran(jsonObject.getInt("statusPembayaran"));
        // The JSON key is termsPembayaran, with an s, while the field is termPembayaran.
        booking.setTermPembayaran(jsonObject.getString("termsPembayaran"));

        JSONObject jsonPImages = jsonObject.getJSONObject("paymentImages");
        booking.setLogoPayment(jsonPImages.getString("android"));

        booking.setKodePembayaran(jsonObject.getString("kodePembayaran"));
        booking.setBatasPembayaran(jsonObject.getString("batasPembayaran"));
        booking.setFlagBatal(jsonObject.getInt("flagBatal"));

        // Defaults are set first, so a booking without return data leaves here with isPP false and
        // infopp null.
        booking.setPP(false);
        booking.setInfopp(null);
        // getString returns the JSON text of the value. An empty object {} or empty array []
        // therefore has length 2 and counts as no return trip. An object with content passes and
        // must then hold both pergi and pulang objects.
        if (jsonObject.getString("infopp").length() > 2) {    // pp data ada
            JSONObject jsonInfoPP = jsonObject.getJSONObject("infopp");
            JSONObject jsonPergi = jsonInfoPP.getJSONObject("pergi");
            JSONObject jsonPulang = jsonInfoPP.getJSONObject("pulang");

            BookingInfoPP bookingInfoPP = new BookingInfoPP();

            // The nested schedules use the key tglBerangkat, while the top level uses
            // tanggalBerangkat.
            BookingJadwal jadwalPergi = new BookingJadwal();
            jadwalPergi.setCabangAsal(jsonPergi.getString("cabangAsal"));
            jadwalPergi.setCabangTujuan(jsonPergi.getString("cabangTujuan"));
            jadwalPergi.setJamBerangkat(jsonPergi.getString("jamBerangkat"));
            jadwalPergi.setTglBerangkat(jsonPergi.getString("tglBerangkat"));
            bookingInfoPP.setJadwalPergi(jadwalPergi);

            BookingJadwal jadwalPulang = new BookingJadwal();
            jadwalPulang.setCabangAsal(jsonPulang.getString("cabangAsal"));
            jadwalPulang.setCabangTujuan(jsonPulang.getString("cabangTujuan"));
            jadwalPulang.setJamBerangkat(jsonPulang.getString("jamBerangkat"));
            jadwalPulang.setTglBerangkat(jsonPulang.getString("tglBerangkat"));
            bookingInfoPP.setJadwalPulang(jadwalPulang);

            booking.setPP(true);
            booking.setInfopp(bookingInfoPP);
        }

        // Each element must be an object with nama, nomorKursi and nomorTiket, and the list keeps
        // the array's order.
        JSONArray jsonPenumpang = jsonObject.getJSONArray("penumpang");
        ArrayList<BookingPenumpang> bookingPenumpangs = new ArrayList<>();
        for (int i = 0; i < jsonPenumpang.length(); i++) {
            JSONObject jsonPenumpangItem = jsonPenumpang.getJSONObject(i);
            BookingPenumpang bookingPenumpang = new BookingPenumpang();

            bookingPenumpang.setNama(jsonPenumpangItem.getString("nama"));
            bookingPenumpang.setNomorKursi(jsonPenumpangItem.getString("nomorKursi"));
            bookingPenumpang.setNomorTiket(jsonPenumpangItem.getString("nomorTiket"));

            bookingPenumpangs.add(bookingPenumpang);
        }

        booking.setBookingPenumpangs(bookingPenumpangs);

        booking.setPaymentChannel(jsonObject.getString("paymentChannel"));
        booking.setPaymentUrl(jsonObject.getString("paymentUrl"));

        // paymentData follows the same default-then-override pattern as infopp, using the same
        // length check.
        booking.setPayment_data(null);
        if (jsonObject.getString("paymentData").length() > 2) {    // ada paymentData
            TreeMap<String, String> payment_data = new TreeMap<>();

            JSONObject jsonPaymentData = jsonObject.getJSONObject("paymentData");
            // Every key is copied, and getString turns numbers or booleans into text. The TreeMap
            // then stores the pairs sorted by key, whatever the JSON order.
            Iterator<String> iterator = jsonPaymentData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonPaymentData.getString(key);
                payment_data.put(key, value);
                Debug.i(key + "=" + value);
            }

            booking.setPayment_data(payment_data);
        }

        return booking;
    }
}
