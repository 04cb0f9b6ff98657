/*
 * Robolectric tests for StatusSaverIntroActivity. On a first run it pages through its slides and
 * asks for storage only when the last slide is left. Once the saver has been opened before, it
 * forwards at once without asking.
 */
package com.mirorio.dev.openwhatsapp;

import static com.mirorio.dev.openwhatsapp.Screens.nextScreen;
import static com.mirorio.dev.openwhatsapp.Screens.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.mirorio.dev.openwhatsapp.statusSaver.StatusSaverActivity;
import com.mirorio.dev.openwhatsapp.statusSaver.StatusSaverIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StatusSaverIntroActivityTest {
    @Test
    public void asksForStorageOnLeavingSlideThreeThenOpensTheSaver() {
        StatusSaverIntroActivity intro = Robolectric.buildActivity(StatusSaverIntroActivity.class).setup().get();
        View root = intro.getWindow().getDecorView();
        // Two Next clicks reach slide three, whose button reads Done, and no permission has been
        // requested yet.
        withText(root, "Next").performClick();
        withText(root, "Next").performClick();
        ShadowActivity shadow = shadowOf(intro);
        assertNull(shadow.getLastRequestedPermission());

        withText(root, "Done").performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Write is requested before read, and assertArrayEquals checks that order.
        assertArrayEquals(storage, request.requestedPermissions);
        // Nothing starts while the request is unanswered.
        assertNull(nextScreen(intro));

        // The grant is made in the shadow application as well as passed to the result callback, so
        // a later permission check also sees it granted.
        shadowOf(intro.getApplication()).grantPermissions(storage);
        intro.onRequestPermissionsResult(request.requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(StatusSaverActivity.class.getName(), nextScreen(intro));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void forwardsStraightToTheSaverOnceItHasOpened() {
        // Setting is_status in the isStatus store marks the saver as opened before, which skips
        // both the slides and the request.
        Screens.store("isStatus", "is_status", true);
        StatusSaverIntroActivity intro = Robolectric.buildActivity(StatusSaverIntroActivity.class).setup().get();
        assertEquals(StatusSaverActivity.class.getName(), nextScreen(intro));
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getLastRequestedPermission());
    }
}
