/*
 * Copies parsed lecture records into item objects kept in the shared static lists of StaticVars.
 * Each public Add method first clears its target list and then appends one item per input record,
 * in input order, so a call replaces the earlier contents rather than merging, and an empty input
 * leaves the list empty. The private helpers only carry the record fields into the matching item
 * constructor. Because the lists are static, every caller in the process sees the result of the
 * most recent call.
 */
package com.renvevex.ssamplusapp.adapter;

import android.database.sqlite.SQLiteDatabase;

import com.renvevex.ssamplusapp.common.StaticVars;
import com.renvevex.ssamplusapp.container.LecDetailInfo;
import com.renvevex.ssamplusapp.container.LecDetailItem;
import com.renvevex.ssamplusapp.container.MyLectureInfo;
import com.renvevex.ssamplusapp.container.MyLectureItem;
import com.renvevex.ssamplusapp.container.SuppLecDetailItem;
import com.renvevex.ssamplusapp.container.SuppLectureDetail;

import java.util.List;

public class AdapterItemManager {

	SQLiteDatabase db;
	DBmanager dbManager;
	
	private static void lecture_addlist(String mEduOrderNo, int mLecBasketSeq, int mLectureSeq, String mLecPackageSeq, String mDivCd, String mDivName, int mProfSeq, String mProfName,
			String mLectureName, int mLecturePer, int mLeftDay, String mLectureSdate,String mLectureEdate,
			String mContentMakeYn,String mOpenDate, String mPhotoMobile,String mVodWidType ) {
		
		// All seventeen fields go to the MyLectureItem constructor in the same order they arrive.
		MyLectureItem item = new MyLectureItem(mEduOrderNo, mLecBasketSeq, mLectureSeq, mLecPackageSeq , mDivCd, mDivName, mProfSeq, mProfName, mLectureName, mLecturePer,
				mLeftDay, mLectureSdate, mLectureEdate,
				mContentMakeYn,mOpenDate,mPhotoMobile,mVodWidType);
		
		StaticVars.myLectureItems.add( item );
	}
	
	//자신의 개설 강좌 리스트 추가
	public static void AddLecList(
			List<MyLectureInfo> ar_MyLecture_info
			){
		StaticVars.myLectureItems.clear();
		// A null list throws only after the old items have been cleared, so the shared list is
		// then left empty.
		for( MyLectureInfo info : ar_MyLecture_info ) {
			lecture_addlist(
					info.orderno,
					info.lec_basket_seq,
					info.lecture_seq,
					info.lec_package_seq,
					info.div_cd,
					info.div_name,
					info.prof_seq,
					info.prof_name,
					info.lecture_name,
					info.lecture_per,
					info.left_day,
					info.lecture_sdate,
					info.lecture_edate,
					info.content_make_yn,
					info.open_date,
					info.photo_mobile,
					info.vod_widType
					);
		}

	}

	private static void lectureDetail_addlist(String mContentTitle, int mContentPer, int mContentTimeM, int mContentSeq, int mLastSeekPos, String mMobileYn, int mDown_cnt) {

		// The content sequence moves to the first constructor argument; the other fields keep
		// their order.
		LecDetailItem item = new LecDetailItem(mContentSeq, mContentTitle, mContentPer, mContentTimeM, mLastSeekPos, mMobileYn, mDown_cnt);

		StaticVars.lecDetailItems.add( item );
	}
	
	//내강의 강좌 상세 리스트
	public static void AddLecDetailList(
			List<LecDetailInfo> arr_LecDetailInfo
			){
		StaticVars.lecDetailItems.clear();

		for( LecDetailInfo info : arr_LecDetailInfo ) {

			lectureDetail_addlist(
					info.content_title,
					info.content_per,
					info.content_time_m,
					info.content_seq,
					info.last_seek_pos,
					info.mobile_yn,
					info.down_cnt
					);
		}
	}

	private static void setSupplectureDetail_addlist(String mContentTitle, int mContentPer, int mContentTimeM, int mContentSeq, int mLastSeekPos, String mMobileYn, int down_cnt) {
		
		// Built the same way as LecDetailItem, but appended to the supplementary detail list.
		SuppLecDetailItem item = new SuppLecDetailItem(mContentSeq, mContentTitle, mContentPer, mContentTimeM, mLastSeekPos, mMobileYn, down_cnt);

		StaticVars.mSuppLectureDetailItems.add( item );
	}
	
	//보강 강좌 상세 리스트
	public static void AddSupLecDetailList(
			List<SuppLectureDetail> arr_SuppLectureDetail
			){
		StaticVars.mSuppLectureDetailItems.clear();
		for( SuppLectureDetail info : arr_SuppLectureDetail ) {
			setSupplectureDetail_addlist(
					info.content_title,
					info.content_per,
					info.content_time_m,
					info.content_seq,
					info.last_seek_pos,
					info.mboile_yn,
					info.down_cnt
					);
		}
	}

	/**
	 * Despite its name, this rebuilds lecDetailItems exactly as AddLecDetailList does, clearing it
	 * first, so calling either one overwrites what the other stored.
	 */
	public static void Add_json_knownRootAppsPackages(
			List<LecDetailInfo> arr_LecDetailInfo
	){
		StaticVars.lecDetailItems.clear();

		for( LecDetailInfo info : arr_LecDetailInfo ) {

			lectureDetail_addlist(
					info.content_title,
					info.content_per,
					info.content_time_m,
					info.content_seq,
					info.last_seek_pos,
					info.mobile_yn,
					info.down_cnt
			);
		}
	}
}
