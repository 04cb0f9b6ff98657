/*
 * Tests the ad-supported splash screen's route: consent, a countdown of about three seconds, an
 * app-open ad, then IntroActivity or MainActivity. Outcomes are read from the started-activity
 * queue and from the messages logged under "AppOpenAdManager", which adLog returns in order.
 * LateConsent replaces the consent request so that its answer arrives 3000 ms later, after the
 * countdown.
 */
package com.mirorio.dev.openwhatsapp;

import static com.mirorio.dev.openwhatsapp.Screens.idle;
import static com.mirorio.dev.openwhatsapp.Screens.nextScreen;
import static com.mirorio.dev.openwhatsapp.Screens.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.ump.ConsentInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /** The consent platform answering, with a state that allows ads, only after the countdown has ended. */
    @Implements(ConsentInformation.class)
    public static class LateConsent {
        @RealObject
        private ConsentInformation information;

        @Implementation
        protected void requestConsentInfoUpdate(Activity activity, ConsentInformation.OnConsentInfoUpdateListener listener) {
            // Posting to the main looper puts the delay on Robolectric's clock, so the test's idle
            // calls decide when consent is answered. The field "obtained" is set to true before
            // the listener is called with no error.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ReflectionHelpers.setField(information, "obtained", true);
                listener.onConsentInfoUpdated(null);
            }, 3000);
        }
    }

    private static List<String> adLog() {
        return ShadowLog.getLogsForTag("AppOpenAdManager").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void firstStartGoesThroughConsentCountdownAndAppOpenAdToIntro() {
        HostApps.startManifestProviders();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // setup() runs the looper: consent is answered and the app-open ad loaded.
        assertTrue(ConsentManager.getInstance(splash).canRequestAds());
        assertTrue(adLog().contains("onAdLoaded."));
        assertNull(nextScreen(splash));

        // After three seconds the ad is shown and dismissed, and the show message must come before
        // the dismiss message.
        idle(3);
        List<String> log = adLog();
        assertTrue(log.indexOf("onAdShowedFullScreenContent.") < log.indexOf("onAdDismissedFullScreenContent."));
        assertTrue(log.indexOf("Will show ad.") >= 0);
        assertEquals(IntroActivity.class.getName(), nextScreen(splash));
        // A second call returns null, so only one next screen was started.
        assertNull(nextScreen(splash));
        assertTrue(splash.isFinishing());

        // The ad loaded after the dismissal is shown when the app comes back to the foreground.
        controller.pause().stop();
        idle(1);
        controller.restart().resume();
        idle(1);
        assertEquals(2, adLog().stream().filter(m -> m.equals("onAdShowedFullScreenContent.")).count());
        // ProcessLifecycleOwner outlives the test: leave it stopped for the next application.
        controller.pause().stop().destroy();
        idle(1);
    }

    @Test
    public void loggedInUserGoesToMain() {
        // The login flag changes the destination to MainActivity.
        store("isLogin", "is_login", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(shadows = LateConsent.class, instrumentedPackages = "com.google.android.ump")
    public void consentAnsweredAfterTheCountdownStillLeadsOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At two seconds nothing has started; at four, after consent arrives at three, the intro
        // opens once.
        idle(2);
        assertNull(nextScreen(splash));
        idle(2);
        assertEquals(IntroActivity.class.getName(), nextScreen(splash));
        assertNull(nextScreen(splash));
    }

    @Test
    public void subscriberSkipsCountdownConsentAndAds() {
        // With the subscribed flag the intro starts during setup, before any idle; canRequestAds
        // stays false and no ad is shown.
        Screens.withoutAds();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(IntroActivity.class.getName(), nextScreen(splash));
        idle(3);
        assertFalse(ConsentManager.getInstance(splash).canRequestAds());
        assertTrue(adLog().stream().noneMatch(m -> m.equals("Will show ad.")));
        assertNull(nextScreen(splash));
    }
}
