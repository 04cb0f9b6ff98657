/*
 * Robolectric tests for UrlGenerator: a phone number and a message are entered, btnShorten is
 * clicked, and the link shown in tv_shorturl is checked. The checks cover the link's copy in the
 * savedUrl preferences, the clipboard button, the view intent and the link a new screen restores.
 * An empty number must yield no link and a toast. A failed interstitial must not stop the link
 * from being made.
 */
package com.mirorio.dev.openwhatsapp;

import static com.mirorio.dev.openwhatsapp.Screens.app;
import static com.mirorio.dev.openwhatsapp.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UrlGeneratorTest {
    /**
     * Every link must start with this prefix and carry at least one more character.
     */
    private static final String PREFIX = "https://shortlinks.example/";

    @Before
    public void noAds() {
        Screens.withoutAds();
    }

    private static UrlGenerator open() {
        return Robolectric.buildActivity(UrlGenerator.class).setup().get();
    }

    /**
     * Returns the text of tv_shorturl after the click, which is an empty string when no link was
     * made.
     */
    private static String shorten(UrlGenerator screen, String number, String message) {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(number);
        ((EditText) screen.findViewById(R.id.etUserTextShorten)).setText(message);
        screen.findViewById(R.id.btnShorten).performClick();
        idle(0);
        return ((TextView) screen.findViewById(R.id.tv_shorturl)).getText().toString();
    }

    /**
     * Returns null when nothing has been stored.
     */
    private static String savedUrl() {
        return app().getSharedPreferences("savedUrl", Context.MODE_PRIVATE).getString("saved_url", null);
    }

    @Test
    public void shortenShowsSavesCopiesOpensAndRestoresTheShortLink() {
        UrlGenerator screen = open();
        // Copying stays disabled until a link exists.
        assertFalse(screen.findViewById(R.id.btnClipboard).isEnabled());

        String link = shorten(screen, "+60123456789", "hi there");
        assertTrue(link, link.startsWith(PREFIX) && link.length() > PREFIX.length());
        assertEquals(link, savedUrl());
        assertTrue(screen.findViewById(R.id.btnClipboard).isEnabled());

        screen.findViewById(R.id.btnClipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.tv_shorturl).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(link), view.getData());

        // A second screen shows the saved link and enables copying.
        UrlGenerator again = open();
        assertEquals(link, ((TextView) again.findViewById(R.id.tv_shorturl)).getText().toString());
        assertTrue(again.findViewById(R.id.btnClipboard).isEnabled());
        // The same number, with or without the leading +, and the same message give the same link,
        // while a new message gives a different one.
        assertEquals(link, shorten(again, "60123456789", "hi there"));
        assertNotEquals(link, shorten(again, "60123456789", "bye"));
    }

    @Test
    public void emptyNumberShowsToastAndMakesNoLink() {
        UrlGenerator screen = open();
        // An empty number ends with no link, the shorten_et_empty toast, the progress bar hidden,
        // copying still off and nothing saved.
        assertEquals("", shorten(screen, "", "hi there"));
        assertEquals(screen.getString(R.string.shorten_et_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.shortenProgress).getVisibility());
        assertFalse(screen.findViewById(R.id.btnClipboard).isEnabled());
        assertNull(savedUrl());
    }

    @Test
    @Config(shadows = AdFailsToShow.class, instrumentedPackages = AdFailsToShow.ADS)
    public void anInterstitialThatFailsToShowStillMakesTheLink() {
        // With ads on and the AdFailsToShow shadow, a link must still be made.
        Screens.withAds();
        String link = shorten(open(), "+60123456789", "hi there");
        assertTrue(link, link.startsWith(PREFIX) && link.length() > PREFIX.length());
    }
}
