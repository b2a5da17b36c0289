/*
 * Builds query strings signed for the ticket API. A caller collects parameters, then one of two
 * signing methods adds a nonce, a millisecond timestamp and the client id. It computes a signature
 * over the HTTP method, request URI and query string with RequestSignature, and appends it as
 * auth_signature. Credentials are read from private_pref at construction. getSignedUrl yields a
 * full GET URL; getSignedPost yields only the form body for a POST.
 */
package com.veltanix.android.xtrans.networks;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltanix.android.xtrans.utils.Debug;

public class TiketuxSignedUrl {

    /**
     * Level 1 signs with the client id and secret. Level 2 also sends auth_access_token and signs
     * with the stored token and its secret. Any authLevel other than 2 behaves like level 1.
     */
    public static final int AUTH_LEVEL_1 = 1;
    public static final int AUTH_LEVEL_2 = 2;

    private String mAccessToken;
    private String mAccessTokenSecret;
    private String mRequestUri;
    private HttpParams mParams;

    /**
     * Missing preference keys fall back to the empty-string defaults given here, so construction
     * never fails on absent tokens.
     */
    public TiketuxSignedUrl(Context context, String requestUri) {
        SharedPreferences pref = context.getSharedPreferences("private_pref", Context.MODE_PRIVATE);
        mAccessToken = pref.getString("accesstoken", "");
        mAccessTokenSecret = pref.getString("accesstokensecret", "");

        mParams = new HttpParams();
        mRequestUri = requestUri;
    }

    /**
     * The tmp-suffixed token keys are read whichever boolean is passed; only choosing this
     * overload matters.
     */
    public TiketuxSignedUrl(Context context, String requestUri, boolean isTemp) {
        SharedPreferences pref = context.getSharedPreferences("private_pref", Context.MODE_PRIVATE);
        mAccessToken = pref.getString("accesstokentmp", "");
        mAccessTokenSecret = pref.getString("accesstokensecrettmp", "");

        mParams = new HttpParams();
        mRequestUri = requestUri;
    }

    /**
     * Parameters accumulate in mParams until a signing method reads them, so every parameter must
     * be added before signing to be covered by the signature.
     */
    public void addParam(String key, String value) {
        mParams.put(key, new HttpValues(value));
    }

    public void addParam(String key, int value) {
        mParams.put(key, new HttpValues(String.valueOf(value)));
    }

    public String getSignedUrl(int authLevel) throws Exception {
        RequestSignature rSig = new RequestSignature();

        // add tiketux default parameter
        mParams.put("auth_nonce", new HttpValues(rSig.createNonce()));
        // The timestamp is in milliseconds since the epoch, not seconds.
        mParams.put("auth_timestamp", new HttpValues(String.valueOf(System.currentTimeMillis())));
        mParams.put("auth_client_id", new HttpValues("YOUR_CLIENT_ID"));

        // calc signature
        String httpMethod = "GET";
        String consumerKey = "YOUR_CLIENT_ID";
        String consumerSecret = "YOUR_CLIENT_SECRET";

        if (authLevel == AUTH_LEVEL_2) {
            mParams.put("auth_access_token", new HttpValues(mAccessToken));
            // From here the access token and its secret, not the client pair, are what
            // createRequestSignature keys on.
            consumerKey = mAccessToken;
            consumerSecret = mAccessTokenSecret;
        }

        try {
            // The signature covers the query string as it stands after the auth_ parameters are
            // added. auth_signature is appended afterwards and is not part of the signed base.
            String signatureBase = rSig.createSignatureBase(httpMethod, mRequestUri, mParams.getQueryString());
            String signature = rSig.createRequestSignature(signatureBase, consumerKey, consumerSecret);

            // Logs the complete signed URL, including the signature, at error level.
            Debug.e("Signed Url", mRequestUri + "?" + mParams.getQueryString() + "&auth_signature=" + signature);

            return mRequestUri + "?" + mParams.getQueryString() + "&auth_signature=" + signature;
        } catch (Exception e) {
            throw e;
        }
    }

    public String getSignedPost(int authLevel) throws Exception {
        RequestSignature rSig = new RequestSignature();

        // add tiketux default parameter
        mParams.put("auth_nonce", new HttpValues(rSig.createNonce()));
        mParams.put("auth_timestamp", new HttpValues(String.valueOf(System.currentTimeMillis())));
        mParams.put("auth_client_id", new HttpValues("YOUR_CLIENT_ID"));

        // calc signature
        String httpMethod = "POST";
        String consumerKey = "YOUR_CLIENT_ID";
        String consumerSecret = "YOUR_CLIENT_SECRET";

        if (authLevel == AUTH_LEVEL_2) {
            mParams.put("auth_access_token", new HttpValues(mAccessToken));
            consumerKey = mAccessToken;
            consumerSecret = mAccessTokenSecret;
        }

        try {
            // The method is POST here, so this signature differs from a GET signature over the
            // same parameters.
            String signatureBase = rSig.createSignatureBase(httpMethod, mRequestUri, mParams.getQueryString());
            String signature = rSig.createRequestSignature(signatureBase, consumerKey, consumerSecret);

            // Only the form body is returned, without the URI. The caller must send it to the same
            // URI, because mRequestUri is part of the signature base.
            return mParams.getQueryString() + "&auth_signature=" + signature;
        } catch (Exception e) {
            throw e;
        }
    }
}
