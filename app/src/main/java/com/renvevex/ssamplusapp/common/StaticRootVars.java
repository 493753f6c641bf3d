/*
 * Keeps the older stack's root-check data as seven static lists, one for each section of the
 * code-21 answer, that last for the whole process. The newer stack keeps its own copy in
 * ResourceLists, so the two are filled and read independently. These plain ArrayLists have no
 * locking.
 */
package com.renvevex.ssamplusapp.common;

import java.util.ArrayList;

import com.renvevex.ssamplusapp.container.AppCheckDBUpdate;
import com.renvevex.ssamplusapp.container.AppCheckDBVersion;
import com.renvevex.ssamplusapp.container.KnownDangerAppPackagesList;
import com.renvevex.ssamplusapp.container.KnownRootAppsPackagesList;
import com.renvevex.ssamplusapp.container.KnownRootCloakingPakeagesList;
import com.renvevex.ssamplusapp.container.PathsThatShouldNotBeWrtiableList;
import com.renvevex.ssamplusapp.container.SuPathsList;

/**
 * Root-check lists of the older stack, filled from the code-21 answer by AdapterRootItem.
 */
public class StaticRootVars {
    public static ArrayList<AppCheckDBVersion> myDBversion = new ArrayList<>();
    public static ArrayList<AppCheckDBUpdate> myDBupdate = new ArrayList<>();
    public static ArrayList<KnownRootAppsPackagesList> myRootlist = new ArrayList<>();
    public static ArrayList<KnownDangerAppPackagesList> myDangerlist = new ArrayList<>();
    public static ArrayList<KnownRootCloakingPakeagesList> myCloakinglist = new ArrayList<>();
    public static ArrayList<SuPathsList> mySulist = new ArrayList<>();
    public static ArrayList<PathsThatShouldNotBeWrtiableList> myWrtiablelist = new ArrayList<>();
}
