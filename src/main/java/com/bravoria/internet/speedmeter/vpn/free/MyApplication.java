/*
 * Application object that keeps process-wide state. Static getters and setters back subscription,
 * remove-ads, rating and history data in the "SmartCamera" preferences file. Startup sets up crash
 * reporting and a default font. It also initialises the Hydra VPN SDK, reading host and carrier
 * from a second preferences file. The static sharedPreferences and editor are assigned in
 * onCreate, so every static accessor works only after the application has been created.
 * setNewHostAndCarrier stores new overrides and initialises the SDK again with them.
 */
package com.bravoria.internet.speedmeter.vpn.free;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bravoria.internet.speedmeter.vpn.free.Utils.TypefaceUtil;
import com.anchorfree.hydrasdk.HydraSDKConfig;
import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.utils.LogDelegate;
import com.anchorfree.hydrasdk.utils.Logger;
import com.anchorfree.hydrasdk.vpnservice.connectivity.NotificationConfig;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyApplication extends Application {
    /**
     * checkSubscription walks this array from the end, so when several plans match, the 12-month
     * plan wins over 6 and 1 month.
     */
    public final String[] INAPP_SKUS = {"vpn1month", "vpn6month", "vpn12month"};
    public final String REMOVEADS_SKU = "vpnadfree99";
    /**
     * Set to the running application in onCreate and returned by getInstance.
     */
    private static MyApplication myData;
    /**
     * Shared across activities. MainActivity.onStop removes the work on these handlers that is
     * tagged with the handler itself.
     */
    public static Handler handlerAds = new Handler();
    public static Handler handlerLoading = new Handler();
    public static boolean pingStart = false;

    public static final String flickerApi = "https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=72157699903545254&user_id=000000000%40N00&extras=description%2Curl_s%2C+url_m%2C+url_o&format=json&nojsoncallback=1";
    /**
     * Null until onCreate runs. Calling any static accessor earlier throws a NullPointerException.
     */
    static SharedPreferences sharedPreferences;
    final static String PREF_NAME = "SmartCamera";

    public List<Country> countries;

    public static MyApplication getInstance() {
        if (myData == null)
            myData = new MyApplication();
        return myData;
    }

    /**
     * One editor is shared by all setters. Each commit writes synchronously to disk on the calling
     * thread.
     */
    static SharedPreferences.Editor editor;

    public static boolean isSubscribed() {
        return sharedPreferences.getBoolean("isSubscribed", false);
    }

    public static void setSubscribed(boolean isSubscribed) {

        editor.putBoolean("isSubscribed", isSubscribed);
        editor.commit();
    }

    public static boolean isRemoveAdsPurchased() {
        return sharedPreferences.getBoolean("isRemoveAdsPurchased", false);
    }

    public static void setRemoveAdsPurchased(boolean isRemoveAdsPurchased) {
        editor.putBoolean("isRemoveAdsPurchased", isRemoveAdsPurchased);
        editor.commit();
    }

    public static String getSubscriptionType() {
        return sharedPreferences.getString("subscriptionType", "");
    }

    public static void setSubscriptionType(String subscriptionType) {
        editor.putString("subscriptionType", subscriptionType);
        editor.commit();
    }

    public static long getSubscriptionPurchaseTime() {
        return sharedPreferences.getLong("purchaseTime", 0);
    }

    public static void setSubscriptionPurchaseTime(long purchaseTime) {
        editor.putLong("purchaseTime", purchaseTime);
        editor.commit();
    }

    /**
     * A missing key gives "", which JSONArray rejects, so both a fresh install and corrupt data
     * return an empty array.
     */
    public static JSONArray getHistoryData() {
        try {
            return new JSONArray(sharedPreferences.getString("historyData", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * The whole list is rewritten as one string on every call.
     */
    public static void setHistoryData(JSONArray historyData) {

        String json = historyData.toString();
        editor.putString("historyData", json);
        editor.commit();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        myData = this;
        Fabric.with(this, new Crashlytics());
        TypefaceUtil.setDefaultFont(getApplicationContext(), "SERIF", "ProximaNovaSoft-Medium_5.otf");

        // These two must be assigned before any static getter or setter is used.
        sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        editor = sharedPreferences.edit();

        initHydraSdk();

    }

    public static boolean isRatedApp() {
        return sharedPreferences.getBoolean("RatedApp", false);
    }

    public static void setRatedApp(boolean status) {
        editor.putBoolean("RatedApp", status).commit();
    }

    /**
     * Host and carrier come from the SDK preferences file and fall back to BuildConfig defaults.
     * The application id serves as the app key, and captive-portal checking is enabled.
     */
    public void initHydraSdk() {
        SharedPreferences prefs = getPrefs();

        ClientInfo info = ClientInfo.newBuilder()
                .baseUrl(prefs.getString(BuildConfig.STORED_HOST_URL_KEY, BuildConfig.BASE_HOST))
                .carrierId(prefs.getString(BuildConfig.STORED_CARRIER_ID_KEY, BuildConfig.BASE_CARRIER_ID))
                .appKey(BuildConfig.APPLICATION_ID)
                .checkCaptive(true).build();

        // The SDK's notification uses the app name as its title and also reports when the
        // connection is lost.
        NotificationConfig notificationConfig = NotificationConfig.newBuilder()
                .title(getResources().getString(R.string.app_name))
                .enableConnectionLost().build();

        // Every SDK log level is forwarded unchanged to android.util.Log with the same tag and
        // message.
        HydraSdk.setLoggingEnabled(true);
        Logger.setLogDelegate(new LogDelegate() {
            @Override
            public void d(String s, String s1) {
                Log.d(s, s1);
            }

            @Override
            public void v(String s, String s1) {
                Log.v(s, s1);
            }

            @Override
            public void i(String s, String s1) {
                Log.i(s, s1);
            }

            @Override
            public void e(String s, String s1) {
                Log.e(s, s1);
            }

            @Override
            public void w(String s, String s1) {
                Log.w(s, s1);
            }

            @Override
            public void w(String s, String s1, Throwable throwable) {
                Log.w(s, s1, throwable);
            }

            @Override
            public void e(String s, String s1, Throwable throwable) {
                Log.e(s, s1, throwable);
            }
        });


        HydraSdk.init(this,
                info,
                notificationConfig,
                HydraSDKConfig.newBuilder().build());
    }

    /**
     * An empty or null value removes its key, so initHydraSdk falls back to the BuildConfig
     * default. Example: ("", "abc") uses the default host with carrier "abc". Because apply()
     * updates memory at once, the re-init below already sees the new values.
     */
    public void setNewHostAndCarrier(final String baseHost, final String carrierId) {
        SharedPreferences prefs = getPrefs();

        if (TextUtils.isEmpty(baseHost)) {
            prefs.edit().remove(BuildConfig.STORED_HOST_URL_KEY).apply();
        } else {
            prefs.edit().putString(BuildConfig.STORED_HOST_URL_KEY, baseHost).apply();
        }

        if (TextUtils.isEmpty(carrierId)) {
            prefs.edit().remove(BuildConfig.STORED_CARRIER_ID_KEY).apply();
        } else {
            prefs.edit().putString(BuildConfig.STORED_CARRIER_ID_KEY, carrierId).apply();
        }

        initHydraSdk();
    }

    /**
     * A separate file named by BuildConfig.SHARED_PREFS, distinct from the "SmartCamera" file used
     * by the static accessors.
     */
    public SharedPreferences getPrefs() {
        return getSharedPreferences(BuildConfig.SHARED_PREFS, MODE_PRIVATE);
    }

}
