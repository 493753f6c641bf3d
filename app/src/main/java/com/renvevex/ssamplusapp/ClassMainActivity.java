/*
 * Hosts the two-tab lecture screen and starts lecture playback through a player activity in this
 * app, which is reached by a custom-scheme URI. A ViewPager shows a list fragment and a detail
 * fragment, and two tab buttons stay in step with it. The top-bar buttons either return to the web
 * view activity or replay the most recently viewed lecture from the local SQLite database. Before
 * a player is started, cookies from the shared HttpHelper store are copied into the WebView
 * CookieManager and joined into one cookie string that goes into the URI. Downloaded lectures are
 * looked up in the player library's download database, and DRM-protected ones need an unexpired
 * certificate. Watch-progress records kept by that library can be uploaded and deleted once the
 * server replies with a status below 400.
 */
package com.renvevex.ssamplusapp;

import app.model.LectureProgress;
import app.timestamp.TimestampFormatter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppConfig2;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseActivity2;
import com.renvevex.ssamplusapp.common.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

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

/**
 * Implements ResultCallback so asynchronous results arrive in onResult. Implements
 * View.OnClickListener so one onClick handles the tab buttons and the top-bar buttons.
 */
public class ClassMainActivity extends BaseActivity2 implements PlayerMessageKeys, View.OnClickListener, ResultCallback {
    /**
     * Tab indices double as ViewPager positions: 0 is the list fragment and 1 the detail fragment
     * in MainPagerAdapter.getItem.
     */
    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static int sessionCounter=0;

    ViewPager pager;
    Button firstTabButton, secondTabButton;
    /**
     * Returned by MainPagerAdapter.getCount, so the pager only asks getItem for positions 0 and 1.
     */
    private int pageCount = 2;
    /**
     * Lecture state filled by loadRecentLecture from the newest lecture_detail row. playLecture
     * builds its download key from basketSeq and lectureSeq, and onResult reads isDown.
     */
    int basketSeq, lectureSeq, contentSeq, contentPercent, contentTime, isDown, lastSeekPos;
    String contentTitle = "", widType = "", filePath = "";
    Context context;
    ResultCallback callback;
    /**
     * Shared singleton whose getCookies list is the source for the cookie string and for the
     * WebView cookies set before playback.
     */
    HttpHelper cookieStore = HttpHelper.getInstance();

    /**
     * Returns local midnight of the current day, in the default time zone, as whole epoch seconds.
     * The millisecond field is cleared separately because the six-argument set leaves it
     * untouched, so the division by 1000 is exact.
     */
    private long getTodayStartEpochSeconds() {
        Calendar todayStart = Calendar.getInstance();
        long now = System.currentTimeMillis();
        todayStart.setTimeInMillis(now);
        todayStart.set(todayStart.get(Calendar.YEAR), todayStart.get(Calendar.MONTH), todayStart.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        todayStart.set(Calendar.MILLISECOND, 0);

        return todayStart.getTimeInMillis() / 1000;
    }

    /**
     * Loads the DRM certificate stored for the given media path, and a missing certificate counts
     * as invalid. Otherwise the license holds only while the start of today is strictly before its
     * updateTime. For example, today starting at 999 s with updateTime 1000 is valid, while 1000
     * against 1000 is not.
     */
    private boolean isLicenseValid(final String mrl) {
        LibZoneDRM drm = new LibZoneDRM(ZonePlayerApplication.getAppContext());

        TimestampFormatter license = drm.loadCertificate(mrl);
        if (license == null) {
            return false;
        }

        long now = this.getTodayStartEpochSeconds();
        if (now < license.updateTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds the lecture this member viewed last and sends it straight to the player page. The
     * query keeps lecture_detail rows whose joined lecture has AppConfig.mno, orders them by
     * viewdate descending and takes one, so the loop below runs at most once.
     */
    private void loadRecentLecture() {
        DatabaseHelper mHelper = new DatabaseHelper(this, "UserInfo.db");
        SQLiteDatabase db = mHelper.getReadableDatabase();

        Cursor cursor = db
                .rawQuery(
                        "select ld.content_seq, ld.content_title, ld.content_time_m, ld.lecture_seq,ld.content_per,ld.lec_basket_seq, ld.isdown, l.vod_widType, ld.filepath, ld.last_seek_pos from lecture_detail ld LEFT JOIN lecture l ON ld.lecture_seq=l.lecture_seq and ld.lec_basket_seq=l.lec_basket_seq where l.mno=? order by ld.viewdate desc LIMIT 1",
                        new String[] { AppConfig.mno });

        try {
            new StringBuilder().append("db count=").append(cursor.getCount());

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {

                    // Column indexes follow the select list: 0 content_seq, 1 content_title, 2
                    // content_time_m, 3 lecture_seq, 4 content_per, 5 lec_basket_seq, 6 isdown, 7
                    // vod_widType, 8 filepath, 9 last_seek_pos.
                    basketSeq = cursor.getInt(5);
                    lectureSeq = cursor.getInt(3);
                    contentSeq = cursor.getInt(0);
                    contentTitle = cursor.getString(1);
                    contentTime = cursor.getInt(2);
                    contentPercent = cursor.getInt(4);
                    isDown = cursor.getInt(6);
                    widType = cursor.getString(7);
                    filePath = cursor.getString(8);
                    lastSeekPos = cursor.getInt(9);

                    cursor.moveToNext();
                }

                if (basketSeq > 0) {
                    ContentValues values = new ContentValues();
                    values.clear();
                    values.put("viewdate", new Date().getTime());
                }
                // Builds the semicolon-separated data value read by the player page: basket,
                // lecture, content, widType and seek position. The last semicolon is added inside
                // String.valueOf, so 12, 34, 56, A and 120 give 12;34;56;A;120;.
                openPlayerPage(String.valueOf(basketSeq) + ";" + String.valueOf(lectureSeq) + ";" + String.valueOf(contentSeq) + ";"
                        + widType + ";" + String.valueOf(lastSeekPos + ";"));

            } else {
                // Reached when the member has no viewed lecture; a toast says so and no player is
                // opened.
                AppUtils.showToast(this, "최근 수강한 강의가 없습니다.");
            }
        } catch (Exception e) {
        }

        // Any exception thrown in the block above is caught and dropped, so the cursor and
        // database are still closed here.
        cursor.close();
        db.close();
    }

    @Override
    public void onClick(View v) {
        // TAB_FIRST and TAB_SECOND must stay in line with the adapter positions.
        switch (v.getId()) {
        case R.id.firstTabButton:
            pager.setCurrentItem(TAB_FIRST);
            break;
        case R.id.secondTabButton:
            pager.setCurrentItem(TAB_SECOND);
            break;
        // The drawer-menu button leaves this screen for the web view, the same way the back key
        // does.
        case R.id.previousButton:
            openWebViewAndFinish();
            break;
        // Replays the most recently viewed lecture through loadRecentLecture.
        case R.id.btn_last:
            loadRecentLecture();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);

        context = ClassMainActivity.this;
        callback = this;

        // Player preferences are set on each create, with screen capture off and subtitles on,
        // before any playback can start from this screen.
        PlayerPrefs.setAllowCapture(getApplicationContext(), false);
        PlayerPrefs.setUseSubtitles(getApplicationContext(), true);

        new StringBuilder().append("subtitle=").append(PlayerPrefs.isUseSubtitles(context));

        ((ImageButton) findViewById(R.id.previousButton)).setImageResource(R.drawable.drawer_menu);
        ((TextView) findViewById(R.id.topbarText)).setText("동영상강의");
        ((ImageButton) findViewById(R.id.btn_last)).setImageResource(R.drawable.btn_last);

        ((ImageButton) findViewById(R.id.previousButton)).setOnClickListener(this);

        ((ImageButton) findViewById(R.id.btn_last)).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.btn_last)).setOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(TAB_FIRST);

        firstTabButton = (Button) findViewById(R.id.firstTabButton);
        firstTabButton.setOnClickListener(this);
        secondTabButton = (Button) findViewById(R.id.secondTabButton);
        secondTabButton.setOnClickListener(this);

        // Keeps the tab buttons' selected state in step with swipes: both are cleared, then only
        // the one matching the new page is set.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pageNum) {
                firstTabButton.setSelected(false);
                secondTabButton.setSelected(false);

                switch (pageNum) {
                case TAB_FIRST:
                    firstTabButton.setSelected(true);
                    break;
                case TAB_SECOND:
                    secondTabButton.setSelected(true);
                    break;
                }
            }
        });

        // The listener is attached after setCurrentItem(TAB_FIRST), so the first tab's selected
        // state is set here by hand.
        firstTabButton.setSelected(true);
    }

    // Pages: lecture list first, lecture detail second.
    private class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * Passes the activity's support FragmentManager, which holds the page fragments the
         * adapter creates.
         */
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a new fragment for the position the pager asks for. The null default is not
         * reached while getCount returns 2.
         */
        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
            case 0:
                return new LectureListFragment();
            case 1:
                return new LectureDetailFragment();
            default:
                return null;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    /**
     * Reloads user data through the base class each time the screen returns to the foreground,
     * before super.onResume runs.
     */
    @Override
    protected void onResume() {
        loadUserData();
        super.onResume();
    }

    /**
     * Starts WebViewActivity and finishes this one, so this screen leaves the back stack. Both the
     * drawer button and the back key end here.
     */
    public void openWebViewAndFinish() {
        cookieManager = CookieManager.getInstance();
        cookieStore.getCookies();

        AppUtils.logDebug("uid=" + AppConfig.userId);

        Intent intent = new Intent(this, WebViewActivity.class);
        startActivity(intent);

        finish();

    }

    /**
     * Hands a downloaded lecture to the player activity in this app. The ContentInfo fields are
     * copied into one JSON object under the keys the player reads. That object is URL-encoded as
     * UTF-8, set as the raw query of a custom-scheme URI and parsed back into an Intent.
     */
    private void launchPlayerApp(ContentInfo contentInfo, String mrl, String cookie) {
        JSONObject object = new JSONObject();
        String queryString = null;
        Intent intent = null;
        try {
            object.put("code", "1");
            object.put("site-id", contentInfo.contentId);
            object.put("user-id", contentInfo.contentPath);
            object.put("course-id", contentInfo.language);
            object.put("lecture-id", contentInfo.saveDir);
            object.put("cookie", cookie);
            object.put("mrl", mrl);
            object.put("play-title", contentInfo.savePath);

            // Each optional list is added only when present and non-empty, so the player sees
            // either a full array or no key at all.
            ArrayList<RecordInfo> subtitles = contentInfo.pages;
            if (subtitles != null && subtitles.size() > 0) {
                JSONArray subtitleList = new JSONArray();
                for (RecordInfo subtitle : contentInfo.pages) {
                    JSONObject obj = new JSONObject();
                    obj.put("subtitles-url", subtitle.url);
                    obj.put("subtitles-path", subtitle.path);
                    obj.put("subtitles-charset", subtitle.summary);
                    subtitleList.put(obj);
                }
                object.put("subtitles-list", subtitleList);
            }

            object.put("lms-url", contentInfo.extraInfo);
            object.put("lms-time", contentInfo.shareUrl);

            object.put("play-cur-time", contentInfo.tag);
            object.put("progress-time", contentInfo.sessionKey);

            // Bookmarks carry a title and a time, and the index entries below add an end time as
            // well.
            ArrayList<PlaylistItem> bookmarks = contentInfo.chapters;
            if (bookmarks != null && bookmarks.size() > 0) {
                JSONArray bookmarkList = new JSONArray();
                for (PlaylistItem bookmark : contentInfo.chapters) {
                    JSONObject obj = new JSONObject();
                    obj.put("title", bookmark.name);
                    obj.put("time", bookmark.url);
                    bookmarkList.put(obj);
                }
                object.put("bookmark-list", bookmarkList);
            }
            ArrayList<NamedPlaylistItem> indices = contentInfo.files;
            if (indices != null && indices.size() > 0) {
                JSONArray indexList = new JSONArray();
                for (NamedPlaylistItem index : contentInfo.files) {
                    JSONObject obj = new JSONObject();
                    obj.put("title", index.name);
                    obj.put("start-time", index.url);
                    obj.put("end-time", index.extra);
                    indexList.put(obj);
                }
                object.put("index-list", indexList);
            }

            object.put("ext-info", contentInfo.description);
            object.put("tcd", contentInfo.md5);

            object.put("drm-url", contentInfo.version);
            object.put("drm-time", contentInfo.releaseDate);
            object.put("file-id", contentInfo.status);

            // URLEncoder turns the whole JSON text into one escaped string, so the encodedQuery
            // call below adds no further escaping. A JSON or encoding failure leaves the query
            // null, and the URI is then built without one.
            queryString = object.toString();
            queryString = URLEncoder.encode(queryString, "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
            queryString = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            queryString = null;
        }

        Uri.Builder builder = new Uri.Builder();
        // The authority comes from the named R.string field used for the player URI.
        builder.scheme(getString(R.string.LMS_SHEME)).authority(getString(R.string.LMS_PLAYER_AUTHORITY)).encodedQuery(queryString);

        String uriString = builder.build().toString();

        try {
            // URI_INTENT_SCHEME parsing of a non-intent URI yields a VIEW intent whose data is
            // that URI.
            intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            intent = null;
        }

        if (intent != null) {
            try {
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.putExtra("com.android.browser.application_id", ZonePlayerApplication.getAppContext().getPackageName());

                // Restricting the package to this app means only its own activities can handle the
                // URI.
                intent.setPackage(ZonePlayerApplication.getAppContext().getPackageName());

                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // With no matching activity, the store page is opened for the package set above,
                // which is this app's own package.
                Uri uri = Uri.parse(getResources().getString(R.string.PLAYSTORE_URL) + intent.getPackage());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    /**
     * Opens the streaming player page for the given data string. It builds a URI that carries the
     * fixed site-id, the joined cookie string, the data and an info URL as separate query
     * parameters, then starts the player activity in this app through it.
     */
    private void openPlayerPage(String info) {
        cookieManager = CookieManager.getInstance();
        List<Cookie> cookies = cookieStore.getCookies();

        // The string starts with one fixed pair. With cookies a=1 and b=2 it ends as that pair
        // followed by ;a=1;b=2.
        String cookiestring = "kgeduone=1";
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);

            // Each domain is given "kgeduone=1" and its own name=value pair, while the string grows
            // with each cookie. The full string also goes into the player URI.
            cookiestring += ";" + cookie.name() + "=" + cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            AppUtils.logDebug("cookie:" + cookie.name());
            CookieManager.getInstance().flush();
        }
        // Flushing pushes the cookies written above to persistent storage before the player
        // activity reads them.
        CookieManager.getInstance().flush();

        // appendQueryParameter percent-encodes each value, so the semicolons in cookiestring and
        // in the data string stay inside their own parameters.
        Uri.Builder builder = new Uri.Builder().scheme(getString(R.string.LMS_SHEME)).authority(getString(R.string.LMS_PLAYER_AUTHORITY))
                .appendQueryParameter("site-id", "72").appendQueryParameter("cookie", cookiestring)
                .appendQueryParameter("data", info);

        // serverType 1 selects mobileBaseUrl and any other value selects mtongBaseUrl; the
        // player-info API path is appended to the chosen base.
        String mobileBaseUrl = (AppConfig.serverType == 1) ? AppConfig2.mobileBaseUrl : AppConfig2.mtongBaseUrl;
        builder.appendQueryParameter("info-url", mobileBaseUrl + "api/lecture/zoneplay_lecture.vodplayer_ver1.asp");

        new StringBuilder().append("플레이 url:").append(AppConfig.serverType).append("?").append("data=").append(info);

        Logger.log("data=" + info);

        try {
            Intent intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);

            intent.addCategory("android.intent.category.BROWSABLE");
            intent.putExtra("com.android.browser.application_id", getPackageName());

            intent.setPackage(getPackageName());

            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    // Plays a downloaded copy when one exists, otherwise opens the streaming player.
    void playLecture(String mrl, int courseContentsSeq) {

        cookieManager = CookieManager.getInstance();
        List<Cookie> cookies = cookieStore.getCookies();

        // Cookies are synced and joined as in openPlayerPage. This string is used only on the
        // downloaded-copy path, because openPlayerPage builds its own.
        String cookiestring = "kgeduone=1";
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            cookiestring += ";" + cookie.name() + "=" + cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            AppUtils.logDebug("cookie:" + cookie.name());
            CookieManager.getInstance().flush();
        }
        CookieManager.getInstance().flush();

        // The download database key is the fixed course id, a user id of basketSeq + "a" +
        // lectureSeq (12 and 34 give 12a34) and the content sequence as text.
        String courseId = "72";
        String userId = String.valueOf(basketSeq + "a" + lectureSeq);
        DownloadDatabase db = DownloadDatabase.getInstance(ZonePlayerApplication.getAppContext());

        ContentInfo content = db.findContentInfo(courseId, userId, String.valueOf(courseContentsSeq));

        // Without a downloaded copy, mrl itself is passed as the player page's data value.
        if (content == null) {
            openPlayerPage(mrl);
        } else {
            // checksum holds the stored file path here. If it contains the external root, external
            // storage is checked; otherwise internal storage is.
            String path = StringUtils.containsText(content.checksum, StorageManager2.getInstance(ZonePlayerApplication.getAppContext()).externalRoot)
                    ? StorageManager2.getInstance(ZonePlayerApplication.getAppContext()).externalRoot : StorageManager2
                            .getInstance(ZonePlayerApplication.getAppContext()).internalRoot;

            // Playback needs the chosen storage to report large storage; otherwise a toast about
            // the missing SD card is shown.
            if (StorageManager2.getInstance(ZonePlayerApplication.getAppContext()).isLargeStorage(path)) {
                if (isLicenseValid(content.checksum) == true || content.flag <= 0) {
                    if (content.flag > 0) {
                        launchPlayerApp(content, "http://localhost:" + ZonePlayerApplication.drmVersion + content.checksum, cookiestring);
                    } else {
                        launchPlayerApp(content, "file://" + content.checksum, cookiestring);
                    }
                } else {
                    // Expired license: a toast is shown and nothing plays.
                    Logger.showToast(ZonePlayerApplication.getAppContext(), "유효 기간 만료");
                }
            } else {
                Logger.showToast(ZonePlayerApplication.getAppContext(), "sd 카드 없음");
            }
        }
    }

    /**
     * Asks the downloader for its stored LMS records and deletes each one from LmsDatabase without
     * uploading it.
     */
    void syncDownloadList() {
        ContextDownloader downloader = new ContextDownloader(ZonePlayerApplication.getAppContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> list) {
                Logger.log(list.toString());
                Logger.log("size: " + list.size());
                for (LmsData lmsData : list) {
                    int ret = LmsDatabase.getInstance(ZonePlayerApplication.getAppContext()).delete(lmsData);
                    Logger.log("ret: " + ret);
                }
            }
        });
    }

    /**
     * Deletes only the first returned record and shows the delete result in a toast.
     */
    void testFirstDownload() {
        ContextDownloader downloader = new ContextDownloader(ZonePlayerApplication.getAppContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> list) {
                Logger.log(list.toString());
                LmsDatabase db = LmsDatabase.getInstance(ZonePlayerApplication.getAppContext());

                LmsData data = list.get(0);

                int ret = db.delete(data);
                Logger.showToast(ZonePlayerApplication.getAppContext(), "ret: " + ret);
            }
        });
    }

    /**
     * Logs the returned records and their count; nothing is changed.
     */
    void logDownloadCount() {
        ContextDownloader downloader = new ContextDownloader(ZonePlayerApplication.getAppContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> list) {
                Logger.log(list.toString() + "/" + list.size());
                list.size();
            }
        });
    }

    /**
     * Uploads each stored watch-progress record to its own LMS URL and deletes it locally only
     * after a successful reply, so records whose upload fails remain for a later call.
     */
    void uploadWatchProgress() {
        ContextDownloader downloader = new ContextDownloader(ZonePlayerApplication.getAppContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onResult(List<LmsData> list) {
                cookieManager = CookieManager.getInstance();

                // The cookie sync runs inside the callback, so the string is built when the
                // records arrive.
                String cookiestring = "kgeduone=1";

                List<Cookie> cookies = cookieStore.getCookies();
                for (Cookie cookie : cookies) {
                    cookiestring += ";" + cookie.name() + "=" + cookie.value();
                    AppUtils.logDebug("cookie:" + cookie.name());
                    cookieManager.setCookie(cookie.domain(), "kgeduone=1");
                    cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
                    CookieManager.getInstance().flush();
                }
                CookieManager.getInstance().flush();

                Logger.log(list.toString());

                for (final LmsData lmsData : list) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    HashMap<String, String> headers = new HashMap<String, String>();
                    try {
                        params.put("site-id", "72");
                        params.put("user-id", lmsData.getUserId());
                        params.put("course-id", lmsData.getCourseId());
                        params.put("lecture-id", lmsData.getLectureId());
                        // Only ext-info is URL-encoded, and as EUC-KR; the other values are sent
                        // as they are, and the cookie string travels as a header.
                        params.put("ext-info", URLEncoder.encode(lmsData.getExtInfo(), "EUC-KR"));
                        params.put("duration-time", Integer.toString(lmsData.getDurationTime()));
                        params.put("play-cur-time", Integer.toString(lmsData.getCurrentTime()));
                        params.put("progress-time", Integer.toString(lmsData.getProgressTime()));
                        params.put("normal-time", Integer.toString(lmsData.getNormalTime()));
                        params.put("rate-time", Integer.toString(lmsData.getRateTime()));
                        params.put("bookmark-list", lmsData.getBookmarkList());
                        params.put("device-info", lmsData.getDeviceInfo());
                        params.put("mode", lmsData.getMode());
                        headers.put("cookie", cookiestring);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Each record gets its own request. The handler captures lmsData, so each
                    // reply deletes exactly the record that was sent.
                    HttpClient.getInstance().requestAsync(new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            // arg1 holds the HTTP status. A status below 400 together with a
                            // result parcel counts as success.
                            if (message.arg1 < 400) {
                                if (null != message.getData() && null != message.getData().getParcelable("http-util.async.result")) {
                                    Logger.log("response:" + ((HttpResponseData) message.getData().getParcelable("http-util.async.result")).getBodyString());
                                    // uploaded, so the local record is no longer needed
                                    LmsDatabase db = LmsDatabase.getInstance(ZonePlayerApplication.getAppContext());
                                    int ret = db.delete(lmsData);
                                }
                            }
                        }
                    }, lmsData.getLmsUrl(), headers, params, null);
                }
            }
        });
    }

    /**
     * Receives results from asynchronous calls. Code 7 carries a LectureProgress from the login
     * check: a null result shows an alert from a string resource, and a lectureAble other than
     * exactly "True" shows lectureMessage as a toast. Other codes are ignored.
     */
    @Override
    public void onResult(int callback, Object result) {
        AppUtils.logDebug("Login result    :   " + result);
        switch (callback) {
        // login check result
        case 7: {
            if (result != null) {
                LectureProgress progress = (LectureProgress) result;
                if (progress.lectureAble.equals("True")) {
                    if (isDown != 0 && !AppUtils.isOnline(this)) {
                        if (isDown == 0) {
                            AppUtils.showConfirmDialog(this, getString(R.string.app_name), getString(R.string.no_network_message), "확인", "취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }
                    }
                } else {
                    AppUtils.showToast(this, progress.lectureMessage);
                }
            } else {
                AppUtils.showAlert(this, getResources().getString(R.string.ZONEDRM_2080));
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Back goes to the web view instead of the previous activity, because openWebViewAndFinish
     * also finishes this screen.
     */
    @Override
    public void onBackPressed() {
        openWebViewAndFinish();
    }
}
