/*
 * Checks the newer request stack through ApiService against the shared site server. It covers the
 * path, HTTP method and model type for each request code, the static caches that lists fill, login
 * and its session hand-off, saved positions, root reports and errors. The callback files every
 * answer under its code in results, and await idles the main looper until that code arrives. The
 * anonymous ApiService records each failure's code in errors before the default handling runs, so
 * tests can see failures the callback never gets.
 */
package com.renvevex.ssamplusapp.adapter;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.CookieManager;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.CryptoUtils;
import com.renvevex.ssamplusapp.common.DataLists;
import com.renvevex.ssamplusapp.common.ResourceLists;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.ApiResult;
import app.model.BasketItem;
import app.model.ChapterPds;
import app.model.ContentInfo;
import app.model.LectureAbility;
import app.model.LectureData;
import app.model.LectureDetail;
import app.model.LectureItem;
import app.model.LectureItem2;
import app.model.LectureProgress;
import app.model.LoginResult;
import app.model.PdsFile;
import app.model.PdsItem;
import app.model.RootCheckResult;
import app.model.RootStatus;
import app.model.UserTime;
import app.model.VersionInfo;
import model.ScheduleItem;
import stubs.site.SiteServer;

/** The newer API stack (ApiService -> RequestManager -> RequestTask -> HttpHelper) against the site server. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    /**
     * The member number the site answers lists for.
     */
    private static final String MNO = "10234";
    /**
     * Stands in the map for a null result; await turns it back into null.
     */
    private static final Object NONE = new Object();

    private SiteServer site;
    private Activity activity;
    private ApiService api;
    private final Map<Integer, Object> results = new HashMap<>();
    /**
     * Error codes in the order they arrive, e.g. 500 for an HTTP failure, 1002 for a failed
     * connection.
     */
    private final List<Integer> errors = new ArrayList<>();
    private final ResultCallback callback = (code, result) -> results.put(code, result == null ? NONE : result);

    @Before
    public void setUp() {
        site = SiteFixture.site();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SiteFixture.startProcess(activity);
        api = new ApiService() {
            @Override
            public void onItemAction(int id, RequestConfig config, ApiException error) {
                // Recorded first; super then keeps the default dialog that the error test checks.
                errors.add(error.getCode());
                super.onItemAction(id, config, error);
            }
        };
    }

    private Object await(int code) throws InterruptedException {
        idleUntil(() -> results.containsKey(code));
        Object result = results.remove(code);
        return result == NONE ? null : result;
    }

    /**
     * Builds the 24 check values: even slots "false" and odd slots empty, so no detector reports a
     * hit unless hit is true. For example, slot 4 is "false" in the loop and becomes "true" when
     * hit is set.
     */
    private static String[] rootChecks(boolean hit) {
        String[] values = new String[24];
        for (int i = 0; i < values.length; i++) values[i] = i % 2 == 0 ? "false" : "";
        values[4] = String.valueOf(hit); // BINARY_SU_result
        return values;
    }

    private void reportRootCheck(String[] v) {
        // Passes the values to the call's positional parameters in order, with the given activity
        // and callback.
        api.reportRootCheck("android_app_1", "쌤플러스", v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9],
                v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], activity, callback);
    }

    /**
     * Checks that one call sends exactly one new request to the path, by the given method, and
     * that its answer reads into the given type. For a list answer the first element's class is
     * compared. A null type means the answer itself must be null.
     */
    private void check(int code, Runnable call, String path, String method, Class<?> type) throws InterruptedException {
        // Counted before the call, because the server keeps every request of the run, including
        // earlier tests'.
        int before = site.received(path).size();
        call.run();
        Object result = await(code);
        List<SiteServer.Request> requests = site.received(path);
        assertEquals("code " + code + " reaches " + path, before + 1, requests.size());
        assertEquals("code " + code, method, requests.get(requests.size() - 1).method);
        // A list answer is judged by its first element, so it must not be empty.
        Object item = result instanceof List ? ((List<?>) result).get(0) : result;
        if (type == null) assertNull(item); else assertEquals("code " + code, type, item.getClass());
    }

    @Test
    public void eachCodeGoesToItsPathByItsMethodAndReadsIntoItsType() throws Exception {
        String[] clean = rootChecks(false);
        // The codes checked skip 6, 8, 10, 11, 15 and 16.
        check(0, () -> api.requestPlatformInfo(activity, callback), "/app/version_check.php", "GET", VersionInfo.class);
        check(1, () -> api.requestLogin("", "", "ssam01", "plus2026!", "token-1", "udid-1", activity, callback),
                "/api/member/login_check.asp", "POST", LoginResult.class);
        check(2, () -> api.requestMemberInfo(MNO, activity, callback), "/api/lecture/my_lecture_list.asp", "GET", BasketItem.class);
        check(3, () -> api.requestLectureState(MNO, "71", "5501", "content", activity, callback),
                "/api/lecture/my_lecture_detail.asp", "GET", ContentInfo.class);
        check(4, () -> api.requestLectureList(MNO, "71", activity, callback), "/api/lecture/my_pds_list.asp", "GET", ChapterPds.class);
        check(5, () -> api.requestPdsLecture(MNO, "71", "301", activity, callback), "/api/lecture/my_pds_detail.asp", "GET", PdsItem.class);
        // Code 7 saves a position yet is sent by GET.
        check(7, () -> api.saveContentPosition("5501", "71", "1", "content", "0", activity, callback),
                "/api/lecture/vod_stream.asp", "GET", LectureProgress.class);
        check(9, () -> api.registerDevice("token-1", "udid-1", activity, callback), "/api/member/deviceInfoAct.asp", "POST", ApiResult.class);
        check(12, () -> api.requestMemberCourses(MNO, activity, callback), "/api/supplement/my_supplement_list.asp", "GET", LectureItem2.class);
        check(13, () -> api.requestAttendance(MNO, "71", "2026-12-02", activity, callback),
                "/api/supplement/my_supplement_detail.asp", "GET", ScheduleItem.class);
        check(14, () -> api.submitAnswer("901", "71", "11", "1", activity, callback), "/api/supplement/vod_stream.asp", "GET", LectureAbility.class);
        check(17, () -> api.requestScheduledRequest(MNO, "71", "2026-12-02", activity, callback), "/api/supplement/pds_list.asp", "GET", PdsFile.class);
        check(18, () -> api.requestVodInfo(MNO, "71", "5501", "content", activity, callback), "/api/lecture/lecture_usertime.asp", "GET", UserTime.class);
        // Code 19 reports without a user by GET; code 20 reports with the user id by POST.
        check(19, () -> reportRootCheck(clean), "/zeroroot_app/appcheck_intro_v1.php", "GET", RootCheckResult.class);
        check(20, () -> api.reportRootCheckWithUser("ssam01", "android_app_1", "쌤플러스", clean[0], clean[1], clean[2], clean[3],
                clean[4], clean[5], clean[6], clean[7], clean[8], clean[9], clean[10], clean[11], clean[12], clean[13], clean[14],
                clean[15], clean[16], clean[17], clean[18], clean[19], clean[20], clean[21], activity, callback),
                "/zeroroot_app/appcheck_login_v1.php", "POST", RootStatus.class);
        // Code 21 answers null, and its data goes into the static lists instead.
        check(21, () -> api.requestConfig(activity, callback), "/zeroroot_app/appcheck_db_v1.php", "GET", null);
    }

    @Test
    public void listsFillTheCachesTheScreensShow() throws Exception {
        // as LectureListFragment does with code 2
        api.requestMemberInfo(MNO, activity, callback);
        // The unchecked cast relies on code 2 answering a list of BasketItem.
        CacheFiller.cacheContentList((List<BasketItem>) await(2));
        // CacheFiller turns the raw items into LectureDetail with parsed numbers, so fields
        // compare as ints.
        LectureDetail lecture = DataLists.listOne.get(0);
        assertEquals("교육학 기본 이론", lecture.getTitle());
        assertEquals(5501, lecture.getLecBasketSeq());
        assertEquals(71, lecture.getLectureSeq());
        // The start date comes out in yy/MM/dd form.
        assertEquals("26/11/01", lecture.getStartDate());
        assertEquals(45, lecture.getLeftDay());
        assertEquals(40, lecture.getProgress());
        assertEquals(2, DataLists.listOne.size());

        // as LectureDetailFragment does with code 3
        api.requestLectureState(MNO, "72", "5502", "content", activity, callback);
        // Code 3's list goes through CacheFiller into DataLists.listTwo as LectureData.
        CacheFiller.cacheBasketList((List) await(3));
        LectureData content = DataLists.listTwo.get(0);
        assertEquals("1강 국어과 교육론", content.getTitle());
        assertEquals("Y", content.getStatus());
        assertEquals(3, content.getCount());

        // as SuppLectureFragment and LectureDownloadFragment do with codes 12 and 13
        api.requestMemberCourses(MNO, activity, callback);
        // Code 12's list is stored as is, with no CacheFiller step.
        DataLists.listThree = (ArrayList<LectureItem2>) await(12);
        assertEquals(71, DataLists.listThree.get(0).lectureSeq);
        // This reqDate is the date argument that code 13 sends next.
        assertEquals("2026-12-02", DataLists.listThree.get(0).reqDate);
        api.requestAttendance(MNO, "71", "2026-12-02", activity, callback);
        CacheFiller.cacheScheduleList((List<ScheduleItem>) await(13));
        // Row 1 is content 12, the lecture's second supplementary content.
        LectureItem supplement = DataLists.listFour.get(1);
        assertEquals(12, supplement.getContentSeq());
        assertEquals("보강 2강 교육의 목적", supplement.getTitle());
        // isPlayable returns the site's flag as a string, not a boolean.
        assertEquals("Y", supplement.isPlayable());
        assertEquals(25, supplement.getTotalTime());

        // code 21 has no answer type: the callback gets null, the root-check lists are filled
        api.requestConfig(activity, callback);
        // Null comes back, but ResourceLists is filled: the DB version, five-list size 3, su
        // paths.
        assertNull(await(21));
        assertEquals("3", ResourceLists.listOne.get(0).getName());
        assertEquals(3, ResourceLists.listFive.size());
        assertEquals("/sbin/", ResourceLists.listSix.get(2).getSession());
    }

    @Test
    public void loginChecksTheIdAndPasswordAndHandsTheSessionToTheWebView() throws Exception {
        // IntroActivity sends the id and password encrypted with its key of the day
        String key = "demoapps" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "YOUR_SECRET_KEY_";
        // Each row is id, password and the expected answer: 3 for a right pair, 2 for a wrong
        // password, 1 for an unknown id.
        String[][] cases = {{"ssam01", "plus2026!", "3"}, {"ssam01", "plus2027!", "2"}, {"nobody", "plus2026!", "1"}};
        for (String[] c : cases) {
            // Every field is encrypted with the day's key, the first argument being a fixed value.
            api.requestLogin(CryptoUtils.encrypt("demoapps", key), "", CryptoUtils.encrypt(c[0], key),
                    CryptoUtils.encrypt(c[1], key), "token-1", "udid-1", activity, callback);
            assertEquals(c[0] + "/" + c[1], c[2], ((LoginResult) await(1)).login);
        }
        // All-blank fields are answered with "0".
        api.requestLogin("", "", "", "", "token-1", "udid-1", activity, callback);
        assertEquals("0", ((LoginResult) await(1)).login);

        // With the first two arguments empty, the id and password go unencrypted and are accepted.
        api.requestLogin("", "", "ssam01", "plus2026!", "token-1", "udid-1", activity, callback);
        LoginResult login = (LoginResult) await(1);
        assertEquals(MNO, login.memSeq);
        assertEquals("ssam01", login.memId);
        // loginParam joins mem_seq and mem_id as a query string.
        assertEquals("mem_seq=" + MNO + "&mem_id=ssam01", AppConfig.loginParam);
        // The session also reaches the WebView's CookieManager as LOGIN_PARAM for the site's
        // address.
        assertTrue(CookieManager.getInstance().getCookie(site.url()).contains("LOGIN_PARAM="));
    }

    @Test
    public void aSavedPositionComesBackInTheNextList() throws Exception {
        // Saves position 600 for content 2 of lecture 71.
        api.saveContentPosition("5501", "71", "2", "content", "600", activity, callback);
        LectureProgress progress = (LectureProgress) await(7);
        assertEquals("True", progress.lectureAble);
        assertTrue(progress.lectureUrl.startsWith(site.url()));

        api.requestLectureState(MNO, "71", "5501", "content", activity, callback);
        // Content 2 is row 1 of the list, and its lastSeekPos now reads 600.
        assertEquals(600, ((List<ContentInfo>) await(3)).get(1).lastSeekPos);
        api.requestVodInfo(MNO, "71", "5501", "content", activity, callback);
        assertEquals("10", ((UserTime) await(18)).usedTime);

        // a lecture whose period is over can't be streamed, and nothing is saved
        api.saveContentPosition("5502", "72", "1", "content", "300", activity, callback);
        // Lecture 72's period is over: "False" comes back and its first content keeps position 0.
        assertEquals("False", ((LectureProgress) await(7)).lectureAble);
        api.requestLectureState(MNO, "72", "5502", "content", activity, callback);
        assertEquals(0, ((List<ContentInfo>) await(3)).get(0).lastSeekPos);
    }

    @Test
    public void aRootReportWithADetectorHitIsAnsweredRooted() throws Exception {
        reportRootCheck(rootChecks(false));
        // No detector hit reports "N".
        assertEquals("N", ((RootCheckResult) await(19)).isRoot);
        reportRootCheck(rootChecks(true));
        RootCheckResult rooted = (RootCheckResult) await(19);
        assertEquals("Y", rooted.isRoot);
        // A hit in slot 4 reports "Y" with BINARY_SU as the code.
        assertEquals("BINARY_SU", rooted.isRootCode);
    }

    @Test
    public void aServerErrorShowsTheErrorDialogAndAFailedConnectionNone() throws Exception {
        // the site fails on a basket number that isn't one
        api.requestLectureState(MNO, "71", "five", "content", activity, callback);
        // The callback gets nothing on a failure, so the wait is on errors.
        idleUntil(() -> !errors.isEmpty());
        // The HTTP status 500 arrives as the error code.
        assertEquals(Arrays.asList(500), errors);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog dialog = Shadows.shadowOf(shown);
        assertEquals(activity.getString(R.string.warn_title), dialog.getTitle().toString());
        assertEquals(activity.getString(R.string.api_http_alert) + "\n500", dialog.getMessage().toString());

        // Nothing listens on local port 1, so the connection fails.
        api.setBaseUrl("http://127.0.0.1:1/api/");
        api.requestLectureState(MNO, "71", "5501", "content", activity, callback);
        idleUntil(() -> errors.size() == 2);
        // A failed connection is reported as 1002 rather than an HTTP status.
        assertEquals(1002, (int) errors.get(1));
        // The same dialog object is still the latest, so no new dialog was shown for 1002.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        // Neither failure reached the callback.
        assertTrue(results.isEmpty());
    }
}
