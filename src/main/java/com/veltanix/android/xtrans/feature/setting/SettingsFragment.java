/*
 * A preference screen built from an XML resource. It hides or fills the DTA member entry from
 * values saved in "private_pref" and shows a fixed version summary. While the fragment is started
 * it listens for preference changes. When "language" changes, it copies the new value into
 * "private_pref" and recreates SettingsActivity so the screen is rebuilt.
 */
package com.veltanix.android.xtrans.feature.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    private String language;
    private ListPreference languagePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        PreferenceCategory account = (PreferenceCategory) findPreference("account");
        final PreferenceScreen screen = (PreferenceScreen) findPreference("dta");

        SharedPreferences sp = getActivity().getSharedPreferences("private_pref", Context.MODE_PRIVATE);

        // A stored value of 0 or a missing key removes the "dta" screen from the account category;
        // any other value keeps it and shows the stored member string as its summary.
        if (sp.getInt("com.veltanix.android.tiketuxSTORE_MEMBER_DTA", 0) == 0) {
            account.removePreference(screen);
        } else {
            screen.setSummary(sp.getString("com.veltanix.android.tiketuxMEMBER_DTA", ""));
        }

        findPreference("versi").setSummary("2.0.2");

        // Register font
        TypefaceHelper.getInstance().setTypeface(getActivity(),R.string.font_light);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Handle changes to the settings
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stop listening for preference changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /*
    * Changes the app locale to the given ISO language code
    * */
    private void changeLanguage(String isoLangaugeCode){

        if(isoLangaugeCode.equalsIgnoreCase(""))
            return;

        Locale locale = new Locale(isoLangaugeCode);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    /*
     * When the language setting changes, restarts the
     * SettingsActivity so the new language is applied
    * */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ( key.equals("language") ) {
            // BaseActivity reads the language from private_pref.
            getActivity().getSharedPreferences("private_pref", Context.MODE_PRIVATE).edit()
                    .putString("com.veltanix.android.tiketuxLANGUAGE", sharedPreferences.getString(key, "")).commit();
            restartActivity();
        }
    }

    /*
     * Finishes the current activity and starts SettingsActivity again
    * */
    private void restartActivity() {
        // The new SettingsActivity instance goes through onCreate again and rebuilds this
        // preference list from scratch.
        getActivity().finish();
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }
}
