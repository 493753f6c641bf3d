/*
 * Offers one method per server call, each building a fresh map of form fields and handing it to
 * AdapterManager together with a numeric api code. That code picks both the URL and the response
 * type in AdapterManager, so it must match the response the caller's OnResponseListener expects.
 * This class also serves as the alert listener passed into every Params, and onApiAlert shows a
 * dialog with the error message and code. The Handler is created when this object is constructed
 * and is bound to the constructing thread's Looper, so it should be built on a thread that has
 * one, typically the main thread.
 */
package com.renvevex.ssamplusapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.renvevex.ssamplusapp.IntroActivity_SNS;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.Util;

import java.util.HashMap;
import java.util.Map;

public class Adapter_SNS implements OnApiAlertListener {

    /**
     * Each Adapter_SNS owns its own AdapterManager, so close() and shutdownConnection() affect
     * only requests made through this instance.
     */
    private AdapterManager _am;
    /**
     * new Handler() binds to the Looper of the thread running the constructor and throws if that
     * thread has none; every request receives this same Handler through Params.
     */
    private Handler _handler = new Handler();

    public Adapter_SNS(){
        _am= new AdapterManager();
    }

    public Adapter_SNS(int mode){
        _am= new AdapterManager(mode);
    }

    /**
     * After this no further request from this object will start, because the underlying pool
     * cannot be reused.
     */
    public void close() { //close()가 호출 되면 백그라운드 ThreadPool 종료
        _am.close();
    }

    public void shutdownConnection() { //커넥션 커넥션매니저 close
        _am.shutdownConnectionManager();
    }

    /**
     * Replaces the base URL picked by AdapterManager's constructor, so it affects only codes that
     * getUri() builds from getBaseUrl(), not 0 or 19 to 21.
     */
    public void setBaseUrl(String baseUrl) {
        _am.setBaseUrl(baseUrl);
    }


    /**
     * Sends no form fields under code 21. AdapterManager treats getPath(21) as a complete URL and
     * finds no response type for this code, so the Params carry a null type reference.
     */
    public void GetConstList (  Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        Params _params = new Params(21, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }


    /**
     * Code 1 maps to the Login response type. Together with the caller's fields it sends the OS
     * release, device model, a fixed app version "2.21" and the platform tag "ANDROID".
     */
    public void Login(String mid,
                      String mpwd,
                      String device_token,
                      String udid,
                      String SNSType,
                      String SNSNumber,
                      Context context,
                      OnResponseListener callback

    ){

        String versionName = null;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A HashMap allows null values, so any null argument is still passed on under its key; how
        // it is sent is up to the sender.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mid", mid);
        params.put("mpwd", mpwd);
        params.put("device_token", device_token);
        params.put("udid", udid);
        // Device fields come from android.os.Build at call time rather than from the caller.
        params.put("user_os", Build.VERSION.RELEASE);
        params.put("user_appver", "2.21");  //앱 버전
        params.put("user_device", Build.MODEL);
        params.put("appcheck",  "ANDROID");
        params.put("SNSType", SNSType);
        params.put("SNSNumber", SNSNumber);

        Params _params = new Params(1, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }

    /**
     * Reports each check's result and log string to the server under code 19, whose path
     * AdapterManager uses as a full URL, and maps the reply to IntroAppcheck. Brand, model and OS
     * release are added from Build, and the app version is sent as "221".
     */
    public  void INTROAPPCHECK(
            String appkeyid ,
            String appname ,
            String RootManagementApps_result ,
            String RootManagementApps_log ,
            String PotentiallyDangerousApps_result ,
            String PotentiallyDangerousApps_log ,
            String BINARY_SU_result ,
            String BINARY_SU_log ,
            String BINARY_BUSYBOX_result ,
            String BINARY_BUSYBOX_log ,
            String DangerousProps_result ,
            String DangerousProps_log ,
            String RWPaths_result ,
            String RWPaths_log ,
            String TestKeys_result ,
            String SuExists_result,
            String RootNative_result ,
            String RootNative_log ,
            String MagiskBinary_result ,
            String MagiskBinary_log ,
            String CustomRootFile_result,
            String CustomRootFile_log,
            String checkAppplayer_result, String checkAppplayerResultLog , Context context, OnResponseListener callback

    ){
        Map<String, String> params = new HashMap<String, String>();

        params.put("appkeyid", appkeyid);
        params.put("brand", Build.BRAND); //핸드폰 브랜드
        params.put("model", Build.MODEL); //모델명
        params.put("osversion", Build.VERSION.RELEASE); //OS 버전
        params.put("appname", appname);
        // String.valueOf(221) always yields the three-character string "221".
        params.put("appversion", String.valueOf(221));
        params.put("RootManagementApps_result", RootManagementApps_result);
        params.put("RootManagementApps_log", RootManagementApps_log);
        params.put("PotentiallyDangerousApps_result", PotentiallyDangerousApps_result);
        params.put("PotentiallyDangerousApps_log", PotentiallyDangerousApps_log);
        params.put("BINARY_SU_result", BINARY_SU_result);
        params.put("BINARY_SU_log", BINARY_SU_log);
        params.put("BINARY_BUSYBOX_result", BINARY_BUSYBOX_result);
        params.put("BINARY_BUSYBOX_log", BINARY_BUSYBOX_log);
        params.put("DangerousProps_result", DangerousProps_result);
        params.put("DangerousProps_log", DangerousProps_log);
        params.put("RWPaths_result", RWPaths_result);
        params.put("RWPaths_log", RWPaths_log);
        params.put("TestKeys_result", TestKeys_result);
        params.put("SuExists_result", SuExists_result);
        params.put("RootNative_result", RootNative_result);
        params.put("RootNative_log", RootNative_log);
        params.put("MagiskBinary_result", MagiskBinary_result);
        params.put("MagiskBinary_log", MagiskBinary_log);
        params.put("CustomRootFile_result", CustomRootFile_result);
        params.put("CustomRootFile_log", CustomRootFile_log);
        params.put("checkAppplayer_result", checkAppplayer_result);
        // The last parameter is sent under a key with an underscore, checkAppplayer_result_log,
        // unlike the Java parameter name.
        params.put("checkAppplayer_result_log", checkAppplayerResultLog);

        Params _params = new Params(19, params , context, callback, this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름


    }

    /**
     * Sends the same fields as INTROAPPCHECK plus userid, under code 20, which also uses getPath()
     * as a full URL and expects a LoginAppcheck reply.
     */
    public void LOGINAPPCHECK (String userid,
                               String appkeyid ,
                               String appname ,
                               String RootManagementApps_result ,
                               String RootManagementApps_log ,
                               String PotentiallyDangerousApps_result ,
                               String PotentiallyDangerousApps_log ,
                               String BINARY_SU_result ,
                               String BINARY_SU_log ,
                               String BINARY_BUSYBOX_result ,
                               String BINARY_BUSYBOX_log ,
                               String DangerousProps_result ,
                               String DangerousProps_log ,
                               String RWPaths_result ,
                               String RWPaths_log ,
                               String TestKeys_result ,
                               String SuExists_result,
                               String RootNative_result ,
                               String RootNative_log ,
                               String MagiskBinary_result ,
                               String MagiskBinary_log ,
                               String CustomRootFile_result,
                               String CustomRootFile_log,
                               String checkAppplayer_result, String checkAppplayerResultLog ,
                               Context context, OnResponseListener callback){
        Map<String, String> params = new HashMap<String, String>();

        params.put("userid", userid);
        params.put("appkeyid", appkeyid);
        params.put("brand", Build.BRAND); //핸드폰 브랜드
        params.put("model", Build.MODEL); //모델명
        params.put("osversion", Build.VERSION.RELEASE); //OS 버전
        params.put("appname", appname);
        params.put("appversion", String.valueOf(221));
        params.put("RootManagementApps_result", RootManagementApps_result);
        params.put("RootManagementApps_log", RootManagementApps_log);
        params.put("PotentiallyDangerousApps_result", PotentiallyDangerousApps_result);
        params.put("PotentiallyDangerousApps_log", PotentiallyDangerousApps_log);
        params.put("BINARY_SU_result", BINARY_SU_result);
        params.put("BINARY_SU_log", BINARY_SU_log);
        params.put("BINARY_BUSYBOX_result", BINARY_BUSYBOX_result);
        params.put("BINARY_BUSYBOX_log", BINARY_BUSYBOX_log);
        params.put("DangerousProps_result", DangerousProps_result);
        params.put("DangerousProps_log", DangerousProps_log);
        params.put("RWPaths_result", RWPaths_result);
        params.put("RWPaths_log", RWPaths_log);
        params.put("TestKeys_result", TestKeys_result);
        params.put("SuExists_result", SuExists_result);
        params.put("RootNative_result", RootNative_result);
        params.put("RootNative_log", RootNative_log);
        params.put("MagiskBinary_result", MagiskBinary_result);
        params.put("MagiskBinary_log", MagiskBinary_log);
        params.put("CustomRootFile_result", CustomRootFile_result);
        params.put("CustomRootFile_log", CustomRootFile_log);
        params.put("checkAppplayer_result", checkAppplayer_result);
        params.put("checkAppplayer_result_log", checkAppplayerResultLog);

        Params _params = new Params(20, params , context, callback, this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름


    }


    /**
     * Code 0 is the only code whose URL is built from Constants.verUrl rather than the base URL,
     * and its reply is mapped to Version.
     */
    public void Version(  Context context, OnResponseListener callback){
        //최신버전을 조회 한다.

        Map<String, String> params = new HashMap<String, String>();

        params.put("platform", "android");
        params.put("api", "renvevex");
        params.put("store",  "google");

        Params _params = new Params(0, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }

    /**
     * Code 18 maps to the LectureData response type; the four identifiers are sent as they are
     * under snake_case keys.
     */
    public void LectureData(  String memSeq, String lec_seq, String lec_basket_seq, String vod_widType,  Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", memSeq);
        params.put("lec_seq", lec_seq);
        params.put("lec_basket_seq", lec_basket_seq);
        params.put("vod_widType", vod_widType);

        Params _params = new Params(18, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }



    /**
     * Code 4 expects a JSON array and maps it to List<MyPdsInfo>.
     */
    public void MyPdsList(  String memSeq, String lec_seq, Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", memSeq);
        params.put("lec_seq", lec_seq);

        Params _params = new Params(4, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }

    /**
     * Code 17 expects an array mapped to List<SuppPdsInfo>; req_date is passed through in whatever
     * format the caller supplies.
     */
    public void SuppPdsList(  String memSeq, String lec_seq,String  req_date,  Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", memSeq);
        params.put("lec_seq", lec_seq);
        params.put("req_date", req_date);

        Params _params = new Params(17, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }

    /**
     * Code 5 expects an array mapped to List<MyPdsDetailInfo>.
     */
    public void MyPdsDetail(  String memSeq, String lec_seq, String ch_lecpds_seq,   Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", memSeq);
        params.put("lec_seq", lec_seq);
        params.put("ch_lecpds_seq", ch_lecpds_seq);

        Params _params = new Params(5, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }



    /**
     * Code 2 expects an array mapped to List<MyLectureInfo>; only the member sequence is sent.
     */
    public void MyLectureList(  String memSeq,  Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", memSeq);

        Params _params = new Params(2, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }

    /**
     * Code 3 sends the same four fields as LectureData but expects an array mapped to
     * List<LecDetailInfo>.
     */
    public void MyLectureDetailList(  String memSeq,  String lec_seq, String lec_basket_seq,String vod_widType, Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", memSeq);
        params.put("lec_seq", lec_seq);
        params.put("lec_basket_seq", lec_basket_seq);
        params.put("vod_widType", vod_widType);

        Params _params = new Params(3, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }

    /**
     * Codes 6 and 7 carry identical fields and the same VodInfo response type; only the code, and
     * so the path from getPath(), separates download from streaming.
     */
    public void VodDown(  String lec_basket_seq, String lec_seq, String content_seq, String vod_widType, String last_seek_pos,  Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("lec_basket_seq", lec_basket_seq);
        params.put("lec_seq", lec_seq);
        params.put("content_seq", content_seq);
        params.put("vod_widType", vod_widType);
        params.put("last_seek_pos", last_seek_pos);

        Params _params = new Params(6, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }

    /**
     * Same fields and VodInfo reply as VodDown, sent under code 7.
     */
    public void VodStream(  String lec_basket_seq, String lec_seq, String content_seq, String vod_widType, String last_seek_pos,  Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("lec_basket_seq", lec_basket_seq);
        params.put("lec_seq", lec_seq);
        params.put("content_seq", content_seq);
        params.put("vod_widType", vod_widType);
        params.put("last_seek_pos", last_seek_pos);

        Params _params = new Params(7, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }


    /**
     * The fields go out under the server's own key names: lec_basket_seq as ReqSeq and vod_widType
     * as QType. Codes 14 and 15 both map to SuppVodInfo, and this method uses 15.
     */
    public void SuppVodDown(  String lec_basket_seq, String lec_seq, String content_seq, String vod_widType,  Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();


        params.put("ReqSeq", lec_basket_seq);
        params.put("LecSeq", lec_seq); //강좌 번호
        params.put("ContSeq", content_seq); //콘텐츠 번호
        params.put("QType", vod_widType); //타입.

        Params _params = new Params(15, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }

    /**
     * Same key renaming as SuppVodDown, sent under code 14.
     */
    public void SuppVodStream(  String lec_basket_seq, String lec_seq, String content_seq, String vod_widType, Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("ReqSeq", lec_basket_seq);
        params.put("LecSeq", lec_seq); //강좌 번호
        params.put("ContSeq", content_seq); //콘텐츠 번호
        params.put("QType", vod_widType); //타입.

        Params _params = new Params(14, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }

    /**
     * Code 8 maps the reply to LogInfo. The nine values are passed through as strings with no
     * checks on range or consistency.
     */
    public void LogSave(String lec_seq, String content_seq, String lec_basket_seq, String vod_widType, String total_possible_time, String log_seq, String progress_time, String cur_posi, String log_check, Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("content_seq", content_seq);
        params.put("lec_seq", lec_seq);
        params.put("lec_basket_seq", lec_basket_seq);
        params.put("vod_widType", vod_widType);
        params.put("total_possible_time", total_possible_time);
        params.put("log_seq", log_seq);
        params.put("progress_time", progress_time);
        params.put("cur_posi", cur_posi);
        params.put("log_check", log_check);

        Params _params = new Params(8, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }

    /**
     * Code 9 maps the reply to ApiResult and adds the fixed platform tag "ANDROID".
     */
    public void DeviceInfo(  String device_token, String udid,   Context context, OnResponseListener callback){
        //핸드폰 정보 업데이트를 위해 사용됨.

        Map<String, String> params = new HashMap<String, String>();

        params.put("device_token", device_token);
        params.put("udid", udid);
        params.put("appcheck",  "ANDROID");

        Params _params = new Params(9, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }


    /**
     * Code 11 maps the reply to LogInfo, like codes 8, 10 and 16.
     */
    public void FileDownloadSave(  String mem_seq, String pds_seq, Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", mem_seq);
        params.put("pds_seq", pds_seq);

        Params _params = new Params(11, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }

    /**
     * Code 10, reply mapped to LogInfo.
     */
    public void LecDownloadSave(  String lec_basket_seq, String lec_seq, String content_seq, String mem_seq, Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("lec_basket_seq", lec_basket_seq);
        params.put("lec_seq", lec_seq);
        params.put("content_seq", content_seq);
        params.put("mem_seq", mem_seq);

        Params _params = new Params(10, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }



    /**
     * Code 12 expects an array mapped to List<SuppLecture>.
     */
    public void getSuppLectureList(  String memseq, Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", memseq);

        Params _params = new Params(12, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }

    /**
     * Code 13 expects an array mapped to List<SuppLectureDetail>.
     */
    public void getSuppLectureDetailList(  String memseq, String lecSeq, String reqDate, Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", memseq);
        params.put("lec_seq", lecSeq);
        params.put("req_date", reqDate);

        Params _params = new Params(13, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }


    /**
     * Code 16, reply mapped to LogInfo; reqDate goes out under req_date.
     */
    public void SupLecDownloadSave(  String mem_seq, String reqDate, String lec_seq, String content_seq, Context context, OnResponseListener callback){

        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", mem_seq);
        params.put("req_date", reqDate);
        params.put("lec_seq", lec_seq);
        params.put("content_seq", content_seq);

        Params _params = new Params(16, params , context, callback,this, _handler  );
        _am.request(_params); //AdapterManager에 Param부름
    }





    /**
     * A null params means there is no Context to build a dialog with, so nothing happens. The
     * dialog is shown before the debug lines, so if alertYesNo throws, the exception is swallowed
     * and those debug lines are skipped.
     */
    @Override
    public void onApiAlert(int api, Params params, ApiException e) {

        if(params != null){ // 파라메터가없을경우에 리턴함
            try{
                alertYesNo(api, params, e);

                Util.debug(" >> HTTP response exception code = " + e.getErrorCode());
                Util.debug(" >> HTTP response exception message = " + e.getMessage());

            }catch(Exception e1){

            }
        }
    }


    /**
     * Error code 1002 shows no dialog. For any other code it shows a non-cancelable dialog titled
     * with the app name, whose message is the exception message, a newline and the numeric code,
     * so "Timeout" with code 500 appears as "Timeout" over "500". The single button only dismisses
     * it. The Context in Params must be able to host a dialog; if show() fails, the exception goes
     * back to onApiAlert, which ignores it.
     */
    public void alertYesNo(int api, Params params, ApiException e)
            throws Exception
    {

        Context c = params.getContext();

        if ( e.getErrorCode() == 1002 ) //1002 에러일 때는 알림창을 띄우지 않음
        {

            params.getContext().getClass().equals(IntroActivity_SNS.class);
        }
        else
        {
            String errorCode = Integer.toString( e.getErrorCode() );

            AlertDialog.Builder alert = new AlertDialog.Builder(c);

            alert.setTitle( c.getResources().getString(R.string.app_name) );
            alert.setMessage( e.getMessage() + "\n" + errorCode );
            alert.setCancelable(false);

            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.setCancelable(false);
            alert.show();
        }

    }


}
