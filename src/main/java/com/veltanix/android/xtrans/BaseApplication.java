/*
 * Application subclass that sets up process-wide state: before its own code runs it installs
 * MultiDex, at creation it initializes TypefaceHelper and starts UpdateService, and on request it
 * lazily builds one analytics Tracker that later calls reuse.
 */
package com.veltanix.android.xtrans;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.drivemode.android.typeface.TypefaceHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.veltanix.android.xtrans.services.UpdateService;

public class BaseApplication extends Application {

    private GoogleAnalytics mAnalytics;
    private Tracker mTracker;

    private static final String PROPERTY_ID = "UA-00000000-0";

    @Override
    public void onCreate() {
        super.onCreate();
        TypefaceHelper.initialize(this);
        startService(new Intent(this, UpdateService.class));
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // This happens here rather than in onCreate because classes from secondary dex files must
        // be loadable before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        TypefaceHelper.destroy();
        super.onTerminate();
    }

    /**
     *  Gets the default {@link Tracker} for this {@link Application}.
     *  @return tracker
     */
    public synchronized Tracker getDefaultTracker() {
        // The tracker is created on the first call only, and the synchronized method keeps two
        // threads from building separate trackers.
        if (mTracker == null) {
            mAnalytics = GoogleAnalytics.getInstance(this);
            mTracker = mAnalytics.newTracker(PROPERTY_ID);
        }
        return mTracker;
    }
}
