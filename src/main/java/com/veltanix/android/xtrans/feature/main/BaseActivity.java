/*
 * Base activity that every screen here extends, holding the setup and helpers they share. On
 * creation it colours the status bar, gets the application's analytics tracker and a private
 * preferences file, applies the stored language, opens a Realm and fills the DateUtils name
 * tables, in that order. Subclasses call setToolbar or setSubActivity after setContentView. Back
 * presses and the toolbar home button both go through the same drawer check and then
 * checkActivities. mDrawerLayout is never assigned here, so a subclass that passes true to
 * setToolbar must assign it first, because back handling reads it whenever isDrawer is true.
 */
package com.veltanix.android.xtrans.feature.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.veltanix.android.xtrans.BaseApplication;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.utils.DateUtils;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set only by setToolbar; when true, back and home first close an open start drawer before
     * leaving the screen.
     */
    protected boolean    isDrawer;

    protected Toolbar        mToolbar;
    protected BaseApplication mBaseApplication;
    protected DrawerLayout   mDrawerLayout;
    protected SharedPreferences mSharedPreferences;
    protected Realm          mRealm;
    protected Tracker        mTracker;
    /**
     * When true, back and home call finish() directly, skipping the default handling that would
     * first pop fragment back stack entries.
     */
    protected boolean isLastActivities = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep the theme
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mBaseApplication = (BaseApplication) getApplication();
        // Preferences must load before changeLanguage, which both reads and writes them.
        mSharedPreferences = getSharedPreferences("private_pref", Context.MODE_PRIVATE);
        mTracker = mBaseApplication.getDefaultTracker();
        // Uses the stored language, or the device's current locale language when none is stored.
        // For example, a device in "fr" with nothing stored calls changeLanguage("fr"), which maps
        // it to "id" and stores "id".
        changeLanguage(mSharedPreferences.getString("com.veltanix.android.tiketuxLANGUAGE", getResources().getConfiguration().locale.getLanguage()));

        // Realm.init must run before getInstance. deleteRealmIfMigrationNeeded means a schema
        // change wipes the stored data instead of migrating it.
        Realm.init(getApplicationContext());
        mRealm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        DateUtils.setMonthsName(DateUtils.monthLabels());
        DateUtils.setShortMonthsName(DateUtils.monthLabelsShort());
        DateUtils.setWeekdaysName(DateUtils.weekDayLabels());
        DateUtils.setShortWeekdaysName(DateUtils.weekDayLabelsShort());

    }

    public Realm getRealm() {
        return mRealm;
    }

    /**
     * Must run after setContentView, because the toolbar is looked up by R.id.toolbar in the
     * inflated layout.
     */
    protected void setToolbar(boolean isDrawer) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        this.isDrawer = isDrawer;
    }

    /**
     * Sets up a sub-screen toolbar with an up arrow and a title but no home icon. Drawer handling
     * is turned off, so home acts like back.
     */
    protected void setSubActivity(String title) {
        setToolbar(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(title);
    }

    /**
     * Same as the String version, but resolves the title from a string resource.
     */
    protected void setSubActivity(int title) {
        setToolbar(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(getResources().getString(title));
    }

    public Tracker getTracker() {
        return mTracker;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public DrawerLayout getDrawerLayout() { return mDrawerLayout; }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public boolean isLastActivities() {
        return isLastActivities;
    }

    public void setIsLastActivities(boolean isLastActivities) {
        this.isLastActivities = isLastActivities;
    }



    /**
     * Sends an analytics event with the given category, action and label, and a fixed value of 1.
     */
    public void sentTracker(String category, String action, String label) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(1)
                .build());
    }

    /**
     * The screen name stays set on the tracker, so later hits from the same tracker also carry it.
     */
    public void sentScreenName(String screenName) {
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sentScreenName(int screenName) {
        mTracker.setScreenName(getResources().getString(screenName));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        // A back press closes an open drawer; otherwise it is handled by checkActivities.
        if(isDrawer) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                checkActivities();
            }
        } else {
            checkActivities();
        }
    }

    /**
     * super.onBackPressed pops fragments added by changeFragment or addFragment before it finishes
     * the activity; finish() skips that.
     */
    private void checkActivities() {
        if(isLastActivities) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            if(isDrawer) {
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    checkActivities();
                }
            } else {
                checkActivities();
            }
        }
        // The home case is handled above, and the superclass result is still returned for every
        // item.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which yields false here.
     */
    public boolean isNetworkOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Replaces whatever is in the container and records the step on the back stack, so back
     * restores the previous fragment.
     */
    public void changeFragment(int container, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Adds on top of the fragments already in the container, also recorded on the back stack.
     */
    public void addFragment(int container, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Does nothing when the container is empty. The removal is not put on the back stack, so back
     * cannot undo it.
     */
    public void removeFragment(int container) {
        if(getSupportFragmentManager().findFragmentById(container) != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(getSupportFragmentManager().findFragmentById(container))
                    .commit();
        }
    }

    /**
     * Returns the active flag, so a caller can store the loading state in the same statement.
     */
    public boolean setLoadingIndicator(LoadingIndicator loadingIndicator, ImageView imageView, boolean active) {
        if(active) {
            imageView.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.VISIBLE);
            return true;
        } else {
            imageView.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.GONE);
            return false;
        }

    }

    public boolean setLoadingIndicator(LoadingIndicator loadingIndicator, boolean active) {
        if(active) {
            loadingIndicator.setVisibility(View.VISIBLE);
            return true;
        } else {
            loadingIndicator.setVisibility(View.GONE);
            return false;
        }

    }

    /**
     * longDuration picks the long duration, otherwise the short one. The toast helpers take the
     * same flag.
     */
    public void showSnackbar(View view, String text, boolean longDuration) {
        if(longDuration) {
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
        }
    }

    public void showSnackbar(View view, int resId, boolean longDuration) {
        if(longDuration) {
            Snackbar.make(view, resId, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show();
        }
    }

    public void showSnackbarAction(View view, String text, boolean longDuration) {
        if(longDuration) {
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        } else {
            Snackbar.make(view, text, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
    }

    public void showToast(Context context, String text, boolean longDuration) {
        if(longDuration) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(Context context, int resId, boolean longDuration) {
        if(longDuration) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a highlight over the view after a 500 ms delay, dismissed by touch. singleUse(id)
     * makes the library show each id only once.
     */
    public void showCase(View view, String what, String description, String id) {
        new MaterialShowcaseView.Builder(this)
                .setTarget(view)
                .setDismissTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.colorPricePaid))
                .setDismissText(what)
                .setContentText(description)
                .setDismissOnTouch(true)
                .setDelay(500)
                .singleUse(id)
                .show();
    }

    /**
     * getDeviceId needs the READ_PHONE_STATE permission and may return null.
     */
    public String getIMEI(Activity activity) {
        final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }


    /**
     * For example, manufacturer "samsung" with model "SM-G930F" gives "Samsung SM-G930F", while
     * model "LGE Nexus" with manufacturer "LGE" gives "LGE Nexus".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns "" for null or empty input, and otherwise uppercases only the first character.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public void hideKeyboard(EditText editText, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * An empty string returns early, changing and storing nothing. The check is case-sensitive, so
     * "EN" becomes "id". The choice is saved under the same key that onCreate reads, so it applies
     * to every later activity.
     */
    public void changeLanguage(String language) {
        if(language.equalsIgnoreCase(""))
            return;
        if(!language.equals("en") && !language.equals("id"))
            language = "id";
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        mSharedPreferences.edit().putString("com.veltanix.android.tiketuxLANGUAGE", language).apply();
    }

}
