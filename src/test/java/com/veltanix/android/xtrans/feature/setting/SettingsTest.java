/*
 * Drives the Settings screen and the screens it opens under Robolectric, going the way a user
 * would. Each test either calls settings(), which stores a user, launches the splash screen and
 * follows through the main menu into Settings, or builds a screen directly. Sub-screens are then
 * opened by tapping a preference row by its localized title and following the activity that click
 * starts. Many steps finish asynchronously, so the helpers wait on a condition before acting. The
 * realm field is filled by settings() and read afterwards to check what a profile save wrote.
 */
package com.veltanix.android.xtrans.feature.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import android.support.v7.widget.RecyclerView;

import com.veltanix.android.xtrans.AppDriver;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.XtransActivity;
import com.veltanix.android.xtrans.feature.main.BaseActivity;
import com.veltanix.android.xtrans.feature.main.SplashScreenActivity;
import com.veltanix.android.xtrans.feature.reservasi.penumpang.PenumpangRealm;
import com.veltanix.android.xtrans.feature.setting.changelog.ChangelogActivity;
import com.veltanix.android.xtrans.feature.user.User;
import com.veltanix.android.xtrans.feature.user.UserActivity;

import io.realm.Realm;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application, used to build intents and to write the same shared preferences
     * the app reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by settings(), so it is null in a test that never calls settings(); the profile
     * test queries the saved rows through it.
     */
    private Realm realm;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; each test assumes it starts from the state this call leaves.
        AppDriver.reset();
    }

    @Test
    public void settingsShowVersionAndTheMemberEntryOnlyWhenStored() throws Exception {
        Activity settings = settings();
        assertEquals("2.0.2", fragment(settings).findPreference("versi").getSummary());
        // With no member flag stored, the "dta" preference is absent, so findPreference returns
        // null.
        assertEquals(null, fragment(settings).findPreference("dta"));

        // commit writes synchronously, so both values are stored before the next launch reads
        // them.
        app.getSharedPreferences("private_pref", 0).edit().putInt("com.veltanix.android.tiketuxSTORE_MEMBER_DTA", 1)
                .putString("com.veltanix.android.tiketuxMEMBER_DTA", "M-123").commit();
        // A newly launched Settings instance shows the "dta" entry, with the stored value "M-123"
        // as its summary.
        settings = AppDriver.launch(new Intent(app, SettingsActivity.class));
        assertEquals("M-123", fragment(settings).findPreference("dta").getSummary());
    }

    @Test
    public void languageSwitchesToIndonesianAndToEnglish() throws Exception {
        Activity settings = settings();

        // Index 0 of the language list gives the Indonesian labels and index 1 the English ones,
        // as the assertions show.
        settings = pickLanguage(settings, 0);
        assertTrue(AppDriver.shows(settings, "Akun"));
        // The changelog opened after the switch also uses the chosen language, so the change
        // reaches screens started later, not only Settings.
        assertTrue(AppDriver.shows(open(settings, R.string.setting_changelog), "Catatan Perubahan"));

        settings = pickLanguage(settings, 1);
        assertTrue(AppDriver.shows(settings, "Account"));
        assertTrue(AppDriver.shows(open(settings, R.string.setting_changelog), "Changelog"));
    }

    @Test
    public void languageChangeAfterLeavingAndReturningStillRestartsSettings() throws Exception {
        // The lifecycle calls make the language pick happen after the screen was left and resumed,
        // not just after its first start.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop().restart().resume().get();
        assertTrue(AppDriver.shows(pickLanguage(settings, 0), "Akun"));
    }

    @Test
    public void profileEditIsSavedToUserAndPassenger() throws Exception {
        // The profile shows the values settings() stored through storeUser.
        UserActivity profile = (UserActivity) open(settings(), R.string.setting_personal_information);
        assertEquals("Budi", this.<EditText>view(profile, R.id.nama_depan).getText().toString());
        assertTrue(AppDriver.shows(profile, "budi@mail.example"));
        // Fields stay read-only until the edit menu item is chosen.
        assertFalse(view(profile, R.id.nama_depan).isEnabled());

        menu(profile, R.id.action_edit);
        Button save = view(profile, R.id.edit);
        assertTrue(view(profile, R.id.nama_depan).isEnabled() && save.getVisibility() == View.VISIBLE);
        this.<EditText>view(profile, R.id.nama_depan).setText("Ani");
        this.<EditText>view(profile, R.id.nama_belakang).setText("Wati");
        this.<EditText>view(profile, R.id.email).setText("ani@mail.example");
        this.<EditText>view(profile, R.id.phone).setText("08129999");
        save.performClick();
        // The save completes asynchronously, so the test waits for the success message before
        // reading the database.
        AppDriver.waitFor(() -> AppDriver.shows(profile, profile.getString(R.string.message_profile_update_success)));

        User user = realm.where(User.class).findFirst();
        assertEquals("Ani Wati ani@mail.example 08129999",
                user.getFirst_name() + " " + user.getLast_name() + " " + user.getEmail() + " " + user.getPhone());
        // The passenger row with id 0 receives the same new name, so one save updates both
        // records.
        PenumpangRealm penumpang = realm.where(PenumpangRealm.class).equalTo("id", 0).findFirst();
        assertEquals("Ani Wati", penumpang.getFirst_name() + " " + penumpang.getLast_name());
        // After a successful save the fields are read-only again.
        assertFalse(view(profile, R.id.phone).isEnabled());
    }

    @Test
    public void profileSaveStaysDisabledForMissingNameOrPhoneOrBadEmail() throws Exception {
        UserActivity profile = (UserActivity) open(settings(), R.string.setting_personal_information);
        menu(profile, R.id.action_edit);
        Button save = view(profile, R.id.edit);
        // fields and bad pair by index: a blank first name, an empty phone and an email without a
        // domain.
        int[] fields = {R.id.nama_depan, R.id.phone, R.id.email};
        String[] bad = {" ", "", "budi@"};
        for (int i = 0; i < fields.length; i++) {
            EditText field = view(profile, fields[i]);
            String good = field.getText().toString();
            assertTrue(save.isEnabled());
            field.setText(bad[i]);
            assertFalse(save.isEnabled());
            // Restoring the good value matters, because the next pass first asserts that save is
            // enabled again.
            field.setText(good);
        }
    }

    @Test
    public void aboutShowsVersionAndOpensTheStoredLinks() throws Exception {
        Activity about = open(settings(), R.string.setting_about_application);
        assertTrue(AppDriver.shows(about, "2.0.2"));
        int[] links = {R.id.facebook, R.id.twitter, R.id.instagram, R.id.website, R.id.copyright};
        String[] targets = {"https://www.facebook.com/booking.app.example", "https://twitter.com/bookingappexample",
                "https://www.instagram.com/bookingappexample", "https://booking-app.example", "https://booking-app.example"};
        for (int i = 0; i < links.length; i++) {
            view(about, links[i]).performClick();
            // The data string of the next started intent is the link that was opened.
            assertEquals(targets[i], AppDriver.nextStarted().getDataString());
        }
    }

    @Test
    public void aboutLinkBeforeTheDataArrivesGivesItsMessage() throws Exception {
        Activity settings = settings();
        // No database to read: the "link_xtrans" data never arrives.
        System.setProperty("firebase.database", "/nonexistent/database.json");
        try {
            Activity about = open(settings, R.string.setting_about_application);
            view(about, R.id.website).performClick();
            AppDriver.waitFor(() -> AppDriver.shows(about, "Sedang mengambil data"));
            // The click only shows the message; no activity is started.
            assertEquals(null, AppDriver.nextStarted());
        } finally {
            System.clearProperty("firebase.database");
        }
    }

    @Test
    public void aboutClosedBeforeItsLinksArriveIsLeftAsItWas() throws Exception {
        // The copy differs from the stub only in "fb_active" being "0", and a temporary file
        // leaves the stub itself unchanged.
        Path db = Files.createTempFile("database", ".json");
        Files.write(db, new String(Files.readAllBytes(Paths.get("stubs/firebase/database.json")), "UTF-8")
                .replace("\"fb_active\": \"1\"", "\"fb_active\": \"0\"").getBytes("UTF-8"));
        System.setProperty("firebase.database", db.toString());
        try {
            // The screen is destroyed right after creation, before its data can arrive.
            Activity about = Robolectric.buildActivity(AboutActivity.class).create().destroy().get();
            // The condition never holds, so this only gives the late data its limit of 500 to
            // arrive.
            AppDriver.waitFor(() -> false, 500);
            // layout_fb stays visible even though the data sets "fb_active" to "0", so a reply
            // that arrives after destroy does not change the layout.
            assertEquals(View.VISIBLE, view(about, R.id.layout_fb).getVisibility());
        } finally {
            System.clearProperty("firebase.database");
            // The property is cleared first, then the temporary file is deleted.
            Files.delete(db);
        }
    }

    @Test
    public void privacyLoadsTheTermsWithItsProgressBar() throws Exception {
        Activity privacy = open(settings(), R.string.setting_privacy);
        WebView web = view(privacy, R.id.webview_privacy);
        ProgressBar bar = view(privacy, R.id.progress);
        assertEquals("https://www.booking-app.example/terms", shadowOf(web).getLastLoadedUrl());
        // The shadow exposes the WebChromeClient the screen installed, so progress can be fed to
        // it by hand: 40 shows the bar at 40, and 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void changelogListsVersionHeadersWithTheirEntries() throws Exception {
        ChangelogActivity changelog = (ChangelogActivity) open(settings(), R.string.setting_changelog);
        RecyclerView list = view(changelog, R.id.recycler_view);
        // 35 rows in total, where type 0 is a version header and type 1 an entry; the first three
        // texts run header, entry, header.
        assertEquals(35, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertTrue(AppDriver.texts(list).subList(0, 3).equals(java.util.Arrays.asList(
                "Versi 2.0.2 Desember 05, 2019", "Update: Push Notif", "Versi 2.0.1 November 01, 2019")));
    }

    /** Stores the user as the intro does, starts the app and opens Settings from the main menu. */
    private Activity settings() throws Exception {
        // The returned Realm is kept in the field for later queries.
        realm = AppDriver.storeUser("Budi", "Santoso", "budi@mail.example");
        AppDriver.launch(new Intent(app, SplashScreenActivity.class));
        XtransActivity main = (XtransActivity) AppDriver.follow();
        // The toolbar menu is filled asynchronously, so selecting the item before it exists would
        // pass null.
        AppDriver.waitFor(() -> main.getToolbar().getMenu().findItem(R.id.action_settings) != null);
        main.onOptionsItemSelected(main.getToolbar().getMenu().findItem(R.id.action_settings));
        // Returns the Settings activity that the menu selection started.
        return AppDriver.follow();
    }

    private static SettingsFragment fragment(Activity settings) {
        // Settings uses a platform fragment, found by its container id.
        return (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    /** Taps the settings row with the title, then opens the screen it starts. */
    private static Activity open(Activity settings, int title) throws Exception {
        tap(settings, title);
        return AppDriver.follow();
    }

    private static void tap(Activity settings, int title) {
        ListView list = settings.findViewById(android.R.id.list);
        String text = settings.getString(title);
        // Every item is checked, and each Preference whose title matches is clicked; contentEquals
        // compares with the CharSequence title, and items that are not Preference are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && text.contentEquals(((Preference) item).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
    }

    /** Chooses the language in the setting's list dialog, then opens the restarted settings screen. */
    private static Activity pickLanguage(Activity settings, int index) throws Exception {
        tap(settings, R.string.language);
        // The language row opens a list dialog, found as the latest dialog shown.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A click is only sent once the list is attached to the window.
        AppDriver.waitFor(items::isAttachedToWindow);
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        // The pick finishes the old Settings, and follow returns the restarted one.
        AppDriver.waitFor(settings::isFinishing);
        return AppDriver.follow();
    }

    private static void menu(BaseActivity activity, int id) {
        AppDriver.waitFor(() -> activity.getToolbar().getMenu().findItem(id) != null);
        activity.onOptionsItemSelected(activity.getToolbar().getMenu().findItem(id));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, int id) {
        // The cast is unchecked here, so a wrong T fails with a ClassCastException where the
        // caller assigns the result.
        return (T) activity.findViewById(id);
    }
}
