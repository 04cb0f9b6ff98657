/*
 * Robolectric tests of HistoryActivity against history seeded in the historyLog preferences in the
 * format MainActivity writes. One test checks the listed rows, the pull-to-refresh toast, and the
 * CSV export through a created document; the other checks that delete clears the rows, the stored
 * keys, the delete button and the export item. The TaskManager shadow captures the intent and
 * request code of the document request so the test can send back a result for it.
 */
package com.mirorio.dev.openwhatsapp;

import static com.mirorio.dev.openwhatsapp.Screens.app;
import static com.mirorio.dev.openwhatsapp.Screens.idle;
import static com.mirorio.dev.openwhatsapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IActivityTaskManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirorio.dev.openwhatsapp.history.HistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

/**
 * The shadow is applied to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HistoryActivityTest.TaskManager.class)
public class HistoryActivityTest {
    /** Records what startActivityIfNeeded hands the system, which Robolectric does not record. */
    @Implements(className = "android.app.ActivityTaskManager", isInAndroidSdk = false)
    public static class TaskManager {
        /**
         * Static so the test can read what the proxy saw; reset before each test.
         */
        static Intent started;
        static int requestCode;

        @Implementation
        protected static IActivityTaskManager getService() {
            // Deep proxy that answers every system call with a default value, standing in for the
            // activity task service.
            IActivityTaskManager system = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
            return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                    new Class<?>[] {IActivityTaskManager.class}, (proxy, method, args) -> {
                        // Only startActivity is recorded: its fourth argument is read as the
                        // intent and its eighth as the request code.
                        if (method.getName().equals("startActivity")) {
                            started = (Intent) args[3];
                            requestCode = (Integer) args[7];
                        }
                        // Every call, recorded or not, is still forwarded to the deep proxy.
                        return method.invoke(system, args);
                    });
        }
    }

    /**
     * Two numbers stored as a JSON string array, the same shape saveChat writes.
     */
    private static final String PHONES = "[\"601111\",\"602222\"]";
    /**
     * Two timestamps, one per number, in the same order as PHONES.
     */
    private static final String TIMES = "[\"2026-01-01_10-00-00\",\"2026-01-02_11-30-00\"]";

    private HistoryActivity history;

    @Before
    public void open() {
        Screens.withoutAds();
        TaskManager.started = null;
        // commit writes synchronously, so the history is stored before the activity reads it.
        history().edit().putString("wahistory", PHONES).putString("timestamp", TIMES).commit();
        history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
    }

    private static SharedPreferences history() {
        return app().getSharedPreferences("historyLog", Context.MODE_PRIVATE);
    }

    /**
     * Runs pending main-looper work first so the list has laid out its rows before they are
     * counted.
     */
    private RecyclerView rows() {
        idle(0);
        return history.findViewById(R.id.recyclerview_history);
    }

    private Menu menu() {
        return ((Toolbar) history.findViewById(R.id.app_bar)).getMenu();
    }

    @Test
    public void listsTheHistoryAndExportsItToThePickedDocument() throws Exception {
        RecyclerView rows = rows();
        // One row per stored number, each number prefixed with its 1-based position and a tab.
        assertEquals(2, rows.getChildCount());
        assertNotNull(withText(rows, "1.\t601111"));
        assertNotNull(withText(rows, "2026-01-01_10-00-00"));
        assertNotNull(withText(rows, "2.\t602222"));
        assertNotNull(withText(rows, "2026-01-02_11-30-00"));

        SwipeRefreshLayout swipe = history.findViewById(R.id.history_swiperefresh);
        // The refresh listener is read from the layout's private field and called directly,
        // standing in for a swipe.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idle(1);
        // The screen must end the refresh indicator once it has reloaded.
        assertFalse(swipe.isRefreshing());
        assertEquals(history.getString(R.string.reload), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows().getChildCount());

        // With history present the export item is shown in the toolbar menu.
        assertTrue(menu().findItem(R.id.history_csv).isVisible());
        menu().performIdentifierAction(R.id.history_csv, 0);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, TaskManager.started.getAction());
        // The suggested document name must end in .csv.
        assertTrue(TaskManager.started.getStringExtra(Intent.EXTRA_TITLE).endsWith(".csv"));

        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Ahistory.csv");
        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        // Whatever the screen writes to the picked uri lands in this buffer.
        shadowOf(history.getContentResolver()).registerOutputStream(picked, csv);
        // The result is sent back with the request code that was recorded, as if the user picked
        // the document.
        shadowOf(history).callOnActivityResult(TaskManager.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        // Expected output: a header line, then one tab-separated timestamp and number per entry,
        // joined by newlines with none at the end.
        assertEquals("Timestamp\tPhone\n2026-01-01_10-00-00\t601111\n2026-01-02_11-30-00\t602222", csv.toString("UTF-8"));
        assertEquals(history.getString(R.string.history_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteEmptiesTheListAndTheStoredHistory() {
        // The delete button is shown while there is history.
        View delete = history.findViewById(R.id.historyFabDelete);
        assertTrue(delete.isShown());
        delete.performClick();
        assertEquals(0, rows().getChildCount());
        // Delete removes both keys, not just their values.
        assertFalse(history().contains("wahistory"));
        assertFalse(history().contains("timestamp"));
        // With nothing left, both the delete button and the export item are hidden.
        assertFalse(delete.isShown());
        assertFalse(menu().findItem(R.id.history_csv).isVisible());
    }
}
