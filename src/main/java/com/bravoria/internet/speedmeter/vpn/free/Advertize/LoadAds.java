/*
 * Keeps a start counter in the private "LoadAds" preferences and, once that counter reaches the
 * threshold the caller passes, shows a rate dialog until MyApplication reports the app as rated.
 * The Rate button opens the store page for this package.
 */
package com.bravoria.internet.speedmeter.vpn.free.Advertize;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.bravoria.internet.speedmeter.vpn.free.MyApplication;

/**
 * Counts the app's starts and asks the user to rate the app once enough of them have passed.
 */
public class LoadAds {
    Context context;

    public LoadAds(Context context) {
        this.context = context;
    }

    public void RateAppDialog(int startCount) {
        SharedPreferences prefs = context.getSharedPreferences("LoadAds", Context.MODE_PRIVATE);
        // The counter is raised and saved on every call, before the check, so with startCount 3
        // the first two calls return early and the third and every later one show the dialog.
        int starts = prefs.getInt("appStarts", 0) + 1;
        prefs.edit().putInt("appStarts", starts).apply();
        if (starts < startCount || MyApplication.isRatedApp()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rated flag is set before the store opens, so the dialog stays away
                        // from then on, even if the user backs out of the store.
                        MyApplication.setRatedApp(true);
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // Web page fallback for a device with no app that handles the market:
                            // scheme.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
