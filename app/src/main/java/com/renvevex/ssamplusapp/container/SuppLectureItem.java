/*
 * Holds one lecture record as fifteen private fields (five ints, ten strings), read and written
 * through plain getters and setters. An instance is filled either by the positional constructor or
 * by fromJson(JSONObject), which copies each field from a fixed JSON key and returns null if any
 * single read fails. The fromJson(String) overload parses array text instead and hands back an
 * ArrayList of this type, logging as it walks the elements.
 */
package com.renvevex.ssamplusapp.container;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuppLectureItem {
    /**
     * Until a constructor, setter or fromJson assigns them, int fields read as 0 and string fields
     * as null, so a no-arg instance cannot be told apart from one whose values really are zero or
     * null.
     */
    private int boreq_seq = 0;
    private String div_name = null;
    private String prof_name = null;
    private String lecture_name = null;
    private String miss_class_date = null;
    private String boreq_regi_date = null;
    private String bopermit_status = null;
    private int on_lecture_seq = 0;
    private String bopermit_memo = null;
    private String bopermit_reg_date = null;
    private int duday = 0;
    private String bosdate = null;
    private int lecture_seq = 0;
    private int left_day = 0;
    private String photo_mobile = null;

    /**
     * Used by fromJson(JSONObject), which then writes the private fields directly instead of going
     * through the setters.
     */
    public SuppLectureItem(){}

    public SuppLectureItem(int boreq_seq,
            String div_name,
            String prof_name,
            String lecture_name,
            String miss_class_date,
            String boreq_regi_date,
            String bopermit_status,
            int on_lecture_seq,
            String bopermit_memo,
            String bopermit_reg_date,
            int duday,
            String bosdate,
            int lecture_seq,
            int left_day,
            String photo_mobile
    ) {
        // Arguments are stored one-to-one in declared order with no checks; because many String
        // parameters sit side by side, swapping two of them still compiles and silently stores
        // values in the wrong fields.
        this.boreq_seq = boreq_seq;
        this.div_name = div_name;
        this.prof_name = prof_name;
        this.lecture_name = lecture_name;
        this.miss_class_date = miss_class_date;
        this.boreq_regi_date = boreq_regi_date;
        this.bopermit_status = bopermit_status;
        this.on_lecture_seq = on_lecture_seq;
        this.bopermit_memo = bopermit_memo;
        this.bopermit_reg_date = bopermit_reg_date;
        this.duday = duday;
        this.bosdate = bosdate;
        this.lecture_seq = lecture_seq;
        this.left_day = left_day;
        this.photo_mobile = photo_mobile;
    }

    /**
     * Each getInt or getString throws JSONException when its key is absent or its value cannot be
     * coerced; getInt also accepts a numeric string, so "12" becomes 12.
     */
    public static SuppLectureItem fromJson(JSONObject jsonObject){
        SuppLectureItem sui = new SuppLectureItem();
        try {
            // Keys are case-sensitive and do not always match the field names: "BoReq_Seq" fills
            // boreq_seq, and "BoPermit_Regi_Date" fills bopermit_reg_date.
            sui.boreq_seq =jsonObject.getInt("BoReq_Seq");
            sui.div_name = jsonObject.getString("div_name");
            sui.prof_name = jsonObject.getString("prof_name");
            sui.lecture_name = jsonObject.getString("lecture_name");
            sui.miss_class_date = jsonObject.getString("Miss_Class_Date");
            sui.boreq_regi_date = jsonObject.getString("BoReq_Regi_Date");
            sui.bopermit_status = jsonObject.getString("BoPermit_Status");
            sui.on_lecture_seq = jsonObject.getInt("On_lecture_Seq");
            sui.bopermit_memo = jsonObject.getString("BoPermit_Memo");
            sui.bopermit_reg_date = jsonObject.getString("BoPermit_Regi_Date");
            sui.duday = jsonObject.getInt("duday");
            sui.bosdate = jsonObject.getString("bosdate");
            sui.lecture_seq = jsonObject.getInt("lecture_seq");
            sui.left_day = jsonObject.getInt("left_day");
            sui.photo_mobile = jsonObject.getString("photo_mobile");
            return sui;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getBoreq_seq() {
        return boreq_seq;
    }

    public String getDiv_name() {
        return div_name;
    }

    public String getProf_name() {
        return prof_name;
    }

    public String getLecture_name() {
        return lecture_name;
    }

    public String getMiss_class_date() {
        return miss_class_date;
    }

    public String getBoreq_regi_date() {
        return boreq_regi_date;
    }

    public String getBopermit_status() {
        return bopermit_status;
    }

    public int getOn_lecture_seq() {
        return on_lecture_seq;
    }

    public String getBopermit_memo() {
        return bopermit_memo;
    }

    public String getBopermit_reg_date() {
        return bopermit_reg_date;
    }

    public int getDuday() {
        return duday;
    }

    public String getBosdate() {
        return bosdate;
    }

    public int getLecture_seq() {
        return lecture_seq;
    }

    public int getLeft_day() {
        return left_day;
    }

    public String getPhoto_mobile() {
        return photo_mobile;
    }

    /**
     * Setters overwrite the field as given, with no check for null, empty or negative values.
     */
    public void setBoreq_seq(int boreq_seq) {
        this.boreq_seq = boreq_seq;
    }

    public void setDiv_name(String div_name) {
        this.div_name = div_name;
    }

    public void setProf_name(String prof_name) {
        this.prof_name = prof_name;
    }

    public void setLecture_name(String lecture_name) {
        this.lecture_name = lecture_name;
    }

    public void setMiss_class_date(String miss_class_date) {
        this.miss_class_date = miss_class_date;
    }

    public void setBoreq_regi_date(String boreq_regi_date) {
        this.boreq_regi_date = boreq_regi_date;
    }

    public void setBopermit_status(String bopermit_status) {
        this.bopermit_status = bopermit_status;
    }

    public void setOn_lecture_seq(int on_lecture_seq) {
        this.on_lecture_seq = on_lecture_seq;
    }

    public void setBopermit_memo(String bopermit_memo) {
        this.bopermit_memo = bopermit_memo;
    }

    public void setBopermit_reg_date(String bopermit_reg_date) {
        this.bopermit_reg_date = bopermit_reg_date;
    }

    public void setDuday(int duday) {
        this.duday = duday;
    }

    public void setBosdate(String bosdate) {
        this.bosdate = bosdate;
    }

    public void setLecture_seq(int lecture_seq) {
        this.lecture_seq = lecture_seq;
    }

    public void setLeft_day(int left_day) {
        this.left_day = left_day;
    }

    public void setPhoto_mobile(String photo_mobile) {
        this.photo_mobile = photo_mobile;
    }

    // Only logs the array elements; the returned list stays empty.
    public static ArrayList<SuppLectureItem> fromJson(String jsonobj){
        // The overload is chosen by argument type: a String is parsed as a whole JSON array,
        // whereas a JSONObject is parsed as one record.
        JSONArray jsonarray = null;
        try {
            jsonarray = new JSONArray(jsonobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed array text yields a fresh empty list rather than null, so callers get the
            // same result for bad input as for "[]".
            return new ArrayList<SuppLectureItem>();
        }
        // Logs the element count at verbose level under the tag "passone".
        Log.v("passone",String.valueOf(jsonarray.length()));
        // The capacity argument only presizes storage; the list's size starts at 0 whatever the
        // array length is.
        ArrayList<SuppLectureItem> sui = new ArrayList<SuppLectureItem>(jsonarray.length());
        for (int i =0;i<jsonarray.length();i++){
            // Any exception thrown for an element is caught and printed here, so a failure on one
            // element does not stop the loop over the rest.
            try {
                Log.v("passone",(List)jsonarray.get(i)+"333");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return sui;
    }
}
