/*
 * Sends GET and POST requests through one lazily created AsyncHttpClient held by a process-wide
 * instance, and turns each JSON reply into a ConnectionEvent on the default EventBus. getInstance
 * must run before any request. It builds the instance that owns the client and reads the package
 * version. Later calls reuse that instance whatever Context they pass. Instances built from a type
 * own no client and act only as reply handlers. onSuccess picks the event payload from the reply's
 * status, while both onFailure overloads post an ERROR event with whatever message they can
 * recover.
 */
package com.veltanix.android.xtrans.networks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.utils.Debug;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * One shared handler for every untyped request sent through its client; each typed request has a
 * handler of its own. Each JSON reply is read from its "tiketux" envelope and reposted on the
 * default EventBus as a ConnectionEvent, so callers subscribe instead of passing callbacks.
 */
public class Connection extends JsonHttpResponseHandler {
	/**
	 * Static, so the Context from the first getInstance call is kept for the life of the process
	 * and shared by every instance, typed ones included.
	 */
	private static Context mContext;
	private static Connection mInstance;
	/**
	 * Only the singleton sets this; instances from the type constructor leave it null and are
	 * never used to send.
	 */
	private AsyncHttpClient mClient;
	private TelephonyManager mTm;
	protected String mVersionCode;
	protected String mVersionName;
	private String mScreenRes;
	
	/**
	 * Stays empty on the singleton, so events for untyped requests carry an empty type.
	 */
	private String mType = "";

	private Connection(Context context) {
		mContext = context;
		// mClient is still null here, so this call creates the client.
		mClient = getAsyncHttpClient();

		// A failure in any lookup below is only logged; the fields after it stay null and the
		// instance is still built.
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			mVersionCode = String.valueOf(info.versionCode);
			mVersionName = info.versionName;

			DisplayMetrics dm = new DisplayMetrics();
			mScreenRes = String.valueOf(dm.widthPixels) + "x"
					+ String.valueOf(dm.heightPixels);
			mTm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
			Debug.e("catch", e.getMessage());
		}
	}

	/** The handler of one typed request: its replies carry that request's type. */
	private Connection(String type) {
		mType = type;
	}

	/**
	 * Synchronized so two threads racing on the first call cannot build two clients; the context
	 * is ignored once the instance exists.
	 */
	public synchronized static Connection getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Connection(context);
		}
		return mInstance;
	}

	public AsyncHttpClient getAsyncHttpClient() {
		if (mClient == null) {
			mClient = new AsyncHttpClient();
		}
		return mClient;
	}

	public void GET(String url) {
		// 60000 ms is 60 s. It is set on the shared client, so it also holds for every later
		// request.
		mClient.setTimeout(60000);
		// The header stays on the shared client, so later requests, POSTs included, also send it.
		mClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
		// The user agent is the system http.agent value, then the marker, then appendUserAgent(),
		// which adds nothing.
		mClient.getHttpClient().getParams().setParameter("http.useragent",
				System.getProperties().getProperty("http.agent") + "*Xtrans*3trust*" + appendUserAgent());
		Debug.e("URL",url);
		// Replies come back to this shared instance, whose type is empty.
		mClient.get(url, this);
	}
	
	/**
	 * Each typed GET or POST gets a handler of its own that keeps its type, so its event carries
	 * that type. Untyped requests are handled by this instance, whose type stays empty.
	 */
	public void GET(String url, String type) {
		mClient.setTimeout(60000);
		mClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
		mClient.getHttpClient().getParams().setParameter("http.useragent",
				System.getProperties().getProperty("http.agent") + "*Xtrans*3trust*" + appendUserAgent());
		Debug.e("URL",url);
		mClient.get(url, new Connection(type));
	}
	
	public void POST(Context context, String url, StringEntity entity) {
		mClient.setTimeout(60000);
		mClient.getHttpClient().getParams().setParameter("http.useragent",
				System.getProperties().getProperty("http.agent") + "*Xtrans*3trust*" + appendUserAgent());
		mClient.post(context, url, entity,
				"application/x-www-form-urlencoded", this);
	}

	public void POST(Context context, String url, StringEntity entity, String type) {
		mClient.setTimeout(60000);
		mClient.getHttpClient().getParams().setParameter("http.useragent",
				System.getProperties().getProperty("http.agent") + "*Xtrans*3trust*" + appendUserAgent());
		mClient.post(context, url, entity,
				"application/x-www-form-urlencoded", new Connection(type));
	}
	
	/**
	 * Every request, typed or not, goes through this one client, so all of them are cancelled.
	 */
	public void cancelAllRequest(boolean mayInterruptionIfRunning) {
		if (mClient != null) {
			mClient.cancelAllRequests(mayInterruptionIfRunning);
		}
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		Debug.i(response.toString());
		
		try {
			// A missing key throws here; the catch only logs it, and no event is posted.
			JSONObject json = response.getJSONObject("tiketux");
			String status = json.getString("status");
			String url = json.getString("url");
			String time = json.getString("time");
			
			// Any other status posts nothing. With "OK" the "results" object is the payload; with
			// "ZERO_RESULTS" that same word is the payload.
			if(status.equals("OK")){
				JSONObject value = json.getJSONObject("results");
				EventBus.getDefault().post(
						new ConnectionEvent(status, url, time,mType, value));
			} else if(status.equals("ERROR")){
				String error = json.getString("error");
				EventBus.getDefault().post(
						new ConnectionEvent(status, url, time,mType, error));
			} else if(status.equals("ZERO_RESULTS")){
				EventBus.getDefault().post(
						new ConnectionEvent(status, url, time,mType, "ZERO_RESULTS"));
			}
		} catch (Exception e) {
			Debug.e("catch", e.getMessage());
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		
		try {
			// A null errorResponse throws here too and falls through to the catch, which uses the
			// throwable's message instead.
			JSONObject json = errorResponse.getJSONObject("tiketux");
			String error = json.getString("error");
			String url = json.getString("url");
			String time = json.getString("time");
			
			// This event form takes no type, so a typed request's failure does not carry mType.
			EventBus.getDefault().post(
					new ConnectionEvent("ERROR", url, time, error));
			
		} catch (Exception e) {
			Debug.e("catch", e.getMessage());
			// With no envelope to read, url and time are posted as null.
			String error = throwable.getMessage();
			EventBus.getDefault().post(
					new ConnectionEvent("ERROR", null, null, error));
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		
		// An empty body is replaced by the throwable's message; otherwise the raw body text, such
		// as "Bad Gateway", is posted. Here url and time are empty strings, not null.
		EventBus.getDefault().post(
				new ConnectionEvent("ERROR", "", "", 
						responseString.equals("") ? throwable.getMessage() : responseString));
		
	}
	
	/**
	 * Returns an empty string, so every user agent ends with the marker; anything appended here
	 * would follow it.
	 */
	public String appendUserAgent() {
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}
}
