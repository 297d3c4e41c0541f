package com.synovia.blackbird;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.synovia.blackbird";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "zx";
    public static final int VERSION_CODE = 555;
    public static final String VERSION_NAME = "5.5.5";
  public static final String STATISTIC_URL ="https://stats.example/InforStatisticService/rest/webservice";
}
