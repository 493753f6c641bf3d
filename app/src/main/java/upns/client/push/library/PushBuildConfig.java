/*
 * Holds fixed build constants for the push library: a release build of the fcm flavor with debug
 * off, version code 1 and version name 1.0.0.
 */
package upns.client.push.library;

public final class PushBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "m.client.push.library";
  @Deprecated
  public static final String APPLICATION_ID = "m.client.push.library";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fcm";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
