/*
 * Checks the settings tab of MainActivity. Its host and carrier fields start from the BuildConfig
 * defaults, or from a host already stored in the app's SharedPreferences. Saving must write both
 * values to those preferences and to HydraSdk's ClientInfo. An empty host must remove the stored
 * key, so that the SDK falls back to BuildConfig.BASE_HOST. openSettings has to run first, because
 * save and text read views of the activity it stores in main.
 */
package com.bravoria.internet.speedmeter.vpn.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.ClientInfo;
import com.bravoria.internet.speedmeter.vpn.free.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by openSettings; null until then, so save and text need openSettings to have run.
     */
    private MainActivity main;

    @Test
    public void savedHostAndCarrierAreStoredAndUsed() {
        openSettings();
        // With nothing stored, the fields show the BuildConfig defaults.
        assertEquals(BuildConfig.BASE_HOST, text(R.id.hostUrl));
        assertEquals(BuildConfig.BASE_CARRIER_ID, text(R.id.carrierId));

        save("https://vpn.example.test", "carrier42");
        SharedPreferences prefs = app().getPrefs();
        assertEquals("https://vpn.example.test", prefs.getString(BuildConfig.STORED_HOST_URL_KEY, null));
        assertEquals("carrier42", prefs.getString(BuildConfig.STORED_CARRIER_ID_KEY, null));
        // Reading ClientInfo back from HydraSdk shows that the save reached the SDK as well as the
        // preferences.
        ClientInfo info = HydraSdk.getClientInfo();
        assertEquals("https://vpn.example.test", info.getBaseUrl());
        assertEquals("carrier42", info.getCarrierId());
    }

    @Test
    public void emptyHostFallsBackToBaseHost() {
        // commit writes synchronously before the app starts, so the settings field must already
        // show this stored host.
        app().getPrefs().edit().putString(BuildConfig.STORED_HOST_URL_KEY, "https://old.example.test").commit();
        openSettings();
        assertEquals("https://old.example.test", text(R.id.hostUrl));

        save("", "carrier42");
        // Saving an empty host removes the key instead of keeping the old value.
        assertFalse(app().getPrefs().contains(BuildConfig.STORED_HOST_URL_KEY));
        assertEquals(BuildConfig.BASE_HOST, HydraSdk.getClientInfo().getBaseUrl());
    }

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    private void openSettings() {
        main = AppHost.startApp().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        AppHost.idle();
    }

    private void save(String host, String carrier) {
        ((EditText) main.findViewById(R.id.hostUrl)).setText(host);
        ((EditText) main.findViewById(R.id.carrierId)).setText(carrier);
        // The idle call lets queued work from the save tap run before the caller asserts on it.
        main.findViewById(R.id.saveSetting).performClick();
        AppHost.idle();
    }

    private String text(int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }
}
