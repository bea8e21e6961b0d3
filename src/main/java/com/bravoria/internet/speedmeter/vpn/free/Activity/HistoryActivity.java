/*
 * Shows the saved connection history kept by MyApplication as a JSON array in shared preferences,
 * or an empty-state layout when that array has no entries. The clear button opens a confirmation
 * dialog. Confirming replaces the stored array with an empty one and closes the screen. A gift
 * icon pulses on a handler loop that reschedules itself until onDestroy cancels it. Banner and
 * interstitial ads are requested through AdManager when the screen opens and on some clicks.
 */
package com.bravoria.internet.speedmeter.vpn.free.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bravoria.internet.speedmeter.vpn.free.Adapter.HistoryAdapter;
import com.bravoria.internet.speedmeter.vpn.free.MyApplication;
import com.bravoria.internet.speedmeter.vpn.free.R;
import com.bravoria.internet.speedmeter.vpn.free.Utils.AdManager;

import org.json.JSONArray;

public class HistoryActivity extends AppCompatActivity {
    /**
     * Created only when history has entries, so it stays null on the empty-state path.
     */
    private HistoryAdapter historyAdapter;
    private ListView historyList;
    private LinearLayout noHistory;

    ImageView cleanHistory, blackArrow, gift;
    /**
     * Created along with the activity on the main thread, so its posted runnables run there and
     * can touch views.
     */
    Handler handlerAdAnim = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        AdManager.bannerAds(findViewById(R.id.layout_bannerAds));
        AdManager.interstitialShow(1);
        noHistory = findViewById(R.id.noHistory);
        historyList = findViewById(R.id.historyList);
        cleanHistory = findViewById(R.id.cleanHistory);
        blackArrow = findViewById(R.id.blackArrow);
        gift = findViewById(R.id.gift);
        cleanHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearConfirmation();

            }
        });
        blackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        startAdAnim();
        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdManager.interstitialShow(1);
            }
        });

        // getHistoryData parses the stored string on every call. A missing key yields "", which
        // JSONArray rejects, so a fresh install returns an empty array and lands in the else
        // branch.
        if (MyApplication.getHistoryData().length() > 0) {
            historyAdapter = new HistoryAdapter(HistoryActivity.this);
            historyList.setAdapter(historyAdapter);
            historyList.setVisibility(View.VISIBLE);
            noHistory.setVisibility(View.GONE);
        } else {
            historyList.setVisibility(View.GONE);
            noHistory.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Both buttons dismiss the dialog. Only "Clear" changes stored data.
     */
    private void showClearConfirmation() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Clear History");
        alertDialogBuilder.setMessage("Are you sure you want to clear history?");
        alertDialogBuilder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdManager.interstitialShow(1);
                // The list is not refreshed after clearing. The screen closes instead, and
                // reopening it rebuilds from the now-empty array.
                MyApplication.setHistoryData(new JSONArray());
                Toast.makeText(HistoryActivity.this, "History cleared.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing a dialog on a finishing activity can fail with a window-token error, so it is
        // only shown while the activity is still active.
        if (!isFinishing()) {
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }

    /**
     * Each call runs one pulse: scale to 80% around the centre over 500 ms, then reverse once,
     * about 1000 ms in total. It then schedules the next call 2000 ms later, so the icon pulses
     * once every two seconds until the handler is cleared.
     */
    private void startAdAnim() {
        final Animation zoomin = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomin.setDuration(500);

        zoomin.setRepeatCount(1);
        zoomin.setRepeatMode(Animation.REVERSE);

        runOnUiThread(new Runnable() {
            public void run() {
                gift.startAnimation(zoomin);
                handlerAdAnim.postDelayed(new Runnable() {
                    public void run() {
                        HistoryActivity.this.startAdAnim();
                    }
                }, 2000);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, which ends the startAdAnim recursion.
        // Otherwise it would keep the destroyed activity referenced and keep animating its views.
        handlerAdAnim.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Closes directly without the default back handling.
        finish();
    }
}
