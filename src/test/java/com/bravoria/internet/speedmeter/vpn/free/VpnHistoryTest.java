/*
 * Drives the VPN tab of MainActivity (tab 1) and HistoryActivity. A country is picked in
 * countryList and vpnConnect is tapped, which toggles the state label. Each connection adds an
 * entry to MyApplication's history JSON. The history screen then lists those entries, shows a
 * notice when there are none, and clears them only after the user confirms. The helpers share
 * main, which each test sets first, and historyScreen, which openHistory sets.
 */
package com.bravoria.internet.speedmeter.vpn.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravoria.internet.speedmeter.vpn.free.Activity.HistoryActivity;
import com.bravoria.internet.speedmeter.vpn.free.Activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VpnHistoryTest {

    private MainActivity main;
    /**
     * Kept after openHistory so that the clear test can pass the controller to
     * AppHost.assertGiftZoomEndsWith.
     */
    private ActivityController<HistoryActivity> historyScreen;

    @Test
    public void connectingTwiceListsBothConnections() {
        main = AppHost.startApp().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        AppHost.idle();
        ListView countries = main.findViewById(R.id.countryList);
        TextView state = main.findViewById(R.id.vpnState);

        // Position 0 gives "United States" and position 1 gives "Germany", as the state texts
        // asserted below show.
        tapCountry(countries, 0);
        tap(R.id.vpnConnect);
        assertEquals("CONNECTED : United States", state.getText().toString());
        // A second tap on the same button disconnects; the disconnect adds no history entry, so
        // two connections give a length of 2.
        tap(R.id.vpnConnect);
        assertEquals("NOT CONNECTED", state.getText().toString());
        tapCountry(countries, 1);
        tap(R.id.vpnConnect);
        assertEquals("CONNECTED : Germany", state.getText().toString());
        assertEquals(2, MyApplication.getHistoryData().length());

        HistoryActivity history = openHistory();
        ListView list = history.findViewById(R.id.historyList);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("United States", rowText(list, 0, R.id.historyCountry));
        assertEquals("Germany", rowText(list, 1, R.id.historyCountry));
        // Dates follow a fixed pattern, for example "Jan 02, 2024 10:00": capitalised three-letter
        // month, two-digit day, four-digit year, then hours and minutes.
        assertTrue(rowText(list, 1, R.id.historyDate).matches("[A-Z][a-z]{2} \\d{2}, \\d{4} \\d{2}:\\d{2}"));
    }

    @Test
    public void savingSettingsEndsTheShownConnection() {
        main = AppHost.startApp().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        tap(R.id.vpnConnect);
        tabs.getTabAt(2).select();
        // Saves settings while the VPN tab shows a connection; back on tab 1 the label must read
        // NOT CONNECTED and the button CONNECT.
        tap(R.id.saveSetting);
        tabs.getTabAt(1).select();
        // Idles after switching back, so pending UI updates are applied before the labels are
        // read.
        AppHost.idle();
        assertEquals("NOT CONNECTED", ((TextView) main.findViewById(R.id.vpnState)).getText().toString());
        assertEquals("CONNECT", ((TextView) main.findViewById(R.id.vpnConnect)).getText().toString());
    }

    @Test
    public void noHistoryShowsEmptyNotice() {
        main = AppHost.startApp().get();
        HistoryActivity history = openHistory();
        assertEquals(View.VISIBLE, history.findViewById(R.id.noHistory).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.historyList).getVisibility());
    }

    @Test
    public void clearAsksFirstThenEmptiesHistory() throws Exception {
        main = AppHost.startApp().get();
        // History is seeded directly with one Japan entry, so the clear dialog has something to
        // remove.
        MyApplication.setHistoryData(new JSONArray().put(
                new JSONObject().put("country", "Japan").put("date", "Jan 02, 2024 10:00")));
        HistoryActivity history = openHistory();

        history.findViewById(R.id.cleanHistory).performClick();
        AppHost.idle();
        // Declining must keep the single entry and leave the screen open; accepting below must
        // empty it, show the toast and finish the screen.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, MyApplication.getHistoryData().length());
        assertFalse(history.isFinishing());

        history.findViewById(R.id.cleanHistory).performClick();
        AppHost.idle();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, MyApplication.getHistoryData().length());
        assertEquals("History cleared.", ShadowToast.getTextOfLatestToast());
        assertTrue(history.isFinishing());

        AppHost.assertGiftZoomEndsWith(historyScreen);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        AppHost.idle();
    }

    private static void tapCountry(ListView list, int position) {
        // performItemClick needs a row view, so one is built from the adapter with no view to
        // reuse; the id passed equals the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.idle();
        // The list must record the checked position, so a tap that leaves the choice unchanged
        // fails here.
        assertEquals(position, list.getCheckedItemPosition());
    }

    private HistoryActivity openHistory() {
        tap(R.id.vpnHistory);
        // getNextStartedActivity takes the intent that the vpnHistory tap started, so
        // HistoryActivity gets the same extras as a real launch.
        historyScreen = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AppHost.idle();
        return historyScreen.get();
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row from the adapter rather than reading a laid-out child, so rows work
        // without a layout pass.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickLatestDialog(int button) {
        // The latest dialog is the one the preceding tap opened; the cast expects a support
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        AppHost.idle();
    }
}
