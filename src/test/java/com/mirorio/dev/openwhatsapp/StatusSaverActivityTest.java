/*
 * Robolectric tests for StatusSaverActivity. Each test fills a WhatsApp/Media/.Statuses folder
 * under external storage with a .nomedia marker and four small images, then opens the screen with
 * storage permissions granted. The tests read the RecyclerView rows and tap their save buttons,
 * and expect each chosen file to land under its own name in StatusAdapter.SAVED_FOLDER. Rows are
 * titled by position, with "Status: 0" the newest, so titles map to files through their
 * modification times.
 */
package com.mirorio.dev.openwhatsapp;

import static com.mirorio.dev.openwhatsapp.Screens.idle;
import static com.mirorio.dev.openwhatsapp.Screens.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirorio.dev.openwhatsapp.statusSaver.StatusSaverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import status.StatusAdapter;

/**
 * The h2000dp qualifier gives a tall screen, so every row is laid out; titles() reads only the
 * RecyclerView's attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StatusSaverActivityTest {
    private final File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    private final File saved = new File(Environment.getExternalStorageDirectory(), StatusAdapter.SAVED_FOLDER);
    private StatusSaverActivity saver;

    /** WhatsApp's .nomedia marker, the oldest file, then four statuses, s4.jpg the newest. */
    @Before
    public void open() throws IOException {
        Screens.withoutAds();
        shadowOf((Application) Screens.app()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder.mkdirs();
        File marker = new File(folder, ".nomedia");
        marker.createNewFile();
        marker.setLastModified(1_700_000_000_000L);
        for (int i = 1; i < 5; i++) {
            addStatus(i);
        }
        saver = Robolectric.buildActivity(StatusSaverActivity.class).setup().get();
    }

    private void addStatus(int minute) throws IOException {
        File status = new File(folder, "s" + minute + ".jpg");
        Files.write(status.toPath(), status.getName().getBytes());
        // Each status is one minute newer than the one before: s1.jpg is at base plus 60,000 ms
        // and s4.jpg at base plus 240,000 ms. The content is the file's own name, so a saved copy
        // can be checked by reading it back.
        status.setLastModified(1_700_000_000_000L + minute * 60_000L);
    }

    private RecyclerView rows() {
        idle(0);
        return saver.findViewById(R.id.saver_recycle_view);
    }

    private static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.status_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Finds the view showing the title, moves up to its row and clicks that row's status_save
     * button.
     */
    private void save(String title) {
        ((View) withText(rows(), title).getParent()).findViewById(R.id.status_save).performClick();
    }

    /**
     * Sorted because File.list gives no set order, and the expected arrays are in name order.
     */
    private String[] savedFiles() {
        String[] names = saved.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void listsEveryStatusNewestFirstAndSavesTheChosenOne() throws IOException {
        // Five files give four rows, because the marker gets no row. Newest first means row 0 is
        // s4.jpg and row 3 is s1.jpg.
        assertEquals(Arrays.asList("Status: 0", "Status: 1", "Status: 2", "Status: 3"), titles(rows()));
        save("Status: 0");
        File copy = new File(saved, "s4.jpg");
        assertEquals("s4.jpg", new String(Files.readAllBytes(copy.toPath())));
        // The toast carries the copy's absolute path through the saver_saved format string.
        assertEquals(saver.getString(R.string.saver_saved, copy.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        save("Status: 3");
        assertArrayEquals(new String[] {"s1.jpg", "s4.jpg"}, savedFiles());
    }

    @Test
    public void refreshReloadsTheFolder() throws IOException {
        addStatus(5);
        SwipeRefreshLayout swipe = saver.findViewById(R.id.saver_swiperefresh);
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, as a pull gesture would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idle(2);
        assertFalse(swipe.isRefreshing());
        assertEquals("Saved Status Reloaded", ShadowToast.getTextOfLatestToast());
        // s5.jpg, added at minute 5, is now the newest, so row 0 is s5.jpg and row 4 is s1.jpg, as
        // the saved names below confirm.
        assertEquals(Arrays.asList("Status: 0", "Status: 1", "Status: 2", "Status: 3", "Status: 4"), titles(rows()));
        save("Status: 0");
        save("Status: 4");
        assertArrayEquals(new String[] {"s1.jpg", "s5.jpg"}, savedFiles());
    }
}
