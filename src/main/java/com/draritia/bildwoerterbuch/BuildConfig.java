package com.draritia.bildwoerterbuch;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.draritia.bildwoerterbuch_fr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "de_fr";
  public static final int VERSION_CODE = 355;
  public static final String VERSION_NAME = "1.4.0";
  public static final String APPCENTER_APP_ID = "APPCENTER_APP_ID_PLACEHOLDER";
  public static final String API_BASE = "https://api-host.example/";
  public static final String API_END_POINT = "api/v1/chapter/de/fr";
  public static final String API_URL = "https://api-host.example/api/v1/chapter/de/fr";
  public static final String API_USER = "api";
  public static final String API_PASSWORD = "API_PASSWORD_PLACEHOLDER";
  public static final String PUBLIC_RSA_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqdgFHa0Rgvw3StS2JDZG+h2qLpw5p7Yat269GcUZt44gC8zc6exRoRbKNW3pbRG4+ni77rjmGH+l8z51fHu18hhUDqrg5HhplBepVQUPnJFNFRm/jTFCIYZ9NNkbfm2M57b9a0Dvafdcprl/Bm6xop56PAOTQxLBH16uuZaOsqayX8phLtabmgJQrmrHZx9+DgUgUQH/73mFdbPMuX4gOXIQrzv8w8GUroy0ZgRHbMySbqaDtLLWLoSFR0Be4lcDd3Y/gAqEOJSdDRgHtP1HgDuWB6kR8wsJmhlx48Vm0x4XJPUqiP24VrJgVrRHaEbRK0Oho0GWE7UZuDWx/tNvEwIDAQAB";
}
