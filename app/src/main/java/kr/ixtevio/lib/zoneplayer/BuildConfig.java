package kr.ixtevio.lib.zoneplayer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "kr.ixtevio.lib.zoneplayer";
  public static final String BUILD_TYPE = "release";
}
