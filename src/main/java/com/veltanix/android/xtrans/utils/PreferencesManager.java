package com.veltanix.android.xtrans.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltanix.android.xtrans.feature.user.User;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * One instance per application over the app's "private_pref" file. The event values come from the
 * Firebase "xtrans" node (XtransActivity); the phone is the registered user's.
 */
public class PreferencesManager {

    private static PreferencesManager mInstance;
    private Context mContext;
    private SharedPreferences mSharedPreferences;

    private PreferencesManager(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences("private_pref", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != app) {
            mInstance = new PreferencesManager(app);
        }
        return mInstance;
    }

    public String getUsername() {
        return mSharedPreferences.getString("com.veltanix.android.tiketuxUSERNAME", "");
    }

    public void setUrlEvent(String url) {
        mSharedPreferences.edit().putString("com.veltanix.android.tiketuxURL_EVENT", url).apply();
    }

    public String getURLEvent() {
        return mSharedPreferences.getString("com.veltanix.android.tiketuxURL_EVENT", "");
    }

    public void setPopupActive(String active) {
        mSharedPreferences.edit().putString("com.veltanix.android.tiketuxPOPUP_ACTIVE", active).apply();
    }

    /**
     * "1" when the event banner is to be shown.
     */
    public String getPopupActive() {
        return mSharedPreferences.getString("com.veltanix.android.tiketuxPOPUP_ACTIVE", "0");
    }

    public void setUrlPopup(String url) {
        mSharedPreferences.edit().putString("com.veltanix.android.tiketuxURL_POPUP", url).apply();
    }

    /**
     * The banner image URL stored by setUrlPopup.
     */
    public String getImagePopup() {
        return mSharedPreferences.getString("com.veltanix.android.tiketuxURL_POPUP", "");
    }

    /**
     * The phone of the user registered in the intro (or edited in the profile), "" before that.
     */
    public String getPhone() {
        Realm.init(mContext);
        User user = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())
                .where(User.class).findFirst();
        return user == null ? "" : user.getPhone();
    }

    /**
     * The FCM token XtransActivity keeps under "gcmtokenkey".
     */
    public String getGcmID() {
        return mSharedPreferences.getString("gcmtokenkey", "");
    }
}
