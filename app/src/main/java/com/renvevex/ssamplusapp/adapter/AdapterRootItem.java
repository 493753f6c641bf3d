/*
 * Fills the static lists in StaticRootVars from data given as JSON arrays and strings. Each public
 * Add method first clears its target list and then appends one wrapper object per entry, so every
 * call replaces that list's contents instead of merging with it. Private helpers build one wrapper
 * per string and add it.
 */
package com.renvevex.ssamplusapp.adapter;

import com.renvevex.ssamplusapp.common.StaticRootVars;
import com.renvevex.ssamplusapp.container.AppCheckDBUpdate;
import com.renvevex.ssamplusapp.container.AppCheckDBVersion;
import com.renvevex.ssamplusapp.container.KnownDangerAppPackagesList;
import com.renvevex.ssamplusapp.container.KnownRootAppsPackagesList;
import com.renvevex.ssamplusapp.container.KnownRootCloakingPakeagesList;
import com.renvevex.ssamplusapp.container.PathsThatShouldNotBeWrtiableList;
import com.renvevex.ssamplusapp.container.SuPathsList;

import org.json.JSONArray;
import org.json.JSONException;

public class AdapterRootItem {

    /**
     * After a successful call each of the two lists holds exactly one entry. Because the lists are
     * cleared first, a null argument throws NullPointerException at toString() after both have
     * already been emptied.
     */
    public static void AddAppCheckDBList(String Version, String update) throws JSONException {
        StaticRootVars.myDBversion.clear();
        StaticRootVars.myDBupdate.clear();
        appcheckDBversion_addlist(Version.toString());
        appcheckDBupdateaddlist(update.toString());

    }

    private static void appcheckDBversion_addlist(String item  ){
        AppCheckDBVersion app = new AppCheckDBVersion(item);
        StaticRootVars.myDBversion.add(app);
    }

    private static void appcheckDBupdateaddlist(String item  ){
        AppCheckDBUpdate app = new AppCheckDBUpdate(item);
        StaticRootVars.myDBupdate.add(app);
    }


    /**
     * Entries keep the order of the JSON array. If getString() throws JSONException partway
     * through, the exception escapes and the list keeps only the entries added before the failing
     * index.
     */
    public static void AddRootList(JSONArray item)  throws JSONException{

        StaticRootVars.myRootlist.clear();

        for(int i=0;i<item.length();i++){

            rootlist_addlist(item.getString(i));

        }
    }

    /**
     * The wrapper is added before its setter is called; since the list holds the same object
     * reference, the value set afterwards is still visible through the list.
     */
    private static void rootlist_addlist(String item  ){
        KnownRootAppsPackagesList app = new KnownRootAppsPackagesList(item);
        StaticRootVars.myRootlist.add(app);
        app.setknownRootAppsPackages(item);
    }


    /**
     * Same replace-then-fill rule as AddRootList, targeting StaticRootVars.myDangerlist; an empty
     * array leaves that list empty.
     */
    public static void AddDangerList(JSONArray item)  throws JSONException{

        StaticRootVars.myDangerlist.clear();

        for(int i=0;i<item.length();i++){

            dangerlist_addlist(item.getString(i));

        }
    }

    private static void dangerlist_addlist(String item  ){
        KnownDangerAppPackagesList app = new KnownDangerAppPackagesList(item);
        StaticRootVars.myDangerlist.add(app);
        app.setknownDangerousAppsPackages(item);
    }


    /**
     * Same replace-then-fill rule, targeting StaticRootVars.myCloakinglist.
     */
    public static void AddCloakingList(JSONArray item)  throws JSONException{

        StaticRootVars.myCloakinglist.clear();

        for(int i=0;i<item.length();i++){

            cloakinglist_addlist(item.getString(i));

        }
    }

    private static void cloakinglist_addlist(String item  ){
        KnownRootCloakingPakeagesList app = new KnownRootCloakingPakeagesList(item);
        StaticRootVars.myCloakinglist.add(app);
        app.setknownRootCloakingPackages(item);
    }


    /**
     * Same replace-then-fill rule, targeting StaticRootVars.mySulist.
     */
    public static void AddSuList(JSONArray item)  throws JSONException{

        StaticRootVars.mySulist.clear();

        for(int i=0;i<item.length();i++){

            sulist_addlist(item.getString(i));

        }
    }

    private static void sulist_addlist(String item  ){
        SuPathsList app = new SuPathsList(item);
        StaticRootVars.mySulist.add(app);
        app.setsuPaths(item);
    }


    /**
     * Same replace-then-fill rule, targeting StaticRootVars.myWrtiablelist.
     */
    public static void AddWrtiableList(JSONArray item)  throws JSONException{

        StaticRootVars.myWrtiablelist.clear();

        for(int i=0;i<item.length();i++){

            wrtiablelist_addlist(item.getString(i));

        }
    }

    private static void wrtiablelist_addlist(String item  ){
        PathsThatShouldNotBeWrtiableList app = new PathsThatShouldNotBeWrtiableList(item);
        StaticRootVars.myWrtiablelist.add(app);
        app.setpathsThatShouldNotBeWrtiable(item);
    }
}
