/*
 * Entry point: builder() returns a new Builder, and request() runs start() from the base builder.
 * A static flag flips on the first request in the process, so the library information strings are
 * read into locals only once.
 */
package com.zalvedor.permission;

public class MCorePermission {
    public static final String TAG = "a";

    private static String versionInfo = "version  \t\t[ 2.0.0.1 ]";
    private static String releaseInfo = "release_date \t[ 2023.01.02 ]";
    private static String nameInfo = "name\t\t\t[ MCore Permission ]";
    private static boolean shown = false;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends BasePermissionBuilder<Builder> {

        public void request() {
            // library information is read only on the first request
            if (!shown) {
                String version = versionInfo;
                String releaseDate = releaseInfo;
                String name = nameInfo;
                shown = !shown;

            }

            // Reached on every request; start() can still throw IllegalArgumentException after the
            // flag has already been set.
            start();
        }
    }
}
