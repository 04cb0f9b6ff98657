/*
 * Tests the send-files screen, using a content URI served by the nested Files provider. pickFile
 * grants storage read, sets the ad flags, registers the provider, builds the screen and clicks the
 * select-file text. It then calls onActivityResult directly with FILE and types code and number.
 * The business-chat button then starts two activities: a view intent for the send link at once,
 * and after a delay a send intent to the contact picker carrying the file and a jid built from
 * code plus number.
 */
package com.mirorio.dev.openwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SendFilesTest {
    /**
     * This authority is the one registered with setupContentProvider; the provider ignores the
     * path.
     */
    private static final Uri FILE = Uri.parse("content://com.mirorio.dev.openwhatsapp.test.files/7");
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** Where the picked file lives: a document provider answering its display name. */
    public static class Files extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its projection or selection, answers one row: display name
         * "report.pdf" and size 2048.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{"report.pdf", 2048});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the screen, taps "Choose file", answers the pick with FILE and types code and number. */
    private SendFiles pickFile(boolean ads) {
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (ads) {
            Screens.withAds();
        } else {
            Screens.withoutAds();
        }
        Robolectric.setupContentProvider(Files.class, FILE.getAuthority());
        SendFiles screen = Robolectric.buildActivity(SendFiles.class).setup().get();
        Screens.withText(screen.getWindow().getDecorView(), screen.getString(R.string.select_file)).performClick();
        // The pick is answered directly with request code 2, which must be the code the screen
        // checks for its file pick.
        screen.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(FILE));
        ((EditText) screen.findViewById(R.id.etCountryCodeSF)).setText("44");
        ((EditText) screen.findViewById(R.id.etNumberSF)).setText("7700900123");
        return screen;
    }

    @Test
    public void pickedFileShowsItsNameAndGoesToTheBusinessChat() {
        HostApps.install();
        SendFiles screen = pickFile(false);
        assertEquals("report.pdf", ((TextView) screen.findViewById(R.id.tv_filename)).getText().toString());
        screen.findViewById(R.id.filter_btnOpenWaBussinessSF).performClick();

        // Code 44 and number 7700900123 join to phone=447700900123, and the send intent is not
        // queued yet.
        Intent chat = app.getNextStartedActivity();
        assertEquals("com.whatsapp.w4b", chat.getComponent().getPackageName());
        assertEquals("https://api.whatsapp.com/send?phone=447700900123", chat.getDataString());
        assertNull(app.getNextStartedActivity());

        // The send intent is posted with a delay, so 50 ms of looper time is needed to release it.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        Intent send = app.getNextStartedActivity();
        assertEquals(new ComponentName("com.whatsapp.w4b", "com.whatsapp.ContactPicker"), send.getComponent());
        assertEquals(FILE, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The jid is the joined number followed by "@s.whatsapp.net".
        assertEquals("447700900123@s.whatsapp.net", send.getStringExtra("jid"));
    }

    @Test
    public void withNeitherAppInstalledTheStoreDialogShows() {
        // Without HostApps.install() the click shows the store dialog, and nothing starts even
        // after a second of looper time.
        SendFiles screen = pickFile(false);
        screen.findViewById(R.id.filter_btnOpenWaBussinessSF).performClick();
        assertEquals(screen.getString(R.string.m_install_wa),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(app.getNextStartedActivity());
    }

    /**
     * AdFailsToShow is applied to the ads package, so the interstitial fails to show; the chat
     * must still open once the looper has run.
     */
    @Test
    @Config(shadows = AdFailsToShow.class, instrumentedPackages = AdFailsToShow.ADS)
    public void anInterstitialThatFailsToShowStillOpensTheChat() {
        HostApps.install();
        SendFiles screen = pickFile(true);
        screen.findViewById(R.id.filter_btnOpenWaBussinessSF).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://api.whatsapp.com/send?phone=447700900123", app.getNextStartedActivity().getDataString());
    }
}
