/*
 * Walks the app's chain of screens, starting from the launcher intent resolved in the manifest.
 * Each activity is built with the intent that started it, and the looper runs up to five seconds
 * until a next activity is queued. The screen's name and visible texts are printed before the walk
 * moves on to that intent. The walk ends when nothing is started or the next intent names no
 * component.
 */
package com.mirorio.dev.openwhatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Starts the app in Robolectric, its host here: mvn -B test -Dtest=StartApp. It registers the
 * host's stand-ins, resolves the launcher activity from the manifest, starts it, follows each
 * activity it opens as the looper runs, and prints each screen's class and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        HostApps.startManifestProviders();
        HostApps.install();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Takes the first launcher match; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        Intent next = launch.setClassName(launch.getPackage(), launchers.get(0).activityInfo.name);
        while (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            // The check runs after each second of looper time, so a screen that navigates at once
            // ends the wait early, and one that starts nothing is printed after five seconds.
            for (int second = 0; second < 5 && shadowOf(activity).peekNextStartedActivity() == null; second++) {
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            }
            System.out.println("Screen: " + screen.getName());
            printTexts(activity.getWindow().getDecorView());
            next = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, such as an implicit view or chooser, leaves the app, so
            // the walk stops there.
            if (next != null && next.getComponent() == null) {
                System.out.println("Opens outside the app: " + next);
                next = null;
            }
        }
    }

    private static void printTexts(View view) {
        // Skips the whole subtree of a view that is not visible, since none of its children can be
        // shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Prints only non-empty texts that have some area visible on screen.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
