/*
 * Registers one low-importance notification channel under CHANNEL_ID, named after the app, through
 * the system NotificationManager reached via the wrapped context.
 */
package com.bravoria.internet.speedmeter.vpn.free.NetworkSpeedReport;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.bravoria.internet.speedmeter.vpn.free.R;

/**
 * Creates the app's notification channel (Android O and later).
 */
public class NotificationUtils extends ContextWrapper {
    public static final String CHANNEL_ID = "com.bravoria.internet.speedmeter.vpn.free.CHANNEL";

    public NotificationUtils(Context base) {
        super(base);
    }

    /**
     * TargetApi only quiets lint; NotificationChannel exists from Android O, so callers must check
     * the SDK level first.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void createChannels() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }
}
