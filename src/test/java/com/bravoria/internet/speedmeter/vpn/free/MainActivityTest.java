package com.bravoria.internet.speedmeter.vpn.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.bravoria.internet.speedmeter.vpn.free.Activity.MainActivity;
import com.bravoria.internet.speedmeter.vpn.free.NetworkSpeedReport.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsSetToolbarTextAndHistoryIcon() {
        MainActivity activity = AppHost.startApp().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        TextView toolbar = activity.findViewById(R.id.toobarTxt);
        View history = activity.findViewById(R.id.vpnHistory);
        assertEquals(3, tabs.getTabCount());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(NotificationUtils.CHANNEL_ID));
        assertEquals("NETWORK REPORT", toolbar.getText().toString());
        // TypefaceUtil made the theme's serif family the app's font.
        assertEquals(Typeface.createFromAsset(activity.getAssets(), "ProximaNovaSoft-Medium_5.otf"), toolbar.getTypeface());

        tabs.getTabAt(1).select();
        assertEquals("VPN NETWORK", toolbar.getText().toString());
        assertEquals(View.VISIBLE, history.getVisibility());

        tabs.getTabAt(2).select();
        assertEquals("SETTING", toolbar.getText().toString());
        assertEquals(View.GONE, history.getVisibility());
    }
}
