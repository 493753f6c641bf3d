/*
 * Holds four static lists of lecture data that the newer screens share within the process. They
 * are plain ArrayLists without locking, so writers on a worker thread must coordinate with the
 * screens that read them.
 */
package com.renvevex.ssamplusapp.common;

import java.util.ArrayList;

import app.model.LectureData;
import app.model.LectureDetail;
import app.model.LectureItem;
import app.model.LectureItem2;

/**
 * Lists the newer screens share: my lectures (code 2, filled by CacheFiller), the contents of a lecture
 * (code 3), the supplementary lectures (code 12) and the contents of one (code 13).
 */
public class DataLists {
    public static ArrayList<LectureDetail> listOne = new ArrayList<>();
    public static ArrayList<LectureData> listTwo = new ArrayList<>();
    public static ArrayList<LectureItem2> listThree = new ArrayList<>();
    public static ArrayList<LectureItem> listFour = new ArrayList<>();
}
