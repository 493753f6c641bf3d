package com.renvevex.ssamplusapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.renvevex.ssamplusapp.IntroActivity;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * API 호출 기능 제공 클래스
 */
public class ApiService implements OnItemActionListener {

    /**
     * Every request from this instance goes through this one manager, so cancelRequests and
     * shutdownExecutor affect all of them.
     */
    private RequestManager requestManager;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this service, so it must
     * be built on a thread with a Looper, usually the main thread. Each request gets this handler
     * to post its result back.
     */
    private Handler handler = new Handler();

    /**
     * 기본 생성자
     */
    public ApiService() {
        // The manager picks its base URL from AppConfig.serverType here. setBaseUrl can replace it
        // later.
        requestManager = new RequestManager();
    }

    /**
     * 생성자
     * @param type 요청 관리자에 전달하는 값
     */
    public ApiService(int type) {
        // The manager ignores type, so this behaves the same as the default constructor.
        requestManager = new RequestManager(type);
    }

    /**
     * 실행 중인 HTTP 요청 취소
     */
    public void cancelRequests() {
        // This only releases the HTTP helper. The thread pool stays open, so later requests can
        // still be submitted.
        requestManager.cancel();
    }

    /**
     * The new base URL applies to every request code except 0, which uses the platform URL. Codes
     * 19, 20 and 21 also ignore it because they use their path alone.
     */
    public void setBaseUrl(String url) {
        requestManager.setBaseUrl(url);
    }

    /**
     * 에러 처리 콜백
     * @param id 작업 ID
     * @param config 요청 설정
     * @param error 발생한 예외
     */
    @Override
    public void onItemAction(int id, RequestConfig config, ApiException error) {
        // 에러 다이얼로그를 출력한다.
        if (config != null) {
            // With a null config nothing is shown or logged. Any exception from the dialog or from
            // reading the error is swallowed here, so a failure while handling an error never
            // reaches the caller.
            try {
                // The dialog comes first, so if it throws, the two log lines below are skipped.
                showErrorDialog(id, config, error);
                AppUtils.log(" >> HTTP response exception code = " + error.getCode());
                AppUtils.log(" >> HTTP response exception message = " + error.getMessage());           //메시지
            } catch (Exception e) {

            }
        }
    }

    /**
     * 푸시 등록
     */
    public void registerDevice(
            String deviceToken,    // 개별 단말 ID
            String udid,           // 단말 UDID
            Context context,       // 현재 컨텍스트
            ResultCallback callback){       // callback

        // Sent as code 9, and the reply is parsed as ApiResult.
        Map<String, String> params = new HashMap<>();
        params.put("device_token", deviceToken);
        params.put("udid", udid);
        params.put("appcheck", "ANDROID");

        // The code chooses both the URL path and the response type in RequestManager. A number
        // used here must match the case there.
        requestManager.execute(new RequestConfig(
                9,
                params, context, callback, this, handler));
    }

    /**
     * PDS 자료실 정보 조회
     */
    public void requestPdsInfo(String memSeq,      // 회원번호
                               String pdsSeq,      // 연수과정 PDS 연번(lec_pds_seq)
                               Context context,    // 현재 컨텍스트
                               ResultCallback callback){        // callback

        // Sent as code 11, and the reply is parsed as ErrorResult.
        Map<String, String> params = new HashMap<>();
        params.put("mem_seq", memSeq);
        params.put("pds_seq", pdsSeq);

        requestManager.execute(new RequestConfig(
                11,
                params, context, callback, this, handler));
    }

    /**
     * 루팅과 OTP 체크
     */
    public void requestConfig(Context context,       // 현재 컨텍스트
                              ResultCallback callback){  // callback

        // There are no parameters. RequestManager has no response type for code 21, so this config
        // carries a null type reference, and its URL is the path alone.
        HashMap<String, String> list = new HashMap();   // 전송 파라미터를 설정한다.

        requestManager.execute(new RequestConfig(
                21,
                list, context, callback, this, handler));
    }

    /**
     * 루팅, OTP 결과 전송 (사용자 아이디 포함)
     * @param member_id                       // 사용자 아이디
     * @param appkeyid                        // 기기번호
     * @param appname                         // 앱 이름
     * @param RootManagementApps_result       // 루팅관리장치 검출 결과 (true: 감지 / false: 정상)
     * @param RootManagementApps_log          // 루팅관리장치 발견 로그
     * @param PotentiallyDangerousApps_result // 루팅가능장치 검출 결과 (true: 감지 / false: 정상)
     * @param PotentiallyDangerousApps_log    // 루팅가능장치 발견 로그
     * @param BINARY_SU_result                // 루팅가능장치 바이너리 검출 결과 (true: 감지 / false: 정상)
     * @param BINARY_SU_log                   // 루팅가능장치 바이너리 발견 로그
     * @param BINARY_BUSYBOX_result           // 루팅가능장치 바이너리 검출 결과 (true: 감지 / false: 정상)
     * @param BINARY_BUSYBOX_log              // 루팅가능장치 바이너리 발견 로그
     * @param DangerousProps_result           // 루팅가능속성 검출 결과 (true: 감지 / false: 정상)
     * @param DangerousProps_log              // 루팅가능속성 발견 로그
     * @param RWPaths_result                  // 루팅가능장치 경로 쓰기 권한 결과 (true: 감지 / false: 정상)
     * @param RWPaths_log                     // 루팅가능장치 경로 쓰기 권한 로그
     * @param TestKeys_result                 // 루팅가능장치 빌드 서명 검출 결과 (true: 감지(test-keys) / false: 정상(release-keys))
     * @param SuExists_result                 // 루팅가능장치 SU 실행 파일 검출 결과 (true: 감지 / false: 정상)
     * @param RootNative_result               // su native 체크 결과 (true: 감지 / false: 정상)
     * @param RootNative_log                  // su native 체크 로그
     * @param MagiskBinary_result             // Magisk 바이너리 체크 결과 (true: 감지 / false: 정상)
     * @param MagiskBinary_log                // Magisk 바이너리 체크 로그
     * @param CustomRootFile_result           // 루팅가능장치 커스텀 루팅 파일 탐지 결과 (true: 감지 / false: 정상)
     * @param CustomRootFile_log              // 루팅가능장치 커스텀 루팅 파일 탐지 로그
     * @param checkAppplayer_result           // 앱플레이어 체크 결과
     * @param checkAppplayer_result_log       // 앱플레이어 체크 로그
     * @param context               // 현재 컨텍스트
     * @param callback              // callback
     */

    public void reportRootCheckWithUser(
            String member_id,                       // 사용자 아이디
            String appkeyid,                        // 기기번호
            String appname,                         // 앱 이름
            String RootManagementApps_result,       // 루팅관리장치 검출 결과 (true: 감지 / false: 정상)
            String RootManagementApps_log,          // 루팅관리장치 발견 로그
            String PotentiallyDangerousApps_result, // 루팅가능장치 검출 결과 (true: 감지 / false: 정상)
            String PotentiallyDangerousApps_log,    // 루팅가능장치 발견 로그
            String BINARY_SU_result,                // 루팅가능장치 바이너리 검출 결과 (true: 감지 / false: 정상)
            String BINARY_SU_log,                   // 루팅가능장치 바이너리 발견 로그
            String BINARY_BUSYBOX_result,           // 루팅가능장치 바이너리 검출 결과 (true: 감지 / false: 정상)
            String BINARY_BUSYBOX_log,              // 루팅가능장치 바이너리 발견 로그
            String DangerousProps_result,           // 루팅가능속성 검출 결과 (true: 감지 / false: 정상)
            String DangerousProps_log,              // 루팅가능속성 발견 로그
            String RWPaths_result,                  // 루팅가능장치 경로 쓰기 권한 결과 (true: 감지 / false: 정상)
            String RWPaths_log,                     // 루팅가능장치 경로 쓰기 권한 로그
            String TestKeys_result,                 // 루팅가능장치 빌드 서명 검출 결과 (true: 감지(test-keys) / false: 정상(release-keys))
            String SuExists_result,                 // 루팅가능장치 SU 실행 파일 검출 결과 (true: 감지 / false: 정상)
            String RootNative_result,               // su native 체크 결과 (true: 감지 / false: 정상)
            String RootNative_log,                  // su native 체크 로그
            String MagiskBinary_result,             // Magisk 바이너리 체크 결과 (true: 감지 / false: 정상)
            String MagiskBinary_log,                // Magisk 바이너리 체크 로그
            String CustomRootFile_result,           // 루팅가능장치 커스텀 루팅 파일 탐지 결과 (true: 감지 / false: 정상)
            String CustomRootFile_log,              // 루팅가능장치 커스텀 루팅 파일 탐지 로그
            String checkAppplayer_result,           // 앱플레이어 체크 결과
            String checkAppplayer_result_log,       // 앱플레이어 체크 로그
            Context context,                        // 현재 컨텍스트
            ResultCallback callback){
        // The keys match reportRootCheck plus userid, and the request goes as code 20 (RootStatus
        // reply) instead of 19 (RootCheckResult reply). TestKeys_result and SuExists_result are
        // the only checks sent without a matching _log key.
        Map<String, String> params = new HashMap<>();
        params.put("userid", member_id);                // 사용자 아이디
        params.put("appkeyid", appkeyid);               // 기기번호
        // Brand, model and OS release are read from Build here, not taken from the caller.
        params.put("brand", Build.BRAND);               // 장비 브랜드
        params.put("model", Build.MODEL);               // 장비 모델명
        params.put("osversion", Build.VERSION.RELEASE); // OS 버전
        params.put("appname", appname);                 // 앱 이름
        // The app version is a fixed literal, not read from the package.
        params.put("appversion", String.valueOf(244));  // 앱 버전

        // 루팅관리장치 실행 여부 판단. 루팅 시 자주 실행시키는 어플리케이션 존재
        params.put("RootManagementApps_result", RootManagementApps_result);
        params.put("RootManagementApps_log", RootManagementApps_log);
        // 루팅가능장치 실행 여부 판단. 루팅 시 자주 실행시키는 어플리케이션 존재
        params.put("PotentiallyDangerousApps_result",
                PotentiallyDangerousApps_result);
        params.put("PotentiallyDangerousApps_log",
                PotentiallyDangerousApps_log);
        // 루팅가능장치 바이너리 실행 여부 판단. 루팅 시 자주 실행시키는 바이너리 존재
        params.put("BINARY_SU_result", BINARY_SU_result);
        params.put("BINARY_SU_log", BINARY_SU_log);
        // 루팅가능장치 바이너리 실행 여부 판단. 루팅 시 자주 실행시키는 바이너리 존재
        params.put("BINARY_BUSYBOX_result", BINARY_BUSYBOX_result);
        params.put("BINARY_BUSYBOX_log", BINARY_BUSYBOX_log);
        // 루팅가능속성 실행 여부 판단. 루팅 시 자주 실행시키는 속성 존재
        params.put("DangerousProps_result", DangerousProps_result);
        params.put("DangerousProps_log", DangerousProps_log);
        // 루팅가능장치 경로 쓰기 권한 판단
        params.put("RWPaths_result", RWPaths_result);
        params.put("RWPaths_log", RWPaths_log);
        // 루팅가능장치 빌드 서명 판단. 루팅 시 테스트키로 빌드됨
        params.put("TestKeys_result", TestKeys_result);
        // 루팅가능장치 SU 실행 파일 판단. 루팅 시 실행 파일 있음
        params.put("SuExists_result", SuExists_result);
        // su native 체크, 루팅 시 별도로 분류
        params.put("RootNative_result", RootNative_result);
        params.put("RootNative_log", RootNative_log);
        // Magisk 바이너리 체크, 루팅 시 별도로 분류
        params.put("MagiskBinary_result", MagiskBinary_result);
        params.put("MagiskBinary_log", MagiskBinary_log);
        // 루팅가능장치 커스텀 루팅 파일 판단, 루팅 시 별도로 분류
        params.put("CustomRootFile_result", CustomRootFile_result);
        params.put("CustomRootFile_log", CustomRootFile_log);
        // 앱 플레이어 여부
        params.put("checkAppplayer_result", checkAppplayer_result);
        // The key keeps the "_result_log" suffix, and the server receives it exactly as written.
        params.put("checkAppplayer_result_log", checkAppplayer_result_log);

        // 실행
        requestManager.execute(new RequestConfig(
                20,
                params, context, callback, this, handler));
    }
    /**
     * 루팅, OTP 결과 전송
     * @param appkeyid                        // 기기번호
     * @param appname                         // 앱 이름
     * @param RootManagementApps_result       // 루팅관리장치 검출 결과 (true: 감지 / false: 정상)
     * @param RootManagementApps_log          // 루팅관리장치 발견 로그
     * @param PotentiallyDangerousApps_result // 루팅가능장치 검출 결과 (true: 감지 / false: 정상)
     * @param PotentiallyDangerousApps_log    // 루팅가능장치 발견 로그
     * @param BINARY_SU_result                // 루팅가능장치 바이너리 검출 결과 (true: 감지 / false: 정상)
     * @param BINARY_SU_log                   // 루팅가능장치 바이너리 발견 로그
     * @param BINARY_BUSYBOX_result           // 루팅가능장치 바이너리 검출 결과 (true: 감지 / false: 정상)
     * @param BINARY_BUSYBOX_log              // 루팅가능장치 바이너리 발견 로그
     * @param DangerousProps_result           // 루팅가능속성 검출 결과 (true: 감지 / false: 정상)
     * @param DangerousProps_log              // 루팅가능속성 발견 로그
     * @param RWPaths_result                  // 루팅가능장치 경로 쓰기 권한 결과 (true: 감지 / false: 정상)
     * @param RWPaths_log                     // 루팅가능장치 경로 쓰기 권한 로그
     * @param TestKeys_result                 // 루팅가능장치 빌드 서명 검출 결과 (true: 감지(test-keys) / false: 정상(release-keys))
     * @param SuExists_result                 // 루팅가능장치 SU 실행 파일 검출 결과 (true: 감지 / false: 정상)
     * @param RootNative_result               // su native 체크 결과 (true: 감지 / false: 정상)
     * @param RootNative_log                  // su native 체크 로그
     * @param MagiskBinary_result             // Magisk 바이너리 체크 결과 (true: 감지 / false: 정상)
     * @param MagiskBinary_log                // Magisk 바이너리 체크 로그
     * @param CustomRootFile_result           // 루팅가능장치 커스텀 루팅 파일 탐지 결과 (true: 감지 / false: 정상)
     * @param CustomRootFile_log              // 루팅가능장치 커스텀 루팅 파일 탐지 로그
     * @param checkAppplayer_result           // 앱플레이어 체크 결과
     * @param checkAppplayer_result_log       // 앱플레이어 체크 로그
     * @param context               // 현재 컨텍스트
     * @param callback              // callback
     */

    public void reportRootCheck(
            String appkeyid,                        // 기기번호
            String appname,                         // 앱 이름
            String RootManagementApps_result,       // 루팅관리장치 검출 결과 (true: 감지 / false: 정상)
            String RootManagementApps_log,          // 루팅관리장치 발견 로그
            String PotentiallyDangerousApps_result, // 루팅가능장치 검출 결과 (true: 감지 / false: 정상)
            String PotentiallyDangerousApps_log,    // 루팅가능장치 발견 로그
            String BINARY_SU_result,                // 루팅가능장치 바이너리 검출 결과 (true: 감지 / false: 정상)
            String BINARY_SU_log,                   // 루팅가능장치 바이너리 발견 로그
            String BINARY_BUSYBOX_result,           // 루팅가능장치 바이너리 검출 결과 (true: 감지 / false: 정상)
            String BINARY_BUSYBOX_log,              // 루팅가능장치 바이너리 발견 로그
            String DangerousProps_result,           // 루팅가능속성 검출 결과 (true: 감지 / false: 정상)
            String DangerousProps_log,              // 루팅가능속성 발견 로그
            String RWPaths_result,                  // 루팅가능장치 경로 쓰기 권한 결과 (true: 감지 / false: 정상)
            String RWPaths_log,                     // 루팅가능장치 경로 쓰기 권한 로그
            String TestKeys_result,                 // 루팅가능장치 빌드 서명 검출 결과 (true: 감지(test-keys) / false: 정상(release-keys))
            String SuExists_result,                 // 루팅가능장치 SU 실행 파일 검출 결과 (true: 감지 / false: 정상)
            String RootNative_result,               // su native 체크 결과 (true: 감지 / false: 정상)
            String RootNative_log,                  // su native 체크 로그
            String MagiskBinary_result,             // Magisk 바이너리 체크 결과 (true: 감지 / false: 정상)
            String MagiskBinary_log,                // Magisk 바이너리 체크 로그
            String CustomRootFile_result,           // 루팅가능장치 커스텀 루팅 파일 탐지 결과 (true: 감지 / false: 정상)
            String CustomRootFile_log,              // 루팅가능장치 커스텀 루팅 파일 탐지 로그
            String checkAppplayer_result,           // 앱플레이어 체크 결과
            String checkAppplayer_result_log,       // 앱플레이어 체크 로그
            Context context,                        // 현재 컨텍스트
            ResultCallback callback){
        // The payload matches reportRootCheckWithUser without userid, and the request goes as code
        // 19. When a check is added, keep the two key sets in step.
        Map<String, String> params = new HashMap<>();
        params.put("appkeyid", appkeyid);               // 기기번호
        params.put("brand", Build.BRAND);               // 장비 브랜드
        params.put("model", Build.MODEL);               // 장비 모델명
        params.put("osversion", Build.VERSION.RELEASE); // OS 버전
        params.put("appname", appname);                 // 앱 이름
        // This is the same fixed version literal as in reportRootCheckWithUser.
        params.put("appversion", String.valueOf(244));  // 앱 버전

        // 루팅관리장치 실행 여부 판단. 루팅 시 자주 실행시키는 어플리케이션 존재
        params.put("RootManagementApps_result", RootManagementApps_result);
        params.put("RootManagementApps_log", RootManagementApps_log);
        // 루팅가능장치 실행 여부 판단. 루팅 시 자주 실행시키는 어플리케이션 존재
        params.put("PotentiallyDangerousApps_result",
                PotentiallyDangerousApps_result);
        params.put("PotentiallyDangerousApps_log",
                PotentiallyDangerousApps_log);
        // 루팅가능장치 바이너리 실행 여부 판단. 루팅 시 자주 실행시키는 바이너리 존재
        params.put("BINARY_SU_result", BINARY_SU_result);
        params.put("BINARY_SU_log", BINARY_SU_log);
        // 루팅가능장치 바이너리 실행 여부 판단. 루팅 시 자주 실행시키는 바이너리 존재
        params.put("BINARY_BUSYBOX_result", BINARY_BUSYBOX_result);
        params.put("BINARY_BUSYBOX_log", BINARY_BUSYBOX_log);
        // 루팅가능속성 실행 여부 판단. 루팅 시 자주 실행시키는 속성 존재
        params.put("DangerousProps_result", DangerousProps_result);
        params.put("DangerousProps_log", DangerousProps_log);
        // 루팅가능장치 경로 쓰기 권한 판단
        params.put("RWPaths_result", RWPaths_result);
        params.put("RWPaths_log", RWPaths_log);
        // 루팅가능장치 빌드 서명 판단. 루팅 시 테스트키로 빌드됨
        params.put("TestKeys_result", TestKeys_result);
        // 루팅가능장치 SU 실행 파일 판단. 루팅 시 실행 파일 있음
        params.put("SuExists_result", SuExists_result);
        // su native 체크, 루팅 시 별도로 분류
        params.put("RootNative_result", RootNative_result);
        params.put("RootNative_log", RootNative_log);
        // Magisk 바이너리 체크, 루팅 시 별도로 분류
        params.put("MagiskBinary_result", MagiskBinary_result);
        params.put("MagiskBinary_log", MagiskBinary_log);
        // 루팅가능장치 커스텀 루팅 파일 판단, 루팅 시 별도로 분류
        params.put("CustomRootFile_result", CustomRootFile_result);
        params.put("CustomRootFile_log", CustomRootFile_log);
        // 앱 플레이어 여부
        params.put("checkAppplayer_result", checkAppplayer_result);
        params.put("checkAppplayer_result_log", checkAppplayer_result_log);

        // 실행
        requestManager.execute(new RequestConfig(
                19,
                params, context, callback, this, handler));
    }

    /**
     * PDS 강의별 자료 제공
     */
    public void requestContentAccess(String lec_basket_seq,
                                     String lec_seq,
                                     String content_seq,
                                     String mem_seq,
                                     Context context,
                                     ResultCallback callback){
        // Sent as code 10, and the reply is parsed as ErrorResult.
        Map<String, String> params = new HashMap<>();
        params.put("lec_basket_seq", lec_basket_seq);
        params.put("lec_seq", lec_seq);
        params.put("content_seq", content_seq);
        params.put("mem_seq", mem_seq);

        requestManager.execute(new RequestConfig(
                10,
                params, context, callback, this, handler));
    }

    /**
     * VOD 정보 조회
     */
    public void requestVodInfo(String mem_seq,
                               String lec_seq,
                               String lec_basket_seq,
                               String vod_widType,
                               Context context,             // 현재 컨텍스트
                               ResultCallback callback){              // callback

        // Sent as code 18, and the reply is parsed as UserTime.
        Map<String, String> params = new HashMap<>();
        params.put("mem_seq", mem_seq);
        params.put("lec_seq", lec_seq);
        params.put("lec_basket_seq", lec_basket_seq);
        params.put("vod_widType", vod_widType);

        requestManager.execute(new RequestConfig(
                18,
                params, context, callback, this, handler));
    }

    /**
     * VOD 학습 결과 저장
     */
    public void sendStudyLog(String lec_seq,
                             String content_seq,
                             String lec_basket_seq,
                             String vod_widType,
                             String total_possible_time,
                             String log_seq,
                             String progress_time,
                             String cur_posi,
                             String log_check,
                             Context context,               // 현재 컨텍스트
                             ResultCallback callback){      // callback

        // No member number is sent with this request. All values are strings, so the caller must
        // format numeric fields such as progress_time and cur_posi. Sent as code 8, and the reply
        // is parsed as ErrorResult.
        Map<String, String> params = new HashMap<>();
        params.put("content_seq", content_seq);
        params.put("lec_seq", lec_seq);
        params.put("lec_basket_seq", lec_basket_seq);
        params.put("vod_widType", vod_widType);
        params.put("total_possible_time", total_possible_time);
        params.put("log_seq", log_seq);
        params.put("progress_time", progress_time);
        params.put("cur_posi", cur_posi);
        params.put("log_check", log_check);

        requestManager.execute(new RequestConfig(
                8,
                params, context, callback, this, handler));
    }

    /**
     * 로그인 처리
     */
    public void requestLogin(
            String snsType,         // SNS 매체
            String snsNumber,       // SNS 매체번호
            String mid,             // 사용자 아이디
            String mpwd,            // 사용자 비밀번호
            String deviceToken,     // 개별 단말 ID
            String udid,            // 단말 UDID
            Context context,        // 현재 컨텍스트
            ResultCallback callback){        // callback

        Map<String, String> params = new HashMap<>();
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        params.put("snstype", snsType);
        params.put("snsnumber", snsNumber);
        params.put("mid", mid);
        params.put("mpwd", mpwd);
        params.put("device_token", deviceToken);
        params.put("udid", udid);
        params.put("user_os", Build.VERSION.RELEASE);
        // The app version goes out as fixed text, independent of the package version.
        params.put("user_appver", "2.44");
        params.put("user_device", Build.MODEL);
        params.put("appcheck", "ANDROID");


        // Sent as code 1, and the reply is parsed as LoginResult.
        requestManager.execute(new RequestConfig(
                1,
                params, context, callback, this, handler));
    }

    /**
     * 강의 정보 조회
     */
    public void requestLectureState(String memSeq,          // 회원번호
                                    String lecSeq,          // 연수과정번호
                                    String lecBasketSeq,    // 연수과정 장바구니번호
                                    String vodWidType,      // vod 와이드 타입 (perview:예고, content:강의)
                                    Context context,        // 현재 컨텍스트
                                    ResultCallback callback){    // 콜백 함수

        // Sent as code 3, and the reply is parsed as a list of ContentInfo.
        Map<String, String> params = new HashMap<>();
        params.put("mem_seq", memSeq);
        params.put("lec_seq", lecSeq);
        params.put("lec_basket_seq", lecBasketSeq);
        params.put("vod_widType", vodWidType);

        requestManager.execute(new RequestConfig(
                3,
                params, context, callback, this, handler));
    }


    /**
     * 회원 정보 조회
     */
    public void requestMemberInfo(String memSeq,        // 회원번호
                                  Context context,      // 현재 컨텍스트
                                  ResultCallback callback){                  // callback

        // Sent as code 2, and the reply is parsed as a list of BasketItem.
        Map<String, String> params = new HashMap<>();
        params.put("mem_seq", memSeq);

        requestManager.execute(new RequestConfig(
                2,
                params, context, callback, this, handler));
    }

    /**
     * 연수 강의목록 조회
     */
    public void requestPdsLecture(String memSeq,            // 회원번호
                                  String lecSeq,            // 연수과정번호
                                  String chLecPdsSeq,       // pds교부판매용 교시 시퀀스
                                  Context context,          // 현재 컨텍스트
                                  ResultCallback callback){          // callback

        // Sent as code 5, and the reply is parsed as a list of PdsItem.
        Map<String, String> params = new HashMap<>();
        params.put("mem_seq", memSeq);
        params.put("lec_seq", lecSeq);
        params.put("ch_lecpds_seq", chLecPdsSeq);

        requestManager.execute(new RequestConfig(
                5,
                params, context, callback, this, handler));
    }

    /**
     * 연수 장바구니 목록 조회
     */
    public void requestLectureList(String memSeq,       // 회원번호
                                   String lecSeq,       // 연수과정번호
                                   Context context,     // 현재 컨텍스트
                                   ResultCallback callback){     // callback

        // Sent as code 4, and the reply is parsed as a list of ChapterPds.
        Map<String, String> params = new HashMap<>();
        params.put("mem_seq", memSeq);
        params.put("lec_seq", lecSeq);

        requestManager.execute(new RequestConfig(
                4,
                params, context, callback, this, handler));
    }

    /**
     * 연수 강의평가 요청 정보 조회
     * @param memSeq      회원번호
     * @param lec_date    요청일자
     * @param lecSeq      연수과정번호
     * @param contentSeq  컨텐츠번호
     * @param context     현재 컨텍스트
     * @param callback    callback
     */
    public void requestCourseRequest(String memSeq,             // 회원번호
                                     String lec_date,           // 요청일자
                                     String lecSeq,             // 연수과정번호
                                     String contentSeq,         // 컨텐츠번호
                                     Context context,           // 현재 컨텍스트
                                     ResultCallback callback){           // callback

        Map<String, String> params = new HashMap<>();
        params.put("mem_seq", memSeq);
        // The lec_date argument goes out under the key req_date, the same key
        // requestScheduledRequest and requestAttendance use.
        params.put("req_date", lec_date);
        params.put("lec_seq", lecSeq);
        params.put("content_seq", contentSeq);

        // Sent as code 16, and the reply is parsed as ErrorResult.
        requestManager.execute(new RequestConfig(
                16,
                params, context, callback, this, handler));
    }


    /**
     * 연수과정 출석 요청 조회
     * @param memSeq  회원번호
     * @param lecSeq  연수과정번호
     * @param reqdate 요청일자
     * @param context 현재 컨텍스트
     * @param callback        callback
     */
    public void requestScheduledRequest(String memSeq,          // 회원번호
                                        String lecSeq,          // 연수과정번호
                                        String reqdate,         // 요청일자
                                        Context context,        // 현재 컨텍스트
                                        ResultCallback callback){        // 콜백 함수

        // The three keys match requestAttendance. Code 17 returns a list of PdsFile, while code 13
        // returns a list of ScheduleItem.
        Map<String, String> params = new HashMap<>();
        params.put("mem_seq", memSeq);
        params.put("lec_seq", lecSeq);
        params.put("req_date", reqdate);

        requestManager.execute(new RequestConfig(
                17,
                params, context, callback, this, handler));
    }

    /**
     * 연수 강의 질문 등록
     * @param reqSeq  요청번호
     * @param lecSeq  연수과정번호
     * @param contSeq 컨텐츠번호
     * @param qType   질문 타입
     * @param context 현재 컨텍스트
     * @param callback        callback
     */
    public void submitQuestion(
            String reqSeq,      // 요청번호
            String lecSeq,      // 연수과정번호
            String contSeq,     // 컨텐츠번호
            String qType,       // 질문 타입
            Context context,    // 현재 컨텍스트
            ResultCallback callback) {      // 콜백 함수

        Map<String, String> params = new HashMap<>();
        // These keys are capitalised, unlike the snake_case keys elsewhere, and are sent as
        // written. submitAnswer uses the same four keys, so only the code differs: 15 here, 14
        // there, both parsed as LectureAbility.
        params.put("ReqSeq", reqSeq);
        params.put("LecSeq", lecSeq);
        params.put("ContSeq", contSeq);
        params.put("QType", qType);

        requestManager.execute(new RequestConfig(
                15,
                params, context, callback, this, handler));
    }

    /**
     * 연수과정 답변 전송
     * @param reqSeq  요청번호
     * @param lecSeq  연수과정번호
     * @param contSeq 컨텐츠번호
     * @param qType   질문 타입
     * @param context 현재 컨텍스트
     * @param callback        callback
     */
    public void submitAnswer(
            String reqSeq,      // 요청번호
            String lecSeq,      // 연수과정번호
            String contSeq,     // 컨텐츠번호
            String qType,       // 질문 타입
            Context context,    // 현재 컨텍스트
            ResultCallback callback) {      // 콜백 함수

        Map<String, String> params = new HashMap<>();
        params.put("ReqSeq", reqSeq);
        params.put("LecSeq", lecSeq);
        params.put("ContSeq", contSeq);
        params.put("QType", qType);

        requestManager.execute(new RequestConfig(
                14,
                params, context, callback, this, handler));
    }

    /**
     * 플랫폼 기준정보 조회
     * @param context 현재 컨텍스트
     * @param callback        callback
     */
    public void requestPlatformInfo(
            Context context,    // 현재 컨텍스트
            ResultCallback callback) {  // callback

        Map<String, String> params = new HashMap<>();
        // Code 0 is the only request sent to AppConfig2.platformApiUrl, so setBaseUrl never
        // changes where this goes.
        params.put("platform", "android");
        params.put("api", "exampleapp");
        params.put("store", "google");

        requestManager.execute(new RequestConfig(
                0,
                params, context, callback, this, handler));
    }

    /**
     * VOD 재생 위치 저장
     */
    public void saveSeekPosition(String lecBasketSeq,   // 연수과정 장바구니번호
                                 String lecSeq,         // 연수과정번호
                                 String contentSeq,     // 컨텐츠번호
                                 String vodWidtype,     // vod 와이드 타입
                                 String lastSeekPosition, // 마지막 재생 위치
                                 Context context,       // 현재 컨텍스트
                                 ResultCallback callback){           // 콜백 함수

        // The keys match saveContentPosition exactly. Only the request code differs (6 here, 7
        // there), and with it the path; both replies parse as LectureProgress.
        Map<String, String> params = new HashMap<>();
        params.put("lec_basket_seq", lecBasketSeq);
        params.put("lec_seq", lecSeq);
        params.put("content_seq", contentSeq);
        params.put("vod_widType", vodWidtype);
        params.put("last_seek_pos", lastSeekPosition);

        requestManager.execute(new RequestConfig(
                6,
                params, context, callback, this, handler));
    }


    /**
     * VOD 진행률 저장
     */
    public void saveContentPosition(String lecBasketSeq,    // 연수과정 장바구니번호
                                    String lecSeq,          // 연수과정번호
                                    String contentSeq,      // 컨텐츠번호
                                    String vodWiteType,     // vod 와이드 타입
                                    String lastSeekPosition, // 마지막 재생 위치
                                    Context context,        // 현재 컨텍스트
                                    ResultCallback callback){        // 콜백 함수

        Map<String, String> params = new HashMap<>();
        params.put("lec_basket_seq", lecBasketSeq);
        params.put("lec_seq", lecSeq);
        params.put("content_seq", contentSeq);
        params.put("vod_widType", vodWiteType);
        params.put("last_seek_pos", lastSeekPosition);

        requestManager.execute(new RequestConfig(
                7,
                params, context, callback, this, handler));
    }


    /**
     * 회원의 연수과정 목록 조회
     */
    public void requestMemberCourses(String memSeq,     // 회원번호
                                     Context context,   // 현재 컨텍스트
                                     ResultCallback callback){   // 콜백 함수

        // Sent as code 12, and the reply is parsed as a list of LectureItem2.
        Map<String, String> params = new HashMap<>();
        params.put("mem_seq", memSeq);

        requestManager.execute(new RequestConfig(
                12,
                params, context, callback, this, handler));
    }

    /**
     * 연수과정 출석용
     */
    public void requestAttendance(
            String memSeq,
            String lecSeq,
            String reqDate,
            Context context,
            ResultCallback callback) {
        // Sent as code 13, and the reply is parsed as a list of ScheduleItem.
        Map<String, String> params = new HashMap<>();
        params.put("mem_seq", memSeq);
        params.put("lec_seq", lecSeq);
        params.put("req_date", reqDate);

        requestManager.execute(new RequestConfig(
                13,
                params, context, callback, this, handler));
    }

    /**
     * 네트워크 요청 실패 시 에러 다이얼로그 표시
     */
    public void showErrorDialog(int id, RequestConfig config, ApiException error) throws Exception{
        // The dialog needs a context that can show windows, such as an Activity. If show fails,
        // the exception propagates to onItemAction, which swallows it.
        Context context = config.getContext();

        // 코드 1002는 다이얼로그를 띄우지 않는다.
        if(error.getCode() == 1002) {
            config.getContext().getClass().equals(IntroActivity.class);
        }

        // Code 1002 never shows a dialog. Any other code shows the message and the code on two
        // lines; for example, code 500 shows the message, a newline, then "500".
        if (error.getCode() != 1002) {
            String code = Integer.toString(error.getCode());

            // The dialog can't be dismissed by back or an outside touch, so only the OK button
            // closes it.
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.warn_title))
                    .setMessage(error.getMessage() + "\n" + code)
                    .setCancelable(false)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false).show();
        }
    }


    /**
     * 스레드 중지 처리
     */
    public void shutdownExecutor() {
        // shutdownNow interrupts running requests and refuses new tasks. Any later request from
        // this service is dropped inside RequestManager.execute without a callback.
        requestManager.shutdown();
    }
}
