// Plain stand-in for the Hydra VPN SDK's notification settings: keeps the title and the
// connection-lost flag; no notification is shown here.
package com.anchorfree.hydrasdk.vpnservice.connectivity;

public final class NotificationConfig {

    private final String title;
    private final boolean connectionLostEnabled;

    private NotificationConfig(Builder builder) {
        title = builder.title;
        connectionLostEnabled = builder.connectionLostEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getTitle() {
        return title;
    }

    public boolean isConnectionLostEnabled() {
        return connectionLostEnabled;
    }

    public static final class Builder {
        private String title;
        private boolean connectionLostEnabled;

        private Builder() {
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder enableConnectionLost() {
            connectionLostEnabled = true;
            return this;
        }

        public NotificationConfig build() {
            return new NotificationConfig(this);
        }
    }
}
