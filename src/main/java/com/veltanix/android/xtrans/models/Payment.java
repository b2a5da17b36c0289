/*
 * A payment channel and its fee settings, with two parsers that fill different fields. render
 * builds a list of channels from a "channel" array. renderAdmin builds one Payment holding agent,
 * channel and fee values from a flat object. Both return new objects. getInstance shares one
 * lazily created instance, and client is never filled by either parser.
 */
package com.veltanix.android.xtrans.models;

import android.content.Context;

import com.veltanix.android.xtrans.utils.Debug;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payment implements Serializable {
    protected static Payment mInstance;
    protected static Context mContext;

    public String kode;
    public String nama;
    public String terms;
    public String logo;

    public String agen;
    public String channel;
    public double percent;
    public int admin;
    public int pertiket;

    public String client;

    public Payment() {

    }

    public Payment(Context context) {
        mContext = context;
    }

    public static synchronized Payment getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Payment(context);

        }

        return mInstance;
    }

    /**
     * Each item needs "kode", "nama", "terms" and an "images" object with an "android" key. The
     * first failure is logged and stops the loop, and only items completed before it are returned.
     * An item missing "images" is dropped even though its first three fields were already set.
     */
    public ArrayList<Payment> render(JSONObject object) {
        ArrayList<Payment> models = new ArrayList<>();

        try {
            JSONArray array = object.getJSONArray("channel");

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Payment model = new Payment();

                model.kode = item.getString("kode");
                model.nama = item.getString("nama");
                model.terms = item.getString("terms");
                model.logo = item.getJSONObject("images").getString("android");

                models.add(model);
            }
        } catch (Exception e) {
            Debug.e("catch", e.getMessage());
        }

        return models;
    }

    /**
     * Reads fields in order, so a failure at "percent" leaves percent at 0.0 and pertiket at 0,
     * with agen, channel and admin already set. getDouble also accepts integer JSON values; for
     * example, 2 becomes 2.0.
     */
    public Payment renderAdmin(JSONObject object) {
        Payment pay = new Payment();

        try {
            pay.agen = object.getString("agen");
            pay.channel = object.getString("channel");
            pay.admin = object.getInt("admin");

            pay.percent = object.getDouble("percent");
            pay.pertiket = object.getInt("pertiket");
        } catch (Exception e) {
            Debug.e("catch", e.getMessage());
        }

        return pay;
    }
}
