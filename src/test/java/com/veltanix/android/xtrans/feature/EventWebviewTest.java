/*
 * Tests the event web page reached from the banner on the main screen. The helper starts the app
 * with a stored user, waits for the popup flag, taps the banner button and returns the activity
 * the tap starts. WebView callbacks are invoked by hand through Robolectric's shadow, so progress,
 * load errors and script calls happen only when a test makes them happen.
 */
package com.veltanix.android.xtrans.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.veltanix.android.xtrans.AppDriver;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class EventWebviewTest {

    /**
     * The URL the event activity must load; its phone query is the same number that storeUser
     * saves.
     */
    private static final String PAGE = "https://www.booking-app.example/event?phone=08123456789";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resets the test API server, the EventBus and the static singletons, so each test starts
        // as if in a fresh process.
        AppDriver.reset();
    }

    @Test
    public void bannerOpensTheEventPageWhoseScriptCanCloseIt() throws Exception {
        Activity event = event(false);
        WebView web = event.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Reaching progress 100 is what hides the loading indicator; the shadow WebView never
        // reports progress by itself.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, event.findViewById(R.id.loading_indicator).getVisibility());

        // The page's script reaches the app through the object registered as JSReceiver; calling
        // its back method by reflection, as a script would, must finish the activity.
        Object page = shadowOf(web).getJavascriptInterface("JSReceiver");
        page.getClass().getMethod("back", String.class).invoke(page, "");
        assertTrue(event.isFinishing());
    }

    @Test
    public void loadErrorShowsTheErrorViewAndReloadShowsThePageDespiteAFailedImage() throws Exception {
        Activity event = event(true);
        WebView web = event.findViewById(R.id.webview);
        // A main-frame error followed by full progress must swap the WebView out for the error
        // view.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, event.findViewById(R.id.rlError).getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // Reload loads the same URL again, hides the error view and shows the indicator until
        // progress reaches 100.
        event.findViewById(R.id.btn_reload).performClick();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, event.findViewById(R.id.rlError).getVisibility());
        assertEquals(View.VISIBLE, event.findViewById(R.id.loading_indicator).getVisibility());
        // An error for a sub-resource, where isForMainFrame is false, must leave the page visible.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.rlError).getVisibility());
    }

    /** A request of the page itself, or of one of its images. */
    private static WebResourceRequest request(boolean page) {
        // The proxy answers only isForMainFrame; every other method gets null, which throws for
        // any method that returns a primitive.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? page : null);
    }

    /**
     * Stores the user as the intro does and starts the app; once the popup flag is stored, opens
     * the main screen again, (optionally closes and reopens the banner) and taps it.
     */
    private Activity event(boolean closeFirst) throws Exception {
        AppDriver.storeUser("Budi", null, "budi@mail.example");
        AppDriver.launch(new Intent(app, SplashScreenActivity.class));
        AppDriver.follow();
        // Waits for the popup flag to be stored as "1" before the main screen is opened again for
        // the banner checks.
        AppDriver.waitFor(() -> "1".equals(app.getSharedPreferences("private_pref", 0)
                .getString("com.veltanix.android.tiketuxPOPUP_ACTIVE", "")));

        // Tab index 0 opens the first tab, which holds the banner.
        Activity main = AppDriver.launch(new Intent(app, XtransActivity.class).putExtra("com.veltanix.android.tiketuxTAB_CURR_ITEM", 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_event).getVisibility());
        if (closeFirst) {
            // Closing hides the banner on this screen only; the relaunched main screen is the one
            // whose banner button gets tapped.
            main.findViewById(R.id.iv_close).performClick();
            assertEquals(View.GONE, main.findViewById(R.id.rl_event).getVisibility());
            main = AppDriver.launch(new Intent(app, XtransActivity.class).putExtra("com.veltanix.android.tiketuxTAB_CURR_ITEM", 0));
        }
        main.findViewById(R.id.btn_event).performClick();
        // Waits for the intent the tap starts, launches it and returns the event activity.
        return AppDriver.follow();
    }
}
