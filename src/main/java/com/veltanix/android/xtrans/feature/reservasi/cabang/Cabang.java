/*
 * Holds one branch office and also parses a server response into a list of branches. A lazily
 * created singleton is used only as the entry point for render(). Each parsed row is a fresh
 * instance built with the no-argument constructor.
 */
package com.veltanix.android.xtrans.feature.reservasi.cabang;

import android.content.Context;

import com.veltanix.android.xtrans.utils.Debug;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cabang implements Serializable {

	/**
	 * Shared by getInstance(); the Context from the first call is kept and later calls' contexts
	 * are ignored.
	 */
	protected static Cabang mInstance;
	protected static Context mContext;

	public String kode;
	public String kota;
	public String nama;
	public String alamat;
	public String[] telp;
	public String fax;
	public String posisi;

	public Cabang() { /*Empty*/ }

	public Cabang(Context context) {
		mContext = context;
	}

	public static synchronized Cabang getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Cabang(context);
		}
		return mInstance;
	}

	/**
	 * Reads the "cabang" array and turns each element into a new Cabang; it uses no state of the
	 * instance it is called on.
	 */
	public ArrayList<Cabang> render(final JSONObject jsonObject){

		ArrayList<Cabang> arrCabang = new ArrayList<>();

		try {
			Cabang rowData = null;
			JSONArray mArr = jsonObject.getJSONArray("cabang");

			for (int i = 0; i < mArr.length(); i++) {
				JSONObject mObj = mArr.getJSONObject(i);

				rowData = new Cabang();

				rowData.kota = mObj.getString("kota");
				rowData.kode = mObj.getString("kode");
				rowData.nama = mObj.getString("nama");
				rowData.alamat = mObj.getString("alamat");
				// getString on an array yields its JSON text, so an empty array "[]" has length 2
				// and leaves telp null, while ["021"] (length 7) is copied element by element.
				if (mObj.getString("telp").length() > 2) {
					JSONArray telp = mObj.getJSONArray("telp");
					rowData.telp = new String[telp.length()];
					for (int j = 0; j < telp.length(); j++) {
						rowData.telp[j] = telp.getString(j);
					}
				} else {
					rowData.telp = null;
				}
				rowData.fax = mObj.getString("fax");
				rowData.posisi = mObj.getString("posisi");

				arrCabang.add(rowData);
			}
		} catch (Exception e) {
			Debug.e("catch", e.getMessage());
		}

		return arrCabang;
	}
}
