/*
 * Robolectric tests of the app's start path: splash screen, intro registration, main screen, token
 * and update handling. Each test begins with AppDriver.reset, which returns the ApiServer the app
 * talks to, so a test can make an answer fail or change the reported version before starting
 * anything. Most tests launch SplashScreenActivity through splash() and then take what the splash
 * chose next, either as a launched activity (AppDriver.follow) or as the intent it started
 * (AppDriver.started). State carries between the steps of a test through the Realm, the
 * "private_pref" preferences and Robolectric's latest toast and dialog.
 */
package com.veltanix.android.xtrans.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.veltanix.android.xtrans.AppDriver;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.UpdateActivity;
import com.veltanix.android.xtrans.feature.XtransActivity;
import com.veltanix.android.xtrans.feature.intro.IntroActivity;
import com.veltanix.android.xtrans.feature.reservasi.operator.AgenRealm;
import com.veltanix.android.xtrans.feature.reservasi.penumpang.PenumpangRealm;
import com.veltanix.android.xtrans.feature.setting.SettingsActivity;
import com.veltanix.android.xtrans.feature.user.User;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.services.UpdateService;
import com.veltanix.android.xtrans.utils.PreferencesManager;
import com.veltanix.android.xtrans.widgets.TabBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Intent extra naming the main screen's selected tab: a later start after registration must
     * carry 0, and the tabs test puts 1 to open the second tab.
     */
    private static final String TAB = "com.veltanix.android.tiketuxTAB_CURR_ITEM";

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test; setUp runs before every test, so no failure or version change
        // set by one test leaks into the next.
        server = AppDriver.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clearing here also covers the update test failing before it clears the property itself,
        // which would otherwise point later tests at its edited database copy.
        System.clearProperty("firebase.database");
    }

    @Test
    public void firstStartStoresTheAgentAndOpensTheIntro() throws Exception {
        SplashScreenActivity splash = splash();
        Activity next = AppDriver.follow();
        assertTrue(next instanceof IntroActivity);
        // The first start stores the agent the server answered with, so it can be read back from
        // the splash's own Realm.
        AgenRealm agen = splash.getRealm().where(AgenRealm.class).findFirst();
        assertEquals("XTR", agen.getKode());
    }

    @Test
    public void startErrorsAndOfflineShowTheirMessage() throws Exception {
        // The agent request answers with this error message, which the splash shows as a toast
        // before it finishes.
        server.fail("agen.json", "Agen tidak aktif");
        SplashScreenActivity splash = splash();
        AppDriver.waitFor(splash::isFinishing);
        assertEquals("Agen tidak aktif", ShadowToast.getTextOfLatestToast());

        // With no active network the splash shows the no-connection toast, does not finish and
        // starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        splash = splash();
        assertEquals(app.getString(R.string.message_no_network_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertNull(AppDriver.nextStarted());
    }

    @Test
    public void splashLeftWhileTheAgentLoadsGoesOnWhenTheUserComesBack() throws Exception {
        // Registering on the default EventBus lets the test see when the agent answer is posted,
        // which is the moment the splash is already stopped.
        Answer answer = new Answer();
        EventBus.getDefault().register(answer);
        // The splash is stopped before its request can answer, so the answer arrives while it is
        // in the background.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).create().start().resume().pause().stop();
        // Waiting for the answer first ensures restart and resume happen only after the event was
        // delivered; without it the test could pass just by resuming early.
        AppDriver.waitFor(() -> answer.seen);
        splash.restart().resume();
        assertEquals(IntroActivity.class.getName(), AppDriver.started().getComponent().getClassName());
    }

    /** Notes that an API answer was posted. */
    public static class Answer {
        public boolean seen;

        /**
         * greenrobot's EventBus finds subscriber methods named onEvent and calls them for posted
         * events of their parameter type, here every ConnectionEvent.
         */
        public void onEvent(ConnectionEvent event) {
            seen = true;
        }
    }

    @Test
    public void registrationOpensTheMainScreenAndLaterStartsGoStraightThere() throws Exception {
        splash();
        IntroActivity intro = (IntroActivity) AppDriver.follow();
        // Three presses of next reach the last intro page, where the done button appears.
        for (int i = 0; i < 3; i++) intro.findViewById(R.id.next).performClick();
        AppDriver.waitFor(() -> intro.findViewById(R.id.done).isShown());

        // An empty form is refused with the form-not-complete message.
        done(intro);
        assertEquals(app.getString(R.string.message_form_not_complete), dialogMessage());
        type(intro, R.id.first_name, "Budi");
        type(intro, R.id.last_name, "Santoso");
        // All fields filled but the address has no at sign, so the next done is refused for its
        // e-mail format.
        type(intro, R.id.email, "budi.example");
        type(intro, R.id.phone, "081234567890");
        done(intro);
        assertEquals(app.getString(R.string.message_wrong_email_format), dialogMessage());
        type(intro, R.id.email, "budi@mail.example");
        done(intro);

        XtransActivity main = (XtransActivity) AppDriver.follow();
        assertTrue(intro.isFinishing());
        assertEquals(2, tabs(main).getChildCount());
        Realm realm = main.getRealm();
        User user = realm.where(User.class).findFirst();
        // The registered user is stored with id 0, and the passenger with the same id 0 holds the
        // user's own first name.
        assertEquals(0, user.getId());
        assertEquals("budi@mail.example", user.getEmail());
        assertEquals("Budi", realm.where(PenumpangRealm.class).equalTo("id", 0).findFirst().getFirst_name());
        // The default of 0 separates "never set" from the 1 written when registration finishes.
        assertEquals(1, prefs().getInt("com.veltanix.android.tiketux-1", 0));

        // Once registered, a new splash goes straight to XtransActivity, with the first tab
        // selected.
        splash();
        Intent next = AppDriver.started();
        assertEquals(XtransActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra(TAB, -1));
    }

    @Test
    public void mainScreenShowsItsTabsMenuAndRatingAndKeepsFirebaseValues() throws Exception {
        // Stored before launch so the main screen sees it on create and shows the rating dialog
        // under the tag "dialog".
        prefs().edit().putInt("com.veltanix.android.tiketuxASK_RATE_APP", 3).apply();
        Intent intent = registeredStart();
        intent.putExtra(TAB, 1);
        XtransActivity main = (XtransActivity) AppDriver.launch(intent);

        TabBarView tabs = tabs(main);
        assertEquals("[" + main.getString(R.string.toolbar_reservasi).toUpperCase() + ", "
                + main.getString(R.string.toolbar_ticket).toUpperCase() + "]", AppDriver.texts(tabs).toString());
        assertEquals(1, main.mViewPager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        DialogFragment rate = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(rate.getDialog().isShowing());
        assertTrue(rate.getDialog().findViewById(R.id.ratingbar).isShown());

        PreferencesManager pm = PreferencesManager.getInstance(main);
        // The event URL stays empty until the Firebase values have been written into
        // PreferencesManager, so the checks below wait for it.
        AppDriver.waitFor(() -> !pm.getURLEvent().isEmpty());
        assertEquals("https://www.booking-app.example/event?phone=", pm.getURLEvent());
        assertEquals("1", pm.getPopupActive());
        assertEquals("https://api.travel-booking.example/images/event.png", pm.getImagePopup());
        // The stored push token must equal the one FirebaseInstanceId reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("gcmtokenkey", null));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_help));
        assertEquals("https://www.travelhelp.example/faq", AppDriver.nextStarted().getDataString());
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_send_feedback));
        // Feedback starts a chooser-style intent whose EXTRA_INTENT holds the mail intent itself.
        Intent mail = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@travelhelp.example", mail.getDataString());
    }

    @Test
    public void mainScreenClosedWithBackNoLongerTakesNewTokens() throws Exception {
        XtransActivity main = (XtransActivity) AppDriver.launch(registeredStart());
        // After back, a new splash and a token broadcast on "tokenReceiver" must leave the stored
        // token as the Firebase one.
        main.onBackPressed();
        splash();
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("tokenReceiver").putExtra("token", "new-token"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("gcmtokenkey", null));
    }

    @Test
    public void removeFragmentEmptiesAContainerThatChangeFragmentFilled() throws Exception {
        XtransActivity main = (XtransActivity) AppDriver.launch(registeredStart());
        Fragment panel = new Fragment();
        main.changeFragment(R.id.edit_mode_fragment_container, panel);
        // Fragment commits run later; without executing them, removeFragment would find the
        // container still empty and nothing would be removed.
        main.getSupportFragmentManager().executePendingTransactions();
        main.removeFragment(R.id.edit_mode_fragment_container);
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(panel.isAdded());
    }

    @Test
    public void newerVersionsShowTheUpdateScreenDialogAndNotification() throws Exception {
        File db = File.createTempFile("database", ".json");
        db.deleteOnExit();
        // The version stub is copied and its version_code raised from 13 to 14; the replace only
        // matches this exact spacing, and if it misses the copy keeps 13 and no update screen
        // appears.
        String json = new String(Files.readAllBytes(new File("stubs/firebase/database.json").toPath()), "UTF-8");
        Files.write(db.toPath(), json.replace("\"version_code\": \"13\"", "\"version_code\": \"14\"").getBytes("UTF-8"));
        System.setProperty("firebase.database", db.getPath());
        Intent intent = registeredStart();
        XtransActivity main = (XtransActivity) AppDriver.launch(intent);
        // A higher version in the database makes the main screen start UpdateActivity and finish
        // itself.
        assertEquals(UpdateActivity.class.getName(), AppDriver.started().getComponent().getClassName());
        assertTrue(main.isFinishing());

        System.clearProperty("firebase.database");
        // Without the property the app reads the default database again; with the server reporting
        // version 14, the main screen instead shows an update dialog.
        server.setVersion(14);
        AppDriver.launch(intent);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.titles)).getText().length() > 0);
        assertTrue(dialog.findViewById(R.id.button_ok).isShown());

        // The update check also starts UpdateService; Robolectric only records that, so the
        // service is built and run by hand with flags 0 and start id 1.
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Its notification is posted asynchronously, so the test waits until exactly one is
        // present.
        AppDriver.waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Versi baru tersedia", n.extras.getString(Notification.EXTRA_TITLE));
    }

    private SplashScreenActivity splash() throws Exception {
        return (SplashScreenActivity) AppDriver.launch(new Intent(app, SplashScreenActivity.class));
    }

    /** Stores a registered user and the intro flag, starts the app and returns the main screen's intent. */
    private Intent registeredStart() throws Exception {
        // Storing a user first makes the splash start the main screen, whose intent is returned
        // without launching it, so a caller can add extras first.
        AppDriver.storeUser("Sari", null, "sari@mail.example");
        splash();
        return AppDriver.started();
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences("private_pref", 0);
    }

    private static TabBarView tabs(XtransActivity main) {
        // The tab bar sits inside the toolbar, so it is looked up there.
        return (TabBarView) ((ViewGroup) main.findViewById(R.id.toolbar)).findViewById(R.id.tab_bar);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void done(IntroActivity intro) {
        intro.findViewById(R.id.done).performClick();
        AppDriver.waitFor(() -> true, 100);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting it is showing catches a call made when no new dialog appeared, since the last
        // one was dismissed below.
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dismissing keeps this dialog from being read again when the next check expects a new
        // one.
        dialog.dismiss();
        return message;
    }
}
