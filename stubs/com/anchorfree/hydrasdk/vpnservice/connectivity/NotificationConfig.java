// Plain stand-in for the Hydra VPN SDK's notification settings: no VPN runs here, so no
// notification is shown.
package com.anchorfree.hydrasdk.vpnservice.connectivity;

public final class NotificationConfig {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder title(String title) {
            return this;
        }

        public Builder enableConnectionLost() {
            return this;
        }

        public NotificationConfig build() {
            return new NotificationConfig();
        }
    }
}
