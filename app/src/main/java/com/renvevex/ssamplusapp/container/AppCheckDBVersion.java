/*
 * Mutable holder for one version string, stored by the one-argument constructor or
 * setdbinfoversion and returned by getappcheckdbversion; it stays null after the no-argument
 * constructor.
 */
package com.renvevex.ssamplusapp.container;

public class AppCheckDBVersion {
    public String json_appcheckdbversion;

    public AppCheckDBVersion() {

    }
    public AppCheckDBVersion(String appcheckdbversion) {
        json_appcheckdbversion = appcheckdbversion;
    }

    public void setdbinfoversion(String appcheckdbversion) {
        json_appcheckdbversion = appcheckdbversion;
    }

    public String getappcheckdbversion() {
        return json_appcheckdbversion;
    }
}
