// Plain stand-in for the Hydra VPN SDK's logger: keeps the app's LogDelegate and passes the
// stand-in's own log lines to it (dropped while no delegate is set).
package com.anchorfree.hydrasdk.utils;

public final class Logger {

    private static volatile LogDelegate delegate;

    private Logger() {
    }

    public static void setLogDelegate(LogDelegate logDelegate) {
        delegate = logDelegate;
    }

    public static void i(String tag, String message) {
        LogDelegate d = delegate;
        if (d != null) {
            d.i(tag, message);
        }
    }
}
