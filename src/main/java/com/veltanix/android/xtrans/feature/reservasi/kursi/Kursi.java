package com.veltanix.android.xtrans.feature.reservasi.kursi;

import android.content.Context;

import com.veltanix.android.xtrans.utils.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The seat map of one schedule. The shared instance from getInstance parses the replies; render()
 * builds a fresh Kursi holding the grid.
 */
public class Kursi {
    protected static Kursi mInstance;
    protected static Context mContext;

    public int cols;
    public List<KursiDetil> kursiList;

    public Kursi() {

    }

    public Kursi(Context context) {
        mContext = context;
    }

    public static synchronized Kursi getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Kursi(context);
        }
        return mInstance;
    }

    /**
     * Reads the "kursi" array of seats already taken, each seat number as both key and value. A
     * failing element stops parsing and the seats read so far are returned.
     */
    public TreeMap<String, String> renderReserved(JSONObject response) {
        TreeMap<String, String> reserved = new TreeMap<>();
        try {
            JSONArray array = response.getJSONArray("kursi");
            for (int i = 0; i < array.length(); i++) {
                String no = array.getJSONObject(i).getString("nomorKursi");
                reserved.put(no, no);
            }
        } catch (Exception e) {
            Debug.e("catch", e.getMessage());
        }
        return reserved;
    }

    /**
     * Reads "layout": the column count and one cell per grid position in row-major order, so cell
     * i of the grid is kursiList.get(i). Types: "S" driver, "K" empty cell, "N" free seat; a seat
     * found in reserved comes out as "B" (booked).
     */
    public Kursi render(JSONObject response, TreeMap<String, String> reserved) {
        Kursi kursi = new Kursi();
        kursi.kursiList = new ArrayList<>();
        try {
            JSONObject layout = response.getJSONObject("layout");
            kursi.cols = layout.getInt("cols");
            JSONArray array = layout.getJSONArray("kursi");
            for (int i = 0; i < array.length(); i++) {
                JSONObject cell = array.getJSONObject(i);
                KursiDetil detil = new KursiDetil();
                detil.no = cell.getString("no");
                detil.col = cell.getInt("col");
                detil.row = cell.getInt("row");
                detil.type = cell.getString("type");
                if (detil.type.equals("N") && reserved.containsKey(detil.no)) {
                    detil.type = "B";
                }
                kursi.kursiList.add(detil);
            }
        } catch (Exception e) {
            Debug.e("catch", e.getMessage());
        }
        return kursi;
    }
}
