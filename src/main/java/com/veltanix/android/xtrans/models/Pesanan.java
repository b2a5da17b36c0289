/*
 * Turns a parsed server response into booking objects: renderUnpaid reads the single pending
 * booking under me.unpaidBooking into an Unpaid, and renderPaid reads each entry of me.paidTrip
 * into a list of Paid. Both methods build new objects from their argument alone and read no
 * instance state, so the shared instance from getInstance only serves as an entry point. Each
 * method catches its own JSON errors and returns whatever it had built, rather than throwing.
 * Round-trip bookings (ispp equal to 1) take route and times from infopp.pergi and infopp.pulang,
 * and one-way bookings take them from top-level keys.
 */
package com.veltanix.android.xtrans.models;

import android.content.Context;

import com.veltanix.android.xtrans.utils.Debug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pesanan implements DisplayableItem, Serializable {

    /**
     * Lazily created shared instance; being static, it is shared with subclasses such as Unpaid
     * and is skipped by Java serialization.
     */
    protected static Pesanan mInstance;
    /**
     * Static, so every call to new Pesanan(context) replaces it for all instances; the no-argument
     * constructor leaves it as it was.
     */
    protected static Context mContext;

    public Pesanan(){

    }

    public Pesanan(Context context) { Pesanan.mContext = context; }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * argument. synchronized stops two threads from each building one.
     */
    public static synchronized Pesanan getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Pesanan(context);
        }
        return mInstance;
    }

    /**
     * Returns null when there is no unpaid booking or when parsing fails before the object exists.
     * A failure later in the body returns a partly filled Unpaid, with unreached fields left null
     * or 0.
     */
    public Unpaid renderUnpaid(JSONObject jsonObject) {

        Unpaid unpaid = null;

        try {
            JSONObject me = jsonObject.getJSONObject("me");

            // getString gives the value as text, so a nested object passes this length test and a
            // value of five characters or fewer skips the block and leaves the result null. A
            // longer value that is not an object throws at the next line and also ends with null.
            if(me.getString("unpaidBooking").length() > 5) {

                JSONObject uB = me.getJSONObject("unpaidBooking");
                unpaid = new Unpaid();

                unpaid.isPP = uB.getInt("ispp");
                unpaid.kodeBooking = uB.getString("kodeBooking");
                unpaid.kodePembayaran = uB.getString("kodePembayaran");
                unpaid.harga = uB.getInt("harga");
                unpaid.hargaTotal = uB.getInt("hargaTotal");
                unpaid.biayaAdmin = uB.getInt("biayaAdmin");
                unpaid.diskon = uB.getInt("diskon");

                // Only exactly 1 selects the round-trip layout; any other value reads flat keys
                // and leaves the four Pulang fields null. The date key differs between the two
                // layouts: tglBerangkat inside infopp, tanggalBerangkat at the top level.
                if(unpaid.isPP == 1) {

                    JSONObject infoPP = uB.getJSONObject("infopp");
                    JSONObject infoPergi = infoPP.getJSONObject("pergi");
                    JSONObject infoPulang = infoPP.getJSONObject("pulang");

                    unpaid.cabangAsal = infoPergi.getString("cabangAsal");
                    unpaid.cabangTujuan = infoPergi.getString("cabangTujuan");
                    unpaid.jamBerangkat = infoPergi.getString("jamBerangkat");
                    unpaid.tanggalBerangkat = infoPergi.getString("tglBerangkat");

                    unpaid.cabangAsalPulang = infoPulang.getString("cabangAsal");
                    unpaid.cabangTujuanPulang = infoPulang.getString("cabangTujuan");
                    unpaid.jamBerangkatPulang = infoPulang.getString("jamBerangkat");
                    unpaid.tanggalBerangkatPulang = infoPulang.getString("tglBerangkat");

                    unpaid.kotaAsal = uB.getString("kotaAsal");
                    unpaid.kotaTujuan = uB.getString("kotaTujuan");

                }else {
                    unpaid.tanggalBerangkat = uB.getString("tanggalBerangkat");
                    unpaid.jamBerangkat = uB.getString("jamBerangkat");
                    unpaid.cabangAsal = uB.getString("cabangAsal");
                    unpaid.cabangTujuan = uB.getString("cabangTujuan");
                    unpaid.kotaAsal = uB.getString("kotaAsal");
                    unpaid.kotaTujuan = uB.getString("kotaTujuan");
                }

                unpaid.waktuPesan = uB.getString("waktuPesan");
                unpaid.agen = uB.getString("agen");

                JSONObject agenImages = uB.getJSONObject("agenImages");
                unpaid.agenPhotoBig = agenImages.getString("big");
                unpaid.agenPhotoMedium = agenImages.getString("medium");
                unpaid.agenPhotoSmall = agenImages.getString("small");

                JSONArray arrPenumpang = uB.getJSONArray("penumpang");

                // The three arrays are parallel, so index j holds the name, seat and ticket of the
                // same passenger; an empty penumpang array gives arrays of length zero, not null.
                unpaid.penumpangNama = new String[arrPenumpang.length()];
                unpaid.penumpangNomorKursi = new String[arrPenumpang.length()];
                unpaid.penumpangNomorTiket = new String[arrPenumpang.length()];

                for(int j=0; j<arrPenumpang.length(); j++){
                    JSONObject penumpang = arrPenumpang.getJSONObject(j);
                    unpaid.penumpangNama[j] = penumpang.getString("nama");
                    unpaid.penumpangNomorKursi[j] = penumpang.getString("nomorKursi");
                    unpaid.penumpangNomorTiket[j] = penumpang.getString("nomorTiket");
                }

                unpaid.statusPembayaran = uB.getInt("statusPembayaran");
                unpaid.jenisPembayaran = uB.getString("jenisPembayaran");
                unpaid.paymentChannel = uB.getString("paymentChannel");
                unpaid.batasPembayaran = uB.getString("batasPembayaran");
                unpaid.paymentUrl = uB.getString("paymentUrl");
                JSONObject paymentImages = uB.getJSONObject("paymentImages");
                unpaid.paymentImage = paymentImages.getString("android");

                // Read as text first so that its length decides whether to parse it. At two
                // characters or fewer, payment_data stays null rather than becoming an empty map.
                String paymentData = uB.getString("paymentData");

                if(paymentData.length() > 2) {

                    // TreeMap keeps entries sorted by key, so iteration is alphabetical whatever
                    // the order in the response.
                    unpaid.payment_data = new TreeMap<String, String>();

                    JSONObject pD = uB.getJSONObject("paymentData");

                    Iterator<String> keys = pD.keys();
                    String key;
                    String value;

                    while (keys.hasNext()) {
                        key = keys.next();
                        value = pD.getString(key);
                        unpaid.payment_data.put(key, value);
                        Debug.i(key+"="+value);
                    }
                }
            }

        } catch (Exception e) {
            // Any parse failure stays inside the method: the caller sees only the null or partial
            // result, and the exception message goes to Debug.e.
            Debug.e("catch", e.getMessage());
        }

        return unpaid;
    }

    /**
     * Always returns a list, never null; if paidTrip is missing or empty, the list is empty. If an
     * entry throws, the loop stops there: earlier trips stay in the list, and that entry and all
     * later ones are dropped.
     */
    public ArrayList<Paid> renderPaid(JSONObject jsonObject) {

        ArrayList<Paid> paids = new ArrayList<Paid>();

        try {
            JSONObject me = jsonObject.getJSONObject("me");
            JSONArray pT = me.getJSONArray("paidTrip");

            for(int i=0; i<pT.length(); i++){

                JSONObject paidTrip = pT.getJSONObject(i);

                Paid paid = new Paid();

                paid.isPP = paidTrip.getInt("ispp");
                paid.kodeBooking = paidTrip.getString("kodeBooking");
                paid.agen = paidTrip.getString("agen");

                JSONObject agenImages = paidTrip.getJSONObject("agenImages");
                paid.agenPhotoBig = agenImages.getString("big");
                paid.agenPhotoMedium = agenImages.getString("medium");
                paid.agenPhotoSmall = agenImages.getString("small");

                paid.hargaTiket = paidTrip.getInt("hargaTiket");
                paid.biayaAdmin = paidTrip.getInt("biayaAdmin");
                paid.totalHarga = paidTrip.getInt("totalHarga");
                paid.diskon = paidTrip.getInt("diskon");

                // Same split as for unpaid bookings: exactly 1 reads infopp.pergi and
                // infopp.pulang, and any other value reads top-level keys and leaves the Pulang
                // fields null.
                if(paid.isPP == 1) {

                    JSONObject infoPP = paidTrip.getJSONObject("infopp");
                    JSONObject infoPergi = infoPP.getJSONObject("pergi");
                    JSONObject infoPulang = infoPP.getJSONObject("pulang");

                    paid.cabangAsal = infoPergi.getString("cabangAsal");
                    paid.cabangTujuan = infoPergi.getString("cabangTujuan");
                    paid.jamBerangkat = infoPergi.getString("jamBerangkat");
                    paid.tanggalBerangkat = infoPergi.getString("tglBerangkat");

                    paid.cabangAsalPulang = infoPulang.getString("cabangAsal");
                    paid.cabangTujuanPulang = infoPulang.getString("cabangTujuan");
                    paid.jamBerangkatPulang = infoPulang.getString("jamBerangkat");
                    paid.tanggalBerangkatPulang = infoPulang.getString("tglBerangkat");

                    paid.kotaAsal = paidTrip.getString("kotaAsal");
                    paid.kotaTujuan = paidTrip.getString("kotaTujuan");

                }else {
                    paid.tanggalBerangkat = paidTrip.getString("tanggalBerangkat");
                    paid.jamBerangkat = paidTrip.getString("jamBerangkat");
                    paid.cabangAsal = paidTrip.getString("cabangAsal");
                    paid.cabangTujuan = paidTrip.getString("cabangTujuan");
                    paid.kotaAsal = paidTrip.getString("kotaAsal");
                    paid.kotaTujuan = paidTrip.getString("kotaTujuan");
                }

                paid.waktuPesan = paidTrip.getString("waktuPesan");
                paid.namaPemesan = paidTrip.getString("namaPemesan");
                paid.alamatPemesan = paidTrip.getString("alamatPemesan");
                paid.emailPemesan = paidTrip.getString("emailPemesan");
                paid.telpPemesan = paidTrip.getString("telpPemesan");
                paid.statusPembayaran = paidTrip.getInt("statusPembayaran");
                paid.waktuPembayaran = paidTrip.getString("waktuPembayaran");
                paid.jenisPembayaran = paidTrip.getString("jenisPembayaran");
                paid.kodePembayaran = paidTrip.getString("kodePembayaran");

                JSONObject paymentImages = paidTrip.getJSONObject("paymentImages");
                paid.paymentImage = paymentImages.getString("android");

                JSONArray arrPenumpang = paidTrip.getJSONArray("penumpang");

                paid.penumpangNama = new String[arrPenumpang.length()];
                paid.penumpangNomorKursi = new String[arrPenumpang.length()];
                paid.penumpangNomorTiket = new String[arrPenumpang.length()];

                for(int j=0; j<arrPenumpang.length(); j++){
                    JSONObject penumpang = arrPenumpang.getJSONObject(j);
                    paid.penumpangNama[j] = penumpang.getString("nama");
                    paid.penumpangNomorKursi[j] = penumpang.getString("nomorKursi");
                    paid.penumpangNomorTiket[j] = penumpang.getString("nomorTiket");
                }

                // Added only after every field has parsed, so a partly read trip never reaches the
                // list.
                paids.add(paid);
            }

        } catch (Exception e) {
            Debug.e("catch", e.getMessage());
        }

        return paids;
    }

}
