// Plain stand-in for the Hydra VPN SDK's country entry: an ISO country code and a server count.
package com.anchorfree.hydrasdk.api.data;

public class Country {

    private final String country;
    private final int servers;

    public Country(String country, int servers) {
        this.country = country;
        this.servers = servers;
    }

    public String getCountry() {
        return country;
    }

    public int getServers() {
        return servers;
    }

    @Override
    public String toString() {
        return "Country{" + country + ", servers=" + servers + "}";
    }
}
