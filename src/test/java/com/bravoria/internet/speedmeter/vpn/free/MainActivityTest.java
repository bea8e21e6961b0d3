/*
 * Starts the app through AppHost and walks the main screen's three tabs. It checks that each
 * selection changes the toolbar text, the icon tints and the history icon, that startup created
 * the notification channel and applied the app font, and that the gift animation stops once the
 * screen is destroyed.
 */
package com.bravoria.internet.speedmeter.vpn.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.bravoria.internet.speedmeter.vpn.free.Activity.MainActivity;
import com.bravoria.internet.speedmeter.vpn.free.NetworkSpeedReport.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsSetToolbarTextAndHistoryIcon() {
        ActivityController<MainActivity> screen = AppHost.startApp();
        MainActivity activity = screen.get();
        // The same object means MyApplication's static instance holds the running Application
        // after startup.
        assertSame(activity.getApplication(), MyApplication.getInstance());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        TextView toolbar = activity.findViewById(R.id.toobarTxt);
        View history = activity.findViewById(R.id.vpnHistory);
        assertEquals(3, tabs.getTabCount());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(NotificationUtils.CHANNEL_ID));
        // The first tab is selected at start, so its title shows before any tap.
        assertEquals("NETWORK REPORT", toolbar.getText().toString());
        // TypefaceUtil made the theme's serif family the app's font.
        assertEquals(Typeface.createFromAsset(activity.getAssets(), "ProximaNovaSoft-Medium_5.otf"), toolbar.getTypeface());

        tabs.getTabAt(1).select();
        assertEquals("VPN NETWORK", toolbar.getText().toString());
        int orange = ContextCompat.getColor(activity, R.color.colorOrange);
        int gray = ContextCompat.getColor(activity, R.color.colorLightGray);
        // PorterDuffColorFilter equality compares color and mode, so these pass only when the
        // selected tab's icon is tinted orange and the others gray, both with SRC_IN.
        assertEquals(new PorterDuffColorFilter(orange, PorterDuff.Mode.SRC_IN), tabs.getTabAt(1).getIcon().getColorFilter());
        assertEquals(new PorterDuffColorFilter(gray, PorterDuff.Mode.SRC_IN), tabs.getTabAt(0).getIcon().getColorFilter());
        // The history icon shows on the VPN tab and is hidden on settings.
        assertEquals(View.VISIBLE, history.getVisibility());

        tabs.getTabAt(2).select();
        assertEquals("SETTING", toolbar.getText().toString());
        assertEquals(View.GONE, history.getVisibility());

        // Destroys the screen, so it must come last.
        AppHost.assertGiftZoomEndsWith(screen);
    }
}
