/*
 * Hosts the supplementary-lecture screen: a bottom tab bar swaps fragments into one container, a
 * banner web view loads a page with the session cookies copied in, and stored watch-log records
 * are posted to their LMS endpoints each time the activity resumes. onCreate sets up the tab bar
 * before any tab is selected, then picks a start fragment from the launching intent's data host
 * and a saved download URL. HttpHelper's cookies feed three places: the WebView CookieManager, the
 * static cookieHeader used to build the download-list intent, and the cookie header of each log
 * upload. Several fields are static, so other classes can reach the running instance, its context
 * and its tab bar.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.zalvedor.permission.PermissionListener;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.SuppLectureFragment;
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

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.data.ContextDownloader;
import kr.ixtevio.lib.zoneplayer.data.LmsData;
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.gui.download.BaseDownloader;
import kr.ixtevio.lib.zoneplayer.gui.download.LmsDatabase;
import kr.ixtevio.lib.zoneplayer.util.HttpClient;
import kr.ixtevio.lib.zoneplayer.util.HttpResponseData;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

import okhttp3.Cookie;

/**
 * Supplementary lecture screen with a bottom tab bar, a banner web view and
 * upload of stored watch logs.
 */

public class ZoonPlayerSuppMainActivity extends BaseActivity2 implements
        BottomNavigationBar.OnTabSelectedListener,
        PlayerMessageKeys {
    /**
     * Key to access intent.
     */
    public static final String INTENT_KEY = "intent";

    /**
     * Same name as the request-url query parameter that createCourseIntent writes into the
     * course-list URI.
     */
    public static final String REQUEST_URL_KEY = "request-url";

    /**
     * Same name as the delete-url query parameter that createCourseIntent writes into the
     * course-list URI.
     */
    public static final String DELETE_URL_KEY = "delete-url";

    /**
     * Tab handling. lecture list.
     */
    public static final int TAB_LECTURE = 1;
    /**
     * TAB_DOWNLOAD_DONE and TAB_HOME have no tab position in onTabSelected or selectBottomTab, so
     * they are shown only when showFragment is called with them directly.
     */
    public static final int TAB_DOWNLOAD_DONE = 10;
    public static final int TAB_DOWNLOAD_PROGRESS = 11;
    /**
     * Tab handling. downloaded list.
     */
    public static final int TAB_DOWNLOAD = 21;
    public static final int TAB_SETTINGS = 31;
    /**
     * Despite the trailing note, showFragment uses this id for the download-in-progress fragment,
     * bar position 2.
     */
    public static final int TAB_DOWNLOAD_ALT = 2; //download
    public static final int TAB_COURSE = 3;
    public static final int TAB_HOME = 30;

    /**
     * bottom navigation bar.
     */
    public static BottomNavigationBar bottomNavigationBar = null;

    /**
     * Static and set to this in onCreate, so it refers to the most recently created instance.
     */
    public static Context appContext = null;

    public static final int REQUEST_CODE_2001 = 2001;

    /**
     * Guest value until syncCookies replaces it with the session cookies on resume; the
     * TAB_DOWNLOAD branch of showFragment places it in the course-list intent.
     */
    public static String cookieHeader = "id=" + "guest";
    /**
     * Selected fragment.
     */
    private HomeRequestListener currentFragment = null;

    private boolean isInitialized = false;
    /**
     * Same value as the site-id literal sent with each watch-log upload in sendWatchLogs.
     */
    public static final String SITE_ID = "72";

    public static String rawUserId;

    // 아이디에 공백이 들어가있는 경우가 있음. 체크 필요
    public static String userId = (rawUserId = AppConfig.userId) == null ? null : rawUserId.replace(" ", "");

    /**
     * Current selected tab index
     */
    public static int currentTabIndex = 1;

    public static final int REQUEST_CODE_OVERLAY_2002 = 2002;
    /**
     * Result Code after call OverlayPermission.
     */

    public static final int REQUEST_CODE_OVERLAY = 1004;
    /**
     * Kept so that the web clients in loadBannerPage receive the activity itself.
     */
    ZoonPlayerSuppMainActivity selfActivity;
    ProgressBar progressBar;
    Context activityContext;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;
    String currentUrl = "";
    String pageTitle = "";
    String subTitle = "";
    String pageType = "";
    String pageCode = "";
    String pageParam = "";
    String pageData = "";
    String pageExtra = "";
    long startTime = 0;
    boolean isFirstLoad = true;
    /**
     * Source of the session cookies that syncCookies, sendWatchLogs and loadBannerPage copy into
     * CookieManager and into request headers.
     */
    HttpHelper userSession = HttpHelper.getInstance();
    public CookieManager cookieManager;
    private Uri pendingUri = null;
    /**
     * Created while the field initialisers run, so it posts to the thread that builds the
     * activity; BannerBridge and showFragmentDelayed rely on it to run work there.
     */
    private Handler mainHandler = new Handler();
    Dialog progressDialog;
    WebView bannerWebView;
    com.renvevex.ssamplusapp.common.WebViewUrlClient pageWebViewClient;
    com.renvevex.ssamplusapp.common.CustomWebChromeClient pageChromeClient;


    static String sessionKey = "";

    /**
     * Set to this in onCreate, giving static access to the current screen as a ResultCallback.
     */
    static ResultCallback activeActivity;

    @Override
    public void onTabReselected(
            final int position) {
    }

    /**
     * Maps bar positions to tab ids: 0 to TAB_LECTURE, 1 to TAB_DOWNLOAD, 2 to TAB_DOWNLOAD_ALT
     * and 3 to TAB_COURSE, which shows the settings fragment. selectBottomTab uses the reverse
     * mapping.
     */
    @Override
    public void onTabSelected(
            final int position) {
        switch (position) {
            case 0: // 보충 강의
                showFragment(TAB_LECTURE, null);
                break;

            case 1: // 다운로드 보관함
                showFragment(TAB_DOWNLOAD, null);
                break;

            case 2:  // 다운로드 진행함

                showFragment(TAB_DOWNLOAD_ALT, null);
                break;


            case 3:   // 설정
                showFragment(TAB_COURSE, null);
                break;
        }
    }

    @Override
    public void onTabUnselected(
            final int position) {
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {
        // Only the overlay request is handled; other request codes fall through the switch.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_OVERLAY:
                // The result is read by checking the permission again rather than from resultCode.
                if (Settings.canDrawOverlays(this)) {
                    Logger.showToast(this, "Overlay Permission Granted");
                }
                else {
                    Logger.showToast(this, "Overlay Permission Denied");
                }
                break;
        }
    }

    /**
     * Both branches end in exitActivity, so back always finishes the screen; the else branch runs
     * the default back handling first. Exceptions are printed and swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            if ((currentFragment != null)
                    ) {
                exitActivity();
            }
            else {
                super.onBackPressed();
                exitActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar's left button behaves like the back key.
     */
    @Override
    public void onClick(
            final View v) {
        switch (v.getId()) {
            case R.id.ib_tool_left:
                onBackPressed();
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The bottom bar must be built by setupBottomNavBar before selectBottomTab or showFragment
        // can use it, which is why it is set up before the intent is read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // These player preferences are reset on every creation, whatever the user chose earlier.
        PlayerPrefs.setFirstPlayerGuide(this, false);
        PlayerPrefs.setWifiOnly(this, false);
        PlayerPrefs.setUseDownloadNotification(this, true);
        PlayerPrefs.setDebugMode(true);
        ((ImageButton) this.findViewById(R.id.ib_tool_left)).setImageResource(R.drawable.ic_back);
        ((ImageButton) this.findViewById(R.id.ib_tool_left)).setOnClickListener(this);
        ((ImageButton) this.findViewById(R.id.btn_toolbar_center_search)).setImageResource(R.drawable.btn_center_find);
        ((TextView) this.findViewById(R.id.tv_tool_title)).setText("무료강의");
        // Resets the shared static index each time the screen is created.
        currentTabIndex = 1;

        // The listener is created but never registered.
        new PermissionListener() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                Logger.showToast(ZoonPlayerSuppMainActivity.this,
                        "Permission Denied\n" + deniedPermissions.toString());
            }
        };

        /* Setup the bottom naviation bar */
        setupBottomNavBar();

        // With no intent data, the lecture tab opens. When the data host equals the zzon0_host
        // string, the download-in-progress tab opens instead. Any other host leads to no fragment
        // from this block.
        Intent myIntent = getIntent(); // gets the previously created intent
        Intent intent = null;

        if (myIntent != null) {
            if (myIntent.getData() == null) {
                showFragment(TAB_LECTURE, null);

            } else {
                // A saved download URL is parsed into an Intent and passed to DownloadFragment in
                // the bundle under INTENT_KEY. If parsing fails, the bundle holds null.
                if (StringUtils.equalsTrimmed(myIntent.getData().getHost(), getString(R.string.zzon0_host))) {
                    String savedUrl = DownloadRequestActivity.getSavedUrl(getApplicationContext());

                    if (StringUtils.hasText(savedUrl)) {
                        try {
                            intent = Intent.parseUri(savedUrl, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }

                        Bundle bundle = new Bundle();
                        bundle.putParcelable(INTENT_KEY, intent);

                        // Clearing the saved URL means the same download request is handed over
                        // once only; a later open with the same host falls to the else branch.
                        DownloadRequestActivity.saveDownloadUrl(getApplicationContext(), "");

                        // selectBottomTab moves the highlight without calling onTabSelected, so
                        // the fragment is shown explicitly on the next line.
                        selectBottomTab(TAB_DOWNLOAD_ALT);
                        showFragment(TAB_DOWNLOAD_ALT, bundle);
                    } else {
                        selectBottomTab(TAB_DOWNLOAD_ALT);
                        showFragment(TAB_DOWNLOAD_ALT, null);
                    }
                }
            }
        } else {
            showFragment(TAB_LECTURE, null);
        }

        Bundle extras = getIntent().getExtras();

        cookieManager = CookieManager.getInstance();
        activeActivity = this;

        // The home URL depends on serverType, with 0 choosing the mtong URL. A "url" extra then
        // overrides it, and a "title" extra sets pageTitle.
        if (AppConfig.serverType == 0) {
            currentUrl = AppConfig2.mtongHomeUrl;
        } else {
            currentUrl = AppConfig2.mobileHomeUrl;
        }
        if (extras != null) {
            if (extras.getString("url") != null) {
                currentUrl = extras.getString("url");
                new StringBuilder().append("보즈앙:").append(currentUrl);
            }
            if (extras.getString("title") != null) {
                pageTitle = extras.getString("title");
            }
        }
        selfActivity = this;
        activityContext = this;
        appContext = this;
        activeActivity = this;

        loadUserData();

        sessionKey = "myschool" + new SimpleDateFormat("yyyyMMdd").format(Long.valueOf(new Date().getTime())) + "YOUR_KEY_SUFFIX";
        // The banner page URL is built from the ssamplus.site system property, or a default base
        // when that property is unset, with the member number appended. For example, if
        // AppConfig.mno is 123, it ends in mem_seq=123.
        loadBannerPage(System.getProperty("ssamplus.site", "https://m.portal.example/") + "myclassroom/advertise_supplement.asp?mem_seq=" + AppConfig.mno);
    }

    /**
     * Runs when the running activity is started again. Intents whose data host equals zzon0_host
     * are handled as in onCreate. Intents with no data also open the download-in-progress tab,
     * unlike onCreate, which opens the lecture tab. Intents with data and a different host do
     * nothing.
     */
    @Override
    protected void onNewIntent(final Intent myIntent) {
        super.onNewIntent(myIntent);

        Intent intent = null;

        if (myIntent != null && myIntent.getData() != null) {
            if (StringUtils.equalsTrimmed(myIntent.getData().getHost(), getString(R.string.zzon0_host))) {
                String savedUrl = DownloadRequestActivity.getSavedUrl(getApplicationContext());

                if (StringUtils.hasText(savedUrl)) {
                    try {
                        intent = Intent.parseUri(savedUrl, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putParcelable(INTENT_KEY, intent);

                    bottomNavigationBar.setFirstSelectedPosition(0);

                    // The saved URL is cleared before the fragment is created, so a repeated
                    // intent does not resend it.
                    DownloadRequestActivity.saveDownloadUrl(getApplicationContext(), "");

                    showFragment(TAB_DOWNLOAD_ALT, bundle);
                } else {
                    selectBottomTab(TAB_DOWNLOAD_ALT);
                    showFragment(TAB_DOWNLOAD_ALT, null);
                }
            }
        } else {
            selectBottomTab(TAB_DOWNLOAD_ALT);
            showFragment(TAB_DOWNLOAD_ALT, null);
        }
    }

    /**
     * Uploads pending watch logs first, then refreshes cookieHeader. Each upload builds its own
     * cookie string in its callback, so it does not depend on this order.
     */
    @Override
    protected void onResume() {
        sendWatchLogs();
        syncCookies();
        super.onResume();
    }


    /**
     * Copies every HttpHelper cookie into the WebView CookieManager for the cookie's domain. It
     * also builds cookieHeader as "kgeduone=1" followed by ";name=value" for each cookie. For
     * example, cookies a=1 and b=2 give "kgeduone=1;a=1;b=2". With no cookies, the header is just
     * "kgeduone=1".
     */
    private void syncCookies() {
        cookieManager = CookieManager.getInstance();
        List<Cookie> cookingList = userSession.getCookies();
        String cookieString = "kgeduone=1";
        Cookie cookie;

        for (int i = 0; i < cookingList.size(); i++) {
            cookie = cookingList.get(i);
            cookieString += ";" + cookie.name() + "=" + cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            CookieManager.getInstance().flush();

        }
        CookieSyncManager.getInstance().startSync();
        cookieHeader = cookieString;
    }

    /**
     * Loads every stored LmsData record through ContextDownloader and posts each one
     * asynchronously to its own LMS URL. A record is deleted from LmsDatabase only after a
     * successful reply, so failed uploads stay stored and are retried on the next resume.
     */
    void sendWatchLogs() {
        ContextDownloader downloader = new ContextDownloader(ZonePlayerApplication.getAppContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            /**
             * {@inheritDoc}
             */
            @Override
            @SuppressLint("HandlerLeak")

            public void onResult(List<LmsData> downloaded) {

                // 통합 쿠키
                cookieManager = CookieManager.getInstance();
                // The cookie string is rebuilt here, in the same form as syncCookies, so the
                // upload header reflects the cookies at callback time.
                List<Cookie> cookingList = userSession.getCookies();
                String cookieString = "kgeduone=1";
                Cookie cookie;

                for (int i = 0; i < cookingList.size(); i++) {
                    cookie = cookingList.get(i);
                    cookieString += ";" + cookie.name() + "=" + cookie.value();
                    cookieManager.setCookie(cookie.domain(), "kgeduone=1");
                    cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
                    AppUtils.log("cookiestring1:" + cookie.name());
                    CookieManager.getInstance().flush();
                }
                CookieSyncManager.getInstance().startSync();


                Logger.log(downloaded.toString());
                // One request is sent per record, each with new params and headers maps. An empty
                // list sends nothing.
                for (LmsData data : downloaded) {
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> headers = new HashMap<>();

                    try {
                        params.put("site-id", "72");
                        params.put("user-id", data.getUserId());
                        params.put("course-id", data.getCourseId());
                        params.put("lecture-id", data.getLectureId());
                        // ext-info is the only value URL-encoded here, using EUC-KR. The other
                        // values, including bookmark-list and device-info, are sent as the record
                        // holds them.
                        params.put("ext-info", URLEncoder.encode(data.getExtInfo(), "EUC-KR"));
                        params.put("duration-time", Integer.toString(data.getDurationTime()));
                        params.put("play-cur-time", Integer.toString(data.getCurrentTime()));
                        params.put("progress-time", Integer.toString(data.getProgressTime()));
                        params.put("normal-time", Integer.toString(data.getNormalTime()));
                        params.put("rate-time", Integer.toString(data.getRateTime()));
                        params.put("bookmark-list", data.getBookmarkList());
                        params.put("device-info", data.getDeviceInfo());
                        params.put("mode", data.getMode());

                        // The cookie is sent both as a "cookie" header and as the last argument of
                        // requestAsync.
                        headers.put("cookie", cookieString);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    HttpClient.getInstance().requestAsync(new Handler() {
                                                      @Override
                                                      public void handleMessage(Message msg) {

                                                          // A reply counts as success when msg.arg1 is below
                                                          // 400 and the result parcel is present. Anything
                                                          // else leaves the record in place.
                                                          if (msg.arg1 < 400 &&
                                                                  msg.getData() != null &&
                                                                  msg.getData().getParcelable("http-util.async.result") != null) {

                                                              HttpResponseData responseData = msg.getData().getParcelable("http-util.async.result");
                                                              Logger.log("response:" + responseData.getBodyString());
                                                              // Deletes only the record whose upload this reply
                                                              // answers. Each handler captures its own loop
                                                              // variable.
                                                              LmsDatabase.getInstance(ZonePlayerApplication.getAppContext()).delete(data);
                                                          }
                                                      }
                                                  }, data.getLmsUrl(), headers, params,
                            cookieString);

                }

            }
        });
    }

    /* Deletes every stored watch log. */
    void deleteAllLogs() {
        // Loads every stored record and deletes each one from LmsDatabase without uploading. It
        // logs the count and each delete result.
        ContextDownloader downloader = new ContextDownloader(ZonePlayerApplication.getAppContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> downloaded) {
                Logger.log(downloaded.toString());
                Logger.logCount(ZonePlayerApplication.getAppContext(), downloaded.size());
                for (LmsData data : downloaded) {
                    Logger.log("ret: "
                            + LmsDatabase.getInstance(ZonePlayerApplication.getAppContext()).delete(data));
                }
            }
        });
    }

    /* Deletes the first stored watch log. */
    void deleteFirstLog() {
        ContextDownloader downloader = new ContextDownloader(ZonePlayerApplication.getAppContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> downloaded) {
                Logger.log(downloaded.toString());
                // Expects at least one stored record, since it deletes the element at index 0 and
                // shows the delete result in a toast.
                int result = LmsDatabase.getInstance(ZonePlayerApplication.getAppContext()).delete(downloaded.get(0));
                Logger.showToast(ZonePlayerApplication.getAppContext(), "ret: " + result);
            }
        });
    }

    /**
     * Loads and logs the stored records, then calls sendWatchLogs. sendWatchLogs loads the records
     * again for itself, so this first list is used only for logging.
     */
    void fetchAndSendLogs() {
        ContextDownloader downloader = new ContextDownloader(ZonePlayerApplication.getAppContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onResult(List<LmsData> downloaded) {

                Logger.log(downloaded.toString() + "/" + downloaded.size());

                // The upload runs from inside this callback, after the first load has finished.
                sendWatchLogs();


            }
        });
    }

    public BottomNavigationBar getBottomNavigationBar() {
        return bottomNavigationBar;
    }

    /**
     * Reads the session cookies and logs the member number before finishing, without changing any
     * stored state.
     */
    public void exitActivity() {
        cookieManager = CookieManager.getInstance();
        userSession.getCookies();
        AppUtils.log("uid=" + AppConfig.mno);
        finish();

    }

    /**
     * Settings.canDrawOverlays and ACTION_MANAGE_OVERLAY_PERMISSION exist from API 23. The
     * settings screen opens only when the permission is missing, and onActivityResult reports the
     * outcome.
     */
    @TargetApi(23)
    public void requestOverlayPermission(Context context) {
        if (!Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_CODE_OVERLAY);
        }
    }

    /**
     * Moves the bar highlight to the position that matches a tab id. Ids without a position, such
     * as TAB_HOME, are ignored.
     */
    public void selectBottomTab(int tabId) {

        switch (tabId) {
            case TAB_LECTURE:
                // The false argument keeps onTabSelected from firing, so callers must call
                // showFragment themselves.
                bottomNavigationBar.selectTab(0, false);
                break;
            case TAB_DOWNLOAD:
                bottomNavigationBar.selectTab(1, false);
                break;
            case TAB_DOWNLOAD_ALT:
                bottomNavigationBar.selectTab(2, false);
                break;
            case TAB_COURSE:
                bottomNavigationBar.selectTab(3, false);
                break;
        }

    }
    /* This method will show selected fragment by tab */
    @SuppressLint("RestrictedApi")
    public void showFragment(
            final int nTabIndex,
            Bundle bundle) {
        // Each call replaces the fragment in fl_main_container in one transaction and records it
        // in currentFragment. An id with no case commits an empty transaction and leaves
        // currentFragment null.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (this.currentFragment != null) {
            this.currentFragment = null;
        }

        // Most cases also set the toolbar title. TAB_DOWNLOAD_DONE and TAB_HOME leave the previous
        // title in place.
        switch (nTabIndex) {
            case TAB_LECTURE:           // 보충강의

                ((TextView) this.findViewById(R.id.tv_tool_title)).setText("보충강의");
                // The lecture and settings tabs reuse a shared instance from getInstance. The
                // download, list and course tabs build a new fragment from the bundle.
                SuppLectureFragment mSuppLectureFragment = SuppLectureFragment.getInstance();
                transaction.replace(R.id.fl_main_container, mSuppLectureFragment);
                this.currentFragment = mSuppLectureFragment;
                break;

            case TAB_DOWNLOAD_ALT: // 다운로드 진행함

                ((TextView) this.findViewById(R.id.tv_tool_title)).setText("다운로드 진행함");
                DownloadFragment downloadFragment = DownloadFragment.newInstance(bundle);
                transaction.replace(R.id.fl_main_container, downloadFragment);
                this.currentFragment = downloadFragment;
                break;

            case TAB_COURSE:    // 설정

                ((TextView) this.findViewById(R.id.tv_tool_title)).setText("설정");

                SettingsFragment mSettingsFragment = SettingsFragment.getInstance();

                transaction.replace(R.id.fl_main_container, mSettingsFragment);
                this.currentFragment = mSettingsFragment;

                break;

            case TAB_DOWNLOAD_DONE:

                LectureListFragment2 mLectureListFragment = LectureListFragment2.newInstance(bundle);

                transaction.replace(R.id.fl_main_container, mLectureListFragment);
                this.currentFragment = mLectureListFragment;

                break;
            // The bundle passed in is ignored here. A new one carries the course-list intent built
            // from the current user and cookies.
            case TAB_DOWNLOAD: // 다운로드 보관함

                ((TextView) this.findViewById(R.id.tv_tool_title)).setText("다운로드 보관함");

                bundle = new Bundle();
                // The user id is recomputed so that an AppConfig.userId set after class loading is
                // used, with spaces removed; for example "ab c" becomes "abc". A null id stays
                // null.
                userId = (rawUserId = AppConfig.userId) == null ? null : rawUserId.replace(" ", "");
                // The flag "b" and cookieHeader come from the last syncCookies, or the guest value
                // if the activity has not resumed yet.
                Intent intent = createCourseIntent(SITE_ID, userId, cookieHeader, "b");

                bundle.putParcelable(INTENT_KEY, intent);

                mLectureListFragment = LectureListFragment2.newInstance(bundle);

                transaction.replace(R.id.fl_main_container, mLectureListFragment);
                this.currentFragment = mLectureListFragment;

                break;
            case TAB_HOME:

                CourseListFragment2 mCourseListFragment = CourseListFragment2.newInstance(bundle);

                transaction.replace(R.id.fl_main_container, mCourseListFragment);
                this.currentFragment = mCourseListFragment;

                break;
        }

        // commit is asynchronous, so the new fragment is attached after this method returns.
        transaction.commit();
    }

    /* This method will show selected fragment by tab */
    public void showFragmentDelayed(
            final int nTabIndex,
            final Bundle bundle) {

        // Runs showFragment 200 ms later on mainHandler's thread. Several calls in that window
        // each run in order, and the last one decides the visible fragment.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                showFragment(nTabIndex, bundle);
            }
        };

        mainHandler.postDelayed(r, 200);


    }

    /**
     * Create intent.
     *
     * @param siteId    site-id
     * @param userId    user-id
     * @param cookie    cookie
     * @param flag      course/lecture flag
     * @return an intent which is created.
     */
    private Intent createCourseIntent(
            String siteId,
            String userId,
            String cookie,
            String flag) {
        // Builds a course-list URI. The scheme prefix comes from the zzon0_intent_format string.
        // The request-url and delete-url values come from the ssamplus.site property or a default
        // base, and course-id is left empty. For example, siteId "72", userId "abc" and flag "b"
        // give "site-id=72&user-id=abc&…&course-id=&flag=b".
        String scheme = String.format(
                this.getResources().getString(R.string.zzon0_intent_format) + "://course-list?site-id=%s&user-id=%s&cookie=%s&request-url=%s&delete-url=%s&course-id=%s&flag=%s",

                siteId,
                userId,
                cookie,
                System.getProperty("ssamplus.site", "https://m.player.example/") + "mobile/mimac/test1/request_cert_url.php",
                System.getProperty("ssamplus.site", "https://m.player.example/") + "mobile/mimac/test/delete-url",
                "",
                flag
        );

        Intent intent = null;
        try {
            // If parsing throws, the category, extra and package are not set, and null is
            // returned.
            intent = Intent.parseUri(scheme, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            intent.putExtra("com.android.browser.application_id", this.getPackageName());

            // Limiting the intent to this app's package means it can only resolve within this app.
            intent.setPackage(this.getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return (intent);
    }

    /**
     * Setup bottom navigation bar.
     */
    private void setupBottomNavBar() {
        // Stored in the static field, so getBottomNavigationBar, selectBottomTab and onNewIntent
        // use this same bar.
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setTabSelectedListener(this);
        bottomNavigationBar.setMode(2);
        bottomNavigationBar.setBackgroundStyle(2);

        // Both branches add the same four items, in the order onTabSelected expects. The only
        // difference is the first selected position: 2, the in-progress tab, while
        // DownloadFragment.downloadActive is true, otherwise 0.
        if (DownloadFragment.downloadActive == true) {
            bottomNavigationBar
                    .addItem(
                            new BottomNavigationItem(
                                    R.drawable.ic_tab_class, "보충 강의").setActiveColorResource(R.color.primary))

                    .addItem(
                            new BottomNavigationItem(
                                    R.drawable.ic_tab_find, "다운로드 보관함").setActiveColorResource(R.color.primary))

                    .addItem(
                            new BottomNavigationItem(
                                    R.drawable.ic_tab_cart2, "다운로드 진행함").setActiveColorResource(R.color.white))

                    .addItem(
                            new BottomNavigationItem(
                                    R.drawable.ic_tab_more, R.string.settings).setActiveColorResource(R.color.blue_filter))
                    .setFirstSelectedPosition(2)
                    .initialise();

        } else {

            bottomNavigationBar
                    .addItem(
                            new BottomNavigationItem(
                                    R.drawable.ic_tab_class, "보충 강의").setActiveColorResource(R.color.primary))

                    .addItem(
                            new BottomNavigationItem(
                                    R.drawable.ic_tab_find, "다운로드 보관함").setActiveColorResource(R.color.primary))

                    .addItem(
                            new BottomNavigationItem(
                                    R.drawable.ic_tab_cart2, "다운로드 진행함").setActiveColorResource(R.color.white))

                    .addItem(
                            new BottomNavigationItem(
                                    R.drawable.ic_tab_more, R.string.settings).setActiveColorResource(R.color.blue_filter))
                    .setFirstSelectedPosition(0)
                    .initialise();
        }
    }

    /**
     * A visible snackbar is dismissed first, so one back action closes it and a second one exits.
     */
    public void handleBackAction() {
        if (SnackbarHelper.isShowing()) {
            SnackbarHelper.dismiss();
        } else {
            ZoonPlayerSuppMainActivity.this.exitActivity();
        }
    }

    /**
     * Sets up the banner web view and loads the given URL. The session cookies are written into
     * CookieManager before loadUrl, so the first request carries them.
     */
    private void loadBannerPage(
            String injCd) {
        new StringBuilder().append("뭐여어:").append(currentUrl);

        pageWebViewClient = new WebViewUrlClient(selfActivity);
        pageChromeClient = new CustomWebChromeClient(selfActivity);
        bannerWebView = (WebView) findViewById(R.id.webView_banner);
        // An alpha of 1 out of 255 makes the background almost fully transparent, so the content
        // behind shows through.
        bannerWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        bannerWebView.setWebViewClient(pageWebViewClient);
        // LOAD_NO_CACHE makes each load fetch the page from the network.
        bannerWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        bannerWebView.getSettings().setJavaScriptEnabled(true);
        // The page script reaches BannerBridge under the name banner_android, which lets it hide
        // the banner or open a URL.
        bannerWebView.addJavascriptInterface(new BannerBridge(), "banner_android");

        bannerWebView.setHorizontalScrollBarEnabled(true);
        bannerWebView.setVerticalScrollBarEnabled(true);

        bannerWebView.getSettings().setBuiltInZoomControls(false);
        bannerWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(bannerWebView, true);

        Map<String, String> extraHeaders = new HashMap<String, String>();


        // The Referer header follows the same serverType choice as the home URL in onCreate.
        if (AppConfig.serverType == 0) {
            extraHeaders.put("Referer", com.renvevex.ssamplusapp.common.AppConfig2.mtongHomeUrl);
        } else {
            extraHeaders.put("Referer", com.renvevex.ssamplusapp.common.AppConfig2.mobileHomeUrl);
        }

        AppUtils.log(injCd);
        cookieManager = CookieManager.getInstance();
        String cookiestring = "";

        List<Cookie> cookingList = userSession.getCookies();
        Cookie cookingItem;


        // Unlike syncCookies, this loop writes only each cookie's own name=value and does not add
        // "kgeduone=1".
        for (int i = 0; i < cookingList.size(); i++) {
            cookingItem = cookingList.get(i);
            cookiestring = cookingItem.name() + "=" + cookingItem.value();
            cookieManager.setCookie(cookingItem.domain(), cookiestring);
            AppUtils.log("cookiestring2222:" + cookingItem.name());
            CookieManager.getInstance().flush();
        }
        CookieManager.getInstance().flush();

        // The extra headers go only with this first request, not with later navigation inside the
        // web view.
        bannerWebView.loadUrl(injCd, extraHeaders);

    }

    /**
     * Holds the methods page script can call through the banner_android interface. Each method
     * posts its work to mainHandler, because the WebView calls them off the UI thread.
     */
    private class BannerBridge {

        @JavascriptInterface
        public void banner_close() {
            // Hides the banner and frees its layout space; the page stays loaded in the hidden
            // view.
            mainHandler.post(new Runnable() {
                public void run() {
                    bannerWebView.setVisibility(View.GONE);
                }
            });
        }
        @JavascriptInterface
        public void banner_gourl(final String url, final String keyName) {
            // Loads the URL in the WebViewActivity held in WebViewActivity.activeContext, which
            // must be a WebViewActivity. The keyName argument is not used.
            mainHandler.post(new Runnable() {
                public void run() {

                    ((WebViewActivity) WebViewActivity.activeContext).loadUrlOnly(url);
                    // The new Handler binds to the thread running this Runnable, which is
                    // mainHandler's. This activity finishes 600 ms after the URL load is started.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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
