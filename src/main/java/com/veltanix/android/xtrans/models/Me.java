/*
 * A summary of the signed-in profile, parsed from the "me" object inside a JSON response. It uses
 * the same shared-instance pattern as History: getInstance creates one object lazily, and a static
 * context is replaced by each call to the Context constructor. photos is never filled by render.
 */
package com.veltanix.android.xtrans.models;

import android.content.Context;

import com.veltanix.android.xtrans.utils.Debug;

import java.io.Serializable;

import org.json.JSONObject;

public class Me implements Serializable {
    protected static Me mInstance;
    protected static Context mContext;

    public String id;
    public String name;
    public String email;
    public String address;
    public String city;
    public String phone;
    public int totalTrip;
    public int totalBooking;
    public int totalReview;
    public String photos;

    public Me() {}

    public Me(Context context) {
        mContext = context;
    }

    /**
     * Only the first call creates the instance; later context arguments are ignored.
     */
    public static synchronized Me getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Me(context);
        }

        return mInstance;
    }

    /**
     * Always returns a new Me and leaves the receiver unchanged. Fields are read in order, and the
     * first missing key or type mismatch is logged and stops parsing. For example, if "city" is
     * missing, city, phone and the three counts stay null or 0, while id, name, email and address
     * are already set.
     */
    public Me render(JSONObject object) {
        Me model = new Me();

        try {
            JSONObject me = object.getJSONObject("me");
            model.id = me.getString("id");
            model.name = me.getString("name");
            model.email = me.getString("email");
            model.address = me.getString("address");
            model.city = me.getString("city");
            model.phone = me.getString("phone");
            model.totalTrip = me.getInt("totalTrip");
            model.totalBooking = me.getInt("totalBooking");
            model.totalReview = me.getInt("totalReview");
        } catch (Exception e) {
           Debug.e("catch", e.getMessage());
        }

        return model;
    }
}
