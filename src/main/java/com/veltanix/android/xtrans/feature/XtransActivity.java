/*
 * Hosts a two-tab pager whose pages come from CariTravelFragment and ListBookingFragment, with its
 * tab bar placed in the action bar, and opens on the tab index passed in the starting intent. On
 * creation it also tracks the Firebase messaging token, may show a rate-app dialog, reads remote
 * settings once from the database node "xtrans" and subscribes to the "promo" topic. The remote
 * read stores the event URL and popup settings in PreferencesManager and can replace this screen
 * with UpdateActivity. The token is kept in the fcmId field and in the "private_pref" preferences,
 * and it is updated at startup and by local broadcasts while the activity lives.
 */
package com.veltanix.android.xtrans.feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.booking.ListBookingFragment;
import com.veltanix.android.xtrans.feature.main.BaseActivity;
import com.veltanix.android.xtrans.feature.reservasi.CariTravelFragment;
import com.veltanix.android.xtrans.feature.setting.SettingsActivity;
import com.veltanix.android.xtrans.models.Link;
import com.veltanix.android.xtrans.networks.Connection;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.AlertDialogFactory;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.utils.PreferencesManager;
import com.veltanix.android.xtrans.widgets.CustomViewPager;
import com.veltanix.android.xtrans.widgets.TabBarView;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Locale;

public class XtransActivity extends BaseActivity {

    public CustomViewPager mViewPager;
    private TabBarView mTabBarView;
    private LayoutInflater mLayoutInflater;
    private View mTabView;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private boolean hasCheckedUpdate = false;
    private int verCode = 0;
    private FirebaseDatabase database;
    private DatabaseReference myRef;
    private String fcmId;
    private int curr_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xtrans);
        setToolbar(false);
        // getExtras() is dereferenced directly, so the starting intent must carry extras; when the
        // tab key is absent, getInt returns 0, the first tab.
        curr_item = getIntent().getExtras().getInt("com.veltanix.android.tiketuxTAB_CURR_ITEM");
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTabView = mLayoutInflater.inflate(R.layout.toolbar_tab, null);

        mTabBarView = (TabBarView) mTabView.findViewById(R.id.tab_bar);
        // The inflated tab bar replaces the action bar title, and setViewPager below links its
        // tabs to the pager's pages.
        getSupportActionBar().setCustomView(mTabView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        database = FirebaseDatabase.getInstance();
        myRef = database.getReference("xtrans");

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mTabBarView.setViewPager(mViewPager);
        mViewPager.setCurrentItem(curr_item);

        // Listens for local broadcasts with action "tokenReceiver" carrying the new token in the
        // "token" extra, until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,new IntentFilter("tokenReceiver"));
        RetrieveRegId();
        // The rate dialog appears only when the stored counter is exactly 3. Rating in the dialog
        // raises the counter to 4, so the dialog stops appearing after that.
        if(getSharedPreferences().getInt("com.veltanix.android.tiketuxASK_RATE_APP", 0) == 3){
            showDialogRate();
        }

        getVersionCode();
        subscribeToPromo();
    }

    private void subscribeToPromo() {
        FirebaseMessaging.getInstance().subscribeToTopic("promo")
                .addOnSuccessListener(aVoid -> {
                    Debug.i("Firebase", "subscribe to promo");
                });
    }

    private void getVersionCode(){
        // The listener removes itself after the first snapshot or a cancellation, so the node is
        // read once each time this activity is created.
        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Link link = dataSnapshot.getValue(Link.class);
                // version_code is stored as a string, so a non-numeric value makes parseInt throw
                // NumberFormatException inside this callback.
                verCode = Integer.parseInt(link.getVersion_code());
                // These stored values feed other screens; EventWebviewActivity builds its page URL
                // from the event URL.
                PreferencesManager.getInstance(getApplicationContext()).setUrlEvent(link.getEvent_url());
                PreferencesManager.getInstance(getApplicationContext()).setPopupActive(link.getIs_popup_active());
                PreferencesManager.getInstance(getApplicationContext()).setUrlPopup(link.getImage_popup());

                // a newer version is published: send the user to the update screen
                if (verCode>13) {
                    // With version_code "14" the check passes and this screen is replaced by the
                    // update screen; with "13" or lower it stays.
                    Intent update = new Intent(getApplicationContext(), UpdateActivity.class);
                    startActivity(update);
                    finish();
                }
                myRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                myRef.removeEventListener(this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Reads the current token, keeps it in fcmId and compares it with the token read through
     * getSharedPreferences(). Only when they differ is it written to "private_pref" under
     * "gcmtokenkey". The token can be null before one has been issued, and null never equals the
     * stored string, so that case takes the write branch.
     */
    public void RetrieveRegId() {
        String FCMID = null;
        FCMID = FirebaseInstanceId.getInstance().getToken();
        fcmId = FCMID;
        SharedPreferences prefs = getSharedPreferences("private_pref", Context.MODE_PRIVATE);

        if (!getSharedPreferences().getString("gcmtokenkey", "").equals(FCMID)) {
            prefs.edit().putString("gcmtokenkey", FCMID).apply();
            Debug.e("GCM Token From activity", "" + FCMID);
        } else {
            Debug.e("FCMID still same", "" + FCMID);
        }
    }

    /**
     * A broadcast without a "token" extra is ignored; otherwise the token replaces both the
     * "private_pref" entry and fcmId.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String FCMID = intent.getStringExtra("token");
            if (FCMID != null) {
                getSharedPreferences("private_pref", Context.MODE_PRIVATE).edit().putString("gcmtokenkey", FCMID).apply();
                fcmId = FCMID;
                Debug.i("GCM Token", "" + FCMID);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            Intent settings = new Intent(XtransActivity.this, SettingsActivity.class);
            startActivity(settings);
            sentTracker(PreferencesManager.getInstance(this).getUsername()+": Settings", "Klik", "Settings");

            return true;
        } else if(id == R.id.action_help){
            Intent help = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.travelhelp.example/faq"));
            startActivity(help);
            sentTracker(PreferencesManager.getInstance(this).getUsername()+": Help", "Klik", "Help");

            return true;
        } else if (id == R.id.action_send_feedback){
            Intent send = new Intent(android.content.Intent.ACTION_SENDTO);
            send.setType("text/plain");
            send.setData(Uri.parse("mailto:info@travelhelp.example"));
            send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject)+" 2.0.2");
            startActivity(Intent.createChooser(send, getResources().getString(R.string.email_chooser)));
            sentTracker(PreferencesManager.getInstance(this).getUsername()+": Kirim feedback", "Klik", "Kirim feedback");
        }



        return super.onOptionsItemSelected(item);
    }

    /**
     * Signs the register URL with the stored GCM id at auth level 2 and posts it. Without a
     * network only a snackbar is shown, and any failure while building or sending is logged.
     */
    private void registerGcm() {
        if (!isNetworkOn(this)) {
            showSnackbar(mTabView, R.string.message_no_network_connection, false);
        } else {
            try {
                String url = "https://api.travelhelp.example/v2/gcm/register.json";
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(this, url);
                signedUrl.addParam("regid", PreferencesManager.getInstance(this).getGcmID());

                StringEntity entity = new StringEntity(signedUrl.getSignedPost(TiketuxSignedUrl.AUTH_LEVEL_2));

                Connection.getInstance(this).POST(this, url, entity);
            } catch (
                    Exception ex)

            {
                Debug.e("catch", ex.getMessage());
            }
        }
    }

    private void showDialogRate() {
        AlertDialogFactory dialogFragment = AlertDialogFactory.newInstance();
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_rate_tiketux, null);

        RatingBar ratingBar = (RatingBar) customView.findViewById(R.id.ratingbar);
        ratingBar.setNumStars(5);
        // A rating change of any value opens the app's store page, closes the dialog and adds one
        // to the ask counter checked in onCreate.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.veltanix.android.xtrans")));
                dialogFragment.dismiss();
                getSharedPreferences().edit().putInt("com.veltanix.android.tiketuxASK_RATE_APP", getSharedPreferences().getInt("com.veltanix.android.tiketuxASK_RATE_APP", 0)+1).apply();

            }
        });

        dialogFragment.init(this, 4).setView(customView).setNegativeButton(R.string
                .action_back).dialogType("RATE_APP");

        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Sections Pager Adapter
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter implements TabBarView.IconTabProvider {

        /**
         * The length of this array sets the tab count, so each icon here needs a matching case in
         * getItem and getPageTitle.
         */
        private int[] tab_icons = {
                R.drawable.ic_tab_search,
                R.drawable.ic_tab_history
        };

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to CariTravelFragment and 1 to ListBookingFragment.
            // FragmentPagerAdapter calls this only when a page's fragment does not exist yet, so
            // each fragment is built once and then reused.
            switch (position) {
                case 0:
                    return CariTravelFragment.newInstance();
                case 1:
                    return ListBookingFragment.newInstance();
            }
            return null;
        }

        @Override
        public int getCount() {
            return tab_icons.length;
        }

        @Override
        public int getPageIconResId(int position) {
            return tab_icons[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale, so that locale's case rules
            // apply.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.toolbar_reservasi).toUpperCase(l);
                case 1:
                    return getString(R.string.toolbar_ticket).toUpperCase(l);
            }
            return null;
        }
    }
}
