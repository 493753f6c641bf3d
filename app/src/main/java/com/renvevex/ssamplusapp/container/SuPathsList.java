/*
 * Mutable holder for one string of su paths, set by the constructor or setsuPaths and returned
 * unchanged by getsuPaths.
 */
package com.renvevex.ssamplusapp.container;

public class SuPathsList {
    public String json_suPaths;

    public SuPathsList() {

    }
    public SuPathsList(String appsupaths) {
        json_suPaths = appsupaths;
    }

    public void setsuPaths(String json_suPaths) {
        this.json_suPaths = json_suPaths;
    }

    public String getsuPaths() {
        return json_suPaths;
    }
}
