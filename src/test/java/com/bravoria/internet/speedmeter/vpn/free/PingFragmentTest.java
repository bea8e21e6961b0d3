/*
 * Drives the speed-test screen end to end against the server that AppHost starts. It covers a full
 * run up to the rated summary with its saved row, share and restart, the offline dialogs, failure
 * on an empty server list, a recreated activity, a fragment built by its no-argument constructor,
 * and PingFragment.getPositionByRate. The helpers read view texts and the first number in them,
 * and query the summary table through a fresh SummaryReportDatabase.
 */
package com.bravoria.internet.speedmeter.vpn.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoria.internet.speedmeter.vpn.free.Activity.MainActivity;
import com.bravoria.internet.speedmeter.vpn.free.Fragment.PingFragment;
import com.bravoria.internet.speedmeter.vpn.free.Fragment.PingNewFragment;
import com.bravoria.internet.speedmeter.vpn.free.Utils.SummaryReportDatabase;
import com.github.anastr.speedviewlib.PointerSpeedometer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PingFragmentTest {
    private MainActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private double number(int id) {
        // Takes the part before the first space, so "12.34 Mb/s" gives 12.34.
        return Double.parseDouble(text(id).split(" ")[0]);
    }

    private String query(String sql) {
        SummaryReportDatabase helper = new SummaryReportDatabase(activity);
        try {
            // stringForQuery returns the first column of the first row, and the helper is closed
            // even when the query fails.
            return DatabaseUtils.stringForQuery(helper.getReadableDatabase(), sql, null);
        } finally {
            helper.close();
        }
    }

    @Test
    public void fullRunShowsRatedSummarySavesItSharesAndRestarts() throws Exception {
        activity = AppHost.startApp().get();
        PointerSpeedometer gauge = activity.findViewById(R.id.pointerSpeedometer);
        // A one-slot array lets the lambda keep the highest gauge reading seen while polling, so a
        // reading above 0 at any point in the run counts, whatever the gauge shows at the end.
        float[] maxGauge = {0};
        activity.findViewById(R.id.startLayout).performClick();
        // Up to 400 polls, each advancing the main looper 100 ms, until the toolbar shows SUMMARY.
        assertTrue(AppHost.waitFor(() -> {
            maxGauge[0] = Math.max(maxGauge[0], gauge.getSpeed());
            return text(R.id.toobarTxt).equals("SUMMARY");
        }, 40));
        assertTrue(maxGauge[0] > 0);
        // The text is passed as the failure message, so a failing run shows what was on screen.
        assertTrue(text(R.id.pingTextView), number(R.id.pingTextView) > 0);
        assertTrue(text(R.id.uploadTextView), number(R.id.uploadTextView) > 0);
        double download = number(R.id.downloadTextView);
        assertTrue(download > 0);

        // PingFragment's bands, lower edges inclusive: web, LQ, HD, call, game marks out of 5.
        double[] lowEdge = {10, 8, 6, 4, 2, 0};
        String[] marks = {"45555", "44555", "34455", "23345", "12223", "11223"};
        int band = 0;
        // Finds the first lower edge at or below the download. For example 7 passes 10 and 8 and
        // stops at 6, band 2, so the marks are "34455": web 3/5, LQ 4/5, HD 4/5, call 5/5, game
        // 5/5. The download is above 0 here, so the 0 edge always stops the loop.
        while (download < lowEdge[band]) {
            band++;
        }
        int[] ids = {R.id.webBrowsing, R.id.videoLQ, R.id.videoHD, R.id.callSms, R.id.game};
        String[] labels = {"WEB BROWSING", "VIDEO STREAMING (LQ)", "VIDEO STREAMING (HD)", "CALL & SMS", "ONLINE GAME"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i] + " : " + marks[band].charAt(i) + "/5", text(ids[i]));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.summaryLayout).getVisibility());

        // One finished run adds exactly one row, and its download column holds the on-screen text.
        assertEquals("1", query("SELECT COUNT(*) FROM summary"));
        assertEquals(text(R.id.downloadTextView), query("SELECT download FROM summary"));

        // Share: ScreenSort captures the results into share/share.jpeg and opens a chooser.
        activity.findViewById(R.id.pingShare).performClick();
        Intent[] chooser = {null};
        assertTrue(AppHost.waitFor(() -> {
            Intent next;
            // Drains every started activity and keeps the last chooser, so other intents started
            // along the way don't stop the search.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
                    chooser[0] = next;
                }
            }
            return chooser[0] != null;
        }, 20));
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        File jpeg = new File(activity.getExternalFilesDir("share"), "share.jpeg");
        assertTrue(jpeg.exists());
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // A JPEG starts with the bytes 0xFF 0xD8; the mask turns Java's signed bytes into 0 to 255
        // before comparing.
        assertTrue(bytes.length > 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8);

        // A share whose file can't be written offers nothing.
        assertTrue(jpeg.delete() && jpeg.mkdir());
        activity.findViewById(R.id.pingShare).performClick();
        assertTrue(AppHost.waitFor(() -> "Please try again!".equals(ShadowToast.getTextOfLatestToast()), 20));
        // No chooser or other activity may start after the failed write.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(jpeg.delete());

        // Restart: the toolbar message is the first thing queued by the tap.
        activity.findViewById(R.id.pingRestart).performClick();
        // Runs only the first queued task, so the toolbar is checked before the new run can move
        // it on.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("TESTING...", text(R.id.toobarTxt));
        assertEquals(View.GONE, activity.findViewById(R.id.summaryLayout).getVisibility());
        assertTrue(AppHost.waitFor(() -> text(R.id.toobarTxt).equals("SUMMARY"), 40));
        // The restart's run is saved too, giving a second row.
        assertEquals("2", query("SELECT COUNT(*) FROM summary"));
    }

    @Test
    public void offlineStartAsksForInternetRetriesAndOpensWifiSettings() {
        activity = AppHost.startApp().get();
        // The network goes offline only after startup, so the app starts normally and the tap
        // finds no connection.
        AppHost.setNetwork(false);
        activity.findViewById(R.id.startLayout).performClick();
        AppHost.idle();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(first);
        assertEquals("No internet found", shadowOf(first).getTitle().toString());
        assertEquals("Please start your internet connection", shadowOf(first).getMessage().toString());
        // Two seconds of looper time pass with the toolbar unchanged, so no test began behind the
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("NETWORK REPORT", text(R.id.toobarTxt));

        // The negative button retries; still offline, it closes the first dialog and shows a new
        // one.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        assertFalse(first.isShowing());

        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("NETWORK REPORT", text(R.id.toobarTxt));
    }

    @Test
    public void recreatedScreenStartsATestAndLeavingEndsItsLoadingLoop() throws Exception {
        ActivityController<MainActivity> screen = AppHost.startApp();
        screen.recreate();
        activity = screen.get();
        AppHost.idle();
        // With no servers listed the run fails, and the wait below looks for its panel.
        AppHost.server.setListServers(false);
        activity.findViewById(R.id.startLayout).performClick();
        // Waits for the failure's panel, not its toolbar text: a fast lookup can send that text
        // before "FINDING NETWORK...".
        assertTrue(AppHost.waitFor(() -> activity.findViewById(R.id.pingLayoutButton).getVisibility() == View.VISIBLE, 20));

        ImageView loading = activity.findViewById(R.id.loadingImage);
        screen.pause().stop().destroy();
        // The test expects the drawable to stay null over 2 s of looper time, so nothing from the
        // destroyed screen still sets the loading image.
        loading.setImageDrawable(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(loading.getDrawable());
    }

    @Test
    public void secondFormRecreatedByTheSystemRunsTheWholeTest() throws Exception {
        activity = AppHost.startApp().get();
        PingNewFragment fragment = new PingNewFragment();
        // commitNow attaches the fragment, built through its no-argument constructor as the system
        // rebuilds fragments, over the activity content at once, so its view exists on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getView().findViewById(R.id.startLayout).performClick();
        assertTrue(AppHost.waitFor(() -> text(R.id.toobarTxt).equals("SUMMARY"), 40));
        TextView download = fragment.getView().findViewById(R.id.downloadTextView);
        assertTrue(download.getText().toString(), Double.parseDouble(download.getText().toString().split(" ")[0]) > 0);
    }

    @Test
    public void emptyServerListEndsInTestingFail() throws Exception {
        activity = AppHost.startApp().get();
        AppHost.server.setListServers(false);
        activity.findViewById(R.id.startLayout).performClick();
        // "FINDING NETWORK..." comes through runOnUiThread, "TESTING FAIL" straight to the handler:
        // run the main looper at once, as a running main thread does, so a fast lookup can't overtake it.
        for (long end = System.nanoTime() + 5000000000L; !text(R.id.toobarTxt).equals("FINDING NETWORK...") && System.nanoTime() < end; ) {
            AppHost.idle();
        }
        // The result is not asserted here; the assertEquals calls below report the actual text and
        // visibility if the wait runs out.
        AppHost.waitFor(() -> text(R.id.toobarTxt).equals("TESTING FAIL")
                && activity.findViewById(R.id.pingLayoutButton).getVisibility() == View.VISIBLE, 20);
        assertEquals("TESTING FAIL", text(R.id.toobarTxt));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pingLayoutButton).getVisibility());
    }

    @Test
    public void positionByRateMapsEachBandOntoFiftyGaugeUnits() {
        PingFragment fragment = new PingFragment();
        double[] rates = {0, 3.79, 5, 7.5, 10, 15, 35, 65, 90, 150, 250, 400, 500, 600};
        // Expected values: up to 10 the rate times ten with the fraction dropped, so 3.79 gives 37
        // and 10 gives 100; the later rates step through 125, 175, 225 and on by 50, up to 450 for
        // 500; 600 expects 0, the same as rate 0.
        int[] positions = {0, 37, 50, 75, 100, 125, 175, 225, 275, 325, 375, 425, 450, 0};
        for (int i = 0; i < rates.length; i++) {
            assertEquals("rate " + rates[i], positions[i], fragment.getPositionByRate(rates[i]));
        }
    }
}
