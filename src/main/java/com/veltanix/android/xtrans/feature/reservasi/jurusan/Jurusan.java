/*
 * Holds one travel route parsed from a JSON response and also serves as the parser that builds
 * those rows. A shared instance from getInstance calls render. render walks the "jurusan" array
 * and keeps the entries whose cabangAsal equals the requested branch. It copies each field of
 * those entries into a fresh Jurusan made with the no-argument constructor.
 */
package com.veltanix.android.xtrans.feature.reservasi.jurusan;

import android.content.Context;

import com.veltanix.android.xtrans.utils.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Jurusan {

    public String kode;
    public int id;
    public String kotaAsal;
    public String kotaTujuan;
    public String  cabangAsal;
    public String  cabangTujuan;
    public String alamatAsal;
    public String alamatTujuan;
    public String  jadwal;
    public int hargaTiket;
    public int biayaAdmin;

    private static Jurusan mInstance;
    private static Context mContext;

    /**
     * Used for parsed rows; it leaves the static mContext untouched.
     */
    public Jurusan(){

    }

    public Jurusan(Context context) {
        // Keeps the application context, which outlives any activity, in a static field shared by
        // every instance.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's application context is stored, in the static mContext; contexts
     * passed on later calls are ignored.
     */
    public static synchronized Jurusan getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Jurusan(context);
        }
        return mInstance;
    }

    /**
     * Returns a new list on each call, in array order; matching is exact and case-sensitive, e.g.
     * entries with cabangAsal "A", "B", "A" and argument "A" yield two rows.
     */
    public ArrayList<Jurusan> render(JSONObject jsonObject, String cabangAsal) {

        ArrayList<Jurusan> listOfData = new ArrayList<>();
        try {
            JSONArray array = jsonObject.getJSONArray("jurusan");

            for (int i=0;i<array.length(); i++){

                JSONObject innerJson = array.getJSONObject(i);
                if (innerJson.getString("cabangAsal").equals(cabangAsal)){
                    Jurusan rowData = new Jurusan();

                    rowData.id = innerJson.getInt("id");
                    rowData.kode = innerJson.getString("kode");
                    rowData.kotaAsal = innerJson.getString("kotaAsal");
                    rowData.kotaTujuan = innerJson.getString("kotaTujuan");
                    rowData.cabangAsal = innerJson.getString("cabangAsal");
                    rowData.cabangTujuan = innerJson.getString("cabangTujuan");
                    rowData.alamatAsal = innerJson.getString("alamatAsal");
                    rowData.alamatTujuan = innerJson.getString("alamatTujuan");
                    rowData.jadwal = innerJson.getString("jadwal");
                    rowData.hargaTiket = innerJson.getInt("hargaTiket");
                    rowData.biayaAdmin = innerJson.getInt("biayaAdmin");

                    listOfData.add(rowData);
                }
            }

        } catch (Exception e) {
            // A missing key or wrong type ends the loop here, so rows read before the failure are
            // still returned, and a missing "jurusan" array gives an empty list.
            Debug.e("catch", e.getMessage());
        }
        return listOfData;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKotaTujuan() {
        return kotaTujuan;
    }
}
