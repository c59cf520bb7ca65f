package be.pellatix.tracking;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "be.pellatix.tracking";
  public static final String BUILD_TYPE = "release";
  public static final boolean E2E_TESTING = false;
}
