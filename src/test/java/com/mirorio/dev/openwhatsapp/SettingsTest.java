/*
 * Checks that the settings screen's GDPR switch starts checked and that each toggle writes the
 * same value to both the "gdpr" and "isRewarded" preference files.
 */
package com.mirorio.dev.openwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static void assertStoredAlike(boolean on) {
        Context app = Screens.app();
        // The default passed is the opposite of the expected value, so a key that was never
        // written fails the assertion instead of passing on the default.
        assertEquals(on, app.getSharedPreferences("gdpr", Context.MODE_PRIVATE).getBoolean("gdpr_allow", !on));
        assertEquals(on, app.getSharedPreferences("isRewarded", Context.MODE_PRIVATE).getBoolean("isrewarded", !on));
    }

    @Test
    public void gdprSwitchStartsOnAndStoresGdprAndRewardedAlike() {
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        CompoundButton gdpr = screen.findViewById(R.id.gdpr_switch);
        assertTrue(gdpr.isChecked());
        gdpr.performClick();
        assertFalse(gdpr.isChecked());
        assertStoredAlike(false);
        gdpr.performClick();
        assertTrue(gdpr.isChecked());
        assertStoredAlike(true);
    }
}
