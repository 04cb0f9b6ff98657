/*
 * Robolectric test that UnauthorizedActivity, once set up, shows the unauthorized string somewhere
 * in its window's view tree.
 */
package com.mirorio.dev.openwhatsapp;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnauthorizedActivityTest {
    @Test
    public void opensItsFixedLayout() {
        UnauthorizedActivity screen = Robolectric.buildActivity(UnauthorizedActivity.class).setup().get();
        assertNotNull(Screens.withText(screen.getWindow().getDecorView(), screen.getString(R.string.unauthorized)));
    }
}
