/*
 * Turns each app-level call into a map of named string parameters and hands it to AdapterManager
 * inside a Params object, together with the caller's Context, its response listener, this Adapter
 * as the alert listener and a shared Handler. The integer given first to Params identifies the
 * request. Each of the codes 0 through 21 is used by exactly one method here, so adding a request
 * means choosing a code none of these methods uses. Errors reported back through onApiAlert end in
 * alertYesNo, which shows a blocking dialog on the caller's Context for every error code except
 * 1002.
 */
package com.renvevex.ssamplusapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.renvevex.ssamplusapp.IntroActivity;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.Util;

import java.util.HashMap;
import java.util.Map;

public class Adapter implements OnApiAlertListener {
	/**
	 * new Handler() binds to the Looper of the thread that constructs the Adapter, so an Adapter
	 * must be built on a thread that has one, usually the main thread; the same handler goes out
	 * with every request.
	 */
	private Handler _handler = new Handler();
	private AdapterManager _am;

	public Adapter() {
		_am = new AdapterManager();// HTTP 요청 생성
	}

	public Adapter(int connections) {
		// The connection count goes straight to AdapterManager; the no-argument constructor leaves
		// that choice to AdapterManager's own default.
		_am = new AdapterManager(connections);
	}

	public void close() {
		_am.close();
	}

	public void shutdownConnection() {
		_am.shutdownConnectionManager();
	}

	public void setBaseUrl(String baseUrl) {
		_am.setBaseUrl(baseUrl);
	}

	// 코드정의
	public void GetConstList(Context c, OnResponseListener r) {
		HashMap<String,String> p = new HashMap<String,String>();
		// Code 21 is sent with an empty map, so the request carries no parameters of its own.
		_am.request(new Params(21, p, c, r, this, _handler));
	}

	// 앱버전
	public void Version(Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();
		// The platform, api and store values are fixed text and do not depend on the caller.
		p.put("platform", "android");
		p.put("api", "renvevex");
		p.put("store", "google");
		_am.request(new Params(0, p, c, r, this, _handler));
	}

	/**
	 *
	 * @param user_id 멤버아이디
	 * @param user_pwd  멤버 비밀번호
	 * @param device_token 디바이스 토큰(GCM)
	 * @param udid 디바이스 고유 ID
	 * @param c
	 * @param r
	 */
	public void Login(String user_id, String user_pwd, String device_token, String udid, Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();

		String nowVer = "";
		try {
			// If the package lookup fails, the stack trace is printed and nowVer stays empty; the
			// map built below does not use it.
			PackageInfo i = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			nowVer = i.versionName;
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		p.put("mid",user_id);
		p.put("mpwd",user_pwd);
		p.put("device_token",device_token);
		p.put("udid",udid);
		// The OS release and model are read from Build at call time, so they describe the device
		// the app is running on.
		p.put("user_os",Build.VERSION.RELEASE);
		p.put("user_appver","2.21");
		p.put("user_device",Build.MODEL);
		p.put("appcheck","ANDROID");

		_am.request(new Params(1, p, c, r, this, _handler));
	}

	/**
	 * 인트로 클라이언트 루팅 진단 결과 전송
	 */
	public void INTROAPPCHECK(
							 String kISCAServiceId
							 , String mAppName
							 , String jCheckAll_RootApps
							 , String jCheckAll_RootAppsLog
							 , String jCheckAll_PotentiallyDangerousApps
							 , String jCheckAll_PotentiallyDangerousAppsLog
							 , String jCheckAll_BINARY_SU
							 , String jCheckAll_BINARY_SULog
							 , String jCheckAll_BINARY_BUSYBOX
							 , String jCheckAll_BINARY_BUSYBOXLog
							 , String jCheckAll_DangerousProps
							 , String jCheckAll_DangerousPropsLog
							 , String jCheckAll_RWPaths
							 , String jCheckAll_RWPathsLog
							 , String jCheckAll_TestKeys
							 , String jCheckAll_SuExists
							 , String jCheckAll_RootNative
							 , String jCheckAll_RootNativeLog
							 , String jCheckAll_MagiskBinary
							 , String jCheckAll_MagiskBinaryLog
							 , String jCheckAll_CustomRootFile
							 , String jCheckAll_CustomRootFileLog
							 , String jCheckAll_CheckEmulator
							 , String jCheckAll_CheckEmulatorLog
							 , Context c
							 , OnResponseListener r) {

		// Every check result and log string passes through unchanged under a fixed server key;
		// HashMap keeps no order, so the keys are only matched by name.
		Map<String, String> p = new HashMap<String, String>();

		p.put("appkeyid",kISCAServiceId);
		p.put("brand",Build.BRAND);
		p.put("model",Build.MODEL);
		p.put("osversion",Build.VERSION.RELEASE);
		p.put("appname",mAppName);
		// The app version is sent as the fixed text "221", not read from the package.
		p.put("appversion", String.valueOf(221));
		p.put("RootManagementApps_result",jCheckAll_RootApps);
		p.put("RootManagementApps_log",jCheckAll_RootAppsLog);
		p.put("PotentiallyDangerousApps_result",jCheckAll_PotentiallyDangerousApps);
		p.put("PotentiallyDangerousApps_log",jCheckAll_PotentiallyDangerousAppsLog);
		p.put("BINARY_SU_result",jCheckAll_BINARY_SU);
		p.put("BINARY_SU_log",jCheckAll_BINARY_SULog);
		p.put("BINARY_BUSYBOX_result",jCheckAll_BINARY_BUSYBOX);
		p.put("BINARY_BUSYBOX_log",jCheckAll_BINARY_BUSYBOXLog);
		p.put("DangerousProps_result",jCheckAll_DangerousProps);
		p.put("DangerousProps_log",jCheckAll_DangerousPropsLog);
		p.put("RWPaths_result",jCheckAll_RWPaths);
		p.put("RWPaths_log",jCheckAll_RWPathsLog);
		p.put("TestKeys_result",jCheckAll_TestKeys);
		p.put("SuExists_result",jCheckAll_SuExists);
		p.put("RootNative_result",jCheckAll_RootNative);
		p.put("RootNative_log",jCheckAll_RootNativeLog);
		p.put("MagiskBinary_result",jCheckAll_MagiskBinary);
		p.put("MagiskBinary_log",jCheckAll_MagiskBinaryLog);
		p.put("CustomRootFile_result",jCheckAll_CustomRootFile);
		p.put("CustomRootFile_log",jCheckAll_CustomRootFileLog);
		// The emulator check results go under the checkAppplayer keys, spelled exactly as written
		// here.
		p.put("checkAppplayer_result",jCheckAll_CheckEmulator);
		p.put("checkAppplayer_result_log",jCheckAll_CheckEmulatorLog);

		_am.request(new Params(19, p, c, r, this, _handler));
	}

	/**
	 * 로그인 후에 클라이언트 루팅 진단 결과 전송
	 */
	public void LOGINAPPCHECK(
			String mid
			, String kISCAServiceId
			, String mAppName
			, String jCheckAll_RootApps
			, String jCheckAll_RootAppsLog
			, String jCheckAll_PotentiallyDangerousApps
			, String jCheckAll_PotentiallyDangerousAppsLog
			, String jCheckAll_BINARY_SU
			, String jCheckAll_BINARY_SULog
			, String jCheckAll_BINARY_BUSYBOX
			, String jCheckAll_BINARY_BUSYBOXLog
			, String jCheckAll_DangerousProps
			, String jCheckAll_DangerousPropsLog
			, String jCheckAll_RWPaths
			, String jCheckAll_RWPathsLog
			, String jCheckAll_TestKeys
			, String jCheckAll_SuExists
			, String jCheckAll_RootNative
			, String jCheckAll_RootNativeLog
			, String jCheckAll_MagiskBinary
			, String jCheckAll_MagiskBinaryLog
			, String jCheckAll_CustomRootFile
			, String jCheckAll_CustomRootFileLog
			, String jCheckAll_CheckEmulator
			, String jCheckAll_CheckEmulatorLog
			, Context c
			, OnResponseListener r) {

		Map<String, String> p = new HashMap<String, String>();

		// This map matches the one in INTROAPPCHECK except for the extra userid key, and it is
		// sent with code 20 instead of 19.
		p.put("userid",mid);
		p.put("appkeyid",kISCAServiceId);
		p.put("brand",Build.BRAND);
		p.put("model",Build.MODEL);
		p.put("osversion",Build.VERSION.RELEASE);
		p.put("appname",mAppName);
		p.put("appversion", String.valueOf(221));
		p.put("RootManagementApps_result",jCheckAll_RootApps);
		p.put("RootManagementApps_log",jCheckAll_RootAppsLog);
		p.put("PotentiallyDangerousApps_result",jCheckAll_PotentiallyDangerousApps);
		p.put("PotentiallyDangerousApps_log",jCheckAll_PotentiallyDangerousAppsLog);
		p.put("BINARY_SU_result",jCheckAll_BINARY_SU);
		p.put("BINARY_SU_log",jCheckAll_BINARY_SULog);
		p.put("BINARY_BUSYBOX_result",jCheckAll_BINARY_BUSYBOX);
		p.put("BINARY_BUSYBOX_log",jCheckAll_BINARY_BUSYBOXLog);
		p.put("DangerousProps_result",jCheckAll_DangerousProps);
		p.put("DangerousProps_log",jCheckAll_DangerousPropsLog);
		p.put("RWPaths_result",jCheckAll_RWPaths);
		p.put("RWPaths_log",jCheckAll_RWPathsLog);
		p.put("TestKeys_result",jCheckAll_TestKeys);
		p.put("SuExists_result",jCheckAll_SuExists);
		p.put("RootNative_result",jCheckAll_RootNative);
		p.put("RootNative_log",jCheckAll_RootNativeLog);
		p.put("MagiskBinary_result",jCheckAll_MagiskBinary);
		p.put("MagiskBinary_log",jCheckAll_MagiskBinaryLog);
		p.put("CustomRootFile_result",jCheckAll_CustomRootFile);
		p.put("CustomRootFile_log",jCheckAll_CustomRootFileLog);
		p.put("checkAppplayer_result",jCheckAll_CheckEmulator);
		p.put("checkAppplayer_result_log",jCheckAll_CheckEmulatorLog);

		_am.request(new Params(20, p, c, r, this, _handler));
	}

	/**
	 * 자신의 개설강의 목록
	 * @param mem_seq
	 * @param c
	 * @param r
	 */
	public void MyLectureList(String mem_seq, Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("mem_seq",mem_seq);
		// Only the member sequence is sent; the server's response reaches r.
		_am.request(new Params(2, p, c, r, this, _handler));
	}

	/**
	 * 내 강의 강좌 상세 목록
	 * @param mem_seq
	 * @param lec_seq
	 * @param lec_basket_seq
	 * @param vod_widType
	 * @param c
	 * @param r
	 */
	public void MyLectureDetailList(String mem_seq,String lec_seq,String lec_basket_seq,String vod_widType,Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("mem_seq",mem_seq);
		p.put("lec_seq",lec_seq);
		p.put("lec_basket_seq",lec_basket_seq);
		p.put("vod_widType",vod_widType);
		// Code 3 carries the member, lecture, enrolment and VOD type values under the same keys
		// LectureData uses.
		_am.request(new Params(3, p, c, r, this, _handler));
	}

	/**
	 * 강의 데이터 요청
	 * @param membSeq
	 * @param lecSeq
	 * @param lecSubSeq
	 * @param contentMakeYn
	 * @param c
	 * @param r
	 */
	public void LectureData(String membSeq,String lecSeq,String lecSubSeq,String contentMakeYn,Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();
		// lecSubSeq is sent as lec_basket_seq and contentMakeYn as vod_widType, so this map has
		// the same shape as MyLectureDetailList's and differs only in code 18.
		p.put("mem_seq",membSeq);
		p.put("lec_seq",lecSeq);
		p.put("lec_basket_seq",lecSubSeq);
		p.put("vod_widType",contentMakeYn);

		_am.request(new Params(18, p, c, r, this, _handler));
	}

	/**
	 * VOD강의 다운로드요청시 다운로드 여부 저장
	 * @param lec_basket_seq 수강시퀀스
	 * @param lec_seq 강좌시퀀스
	 * @param content_seq 컨텐츠시퀀스
	 * @param mem_seq 멤버시퀀스
	 * @param c
	 * @param r
	 */
	public void LecDownloadSave(String lec_basket_seq,String lec_seq ,String content_seq,String mem_seq, Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("lec_basket_seq",lec_basket_seq);
		p.put("lec_seq",lec_seq);
		p.put("content_seq",content_seq);
		p.put("mem_seq",mem_seq);
		// Code 10 records a VOD download; FileDownloadSave uses code 11 for files from the
		// material room.
		_am.request(new Params(10, p, c, r, this, _handler));
	}

	/**
	 * 강의자료실 이용자 다운로드 기록
	 * @param mem_seq 멤버시퀀스
	 * @param pds_seq 강의자료실 시퀀스
	 * @param c
	 * @param r
	 */
	public void FileDownloadSave(String mem_seq,String pds_seq, Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();
		// The arguments come in as member then material sequence, and both reach the map under
		// their own keys, so their order does not matter to the server.
		p.put("pds_seq",pds_seq);
		p.put("mem_seq",mem_seq);
		_am.request(new Params(11, p, c, r, this, _handler));
	}


	/**
	 * VOD 다운로드 URL 반환
	 * @param lecBaseKet
	 * @param lec_seq
	 * @param content_seq
	 * @param vod_widType
	 * @param last_seek_pos
	 * @param c
	 * @param r
	 */
	public void VodDown(String lecBaseKet,String lec_seq,String content_seq,String vod_widType,String last_seek_pos,Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("lec_basket_seq",lecBaseKet);
		p.put("lec_seq",lec_seq);
		p.put("content_seq",content_seq);
		p.put("vod_widType",vod_widType);
		p.put("last_seek_pos",last_seek_pos);
		// VodDown and VodStream build identical maps and differ only in code, 6 for download and 7
		// for streaming.
		_am.request(new Params(6, p, c, r, this, _handler));
	}

	/**
	 * VOD 스트리밍 URL 반환
	 * @param lecBaseKet
	 * @param lec_seq
	 * @param content_seq
	 * @param vod_widType
	 * @param last_seek_pos
	 * @param c
	 * @param r
	 */
	public void VodStream(String lecBaseKet,String lec_seq,String content_seq,String vod_widType,String last_seek_pos,Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("lec_basket_seq",lecBaseKet);
		p.put("lec_seq",lec_seq);
		p.put("content_seq",content_seq);
		p.put("vod_widType",vod_widType);
		p.put("last_seek_pos",last_seek_pos);
		_am.request(new Params(7, p, c, r, this, _handler));
	}

	/**
	 * 보강 VOD 다운로드 URL 반환
	 * @param ReqSeq
	 * @param LecSeq
	 * @param ContSeq
	 * @param QType
	 * @param c
	 * @param r
	 */
	public void SuppVodDown(String ReqSeq,String LecSeq,String ContSeq,String QType,Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("ReqSeq",ReqSeq);
		p.put("LecSeq",LecSeq);
		p.put("ContSeq",ContSeq);
		p.put("QType",QType);
		// The supplementary pair reverses the order of the plain VOD pair: 15 is download here and
		// 14 is streaming.
		_am.request(new Params(15, p, c, r, this, _handler));
	}

	/**
	 * 보강 VOD 스트리밍 URL 반환
	 * @param ReqSeq
	 * @param LecSeq
	 * @param ContSeq
	 * @param QType
	 * @param c
	 * @param r
	 */
	public void SuppVodStream(String ReqSeq,String LecSeq,String ContSeq,String QType,Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("ReqSeq",ReqSeq);
		p.put("LecSeq",LecSeq);
		p.put("ContSeq",ContSeq);
		p.put("QType",QType);
		_am.request(new Params(14, p, c, r, this, _handler));
	}

	/**
	 * 학습기록 저장
	 * @param lec_seq 					강의시퀀스
	 * @param content_seq 				컨텐츠시퀀스
	 * @param lec_basket_seq 			수강시퀀스
	 * @param vod_widType 				vod 타입
	 * @param total_possible_time 		영상총길이
	 * @param log_seq 					학습기록 시퀀스
	 * @param progress_time 			학습진도시간
	 * @param cur_posi 					현재 위치
	 * @param log_check 				학습기록 체크
	 * @param c
	 * @param r
	 */
	public void LogSave(String lec_seq,String content_seq,String lec_basket_seq,String vod_widType,String total_possible_time,String log_seq,String progress_time,String cur_posi,String log_check,Context c, OnResponseListener r) {
		// All values, times and positions included, are passed as strings, so callers must convert
		// numbers to text before calling.
		Map<String, String> p = new HashMap<String, String>();
		p.put("content_seq",content_seq);
		p.put("lec_seq",lec_seq);
		p.put("lec_basket_seq",lec_basket_seq);
		p.put("vod_widType",vod_widType);
		p.put("total_possible_time",total_possible_time);
		p.put("log_seq",log_seq);
		p.put("progress_time",progress_time);
		p.put("cur_posi",cur_posi);
		p.put("log_check", log_check);
		_am.request(new Params(8, p, c, r, this, _handler));
	}

	/**
	 * 디바이스 정보 DB 저장
	 * @param _registrationId
	 * @param mUniqueID
	 * @param c
	 * @param r
	 */
	public void DeviceInfo(String _registrationId,String mUniqueID,Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("device_token",_registrationId);
		p.put("udid", mUniqueID);
		// appcheck is always "ANDROID", the same marker Login sends.
		p.put("appcheck","ANDROID");
		_am.request(new Params(9, p, c, r, this, _handler));
	}

	/**
	 * 강의자료실 상세
	 * @param mem_seq
	 * @param lec_seq
	 * @param ch_lecpds_seq
	 * @param c
	 * @param r
	 */
	public void MyPdsDetail(String mem_seq,String lec_seq,String ch_lecpds_seq,Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("mem_seq",mem_seq);
		p.put("lec_seq",lec_seq);
		p.put("ch_lecpds_seq",ch_lecpds_seq);
		// The chosen material item is identified by ch_lecpds_seq within the lecture, and the
		// request goes out as code 5.
		_am.request(new Params(5, p, c, r, this, _handler));
	}

	/**
	 * 강의자료실 목록
	 * @param mem_seq
	 * @param lec_seq
	 * @param c
	 * @param r
	 */
	public void MyPdsList(String mem_seq,String lec_seq,Context c, OnResponseListener r) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("mem_seq",mem_seq);
		p.put("lec_seq",lec_seq);
		_am.request(new Params(4, p, c, r, this, _handler));
	}

	/**
	 * 강좌에 해당하는 보강 목록
	 * @param mem_seq
	 * @param lec_seq
	 * @param pds_date_s
	 * @param c
	 * @param r
	 */
	public void SuppPdsList(String mem_seq,String lec_seq,String pds_date_s,Context c, OnResponseListener r){
		Map<String, String> p = new HashMap<String, String>();
		p.put("mem_seq",mem_seq);
		p.put("lec_seq",lec_seq);
		// The pds_date_s argument is sent under the key req_date, the same key the other
		// supplementary requests use for the date.
		p.put("req_date",pds_date_s);
		_am.request(new Params(17, p, c, r, this, _handler));
	}

	/**
	 * 수강중인 보강 강좌 목록
	 * @param mem_seq
	 * @param c
	 * @param r
	 */
	public void getSuppLectureList(String mem_seq,Context c, OnResponseListener r){
		Map<String, String> p = new HashMap<String, String>();
		p.put("mem_seq",mem_seq);
		// Code 12 lists the member's supplementary lectures; getSuppLectureDetailList below uses
		// code 13 for one lecture on one date.
		_am.request(new Params(12, p, c, r, this, _handler));
	}

	public void getSuppLectureDetailList(String mem_seq,String lec_seq,String req_date,Context c, OnResponseListener r){
		Map<String, String> p = new HashMap<String, String>();
		p.put("mem_seq",mem_seq);
		p.put("lec_seq",lec_seq);
		p.put("req_date",req_date);
		_am.request(new Params(13, p, c, r, this, _handler));
	}

	/**
	 * 보강강의 다운로드요청시 다운로드 여부 저장
	 * @param mem_seq 멤버시퀀스
	 * @param req_date 보강교시일
	 * @param lec_seq 강좌시퀀스
	 * @param content_seq 컨텐츠시퀀스
	 * @param c
	 * @param r
	 */
	public void SupLecDownloadSave(String mem_seq,String req_date,String lec_seq,String content_seq,Context c, OnResponseListener r){
		Map<String, String> p = new HashMap<String, String>();
		p.put("mem_seq",mem_seq);
		p.put("req_date",req_date);
		p.put("lec_seq",lec_seq);
		p.put("content_seq",content_seq);
		// Code 16 records supplementary downloads and needs the date, because a supplementary item
		// is identified by member, date, lecture and content.
		_am.request(new Params(16, p, c, r, this, _handler));
	}





	// Exception Handler
	@Override
	public void onApiAlert(int requestCode, Params p, ApiException e) {
		// A null Params is ignored, because the dialog needs the Context it carries.
		if( p != null ) {
			try {
				// The dialog is shown before the debug lines, so an exception while showing it,
				// for example from a closed activity, skips the logging too and is swallowed by
				// the empty catch.
				alertYesNo( requestCode, p, e );
				Util.debug( " >> HTTP response exception code = " + e.getCode() );
				Util.debug( " >> HTTP response exception message = " + e.getMessage() );
			} catch( Exception ex ) {
			}
		}
	}

	// Yes No Exception Handler
	public void alertYesNo(int requestCode, Params p, ApiException e) throws Exception {
		final Context context = p.getContext();
		// Code 1002 shows no dialog: the class comparison below only computes a result that is
		// then discarded.
		if( e.getCode() == 1002 ) {
			context.getClass().equals( IntroActivity.class );
		} else {
			String strErrorCode = Integer.toString( e.getCode() );

			// The message is the exception text, a newline and the code, so message "Server" with
			// code 500 reads "Server\n500"; the dialog cannot be cancelled and closes only through
			// its single button.
			new AlertDialog.Builder( context )
				.setTitle( context.getResources().getString( R.string.app_name ) )
				.setMessage( e.getMessage() + "\n" + strErrorCode )
				.setCancelable( false )
				.setPositiveButton( "확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable( false ).show();
		}
	}
}
