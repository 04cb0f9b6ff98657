/*
 * Tests the plain splash screen, which checks the network and then routes from a worker thread to
 * IntroActivity, or to MainActivity when "is_login" is true. startAndWait polls real time for that
 * navigation, then runs the looper.
 */
package com.mirorio.dev.openwhatsapp;

import static com.mirorio.dev.openwhatsapp.Screens.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /** The splash navigates from a worker thread after 250 ms: waits up to 3 s for it. */
    private static SplashScreen startAndWait() throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Polls at most 150 times 20 ms, about 3 s, because the navigation comes from a worker
        // thread that looper idling does not drive. Afterwards one second of idling runs any work
        // it posted.
        for (int i = 0; i < 150 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        Screens.idle(1);
        return splash;
    }

    @Test
    public void withNetworkRoutesToIntroOrMainAsIsLoginSays() throws InterruptedException {
        SplashScreen splash = startAndWait();
        assertEquals(IntroActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());

        // The same test then stores the flag and starts a second splash, which must route to
        // MainActivity.
        Screens.store("isLogin", "is_login", true);
        assertEquals(MainActivity.class.getName(), nextScreen(startAndWait()));
    }

    @Test
    public void withoutNetworkShowsTheNoNetworkDialog() throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen show the no-network dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.no_network_1),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Waits past the 250 ms navigation delay to show that nothing starts while offline.
        Thread.sleep(400);
        Screens.idle(1);
        assertNull(nextScreen(splash));
    }
}
