/*
 * Holds a user's tokens and profile, parsed from JSON responses. render and renderDaftar each
 * build a new User from the given object without touching this instance, so getInstance only
 * supplies a shared entry point. Parse errors are caught, and whatever had been read is returned.
 */
package com.veltanix.android.xtrans.models;

import android.content.Context;

import com.veltanix.android.xtrans.utils.Debug;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {

    public String register;

    public String accessToken;
    public String accessTokenSecret;
    public String userId;
    public String userName;
    public String userEmail;
    public String userAddress;
    public String userCity;
    public String userPhone;
    public String userPhotoBig;
    public String userPhotoMedium;
    public String userPhotoSmall;
    private static User mInstance;
    /**
     * Static and set by the context constructor, so each new User(context) replaces it; it is not
     * serialized.
     */
    private static Context mContext;

    public User() {

    }

    public User(Context context) {
        mContext = context;
    }

    /**
     * The first call creates the instance; later calls return it and ignore their context
     * argument.
     */
    public static synchronized User getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new User(context);
        }
        return mInstance;
    }

    public User render(JSONObject jsonObject){

        User user = new User();

        try {

            user.register = jsonObject.getString("register");

            // Profile fields are read only when register is exactly the text 0; any other value
            // returns a User with only register set. A missing register key throws and returns a
            // User with every field null.
            if (user.register.equals("0"))

            {

                user.accessToken = jsonObject.getString("accessToken");
                user.accessTokenSecret = jsonObject.getString("accessTokenSecret");
                user.userId = jsonObject.getString("userId");
                user.userName = jsonObject.getString("userName");
                user.userEmail = jsonObject.getString("userEmail");
                user.userAddress = jsonObject.getString("userAddress");
                user.userCity = jsonObject.getString("userCity");
                user.userPhone = jsonObject.getString("userPhone");

                JSONObject userPhoto = jsonObject.getJSONObject("userPhoto");
                user.userPhotoBig = userPhoto.getString("big");
                user.userPhotoMedium = userPhoto.getString("medium");
                user.userPhotoSmall = userPhoto.getString("small");

            }

        } catch (Exception e) {
            Debug.e("catch", e.getMessage());
        }

        return user;
    }

    /**
     * Reads the same token and profile fields as render, but with no register check and no photos,
     * so register and the three photo fields stay null.
     */
    public User renderDaftar(JSONObject jsonObject){

        User user = new User();

        try {

            user.accessToken = jsonObject.getString("accessToken");
            user.accessTokenSecret = jsonObject.getString("accessTokenSecret");
            user.userId = jsonObject.getString("userId");
            user.userName = jsonObject.getString("userName");
            user.userEmail = jsonObject.getString("userEmail");
            user.userAddress = jsonObject.getString("userAddress");
            user.userCity = jsonObject.getString("userCity");
            user.userPhone = jsonObject.getString("userPhone");

        } catch (Exception e) {
            Debug.e("catch", e.getMessage());
        }

        return user;
    }

}
