package com.bravoria.internet.speedmeter.vpn.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.bravoria.internet.speedmeter.vpn.free.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsSetToolbarTextAndHistoryIcon() {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "Billing"), new PlayBillingStandIn());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        TextView toolbar = activity.findViewById(R.id.toobarTxt);
        View history = activity.findViewById(R.id.vpnHistory);
        assertEquals(3, tabs.getTabCount());
        assertEquals("NETWORK REPORT", toolbar.getText().toString());

        tabs.getTabAt(1).select();
        assertEquals("VPN NETWORK", toolbar.getText().toString());
        assertEquals(View.VISIBLE, history.getVisibility());

        tabs.getTabAt(2).select();
        assertEquals("SETTING", toolbar.getText().toString());
        assertEquals(View.GONE, history.getVisibility());
    }
}
