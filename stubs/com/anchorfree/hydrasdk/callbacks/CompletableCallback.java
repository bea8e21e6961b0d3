// Plain stand-in for the Hydra VPN SDK's no-result callback.
package com.anchorfree.hydrasdk.callbacks;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public interface CompletableCallback {

    void complete();

    void error(HydraException e);
}
