/*
 * Startup screen that fetches the agent record on each resume and then moves on. The fetch is a
 * signed GET, and its result comes back through EventBus to onEvent. On "OK" the agent is written
 * to Realm, then the screen routes to the intro or to the main screen, based on an intro counter
 * from preferences and whether any User row exists. On "ERROR" the screen closes and shows the
 * message.
 */
package com.veltanix.android.xtrans.feature.main;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.XtransActivity;
import com.veltanix.android.xtrans.feature.intro.IntroActivity;
import com.veltanix.android.xtrans.feature.reservasi.operator.Agen;
import com.veltanix.android.xtrans.feature.reservasi.operator.AgenRealm;
import com.veltanix.android.xtrans.feature.user.User;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.networks.Connection;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.Debug;

import de.greenrobot.event.EventBus;

public class SplashScreenActivity extends BaseActivity {

    private static final int REQUEST_PHONE = 13;
    private static String[] PERMISSIONS_PHONE = {
            Manifest.permission.READ_PHONE_STATE
    };

    private int intro_counter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        // Read once at creation, so a change to this preference only takes effect when the screen
        // is created again.
        intro_counter = getSharedPreferences().getInt("com.veltanix.android.tiketux-1", 0);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a response posted while paused is not delivered here;
        // the agent is asked for on each resume, so one lost that way is asked for again.
        EventBus.getDefault().register(this);
        getAgent();
    }



    @Override
    public void onPause() {
        // Unregisters before super.onPause, mirroring the register in onResume.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }


    private void getAgent() {
        // With no network it only shows a toast, so the screen stays put until the next resume
        // tries again.
        if (!isNetworkOn(this)) {
            showToast(this, R.string.message_no_network_connection, false);
        } else {
            try {
                // The request carries ticketing=1 and terms=1 and is signed at AUTH_LEVEL_1. Any
                // exception is only logged, which also leaves the screen in place.
                TiketuxSignedUrl signedUrl = new TiketuxSignedUrl(this, "https://api.booking-service.example/v2/agen.json");
                signedUrl.addParam("ticketing", 1);
                signedUrl.addParam("terms", 1);
                Connection.getInstance(this).GET(signedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1));
            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        }
    }

    /**
     * EventBus delivers ConnectionEvent here by this method name. Statuses other than "OK" and
     * "ERROR" are ignored.
     */
    public void onEvent(ConnectionEvent event) {


        if (event.status.equals("OK")) {
            Agen agen = Agen.getInstance(this).render(event.response);
            AgenRealm agenRealm = new AgenRealm();
            agenRealm.setKode(agen.kode);
            agenRealm.setNama(agen.nama);
            agenRealm.setArea(agen.area);
            agenRealm.setTicketing(agen.ticketing);
            agenRealm.setIsPP(agen.isPP);
            agenRealm.setLogoBig(agen.logoBig);
            agenRealm.setLogoMedium(agen.logoMedium);
            agenRealm.setLogoSmall(agen.logoSmall);
            agenRealm.setMinDate(agen.mTicketingLimit.minDate);
            agenRealm.setMaxDate(agen.mTicketingLimit.maxDate);
            agenRealm.setTerms(agen.terms);

            // Realm writes must happen inside a transaction, so the copy sits between begin and
            // commit.
            getRealm().beginTransaction();
            getRealm().copyToRealmOrUpdate(agenRealm);
            getRealm().commitTransaction();

            //intro not yet activated
            if (intro_counter == 0) {
                goToIntro();
            //intro activated
            } else {
                //user have not login yet
                if (getRealm().where(User.class).findAll().size() == 0) {
                    goToIntro();
                //user already login
                } else {
                    Intent intent = new Intent(getApplicationContext(), XtransActivity.class);
                    intent.putExtra("com.veltanix.android.tiketuxTAB_CURR_ITEM", 0);
                    // CLEAR_TOP and finish() keep the splash screen out of the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }

        } else if (event.status.equals("ERROR")) {
            finish();
            showToast(this, event.message, false);
        }

    }

    /**
     * Finishes the splash screen so back from the intro does not return to it.
     */
    private void goToIntro() {
        Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
