package com.zalvilor.android.browser;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.privatebrowser.incognito.securebrowsing";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gp";
  public static final int VERSION_CODE = 118120720;
  public static final String VERSION_NAME = "v1.1.4.00";
  public static final String GIT_COMMIT = "ce358aca32";
  public static final boolean IS_TEST_BUILD = false;
  public static final boolean IS_STAGING_BUILD = false;
  public static final String FEEDS_API_URL = "http://feedsapi.example";
  public static final String PLATFORM_API_URL = "http://platform.example";
  public static final String PRODUCT_NAME = "privacy_browser";
  public static final String COPYRIGHT_YEAR = "2018";
  public static final String ENCODED_CONFIG_VALUE = "1000022P+S3GS1TDB3P6N52s/GTg==";
}
