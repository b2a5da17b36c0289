/*
 * Robolectric tests that drive booking end to end: the search form in the main screen, its pickers
 * opened in the edit_mode_fragment_container panel, the schedule and seat screens, the payment
 * channels, voucher, booking and payment page. Most tests go through start() to reach the main
 * screen with a stored user and then search() to fill the form and open the schedules; the
 * remaining helpers read lists by binding each adapter row, tap rows, seats, calendar cells and
 * dialog buttons, and pause with AppDriver.waitFor after each action so posted work can run.
 * Results are checked both on screen and by asking the ApiServer directly through signed requests
 * (api, book, cek). The PostingWebView shadow, installed through @Config, keeps what the payment
 * screen posts so the page request can be inspected and replayed.
 */
package com.veltanix.android.xtrans.feature.reservasi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.veltanix.android.xtrans.AppDriver;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.XtransActivity;
import com.veltanix.android.xtrans.feature.main.SplashScreenActivity;
import com.veltanix.android.xtrans.feature.reservasi.cabang.CabangFragment;
import com.veltanix.android.xtrans.feature.reservasi.calendar.CalendarFragment;
import com.veltanix.android.xtrans.feature.reservasi.jadwal.JadwalFragment;
import com.veltanix.android.xtrans.feature.reservasi.jurusan.JurusanFragment;
import com.veltanix.android.xtrans.feature.reservasi.konfirmasi.PembayaranSuksesFragment;
import com.veltanix.android.xtrans.feature.reservasi.kursi.KursiDetil;
import com.veltanix.android.xtrans.feature.reservasi.operator.AgenRealm;
import com.veltanix.android.xtrans.feature.reservasi.payment.MetodePembayaranFragment2;
import com.veltanix.android.xtrans.feature.reservasi.penumpang.PenumpangFragment;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import apiserver.ApiServer;

import io.realm.Realm;

/** The booking flow from the search tab to the payment page, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingFlowTest.PostingWebView.class)
public class BookingFlowTest {

    /**
     * Used to move the server's clock; AppDriver.reset gives each test a fresh one.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.reset();
    }

    @Test
    public void oneWayBookingThroughEveryScreen() throws Exception {
        XtransActivity main = start();
        // The form is read from the fragment's static instance, and its view is reused across
        // steps.
        View form = CariTravelFragment.getInstance().getView();
        // 1. The form starts from the stored agent; the pickers fill it (Budi is added on the way).
        assertEquals("Xtrans", AppDriver.text(form, R.id.operator));
        // Before any pick the departure date shows today.
        assertEquals(DateUtils.getDateFormatCard(DateUtils.today()), AppDriver.text(form, R.id.tgl_berangkat));
        // One way (0 return days); the second name is not in the list yet, so search() adds it
        // through the add-passenger screen.
        Activity jadwal = search(main, 0, "Ani", "Budi");
        assertEquals("Ani, Budi", AppDriver.text(form, R.id.penumpang));

        // 2. Schedules of the route and date, with seats left and prices.
        RecyclerView rows = list(jadwal, R.id.recycler);
        // Three schedules run on the route that day.
        assertEquals(3, rows.getAdapter().getItemCount());
        // The first row shows its time and the price range; the two seats picked below sum to
        // 220.000, one at each end of that range.
        assertTrue(rows(rows).get(0).contains("06:00") && rows(rows).get(0).contains("Rp 100.000 - Rp 120.000"));
        tapRow(rows, "06:00");

        // 3. Seats: seat 8 carries the schedule's back-row promo.
        GridView grid = seats(jadwal);
        seat(grid, "2");
        seat(grid, "8");
        // The price line shows the first seat's price, and the total adds both seats: 100.000 +
        // 120.000 = 220.000.
        assertTrue(AppDriver.shows(jadwal, jadwal.getString(R.string.price_seat) + " Rp 100.000"));
        assertTrue(AppDriver.shows(jadwal, jadwal.getString(R.string.total) + " Rp 220.000"));
        jadwal.findViewById(R.id.action_done).performClick();
        assertTrue(jadwal.isFinishing());

        // 4. Channels in their groups; one opens its terms, OK goes on.
        Activity pay = AppDriver.follow();
        RecyclerView channels = list(pay, R.id.rv_payment_methods);
        // Group headers and channels alternate, so "Kartu Kredit" appears twice, as a header and
        // as its channel; tapRow takes the last match.
        assertEquals(Arrays.asList("Virtual Account", "BCA Virtual Account", "Gerai Retail", "Alfamart", "Kartu Kredit", "Kartu Kredit"), rows(channels));
        tapRow(channels, "BCA Virtual Account");
        // Accepting the channel's terms opens the summary.
        dialogButton(AlertDialog.BUTTON_POSITIVE);

        // 5. The fee and summary, a valid voucher, then the booking.
        waitShown(pay, R.id.button_pay);
        List<String> summary = AppDriver.texts(pay.findViewById(R.id.tableLayout));
        // Summary cells start with a space; the fee is 4.000, so 220.000 + 4.000 = 224.000.
        for (String t : new String[] {" 2,8", " Rp 220.000", " Rp 4.000", " Rp 224.000", " Ani,Budi", " Ani Wijaya"}) {
            assertTrue(t, summary.contains(t));
        }
        voucher(pay, "HEMAT25");
        // A discount of 25.000 gives 224.000 - 25.000 = 199.000; the validation round trip can
        // take up to five seconds.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(pay.findViewById(R.id.tableLayout)).contains(" Rp 199.000"), 5000));
        assertTrue(AppDriver.texts(pay.findViewById(R.id.tableLayout)).contains(" Rp 25.000"));
        book(pay);
        String kode = text(pay, R.id.kode_booking);
        // The booking is read back from the server by its code and the user's e-mail.
        JSONObject booking = cek(kode);
        assertEquals(199000, booking.getInt("totalHarga"));
        assertEquals(25000, booking.getInt("diskon"));
        // Each passenger paired with the seat number taken in step 3.
        assertEquals("[Ani 2, Budi 8]", passengers(booking));
        assertEquals(booking.getString("kodePembayaran"), text(pay, R.id.no_va_bank));
        assertEquals(booking.getString("batasPembayaran"), text(pay, R.id.batas_pembayaran));
        assertEquals("Rp 199.000", text(pay, R.id.total_bayar));

        // 6. The payment page gets the booking's paymentData; its finish URL ends the flow.
        pay.findViewById(R.id.button_pay).performClick();
        AppDriver.waitFor(() -> pay.findViewById(R.id.webview) != null);
        WebView web = pay.findViewById(R.id.webview);
        PostingWebView posted = Shadow.extract(web);
        // The trailing ampersand makes this match the whole code as one field, not a prefix of a
        // longer value.
        assertTrue(new String(posted.data, UTF_8).contains("kode_booking=" + kode + "&"));
        // The captured request is replayed to its URL by hand, and the page must mention the
        // booking code.
        HttpURLConnection page = (HttpURLConnection) new URL(posted.url).openConnection();
        page.setDoOutput(true);
        page.getOutputStream().write(posted.data);
        assertTrue(new String(page.getInputStream().readAllBytes(), UTF_8).contains(kode));
        // The page would move on to the finish URL once paid; the stand-in's gateway never does.
        posted.performSuccessfulPageLoadClientCallbacks();
        // The finish URL is fed straight to the page's WebViewClient, which must move the activity
        // on to PembayaranSuksesFragment.
        posted.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.booking-service.example/bayar/selesai");
        AppDriver.waitFor(() -> fragment(pay) instanceof PembayaranSuksesFragment);
    }

    @Test
    public void roundTripBooking() throws Exception {
        XtransActivity main = start();
        // Three days' return is two days after the departure picked on day 1.
        Activity jadwal = search(main, 3, "Ani", "Budi");
        // A round trip takes one passenger: the second tick is undone.
        assertEquals("Ani", AppDriver.text(CariTravelFragment.getInstance().getView(), R.id.penumpang));

        // Outbound 09:00 has a quota promo: a unit is held first, then the seats open.
        tapRow(list(jadwal, R.id.recycler), "09:00");
        seat(seats(jadwal), "3");
        // The outbound seat costs 70.000.
        assertTrue(AppDriver.shows(jadwal, jadwal.getString(R.string.total) + " Rp 70.000"));
        jadwal.findViewById(R.id.action_done).performClick();
        // The return leg's schedules (the reverse route, with its round-trip promo), then its seats.
        AppDriver.waitFor(() -> AppDriver.shows(jadwal, "Kuningan \u2192 Pasteur"));
        tapRow(list(jadwal, R.id.recycler), "07:00");
        seat(seats(jadwal), "5");
        // The return seat costs 110.000, which is the running total shown on this screen.
        assertTrue(AppDriver.shows(jadwal, jadwal.getString(R.string.total) + " Rp 110.000"));
        jadwal.findViewById(R.id.action_done).performClick();

        Activity pay = AppDriver.follow();
        tapRow(list(pay, R.id.rv_payment_methods), "Kartu Kredit");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitShown(pay, R.id.button_pay);
        // Both legs in the summary; the card fee is 2.5% of the outbound price.
        List<String> summary = AppDriver.texts(pay.findViewById(R.id.tableLayout));
        // 70.000 + 110.000 = 180.000; the card fee is 2.5% of 70.000 = 1.750, so the total is
        // 181.750.
        for (String t : new String[] {" 3", " 5", " Rp 180.000", " Rp 1.750", " Rp 181.750"}) {
            assertTrue(t, summary.contains(t));
        }
        book(pay);
        JSONObject booking = cek(text(pay, R.id.kode_booking));
        assertEquals(181750, booking.getInt("totalHarga"));
        assertEquals("[Ani 3, Ani 5]", passengers(booking));
        // The return leg starts from the outbound destination.
        assertEquals("Kuningan", booking.getJSONObject("infopp").getJSONObject("pulang").getString("cabangAsal"));
        assertEquals(booking.getString("kodePembayaran"), text(pay, R.id.kode_pembayaran));
        assertEquals("Rp 181.750", text(pay, R.id.total_bayar));

        // Back on the form: a new departure date clears the return date and the passengers.
        View form = CariTravelFragment.getInstance().getView();
        click(form, R.id.tgl_berangkat);
        pickDate(main, 0, 2);
        // Concatenating both texts asserts that each of them is empty.
        assertEquals("", AppDriver.text(form, R.id.tgl_pulang) + AppDriver.text(form, R.id.penumpang));
        // A long press deletes an added passenger after the dialog, never the user's own entry.
        click(form, R.id.penumpang);
        // The latest dialog is remembered so the test can prove no new one opened.
        Dialog last = ShadowDialog.getLatestDialog();
        shownRow(list(main, R.id.recycler_view), "Ani").performLongClick();
        AppDriver.waitFor(() -> false, 200);
        // Still the same dialog: a long press on the user's own entry asks nothing and deletes
        // nothing.
        assertTrue(last == ShadowDialog.getLatestDialog());
        shownRow(list(main, R.id.recycler_view), "Budi").performLongClick();
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // After confirming, only the user's own entry remains.
        assertEquals(Arrays.asList("Ani"), rows(list(main, R.id.recycler_view)));
    }

    @Test
    public void searchMarksAMissingFieldAndSaysWhenNoScheduleRuns() throws Exception {
        XtransActivity main = start();
        View form = CariTravelFragment.getInstance().getView();
        // Searching with no origin marks that card with the error colour and starts no activity.
        click(form, R.id.button_search);
        assertEquals(main.getResources().getColor(R.color.colorCardErrorBackground),
                ((ColorDrawable) form.findViewById(R.id.keberangkatan).getBackground()).getColor());
        assertNull(AppDriver.nextStarted());

        // By the server's clock the chosen day has passed: it has no schedules for it.
        server.advanceClock(2 * 86400000L);
        Activity jadwal = search(main, 0, "Ani");
        assertTrue(AppDriver.waitFor(() -> AppDriver.shows(jadwal, jadwal.getString(R.string.message_departure_schedule_not_exist)), 5000));
    }

    @Test
    public void seatMapKeepsTakenSeatsAndThePassengerCount() throws Exception {
        XtransActivity main = start();
        // A direct booking takes seat 3 on the 06:00 schedule first.
        assertEquals("OK", book("book.json", "XTR-PST-KNG-0600", "3", "").getString("status"));
        Activity jadwal = search(main, 0, "Ani");
        // That row now reports 9 seats.
        assertTrue(rows(list(jadwal, R.id.recycler)).get(0).matches(".*06:00.* 9 .*"));
        tapRow(list(jadwal, R.id.recycler), "06:00");
        GridView grid = seats(jadwal);
        seat(grid, "3");
        // The taken seat cannot be checked.
        assertEquals(0, grid.getCheckedItemCount());
        jadwal.findViewById(R.id.action_done).performClick();
        // Finishing with no seat picked shows the too-few-passengers message.
        assertTrue(AppDriver.waitFor(() -> AppDriver.shows(jadwal, jadwal.getString(R.string.message_passenger_less)), 2000));
        seat(grid, "2");
        seat(grid, "4");
        // With one passenger a second seat is refused with the maximum message, and only one stays
        // checked.
        assertTrue(AppDriver.waitFor(() -> AppDriver.shows(jadwal, jadwal.getString(R.string.message_max_pessenger)), 2000));
        assertEquals(1, grid.getCheckedItemCount());
        // The 90-second hold runs out: back to the schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(fragment(jadwal) instanceof JadwalFragment);
    }

    @Test
    public void oneWayAgentKeepsTheReturnDateOffAndACityWithASpaceHasItsHeader() throws Exception {
        Realm realm = AppDriver.storeUser("Ani", "Wijaya", "ani@mail.com");
        AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        Intent next = AppDriver.started();
        // The agent is made one-way after the splash stored it but before the main screen starts,
        // so the form reads the changed flag.
        realm.beginTransaction();
        realm.where(AgenRealm.class).findFirst().setIsPP(0);
        realm.commitTransaction();
        XtransActivity main = (XtransActivity) AppDriver.launch(next);
        View form = CariTravelFragment.getInstance().getView();
        assertFalse(form.findViewById(R.id.tgl_pulang).isEnabled());
        // Kuningan's city, "Jakarta Selatan", has a space: both lists still group it under a header.
        click(form, R.id.keberangkatan);
        tapRow(list(main, R.id.recycler_view), "Pasteur");
        click(form, R.id.tujuan);
        tapRow(list(main, R.id.recycler_view), "Bandara Soekarno-Hatta");
        assertEquals("Bandara Soekarno-Hatta", AppDriver.text(form, R.id.tujuan));
        // Picking a route still leaves the return date disabled for a one-way agent.
        assertFalse(form.findViewById(R.id.tgl_pulang).isEnabled());
    }

    @Test
    public void scheduleListStillAnswersAfterAPauseAndResume() throws Exception {
        Activity jadwal = search(start(), 0, "Ani");
        list(jadwal, R.id.recycler);
        // Pause and resume through Instrumentation, as the framework would, before the row is
        // tapped.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(jadwal);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(jadwal);
        // 09:00 holds a quota promo unit first; its reply reaches the list, which opens the seats.
        tapRow(list(jadwal, R.id.recycler), "09:00");
        // Passing just means the seat map loaded, proving the quota-hold reply still reached the
        // resumed list.
        seats(jadwal);
    }

    @Test
    public void passengerListDeletesAndTicksTheRowsShown() throws Exception {
        XtransActivity main = start();
        search(main, 0, "Ani", "Budi", "Citra");
        View form = CariTravelFragment.getInstance().getView();
        click(form, R.id.penumpang);
        RecyclerView people = list(main, R.id.recycler_view);
        // A held press asks before deleting and leaves the tick as it was.
        CheckBox tick = shownRow(people, "Citra").findViewById(R.id.selected);
        boolean ticked = tick.isChecked();
        longPress(shownRow(people, "Citra"));
        // Cancelling the delete dialog must leave the tick unchanged.
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(ticked, tick.isChecked());
        longPress(shownRow(people, "Budi"));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // The list now shows the other two passengers.
        assertEquals(Arrays.asList("Ani", "Citra"), AppDriver.texts(people));
        // Citra's row moved up: its tick is still hers.
        tick.performClick();
        assertEquals("Ani, Citra", AppDriver.text(form, R.id.penumpang));
    }

    @Test
    public void confirmationRefusesAUsedVoucherAndASeatTakenMeanwhile() throws Exception {
        XtransActivity main = start();
        Activity jadwal = search(main, 0, "Ani");
        tapRow(list(jadwal, R.id.recycler), "15:00");
        seat(seats(jadwal), "1");
        jadwal.findViewById(R.id.action_done).performClick();
        Activity pay = AppDriver.follow();
        // Cancelling the channel's terms stays on the list.
        tapRow(list(pay, R.id.rv_payment_methods), "Alfamart");
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the terms keeps the channel list showing.
        assertTrue(fragment(pay) instanceof MetodePembayaranFragment2);
        tapRow(list(pay, R.id.rv_payment_methods), "Alfamart");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitShown(pay, R.id.button_pay);

        // Meanwhile someone else books seat 1 with the voucher, which works once.
        assertEquals("OK", book("book.json", "XTR-PST-KNG-1500", "1", "HEMAT25").getString("status"));
        voucher(pay, "HEMAT25");
        // The used voucher is refused in a dialog naming it.
        assertTrue(AppDriver.texts(dialog().getWindow().getDecorView()).toString().contains("HEMAT25"));
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        // No discount is applied: 130.000 for the seat plus the 2.500 fee is 132.500.
        assertTrue(AppDriver.texts(pay.findViewById(R.id.tableLayout)).contains(" Rp 132.500"));

        pay.findViewById(R.id.button_pay).performClick();
        AppDriver.waitFor(() -> false, 200);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // Booking fails with a dialog naming the taken seat 1.
        assertTrue(AppDriver.texts(dialog().getWindow().getDecorView()).toString().contains("Kursi 1"));
        // Both the pay button and the voucher field stay enabled, so the user can try again.
        assertTrue(pay.findViewById(R.id.button_pay).isEnabled() && pay.findViewById(R.id.voucher).isEnabled());
        assertNull(pay.findViewById(R.id.kode_booking));
    }

    @Test
    public void roundTripVoucherCountsOnceAndLeavesTheReturnFare() throws Exception {
        XtransActivity main = start();
        Activity jadwal = search(main, 3, "Ani");
        tapRow(list(jadwal, R.id.recycler), "09:00");
        seat(seats(jadwal), "3");
        jadwal.findViewById(R.id.action_done).performClick();
        AppDriver.waitFor(() -> AppDriver.shows(jadwal, "Kuningan \u2192 Pasteur"));
        tapRow(list(jadwal, R.id.recycler), "07:00");
        seat(seats(jadwal), "5");
        jadwal.findViewById(R.id.action_done).performClick();
        Activity pay = AppDriver.follow();
        tapRow(list(pay, R.id.rv_payment_methods), "Kartu Kredit");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitShown(pay, R.id.button_pay);
        // The fee is reloaded after each voucher, so the loading indicator must hide before
        // reading the summary.
        Runnable feeLoaded = () -> AppDriver.waitFor(() -> pay.findViewById(R.id.loading_indicator).getVisibility() != View.VISIBLE);
        // The same voucher validated twice counts once: 180.000 - 25.000 + 1.750.
        voucher(pay, "HEMAT25");
        feeLoaded.run();
        voucher(pay, "HEMAT25");
        feeLoaded.run();
        List<String> summary = AppDriver.texts(pay.findViewById(R.id.tableLayout));
        // Validating twice must not double the discount: 180.000 - 25.000 + 1.750 = 156.750.
        assertTrue(summary.toString(), summary.containsAll(Arrays.asList(" Rp 25.000", " Rp 156.750")));
        // A voucher above the outbound fare covers that leg only: the return fare is left to pay.
        voucher(pay, "GRATIS");
        summary = AppDriver.texts(pay.findViewById(R.id.tableLayout));
        // The discount is capped at the 70.000 outbound fare; the 110.000 return fare and seat 5
        // remain.
        assertTrue(summary.toString(), summary.containsAll(Arrays.asList(" Rp 180.000", " Rp 70.000", " Rp 110.000", " 5")));
        book(pay);
        assertEquals(110000, cek(text(pay, R.id.kode_booking)).getInt("totalHarga"));
        assertEquals("Rp 110.000", text(pay, R.id.total_bayar));
    }

    @Test
    public void oneWayTakesTheTappedChannelRetriesOfflineAndPaysOnce() throws Exception {
        // The plus sign in the address tests form encoding: URLEncoder turns it into %2B.
        AppDriver.storeUser("Ani", "Wijaya", "ani+tiket@mail.com");
        AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        Activity jadwal = search((XtransActivity) AppDriver.follow(), 0, "Ani");
        tapRow(list(jadwal, R.id.recycler), "15:00");
        seat(seats(jadwal), "1");
        jadwal.findViewById(R.id.action_done).performClick();
        Activity pay = AppDriver.follow();
        // A row tapped as the group above it folds, before the list is laid out again, still
        // picks its own channel.
        RecyclerView channels = list(pay, R.id.rv_payment_methods);
        // The row is taken before the group above it folds, so the click goes to a view whose
        // position has changed.
        View alfamart = shownRow(channels, "Alfamart");
        shownRow(channels, "Virtual Account").performClick();
        alfamart.performClick();
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitShown(pay, R.id.button_pay);
        // The Alfamart fee of 2.500 shows that this channel was picked.
        assertTrue(AppDriver.texts(pay.findViewById(R.id.tableLayout)).contains(" Rp 2.500"));

        // Offline, agreeing to the terms leaves the form open to try again.
        ConnectivityManager cm = (ConnectivityManager) pay.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The original network is kept so it can be restored once the offline attempt is checked.
        shadowOf(cm).setActiveNetworkInfo(null);
        pay.findViewById(R.id.button_pay).performClick();
        AppDriver.waitFor(() -> false, 200);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(pay.findViewById(R.id.button_pay).isEnabled());
        shadowOf(cm).setActiveNetworkInfo(online);
        book(pay);

        // The payment form carries the e-mail as typed; the finish page, which calls back as it
        // starts and as it ends, moves on to one success screen.
        pay.findViewById(R.id.button_pay).performClick();
        AppDriver.waitFor(() -> pay.findViewById(R.id.webview) != null);
        WebView web = pay.findViewById(R.id.webview);
        PostingWebView posted = Shadow.extract(web);
        assertTrue(Arrays.asList(new String(posted.data, UTF_8).split("&")).contains("email=" + URLEncoder.encode("ani+tiket@mail.com", "UTF-8")));
        // The back-stack size is recorded so the test can assert the success screen is pushed
        // exactly once.
        int screens = ((AppCompatActivity) pay).getSupportFragmentManager().getBackStackEntryCount();
        posted.performSuccessfulPageLoadClientCallbacks();
        // loadUrl drives the page's own client callbacks to the finish URL.
        web.loadUrl("https://www.booking-service.example/bayar/selesai");
        AppDriver.waitFor(() -> fragment(pay) instanceof PembayaranSuksesFragment);
        assertEquals(screens + 1, ((AppCompatActivity) pay).getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Fills origin, destination and departure on day 1, optionally return on day returnDays, and
     * the passengers; then searches and returns the schedule activity.
     */
    private Activity search(XtransActivity main, int returnDays, String... names) throws Exception {
        View form = CariTravelFragment.getInstance().getView();
        click(form, R.id.keberangkatan);
        assertTrue(panel(main) instanceof CabangFragment);
        tapRow(list(main, R.id.recycler_view), "Pasteur");
        assertEquals("Pasteur", AppDriver.text(form, R.id.keberangkatan));
        assertNull(panel(main));
        click(form, R.id.tujuan);
        assertTrue(panel(main) instanceof JurusanFragment);
        // Only the branch's own routes: Pasteur goes to Kuningan and the airport.
        assertEquals(2, rows(list(main, R.id.recycler_view)).size());
        tapRow(list(main, R.id.recycler_view), "Kuningan");
        assertEquals("Kuningan", AppDriver.text(form, R.id.tujuan));
        click(form, R.id.tgl_berangkat);
        assertTrue(panel(main) instanceof CalendarFragment);
        pickDate(main, 0, 1);
        assertEquals(DateUtils.getDateFormatCard(day(1).getTime()), AppDriver.text(form, R.id.tgl_berangkat));
        // Any positive value ticks the round-trip box; the return calendar starts at day 1.
        if (returnDays > 0) {
            click(form, R.id.pp);
            click(form, R.id.tgl_pulang);
            pickDate(main, 1, returnDays);
            assertEquals(DateUtils.getDateFormatCard(day(returnDays).getTime()), AppDriver.text(form, R.id.tgl_pulang));
        }
        click(form, R.id.penumpang);
        assertTrue(panel(main) instanceof PenumpangFragment);
        for (String name : names) {
            // A name already listed is just ticked; otherwise it is added first, then ticked.
            if (rows(list(main, R.id.recycler_view)).contains(name)) {
                tapRow(list(main, R.id.recycler_view), name);
                continue;
            }
            main.findViewById(R.id.button_tambah).performClick();
            Intent add = AppDriver.nextStarted();
            Activity tambah = AppDriver.launch(add);
            ((EditText) tambah.findViewById(R.id.nama_depan)).setText(name);
            shadowOf(tambah).setCurrentFocus(tambah.findViewById(R.id.nama_depan));
            tambah.findViewById(R.id.tambah).performClick();
            // Submitting with only the first name is refused as incomplete.
            assertTrue(AppDriver.waitFor(() -> AppDriver.shows(tambah, tambah.getString(R.string.message_form_not_complete)), 2000));
            ((EditText) tambah.findViewById(R.id.nama_belakang)).setText("Santoso");
            tambah.findViewById(R.id.tambah).performClick();
            assertTrue(tambah.isFinishing());
            // The add screen's result is delivered to the main screen by hand, since it was
            // launched separately.
            shadowOf(main).receiveResult(add, shadowOf(tambah).getResultCode(), shadowOf(tambah).getResultIntent());
            tapRow(list(main, R.id.recycler_view), name);
        }
        main.findViewById(R.id.action_done).performClick();
        AppDriver.waitFor(() -> false, 200);
        // Done must close the panel before the search button is pressed.
        assertNull(panel(main));
        click(form, R.id.button_search);
        return AppDriver.follow();
    }

    /** A press held on the view past the long-press time, then let go. */
    private static void longPress(View view) {
        // The press lasts 1000 ms, longer than Android's default long-press timeout, and the wait
        // in between lets that timeout fire.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppDriver.waitFor(() -> false, 1000);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.waitFor(() -> false, 200);
    }

    private XtransActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.storeUser("Ani", "Wijaya", "ani@mail.com");
        AppDriver.launch(new Intent(app, SplashScreenActivity.class));
        return (XtransActivity) AppDriver.follow();
    }

    private static Fragment panel(AppCompatActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.edit_mode_fragment_container);
    }

    private static Fragment fragment(Activity activity) {
        // The payment flow's current screen in the activity's content container.
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // A fixed 200 ms pause after each tap lets posted work and transactions run.
        AppDriver.waitFor(() -> false, 200);
    }

    private static String text(Activity activity, int id) {
        return AppDriver.text(activity.getWindow().getDecorView(), id);
    }

    private static void waitShown(Activity activity, int id) {
        AppDriver.waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    private static Calendar day(int days) {
        // Today plus the given days, in the device's local calendar.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    /** The list with this id in the activity, once its adapter has rows. */
    private static RecyclerView list(Activity activity, int id) {
        // A one-slot array lets the lambda hand the view back.
        RecyclerView[] list = new RecyclerView[1];
        AppDriver.waitFor(() -> {
            list[0] = activity.findViewById(id);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    /** Each row bound through the list's adapter, as its texts joined by spaces. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Every adapter position is bound, including rows off screen, unlike shownRow, which sees
        // only attached children.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(String.join(" ", AppDriver.texts(row(list, i).itemView)));
        return rows;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        RecyclerView.Adapter a = list.getAdapter();
        // A new holder per call, so a row's text reflects its current binding.
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h;
    }

    /** The last row that shows the text (a group's header comes before its rows). */
    private static View rowView(RecyclerView list, String text) {
        List<String> rows = rows(list);
        // Searching from the end skips group headers: for "Kartu Kredit" at positions 4 and 5,
        // position 5 is the channel itself.
        for (int i = rows.size() - 1; i >= 0; i--) {
            // The view is freshly bound, not attached to the list; a click works through the
            // listeners that binding sets.
            if (rows.get(i).contains(text)) return row(list, i).itemView;
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** The row on screen that shows the text. */
    private static View shownRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (String.join(" ", AppDriver.texts(list.getChildAt(i))).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " on screen");
    }

    private static void tapRow(RecyclerView list, String text) {
        rowView(list, text).performClick();
        AppDriver.waitFor(() -> false, 200);
    }

    /** Taps the calendar's cell of the day this many days after today; from is the first day it offers. */
    private static void pickDate(Activity activity, int from, int days) {
        Calendar first = day(from), c = day(days);
        CalendarPickerView picker = activity.findViewById(R.id.calendar_view);
        // Month offset from the first month shown: from December to the following January is
        // (Y+1)*12+0 - (Y*12+11) = 1.
        int m = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH) - first.get(Calendar.YEAR) * 12 - first.get(Calendar.MONTH);
        for (View cell : picker.getAdapter().getView(m, null, picker).getTouchables()) {
            // isCurrentMonth skips days of neighbouring months that share the same day number.
            if (cell instanceof CalendarCellView && ((CalendarCellView) cell).isCurrentMonth()
                    && ((CalendarCellView) cell).getDayOfMonthTextView().getText().toString().equals(String.valueOf(c.get(Calendar.DATE)))) {
                cell.performClick();
                AppDriver.waitFor(() -> false, 200);
                return;
            }
        }
        throw new AssertionError("no date cell");
    }

    /** The seat map once it is loaded. */
    private static GridView seats(Activity activity) {
        GridView[] grid = new GridView[1];
        // Assigning inside the condition keeps the found grid for the caller once its adapter is
        // set.
        AppDriver.waitFor(() -> (grid[0] = activity.findViewById(R.id.gridview)) != null && grid[0].getAdapter() != null);
        return grid[0];
    }

    private static void seat(GridView grid, String no) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Seats are matched by their KursiDetil number, not by grid position.
            if (((KursiDetil) grid.getAdapter().getItem(i)).no.equals(no)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                AppDriver.waitFor(() -> false, 100);
                return;
            }
        }
        throw new AssertionError("no seat " + no);
    }

    private static Dialog dialog() {
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void dialogButton(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        AppDriver.waitFor(() -> false, 200);
    }

    private static void voucher(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.voucher)).setText(code);
        activity.findViewById(R.id.button_voucher).performClick();
        // Waits for the voucher spinner to hide, which marks validation as finished.
        AppDriver.waitFor(() -> activity.findViewById(R.id.progress_voucher).getVisibility() != View.VISIBLE);
    }

    /** Pay, agree to the agent's terms, and wait for the booking screen. */
    private static void book(Activity activity) {
        activity.findViewById(R.id.button_pay).performClick();
        AppDriver.waitFor(() -> false, 200);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> activity.findViewById(R.id.kode_booking) != null);
    }

    /** A signed request straight to the stand-in, signed as the app signs; the reply's envelope. */
    private static JSONObject api(String url, boolean post, String... params) throws Exception {
        TiketuxSignedUrl signed = new TiketuxSignedUrl(RuntimeEnvironment.getApplication(), url);
        // Parameters come as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) signed.addParam(params[i], params[i + 1]);
        // A GET signs into the URL; a POST goes to the bare URL with the signature in the body.
        HttpURLConnection c = (HttpURLConnection) new URL(post ? url : signed.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1)).openConnection();
        if (post) {
            c.setDoOutput(true);
            c.getOutputStream().write(signed.getSignedPost(TiketuxSignedUrl.AUTH_LEVEL_1).getBytes(UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getJSONObject("tiketux");
    }

    /** Another booker's booking for tomorrow, made straight at the stand-in. */
    private static JSONObject book(String endpoint, String jadwal, String kursi, String voucher) throws Exception {
        // Dated tomorrow, as search() picks day 1, so both bookings hit the same departure.
        return api("https://api.booking.example/v2/shuttle/reservasi/" + endpoint, true, "kode_agen", "XTR",
                "kode_jadwal", jadwal, "tanggal_berangkat", DateUtils.getStringDate(day(1).getTime()), "nomor_kursi", kursi,
                "nama_penumpang", "Citra", "email_pemesan", "citra@mail.com", "payment", "va_bca", "voucher", voucher);
    }

    private static JSONObject cek(String kode) throws Exception {
        // The lookup uses the e-mail stored by start(), under which the app's booking was made.
        return api("https://api.travel-booking.example/v2/reservasi/cek.json", false, "kode", kode, "email", "ani@mail.com")
                .getJSONObject("results");
    }

    private static String passengers(JSONObject booking) throws Exception {
        JSONArray p = booking.getJSONArray("penumpang");
        List<String> out = new ArrayList<>();
        // Each passenger as "name seat", giving strings such as "[X 2, Y 8]".
        for (int i = 0; i < p.length(); i++) out.add(p.getJSONObject(i).getString("nama") + " " + p.getJSONObject(i).getString("nomorKursi"));
        return out.toString();
    }

    /** Keeps what the payment screen posts, which the framework's WebView stand-in drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String url;
        byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            this.url = url;
            this.data = data;
        }
    }
}
