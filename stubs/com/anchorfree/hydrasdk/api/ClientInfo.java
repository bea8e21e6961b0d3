// Plain stand-in for the Hydra VPN SDK's client info: keeps the backend url, carrier id,
// app key and captive-portal flag the app sets.
package com.anchorfree.hydrasdk.api;

public final class ClientInfo {

    private final String baseUrl;
    private final String carrierId;
    private final String appKey;
    private final boolean checkCaptive;

    private ClientInfo(Builder builder) {
        baseUrl = builder.baseUrl;
        carrierId = builder.carrierId;
        appKey = builder.appKey;
        checkCaptive = builder.checkCaptive;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public static final class Builder {
        private String baseUrl;
        private String carrierId;
        private String appKey;
        private boolean checkCaptive;

        private Builder() {
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder carrierId(String carrierId) {
            this.carrierId = carrierId;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder checkCaptive(boolean checkCaptive) {
            this.checkCaptive = checkCaptive;
            return this;
        }

        public ClientInfo build() {
            return new ClientInfo(this);
        }
    }
}
