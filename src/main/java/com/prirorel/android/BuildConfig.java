package com.prirorel.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evogames.slavsforvk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vk";
  public static final int VERSION_CODE = 15597;
  public static final String VERSION_NAME = "1.15.2";
}
