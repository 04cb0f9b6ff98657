/*
 * Robolectric tests for SubsManageActivity driven by billing.BillingManager. That class lists
 * prices, answers every subscribe or purchase with an ERROR billing failure, and records a
 * purchase only through recordPurchase. The tests check an unpaid user's labels and link buttons,
 * the error dialog after each buy button, and the state after a recorded purchase.
 */
package com.mirorio.dev.openwhatsapp;

import static com.mirorio.dev.openwhatsapp.Screens.app;
import static com.mirorio.dev.openwhatsapp.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class SubsManageActivityTest {
    private static SubsManageActivity open() {
        return Robolectric.buildActivity(SubsManageActivity.class).setup().get();
    }

    /**
     * Returns false until is_subs is written into the isSubs preferences, so a fresh run reads as
     * unpaid.
     */
    private static boolean subscribed() {
        return app().getSharedPreferences("isSubs", Context.MODE_PRIVATE).getBoolean("is_subs", false);
    }

    /**
     * Clicking the button must start an ACTION_CHOOSER whose EXTRA_INTENT carries the resource URL
     * as its data.
     */
    private static void assertOpensChooserFor(SubsManageActivity screen, int button, int url) {
        screen.findViewById(button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(screen.getString(url)), target.getData());
    }

    @Test
    public void opensUnpaidWithListedPricesAndOpensChoosers() {
        Screens.withoutAds();
        SubsManageActivity screen = open();
        assertFalse(subscribed());
        // Each label pairs a plan with the price BillingManager lists for its product id: $0.99
        // monthly, $9.99 yearly and $4.99 to buy once.
        assertEquals("Monthly ($0.99)", ((TextView) screen.findViewById(R.id.sub_montly)).getText().toString());
        assertEquals("Yearly ($9.99)", ((TextView) screen.findViewById(R.id.sub_yearly)).getText().toString());
        assertEquals("Buy once ($4.99)", ((TextView) screen.findViewById(R.id.sub_purchase)).getText().toString());
        assertTrue(screen.findViewById(R.id.sub_montly).isEnabled());
        assertTrue(screen.findViewById(R.id.sub_yearly).isEnabled());
        assertOpensChooserFor(screen, R.id.sub_open_policy, R.string.sub_policy_url);
        assertOpensChooserFor(screen, R.id.sub_open_playstore, R.string.subs_playstore_url);
    }

    @Test
    public void eachBuyButtonEndsInTheBillingErrorDialog() {
        SubsManageActivity screen = open();
        // The expected text joins sub_error, a blank line and the failure's type, which is ERROR
        // for every subscribe and purchase.
        String message = screen.getString(R.string.sub_error) + "\n\n" + "Error: ERROR";
        for (int button : new int[]{R.id.sub_montly, R.id.sub_yearly, R.id.sub_purchase}) {
            screen.findViewById(button).performClick();
            // BillingManager posts the error to the main looper, so the queue is run before the
            // dialog is read.
            idle(0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
        }
    }

    @Test
    public void recordedPurchaseSetsSubscribedAndDisablesSubscriptionButtons() {
        SubsManageActivity screen = open();
        // The screen's private billingConnector field is read by reflection to reach its
        // BillingManager.
        BillingManager billing = ReflectionHelpers.getField(screen, "billingConnector");
        // recordPurchase throws IllegalArgumentException for an id the screen did not register, so
        // this SKU must be among its registered ids. The purchase callback is posted to the main
        // looper, so the queue is run next.
        billing.recordPurchase(screen.getString(R.string.iab_sku_subs_monthly));
        idle(0);
        assertTrue(subscribed());
        assertFalse(screen.findViewById(R.id.sub_montly).isEnabled());
        assertFalse(screen.findViewById(R.id.sub_yearly).isEnabled());
    }
}
