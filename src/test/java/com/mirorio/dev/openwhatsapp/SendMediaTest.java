/*
 * Tests the send-media screen, which receives an image through an ACTION_SEND intent, and the
 * order of its input checks. Every test starts with storage granted and ads off; the ad test turns
 * ads back on. shareAndSend builds the screen with the share intent, types code and number and
 * clicks send. The screen then starts a view intent for the chat and, after a delay, a send intent
 * to the contact picker carrying the same image and a jid.
 */
package com.mirorio.dev.openwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SendMediaTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void grantStorage() {
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Runs before each test; the ad test overrides it with withAds before it builds the
        // screen.
        Screens.withoutAds();
    }

    /** Opens the screen with an image shared to it, types code and number and taps send. */
    private static void shareAndSend(Uri image) {
        HostApps.install();
        // The image travels as EXTRA_STREAM of the launching intent, so the screen already has
        // media without its picker.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
        SendMedia screen = Robolectric.buildActivity(SendMedia.class, share).setup().get();
        ((EditText) screen.findViewById(R.id.etCountryCode)).setText("+60");
        ((EditText) screen.findViewById(R.id.etNumber)).setText("123456789");
        screen.findViewById(R.id.filter_btnOpenWhatsapp).performClick();
    }

    @Test
    public void sharedImageOpensTheChatThenIsSentToIt() {
        Uri image = Uri.parse("content://media/external/images/media/7");
        shareAndSend(image);

        Intent chat = app.getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getComponent().getPackageName());
        // "+60" loses its plus, so code 60 and number 123456789 give phone=60123456789.
        assertEquals("https://api.whatsapp.com/send?phone=60123456789", chat.getDataString());
        assertNull(app.getNextStartedActivity());

        // The send intent is posted with a delay; 50 ms of looper time releases it.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        Intent send = app.getNextStartedActivity();
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"), send.getComponent());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("60123456789@s.whatsapp.net", send.getStringExtra("jid"));
    }

    @Test
    public void missingCodeNumberOrMediaShowsItsToastAndThePickerOffersImageVideoCancel() {
        // Built with no share intent, so there is no media. As each field is filled in, the three
        // clicks show the code, number and media toasts in that order.
        SendMedia screen = Robolectric.buildActivity(SendMedia.class).setup().get();
        screen.findViewById(R.id.filter_btnOpenWhatsapp).performClick();
        assertEquals(screen.getString(R.string.alert_cc), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etCountryCode)).setText("60");
        screen.findViewById(R.id.filter_btnOpenWhatsapp).performClick();
        assertEquals(screen.getString(R.string.alert_addnum), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etNumber)).setText("123456789");
        screen.findViewById(R.id.filter_btnOpenWhatsapp).performClick();
        assertEquals(screen.getString(R.string.intent_filter_imageerror), ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedActivity());

        // The media picker is an AlertDialog list of three items: image library, video library and
        // cancel, in that order.
        screen.findViewById(R.id.selMedia).performClick();
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(3, items.getCount());
        assertEquals(screen.getString(R.string.image_library), items.getItem(0).toString());
        assertEquals(screen.getString(R.string.video_library), items.getItem(1).toString());
        assertEquals(screen.getString(R.string.image_cancel), items.getItem(2).toString());
    }

    @Test
    @Config(shadows = AdFailsToShow.class, instrumentedPackages = AdFailsToShow.ADS)
    public void anInterstitialThatFailsToShowStillOpensTheChat() {
        // This runs after grantStorage's withoutAds, so ads are on for this test.
        Screens.withAds();
        shareAndSend(Uri.parse("content://media/external/images/media/7"));
        // Runs all pending looper work so the failed interstitial's callback can open the chat.
        ShadowLooper.idleMainLooper();
        assertEquals("https://api.whatsapp.com/send?phone=60123456789", app.getNextStartedActivity().getDataString());
    }
}
