// Plain stand-in for Fabric: the app starts it with its kits; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        // Kits are ignored here; real Fabric initializes them.
        return new Fabric();
    }
}
