/*
 * Runs the downloaded-lecture screen. A bottom navigation bar swaps fragments in one container, a
 * banner WebView loads with the account's cookies, and playback goes to the player library through
 * custom-scheme intents aimed at this same package. Cookies from HttpHelper are copied into the
 * WebView CookieManager and joined into one header string, and syncCookies, playLecture and
 * uploadProgress each rebuild that string. Playback either streams through openVodPlayer or, when
 * DownloadDatabase holds the content, plays a local file or a localhost URL after a certificate
 * check. Learning-progress records queued in LmsDatabase are posted on every resume and deleted
 * once the server answers below 400.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppConfig2;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseActivity2;
import com.renvevex.ssamplusapp.common.CustomWebChromeClient;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.common.WebViewUrlClient;
import com.renvevex.ssamplusapp.zoonplayer.widget.SnackbarHelper;

import app.timestamp.TimestampFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.data.ContextDownloader;
import kr.ixtevio.lib.zoneplayer.data.LmsData;
import kr.ixtevio.lib.zoneplayer.data.NamedPlaylistItem;
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.data.PlaylistItem;
import kr.ixtevio.lib.zoneplayer.data.RecordInfo;
import kr.ixtevio.lib.zoneplayer.gui.download.BaseDownloader;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.LmsDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.StorageManager2;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
import kr.ixtevio.lib.zoneplayer.util.HttpClient;
import kr.ixtevio.lib.zoneplayer.util.HttpResponseData;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

import okhttp3.Cookie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoonPlayerMainActivity extends BaseActivity2 implements BottomNavigationBar.OnTabSelectedListener, PlayerMessageKeys{
    /**
     * Static handle to the most recently created instance, set in onCreate so code outside this
     * activity can reach a Context.
     */
    public static Context appContextHolder;
    /**
     * Request codes for startActivityForResult; only REQUEST_CODE_OVERLAY_PERMISSION is checked in
     * onActivityResult below.
     */
    public static final int REQUEST_CODE_PRIMARY = 2001;
    public static final int REQUEST_CODE_SECONDARY = 2002;
    public static final int REQUEST_CODE_OVERLAY_PERMISSION = 1004;
    /**
     * Static handle to the last created instance, typed as ResultCallback; onCreate assigns it
     * twice with the same value.
     */
    static ResultCallback currentActivity;
    /**
     * Cookie header sent to the player in openVodPlayer and makeCourseIntent; it stays at the
     * guest value until syncCookies replaces it with the joined account cookies on resume.
     */
    public static String sessionCookie = "id=guest";
    /**
     * Site identifier passed to the player, used as a DownloadDatabase lookup key, and repeated as
     * a literal in uploadProgress.
     */
    public static final String SITE_ID = "72";
    /**
     * Bundle key under which a parsed Intent is handed to CourseListFragment and DownloadFragment
     * through showPage.
     */
    public static final String EXTRA_INTENT = "intent";
    public static final String EXTRA_REQUEST_URL = "request-url";
    public static final String EXTRA_DELETE_URL = "delete-url";
    /**
     * Page ids accepted by showPage; selectTab maps TAB_LECTURE, PAGE_SAVED_DOWNLOADS,
     * TAB_DOWNLOADING and TAB_SETTINGS to bar positions 0 to 3, while PAGE_PLAYER and
     * PAGE_FRAGMENT only swap the container.
     */
    public static final int TAB_LECTURE = 1;
    public static final int PAGE_PLAYER = 10;
    public static final int PAGE_SAVED_DOWNLOADS = 11;
    public static final int PAGE_UNUSED_21 = 21;
    public static final int PAGE_UNUSED_31 = 31;
    public static final int TAB_DOWNLOADING = 2;
    public static final int TAB_SETTINGS = 3;
    public static final int PAGE_FRAGMENT = 30;

    ZoonPlayerMainActivity activity;
    WebViewUrlClient webViewClient;
    CustomWebChromeClient chromeClient;
    WebView webView;
    Context appContext;
    ProgressBar progressBar;
    Dialog dialog;
    public CookieManager cookieManager;

    private BottomNavigationBar bottomNavigationBar;
    /**
     * Last fragment placed by showPage, or null when the last page id matched no case;
     * onBackPressed branches on whether it is null.
     */
    private HomeRequestListener currentPage;
    private boolean loading = false;
    /**
     * Starts as the guest id and is overwritten with AppConfig.userId in onCreate;
     * makeCourseIntent sends it as user-id for the saved-downloads page.
     */
    public static String defaultUserId = AppConfig.guestUserId;
    String currentUrl = "";
    String lectureTitle = "";
    static String schoolKey = "";
    String cachedPath = "";
    String pendingFlag = "";
    String pendingUrl = "";
    String pendingTitle = "";
    String pendingSubtitle = "";
    String pendingExtra = "";
    /**
     * Static, so it survives across instances; onCreate resets it to 0.
     */
    public static int pendingTab = 0;
    long lastCheckTime = 0;
    boolean firstRun = true;

    private Uri pendingUri = null;
    HttpHelper accountManager = HttpHelper.getInstance();
    String contentTitle = "";
    String vodWidType = "";
    String filePath = "";
    /**
     * Row of the most recently viewed lecture, filled by resumeLastLecture; playLecture reads
     * basketSeq and lectureSeq from here to build its DownloadDatabase key, so those values come
     * from the last resumeLastLecture call.
     */
    int lastSeekPos;
    int isDown;
    int basketSeq;
    int lectureSeq;
    int contentSeq;
    int contentPercent;
    int contentTime;

    /**
     * Created during instance construction on the main thread, so posted Runnables (delayed pages,
     * banner bridge calls) run on the UI thread.
     */
    private Handler uiHandler = new Handler();
    public ValueCallback<Uri> fileUploadCallback;
    public ValueCallback<Uri[]> fileUploadCallbackArray;
    /**
     * Copies every HttpHelper cookie into the WebView CookieManager under that cookie's domain and
     * builds sessionCookie as a semicolon-joined header, e.g. cookies sid=abc and lang=ko give
     * "kgeduone=1;sid=abc;lang=ko". With no cookies the result is just the fixed leading pair.
     */
    private void syncCookies() {
        cookieManager = CookieManager.getInstance();
        List<Cookie> cookies = accountManager.getCookies();
        String newCookieString = "kgeduone=1";
        for (int i=0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String cookieString = cookie.name() + "=" + cookie.value();
            newCookieString += ";" + cookieString;
            // The fixed pair is written to every cookie domain before the cookie itself, so the
            // WebView sends both to each host.
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookieString);
            // Flushing inside the loop and again afterwards writes the store to disk even if the
            // list is empty.
            CookieManager.getInstance().flush();
        }
        CookieManager.getInstance().flush();
        sessionCookie = newCookieString;
    }


    /**
     * Returns local midnight of the current day in epoch seconds, which isLicenseValid compares
     * with the certificate time.
     */
    private long todayStartSeconds() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // 오늘 0시 0분 0초
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Calendar.set with year through second leaves the millisecond field at its current value,
        // so it is cleared here to land exactly on the second boundary before dividing by 1000.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Loads the DRM certificate named by the given checksum path; a missing certificate counts as
     * invalid. It is valid only when its updateTime is strictly later than today's midnight, e.g.
     * midnight 1700000000 with updateTime 1700050000 passes, while an updateTime equal to midnight
     * fails.
     */
    private boolean isLicenseValid(String checksumFname) {
        LibZoneDRM drm = new LibZoneDRM(ZonePlayerApplication.getAppContext());
        TimestampFormatter info = drm.loadCertificate(checksumFname);
        if (info == null) {
            return false;
        }
        if (todayStartSeconds() < info.updateTime) {
            return true;
        }
        return false;
    }

    /**
     * Finds the member's most recently viewed lecture item in the local UserInfo.db and opens the
     * VOD player on it. If no row exists it shows a toast instead.
     */
    private void resumeLastLecture() {
        DatabaseHelper dbHandler =  new DatabaseHelper(this, "UserInfo.db");
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        // Column order matters: the getInt/getString indices below follow this select list, e.g.
        // index 5 is ld.lec_basket_seq and index 9 is ld.last_seek_pos.
        String sql = "select ld.content_seq, ld.content_title, ld.content_time_m, ld.lecture_seq,ld.content_per,"
                +"ld.lec_basket_seq, ld.isdown, l.vod_widType," + " ld.filepath, ld.last_seek_pos from lecture_detail ld"
                +" LEFT JOIN lecture l ON ld.lecture_seq=l.lecture_seq and"
                +" ld.lec_basket_seq=l.lec_basket_seq where l.mno=? order by ld.viewdate desc LIMIT 1";

        // AppConfig.mno is bound as the l.mno parameter. The WHERE on the joined table means
        // lecture_detail rows without a matching lecture row are left out.
        Cursor cursor = db.rawQuery(sql, new String[]{AppConfig.mno});
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("db count=" + cursor.getCount());
            // With LIMIT 1 the count is 0 or 1, so the loop assigns the fields at most once.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    basketSeq=cursor.getInt(5);
                    lectureSeq=cursor.getInt(3);
                    contentSeq=cursor.getInt(0);
                    contentTitle=cursor.getString(1);
                    contentTime=cursor.getInt(2);
                    contentPercent=cursor.getInt(4);
                    isDown=cursor.getInt(6);
                    vodWidType=cursor.getString(7);
                    filePath = cursor.getString(8);
                    lastSeekPos=cursor.getInt(9);
                    cursor.moveToNext();
                }

                if(basketSeq>0){
                    ContentValues values = new ContentValues();
                    values.clear();
                    values.put("viewdate", new Date().getTime());
                }
                // Player data string in the order basket;lecture;content;widType;seekPos; with a
                // trailing semicolon, e.g. basketSeq 5, lectureSeq 12, contentSeq 301, vodWidType
                // "W", lastSeekPos 900 give "5;12;301;W;900;".
                String resultParams = basketSeq + ";" + lectureSeq + ";" + contentSeq + ";" + vodWidType + ";" + (lastSeekPos + ";");
                // Starts the asynchronous progress upload before launching the player, so pending
                // records are sent whether or not the player opens.
                checkAndSyncProgress();
                openVodPlayer(resultParams);
            }else{
                AppUtils.showToast(this, "최근 수강한 강의가 없습니다.");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        cursor.close();
        db.close();
    }


    /**
     * Sets up the banner WebView with this activity's clients, JavaScript and the banner_android
     * bridge, copies the account cookies into the CookieManager, and loads the URL with a Referer
     * header. Requires cookieManager to be non-null, which onCreate ensures by assigning it before
     * calling this.
     */
    private void loadWebPage(String url) {
        new StringBuilder().append("뭐여어:" + currentUrl);

        webViewClient = new WebViewUrlClient(activity);
        chromeClient = new CustomWebChromeClient(activity);

        webView = findViewById(R.id.webView);
        // Alpha 1 out of 255 keeps the WebView background almost fully transparent while the page
        // loads.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes BannerBridge to page scripts as window.banner_android, which is how the banner
        // closes itself or asks for navigation.
        webView.addJavascriptInterface(new BannerBridge(), "banner_android");
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);

        // Compatibility mode lets the HTTPS page load some HTTP subresources such as images
        // instead of blocking all of them.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // Referer is chosen by AppConfig.serverType: 0 selects the mtong home URL, any other value
        // the mobile home URL.
        if(AppConfig.serverType==0) {
            extraHeaders.put("Referer", AppConfig2.mtongHomeUrl);
        }else{
            extraHeaders.put("Referer", AppConfig2.mobileHomeUrl);
        }
        AppUtils.log(url);
        cookieManager = CookieManager.getInstance();
        List<Cookie> cookies = accountManager.getCookies();

        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String cookieString = cookie.name() + "=" + cookie.value();
            cookieManager.setCookie(cookie.domain(), cookieString);
            AppUtils.log("cookiestring2222:" + cookie.name());
            CookieManager.getInstance().flush();
        }
        CookieManager.getInstance().flush();
        webView.loadUrl(url, extraHeaders);
    }

    /**
     * Builds the course-list intent handed to CourseListFragment for the saved-downloads page. The
     * format fills seven %s slots in order: site-id, user-id, cookie, request-url, delete-url,
     * course-id and flag; course-id receives an empty string and the courseId argument fills the
     * flag slot.
     */
    private Intent makeCourseIntent(String siteId, String userId, String cookie, String courseId) {
        // Values are inserted as given, so characters such as ';' or '&' in the cookie end up raw
        // in the URI text.
        String requestFormat = getResources().getString(R.string.zoneplayer_scheme) + "://course-list?site-id=%s&user-id=%s&cookie=%s&request-url=%s&delete-url=%s&course-id=%s&flag=%s";
        String url = String.format(requestFormat
                , siteId
                , userId
                , cookie
                , System.getProperty("ssamplus.site", "https://m.player-vendor.example/") + "mobile/mimac/test1/request_cert_url.php"
                , System.getProperty("ssamplus.site", "https://m.player-vendor.example/") + "mobile/mimac/test/delete-url"
                , ""
                , courseId);

        new StringBuilder().append("ZoonPlayerMainActivity.. makeCourseIntent.. url:" + url);
        Intent intent = null;
        try {
            // URI_INTENT_SCHEME parsing turns the scheme URL into an Intent; on a syntax error the
            // exception is printed and null is returned, which then goes into the Bundle as a null
            // parcelable.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", getPackageName());
            // Restricting the package keeps the custom scheme resolved inside this app rather than
            // by another handler.
            intent.setPackage(getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Serialises a downloaded item into the JSON query the player's register host expects and
     * starts the player. Keys are filled from ContentInfo fields one for one as written, e.g.
     * site-id from contentId and user-id from contentPath.
     */
    private void launchPlayer(ContentInfo contentInfo, String mrl, String cookieString) {
        String encodedJson = null;
        JSONObject json =  new JSONObject();
        try {
            json.put("code", "1");
            json.put("site-id", contentInfo.contentId);
            json.put("user-id", contentInfo.contentPath);
            json.put("course-id", contentInfo.language);
            json.put("lecture-id", contentInfo.saveDir);
            json.put("cookie", cookieString);
            json.put("mrl", mrl);
            json.put("play-title", contentInfo.savePath);

            // Subtitle, bookmark and index arrays are added only when their lists are non-empty,
            // so the player sees the key absent rather than an empty array.
            if (contentInfo.pages != null && contentInfo.pages.size() > 0) {
                JSONArray subtitlesList = new JSONArray();
                for (RecordInfo subtitleInfo : contentInfo.pages) {
                    JSONObject subtitleJson = new JSONObject();
                    subtitleJson.put("subtitles-url", subtitleInfo.url);
                    subtitleJson.put("subtitles-path", subtitleInfo.path);
                    subtitleJson.put("subtitles-charset", subtitleInfo.summary);
                    subtitlesList.put(subtitleJson);
                }
                json.put("subtitles-list", subtitlesList);
            }
            json.put("lms-url", contentInfo.extraInfo);
            json.put("lms-time", contentInfo.shareUrl);
            json.put("play-cur-time", contentInfo.tag);
            json.put("progress-time", contentInfo.sessionKey);
            if (contentInfo.chapters != null && contentInfo.chapters.size() > 0) {
                JSONArray bookmarkList = new JSONArray();
                for (PlaylistItem bookmark : contentInfo.chapters) {
                    JSONObject bookmarkJson = new JSONObject();
                    bookmarkJson.put("title", bookmark.name);
                    bookmarkJson.put("time", bookmark.url);
                    bookmarkList.put(bookmarkJson);
                }
                json.put("bookmark-list", bookmarkList);
            }

            if (contentInfo.files != null && contentInfo.files.size() > 0) {
                JSONArray indexList = new JSONArray();
                for (NamedPlaylistItem indexItem : contentInfo.files) {
                    JSONObject indexJson = new JSONObject();
                    indexJson.put("title", indexItem.name);
                    indexJson.put("start-time", indexItem.url);
                    indexJson.put("end-time", indexItem.extra);
                    indexList.put(indexJson);
                }
                json.put("index-list", indexList);
            }

            json.put("ext-info", contentInfo.description);
            json.put("tcd", contentInfo.md5);
            json.put("drm-url", contentInfo.version);
            json.put("drm-time", contentInfo.releaseDate);
            json.put("file-id", contentInfo.status);

            String stringParam = json.toString();
            // The whole JSON text is URL-encoded as UTF-8 and used as the raw query. If a
            // JSONException occurs, encodedJson stays null and the URI is built without a query.
            encodedJson = URLEncoder.encode(stringParam, "UTF-8");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final Uri.Builder uri = new Uri.Builder();
        uri.scheme(getString(R.string.zoneplayer_scheme))
                .authority(getString(R.string.zoneplayer_host_regist))
                .encodedQuery(encodedJson);


        Intent intent = null;
        try {
            // parseUri failure leaves intent null, in which case nothing is started.
            intent = Intent.parseUri(uri.build().toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (intent != null) {
            try {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra("com.android.browser.application_id", ZonePlayerApplication.getAppContext().getPackageName());
                intent.setPackage(ZonePlayerApplication.getAppContext().getPackageName());
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                String playStoreUrl = getResources().getString(R.string.zoneplayer_google_play_search);
                Uri marketUri = Uri.parse(playStoreUrl + intent.getPackage());
                startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
            }
        }
    }

    /**
     * Streams a lecture by sending the player's play host a URI with site-id, the current
     * sessionCookie, the caller's data string and an info-url. Failures to parse or to find a
     * handler are printed and nothing is launched.
     */
    private void openVodPlayer(String url) {
        Uri.Builder b = new Uri.Builder().scheme(getString(R.string.zoneplayer_scheme))
                .authority(getString(R.string.zoneplayer_host_play))
                .appendQueryParameter("site-id", SITE_ID)
                .appendQueryParameter("cookie", sessionCookie)
                .appendQueryParameter("data", url);
        String infoUrl = "";
        // Here serverType 1 selects the mobile base URL and every other value the mtong base, the
        // reverse test of the Referer choice in loadWebPage.
        if(AppConfig.serverType==1) {
            infoUrl = AppConfig2.mobileBaseUrl + "api/lecture/zoneplay_lecture.vodplayer_ver1.asp";
        }else {
            infoUrl = AppConfig2.mtongBaseUrl + "api/lecture/zoneplay_lecture.vodplayer_ver1.asp";
        }
        b.appendQueryParameter("info-url",infoUrl);
        try {
            // appendQueryParameter encodes each value, so the semicolons in the data string
            // survive as one parameter.
            String requestUrl = b.toString();
            Intent intent = Intent.parseUri(requestUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", getPackageName());
            intent.setPackage(getPackageName());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }


    /**
     * Plays a lecture, preferring a downloaded copy. The DownloadDatabase key is SITE_ID, a course
     * id built from the fields resumeLastLecture filled, and delFlag as the lecture id; when
     * nothing is found the request URL is streamed instead.
     */
    void playLecture(String requestUrl, int delFlag) {
        cookieManager = CookieManager.getInstance();
        List<Cookie> cookies = accountManager.getCookies();
        // Same cookie joining as syncCookies, but kept local and passed to the player as its
        // cookie value rather than stored in sessionCookie.
        String cookieString = "kgeduone=1";
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            cookieString += ";" + cookie.name() + "=" + cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            AppUtils.log("cookiestring:" + cookie.name());
            CookieManager.getInstance().flush();
        }
        CookieSyncManager.getInstance().startSync();
        DownloadDatabase downloadDb = DownloadDatabase.getInstance(ZonePlayerApplication.getAppContext());
        // Course id format is basket + "a" + lecture, e.g. basketSeq 12 and lectureSeq 345 give
        // "12a345", matching how downloaded items are keyed.
        String courseId = String.valueOf(basketSeq) + "a" + String.valueOf(lectureSeq);
        String lectureId = String.valueOf(delFlag);
        ContentInfo contentInfo = downloadDb.findContentInfo(SITE_ID, courseId, lectureId);
        if (contentInfo == null) {
            openVodPlayer(requestUrl);
        } else {
            String saveRoot;
            // contentInfo.checksum is treated as the stored file path: if it contains the external
            // root path the file is taken to live there, otherwise on internal storage.
            if (StringUtils.containsText(contentInfo.checksum, StorageManager2.getInstance(ZonePlayerApplication.getAppContext()).externalRoot)) {
                saveRoot = StorageManager2.getInstance(ZonePlayerApplication.getAppContext()).externalRoot;
            } else {
                saveRoot = StorageManager2.getInstance(ZonePlayerApplication.getAppContext()).internalRoot;
            }
            boolean hasExternal = StorageManager2.getInstance(ZonePlayerApplication.getAppContext()).isLargeStorage(saveRoot);

            // If the chosen root fails isLargeStorage, a toast is shown and playback stops.
            if (!hasExternal) {
                Logger.showToast(ZonePlayerApplication.getAppContext(), "sd 카드 없음");
                return;
            }

            // isLicenseValid runs first on every downloaded item, but its result only blocks
            // playback when flag is above 0; flag 0 items skip the expiry check.
            if (!isLicenseValid(contentInfo.checksum) && contentInfo.flag > 0) {
                Logger.showToast(ZonePlayerApplication.getAppContext(), "유효 기간 만료");
                return;
            }
            if (contentInfo.flag > 0) {
                String mrl = "http://localhost:" + ZonePlayerApplication.drmVersion + contentInfo.checksum;
                launchPlayer(contentInfo, mrl, cookieString);
            } else {
                launchPlayer(contentInfo, "file://" + contentInfo.checksum, cookieString);
            }
        }
    }

    /**
     * Back handling that first closes a visible snackbar and only closes the activity when none is
     * showing.
     */
    public void handleBack() {
        if (SnackbarHelper.isShowing()) {
            SnackbarHelper.dismiss();
            return;
        } else {
            closeActivity();
        }
    }

    public BottomNavigationBar getBottomNavigationBar() {
        return bottomNavigationBar;
    }

    /**
     * Fetches cookies and logs the member number before finishing; the cookie list is not used.
     */
    public void closeActivity() {
        cookieManager = CookieManager.getInstance();
        accountManager.getCookies();
        AppUtils.log("uid=" + AppConfig.mno);
        finish();
    }


    /**
     * Opens the system overlay-permission screen for this package when drawing over other apps
     * isn't yet allowed. The outcome is reported in onActivityResult under
     * REQUEST_CODE_OVERLAY_PERMISSION.
     */
    @TargetApi(23)
    public void requestOverlayPermission(Context context) {
        boolean canDraw = Settings.canDrawOverlays(context);
        if (!canDraw) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OVERLAY_PERMISSION) {
            // The decision is read by calling canDrawOverlays again rather than from resultCode.
            if (Settings.canDrawOverlays(this)) {
                Logger.showToast(this, "Overlay Permission Granted");
            } else {
                Logger.showToast(this, "Overlay Permission Denied");
            }
        }
    }


    /**
     * Moves the bottom bar highlight for a page id without building the page. Passing false keeps
     * the bar from calling onTabSelected, which is why callers follow selectTab with their own
     * showPage. Ids without a tab, such as PAGE_PLAYER, are ignored.
     */
    public void selectTab(int tabId) {
        switch (tabId) {
            case TAB_LECTURE:
                bottomNavigationBar.selectTab(0, false);
                break;
            case PAGE_SAVED_DOWNLOADS:
                bottomNavigationBar.selectTab(1, false);
                break;
            case TAB_DOWNLOADING:
                bottomNavigationBar.selectTab(2, false);
                break;
            case TAB_SETTINGS:
                bottomNavigationBar.selectTab(3, false);
                break;
            default:
                break;
        }
    }

    @SuppressLint("RestrictedApi")
    public void showPage(int pageId, Bundle params) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // currentPage is cleared before the switch so a page id with no case never leaves an
        // earlier fragment recorded.
        if (currentPage != null) {
            currentPage = null;
        }

        switch (pageId) {
            case TAB_LECTURE:
                ((TextView) findViewById(R.id.toolbar_title)).setText("동영상 강의");
                com.renvevex.ssamplusapp.LectureListFragment lectureListFragment = com.renvevex.ssamplusapp.LectureListFragment.getInstance();
                ft.replace(R.id.container, lectureListFragment);
                currentPage = lectureListFragment;
                break;
            case PAGE_PLAYER:
                CourseListFragment courseListFragment = CourseListFragment.newInstance(params);
                ft.replace(R.id.container, courseListFragment);
                currentPage = courseListFragment;
                break;
            case PAGE_SAVED_DOWNLOADS:
                ((TextView) findViewById(R.id.toolbar_title)).setText("다운로드 보관함");
                Bundle bundle1 = new Bundle();
                // The saved-downloads page is a CourseListFragment driven by a course-list intent
                // built from the current user id and sessionCookie, with "a" as courseId.
                Intent intent = makeCourseIntent(SITE_ID, defaultUserId, sessionCookie, "a");
                bundle1.putParcelable(EXTRA_INTENT, intent);
                CourseListFragment savedDownloadListFragment = CourseListFragment.newInstance(bundle1);
                ft.replace(R.id.container, savedDownloadListFragment);
                currentPage = savedDownloadListFragment;
                break;
            case TAB_DOWNLOADING:
                ((TextView) findViewById(R.id.toolbar_title)).setText("다운로드 진행함");
                DownloadFragment downloadListFragment = DownloadFragment.newInstance(params);
                ft.replace(R.id.container, downloadListFragment);
                currentPage = downloadListFragment;
                break;
            case TAB_SETTINGS:
                ((TextView) findViewById(R.id.toolbar_title)).setText("설정");
                SettingsFragment settingsListFragment = SettingsFragment.getInstance();
                ft.replace(R.id.container, settingsListFragment);
                currentPage = settingsListFragment;
                break;
            case PAGE_FRAGMENT:
                CourseListFragment contentPageFragment = CourseListFragment.newInstance(params);
                ft.replace(R.id.container, contentPageFragment);
                currentPage = contentPageFragment;
                break;
            default:
                break;
        }

        // commit() schedules the transaction; it is not run synchronously here.
        ft.commit();
    }


    /**
     * Defers showPage by 200 ms on the main-thread handler, letting the caller's current work
     * finish before the fragment is swapped.
     */
    public void showPageDelayed(final int pageId, final Bundle params) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPage(pageId, params);
            }
        }, 200);
    }


    /**
     * Fetches all pending LmsData records, logs them and their count, then deletes each from
     * LmsDatabase without uploading.
     */
    void logDownloadItems() {
        ContextDownloader cd = new ContextDownloader(ZonePlayerApplication.getAppContext());
        cd.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> list) {
                Logger.log(list.toString());
                Logger.logCount(ZonePlayerApplication.getAppContext(), list.size());
                for (LmsData item : list) {
                    int ret = LmsDatabase.getInstance(ZonePlayerApplication.getAppContext()).delete(item);
                    Logger.log("ret: " + ret);
                }
            }
        });
    }


    /**
     * Fetches pending LmsData records and deletes only the first one, toasting the delete result;
     * list.get(0) requires at least one record to exist.
     */
    void checkDownloadItem() {
        ContextDownloader cd = new ContextDownloader(ZonePlayerApplication.getAppContext());
        cd.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> list) {
                Logger.log(list.toString());
                int ret = LmsDatabase.getInstance(ZonePlayerApplication.getAppContext()).delete(list.get(0));
                Logger.showToast(ZonePlayerApplication.getAppContext(), "ret: " + ret);
            }
        });
    }


    /**
     * Asks ContextDownloader for the pending progress records and, only when there is at least
     * one, starts uploadProgress, which fetches the list again itself. Called from onResume and
     * before resuming the last lecture.
     */
    void checkAndSyncProgress() {
        ContextDownloader cd = new ContextDownloader(ZonePlayerApplication.getAppContext());
        cd.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> list) {
                Logger.log(list.toString() + "/" + list.size());
                if (list.size() > 0) {
                    uploadProgress();
                }
            }
        });
    }


    /**
     * Uploads each pending progress record to its own LMS URL. A record is deleted from
     * LmsDatabase only after a response below 400 that carries a result, so failed uploads stay
     * queued and are sent again on the next checkAndSyncProgress.
     */
    void uploadProgress() {
        ContextDownloader cd = new ContextDownloader(ZonePlayerApplication.getAppContext());
        cd.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onResult(List<LmsData> list) {
                cookieManager = CookieManager.getInstance();
                List<Cookie> cookies = accountManager.getCookies();
                String cookieString = "kgeduone=1";
                for (int i = 0; i < cookies.size(); i++) {
                    Cookie cookie = cookies.get(i);
                    cookieString += ";" + cookie.name() + "=" + cookie.value();
                    AppUtils.log("cookieString =" + cookie.name());
                    cookieManager.setCookie(cookie.domain(), "kgeduone=1");
                    cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
                    CookieManager.getInstance().flush();
                }
                CookieManager.getInstance().flush();

                Logger.log(list.toString());
                for (final LmsData item : list) {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    HashMap<String, String> params = new HashMap<String, String>();
                    try {
                        // Parameter names mirror what the player sends; ext-info is URL-encoded in
                        // EUC-KR before being placed in the map, and numeric fields are sent as
                        // decimal strings.
                        params.put("site-id", "72");
                        params.put("user-id", item.getUserId());
                        params.put("course-id", item.getCourseId());
                        params.put("lecture-id", item.getLectureId());
                        params.put("ext-info", URLEncoder.encode(item.getExtInfo(), "EUC-KR"));
                        params.put("duration-time", Integer.toString(item.getDurationTime()));
                        params.put("play-cur-time", Integer.toString(item.getCurrentTime()));
                        params.put("progress-time", Integer.toString(item.getProgressTime()));
                        params.put("normal-time", Integer.toString(item.getNormalTime()));
                        params.put("rate-time", Integer.toString(item.getRateTime()));
                        params.put("bookmark-list", item.getBookmarkList());
                        params.put("device-info", item.getDeviceInfo());
                        params.put("mode", item.getMode());
                        // The joined cookie string is sent both as a "cookie" header and as the
                        // last requestAsync argument.
                        headers.put("cookie", cookieString);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Each record gets its own Handler; item is final so the callback deletes
                    // exactly the record whose request answered.
                    HttpClient.getInstance().requestAsync(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // arg1 is compared as a status code: below 400 counts as success,
                            // anything else keeps the record.
                            if (msg.arg1 < 400) {
                                if (msg.getData() != null && msg.getData().getParcelable("http-util.async.result") != null) {
                                    HttpResponseData data = msg.getData().getParcelable("http-util.async.result");
                                    String response = data.getBodyString();
                                    Logger.log("response:" + response);
                                    LmsDatabase.getInstance(ZonePlayerApplication.getAppContext()).delete(item);

                                }
                            }
                        }
                    }, item.getLmsUrl(), headers, params, cookieString);
                }
            }
        });
    }

    @Override
    public void onTabReselected(int position) {
    }

    // Bottom tab position -> page
    @Override
    public void onTabSelected(int position) {
        // Bar positions map to page ids; position 1 maps to PAGE_SAVED_DOWNLOADS, the inverse of
        // the mapping in selectTab.
        switch (position) {
            case 0:
                showPage(TAB_LECTURE, null);
                break;
            case 1:
                showPage(PAGE_SAVED_DOWNLOADS, null);
                break;
            case 2:
                showPage(TAB_DOWNLOADING, null);
                break;
            case 3:
                showPage(TAB_SETTINGS, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(int position) {

    }


    @Override
    public void onBackPressed() {
        try {
            if (currentPage != null) {
                closeActivity();
            } else {
                super.onBackPressed();
                closeActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: views and the bottom bar first, then the first page from the
        // launching intent, then cookieManager and the static holders, and last the banner
        // WebView, which needs cookieManager set.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home1);
        ((ImageButton) findViewById(R.id.button_back)).setImageResource(R.drawable.back_arrow);
        ((ImageButton) findViewById(R.id.button_back)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.button_home)).setImageResource(R.drawable.main_home);
        ((ImageButton) findViewById(R.id.button_home)).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.button_home)).setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText("다운로드 보관함");
        pendingTab = 0;
        defaultUserId = AppConfig.userId;

        CookieSyncManager.createInstance(this);
        // Player preferences are written on every start: screen capture off, brightness control
        // on, and the debug and developer flags set as shown.
        PlayerPrefs.setAllowCapture(this, false);
        PlayerPrefs.setDebug(this, false);
        PlayerPrefs.setUseBrightness(this, true);
        PlayerPrefs.setDeveloperMode(true);
        PlayerPrefs.setDebugMode(true);
        new StringBuilder().append("subtitle=" + PlayerPrefs.isUseSubtitles(this.getApplicationContext()));

        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setTabSelectedListener(this);
        bottomNavigationBar.setMode(2);
        bottomNavigationBar.setBackgroundStyle(2);

        // While a download is running the bar starts on position 2 (downloads in progress),
        // otherwise on position 0; the four items are the same in both branches.
        if (DownloadFragment.downloadActive) {
            bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.home_limecompus, "동영상 강의").setActiveColorResource(R.color.colorPrimary))
                    .addItem(new BottomNavigationItem(R.drawable.home_contents, "다운로드 보관함").setActiveColorResource(R.color.lemon))
                    .addItem(new BottomNavigationItem(R.drawable.home_myroom, "다운로드 진행함").setActiveColorResource(R.color.home_bttn))
                    .addItem(new BottomNavigationItem(R.drawable.home_mypage, R.string.my_page).setActiveColorResource(R.color.colorAccent))
                    .setFirstSelectedPosition(2).initialise();
        } else {
            bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.home_limecompus, "동영상 강의").setActiveColorResource(R.color.colorPrimary))
                    .addItem(new BottomNavigationItem(R.drawable.home_contents, "다운로드 보관함").setActiveColorResource(R.color.lemon))
                    .addItem(new BottomNavigationItem(R.drawable.home_myroom, "다운로드 진행함").setActiveColorResource(R.color.home_bttn))
                    .addItem(new BottomNavigationItem(R.drawable.home_mypage, R.string.my_page).setActiveColorResource(R.color.colorAccent))
                    .setFirstSelectedPosition(0).initialise();
        }

        Intent intent = getIntent();
        // With no data URI the lecture list is shown. A URI whose host matches the download host
        // opens the downloading tab instead, and a URI with any other host leaves the first page
        // unset here.
        if (intent == null || intent.getData() == null) {
            showPage(TAB_LECTURE, null);
        } else if (StringUtils.equalsTrimmed(intent.getData().getHost(), getString(R.string.zoneplayer_host_download))) {
            // The pending download request URL is stored by DownloadRequestActivity; it is read,
            // parsed into an Intent and cleared so the same request isn't replayed on the next
            // launch.
            String url = DownloadRequestActivity.getSavedUrl(getApplicationContext());
            if (StringUtils.hasText(url)) {
                Intent downloadIntent = null;
                try {
                    downloadIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                Bundle data = new Bundle();
                data.putParcelable(EXTRA_INTENT, downloadIntent);
                DownloadRequestActivity.saveDownloadUrl(getApplicationContext(), "");
                selectTab(TAB_DOWNLOADING);
                showPage(TAB_DOWNLOADING, data);
            } else {
                selectTab(TAB_DOWNLOADING);
                showPage(TAB_DOWNLOADING, null);
            }
        }

        Bundle extras = getIntent().getExtras();
        cookieManager = CookieManager.getInstance();

        currentActivity = this;

        if (AppConfig.serverType == 0) {
            currentUrl = AppConfig2.mtongHomeUrl;
        } else {
            currentUrl = AppConfig2.mobileHomeUrl;
        }

        // A launching intent may replace the default home URL and supply the lecture title through
        // its "url" and "title" extras.
        if (extras != null) {
            if (extras.getString("url") != null) {
                currentUrl = extras.getString("url");
                new StringBuilder().append("보즈앙:" + currentUrl);
            }
            if (extras.getString("title") != null) {
                lectureTitle = extras.getString("title");
            }
        }

        activity = this;
        appContext = this;
        appContextHolder = this;
        currentActivity = this;
        loadUserData();
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMdd");
        // Day key built from the current local date in yyyyMMdd form with fixed text before and
        // after, so its value changes once per day.
        schoolKey = "myschool"+sdf.format(new Date(System.currentTimeMillis())) + "KEY_SUFFIX_HERE1";

        // The banner page is requested with the member number as mem_seq; the host comes from the
        // ssamplus.site property or its default.
        loadWebPage(System.getProperty("ssamplus.site", "https://m.edu-site.example/") + "myclassroom/advertise_vod.asp?mem_seq=" + AppConfig.mno);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null || intent.getData() == null) {
            selectTab(TAB_DOWNLOADING);
            showPage(TAB_DOWNLOADING, null);
        } else if (StringUtils.equalsTrimmed(intent.getData().getHost(), getString(R.string.zoneplayer_host_download))) {
            String url = DownloadRequestActivity.getSavedUrl(getApplicationContext());
            if (StringUtils.hasText(url)) {
                Intent downloadIntent = null;
                try {
                    downloadIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                Bundle data = new Bundle();
                data.putParcelable(EXTRA_INTENT, downloadIntent);
                // In this branch the bar gets setFirstSelectedPosition(0) instead of selectTab
                // before the downloading page is shown.
                bottomNavigationBar.setFirstSelectedPosition(0);
                DownloadRequestActivity.saveDownloadUrl(getApplicationContext(), "");
                showPage(TAB_DOWNLOADING, data);
            } else {
                selectTab(TAB_DOWNLOADING);
                showPage(TAB_DOWNLOADING, null);
            }
        }
    }

    /**
     * On each return to the foreground the cookies are re-synced so sessionCookie is current, and
     * any queued progress records are uploaded.
     */
    @Override
    protected void onResume() {
        syncCookies();
        checkAndSyncProgress();
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.button_home:
                resumeLastLecture();
                break;
            default:
                break;
        }
    }

    /**
     * Methods callable from the banner page's JavaScript. WebView invokes them off the UI thread,
     * so each posts its view work to uiHandler.
     */
    private class BannerBridge {
        @JavascriptInterface
        public void banner_close() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void banner_gourl(final String movePageUrl, final String gblRmData) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    new StringBuilder().append("banner_gourl-moveurl=" + movePageUrl);
                    WebViewActivity targetActiv = (WebViewActivity) WebViewActivity.activeContext;
                    targetActiv.loadUrlOnly(movePageUrl);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 600);
                }
            });
        }
    }
}
