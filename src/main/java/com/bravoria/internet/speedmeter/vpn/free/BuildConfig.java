package com.bravoria.internet.speedmeter.vpn.free;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.bravoria.internet.speedmeter.vpn.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.1.6";
  public static final String BASE_OAUTH_METHOD = "anonymous";
  public static final String STORED_CARRIER_ID_KEY = "com.bravoria.internet.speedmeter.vpn.free.CARRIER_ID_KEY";
  public static final String STORED_HOST_URL_KEY = "com.bravoria.internet.speedmeter.vpn.free.STORED_HOST_KEY";
  public static final String BASE_HOST = "https://backend.northghost.com";
  public static final String SHARED_PREFS = "NORTHGHOST_SHAREDPREFS";
  public static final String BASE_CARRIER_ID = "YOUR_CARRIER_ID";
}
