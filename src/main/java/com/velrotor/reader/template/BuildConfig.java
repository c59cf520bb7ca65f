package com.velrotor.reader.template;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "be.pellatix.storyreplica";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "story";
  public static final int VERSION_CODE = 2012312828;
  public static final String VERSION_NAME = "19.36.0";
}
