// Plain stand-in for Fabric's Kit base class: nothing is sent anywhere.
package io.fabric.sdk.android;

public abstract class Kit {
}
