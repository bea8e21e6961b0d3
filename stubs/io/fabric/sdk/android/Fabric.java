// Plain stand-in for Fabric: keeps the kits the app starts with; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Fabric {

    private static volatile Fabric instance;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = Collections.unmodifiableList(kits);
    }

    public static Fabric with(Context context, Kit... kits) {
        Fabric fabric = new Fabric(new ArrayList<>(Arrays.asList(kits)));
        instance = fabric;
        return fabric;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
