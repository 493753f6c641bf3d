package com.renvevex.ssamplusapp.adapter;

import app.model.NameHolder;
import app.model.ObjectHolder;
import app.model.SessionHolder;
import app.model.TextHolder;
import app.model.TitleHolder;
import app.model.TokenHolder;
import app.model.UrlHolder;

import com.renvevex.ssamplusapp.common.ResourceLists;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * ResourceLists 데이터 초기화 클래스
 *
 */
public class JsonCacheParser {

    /**
     * 헤더와 레코드 문자열을 읽고 초기화한다.
     * @param header - 헤더 문자열
     * @param record - 레코드 문자열
     * @throws org.json.JSONException
     */
    public static void loadSummary(String header, String record) throws JSONException {
        // Both lists are cleared before reading, so a null header or record throws after the clear
        // and leaves them empty.
        ResourceLists.listOne.clear();
        ResourceLists.listTwo.clear();

        // Each list ends up holding exactly one item.
        JsonCacheParser.addHeader(header.toString());
        JsonCacheParser.addRecord(record.toString());
    }

    /**
     * 정보 목록을 JSON 배열로 읽고 초기화한다.
     * @param array - JSON 배열
     * @throws JSONException
     */
    public static void loadTypeList(JSONArray array) throws JSONException {
        ResourceLists.listFive.clear();
        // A JSONException partway through leaves the items read so far in listFive, because the
        // earlier clear is not undone.
        for (int i = 0; i < array.length(); i++) {
            JsonCacheParser.addTypeItem( array.getString(i));
        }
    }

    /**
     * 정보 목록을 JSON 배열로 읽고 초기화한다.
     * @param array - JSON 배열
     * @throws JSONException
     */
    public static void loadCategoryList(JSONArray array) throws JSONException {
        ResourceLists.listFour.clear();
        // On failure, listFour keeps the items added before the bad element.
        for (int i = 0; i < array.length(); i++) {
            JsonCacheParser.addCategoryItem( array.getString(i));
        }
    }

    /**
     * 정보 목록을 JSON 배열로 읽고 초기화한다.
     * @param array - JSON 배열
     * @throws JSONException
     */
    public static void loadSubjectList(JSONArray array) throws JSONException {
        ResourceLists.listThree.clear();
        // On failure, listThree keeps the items added before the bad element.
        for (int i = 0; i < array.length(); i++) {
            JsonCacheParser.addSubjectItem( array.getString(i));
        }
    }

    /**
     * 정보 목록을 JSON 배열로 읽고 초기화한다.
     * @param array - JSON 배열
     * @throws JSONException
     */
    public static void loadLevelList(JSONArray array) throws JSONException {
        ResourceLists.listSix.clear();
        // On failure, listSix keeps the items added before the bad element.
        for (int i = 0; i < array.length(); i++) {
            JsonCacheParser.addLevelItem( array.getString(i));
        }
    }

    /**
     * 정보 목록을 JSON 배열로 읽고 초기화한다.
     * @param array - JSON 배열
     * @throws JSONException
     */
    public static void loadTeacherList(JSONArray array) throws JSONException {
        ResourceLists.listSeven.clear();
        // On failure, listSeven keeps the items added before the bad element.
        for (int i = 0; i < array.length(); i++) {
            JsonCacheParser.addTeacherItem( array.getString(i));
        }
    }

    /**
     * 레코드 항목을 추가한다.
     * @param data - 항목 데이터
     */
    private static void addRecord( String data ){
        TextHolder holder = new TextHolder( data );
        ResourceLists.listTwo.add( holder );
    }

    /**
     * 헤더 항목을 추가한다.
     * @param data - 항목 데이터
     */
    private static void addHeader( String data ){
        NameHolder holder = new NameHolder( data );
        ResourceLists.listOne.add( holder );
    }

    /**
     * 항목을 추가한다.
     * @param data - 항목 데이터
     */
    private static void addTypeItem( String data ){
        ObjectHolder holder = new ObjectHolder( data );
        ResourceLists.listFive.add( holder );
        // The list holds this same object, so setting the value after add still changes the listed
        // item.
        holder.setValue( data );
    }

    /**
     * 항목을 추가한다.
     * @param data - 항목 데이터
     */
    private static void addCategoryItem( String data ){
        TitleHolder holder = new TitleHolder( data );
        ResourceLists.listFour.add( holder );
        // The listed object is this holder, so setTitle after add is visible through listFour.
        holder.setTitle( data );
    }

    /**
     * 항목을 추가한다.
     * @param data - 항목 데이터
     */
    private static void addSubjectItem( String data ){
        UrlHolder holder = new UrlHolder( data );
        ResourceLists.listThree.add( holder );
        // The listed object is this holder, so setUrl after add is visible through listThree.
        holder.setUrl( data );
    }

    /**
     * 항목을 추가한다.
     * @param data - 항목 데이터
     */
    private static void addLevelItem( String data ){
        SessionHolder holder = new SessionHolder( data );
        ResourceLists.listSix.add( holder );
        // The listed object is this holder, so setSession after add is visible through listSix.
        holder.setSession( data );
    }

    /**
     * 항목을 추가한다.
     * @param data - 항목 데이터
     */
    private static void addTeacherItem( String data ){
        TokenHolder holder = new TokenHolder( data );
        ResourceLists.listSeven.add( holder );
        // The listed object is this holder, so setToken after add is visible through listSeven.
        holder.setToken( data );
    }
}
