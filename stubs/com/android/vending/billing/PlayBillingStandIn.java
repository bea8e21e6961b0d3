// Plain stand-in for the Play Store billing service: nothing is bought by default (getPurchases
// answers OK with empty lists); only a test's own addPurchase call records a purchase.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * getPurchases ignores the API version, package name and continuation token and never returns a
 * continuation token, so all purchases come in one page, where Google Play may split them over
 * several.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private final Map<String, Purchases> purchasesByType = new HashMap<>();

    public PlayBillingStandIn() {
        purchasesByType.put("inapp", new Purchases());
        purchasesByType.put("subs", new Purchases());
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        Purchases purchases = purchasesByType.get(type);
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, 0);
        bundle.putStringArrayList(ITEM_LIST,
                purchases == null ? new ArrayList<String>() : new ArrayList<>(purchases.skus));
        bundle.putStringArrayList(DATA_LIST,
                purchases == null ? new ArrayList<String>() : new ArrayList<>(purchases.data));
        bundle.putStringArrayList(SIGNATURE_LIST,
                purchases == null ? new ArrayList<String>() : new ArrayList<>(purchases.signatures));
        return bundle;
    }

    // For tests only: records a purchase of sku under type ("inapp" or "subs").
    public synchronized void addPurchase(String type, String sku, String purchaseDataJson) {
        Purchases purchases = purchasesByType.get(type);
        if (purchases == null) {
            throw new IllegalArgumentException("Unknown purchase type: " + type);
        }
        purchases.skus.add(sku);
        purchases.data.add(purchaseDataJson);
        // An empty signature is stored here; Google Play supplies a signature for each purchase
        // data string.
        purchases.signatures.add("");
    }

    private static final class Purchases {
        final ArrayList<String> skus = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        final ArrayList<String> signatures = new ArrayList<>();
    }
}
