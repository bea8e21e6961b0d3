// Plain stand-in for the Hydra VPN SDK's log sink interface: the app routes the SDK's log lines to android.util.Log.
package com.anchorfree.hydrasdk.utils;

public interface LogDelegate {

    void d(String tag, String message);

    void v(String tag, String message);

    void i(String tag, String message);

    void e(String tag, String message);

    void w(String tag, String message);

    void w(String tag, String message, Throwable throwable);

    void e(String tag, String message, Throwable throwable);
}
