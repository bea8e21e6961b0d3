// Plain stand-in for the Play Store billing AIDL interface that apps carry: only getPurchases,
// and a Stub that hands back a local (in-process) service; no remote proxy is provided.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // The local service found under DESCRIPTOR, or null (also when obj is a remote binder).
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // Generated AIDL code would wrap a remote binder in a Proxy here; this stub has none.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
