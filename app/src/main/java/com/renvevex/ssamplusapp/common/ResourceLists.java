/*
 * Keeps the newer stack's root-check data as seven static lists that last for the whole process;
 * they are plain ArrayLists without locking. The older stack holds the same data separately in
 * StaticRootVars, so filling one leaves the other as it was.
 */
package com.renvevex.ssamplusapp.common;

import java.util.ArrayList;

import app.model.NameHolder;
import app.model.ObjectHolder;
import app.model.SessionHolder;
import app.model.TextHolder;
import app.model.TitleHolder;
import app.model.TokenHolder;
import app.model.UrlHolder;

/**
 * Root-check lists of the newer stack, filled from the code-21 answer by JsonCacheParser: the check-list
 * version (listOne) and update (listTwo), one item each; root apps (listFive), dangerous apps (listFour),
 * root-cloaking apps (listThree), su paths (listSix) and paths that must not be writable (listSeven).
 */
public class ResourceLists {
    public static ArrayList<NameHolder> listOne = new ArrayList<>();
    public static ArrayList<TextHolder> listTwo = new ArrayList<>();
    public static ArrayList<UrlHolder> listThree = new ArrayList<>();
    public static ArrayList<TitleHolder> listFour = new ArrayList<>();
    public static ArrayList<ObjectHolder> listFive = new ArrayList<>();
    public static ArrayList<SessionHolder> listSix = new ArrayList<>();
    public static ArrayList<TokenHolder> listSeven = new ArrayList<>();
}
