// Plain stand-in for the Hydra VPN SDK: a VPN service can't run here; keeps the state the calls set
// (client info of the last init, connected country) and answers callbacks synchronously.
package com.anchorfree.hydrasdk;

import android.content.Context;

import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.callbacks.CompletableCallback;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.utils.Logger;
import com.anchorfree.hydrasdk.vpnservice.connectivity.NotificationConfig;

import java.util.ArrayList;
import java.util.List;

public final class HydraSdk {

    private static final String TAG = "HydraSdk";
    private static final String[] COUNTRY_CODES = {"us", "de", "gb", "jp", "nl"};
    private static final int[] SERVER_COUNTS = {4, 3, 2, 2, 2};
    private static final Object LOCK = new Object();

    private static boolean loggingEnabled;
    private static ClientInfo clientInfo;
    private static String connectedCountry;

    private HydraSdk() {
    }

    public static void setLoggingEnabled(boolean enabled) {
        synchronized (LOCK) {
            loggingEnabled = enabled;
        }
    }

    // Records the client info; a new init drops any connection of the previous one.
    public static void init(Context context, ClientInfo info, NotificationConfig notificationConfig,
                            HydraSDKConfig config) {
        if (info == null) {
            throw new IllegalArgumentException("ClientInfo is required");
        }
        synchronized (LOCK) {
            clientInfo = info;
            connectedCountry = null;
        }
        log("init: " + info);
    }

    public static ClientInfo getClientInfo() {
        synchronized (LOCK) {
            return clientInfo;
        }
    }

    public static void countries(Callback<List<Country>> callback) {
        if (getClientInfo() == null) {
            callback.failure(new HydraException("Hydra SDK is not initialized"));
            return;
        }
        List<Country> list = new ArrayList<>();
        for (int i = 0; i < COUNTRY_CODES.length; i++) {
            list.add(new Country(COUNTRY_CODES[i], SERVER_COUNTS[i]));
        }
        callback.success(list);
    }

    public static void startVPN(String country, Callback<String> callback) {
        String error = null;
        synchronized (LOCK) {
            if (clientInfo == null) {
                error = "Hydra SDK is not initialized";
            } else if (!isKnownCountry(country)) {
                error = "Unknown country: " + country;
            } else {
                connectedCountry = country;
            }
        }
        if (error != null) {
            warn("startVPN failed: " + error);
            callback.failure(new HydraException(error));
            return;
        }
        log("startVPN: connected to " + country);
        callback.success(country);
    }

    public static void stopVPN(CompletableCallback callback) {
        synchronized (LOCK) {
            connectedCountry = null;
        }
        log("stopVPN: disconnected");
        callback.complete();
    }

    public static boolean isConnected() {
        return getConnectedCountry() != null;
    }

    public static String getConnectedCountry() {
        synchronized (LOCK) {
            return connectedCountry;
        }
    }

    private static boolean isKnownCountry(String country) {
        for (String code : COUNTRY_CODES) {
            if (code.equals(country)) {
                return true;
            }
        }
        return false;
    }

    private static void log(String message) {
        if (isLoggingEnabled()) {
            Logger.i(TAG, message);
        }
    }

    private static void warn(String message) {
        if (isLoggingEnabled()) {
            Logger.w(TAG, message);
        }
    }

    private static boolean isLoggingEnabled() {
        synchronized (LOCK) {
            return loggingEnabled;
        }
    }
}
