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
            JSONArray arrJadwal = response.getJSONArray("jadwal");
            for (int i = 0; i < arrJadwal.length(); i++) {
                JSONObject objJadwal = arrJadwal.getJSONObject(i);
                Jadwal rowData = new Jadwal();
                rowData.kode = objJadwal.getString("kode");
                rowData.jam_berangkat = objJadwal.getString("jam_berangkat");
                rowData.layout_kursi = objJadwal.getString("layout_kursi");
                rowData.jumlah_kursi = objJadwal.getInt("jumlah_kursi");
                rowData.jumlah_booking = objJadwal.getInt("jumlah_booking");
                rowData.harga_tiket = objJadwal.getInt("harga_tiket");
                rowData.layout_id = objJadwal.getString("layout_id");

                JSONArray arrModels;
                // A value that is not an array, such as "" or null, counts as no promo. An empty
                // array reaches the loop, adds nothing, and leaves promo null.
                if(objJadwal.optJSONArray("promo") == null){
                    rowData.promo = null;
                }else {
                    arrModels = objJadwal.getJSONArray("promo");
                    for (int k = 0; k < arrModels.length(); k++) {
                        JSONObject objModel = arrModels.getJSONObject(k);
                        // Only the last array element becomes the promo. Earlier elements are read
                        // and dropped.
                        if(k == arrModels.length()-1) {
                            Promo promo = new Promo();
                            promo.kode = objModel.getString("kode");
                            promo.nama = objModel.getString("nama");
                            promo.ispp = objModel.getInt("ispp");
                            promo.kursi = objModel.getString("kursi");
                            promo.kuota_id = objModel.getString("kuota_id");
                            promo.kuota = objModel.getInt("kuota");
                            promo.prioritas = objModel.getInt("prioritas");
                            promo.potongan = objModel.getInt("potongan");
                            rowData.promo = promo;
                            Debug.i(promo.kode);
                        }
                    }
                }

                if(objJadwal.optJSONArray("promopp") == null){
                    rowData.promopp = null;
                }else {
                    arrModels = objJadwal.getJSONArray("promopp");
                    // Every element overwrites promopp, so the last one also wins here.
                    for (int k = 0; k < arrModels.length(); k++) {
                        JSONObject objModel = arrModels.getJSONObject(k);
                        Promopp promopp = new Promopp();
                        promopp.kode = objModel.getString("kode");
                        promopp.nama = objModel.getString("nama");
                        promopp.tipe = objModel.getInt("tipe");
                        promopp.ispp = objModel.getInt("ispp");
                        promopp.kursi = objModel.getString("kursi");
                        promopp.kuota = objModel.getInt("kuota");
                        promopp.kuota_id = objModel.getString("kuota_id");
                        promopp.potongan = objModel.getInt("potongan");
                        promopp.prioritas = objModel.getInt("prioritas");
                        rowData.promopp = promopp;
                    }
                }

                jadwal.add(rowData);
            }
        } catch (Exception e) {
            Debug.e("catch", e.getMessage());
        }
        return jadwal;
    }
}
