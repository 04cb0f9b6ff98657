/*
 * Robolectric tests of AppCloner's open-chat flow in three setups: without ads, with ads whose
 * interstitial holds the open, and with an interstitial that fails to show. Each test installs the
 * chat apps from HostApps so the link can resolve, starts the screen, types a code and number,
 * taps open and checks the started intent against LINK.
 */
package com.mirorio.dev.openwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric runs the screens on the JVM with a simulated main looper that the tests move forward
 * by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class AppClonerTest {
    /**
     * Expected link for code "60" and number "123456789": unlike MainActivity, AppCloner puts a +
     * before the code.
     */
    private static final String LINK = "https://api.whatsapp.com/send?phone=+60123456789";
    /**
     * Its shadow records every started activity; getNextStartedActivity removes and returns the
     * oldest one, or null.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    private static AppCloner start() {
        // Registers the chat apps' deep-link activity so the link has an app that resolves it.
        HostApps.install();
        return Robolectric.buildActivity(AppCloner.class).setup().get();
    }

    private static View openButton(AppCloner screen) {
        // Finds the button by its label, so a change to the open_chat string changes what the
        // tests tap.
        return Screens.withText(screen.getWindow().getDecorView(), screen.getString(R.string.open_chat));
    }

    private static void type(AppCloner screen, String code, String number) {
        ((EditText) screen.findViewById(R.id.etCountryCodeAppCloner)).setText(code);
        ((EditText) screen.findViewById(R.id.etNumberAppCloner)).setText(number);
    }

    /** Taps open, lets the 150 ms delay pass, then runs what is due: only a tap not held by an ad opens. */
    private static void tapAndLetDelayPass(AppCloner screen) {
        openButton(screen).performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        ShadowLooper.idleMainLooper();
    }

    private void assertLinkOpened() {
        // Fails with a NullPointerException when nothing was started.
        Intent link = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(LINK, link.getDataString());
    }

    @Test
    public void subscriberOpensTheLinkAtOnceAndKeepsTheCode() {
        Screens.withoutAds();
        AppCloner screen = start();
        // With ads turned off the banner container is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.adViewAppCloner).getVisibility());
        openButton(screen).performClick();
        // Tapping with empty fields shows the country code alert first and opens nothing.
        assertEquals(screen.getString(R.string.alert_cc), ShadowToast.getTextOfLatestToast());

        type(screen, "60", "123456789");
        tapAndLetDelayPass(screen);
        assertLinkOpened();
        // AppCloner stores the typed code in its own preferences, apart from the main screen's.
        assertEquals("60", screen.getSharedPreferences("countryCodeAppCloner", Context.MODE_PRIVATE)
                .getString("country_code_ac", null));
    }

    @Test
    public void withoutFlagsBannerShowsAndOpenWaitsForTheInterstitial() {
        Screens.withAds();
        AppCloner screen = start();
        ViewGroup banner = screen.findViewById(R.id.adViewAppCloner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's first child is the AdView the screen adds.
        assertTrue(banner.getChildAt(0) instanceof AdView);

        type(screen, "60", "123456789");
        tapAndLetDelayPass(screen);
        // After the delay the interstitial is holding the open, so nothing has started yet.
        assertNull(app.getNextStartedActivity());
        // Running the looper another 150 ms lets the held open go through.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertLinkOpened();
    }

    @Test
    @Config(shadows = AdFailsToShow.class, instrumentedPackages = AdFailsToShow.ADS)
    public void anInterstitialThatFailsToShowStillOpensTheLink() {
        Screens.withAds();
        AppCloner screen = start();
        type(screen, "60", "123456789");
        tapAndLetDelayPass(screen);
        // The failure path must still release the held open, after the same extra 150 ms.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertLinkOpened();
    }
}
