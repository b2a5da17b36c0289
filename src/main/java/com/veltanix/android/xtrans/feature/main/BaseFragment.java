/*
 * Base fragment whose helpers all forward to the hosting activity by casting getActivity() to
 * BaseActivity. The host must be a BaseActivity, and the fragment must be attached, because
 * getActivity() is null otherwise. Realm, toolbar, preferences and tracker are therefore the
 * activity's own instances, shared by every fragment it hosts.
 */
package com.veltanix.android.xtrans.feature.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.veltanix.android.xtrans.widgets.LoadingIndicator;

import io.realm.Realm;

public class BaseFragment extends Fragment {

    public Realm getRealm() {
        return ((BaseActivity) getActivity()).getRealm();
    }

    public Toolbar getToolbar() {
        return ((BaseActivity) getActivity()).getToolbar();
    }

    public SharedPreferences getSharedPreferences() {
        return ((BaseActivity) getActivity()).getSharedPreferences();
    }

    /**
     * The network check uses the context argument for the system service, not the activity.
     */
    public boolean isNetworkOn(Context context) {
        return ((BaseActivity) getActivity()).isNetworkOn(context);
    }


    public boolean setLoadingIndicator(LoadingIndicator loadingIndicator, boolean active) {
        return ((BaseActivity) getActivity()).setLoadingIndicator(loadingIndicator, active);

    }

    public boolean setLoadingIndicator(LoadingIndicator loadingIndicator, ImageView imageView, boolean active) {
        return ((BaseActivity) getActivity()).setLoadingIndicator(loadingIndicator, imageView, active);
    }

    public void showSnackbar(View view, String text, boolean longDuration) {
        ((BaseActivity) getActivity()).showSnackbar(view, text, longDuration);
    }

    public void showSnackbar(View view, int resId, boolean longDuration) {
        ((BaseActivity) getActivity()).showSnackbar(view, resId, longDuration);
    }

    public void showToast(Context context, int resId, boolean longDuration) {
        ((BaseActivity) getActivity()).showToast(context, resId, longDuration);
    }

    public void showToast(Context context, String text, boolean longDuration) {
        ((BaseActivity) getActivity()).showToast(context, text, longDuration);
    }

    public void showCase(View view, String what, String description, String id) {
        ((BaseActivity) getActivity()).showCase(view, what, description, id);
    }

    /**
     * Runs on the activity's fragment manager, not the child fragment manager, so the container id
     * must be in the activity's layout.
     */
    public void changeFragment(int container, Fragment fragment) {
        ((BaseActivity) getActivity()).changeFragment(container, fragment);

    }

    public void addFragment(int container, Fragment fragment) {
        ((BaseActivity) getActivity()).addFragment(container, fragment);
    }

    public void removeFragment(int container) {
        ((BaseActivity) getActivity()).removeFragment(container);
    }

    public boolean isLastActivities() {
        return ((BaseActivity) getActivity()).isLastActivities();
    }

    /**
     * The flag belongs to the activity, so it changes back handling for the whole screen.
     */
    public void setIsLastActivities(boolean isLastActivities) {
        ((BaseActivity) getActivity()).setIsLastActivities(isLastActivities);
    }

    public void sentTracker(String category, String action, String label) {
        ((BaseActivity) getActivity()).sentTracker(category, action, label);
    }

    public void sentScreenName(String screenName) {
        ((BaseActivity) getActivity()).sentScreenName(screenName);
    }




}
