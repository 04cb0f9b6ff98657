/*
 * Tests the menu screen's drawer list and buttons, and that a note is kept across notes screens.
 * The list is measured and laid out by hand so every row has a view holder, and each row is
 * clicked in turn. The parallel expected array decides what the click must do: a Class means that
 * activity starts, a String means a chooser action, an Integer means a shown dialog containing
 * that string resource, and null means nothing starts but new "PlayCore" log entries appear.
 */
package com.mirorio.dev.openwhatsapp;

import static com.mirorio.dev.openwhatsapp.Screens.idle;
import static com.mirorio.dev.openwhatsapp.Screens.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mirorio.dev.openwhatsapp.menu.MenuActivity;
import com.mirorio.dev.openwhatsapp.notes.NotesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    @Test
    public void rowsAndButtonsOpenTheirScreensAndDialogs() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) menu.findViewById(R.id.app_version)).getText().toString());
        RecyclerView rows = menu.findViewById(R.id.drawerList);
        // The list is laid out at 1080 by 4000 pixels so all eight rows are bound;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        String[] titles = menu.getResources().getStringArray(R.array.menu_list);
        // The loop walks titles and indexes expected, so the titles array and expected must both
        // have eight entries.
        assertEquals(8, rows.getAdapter().getItemCount());

        Object[] expected = {About.class, FAQ.class, Intent.ACTION_CHOOSER, R.string.rate_title,
                Intent.ACTION_CHOOSER, null, R.string.wa_server_title, Settings.class};
        for (int i = 0; i < titles.length; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            // The log count is taken before the click so the null case can prove that the click
            // added entries.
            int updateServiceCalls = ShadowLog.getLogsForTag("PlayCore").size();
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.listText)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.listIcon)).getDrawable());
            row.performClick();
            // One second of main-looper time lets work posted by the click, such as a dialog or
            // the update check, happen before the checks.
            idle(1);
            Intent next = shadowOf(menu).getNextStartedActivity();
            if (expected[i] instanceof Class) {
                assertEquals(((Class<?>) expected[i]).getName(), next.getComponent().getClassName());
            } else if (expected[i] instanceof String) {
                assertEquals(expected[i], next.getAction());
            } else if (expected[i] instanceof Integer) {
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                assertNotNull(Screens.withText(dialog.getWindow().getDecorView(), menu.getString((Integer) expected[i])));
                // The dialog is dismissed so that later rows start with no dialog showing.
                dialog.dismiss();
            } else {
                // No store here: the update check reaches the update service, which answers with an error.
                assertNull(next);
                assertTrue(ShadowLog.getLogsForTag("PlayCore").size() > updateServiceCalls);
            }
        }

        // Each pair is a button id and the activity class its click must start.
        Object[][] buttons = {{R.id.btnSelSubs, SubsManageActivity.class}, {R.id.btnSelLink, UrlGenerator.class},
                {R.id.btnSelNote, NotesActivity.class}, {R.id.btnSelUniversal, AppCloner.class}};
        for (Object[] button : buttons) {
            menu.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), nextScreen(menu));
        }
    }

    @Test
    public void aNoteIsShownAgainWhenNotesReopens() {
        // The first instance is paused, stopped and destroyed before a second is built, so the
        // text typed into the first must come back through that lifecycle.
        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class).setup();
        ((EditText) notes.get().findViewById(R.id.note_text)).setText("call back at five");
        notes.pause().stop().destroy();
        NotesActivity reopened = Robolectric.buildActivity(NotesActivity.class).setup().get();
        assertEquals("call back at five", ((EditText) reopened.findViewById(R.id.note_text)).getText().toString());
    }
}
