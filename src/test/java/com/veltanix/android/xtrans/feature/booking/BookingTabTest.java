/*
 * Tests the bookings tab end to end against the test API server. Bookings are created by posting
 * signed requests through the app's own Connection and waiting for the ConnectionEvent it posts on
 * the EventBus. The app is then driven from the splash screen to the second tab, where list rows
 * are read and tapped and the detail and payment fragments are checked. Failures, the clock and
 * paid flags are set on the server per test. Replies arrive asynchronously, so every step that
 * waits on them goes through AppDriver.waitFor, which runs the main looper.
 */
package com.veltanix.android.xtrans.feature.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltanix.android.xtrans.AppDriver;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.XtransActivity;
import com.veltanix.android.xtrans.feature.main.SplashScreenActivity;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;
import com.veltanix.android.xtrans.feature.reservasi.konfirmasi.PembayaranFragment;
import com.veltanix.android.xtrans.feature.reservasi.konfirmasi.PembayaranSuksesFragment;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.networks.Connection;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.DateUtils;
import com.veltanix.android.xtrans.widgets.TabBarView;

import cz.msebera.android.httpclient.entity.StringEntity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import apiserver.ApiServer;

/** The bookings tab: list, detail and paying, from the main screen's second tab. */
@RunWith(RobolectricTestRunner.class)
public class BookingTabTest {

    /**
     * Tomorrow, in the yyyy-MM-dd form that LocalDate.toString gives, computed once when the class
     * loads.
     */
    private static final String DAY = LocalDate.now().plusDays(1).toString();
    /**
     * The address whose load must move the payment fragment on to the success fragment.
     */
    private static final String FINISH = "https://www.booking-service.example/bayar/selesai";

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.reset();
        app = RuntimeEnvironment.getApplication();
        AppDriver.storeUser("Ani", "Wijaya", "ani@mail.com");
    }

    @Test
    public void listShowsTheUsersBookingsAfterARefresh() throws Exception {
        ListBookingFragment list = openBookings();
        // The first load has to end before the empty message is checked, or it could still be
        // hidden.
        AppDriver.waitFor(() -> !list.getView().findViewById(R.id.loading_indicator).isShown());
        TextView empty = list.getView().findViewById(R.id.et_not_found);
        assertTrue(empty.isShown());
        assertEquals(app.getString(R.string.message_no_history), empty.getText().toString());

        // A new booking appears in the list only after a refresh.
        book("XTR-PST-KNG-1500", "3", "Ani", "alfamart");
        pullToRefresh(list);
        List<String> row = AppDriver.texts(row(list, 0));
        // The row's texts in layout order: route, date with departure time, and status, which is
        // Pending while unpaid.
        assertEquals(List.of("Pasteur \u2192 Kuningan", DateUtils.getStringDate(DAY) + " 15:00", "Pending"), row);
        assertFalse(empty.isShown());
    }

    @Test
    public void rowOpensTheBookingDetail() throws Exception {
        // Seats and names are comma-joined lists of equal length; the detail shows them joined by
        // comma and space.
        JSONObject booked = book("XTR-PST-KNG-1500", "1,2", "Ani,Budi", "va_bca");
        String kode = booked.getString("kodeBooking");
        BookingActivity detail = openDetail(openBookings());
        View v = fragment(detail).getView();
        assertEquals("Xtrans", AppDriver.text(v, R.id.operator));
        assertEquals(kode, AppDriver.text(v, R.id.kode_booking));
        assertEquals("Pasteur", AppDriver.text(v, R.id.cabang_asal));
        assertEquals("Kuningan", AppDriver.text(v, R.id.cabang_tujuan));
        assertEquals(DateUtils.getStringDate(DAY), AppDriver.text(v, R.id.tanggal_berangkat));
        assertEquals("15:00", AppDriver.text(v, R.id.jam_berangkat));
        assertEquals("Ani, Budi", AppDriver.text(v, R.id.penumpang));
        assertEquals("1, 2", AppDriver.text(v, R.id.nomor_kursi));
        // Each ticket number is the booking code plus a seat, so code K with seats 1 and 2 gives
        // K-1 and K-2.
        assertEquals(kode + "-1, " + kode + "-2", AppDriver.text(v, R.id.nomor_tiket));
        // Amounts use dots for thousands: 260.000 for two seats plus 4.000 admin with no discount
        // gives a total of 264.000.
        assertEquals("Rp 260.000", AppDriver.text(v, R.id.harga_tiket));
        assertEquals("Rp 4.000", AppDriver.text(v, R.id.biaya_admin));
        assertEquals("Rp 0", AppDriver.text(v, R.id.diskon_tiket));
        assertEquals("Rp 264.000", AppDriver.text(v, R.id.total_bayar));
        assertEquals("BCA Virtual Account", AppDriver.text(v, R.id.metode_pembayaran));
        // The virtual account layout is shown only for this payment type, with the payment code
        // from the reply.
        assertTrue(v.findViewById(R.id.layout_va).isShown());
        assertEquals(booked.getString("kodePembayaran"), AppDriver.text(v, R.id.no_va_bank));
        assertEquals(app.getString(R.string.hint_payment_time_limit), hint(v));
        // The deadline from the reply, re-parsed from the yyyy-MM-dd HH:mm:ss pattern and
        // formatted for display.
        assertEquals(DateUtils.getStringDate(booked.getString("batasPembayaran"), "yyyy-MM-dd HH:mm:ss"),
                AppDriver.text(v, R.id.batas_pembayaran));
    }

    @Test
    public void rowOpensTheDetailAfterTheMainScreenIsRecreated() throws Exception {
        book("XTR-PST-KNG-1500", "1", "Ani", "va_bca");
        AppDriver.launch(new Intent(app, SplashScreenActivity.class));
        // Built directly rather than through launch, so the controller is kept for recreate.
        ActivityController<XtransActivity> main = Robolectric.buildActivity(XtransActivity.class, AppDriver.started()).setup();
        ((TabBarView) main.get().findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        // Recreating builds a new activity and new fragments, so the list is looked up again in
        // the new fragment manager before its row is tapped.
        main.recreate();
        ListBookingFragment list = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ListBookingFragment) list = (ListBookingFragment) f;
        }
        row(list, 0).performClick();
        assertEquals(BookingActivity.class.getName(), AppDriver.started().getComponent().getClassName());
    }

    @Test
    public void serverErrorsEndTheLoadingAndTheProgressDialog() throws Exception {
        // With history.json failing, the first load must show an AlertDialog and also hide the
        // loading indicator.
        server.fail("reservasi/history.json", "Server sibuk");
        ListBookingFragment list = openBookings();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertFalse(list.getView().findViewById(R.id.loading_indicator).isShown());

        // Passing null clears the failure, so the refresh below succeeds.
        server.fail("reservasi/history.json", null);
        book("XTR-PST-KNG-1500", "1", "Ani", "va_bca");
        pullToRefresh(list);
        // Now the check on tapping a row fails; the wait needs a dialog other than the earlier
        // one, and afterwards no ProgressDialog may still be showing.
        server.fail("reservasi/cek.json", "Server sibuk");
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, 0).performClick();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void expiredBookingShowsItIsCancelled() throws Exception {
        book("XTR-PST-KNG-1500", "1", "Ani", "va_bca");
        // Moves the server clock on 61 × 60 × 1000 = 3,660,000 ms, just over an hour, so the
        // unpaid booking reads as Cancel.
        server.advanceClock(61 * 60 * 1000L);
        ListBookingFragment list = openBookings();
        assertEquals("Cancel", AppDriver.texts(row(list, 0)).get(2));
        row(list, 0).performClick();
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowAlertDialog.getLatestDialog().isShowing());
        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Pemesanan sudah batal karena sudah melewati batas waktu pembayaran", message.getText().toString());
        // A cancelled booking shows only the message and opens no detail screen.
        assertNull(AppDriver.nextStarted());
        // Its seat is free again.
        book("XTR-PST-KNG-1500", "1", "Budi", "va_bca");
    }

    @Test
    public void payButtonLeadsToTheSuccessScreenAndPaidShows() throws Exception {
        JSONObject booked = book("XTR-PST-KNG-1500", "1", "Ani", "va_bca");
        String kode = booked.getString("kodeBooking");
        ListBookingFragment list = openBookings();
        BookingActivity detail = openDetail(list);
        View pay = detail.findViewById(R.id.button_pay);
        assertTrue(pay.isShown());
        pay.performClick();
        // Pay replaces the detail fragment with the payment fragment, whose arguments carry the
        // booking as a CariTravel with the same deadline.
        AppDriver.waitFor(() -> fragment(detail) instanceof PembayaranFragment);
        CariTravel handed = (CariTravel) fragment(detail).getArguments().getSerializable("com.veltanix.android.tiketuxCARI_TRAVEL");
        assertEquals(booked.getString("batasPembayaran"), handed.batas_pembayaran);
        WebView web = fragment(detail).getView().findViewById(R.id.webview);
        // Runs the page-load callbacks for the page first, and then loads the finish address,
        // which must lead to the success fragment and its toolbar title.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(FINISH);
        AppDriver.waitFor(() -> fragment(detail) instanceof PembayaranSuksesFragment);
        assertEquals(app.getString(R.string.toolbar_payment_success), detail.getToolbar().getTitle().toString());

        // Marks the booking paid on the server directly; the assertion needs the server to report
        // the code as marked.
        assertTrue(server.setPaid(kode));
        // The list shows Lunas only after a refresh.
        detail.finish();
        pullToRefresh(list);
        assertEquals("Lunas", AppDriver.texts(row(list, 0)).get(2));
        View v = fragment(openDetail(list)).getView();
        // Once paid, the deadline field's hint changes to the payment-time hint and the pay button
        // is hidden.
        assertEquals(app.getString(R.string.hint_payment_time), hint(v));
        assertFalse(v.findViewById(R.id.button_pay).isShown());
    }

    /** A one-way booking sent as KonfirmasiFragment.postBooking sends it; the stand-in's reply. */
    private JSONObject book(String jadwal, String kursi, String nama, String payment) throws Exception {
        String url = "https://api.booking.example/v2/shuttle/reservasi/book.json";
        TiketuxSignedUrl signed = new TiketuxSignedUrl(app, url);
        // Seat numbers and passenger names must be comma-joined lists of equal length, for example
        // 1,2 with two names.
        String[][] params = {{"kode_agen", "XTR"}, {"kode_jadwal", jadwal}, {"tanggal_berangkat", DAY},
                {"nama_pemesan", "Ani Wijaya"}, {"alamat_pemesan", "-"}, {"telp_pemesan", "08123456789"},
                {"email_pemesan", "ani@mail.com"}, {"nomor_kursi", kursi}, {"nama_penumpang", nama}, {"channel", "AND"},
                {"payment", payment}, {"promo", ""}, {"voucher", ""}, {"id_layout", "0"}, {"kuota_session", ""},
                {"keterangan", ""}};
        for (String[] p : params) signed.addParam(p[0], p[1]);
        Reply reply = new Reply();
        // Registers before posting, so a reply that arrives quickly is still caught.
        EventBus.getDefault().register(reply);
        Connection.getInstance(app).POST(app, url, new StringEntity(signed.getSignedPost(TiketuxSignedUrl.AUTH_LEVEL_1)), "BOOKING");
        AppDriver.waitFor(() -> reply.event != null);
        EventBus.getDefault().unregister(reply);
        // The reply's response JSON carries kodeBooking, kodePembayaran and batasPembayaran, which
        // the tests read.
        assertEquals("OK", reply.event.status);
        return reply.event.response;
    }

    /**
     * Public and static with a public onEvent method, because this EventBus finds subscriber
     * methods named onEvent by reflection.
     */
    public static class Reply {
        ConnectionEvent event;

        public void onEvent(ConnectionEvent e) {
            event = e;
        }
    }

    /** Splash (stores the agent) → main screen → tap the second tab. */
    private ListBookingFragment openBookings() throws Exception {
        AppDriver.launch(new Intent(app, SplashScreenActivity.class));
        XtransActivity main = (XtransActivity) AppDriver.follow();
        ((TabBarView) main.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        // The list is reached through its static instance, then the helper waits until its view is
        // attached and shown.
        ListBookingFragment list = ListBookingFragment.getInstance();
        AppDriver.waitFor(() -> list.getView() != null && list.getView().isShown());
        return list;
    }

    private static RecyclerView recycler(ListBookingFragment list) {
        return list.getView().findViewById(R.id.recycler);
    }

    private static View row(ListBookingFragment list, int i) {
        // Rows are laid out only after data arrives, so the helper waits until child i exists;
        // getChildAt counts only the rows currently laid out.
        AppDriver.waitFor(() -> recycler(list).getChildCount() > i);
        return recycler(list).getChildAt(i);
    }

    /** What the swipe gesture does: the layout's listener is told to refresh. */
    private static void pullToRefresh(ListBookingFragment list) throws Exception {
        SwipeRefreshLayout swipe = list.getView().findViewById(R.id.swipeRefreshLayout);
        // The refresh listener sits in the private mListener field, so it is read by reflection
        // and called as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // A finished refresh sets a new adapter, so the wait also needs the adapter to change, not
        // just the spinner to stop.
        RecyclerView.Adapter<?> before = recycler(list).getAdapter();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppDriver.waitFor(() -> !swipe.isRefreshing() && recycler(list).getAdapter() != before);
    }

    private static BookingActivity openDetail(ListBookingFragment list) throws Exception {
        row(list, 0).performClick();
        BookingActivity detail = (BookingActivity) AppDriver.follow();
        // The detail activity counts as ready only once BookingFragment occupies R.id.content.
        AppDriver.waitFor(() -> fragment(detail) instanceof BookingFragment);
        return detail;
    }

    private static Fragment fragment(Activity activity) {
        return ((BookingActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static String hint(View v) {
        // The hint of the deadline field tells an unpaid booking (time limit) from a paid one
        // (payment time).
        return ((TextInputLayout) v.findViewById(R.id.til_batas_pembayaran)).getHint().toString();
    }
}
