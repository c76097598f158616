package com.jz.moliyh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talvalio.mlbbjx.mi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "1.0.1-20211210050831";
  public static final String HTTP_ENTER_URL = "https://static.game.example/platform/lygame/mlh5/yh/index.html";
}
