/*
 * Parses one voucher from a JSON object. render builds a new Voucher from its argument only, so
 * getInstance serves as a shared entry point, and the static context is not read here.
 */
package com.veltanix.android.xtrans.models;

import android.content.Context;

import com.veltanix.android.xtrans.utils.Debug;

import java.io.Serializable;

import org.json.JSONObject;

public class Voucher implements Serializable {

    public String code;
    public int nominal;
    public String created;
    public String issued;
    public String expired;
    public String agen;
    public String tipe;
    public String message;

    protected static Voucher mInstance;
    protected static Context mContext;

    public Voucher() {

    }

    public Voucher(Context context) {
        Voucher.mContext = context;
    }

    public static synchronized Voucher getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Voucher(context);
        }
        return mInstance;
    }

    public Voucher render(JSONObject jsonObject) {

        Voucher voucher = new Voucher();

        try {

            // Keys are read in order and a failure stops there: fields read before it are kept,
            // later ones stay null or 0, and the partly filled voucher is still returned.
            voucher.code = jsonObject.getString("code");
            voucher.nominal = jsonObject.getInt("nominal");
            voucher.created = jsonObject.getString("created");
            voucher.issued = jsonObject.getString("issued");
            voucher.expired = jsonObject.getString("expired");
            voucher.agen = jsonObject.getString("agen");
            voucher.tipe = jsonObject.getString("tipe");
            // The message field is read from the key messages.
            voucher.message = jsonObject.getString("messages");

        } catch (Exception e) {
            Debug.e("catch", e.getMessage());
        }

        return voucher;
    }
}
