/*
 * Checks that building the main activity opens the splash screen for a result and puts the news
 * and uninstall fragments in their containers. It also checks that the ad module starts once: one
 * domain config request reaches the server, one polling line and one init upload line are logged,
 * and SplashScreenActivity.IP is then set.
 */
package com.evvario.rootcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;

import com.zz.sdk.AdInitManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().useAsProxy();
        // Clearing the static singleton and IP makes ad init and the IP lookup run afresh here,
        // instead of carrying values over from an earlier test in the same JVM.
        AdInitManager.adInitManager = null;
        SplashScreenActivity.IP = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startOpensSplashHostsBothScreensAndInitsAdModule() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        FragmentManager fragments = main.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.fl_news) instanceof NewsFragment);
        assertTrue(fragments.findFragmentById(R.id.fl_uninstall) instanceof UnInstallFragment);

        // IP is set from a reply on a background thread, so the test waits for it before reading
        // the request log.
        Host.waitFor(() -> "127.0.0.1".equals(SplashScreenActivity.IP));
        assertTrue(server.requests.contains("POST http://config.adhost.example/domain/domainConfig.do"));
        // Exactly one line each shows the ad module was started once, not again by the splash
        // screen.
        assertEquals(1, Host.logged("DspAdApi", "onPolling"));
        assertEquals(1, Host.logged("SDKInitManager", "uploadInitInfo"));
    }
}
