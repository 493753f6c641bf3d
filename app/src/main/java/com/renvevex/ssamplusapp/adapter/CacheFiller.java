/*
 * Rebuilds the static lists in DataLists from server model lists. Each public method clears one
 * list and then appends one display object per input element, through a private helper that hands
 * the fields to a model constructor by position. listOne gets LectureDetail objects built from
 * BasketItem, listTwo gets LectureData from ContentInfo, and listFour gets LectureItem from
 * ScheduleItem. The lists are static and cleared first, so each call replaces what any earlier
 * call stored.
 */
package com.renvevex.ssamplusapp.adapter;

import app.model.BasketItem;
import app.model.ContentInfo;
import app.model.LectureData;
import app.model.LectureDetail;
import app.model.LectureItem;
import model.ScheduleItem;

import com.renvevex.ssamplusapp.common.DataLists;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 	목록 데이터 초기화 클래스
 *
 */
public class CacheFiller {

    /** 디비 도우미 객체 */
    DatabaseHelper cacheHolder;
    SQLiteDatabase database;  /** 디비 객체 */

    /**
     * 컨텐츠 목록으로 초기화한다.
     * @param albums
     */
    public static void cacheBasketList(List<ContentInfo> albums) {
        // Clearing first makes listTwo mirror only this input. An empty list leaves it empty; a
        // null list throws NullPointerException in the loop after the old contents are already
        // gone.
        DataLists.listTwo.clear();
        for (ContentInfo album : albums) {
            // Arguments bind to addBasketItem by position, not by name, so reordering either the
            // call or the parameter list silently changes which value lands in which LectureData
            // field.
            CacheFiller.addBasketItem(album.contentTitle, album.contentPer,
                    album.contentTimeMinutes, album.contentSeq, album.lastSeekPos,
                    album.mobileYn, album.downCount);
        }
    }

    /**
     * 파트 리스트 초기화합니다.
     * @param albums
     */
    public static void cacheContentList(List<BasketItem> albums) {
        // Same clear-then-fill rule as listTwo, applied to listOne.
        DataLists.listOne.clear();
        for (BasketItem album : albums) {
                    // All seventeen arguments are positional and pass straight through to the
                    // LectureDetail constructor, so this call, addContentItem and that constructor
                    // must keep the same order.
                    CacheFiller.addContentItem(album.orderNo, album.basketSeq, album.lectureSeq, album.packageSeq,
                            album.divCd, album.divName, album.profSeq, album.profName, album.lectureName,
                            album.lecturePer, album.leftDay, album.lectureStartDate,
                            album.lectureEndDate, album.contentMakeYn, album.openDate, album.photoMobile, album.vodWidType);

        }
    }

    /**
     * 강좌 리스트를 초기화한다.
     * @param rsp
     */
    public static void cacheScheduleList(List<ScheduleItem> rsp) {
        // listFour is refilled from ScheduleItem data with the same clear-then-append rule.
        DataLists.listFour.clear();
        for (ScheduleItem item : rsp) {
            CacheFiller.addScheduleItem(item.title, item.percent,
                    item.totalTime, item.seq, item.completed, item.lastPosition, item.count);
        }
    }

    /**
     * 데이터 초기화 메소드
     * @param albums
     */
    public static void cacheBasketItems(List<ContentInfo> albums) {
        DataLists.listTwo.clear();
        for (ContentInfo album : albums) {
            CacheFiller.addBasketItem(album.contentTitle, album.contentPer,
                    album.contentTimeMinutes, album.contentSeq, album.lastSeekPos, album.mobileYn, album.downCount);
        }
    }

    /**
     * 장바구니 아이템(강의) 추가한다.
     */
    private static void addBasketItem(String title, int percent, int totalTime, int seq, int completed, String lastPosition, int count) {
        // seq comes fourth in the parameters but first here, because the LectureData constructor
        // uses its own order.
        LectureData item = new LectureData(seq, title, percent, totalTime, completed, lastPosition, count);
        DataLists.listTwo.add(item);
    }

    /**
     * 컨텐츠 아이템(교시) 추가한다.
     */
    private static void addContentItem(String orderNo, int basketSeq, int lectureSeq, String packageSeq,
                                       String divCd, String divName, int profSeq, String profName, String lectureName,
                                       int lecturePer, int leftDay, String lectureStartDate, String lectureEndDate,
                                       String contentMakeYn, String openDate, String photoMobile, String vodWidType) {
        LectureDetail item = new LectureDetail(orderNo, basketSeq, lectureSeq, packageSeq, divCd, divName, profSeq, profName,
                lectureName, lecturePer, leftDay, lectureStartDate, lectureEndDate, contentMakeYn, openDate, photoMobile, vodWidType);
        DataLists.listOne.add(item);
    }
    /**
     * 스케줄 정보(강좌) 추가한다.
     * @param title
     * @param percent
     * @param totalTime
     * @param seq
     * @param completed
     */
    private static void addScheduleItem(String title, int percent, int totalTime, int seq, int completed, String lastPosition, int count) {
        // Same argument order as the LectureData call above, with LectureItem objects added to
        // listFour instead.
        LectureItem item = new LectureItem(seq, title, percent, totalTime, completed, lastPosition, count);
        DataLists.listFour.add(item);
    }
}
