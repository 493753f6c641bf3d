/*
 * Keeps the older screens' lecture lists as static ArrayLists shared by every screen in the
 * process, with no locking, so a list that one screen fills is what the next one reads.
 */
package com.renvevex.ssamplusapp.common;

import java.util.ArrayList;

import com.renvevex.ssamplusapp.container.LecDetailItem;
import com.renvevex.ssamplusapp.container.MyLectureItem;
import com.renvevex.ssamplusapp.container.SuppLecDetailItem;
import com.renvevex.ssamplusapp.container.SuppLecture;

/**
 * Lists the older screens share (filled by AdapterItemManager).
 */
public class StaticVars {
    public static ArrayList<MyLectureItem> myLectureItems = new ArrayList<>();
    public static ArrayList<LecDetailItem> lecDetailItems = new ArrayList<>();
    public static ArrayList<SuppLecture> mSuppLectureItems = new ArrayList<>();
    public static ArrayList<SuppLecDetailItem> mSuppLectureDetailItems = new ArrayList<>();
}
