/*
 * Robolectric test of IntroActivity's slides: it walks the pager through the three slides with
 * Next, checking each title and the current page, then checks that Done on the last slide, and
 * Skip on a fresh intro, each open MainActivity and finish the intro.
 */
package com.mirorio.dev.openwhatsapp;

import static com.mirorio.dev.openwhatsapp.Screens.find;
import static com.mirorio.dev.openwhatsapp.Screens.nextScreen;
import static com.mirorio.dev.openwhatsapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    @Test
    public void showsThreeSlidesInOrderAndDoneOrSkipOpenMain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        View root = intro.getWindow().getDecorView();
        ViewPager pager = find(root, ViewPager.class);
        // The pager's adapter is a FragmentPagerAdapter, so getItem returns each slide's fragment
        // and its view.
        FragmentPagerAdapter slides = (FragmentPagerAdapter) pager.getAdapter();
        int[] titles = {R.string.intro_1, R.string.intro_2, R.string.intro_3};
        assertEquals(3, slides.getCount());
        // Checks that the pager is on slide i and that its fragment shows the expected title, then
        // taps Next on every slide but the last.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(i, pager.getCurrentItem());
            assertNotNull(withText(slides.getItem(i).requireView(), intro.getString(titles[i])));
            if (i < titles.length - 1) {
                withText(root, "Next").performClick();
            }
        }
        // On the last slide Next is not found, which leaves Done to finish the intro.
        assertNull(withText(root, "Next"));
        withText(root, "Done").performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(intro));
        assertTrue(intro.isFinishing());

        // A fresh intro, so Skip is tapped on the first slide.
        IntroActivity skipped = Robolectric.buildActivity(IntroActivity.class).setup().get();
        withText(skipped.getWindow().getDecorView(), "Skip").performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(skipped));
        assertTrue(skipped.isFinishing());
    }
}
