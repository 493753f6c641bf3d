/*
 * Builds and sends every server request the app makes through one object. Each public request
 * method puts its arguments into a string map and wraps it in a RequestConfig with a fixed request
 * number, the caller's Context and ResultCallback, this object as failure listener and a shared
 * Handler. It then passes that RequestConfig to this instance's own RequestManager. Failures come
 * back into onItemAction, which shows a dialog through showErrorDialog and then writes log lines.
 * cancel, cancelAll and release act on that single RequestManager, so they affect only requests
 * issued through this instance.
 */
package com.renvevex.ssamplusapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.renvevex.ssamplusapp.MainFragment;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnItemActionListener so that every request can name this same object as the listener
 * that receives its failure.
 */
public class ApiClient2 implements OnItemActionListener {

    /**
     * Each instance creates its own RequestManager in its constructor and keeps it for its whole
     * life; no other class can reach it.
     */
    private RequestManager requestQueue;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object and
     * throws if that thread has none. Construct ApiClient2 on a Looper thread such as the main
     * thread. The same Handler goes into every RequestConfig.
     */
    private Handler handler = new Handler();

    /**
     * Uses RequestManager's default settings.
     */
    public ApiClient2() {
        requestQueue = new RequestManager();
    }

    /**
     * Passes connectTimeout straight to RequestManager unchanged; this class does no range check.
     */
    public ApiClient2(int connectTimeout) {
        requestQueue = new RequestManager(connectTimeout);
    }

    /**
     * Called with the failed request's number, its RequestConfig and the error. A null config is
     * ignored, so no dialog appears and nothing is logged.
     */
    @Override
    public void onItemAction(int code, RequestConfig config, ApiException error) {
        if (config != null) {
            // The try covers the dialog and all four log lines. If showErrorDialog throws, for
            // example on a null error or a Context that cannot show a dialog, the logs are skipped
            // and the exception is swallowed.
            try {
                // Runs before logging, so the user sees the dialog even when a later log call
                // fails.
                showErrorDialog(code, config, error);
                AppUtils.log(" >> HTTP response exception api = " + code);
                AppUtils.log(" >> HTTP response exception params = " + config);
                AppUtils.log(" >> HTTP response exception code = " + error.getCode());
                AppUtils.log(" >> HTTP response exception message = " + error.getMessage());
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Cancel requests; RequestManager keeps no tags, so all of them
     */
    public void cancel(String tag) {
        requestQueue.cancel();
    }

    /**
     * Cancel all processes
     */
    public void cancelAll() {
        // Makes the same call as cancel, so both stop the same set of requests.
        requestQueue.cancel();
    }

    /**
     * 로그인 하기
     */
    public void login(String mid, String mpwd, String device_token, String udid, String sns_type, String sns_number, Context context, ResultCallback callback) {
        // HashMap accepts null values, so a null argument is stored as a null entry rather than
        // rejected here. The same holds for every request method below.
        Map<String, String> params = new HashMap<String, String>();

        PackageInfo pInfo = null;
        // If the package lookup fails, the stack trace is printed and login still goes ahead with
        // the same parameters.
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        params.put("mid", mid);
        params.put("mpwd", mpwd);
        params.put("device_token", device_token);
        params.put("udid", udid);
        params.put("user_os",  Build.VERSION.RELEASE);  // Android version
        // The app version is sent as the literal "2.44", not read from the package. The root-check
        // reports send "244" instead.
        params.put("user_appver", "2.44");
        params.put("user_device", Build.MODEL);
        // registerDevice sends the same "appcheck" value.
        params.put("appcheck", "ANDROID");
        params.put("SNSType", sns_type);
        params.put("SNSNumber", sns_number);

        // Each request method uses a different first RequestConfig argument. The numbers 0 through
        // 21 each appear exactly once across the 22 request methods here, so adding a request
        // needs a number not yet taken.
        requestQueue.execute(new RequestConfig(1, params, context, callback, this, handler));
    }

    /**
     * 앱 초기 정보 가져오기
     */
    public void requestAppInit(Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        // This request carries only fixed strings and no caller input, so every call sends the
        // same three pairs.
        params.put("platform", "android");
        params.put("api", "renvevex");
        params.put("store", "google");

        requestQueue.execute(new RequestConfig(0, params, context, callback, this, handler));
    }

    /**
     * 회원 정보 가져오기
     */
    public void requestMemberInfo(String mem_seq, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", mem_seq);

        requestQueue.execute(new RequestConfig(2, params, context, callback, this, handler));
    }

    /**
     *  진행중인  강의 리스트 가져오기
     */
    public void requestLectureProgress(String mem_seq,String lec_seq, String lec_basket_seq, String vod_widType, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", mem_seq);
        params.put("lec_seq", lec_seq);
        params.put("lec_basket_seq", lec_basket_seq);
        params.put("vod_widType", vod_widType);

        // requestWatchStatus sends the same four keys under request number 18. Only the number
        // tells the two requests apart.
        requestQueue.execute(new RequestConfig(3, params, context, callback, this, handler));
    }

    /**
     * 강의 정보
     */
    public void requestLectureInfo(String mem_seq, String lec_seq, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", mem_seq);
        params.put("lec_seq", lec_seq);

        requestQueue.execute(new RequestConfig(4, params, context, callback, this, handler));
    }

    /**
     * 챕터 정보
     */
    public void requestChapterInfo(String mem_seq, String lec_seq, String ch_lecpds_seq, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", mem_seq);
        params.put("lec_seq", lec_seq);
        params.put("ch_lecpds_seq", ch_lecpds_seq);

        requestQueue.execute(new RequestConfig(5, params, context, callback, this, handler));
    }

    /**
     * 자료 정보 요청
     */
    public void requestPdsInfo(String mem_seq, String pds_seq, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", mem_seq);
        params.put("pds_seq", pds_seq);

        requestQueue.execute(new RequestConfig(11, params, context, callback, this, handler));
    }

    /**
     * 내 강좌 가져오기
     */
    public void requestMemberCourses(String mem_seq, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", mem_seq);

        requestQueue.execute(new RequestConfig(12, params, context, callback, this, handler));
    }

    /**
     * 동영상 정보 가져오기
     */
    public void requestLectureContent(String lec_basket_seq, String lec_seq, String content_seq, String mem_seq, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        // The order of put calls has no effect: HashMap does not keep insertion order, so the
        // pairs may come out in any order when iterated.
        params.put("lec_basket_seq", lec_basket_seq);
        params.put("lec_seq", lec_seq);
        params.put("content_seq", content_seq);
        params.put("mem_seq", mem_seq);

        requestQueue.execute(new RequestConfig(10, params, context, callback, this, handler));
    }

    /**
     * 강의 시청 상태 가져오기
     */
    public void requestWatchStatus(String mem_seq,String lec_seq, String lec_basket_seq, String vod_widType, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", mem_seq);
        params.put("lec_seq", lec_seq);
        params.put("lec_basket_seq", lec_basket_seq);
        params.put("vod_widType", vod_widType);


        requestQueue.execute(new RequestConfig(18, params, context, callback, this, handler));
    }

    /**
     * 동영상 최종 위치 저장 요청
     */
    public void saveLastSeekPosition(String lec_basket_seq, String lec_seq, String content_seq, String vod_widType, String lastSeekPos, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("lec_basket_seq", lec_basket_seq);
        params.put("lec_seq", lec_seq);
        params.put("content_seq", content_seq);
        params.put("vod_widType", vod_widType);
        // The caller's lastSeekPos string is sent under the key "last_seek_pos" without any
        // parsing or check.
        params.put("last_seek_pos", lastSeekPos);

        requestQueue.execute(new RequestConfig(6, params, context, callback, this, handler));
    }

    /**
     * 동영상 재생 위치 보내기
     */
    public void sendSeekPosition(String lec_basket_seq, String lec_seq, String content_seq, String vod_widType, String lastSeekPos, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("lec_basket_seq", lec_basket_seq);
        params.put("lec_seq", lec_seq);
        params.put("content_seq", content_seq);
        params.put("vod_widType", vod_widType);
        params.put("last_seek_pos", lastSeekPos);

        // Sends the same five keys as saveLastSeekPosition. The only difference is request number
        // 7 instead of 6.
        requestQueue.execute(new RequestConfig(7, params, context, callback, this, handler));
    }

    /**
     * 동영상 Progress 로그 보내기
     */
    public void sendProgressLog(String lec_seq ,String content_seq,String lec_basket_seq ,
                                String vod_widType, String total_possible_time, String log_seq,
                                String progress_time, String cur_posi, String log_check, Context context, ResultCallback callback) {

        Map<String, String> params = new HashMap<String, String>();

        // Parameters are accepted with lec_seq first, but the map does not keep that order, so
        // argument order and put order need not match.
        params.put("content_seq",content_seq );
        params.put("lec_seq", lec_seq);
        params.put("lec_basket_seq",lec_basket_seq );
        params.put("vod_widType", vod_widType);
        params.put("total_possible_time", total_possible_time);
        params.put("log_seq", log_seq);
        params.put("progress_time", progress_time);
        params.put("cur_posi",cur_posi);
        params.put("log_check", log_check);

        // All nine values are passed through as the caller's strings. Times and positions are not
        // converted or checked here.
        requestQueue.execute(new RequestConfig(8, params, context, callback, this, handler));
    }

    /**
     * 동영상 강의 예약하기
     */
    public void requestLectureReservation(String mem_seq, String req_date, String lec_seq, String content_seq, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", mem_seq);
        params.put("req_date", req_date);
        params.put("lec_seq", lec_seq);
        params.put("content_seq", content_seq);

        requestQueue.execute(new RequestConfig(16, params, context, callback, this, handler));
    }

    /**
     * 동영상 강의 예약 취소
     */
    public void requestReservationCancel(String mem_seq, String lec_seq, String req_date, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", mem_seq);
        params.put("lec_seq", lec_seq);
        params.put("req_date", req_date);

        // requestReservationStatus sends the same three keys under number 13. Cancel and status
        // check differ only in that number.
        requestQueue.execute(new RequestConfig(17, params, context, callback, this, handler));
    }

    /**
     * 동영상 강의 예약 가능한지
     */
    public void requestReservationStatus(String mem_seq, String lec_seq, String req_date, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("mem_seq", mem_seq);
        params.put("lec_seq", lec_seq);
        params.put("req_date", req_date);

        requestQueue.execute(new RequestConfig(13, params, context, callback, this, handler));
    }

    /**
     * 루팅 체크결과 Report
     */
    public void sendRootCheckReport(String appKeyId, String appName,
                                    String rootManagementAppsResult,
                                    String rootManagementAppsLog,
                                    String potentiallyDangerousAppsResult,
                                    String potentiallyDangerousAppsLog,
                                    String binarySuResult,
                                    String binarySuLog,
                                    String binaryBusyboxResult,
                                    String binaryBusyboxLog,
                                    String dangerousPropsResult, String dangerousPropsLog, String rwPathsResult, String rwPathsLog, String testKeysResult, String suExistsResult, String rootNativeResult, String rootNativeLog, String magiskBinaryResult, String magiskBinaryLog, String customRootFileResult, String customRootFileLog,String checkAppplayerResult,String  checkAppplayerResultLog, Context context, ResultCallback callback) {

        Map<String, String> params = new HashMap<String, String>();

        // The device values brand, model and osversion are read from Build at the moment of the
        // call, not cached.
        params.put("appkeyid", appKeyId);
        params.put("brand", Build.BRAND);  //단말 브랜드명
        params.put("model", Build.MODEL);  //단말모델명
        params.put("osversion", Build.VERSION.RELEASE);  // os version값
        params.put("appname", appName);  //앱 이름값
        // String.valueOf(244) gives "244". This is a different text form from the "2.44" that
        // login sends under user_appver.
        params.put("appversion", String.valueOf(244));  //앱 버전값
        params.put("RootManagementApps_result", rootManagementAppsResult);  //RootManagementApps Result값
        params.put("RootManagementApps_log", rootManagementAppsLog);  //RootManagementApps Log값
        params.put("PotentiallyDangerousApps_result", potentiallyDangerousAppsResult);
        params.put("PotentiallyDangerousApps_log", potentiallyDangerousAppsLog);
        params.put("BINARY_SU_result", binarySuResult);
        params.put("BINARY_SU_log", binarySuLog);
        params.put("BINARY_BUSYBOX_result", binaryBusyboxResult);
        params.put("BINARY_BUSYBOX_log", binaryBusyboxLog);
        params.put("DangerousProps_result", dangerousPropsResult);
        params.put("DangerousProps_log", dangerousPropsLog);
        params.put("RWPaths_result", rwPathsResult);
        params.put("RWPaths_log", rwPathsLog);
        // TestKeys and SuExists each add only a result key. Counting them with the other pairs,
        // the map holds 28 entries.
        params.put("TestKeys_result", testKeysResult);
        params.put("SuExists_result", suExistsResult);
        params.put("RootNative_result", rootNativeResult);
        params.put("RootNative_log", rootNativeLog);
        params.put("MagiskBinary_result", magiskBinaryResult);
        params.put("MagiskBinary_log", magiskBinaryLog);
        params.put("CustomRootFile_result", customRootFileResult);
        params.put("CustomRootFile_log", customRootFileLog);
        params.put("checkAppplayer_result", checkAppplayerResult);
        // The parameter checkAppplayerResultLog is stored under the key
        // "checkAppplayer_result_log".
        params.put("checkAppplayer_result_log", checkAppplayerResultLog);

        requestQueue.execute(new RequestConfig(19, params, context, callback, this, handler));
    }

    /**
     * 루팅 체크결과 Report (사용자 아이디 포함)
     */
    public void sendRootCheckReportWithUser(String userId,String appKeyId, String appName,
                                    String rootManagementAppsResult,
                                    String rootManagementAppsLog,
                                    String potentiallyDangerousAppsResult,
                                    String potentiallyDangerousAppsLog,
                                    String binarySuResult,
                                    String binarySuLog,
                                    String binaryBusyboxResult,
                                    String binaryBusyboxLog,
                                    String dangerousPropsResult,
                                    String dangerousPropsLog,
                                    String rwPathsResult,
                                    String rwPathsLog,
                                    String testKeysResult,
                                    String suExistsResult,
                                    String rootNativeResult,
                                    String rootNativeLog,
                                    String magiskBinaryResult,
                                    String magiskBinaryLog,
                                    String customRootFileResult,
                                    String customRootFileLog,
                                    String checkAppplayerResult,
                                    String  checkAppplayerResultLog,
                                    Context context, ResultCallback callback) {

        Map<String, String> params = new HashMap<String, String>();

        // Apart from this extra "userid" entry (29 entries in all) and request number 20, the map
        // matches sendRootCheckReport.
        params.put("userid", userId);
        params.put("appkeyid", appKeyId);
        params.put("brand", Build.BRAND);  //단말 브랜드명
        params.put("model", Build.MODEL);  //단말모델명
        params.put("osversion", Build.VERSION.RELEASE);  // os version값
        params.put("appname", appName);  //앱 이름값
        params.put("appversion", String.valueOf(244));  //앱 버전값
        params.put("RootManagementApps_result", rootManagementAppsResult);  //RootManagementApps Result값
        params.put("RootManagementApps_log", rootManagementAppsLog);  //RootManagementApps Log값
        params.put("PotentiallyDangerousApps_result", potentiallyDangerousAppsResult);
        params.put("PotentiallyDangerousApps_log", potentiallyDangerousAppsLog);
        params.put("BINARY_SU_result", binarySuResult);
        params.put("BINARY_SU_log", binarySuLog);
        params.put("BINARY_BUSYBOX_result", binaryBusyboxResult);
        params.put("BINARY_BUSYBOX_log", binaryBusyboxLog);
        params.put("DangerousProps_result", dangerousPropsResult);
        params.put("DangerousProps_log", dangerousPropsLog);
        params.put("RWPaths_result", rwPathsResult);
        params.put("RWPaths_log", rwPathsLog);
        params.put("TestKeys_result", testKeysResult);
        params.put("SuExists_result", suExistsResult);
        params.put("RootNative_result", rootNativeResult);
        params.put("RootNative_log", rootNativeLog);
        params.put("MagiskBinary_result", magiskBinaryResult);
        params.put("MagiskBinary_log", magiskBinaryLog);
        params.put("CustomRootFile_result", customRootFileResult);
        params.put("CustomRootFile_log", customRootFileLog);
        params.put("checkAppplayer_result", checkAppplayerResult);
        params.put("checkAppplayer_result_log", checkAppplayerResultLog);

        requestQueue.execute(new RequestConfig(20, params, context, callback, this, handler));
    }

    /**
     * 설정 정보 가져오기
     */
    public void fetchConfig( Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        // An empty map is still passed rather than null, so this request carries no parameters.
        requestQueue.execute(new RequestConfig(21, params, context, callback, this, handler));
    }

    /**
     * 1:1 문의 상세 가져오기
     */
    public void requestQuestionDetail(final String ReqSeq,final String LecSeq, final String ContSeq ,final String QType,final Context context, final ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ReqSeq", ReqSeq);
        params.put("LecSeq", LecSeq);
        params.put("ContSeq", ContSeq);
        params.put("QType", QType);

        // submitQuestion builds the same four keys from the same arguments under number 14. Only
        // that number separates the two requests.
        requestQueue.execute(new RequestConfig(15, params, context, callback, this, handler));
    }

    /**
     * 1:1 문의 요청
     */
    public void submitQuestion(final String ReqSeq,final String LecSeq, final String ContSeq ,final String QType,final Context context, final ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ReqSeq", ReqSeq);
        params.put("LecSeq", LecSeq);
        params.put("ContSeq", ContSeq);
        params.put("QType", QType);

        requestQueue.execute(new RequestConfig(14, params, context, callback, this, handler));
    }

    public void registerDevice(String device_token, String udid, Context context, ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("device_token", device_token);
        params.put("udid", udid);
        params.put("appcheck", "ANDROID");

        // Unlike login, this request sends only the token, udid and platform marker, with no
        // account credentials or device details.
        requestQueue.execute(new RequestConfig(9, params, context, callback, this, handler));
    }

    /**
     * 에러 다이얼로그 표시 (코드 1002 는 표시하지 않음)
     */
    public void showErrorDialog(int api, RequestConfig params, ApiException error) throws Exception {
        // The dialog is built on the Context the caller gave the original request. That Context
        // must be one that can host a window, such as an Activity; otherwise show throws, and
        // onItemAction swallows the exception.
        Context mContext = params.getContext();
        // Error code 1002 shows no dialog: both inner branches are empty, so nothing happens for
        // that code whatever the Context's class.
        if (error.getCode() == 1002) {
            if (params.getContext().getClass().equals(MainFragment.class)) {

            } else {
            }
        } else {
            // For example, message "Timeout" with code 500 gives the dialog text "Timeout"
            // followed by a new line and then "500".
            String ErrorCode = Integer.toString(error.getCode());
            // setCancelable(false) means the back key and outside touches do not close the dialog;
            // only the single positive button does.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getResources().getString(R.string.app_name))
                    .setMessage(error.getMessage() + "\n" + ErrorCode)
                    .setCancelable(false)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing is the only action. No callback is notified, so the
                            // request is not retried.
                            dialog.dismiss();
                        }
                    });

            alertDialog.setCancelable(false);
            // show must run on a thread with a Looper, usually the main thread; a throw here is
            // caught by onItemAction.
            alertDialog.show();
        }
    }


    /**
     * Release Connections
     */
    public void release() {
        // Shuts down this instance's RequestManager.
        requestQueue.shutdown();
    }
}
