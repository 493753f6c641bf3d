/*
 * Mutable holder for one update string. The one-argument constructor or setdbupdate stores it and
 * getappcheckdbupdate returns it; the no-argument constructor leaves it null.
 */
package com.renvevex.ssamplusapp.container;

public class AppCheckDBUpdate {
    public String json_appcheckdbversion;
    public String json_appcheckdbupdate;

    public AppCheckDBUpdate() {

    }
    public AppCheckDBUpdate(String appcheckdbupdate) {
        json_appcheckdbupdate = appcheckdbupdate;
    }

    public void setdbupdate(String appcheckdbupdate) {
        json_appcheckdbupdate = appcheckdbupdate;
    }

    public String getappcheckdbupdate() {
        return json_appcheckdbupdate;
    }
}
