/*
 * Checks under Robolectric how purchases, ads, the rate prompt and the exit prompt behave across
 * app starts. Purchases are set by putting a new PlayBillingStandIn into AppHost.billing and
 * calling addPurchase before AppHost.startApp, so the purchase must be in place before the start
 * that should read it. The app's state is then read through MyApplication's static flags and
 * through the screens. adsShow is the shared ad check: it taps the gift button for the
 * interstitial, then builds a HistoryActivity to look at the banner slot.
 */
package com.bravoria.internet.speedmeter.vpn.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.bravoria.internet.speedmeter.vpn.free.Activity.HistoryActivity;
import com.bravoria.internet.speedmeter.vpn.free.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchasesAdsTest {

    /** Taps the gift button and opens the history screen; true when an interstitial and a banner showed. */
    static boolean adsShow(MainActivity activity) {
        activity.findViewById(R.id.gift).performClick();
        AppHost.idle();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        // A dialog counts only if it is the latest one and is still showing, so a dialog that was
        // already closed reads as no interstitial.
        boolean shown = interstitial != null && interstitial.isShowing();
        // The history screen is built directly rather than from an intent the tap started, so the
        // banner check does not depend on where the gift tap leads.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RelativeLayout banner = history.findViewById(R.id.layout_bannerAds);
        // Ties the two ad kinds together: an interstitial with an empty banner slot, or a banner
        // without an interstitial, fails here instead of returning.
        assertEquals(shown, banner.getChildCount() == 1);
        return shown;
    }

    @Test
    public void unpaidAppShowsAds() {
        MainActivity activity = AppHost.startApp().get();
        // No purchase was added, so both flags must be false before ads are expected.
        assertFalse(MyApplication.isRemoveAdsPurchased());
        assertFalse(MyApplication.isSubscribed());
        assertTrue(adsShow(activity));
    }

    @Test
    public void boughtAdRemovalShowsNoAds() {
        // Set before startApp so that the app reads this object's purchases when it starts.
        AppHost.billing = new PlayBillingStandIn();
        // An "inapp" purchase of product vpnadfree99 with empty JSON; the asserts below expect it
        // to set only the ad-removal flag.
        AppHost.billing.addPurchase("inapp", "vpnadfree99", "{}");
        MainActivity activity = AppHost.startApp().get();
        assertTrue(MyApplication.isRemoveAdsPurchased());
        assertFalse(MyApplication.isSubscribed());
        assertFalse(adsShow(activity));
    }

    @Test
    public void subscriptionSetsItsTypeAndTime() {
        AppHost.billing = new PlayBillingStandIn();
        // A "subs" purchase whose JSON carries purchaseTime; the same milliseconds must come back
        // as a long from getSubscriptionPurchaseTime.
        AppHost.billing.addPurchase("subs", "vpn6month", "{\"purchaseTime\":1700000000000}");
        AppHost.startApp();
        assertTrue(MyApplication.isSubscribed());
        assertEquals("vpn6month", MyApplication.getSubscriptionType());
        assertEquals(1700000000000L, MyApplication.getSubscriptionPurchaseTime());
        // A subscription also counts as ad removal.
        assertTrue(MyApplication.isRemoveAdsPurchased());
    }

    @Test
    public void rateDialogOnSixthStartUntilRated() {
        // Starts one to five must show no dialog; the sixth start below is the first that should.
        for (int start = 1; start <= 5; start++) {
            AppHost.startApp();
            assertNull(ShadowDialog.getLatestDialog());
        }
        MainActivity activity = AppHost.startApp().get();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("If you enjoy this app, please take a moment to rate it.",
                ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        // The positive button must both mark the app rated and start a market intent for this
        // app's own package.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(MyApplication.isRatedApp());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        // Clears the recorded latest dialog, so the null check after the seventh start can only
        // see a dialog from that start.
        ShadowDialog.reset();
        AppHost.startApp();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = AppHost.startApp().get();
        // The negative button must dismiss the prompt and leave the activity running; the second
        // back press below takes the positive button and must finish it.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(activity.isFinishing());
    }
}
