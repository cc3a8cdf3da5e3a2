/*
 * Tests the splash screen on its own. It covers which permissions it asks and when ad polling
 * starts, its image and its handling of the back key, and how splash ads take turns and are
 * counted in shared preferences. It also covers when the screen closes, its asset helpers and the
 * ad module's splash load into a layout. The stub server is the proxy. Statics shared by the
 * screen and the ad module are reset before each test.
 */
package com.evvario.rootcheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dbs.DspShowManager;
import com.dbs.ShareprefereUtil;
import com.zz.sdk.AdInitManager;
import com.zz.sdk.core.DspAdApi;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Preference key the splash screen writes when it shows an ad. Presetting it to 0 gives the
     * splash that waits for the screen's own 6 s close.
     */
    private static final String AD_FROM = "PROP_KEY_SDK_INIT_AD_FROM";

    private StubServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        server = new StubServer().useAsProxy();
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a single test, so they are reset here.
        SplashScreenActivity.IP = null;
        DspAdManager.canUpload = true;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static SplashScreenActivity splash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private int stored(String key) {
        // -1 marks a key that was never stored.
        return ShareprefereUtil.getInstance(app).getData(key, -1);
    }

    private static ViewGroup root(SplashScreenActivity splash) {
        // The content view's first child is the root of the splash layout.
        return (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void phoneStatePermissionLeadsToIpAndPollingElsePermissionsAreAsked() {
        SplashScreenActivity asking = splash();
        // Without permissions the screen asks for three at once.
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // No polling happens until the result comes.
        assertEquals(0, Host.logged("DspAdApi", "onPolling"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Only phone state is granted. That result alone starts polling once and the IP lookup.
        asking.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, Host.logged("DspAdApi", "onPolling"));
        Host.waitFor(() -> "127.0.0.1".equals(SplashScreenActivity.IP));
        assertTrue(server.requests.contains("POST http://ic.config.example/domain/domainConfig.do"));

        SplashScreenActivity granted = splash();
        // With phone state already granted, a new splash asks nothing and polls at once, making
        // two polls in all.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertEquals(2, Host.logged("DspAdApi", "onPolling"));
    }

    @Test
    public void showsSplashImageAndSwallowsBackKey() {
        SplashScreenActivity splash = splash();
        ImageView image = (ImageView) root(splash).getChildAt(0);
        // The root's first child is the image, built from the splash drawable.
        assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());

        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back is swallowed: neither key event finishes the screen.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void splashAdsAlternateBetweenBaiduAndIad() {
        SplashScreenActivity first = splash();
        Host.advance(1000);
        // By 1 s the first splash has stored 0 and counted one splash ad.
        assertEquals(0, stored(AD_FROM));
        assertEquals(1, stored(DspShowManager.SPLASH_COUNT));
        Host.advance(3000);
        assertTrue(first.isFinishing());

        SplashScreenActivity second = splash();
        Host.advance(1000);
        // The next splash stores 2, and the count stays at 1.
        assertEquals(2, stored(AD_FROM));
        assertEquals(1, stored(DspShowManager.SPLASH_COUNT));
        // Its ad goes into the root's second child, a white container holding one view.
        ViewGroup container = (ViewGroup) root(second).getChildAt(1);
        assertEquals(1, container.getChildCount());
        assertEquals(Color.WHITE, ((ColorDrawable) container.getBackground()).getColor());
        Host.advance(3000);
        // Unlike the first, this one is still open at 4 s.
        assertFalse(second.isFinishing());
    }

    @Test
    public void closesOnceSixSecondsInOrAtOnceOnCloseBroadcast() {
        ShareprefereUtil.getInstance(app).saveData(AD_FROM, 0); // the IAD splash leaves closing to the splash screen
        SplashScreenActivity waiting = splash();
        // With 0 preset, the screen is still open at 5.9 s and finished by 6.1 s.
        Host.advance(5900);
        assertFalse(waiting.isFinishing());
        Host.advance(200);
        assertTrue(waiting.isFinishing());
        assertEquals(SplashScreenActivity.RESULT_CODE, shadowOf(waiting).getResultCode());
        // Closing also clears canUpload.
        assertFalse(DspAdManager.canUpload);

        DspAdManager.canUpload = true;
        SplashScreenActivity closed = splash();
        // The close broadcast finishes the screen at once and also clears canUpload.
        closed.sendBroadcast(new Intent(SplashScreenActivity.INTER_VIEW_CLOSE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.isFinishing());
        assertFalse(DspAdManager.canUpload);
        DspAdManager.canUpload = true;
        // After the early close, the 6 s timer does not clear canUpload again.
        Host.advance(7000);
        assertTrue(DspAdManager.canUpload);
    }

    @Test
    public void gdtSplashIsCountedAndItsDismissalCloses() {
        ShareprefereUtil.getInstance(app).saveData(AD_FROM, 0);
        SplashScreenActivity splash = splash();
        // gdtAD is called directly, and idle runs what it posts.
        splash.gdtAD();
        shadowOf(Looper.getMainLooper()).idle();
        // One splash is counted, and the ad's dismissal finishes the screen within 3 s.
        assertEquals(1, stored(DspShowManager.SPLASH_COUNT));
        Host.advance(3000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void assetPathGivesBitmapDrawableAndMissingAssetNone() {
        // An existing asset gives a BitmapDrawable with a bitmap.
        BitmapDrawable logo = (BitmapDrawable) SplashScreenActivity.getDrawableByAssets(app, "images/android-logo-mask.png");
        assertNotNull(logo.getBitmap());
        // A missing asset gives no bitmap, and the drawable helper then wraps null.
        assertNull(SplashScreenActivity.getAssetsBitmap(app, "images/missing.png"));
        assertNull(((BitmapDrawable) SplashScreenActivity.getDrawableByAssets(app, "images/missing.png")).getBitmap());
    }

    @Test
    public void adModuleLoadsSplashAdIntoLayout() {
        RelativeLayout layout = new RelativeLayout(app);
        Bundle[] answer = new Bundle[1];
        // On success the bundle is kept; onFail leaves answer empty.
        AdInitManager.getInstance(app).getAdToLoad(layout, new DspAdApi.ICallback() {
            @Override
            public void onSuccess(String msg, Bundle bundle) {
                answer[0] = bundle;
            }

            @Override
            public void onFail(String msg, Bundle bundle) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The ad view is added to the layout, and the entity in the bundle has DSP type 3.
        assertEquals(1, layout.getChildCount());
        assertEquals(3, ((ZZAdEntity) answer[0].getSerializable("zzAdEntity")).getDspType());
    }
}
