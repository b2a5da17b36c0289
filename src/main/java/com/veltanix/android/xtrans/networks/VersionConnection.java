/*
 * Sends GET and form-encoded POST requests through one shared AsyncHttpClient and turns their JSON
 * replies into VersionEvent posts on the default EventBus. The singleton built by getInstance owns
 * the client and handles untyped requests itself. Each typed call instead creates a small instance
 * holding only the type, which serves as that request's handler. Successful replies are expected
 * to wrap status, url and time in a tiketux object. Failures fall back to the throwable's message
 * when no such body can be read.
 */
package com.veltanix.android.xtrans.networks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.veltanix.android.xtrans.models.VersionEvent;
import com.veltanix.android.xtrans.utils.Debug;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Process-wide singleton that is both the HTTP client owner and the response handler for every
 * untyped request; each typed request has a handler of its own. All responses reach subscribers
 * as VersionEvent, tagged with the type of their own request (empty for an untyped one).
 */
public class VersionConnection extends JsonHttpResponseHandler {
    /**
     * Static, so it holds the context passed to the first getInstance call for the life of the
     * process.
     */
    private static Context mContext;
    private static VersionConnection mInstance;
    private AsyncHttpClient mClient;
    private String mScreenRes;
    private String mType = "";

    private TelephonyManager mTm;

    protected String mVersionCode;
    protected String mVersionName;

    /**
     * Runs once, from getInstance. The client is set before the try block. Package info, the
     * screen string and the TelephonyManager are filled inside it, so a failure there is only
     * logged and leaves the remaining fields null.
     */
    private VersionConnection(Context context) {
        mContext = context;
        mClient = getAsyncHttpClient();

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mVersionCode = String.valueOf(pInfo.versionCode);
            mVersionName = pInfo.versionName;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            mScreenRes = String.valueOf(displayMetrics.widthPixels) + "x" + String.valueOf(displayMetrics.heightPixels);

            mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            Debug.e(e.getMessage());
        }
    }

    // The handler of one typed request: its replies carry that request's type.
    private VersionConnection(String type) {
        // mClient and the version fields stay null, so an instance built this way can only act as
        // a response handler; calling GET or POST on it would dereference a null client.
        mType = type;
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. Contexts passed on
     * later calls are ignored.
     */
    public static synchronized VersionConnection getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VersionConnection(context);
        }

        return mInstance;
    }

    public AsyncHttpClient getAsyncHttpClient() {
        if (mClient == null) {
            mClient = new AsyncHttpClient();
        }

        return mClient;
    }

    public void GET(String uri) {
        // The timeout of 60000 ms (60 seconds) and the user agent are written to the shared client
        // on every call, so each of the four send methods leaves the client configured the same
        // way.
        mClient.setTimeout(60000);
        mClient.getHttpClient().getParams().setParameter(
                "http.useragent",
                System.getProperties().getProperty("http.agent") + "*Shuttle*Vendor*" + appendUserAgent());

        // The singleton itself handles this reply, so its events carry the empty type.
        mClient.get(uri, this);
    }

    /**
     * The reply goes to a handler of its own that keeps this type; untyped calls keep the empty
     * type.
     */
    public void GET(String uri, String type) {
        mClient.setTimeout(60000);
        mClient.getHttpClient().getParams().setParameter(
                "http.useragent",
                System.getProperties().getProperty("http.agent") + "*Shuttle*Vendor*" + appendUserAgent());

        // A fresh handler per call lets several typed requests be in flight at once without their
        // types overwriting each other.
        mClient.get(uri, new VersionConnection(type));
    }

    public void POST(Context context, String uri, StringEntity entity) {
        mClient.setTimeout(60000);
        mClient.getHttpClient().getParams().setParameter(
                "http.useragent",
                System.getProperties().getProperty("http.agent") + "*Shuttle*Vendor*" + appendUserAgent());
        // The body is declared as application/x-www-form-urlencoded, and the singleton handles the
        // reply with the empty type.
        mClient.post(context, uri, entity, "application/x-www-form-urlencoded", this);
    }

    public void POST(Context context, String uri, StringEntity entity, String type) {
        mClient.setTimeout(60000);
        mClient.getHttpClient().getParams().setParameter(
                "http.useragent",
                System.getProperties().getProperty("http.agent") + "*Shuttle*Vendor*" + appendUserAgent());
        mClient.post(context, uri, entity, "application/x-www-form-urlencoded", new VersionConnection(type));
    }

    /**
     * All requests, typed or untyped, go through mClient, so this cancels every one of them.
     */
    public void cancelAllRequest(boolean mayInterruptIfRunning) {
        if (mClient != null) {
            mClient.cancelAllRequests(mayInterruptIfRunning);
        }
    }

    /**
     * Expects a body of the form {"tiketux":{"status","url","time",...}}. OK carries the results
     * object, ERROR carries the server's error string, and ZERO_RESULTS carries that literal as
     * its message. Any other status posts nothing. A missing key throws JSONException, which is
     * printed and also posts nothing, so a subscriber then gets no event for the request.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        Debug.i(response.toString());

        try {
            JSONObject tiketux = response.getJSONObject("tiketux");
            String status = tiketux.getString("status");
            String url = tiketux.getString("url");
            String time = tiketux.getString("time");

            if (status.equals("OK")) {
                JSONObject results = tiketux.getJSONObject("results");
                EventBus.getDefault().post(new VersionEvent(status, url, time, mType, results));
            } else if (status.equals("ERROR")) {
                String errorCode = tiketux.getString("error");
                EventBus.getDefault().post(new VersionEvent(status, url, time, mType, errorCode));
            } else if (status.equals("ZERO_RESULTS")) {
                EventBus.getDefault().post(new VersionEvent(status, url, time, mType, "ZERO_RESULTS"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A JSON error body yields an ERROR event carrying the server's error code and the request's
     * type. If that body cannot be read, the event carries the throwable message instead.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);

        // A null errorResponse, or a body without the tiketux keys, throws here and drops into the
        // fallback below.
        try {
            JSONObject tiketux = errorResponse.getJSONObject("tiketux");

            String error = tiketux.getString("error");
            String url = tiketux.getString("url");
            String time = tiketux.getString("time");

            EventBus.getDefault().post(new VersionEvent("ERROR", url, time, mType, error));
        } catch (Exception e) {
            Debug.e(e.getMessage());

            // String.valueOf turns a null message into "null", so contains never throws. When the
            // message names the API host, a fixed Indonesian message replaces it. The fallback
            // event's type is the literal "ERROR", not mType.
            if (String.valueOf(throwable.getMessage()).contains("api.ticketservice.example")) {
                EventBus.getDefault().post(new VersionEvent("ERROR", null, null, "ERROR", "Koneksi internet tidak stabil"));
            } else {
                EventBus.getDefault().post(new VersionEvent("ERROR", null, null, "ERROR", throwable.getMessage()));
            }
        }
    }

    /**
     * Used for failure bodies that are not JSON. It never reads responseString and always posts
     * the same fallback event as the JSON variant, with type "ERROR".
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);

        Debug.e(throwable.getMessage());

        if (String.valueOf(throwable.getMessage()).contains("api.ticketservice.example")) {
            EventBus.getDefault().post(new VersionEvent("ERROR", null, null, "ERROR", "Koneksi internet tidak stabil"));
        } else {
            EventBus.getDefault().post(new VersionEvent("ERROR", null, null, "ERROR", throwable.getMessage()));
        }
    }

    public String appendUserAgent() {
        StringBuffer sb = new StringBuffer();

        return sb.toString();
    }
}
