/*
 * Checks that each of the four request singletons carries a request's type through to the event
 * posted for its reply. The test registers itself on the default EventBus, so its onEvent methods
 * write each reply's url and type into the shared types map. sendThree clears that map, sends
 * three signed GETs before waiting, then checks each url against its own type. A request sent
 * without a type comes back with an empty type.
 */
package com.veltanix.android.xtrans.networks;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.veltanix.android.xtrans.AppDriver;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.models.ConnectionFragmentEvent;
import com.veltanix.android.xtrans.models.ConnectionServiceEvent;
import com.veltanix.android.xtrans.models.VersionEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * Replies are looked up by API plus endpoint alone, so each event's url is expected without
     * the signed query.
     */
    private static final String API = "https://api.travel.example/v2/";

    /** Reply url to the type its event carried. */
    private final Map<String, String> types = new HashMap<>();

    /**
     * EventBus delivers to these methods by their onEvent name once this object is registered.
     */
    public void onEvent(ConnectionEvent e) { types.put(e.url, e.type); }
    public void onEvent(ConnectionFragmentEvent e) { types.put(e.url, e.type); }
    public void onEvent(ConnectionServiceEvent e) { types.put(e.url, e.type); }
    public void onEvent(VersionEvent e) { types.put(e.url, e.type); }

    /**
     * Lets one sendThree drive any of the four singletons.
     */
    private interface Get {
        void send(String url, String type);
    }

    private static String signed(String endpoint) throws Exception {
        TiketuxSignedUrl url = new TiketuxSignedUrl(RuntimeEnvironment.getApplication(), API + endpoint);
        url.addParam("kode", "XTR");
        // Every request is signed at AUTH_LEVEL_1 with the single parameter kode=XTR.
        return url.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1);
    }

    /** Two typed requests and an untyped one go out before any reply is handled. */
    private void sendThree(Get get) throws Exception {
        // The map is shared across four rounds; without the clear, size 3 would already hold from
        // the previous round.
        types.clear();
        get.send(signed("agen/cabang.json"), "CABANG");
        get.send(signed("agen/jurusan.json"), "JURUSAN");
        get.send(signed("agen.json"), null);
        // Waits for three distinct urls; a repeated url would overwrite its entry, and the size
        // would never reach 3.
        AppDriver.waitFor(() -> types.size() == 3);
        assertEquals("CABANG", types.get(API + "agen/cabang.json"));
        assertEquals("JURUSAN", types.get(API + "agen/jurusan.json"));
        assertEquals("", types.get(API + "agen.json"));
    }

    @Test
    public void eachReplyKeepsTheTypeOfItsOwnRequest() throws Exception {
        AppDriver.reset();
        // Registered once for all four rounds.
        EventBus.getDefault().register(this);
        Context app = RuntimeEnvironment.getApplication();
        sendThree((url, type) -> {
            if (type == null) Connection.getInstance(app).GET(url);
            else Connection.getInstance(app).GET(url, type);
        });
        sendThree((url, type) -> {
            if (type == null) ConnectionFragment.getInstance(app).GET(url);
            else ConnectionFragment.getInstance(app).GET(url, type);
        });
        sendThree((url, type) -> {
            if (type == null) ConnectionService.getInstance(app).GET(url);
            else ConnectionService.getInstance(app).GET(url, type);
        });
        sendThree((url, type) -> {
            if (type == null) VersionConnection.getInstance(app).GET(url);
            else VersionConnection.getInstance(app).GET(url, type);
        });
    }
}
