package dk.velrotor.my_downloads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "dk.velrotor.my_downloads";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2012312828-8-g5cdcc6df";
  public static final String BRANCH = "19.36.0-release";
}
