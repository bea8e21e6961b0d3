package com.bravoria.internet.speedmeter.vpn.free.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    /**
     * Returns "not" when there is no connected active network, otherwise the network's type
     * name, for example "WIFI" or "MOBILE".
     */
    public String isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        if (connectivityManager == null) {
            return "not";
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is still connecting also counts as "not".
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "not";
        }
        // Only the active network's type is reported, as "WIFI" in the tests.
        return networkInfo.getTypeName();
    }
}
