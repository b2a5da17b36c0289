package com.veltanix.android.xtrans;

import android.app.Activity;
import android.content.Intent;

import com.veltanix.android.xtrans.feature.main.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (run by ./start, not by the test suite): launches the launcher activity under
 * Robolectric, follows each activity the app starts and prints each screen's name and texts.
 * The API stand-in runs as its own process.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        while (intent != null) {
            Activity activity = AppDriver.launch(intent);
            Intent[] next = new Intent[1];
            AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted()) != null, 8000);
            System.out.println("== " + activity.getClass().getName());
            for (String text : AppDriver.texts(activity)) System.out.println("   " + text);
            intent = next[0] == null || next[0].getComponent() == null ? null : next[0];
        }
    }
}
