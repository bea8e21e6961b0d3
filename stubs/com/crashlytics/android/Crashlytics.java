// Plain stand-in for the Crashlytics kit: crash reports are not collected or sent anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
