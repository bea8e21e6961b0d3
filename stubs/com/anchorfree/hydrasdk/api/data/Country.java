// Plain stand-in for the Hydra VPN SDK's country entry: an ISO country code.
package com.anchorfree.hydrasdk.api.data;

public class Country {

    private final String country;

    public Country(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }
}
