/*
 * Mutable holder for one string of root-app packages, filled by the constructor or the setter and
 * returned unchanged by the getter.
 */
package com.renvevex.ssamplusapp.container;

public class KnownRootAppsPackagesList {
    public String knownRootAppsPackages;

    public KnownRootAppsPackagesList() {

    }

    public KnownRootAppsPackagesList(String knownrootapppackages) {
        knownRootAppsPackages = knownrootapppackages;
    }

    /**
     * The parameter carries the json_ prefix while the field does not; the value is stored as
     * given, with no parsing.
     */
    public void setknownRootAppsPackages(String json_knownRootAppsPackages) {
        knownRootAppsPackages = json_knownRootAppsPackages;
    }

    public String getknownRootAppsPackages() {
        return knownRootAppsPackages;
    }
}
