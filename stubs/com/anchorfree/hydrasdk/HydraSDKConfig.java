// Plain stand-in for the Hydra VPN SDK's config object: the app only builds the default one.
package com.anchorfree.hydrasdk;

public final class HydraSDKConfig {

    private HydraSDKConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public HydraSDKConfig build() {
            return new HydraSDKConfig();
        }
    }
}
