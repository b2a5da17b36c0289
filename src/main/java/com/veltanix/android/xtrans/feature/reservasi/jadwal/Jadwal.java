package com.veltanix.android.xtrans.feature.reservasi.jadwal;

import android.content.Context;

import com.veltanix.android.xtrans.utils.Debug;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One schedule row from the server. A static singleton and context sit alongside the per-row
 * fields; render() builds fresh instances and never touches the singleton.
 */
public class Jadwal implements Serializable{
    protected static Jadwal mInstance;
    protected static Context mContext;

    //model
    public String kode;
    public String jam_berangkat;
    public String layout_kursi;
    public int jumlah_kursi;
    public int jumlah_booking;
    public int harga_tiket;
    public String layout_id;
    public Promo promo;
    public Promopp promopp;

    public Jadwal(){}

    public Jadwal(Context context){
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller creates the instance and sets mContext to its application context. A
     * later call with a different context gets the same object, and mContext is left unchanged.
     */
    public static synchronized Jadwal getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Jadwal(context);
        }

        return mInstance;
    }

    /**
     * Parses the "jadwal" array in response order. If any row has a missing or mistyped field
     * other than promo and promopp, parsing stops there. The rows already added are returned, so
     * callers can get a shortened or empty list instead of an error.
     */
    public ArrayList<Jadwal> render(JSONObject response){
        ArrayList<Jadwal> jadwal = new ArrayList<>();
        Debug.i(response.toString());

        try {
            JSONArray jsonArray2 = response.getJSONArray("jadwal");
            for (int i = 0; i < jsonArray2.length(); i++) {
                JSONObject obj = jsonArray2.getJSONObject(i);
                Jadwal clazz = new Jadwal();
                clazz.kode = obj.getString("kode");
                clazz.jam_berangkat = obj.getString("jam_berangkat");
                clazz.layout_kursi = obj.getString("layout_kursi");
                clazz.jumlah_kursi = obj.getInt("jumlah_kursi");
                clazz.jumlah_booking = obj.getInt("jumlah_booking");
                clazz.harga_tiket = obj.getInt("harga_tiket");
                clazz.layout_id = obj.getString("layout_id");

                JSONArray arrModels;
                // A value that is not an array, such as "" or null, counts as no promo. An empty
                // array reaches the loop, adds nothing, and leaves promo null.
                if(obj.optJSONArray("promo") == null){
                    clazz.promo = null;
                }else {
                    arrModels = obj.getJSONArray("promo");
                    for (int k = 0; k < arrModels.length(); k++) {
                        JSONObject objModel = arrModels.getJSONObject(k);
                        // Only the last array element becomes the promo. Earlier elements are read
                        // and dropped.
                        if(k == arrModels.length()-1) {
                            Promo clz = new Promo();
                            clz.kode = objModel.getString("kode");
                            clz.nama = objModel.getString("nama");
                            clz.ispp = objModel.getInt("ispp");
                            clz.kursi = objModel.getString("kursi");
                            clz.kuota_id = objModel.getString("kuota_id");
                            clz.kuota = objModel.getInt("kuota");
                            clz.prioritas = objModel.getInt("prioritas");
                            clz.potongan = objModel.getInt("potongan");
                            clazz.promo = clz;
                            Debug.i(clz.kode);
                        }
                    }
                }

                if(obj.optJSONArray("promopp") == null){
                    clazz.promopp = null;
                }else {
                    arrModels = obj.getJSONArray("promopp");
                    // Every element overwrites promopp, so the last one also wins here.
                    for (int k = 0; k < arrModels.length(); k++) {
                        JSONObject objModel = arrModels.getJSONObject(k);
                        Promopp clz = new Promopp();
                        clz.kode = objModel.getString("kode");
                        clz.nama = objModel.getString("nama");
                        clz.tipe = objModel.getInt("tipe");
                        clz.ispp = objModel.getInt("ispp");
                        clz.kursi = objModel.getString("kursi");
                        clz.kuota = objModel.getInt("kuota");
                        clz.kuota_id = objModel.getString("kuota_id");
                        clz.potongan = objModel.getInt("potongan");
                        clz.prioritas = objModel.getInt("prioritas");
                        clazz.promopp = clz;
                    }
                }

                jadwal.add(clazz);
            }
        } catch (Exception e) {
            Debug.e("catch", e.getMessage());
        }
        return jadwal;
    }
}
