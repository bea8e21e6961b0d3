/*
 * Builds and shows a two-button confirmation dialog on the given activity each time
 * show_exit_dialog runs; nothing but the activity is kept between calls.
 */
package com.bravoria.internet.speedmeter.vpn.free.Advertize;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Asks before leaving the app: Exit finishes the activity, Cancel stays.
 */
public class ExitAdDialog {
    Activity activity;

    public ExitAdDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * A new dialog is built on every call, so calling this twice stacks two dialogs.
     */
    public void show_exit_dialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Do you want to exit?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Finishing closes only this activity; the dialog is dismissed first so it
                        // is not left on a closing window.
                        activity.finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
