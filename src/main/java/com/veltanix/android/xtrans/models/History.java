/*
 * A booking-history entry, plus a parser that turns a JSON object's "history" array into a list of
 * entries. getInstance keeps one shared instance. The context lives in a static field, so every
 * call to the Context constructor replaces it for all instances. render fills only seven fields;
 * the others stay null, and ispp stays 0.
 */
package com.veltanix.android.xtrans.models;

import android.content.Context;

import com.veltanix.android.xtrans.utils.Debug;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class History implements Serializable {
    protected static History mInstance;
    protected static Context mContext;

    public String kodeBooking;
    public String kodePembayaran;
    public String status;
    public String jenisPembayaran;
    public String waktuPesan;
    public String waktuBayar;
    public String batasPembayaran;
    public String kotaAsal;
    public String cabangAsal;
    public String kotaTujuan;
    public String cabangTujuan;
    public String tanggalBerangkat;
    public String jamBerangkat;
    public int ispp;
    public String hargaTotal;
    public String biayaAdmin;
    public String diskon;
    public String harga;
    public String paymentChannel;
    public String paymentUrl;

    public History() {
    }

    public History(Context context) {
        mContext = context;
    }

    /**
     * Creates the shared instance on the first call only. Later calls ignore their context
     * argument and return the same object. Synchronization stops two threads from both creating
     * one.
     */
    public static synchronized History getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new History(context);
        }

        return mInstance;
    }

    /**
     * Returns a new list and never touches the instance it is called on. A missing key, a wrong
     * type or a null object throws; the exception is logged and parsing stops. Entries added
     * before the failure are kept. For example, if the third item lacks "status", the list holds
     * only the first two entries.
     */
    public ArrayList<History> render(JSONObject object) {
        ArrayList<History> models = new ArrayList<>();

        try {
            JSONArray array = object.getJSONArray("history");

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                History model = new History();
                model.kodeBooking = item.getString("kodeBooking");
                model.kodePembayaran = item.getString("kodePembayaran");
                model.status = item.getString("status");
                model.cabangAsal = item.getString("cabangAsal");
                model.cabangTujuan = item.getString("cabangTujuan");
                model.tanggalBerangkat = item.getString("tanggalBerangkat");
                model.jamBerangkat = item.getString("jamBerangkat");

                models.add(model);
            }
        } catch (Exception e) {
            Debug.e("catch History", e.getMessage());
        }

        return models;
    }
}
