/*
 * Robolectric tests for TemporaryGroup, run with contacts permissions granted and ads off. Numbers
 * typed in, or read from a picked CSV file, are checked, listed in the lvNumber ListView and
 * written to the contacts provider as contacts named Temporary. Both the refresh menu and leaving
 * the screen are expected to remove those contacts and nothing else. The two buttons are expected
 * to open the com.whatsapp or com.whatsapp.w4b app, or to show an install message when that app is
 * absent.
 */
package com.mirorio.dev.openwhatsapp;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;
import static com.mirorio.dev.openwhatsapp.Screens.app;
import static com.mirorio.dev.openwhatsapp.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemporaryGroupTest {
    /**
     * Holds the CSV file for the picker test, and JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void grantContacts() {
        shadowOf((Application) app()).grantPermissions(READ_CONTACTS, WRITE_CONTACTS);
        Screens.withoutAds();
    }

    /**
     * Returns the controller rather than the activity, so a test can later drive pause, stop and
     * destroy.
     */
    private static ActivityController<TemporaryGroup> open() {
        return Robolectric.buildActivity(TemporaryGroup.class).setup();
    }

    private static void add(TemporaryGroup group, String text) {
        ((EditText) group.findViewById(R.id.etNumberGroup)).setText(text);
        group.findViewById(R.id.btnAdd).performClick();
    }

    private static List<String> listed(TemporaryGroup group) {
        List<String> numbers = new ArrayList<>();
        ListAdapter adapter = ((ListView) group.findViewById(R.id.lvNumber)).getAdapter();
        // The null check makes a list that was never filled read as empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            numbers.add((String) adapter.getItem(i));
        }
        return numbers;
    }

    /** Numbers of the contacts named "Temporary", as the device's contacts provider holds them. */
    private static List<String> temporaryContacts() {
        List<String> numbers = new ArrayList<>();
        // Scans every contact and keeps those whose display name is exactly Temporary. The
        // Phone.NUMBER column must be present on these rows, or getColumnIndexOrThrow throws.
        try (Cursor c = app().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                if ("Temporary".equals(c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)))) {
                    numbers.add(c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
            }
        }
        return numbers;
    }

    /**
     * An alert of 0 means the text must be refused silently, with no new toast. Any other value
     * means exactly one new toast carrying that string. The text doubles as the assertion message,
     * to tell failures apart.
     */
    private static void assertRefused(TemporaryGroup group, String text, int alert) {
        int toasts = ShadowToast.shownToastCount();
        add(group, text);
        assertEquals(text, alert == 0 ? toasts : toasts + 1, ShadowToast.shownToastCount());
        if (alert != 0) {
            assertEquals(text, group.getString(alert), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void addNumberStoresAcceptedNumbersAsTemporaryContactsAndRefusesAsCoded() {
        HostApps.install();
        TemporaryGroup group = open().get();
        // A ten-digit number and a thirteen-digit number are both accepted.
        add(group, "0123456789");
        add(group, "6012345678901");

        // A repeat gives alert_numexist and a blank gives alert_insertnum. Letters give no toast,
        // and five or fourteen digits give alert_invalidformat. The final checks show that none of
        // these reaches the list or the provider.
        assertRefused(group, "0123456789", R.string.alert_numexist);
        assertRefused(group, " ", R.string.alert_insertnum);
        assertRefused(group, "abcdef", 0);
        assertRefused(group, "12345", R.string.alert_invalidformat);
        assertRefused(group, "01234567890123", R.string.alert_invalidformat);

        List<String> accepted = Arrays.asList("0123456789", "6012345678901");
        assertEquals(accepted, listed(group));
        assertEquals(accepted, temporaryContacts());
    }

    @Test
    public void csvPickedWithTheFabAddsOneContactPerRowWithoutTheCountryCode() throws Exception {
        HostApps.install();
        // commit() writes the +60 code synchronously, before the screen opens.
        app().getSharedPreferences("countryCode", Context.MODE_PRIVATE).edit().putString("country_code", "+60").commit();
        File csv = folder.newFile("numbers.csv");
        Files.write(csv.toPath(), "+60123456789\n+60198765432\n0175554444\n".getBytes(StandardCharsets.UTF_8));
        TemporaryGroup group = open().get();

        // The FAB's picker answers under request code 2.
        shadowOf(group).callOnActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));

        // Rows that start with the stored +60 lose it, so +60123456789 becomes 123456789. A row
        // without it, 0175554444, is kept whole, and the order follows the file.
        List<String> expected = Arrays.asList("123456789", "198765432", "0175554444");
        assertEquals(expected, listed(group));
        assertEquals(expected, temporaryContacts());
    }

    @Test
    public void refreshAndLeavingDeleteTemporaryContactsAndButtonsOpenInstalledApps() {
        HostApps.install();
        // Alice is an ordinary contact, made from an empty raw contact plus a structured-name data
        // row tied to its id. She must outlive the Temporary contacts removed below.
        ContentValues alice = new ContentValues();
        Uri raw = app().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, alice);
        // The raw contact id is the last path segment of the URI the insert returned.
        alice.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(raw.getLastPathSegment()));
        alice.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        alice.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Alice");
        app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, alice);
        ActivityController<TemporaryGroup> controller = open();
        TemporaryGroup group = controller.get();

        add(group, "0123456789");
        // The refresh menu asks for confirmation, and its positive button carries out the removal.
        shadowOf(group).clickMenuItem(R.id.refresh_temp);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(group.getString(R.string.temp_refresh_alert_4), ShadowToast.getTextOfLatestToast());
        // Refresh empties both the provider's Temporary contacts and the list on screen.
        assertEquals(0, temporaryContacts().size());
        assertEquals(0, listed(group).size());

        add(group, "0123456789");
        group.findViewById(R.id.temp_btnOpenWhatsapp).performClick();
        idle(1);
        // With both apps installed, each button starts that package's com.whatsapp.Main activity.
        assertEquals("com.whatsapp/com.whatsapp.Main", shadowOf(group).getNextStartedActivity().getComponent().flattenToString());
        group.findViewById(R.id.temp_btnOpenWaBussiness).performClick();
        idle(1);
        assertEquals("com.whatsapp.w4b/com.whatsapp.Main", shadowOf(group).getNextStartedActivity().getComponent().flattenToString());

        // Destroying the screen removes only the Temporary contact added after the refresh,
        // leaving Alice as the single remaining contact.
        controller.pause().stop().destroy();
        assertEquals(0, temporaryContacts().size());
        try (Cursor c = app().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void eachButtonShowsTheStoreDialogWhenItsAppIsMissing() {
        HostApps.contacts();
        TemporaryGroup group = open().get();
        add(group, "0123456789");
        group.findViewById(R.id.temp_btnOpenWhatsapp).performClick();
        idle(1);
        // Each button shows its own install message, m_install_ws or m_install_wa, and starts
        // nothing.
        assertEquals(group.getString(R.string.m_install_ws), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        group.findViewById(R.id.temp_btnOpenWaBussiness).performClick();
        idle(1);
        assertEquals(group.getString(R.string.m_install_wa), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(group).getNextStartedActivity());
    }

    @Test
    @Config(shadows = AdFailsToShow.class, instrumentedPackages = AdFailsToShow.ADS)
    public void anInterstitialThatFailsToShowStillOpensTheApp() {
        // With ads on and the AdFailsToShow shadow, the app is still expected to open once the
        // looper has been idled.
        Screens.withAds();
        HostApps.install();
        TemporaryGroup group = open().get();
        add(group, "0123456789");
        group.findViewById(R.id.temp_btnOpenWhatsapp).performClick();
        idle(2);
        assertEquals("com.whatsapp/com.whatsapp.Main", shadowOf(group).getNextStartedActivity().getComponent().flattenToString());
    }
}
