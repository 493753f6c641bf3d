/*
 * Mutable holder for one string of dangerous-app packages. The one-argument constructor or
 * setknownDangerousAppsPackages stores it and getknownDangerousAppsPackages returns it; the
 * no-argument constructor leaves it null until the setter runs.
 */
package com.renvevex.ssamplusapp.container;

public class KnownDangerAppPackagesList {
    public String json_knownDangerousAppsPackages;

    public KnownDangerAppPackagesList() {

    }
    public KnownDangerAppPackagesList(String knownDangerousAppsPackages) {
        json_knownDangerousAppsPackages = knownDangerousAppsPackages;
    }

    public void setknownDangerousAppsPackages(String knownDangerousAppsPackages) {
        json_knownDangerousAppsPackages = knownDangerousAppsPackages;
    }

    public String getknownDangerousAppsPackages() {
        return json_knownDangerousAppsPackages;
    }
}
