package com.ralledor.free.ui.vpn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.vpnx.xvpn2022";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 215;
  public static final String VERSION_NAME = "1.2";
  // Fields from build type: release
  public static final String TIMESTAMP = "1673973707714L";
}
