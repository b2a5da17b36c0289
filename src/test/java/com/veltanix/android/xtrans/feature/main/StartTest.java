package com.veltanix.android.xtrans.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.veltanix.android.xtrans.AppDriver;
import com.veltanix.android.xtrans.feature.intro.IntroActivity;
import com.veltanix.android.xtrans.feature.reservasi.operator.AgenRealm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.reset();
    }

    @Test
    public void firstStartStoresTheAgentAndOpensTheIntro() throws Exception {
        SplashScreenActivity splash = (SplashScreenActivity) AppDriver.launch(
                new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        Activity next = AppDriver.follow();
        assertTrue(next instanceof IntroActivity);
        AgenRealm agen = splash.getRealm().where(AgenRealm.class).findFirst();
        assertEquals("XTR", agen.getKode());
    }
}
