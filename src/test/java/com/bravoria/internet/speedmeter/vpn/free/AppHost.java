package com.bravoria.internet.speedmeter.vpn.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.android.vending.billing.PlayBillingStandIn;
import com.bravoria.internet.speedmeter.vpn.free.Activity.MainActivity;
import com.bravoria.internet.speedmeter.vpn.free.Utils.AdManager;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Assert;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import speedtest.server.StandInServer;

/**
 * The host's part in the tests, as the README's start does it: the speed-test server stand-in,
 * a Wi-Fi network, and the Play billing stand-in handed in for MainActivity's billing intent.
 */
public class AppHost {
    /**
     * Started when the class loads, so the property is set before any test opens the app.
     */
    public static final StandInServer server = startServer();
    public static PlayBillingStandIn billing;

    static StandInServer startServer() {
        try {
            StandInServer server = new StandInServer().start();
            // The server's address is handed over through the system property "speedtest.server".
            System.setProperty("speedtest.server", server.getUrl());
            return server;
        } catch (IOException e) {
            // A server that can't start fails class loading, and with it every test that uses
            // AppHost.
            throw new IllegalStateException(e);
        }
    }

    /** Opens the app as a user does; the billing stand-in answers unpaid unless a test gave it a purchase. */
    public static ActivityController<MainActivity> startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Drops AdManager's static context left over from an earlier test's activity.
        AdManager.context = null;
        // Every start resets the server to send a server list. Tests that need an empty list turn
        // it off after this call.
        server.setListServers(true);
        setNetwork(true);
        // A test can set billing before this call to supply a purchase. Otherwise a fresh unpaid
        // one is used.
        if (billing == null) {
            billing = new PlayBillingStandIn();
        }
        // Binding to this intent reaches billing instead of a real service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Cleared right after setup, so a purchase given for one start doesn't carry into the
        // next.
        billing = null;
        idle();
        return controller;
    }

    public static void setNetwork(boolean connected) {
        NetworkInfo wifi = null;
        if (connected) {
            // The type name is set by hand so that ConnectionDetector returns "WIFI".
            wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectionDetector report "not".
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, as time passes, until the condition holds; false after the time-out. */
    public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Runs seconds * 10 rounds of 100 ms. For example, 40 gives 400 rounds: about 40 s of
        // looper time plus as much real sleep.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            // Real sleep lets background threads move on. Advancing looper time alone does not run
            // them.
            Thread.sleep(100);
        }
        return false;
    }

    /** Once the screen is gone, the gift's zoom no longer comes back every 2 s to replace a still animation. */
    public static void assertGiftZoomEndsWith(ActivityController<?> screen) {
        View gift = screen.get().findViewById(R.id.gift);
        // The screen is destroyed first, so any zoom still scheduled can only run after it is
        // gone.
        screen.pause().stop().destroy();
        // Marker animation: a zoom that came back would replace it.
        Animation still = new AlphaAnimation(1, 1);
        still.setFillAfter(true);
        gift.setAnimation(still);
        // 3 s covers at least one more 2 s period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Assert.assertSame(still, gift.getAnimation());
    }
}
