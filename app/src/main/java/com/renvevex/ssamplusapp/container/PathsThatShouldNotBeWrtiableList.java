/*
 * Mutable holder for one string of paths that are checked for write access. It is set by the
 * one-argument constructor or setpathsThatShouldNotBeWrtiable and returned by the getter. The
 * no-argument constructor leaves it null, and the value is not split or parsed here.
 */
package com.renvevex.ssamplusapp.container;

public class PathsThatShouldNotBeWrtiableList {
    public String json_pathsThatShouldNotBeWrtiable;

    public PathsThatShouldNotBeWrtiableList() {

    }
    public PathsThatShouldNotBeWrtiableList(String paths) {
        json_pathsThatShouldNotBeWrtiable = paths;
    }

    public void setpathsThatShouldNotBeWrtiable(String pathsThatShouldNotBeWrtiable) {
        json_pathsThatShouldNotBeWrtiable = pathsThatShouldNotBeWrtiable;
    }

    public String getpathsThatShouldNotBeWrtiable() {
        return json_pathsThatShouldNotBeWrtiable;
    }
}
