/*
 * Hosts the three-tab main screen (network report, VPN network, settings) in a ViewPager. The
 * selected tab icon is tinted orange, the others light gray, and the toolbar title changes to
 * match the tab. Fragments get handlerToolbarTxt through the pager adapter and can replace the
 * title by sending a message with what == 10 and a text obj. Startup also prepares ads,
 * notification channels and the summary database, then binds to the Play billing service. Once
 * connected, it copies in-app purchase and subscription state into MyApplication's preference
 * flags, which the rest of the app reads. Back shows an exit ad dialog.
 */
package com.bravoria.internet.speedmeter.vpn.free.Activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoria.internet.speedmeter.vpn.free.Adapter.ViewPagerAdapter;
import com.bravoria.internet.speedmeter.vpn.free.Advertize.ExitAdDialog;
import com.bravoria.internet.speedmeter.vpn.free.Advertize.LoadAds;
import com.bravoria.internet.speedmeter.vpn.free.MyApplication;
import com.bravoria.internet.speedmeter.vpn.free.NetworkSpeedReport.NotificationUtils;
import com.bravoria.internet.speedmeter.vpn.free.R;
import com.bravoria.internet.speedmeter.vpn.free.Utils.AdManager;
import com.bravoria.internet.speedmeter.vpn.free.Utils.SummaryReportDatabase;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView toobarTxt;
    ImageView vpnHistory, gift;
    /**
     * Public and handed to the ViewPagerAdapter so pages can set the title. Messages other than
     * what == 10 are ignored.
     */
    public Handler handlerToolbarTxt;
    Handler handlerAdAnim = new Handler();
    /**
     * Icon order follows tab positions 0, 1, 2.
     */
    final int tabList[] = {R.drawable.ic_network_report, R.drawable.ic_vpn_network, R.drawable.ic_settings};
    /**
     * Holds the last title received through handlerToolbarTxt.
     */
    String toolTxt = "NETWORK REPORT";
    private ExitAdDialog exitAdDialog;

    /**
     * Used only to read the SKU constants, which are instance fields of MyApplication.
     */
    private MyApplication myData = MyApplication.getInstance();
    /**
     * Null until the billing service connects. Both purchase checks run only from
     * onServiceConnected, so they always see it set.
     */
    private IInAppBillingService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        exitAdDialog = new ExitAdDialog(this);
        new LoadAds(this).RateAppDialog(6);

        // Setup runs only while AdManager holds no context yet, so a recreated MainActivity does
        // not repeat it.
        if (AdManager.context == null) {
            new AdManager(this);
            AdManager.interstitialAds();
        }

        handlerToolbarTxt = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 10) {
                    toolTxt = msg.obj.toString();
                    toobarTxt.setText(toolTxt);
                }
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing here.
                return false;
            }
        });


        // Notification channels exist only from Android 8.0 (API 26), so older releases skip this
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new NotificationUtils(this).createChannels();
        }
        new SummaryReportDatabase(this);

        tabLayout = findViewById(R.id.tabLayout);
        toobarTxt = findViewById(R.id.toobarTxt);
        viewPager = findViewById(R.id.viewPager);
        vpnHistory = findViewById(R.id.vpnHistory);
        gift = findViewById(R.id.gift);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), this, handlerToolbarTxt));
        // There are only three pages, so a limit of 3 keeps every fragment alive and switching
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Icons are set after setupWithViewPager, because that call rebuilds the tabs from the
        // adapter and would drop icons set earlier.
        tabLayout.getTabAt(0).setIcon(tabList[0]);
        tabLayout.getTabAt(1).setIcon(tabList[1]);
        tabLayout.getTabAt(2).setIcon(tabList[2]);
        int bgColor = ContextCompat.getColor(this, R.color.colorLightGray);
        tabLayout.getTabAt(0).getIcon().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        startAdAnim();
        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdManager.interstitialShow(1);

            }
        });
        vpnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, HistoryActivity.class));
            }
        });


        // Extending ViewPagerOnTabSelectedListener makes each super call move the pager. That is
        // why the switch below reads the new position from viewPager.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);


                int bgColor = ContextCompat.getColor(MainActivity.this, R.color.colorOrange);
                tab.getIcon().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);

                String toolbarText = "NETWORK REPORT";

                // The history button is shown only on the VPN tab (position 1) and hidden on the
                // other two.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        toolbarText = "NETWORK REPORT";
                        toobarTxt.setText(toolbarText);
                        vpnHistory.setVisibility(View.GONE);
                        break;
                    case 1:
                        toolbarText = "VPN NETWORK";
                        toobarTxt.setText(toolbarText);
                        vpnHistory.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        toolbarText = "SETTING";
                        toobarTxt.setText(toolbarText);
                        vpnHistory.setVisibility(View.GONE);
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                int bgColor = ContextCompat.getColor(MainActivity.this, R.color.colorLightGray);
                tab.getIcon().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });


        // Binder callbacks arrive on the main thread. Disconnection is ignored, and mService keeps
        // its last value.
        ServiceConnection mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                checkRemoveAdsPurchased();
                checkSubscription();
            }
        };


        // Since Android 5 an implicit service intent is rejected, so the Play Store package is set
        // explicitly. Any exception from binding is caught and only logged, and the purchase
        // checks then never run.
        try {
            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkRemoveAdsPurchased() {
        try {
            // Billing API version 3, type "inapp", with a null continuation token, so only the
            // first page of owned product IDs is read.
            ArrayList<String> purchaseDataList = mService.getPurchases(3, getPackageName(), "inapp", null)
                    .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            JSONArray result = new JSONArray(purchaseDataList);
            try {
                for (int i = 0; i < result.length(); i++) {
                    String sku = result.getString(i);
                    // The comparison ignores case. A match only ever sets the flag to true; when
                    // nothing matches, the stored value is left as it was.
                    if (sku.equalsIgnoreCase(myData.REMOVEADS_SKU)) {
                        MyApplication.setRemoveAdsPurchased(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed entry clears the remove-ads flag.
                MyApplication.setRemoveAdsPurchased(false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads active subscriptions. On the first match it stores subscribed, plan type, remove-ads
     * and purchase time, then stops.
     */
    private void checkSubscription() {
        Bundle bundle;
        try {
            bundle = mService.getPurchases(3, getPackageName(), "subs", null);
            ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            // The entry at index i of this list is the JSON purchase record for product i of the
            // first list, which is why both are indexed by i below.
            ArrayList<String> skuDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> dataSigList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            System.out.println("IABHELPER BUNDLE RESP::::" + purchaseDataList + ":::" + skuDataList + "::::" + dataSigList);
            // If either list is null or empty, the subscription fields are cleared while the
            // remove-ads flag is left alone.
            if (purchaseDataList != null && purchaseDataList.size() > 0 && skuDataList != null && skuDataList.size() > 0) {
                JSONArray result = new JSONArray(purchaseDataList);
                try {
                    // Purchases are scanned from last to first, and SKUs from the longest plan
                    // down. Example: items ["vpn1month","vpn12month"] check i=1 first, match
                    // "vpn12month" at j=2, and store that type with purchaseTime from data entry
                    // 1.
                    for (int i = result.length() - 1; i >= 0; i--) {
                        for (int j = myData.INAPP_SKUS.length - 1; j >= 0; j--) {
                            String sku = result.getString(i);
                            if (sku.equalsIgnoreCase(myData.INAPP_SKUS[j])) {
                                JSONObject jo = new JSONObject(skuDataList.get(i).toString());
                                MyApplication.setSubscribed(true);
                                MyApplication.setSubscriptionType(myData.INAPP_SKUS[j]);
                                MyApplication.setRemoveAdsPurchased(true);
                                MyApplication.setSubscriptionPurchaseTime(jo.getLong("purchaseTime"));
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.setSubscribed(false);
                    MyApplication.setSubscriptionType("");
                    MyApplication.setSubscriptionPurchaseTime(0);
                }
            } else {
                MyApplication.setSubscribed(false);
                MyApplication.setSubscriptionType("");
                MyApplication.setSubscriptionPurchaseTime(0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same self-rescheduling pulse as the history screen: 500 ms down and back, repeated every
     * 2000 ms.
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
                        MainActivity.this.startAdAnim();
                    }
                }, 2000);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only work posted with that same Handler object as its token is removed. Anything posted
        // without that token keeps running.
        MyApplication.handlerLoading.removeCallbacksAndMessages(MyApplication.handlerLoading);
        MyApplication.handlerAds.removeCallbacksAndMessages(MyApplication.handlerAds);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerAdAnim.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // If the exit dialog throws, default back handling closes the activity instead.
        try {
            exitAdDialog.show_exit_dialog();
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

}
