/*
 * Robolectric tests for the main screen. Each test builds MainActivity with ads turned off, and
 * openChat fills the three text fields and clicks the open-chat button. The tests then check the
 * intent the shadow recorded, the latest toast, and the SharedPreferences files the screen wrote.
 * The first test also builds HistoryActivity afterwards, so it depends on both screens using the
 * same "historyLog" file. Tests that expect a chat to open call HostApps.install() before
 * clicking; the test that leaves it out expects the install toast instead.
 */
package com.mirorio.dev.openwhatsapp;

import static com.mirorio.dev.openwhatsapp.Screens.app;
import static com.mirorio.dev.openwhatsapp.Screens.nextScreen;
import static com.mirorio.dev.openwhatsapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirorio.dev.openwhatsapp.history.HistoryActivity;
import com.mirorio.dev.openwhatsapp.menu.MenuActivity;
import com.mirorio.dev.openwhatsapp.statusSaver.StatusSaverIntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void start() {
        // The flags are stored before the activity is built, so they are already in preferences
        // when its setup runs.
        Screens.withoutAds();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The click is the only step that starts anything, so empty strings reach the screen's own
     * checks unchanged.
     */
    private void openChat(String code, String number, String message) {
        ((EditText) main.findViewById(R.id.etCountryCodeMain)).setText(code);
        ((EditText) main.findViewById(R.id.etNumberMain)).setText(number);
        ((EditText) main.findViewById(R.id.etUserTextMain)).setText(message);
        main.findViewById(R.id.btnOpenChat).performClick();
    }

    /**
     * Opens the named preferences file of the test application in private mode; the file and key
     * names must match the ones the screens write.
     */
    private static SharedPreferences prefs(String file) {
        return app().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    @Test
    public void openChatStartsTheChatLinkAndAddsTheNumberToHistory() {
        HostApps.install();
        // The message shows the encoding: spaces become "+", "&" becomes "%26", and the "+" of the
        // code is dropped from the phone parameter, giving phone=60123456789.
        openChat("+60", "123456789", "hi there & bye");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=60123456789&text=hi+there+%26+bye", chat.getDataString());
        // An empty message still yields a "text=" parameter with nothing after it.
        openChat("+60", "11", "");
        assertEquals("https://api.whatsapp.com/send?phone=6011&text=", shadowOf(main).getNextStartedActivity().getDataString());

        // Only the last-used code is kept, so after both clicks it reads "+60".
        assertEquals("+60", prefs("countryCode").getString("country_code", null));
        assertTrue(prefs("isLogin").getBoolean("is_login", false));
        Gson gson = new Gson();
        // Phones and timestamps are two parallel JSON lists of strings under separate keys, in
        // click order; here that is two entries each.
        List<String> phones = gson.fromJson(prefs("historyLog").getString("wahistory", null),
                new TypeToken<List<String>>() {}.getType());
        List<String> times = gson.fromJson(prefs("historyLog").getString("timestamp", null),
                new TypeToken<List<String>>() {}.getType());
        assertEquals(Arrays.asList("60123456789", "6011"), phones);
        assertEquals(2, times.size());

        // The history screen is built after the clicks so that it reads the lists already stored.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.recyclerview_history);
        // Rows are numbered from 1, with a tab after the dot: position 0 shows "1.\t60123456789".
        assertNotNull(withText(rows, "1.\t60123456789"));
        assertNotNull(withText(rows, "2.\t6011"));
        assertNotNull(withText(rows, times.get(0)));
    }

    @Test
    public void emptyCodeOrNumberShowsItsToastAndOpensNothing() {
        HostApps.install();
        // The code is checked first, so a click with only the code empty shows the code toast.
        openChat("", "123456789", "hi");
        assertEquals(main.getString(R.string.alert_cc), ShadowToast.getTextOfLatestToast());
        openChat("+60", "", "hi");
        assertEquals(main.getString(R.string.alert_addnum), ShadowToast.getTextOfLatestToast());
        // Neither rejected click starts an activity, writes history or sets the login flag.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(prefs("historyLog").contains("wahistory"));
        assertFalse(prefs("isLogin").contains("is_login"));
    }

    @Test
    public void withNoChatAppItSaysSoAndRecordsNothing() {
        // Without HostApps.install() the click shows the install toast, starts nothing and records
        // no history.
        openChat("+60", "123456789", "hi");
        assertEquals(main.getString(R.string.m_install_ws), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(prefs("historyLog").contains("wahistory"));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // buttons and screens are parallel arrays: index i of one must match index i of the other.
        int[] buttons = {R.id.btnMainMenu, R.id.btnMainSendMedia, R.id.btnMainSendFiles,
                R.id.btnMainTemporaryGroup, R.id.btnMainHistory, R.id.btnMainStatusSaver};
        Class<?>[] screens = {MenuActivity.class, SendMedia.class, SendFiles.class,
                TemporaryGroup.class, HistoryActivity.class, StatusSaverIntroActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // The peek leaves the intent queued, so nextScreen below can still take it;
            // resolveActivity checks that the target resolves in the manifest.
            Intent next = shadowOf(main).peekNextStartedActivity();
            assertNotNull(main.getPackageManager().resolveActivity(next, 0));
            assertEquals(screens[i].getName(), nextScreen(main));
        }
    }
}
