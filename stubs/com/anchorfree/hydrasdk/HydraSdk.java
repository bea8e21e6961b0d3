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

/**
 * The country list is a fixed set of five codes here and countries() answers at once, whereas the
 * real SDK asks its backend for the available countries.
 */
public final class HydraSdk {

    private static final String TAG = "HydraSdk";
    private static final String[] COUNTRY_CODES = {"us", "de", "gb", "jp", "nl"};

    private static boolean loggingEnabled;
    private static ClientInfo clientInfo;
    private static String connectedCountry;

    private HydraSdk() {
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    // Records the client info; a new init drops any connection of the previous one.
    public static void init(Context context, ClientInfo info, NotificationConfig notificationConfig,
                            HydraSDKConfig config) {
        if (info == null) {
            throw new IllegalArgumentException("ClientInfo is required");
        }
        clientInfo = info;
        connectedCountry = null;
        log("init: " + info.getBaseUrl() + ", carrier " + info.getCarrierId());
    }

    public static ClientInfo getClientInfo() {
        return clientInfo;
    }

    public static void countries(Callback<List<Country>> callback) {
        if (getClientInfo() == null) {
            callback.failure(new HydraException("Hydra SDK is not initialized"));
            return;
        }
        List<Country> list = new ArrayList<>();
        for (String code : COUNTRY_CODES) {
            list.add(new Country(code));
        }
        callback.success(list);
    }

    public static void startVPN(String country, Callback<String> callback) {
        String error = clientInfo == null ? "Hydra SDK is not initialized"
                : isKnownCountry(country) ? null : "Unknown country: " + country;
        if (error != null) {
            log("startVPN failed: " + error);
            callback.failure(new HydraException(error));
            return;
        }
        connectedCountry = country;
        log("startVPN: connected to " + country);
        callback.success(country);
    }

    public static void stopVPN(CompletableCallback callback) {
        connectedCountry = null;
        log("stopVPN: disconnected");
        callback.complete();
    }

    public static boolean isConnected() {
        return getConnectedCountry() != null;
    }

    public static String getConnectedCountry() {
        return connectedCountry;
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
        if (loggingEnabled) {
            Logger.i(TAG, message);
        }
    }

}
