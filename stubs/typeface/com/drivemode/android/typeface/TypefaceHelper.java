// Stand-in for the TypefaceHelper library (com.drivemode.android.typeface): sets the asset font that
// a string resource names on text views, loading each font once.
package com.drivemode.android.typeface;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one process-wide helper bound to an Application; call initialize before getInstance, which
 * otherwise throws. Each setTypeface turns a string resource into an asset path, caches the loaded
 * Typeface by path, and sets it on TextViews recursively.
 */
public class TypefaceHelper {

    private static TypefaceHelper sInstance;

    private final Application mApplication;
    private final Map<String, Typeface> mCache = new HashMap<>();

    private TypefaceHelper(Application application) {
        mApplication = application;
    }

    public static synchronized void initialize(Application application) {
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new TypefaceHelper(application);
        }
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    public static synchronized TypefaceHelper getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("TypefaceHelper.initialize(Application) has not been called");
        }
        return sInstance;
    }

    /** Every TextView on the activity's window. */
    public void setTypeface(Activity activity, int strResId) {
        setTypeface(activity.getWindow().getDecorView(), typeface(strResId));
    }

    /** Every TextView under the group. */
    public void setTypeface(ViewGroup viewGroup, int strResId) {
        setTypeface(viewGroup, typeface(strResId));
    }

    public void setTypeface(TextView view, int strResId) {
        view.setTypeface(typeface(strResId));
    }

    private void setTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTypeface(group.getChildAt(i), typeface);
            }
        }
    }

    private synchronized Typeface typeface(int strResId) {
        String path = mApplication.getString(strResId);
        Typeface typeface = mCache.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(mApplication.getAssets(), path);
            mCache.put(path, typeface);
        }
        return typeface;
    }
}
