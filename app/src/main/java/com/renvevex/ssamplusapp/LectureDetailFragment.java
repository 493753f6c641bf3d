/*
 * Shows the contents of one lecture (picked by the basket and lecture numbers passed as arguments)
 * as a list. Tapping an item plays it online; in edit mode, checked items are queued for offline
 * download or deleted. onResume asks ApiService for the lecture state with this fragment as
 * callback, and onResult type 3 fills the static DataLists.listTwo, merges each row with the local
 * "lecture_detail" table and the player's download database, then binds the adapter. Downloading
 * goes from downloadSelected through the recursive downloadNext, which joins playlist strings and
 * hands them to DownloadFragment inside a URI intent. Before playback and on each resume, stored
 * LMS viewing records are uploaded with the session cookies and deleted once the server accepts
 * them. The adapter, click handlers and download steps all index the same DataLists.listTwo, so
 * its order must stay stable while the screen is shown.
 */
package com.renvevex.ssamplusapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.CacheFiller;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.LectureDownloadAdapter;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppConfig2;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseFragment;
import com.renvevex.ssamplusapp.common.DataLists;
import com.renvevex.ssamplusapp.zoonplayer.DownloadFragment;
import com.renvevex.ssamplusapp.zoonplayer.HomeRequestListener;

import app.timestamp.TimestampFormatter;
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
import kr.ixtevio.lib.zoneplayer.interfaces.MediaInfo;
import kr.ixtevio.lib.zoneplayer.util.HttpClient;
import kr.ixtevio.lib.zoneplayer.util.HttpResponseData;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;
import app.model.BasketItem;
import app.model.LectureData;
import app.model.LectureProgress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LectureDetailFragment extends BaseFragment implements PlayerMessageKeys, ResultCallback, View.OnClickListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Lazily created by getInstance; fragments built by newInstance are separate objects and never
     * stored here.
     */
    @SuppressLint("StaticFieldLeak")
    private static LectureDetailFragment instance;
    /**
     * Set to this in onCreateView and passed to requestLectureState, so the lecture-state reply
     * arrives in onResult.
     */
    ResultCallback mCallback;
    /**
     * updateProgress and the type 6 branch of onResult touch these widgets only after checking
     * mFileProgressBar for null.
     */
    ProgressBar mTotalProgressBar, mFileProgressBar;
    TextView mTotalText, mFileText, mStatusText, mProgressText;
    LectureDownloadAdapter mListAdapter;
    ListView mListView;
    LinearLayout mEditLayout;
    LinearLayout mEmptyLayout, mInfoLayout;
    ArrayList<BasketItem> mItems;
    DatabaseHelper mDbHelper;
    SQLiteDatabase mDatabase;
    /**
     * Read from the fragment arguments; getInt yields 0 for a missing key. Every download-database
     * lookup joins the first two around "a", so basket 12 and lecture 345 give the course key
     * "12a345". mContentSeq picks the row that DownloadTask.onPostExecute updates.
     */
    int mLecBasketSeq, mLectureSeq, mContentSeq;
    ImageButton mDownloadButton, mDeleteButton, mSelectAllButton, mExtraButton;
    LectureData mCurrentContent;
    /**
     * Filled by downloadSelected with checked items that need a download; mDownloadIndex walks it
     * from 0 to size-1.
     */
    ArrayList<LectureData> mDownloadQueue;
    Context mContext;
    Dialog mProgressDialog;
    /**
     * mCheckedCount is kept at 0 or above by updateCheckedCount and decides whether the delete and
     * download buttons are enabled. mScrollPosition and mScrollOffset are restored with
     * setSelectionFromTop after each list reload.
     */
    int mCheckedCount = 0, mUnusedCount = 0, mDownloadIndex = 0, mScrollPosition = 0, mScrollOffset = 0;
    /**
     * mEditMode makes a tap toggle the check box instead of playing. mCanPlay turns false on the
     * first playing tap and true again in onResume, so only one playback starts per resume.
     */
    boolean mEditMode = false, mSelectAllMode = false, mCanPlay = true, mDownloading = false;
    /**
     * mFileName has the form basket_lecture_item.mp4, for example "12_345_7.mp4". mWidType is the
     * fourth field of every playlist string.
     */
    String mProgressTitle = "", mStatusMessage = "", mFileName = "", mWidType = "";
    /**
     * Filled by uploadWatchHistory with the assembled cookie header; sendCrashlyticsInfo reports
     * only whether it is non-empty.
     */
    String mCookieString = "";
    /**
     * Registered by registerPlayDataReceiver after each online play, unregistered in
     * onDestroyView.
     */
    BroadcastReceiver mPlayDataReceiver;

    private String mParam1;
    private String mParam2;
    private DownloadTask mDownloadTask;

    /**
     * DownloadTask sets this to 0 when it starts and leaves its read loop when it equals 1.
     */
    private int mStopRequested = 0;
    /**
     * mErrorMessage gets the text for a rejected HTTP status in DownloadTask; mLastError is
     * cleared in its finally block.
     */
    public String mErrorMessage = "";
    public String mLastError = "";
    /**
     * Becomes 1 after each chunk DownloadTask writes and 0 when a stop request breaks the loop.
     */
    private int mDownloadActive = 0;
    /**
     * Created in onCreateView, which runs before onResume uses it to request the lecture state.
     */
    ApiService mContentAdapter;
    private HomeRequestListener mPlayerHelper;
    /**
     * Set from a type 6 result with "\/" unescaped; the "later" button of showResumePlayDialog
     * clears it.
     */
    public String mPlayUrl = "";
    /**
     * Collects the playlist strings of one downloadNext chain, joined by ":::::"; downloadSelected
     * empties it before each chain.
     */
    public String mPlaylistUrls = "";

    /**
     * Shared HTTP session whose okhttp cookies are copied into the WebView CookieManager and into
     * a header string before each player launch or upload.
     */
    HttpHelper mSessionManager = HttpHelper.getInstance();
    private boolean mIsLoading = false;

    public static LectureDetailFragment getInstance() {
        if (instance == null) {
            instance = new LectureDetailFragment();
        }
        return instance;
    }

    /**
     * Records the first visible row and the pixel top of its view, which is 0 or negative when the
     * row is partly scrolled off. With no child views the offset becomes 0. onResult type 3 passes
     * both values to setSelectionFromTop.
     */
    private void saveScrollPosition() {
        mScrollPosition = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        if (v != null) {
            mScrollOffset = v.getTop();
        } else {
            mScrollOffset = 0;
        }
    }

    /**
     * Returns local midnight of the current day in Unix seconds. For example, at 14:30 the date
     * fields are kept and the time becomes 00:00:00.
     */
    private long getTodayStartSeconds() {
        // Unix 초 단위로 오늘 00:00:00 시간 변환 로직
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // The six-argument Calendar.set leaves milliseconds untouched, so they are zeroed here to
        // keep the result a whole second.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * Loads the DRM certificate for a downloaded file. A null certificate counts as invalid;
     * otherwise the file is valid while today's midnight is strictly before its updateTime in
     * seconds, so an updateTime equal to today's midnight already counts as expired.
     */
    private boolean isWithinValidPeriod(String path) {
        TimestampFormatter dp = (new LibZoneDRM(getContext())).loadCertificate(path);
        if (dp == null) {
            return false;
        } else {
            //유효시간 확인
            return getTodayStartSeconds() < dp.updateTime;
        }
    }

    /**
     * Standard fragment factory: the two strings travel in the arguments bundle so they survive
     * re-creation, and onCreate reads them back.
     */
    public static LectureDetailFragment newInstance(String param1, String param2) {
        LectureDetailFragment fragment = new LectureDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void launchExternalPlayer(ContentInfo info, String path, String cookie) {
        // getString, getActivity and startActivity need the fragment attached, so a detached
        // fragment returns without launching anything.
        if (!isAdded()) return;
        JSONObject jsonObject = new JSONObject();
        String portalJson = null;
        try {
            jsonObject.put("code", "1");
            jsonObject.put("site-id", info.contentId);
            jsonObject.put("user-id", info.contentPath);
            jsonObject.put("course-id", info.language);
            jsonObject.put("lecture-id", info.saveDir);
            jsonObject.put("cookie", cookie);
            jsonObject.put("mrl", path);
            jsonObject.put("play-title", info.savePath);

            // The subtitle array is added only when pages is non-empty; each entry takes url, path
            // and summary, with summary sent as the charset.
            if (info.pages != null && info.pages.size() > 0) {
                JSONArray array = new JSONArray();
                for (RecordInfo data : info.pages) {
                    JSONObject temp = new JSONObject();
                    temp.put("subtitles-url", data.url);
                    temp.put("subtitles-path", data.path);
                    temp.put("subtitles-charset", data.summary);
                    array.put(temp);
                }
                jsonObject.put("subtitles-list", array);
            }

            jsonObject.put("lms-url", info.extraInfo);
            jsonObject.put("lms-time", info.shareUrl);
            jsonObject.put("play-cur-time", info.tag);
            jsonObject.put("progress-time", info.sessionKey);

            // 북마크
            if (info.chapters != null && info.chapters.size() > 0) {
                // Each bookmark sends the chapter name as title and its url field as the time.
                JSONArray array = new JSONArray();
                for (PlaylistItem data : info.chapters) {
                    JSONObject temp = new JSONObject();
                    temp.put("title", data.name);
                    temp.put("time", data.url);
                    array.put(temp);
                }
                jsonObject.put("bookmark-list", array);
            }
            // 목차 리스트
            if (info.files != null && info.files.size() > 0) {
                // Each index entry sends name as title, url as start time and extra as end time.
                JSONArray array = new JSONArray();
                for (NamedPlaylistItem data : info.files) {
                    JSONObject temp = new JSONObject();
                    temp.put("title", data.name);
                    temp.put("start-time", data.url);
                    temp.put("end-time", data.extra);
                    array.put(temp);
                }
                jsonObject.put("index-list", array);
            }
            jsonObject.put("ext-info", info.description);
            jsonObject.put("tcd", info.md5);
            jsonObject.put("drm-url", info.version);
            jsonObject.put("drm-time", info.releaseDate);
            jsonObject.put("file-id", info.status);

            // The whole JSON text is percent-encoded so braces and quotes survive in the query. If
            // JSON building or encoding throws, portalJson stays null and the URI is built without
            // a query.
            portalJson = URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // encodedQuery stores the already-encoded text as is, so the builder does not encode it a
        // second time.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.app_zone_scheme))
                .authority(getString(R.string.app_zone_author))
                .encodedQuery(portalJson);
        Intent intent = null;
        try {
            // URI_INTENT_SCHEME parses the string as an intent URI; on a syntax error the intent
            // stays null and nothing is launched.
            intent = Intent.parseUri(builder.build().toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (intent != null) {
            try {
                // The BROWSABLE category plus setPackage keep resolution inside this app's own
                // activities.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // 현재가 내 앱 내부 이니까 그대로
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
                intent.setPackage(getActivity().getPackageName());
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // Intent failed to start
                Uri marketUri = Uri.parse(getResources().getString(R.string.market_url_app) + intent.getPackage());
                // Reached when no activity handles the intent; the market URL string from
                // resources is joined with the package set above, which is this app's own package.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                startActivity(marketIntent);
            }
        }
    }

    /**
     * Opens the download screen for a ':::::'-joined playlist. Session cookies are copied into the
     * WebView cookie store and into one header string starting with the fixed pair. The URI
     * carries the site id, the cookie string, the playlist and an info URL, and is wrapped as an
     * intent in a bundle for DownloadFragment.newInstance(...).reloadData(); no activity is
     * started here.
     */
    private void openOfflinePlayer(String playlist) {
        cookieManager = CookieManager.getInstance();
        List<okhttp3.Cookie> list = mSessionManager.getCookies();
        String cookieString = "kgeduone=1";
        for (int i = 0; i < list.size(); i++) {
            okhttp3.Cookie cookie = list.get(i);
            // Each cookie's domain is given the fixed pair and that cookie's own pair, while the
            // string accumulates every pair for the header.
            cookieString += ";" + cookie.name() + "=" + cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            // Flushing inside the loop writes each domain's cookies to storage before the next one
            // is set.
            CookieManager.getInstance().flush();
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.app_zone_scheme))
                .authority(getString(R.string.app_zone_download_author))
                .appendQueryParameter("site-id", "72")
                .appendQueryParameter("cookie", cookieString)
                .appendQueryParameter("data", playlist);
        // serverType 1 selects mobileBaseUrl, any other value selects mtongBaseUrl; the API path
        // is the same for both.
        if (AppConfig.serverType == 1) { //실서버
            builder.appendQueryParameter("info-url", AppConfig2.mobileBaseUrl + "api/lecture/zoneplay_lecture.voddownarray_ver1.asp");
        } else {
            builder.appendQueryParameter("info-url", AppConfig2.mtongBaseUrl + "api/lecture/zoneplay_lecture.voddownarray_ver1.asp");
        }
        Intent intent = null;
        try {
            // If parsing fails the intent is null, and the bundle then carries a null "intent".
            intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        DownloadFragment.newInstance(bundle).reloadData();
    }

    /**
     * Starts the in-app player for one playlist string such as "12;345;7;H;120;" (basket, lecture,
     * item, wid type, last position). It copies cookies the same way as openOfflinePlayer but uses
     * the player authority and player info URL, and it starts the activity directly. Launch or
     * parse failures are only printed. A fresh receiver for play data is registered afterwards.
     */
    private void playOnlineLecture(String playlist) {

        cookieManager = CookieManager.getInstance();
        List<okhttp3.Cookie> list = mSessionManager.getCookies();
        mSessionManager.logCookies();
        String cookieString = "kgeduone=1";
        for (int i = 0; i < list.size(); i++) {
            okhttp3.Cookie cookie = list.get(i);
            cookieString += ";" + cookie.name() + "=" + cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            CookieManager.getInstance().flush();
        }

        // This flush also runs when the cookie list is empty and the loop never executes.
        CookieManager.getInstance().flush();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.app_zone_scheme))
                .authority(getString(R.string.app_zone_player_author))
                .appendQueryParameter("site-id", "72")
                .appendQueryParameter("cookie", cookieString)
                .appendQueryParameter("data", playlist);
        if (AppConfig.serverType == 1) { //실서버
            builder.appendQueryParameter("info-url", AppConfig2.mobileBaseUrl + "api/lecture/zoneplay_lecture.vodplayer_ver1.asp");
        } else {
            builder.appendQueryParameter("info-url", AppConfig2.mtongBaseUrl + "api/lecture/zoneplay_lecture.vodplayer_ver1.asp");
        }
        // BROWSABLE plus the own package name restrict the launch to this app's activities, as in
        // launchExternalPlayer.
        try {
            Intent intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // 현재가 내 앱 내부 이니까 그대로
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Intent failed to start
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Registered even when the launch failed; registerPlayDataReceiver first drops any
        // receiver left from an earlier play, so at most one is active.
        registerPlayDataReceiver();
    }

    /**
     * Applies player preferences on every creation (capture blocked, debug off, brightness control
     * on, developer mode on, subtitle menu type 0) and reads the lecture identifiers from the
     * arguments. With no arguments the sequence numbers stay 0 and mWidType stays the empty
     * string.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerPrefs.setAllowCapture(getContext().getApplicationContext(), false);
        PlayerPrefs.setDebug(getContext(), false);
        PlayerPrefs.setUseBrightness(getContext(), true);
        PlayerPrefs.setDeveloperMode(true);
        PlayerPrefs.setSubtitlesMenuType(getContext(), 0);
        // Creates the legacy cookie sync singleton with the activity before any cookie work
        // happens in this fragment.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance();
        CookieSyncManager.createInstance(getActivity());
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mLecBasketSeq = getArguments().getInt("lec_basket_seq");
            mLectureSeq = getArguments().getInt("lecture_seq");
            mWidType = getArguments().getString("vod_widType");
        }
    }

    /**
     * Removes a finished download for item seq. The download database is searched with the literal
     * site id "72", the course key basket+"a"+lecture and the item number as text. When a content
     * record exists, the file at its checksum field (used as a path) and the record are deleted.
     * Otherwise the media table is checked only to choose between an "already downloading" toast
     * and a "nothing to delete" toast.
     */
    void deleteDownload(String playcode, int seq) {
        // The concatenation happens before String.valueOf, so 12 and 345 give "12a345"; "" + seq
        // turns 7 into "7".
        ContentInfo info = DownloadDatabase.getInstance(getContext()).findContentInfo("72", String.valueOf(mLecBasketSeq + "a" + mLectureSeq), "" + seq);
        if (info != null) {
            StorageManager2.getInstance(getActivity()).deletePath(info.checksum);
            //DB delete
            DownloadDatabase.getInstance(getContext()).deleteContent("72", String.valueOf(mLecBasketSeq + "a" + mLectureSeq), "" + seq);
            Logger.showToast(getContext(), "선택한 강의가 삭제 되었습니다.");
        } else {
            //삭제할 항목이 없거나 또는 다운로드 중.
            MediaInfo downloadingInfo = DownloadDatabase.getInstance(getContext()).findMedia("72", String.valueOf(mLecBasketSeq + "a" + mLectureSeq), "" + seq);
            if (downloadingInfo != null) {
                Logger.showToast(getContext(), "이미 다운로드 진행 중인 강의 입니다.");
            } else {
                Logger.showToast(getContext(), "삭제 대상이 없습니다.");
            }
        }
    }

    void playDownloaded(String playcode, int seq) {
        cookieManager = CookieManager.getInstance();
        List<okhttp3.Cookie> list = mSessionManager.getCookies();
        String cookieString = "kgeduone=1";
        for (int i = 0; i < list.size(); i++) {
            okhttp3.Cookie cookie = list.get(i);
            cookieString += ";" + cookie.name() + "=" + cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            CookieManager.getInstance().flush();
        }

        CookieManager.getInstance().flush();
        // Looked up with the same site id, course key and item key as deleteDownload, so both
        // methods find the same record.
        ContentInfo contentInfo = DownloadDatabase.getInstance(getContext()).findContentInfo("72", String.valueOf(mLecBasketSeq + "a" + mLectureSeq), "" + seq);
        if (contentInfo == null) {
            playOnlineLecture(playcode);
        } else {
            // The stored path decides the storage root: a path containing externalRoot is checked
            // against the external root, anything else against the internal root.
            boolean isExternalStorage = StringUtils.containsText(contentInfo.checksum, StorageManager2.getInstance(getContext()).externalRoot);
            String filesPath = isExternalStorage ? StorageManager2.getInstance(getContext()).externalRoot : StorageManager2.getInstance(getContext()).internalRoot;
            if (!StorageManager2.getInstance(getContext()).isLargeStorage(filesPath)) {
                Logger.showToast(getContext(), "sd 카드 없음");
                return;
            }
            // isWithinValidPeriod runs first even for flag 0 or below, but the OR lets those files
            // play whatever the certificate says. A DRM file with an expired or missing
            // certificate gets the expiry toast.
            if (isWithinValidPeriod(contentInfo.checksum) || contentInfo.flag <= 0) {
                if (contentInfo.flag > 0) {
                    //flag가 1이라면 drm 적용된 부포 파일 localhost 경로로 작성
                    launchExternalPlayer(contentInfo, "http://localhost:" + ZonePlayerApplication.drmVersion + contentInfo.checksum, cookieString);
                } else {
                    launchExternalPlayer(contentInfo, "file://" + contentInfo.checksum, cookieString);
                }
            } else {
                Logger.showToast(getContext(), "유효 기간 만료");
            }
        }
    }

    /**
     * Inflates the list layout and creates the adapter over the shared DataLists.listTwo together
     * with the lecture identifiers. It wires the edit buttons to onClick, sends crash-report keys
     * and installs the item tap handler. The list stays unbound until onResult type 3 sets the
     * adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_list, container, false);
        mContentAdapter = new ApiService();
        mContext = getActivity();
        mCallback = this;

        loadUserData();
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        // The adapter gets this fragment as its callback, so row actions can reach methods such as
        // updateCheckedCount.
        mListAdapter = new LectureDownloadAdapter(mContext, DataLists.listTwo, mLecBasketSeq, mLectureSeq, this);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mEditLayout = (LinearLayout) view.findViewById(R.id.layout_edit);
        mSelectAllButton = (ImageButton) view.findViewById(R.id.button_select_all);
        mDeleteButton = (ImageButton) view.findViewById(R.id.button_delete);
        mDownloadButton = (ImageButton) view.findViewById(R.id.button_download);
        mDownloadQueue = new ArrayList<LectureData>();
        mSelectAllButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mDownloadButton.setOnClickListener(this);

        sendCrashlyticsInfo();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes DataLists.listTwo directly, which holds only while the adapter
                // shows that list in the same order.
                final LectureData item = DataLists.listTwo.get(position);
                // The adapter stores each row's check box as a view tag under the downloadCheckBox
                // id; the edit-mode toggle reads it from there.
                final CheckBox check = (CheckBox) view.getTag(R.id.downloadCheckBox);
                AppUtils.log("click:" + position);
                // Example: basket 12, lecture 345, item 7, wid type "H" and last position 120 give
                // "12;345;7;H;120;".
                String playList = String.valueOf(mLecBasketSeq) + ";" + String.valueOf(mLectureSeq) + ";" + item.getSeq() + ";" + mWidType + ";" + item.getLastPosition() + ";";
                // Only items whose status is exactly "Y" react to a tap; any other status shows
                // the not-in-service toast in both modes.
                if (item.getStatus().equals("Y")) {
                    // In edit mode the box, the item's checked flag and the shared count change
                    // together, so the buttons follow the selection.
                    if (mEditMode) {
                        check.setChecked(!check.isChecked());
                        item.setChecked(check.isChecked());
                        updateCheckedCount(check.isChecked());
                    } else {
                        mCurrentContent = item;
                        mScrollPosition = position;
                        saveScrollPosition();
                        //수강 기록 저장.
                        if (mLecBasketSeq > 0) {
                            // Stores the view time in epoch milliseconds. This is an update only,
                            // so it changes rows that onResult type 3 inserted earlier; a basket
                            // number of 0 skips it.
                            DatabaseHelper helper = new DatabaseHelper(getActivity(), "UserInfo.db");
                            mDatabase = helper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.clear();
                            values.put("viewdate", new Date().getTime());
                            AppUtils.log("update:" + mDatabase.update("lecture_detail", values, "lec_basket_seq=? and lecture_seq=? and content_seq=?", new String[]{String.valueOf(mLecBasketSeq), String.valueOf(mLectureSeq), String.valueOf(item.getSeq())}));
                            mDatabase.close();
                        }
                        // mCanPlay blocks a second launch from repeated taps until onResume sets
                        // it back to true.
                        if (mCanPlay) {
                            mCanPlay = false;
                            // The upload runs asynchronously through the downloader callback, so
                            // playback starts without waiting for it to finish.
                            syncCookiesAndUpload();

                            playOnlineLecture(playList);
                        }
                    }
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.msg_not_service));
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in registerPlayDataReceiver; the field is
        // nulled so a later register does not unregister the same receiver twice.
        if (mPlayDataReceiver != null) {
            // 안전하게 해지
            getActivity().unregisterReceiver(mPlayDataReceiver);
            mPlayDataReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Unchecks every list item and lowers the count once per item, never below zero, which also
     * disables the buttons once it reaches 0. It then clears the download queue and index,
     * dismisses any progress dialog and drops the keep-screen-on flag. Both the end of a download
     * chain and the delete path call it.
     */
    public void resetSelection() {
        for (LectureData item : DataLists.listTwo) {
            item.setChecked(false);
            updateCheckedCount(false);
        }
        AppUtils.log("dd");
        mListAdapter.notifyDataSetChanged();
        mDownloadQueue.clear();
        mDownloadIndex = 0;
        // Set to 0 directly in case the count was already higher than the number of items.
        mCheckedCount = 0;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Shows a long toast with the first stored record for the item, sorted ascending, or a "no
     * result" toast when the list is null or empty.
     */
    void showDownloadInfo(String playcode, int seq) {
        ArrayList<ContentInfo> list = DownloadDatabase.getInstance(getContext()).queryList("72", String.valueOf(mLecBasketSeq + "a" + mLectureSeq), "" + seq, DownloadDatabase.SortOrder.ASC);
        if (list != null && list.size() > 0) {
            //디버깅
            Logger.showToast(getContext(), list.get(0).toString(), Toast.LENGTH_LONG);
        } else {
            Logger.showToast(getContext(), "결과 없음");
        }

    }

    /**
     * Raises the count by one for a check or lowers it for an uncheck, never going below 0. Delete
     * and download are enabled exactly when the count is above 0. Example: count 1 and an uncheck
     * give 0, which disables both; another uncheck leaves it at 0.
     */
    public void updateCheckedCount(boolean add) {
        //체크 항목 업데이트
        if (add) {
            mCheckedCount++;
        } else {
            if (mCheckedCount > 0) {
                mCheckedCount--;
            }
        }
        if (mCheckedCount == 0) {
            mDeleteButton.setEnabled(false);
            mDeleteButton.setClickable(false);
            mDownloadButton.setEnabled(false);
            mDownloadButton.setClickable(false);
        } else {
            mDeleteButton.setEnabled(true);
            mDeleteButton.setClickable(true);
            mDownloadButton.setEnabled(true);
            mDownloadButton.setClickable(true);

        }
    }

    /**
     * Builds the file path under the external app folder, "/Android/data/<package>/data/" plus
     * filePath, or uses filePath alone when external storage is not mounted. It then removes the
     * download-database record with course "kg-sample-course" and content "0006". If the file
     * exists and deletion succeeds, every lecture_detail row with that filepath gets isdown 0 and
     * an empty path, and every item in the list gets download status 0.
     */
    public void deleteDownloadFile(String filePath, int ch_pid) {
        String sdRoot = "";
        String externalSdStatus = Environment.getExternalStorageState();
        final String FolderName = "/Android/data/" + getActivity().getApplicationContext().getPackageName() + "/data/";
        //exsits Sd card
        if (externalSdStatus.equals(Environment.MEDIA_MOUNTED)) {
            sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + FolderName;
        }
        AppUtils.log("file exist:" + sdRoot + filePath);
        File file = new File(sdRoot + filePath);

        // These literal keys pick one fixed record and do not depend on filePath or ch_pid.
        ContentInfo info = DownloadDatabase.getInstance(getContext()).findContentInfo("72", "kg-sample-course", "0006");
        if (info != null) {
            //파일삭제
            StorageManager2.getInstance(getActivity()).deletePath(info.checksum);
            //DB delete
            DownloadDatabase.getInstance(getContext()).deleteContent("72", "kg-sample-course", "0006");
            Logger.showToast(getContext(), "선택하신 강의가 삭제 되었습니다.");
        } else {
            Logger.showToast(getContext(), "삭제 대상이 없습니다.");
        }

        if (file.isFile() && file.exists()) {
            // The table and list are reset only when File.delete returns true; a missing file or a
            // failed delete leaves them unchanged.
            if (file.delete()) {//삭제 성공시 데이터 갱신
                mDbHelper = new DatabaseHelper(getActivity(), "UserInfo.db");
                mDatabase = mDbHelper.getReadableDatabase();
                ContentValues values = new ContentValues();
                values.clear();
                values.put("isdown", 0);
                values.put("filepath", "");
                AppUtils.log("update:" + mDatabase.update("lecture_detail", values, "filepath=?", new String[]{filePath}));
                mDatabase.close();
                for (LectureData data : DataLists.listTwo) {
                    data.setDownloadStatus(0);
                }
            }
        }
    }

    /**
     * Asks whether to play a finished download. "Play" only closes the dialog; "later" clears
     * mPlayUrl.
     */
    public void showResumePlayDialog(final String lecture) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("파일 다운로드가 완료되었습니다.\n지금 재생하시겠습니까?");
        builder.setPositiveButton("재생하기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("나중에", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPlayUrl = "";
            }
        });

        builder.show();
    }

    /**
     * Attaches the user id and device and app details as custom keys to Firebase Crashlytics so
     * later crash reports carry them. "Cookie" records only whether mCookieString is non-empty,
     * which holds only after uploadWatchHistory has run in this fragment.
     */
    public void sendCrashlyticsInfo() {
        // ************* 로그 전송을 위한 데이터 생성 *******************
        FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
        reporter.setUserId(AppConfig.userId);
        reporter.setCustomKey("userid", AppConfig.userId);
        reporter.setCustomKey("WIFI_check", AppUtils.isWifiConnected(mContext));
        reporter.setCustomKey("Cookie", !mCookieString.isEmpty());
        reporter.setCustomKey("MNO", AppConfig.mno);
        reporter.setCustomKey("Version", -1);
        reporter.setCustomKey("Mode", "release");
        reporter.setCustomKey("Build", android.os.Build.BRAND);
        reporter.setCustomKey("Model", android.os.Build.MODEL);
        reporter.setCustomKey("now_class", this.getClass().getSimpleName().trim());


    }

    /**
     * Handles ApiService replies by type. Type 3 carries the content list. Type 6 carries a
     * LectureProgress for downloading and type 7 a LectureProgress for playback. Other types are
     * ignored.
     */
    @Override
    public void onResult(int type, Object result) {
        AppUtils.log("Login result    :   " + result);
        if (type == 3) {
            // An empty string means no data; any other result is handed to CacheFiller as a List,
            // which fills DataLists.listTwo.
            if (!result.equals("")) {
                CacheFiller.cacheBasketList((List) result);
                if (DataLists.listTwo.size() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                    // For each item, update is tried first and insert runs only when no row
                    // matched, so each (basket, lecture, content) triple ends up with one row.
                    // Example: a first visit updates 0 rows and inserts; later visits update 1
                    // row.
                    mDbHelper = new DatabaseHelper(mContext, "UserInfo.db");
                    mDatabase = mDbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    for (LectureData data : DataLists.listTwo) {
                        values.clear();
                        values.put("content_seq", data.getSeq());
                        values.put("content_title", data.getTitle());
                        values.put("lecture_seq", mLectureSeq);
                        values.put("content_per", data.getPercent());
                        values.put("content_time_m", data.getTotalTime());
                        values.put("lec_basket_seq", mLecBasketSeq);
                        values.put("last_seek_pos", data.getLastPosition());
                        int count = mDatabase.update("lecture_detail", values, "lec_basket_seq=? and lecture_seq=? and content_seq=?", new String[]{String.valueOf(mLecBasketSeq), String.valueOf(mLectureSeq), String.valueOf(data.getSeq())});
                        AppUtils.log("update:" + count);
                        if (count == 0) {
                            mDatabase.insert("lecture_detail", "", values);
                        }
                        // Reads back isdown and filepath so the item reflects what earlier
                        // downloads recorded; a read error is swallowed and the item keeps its
                        // current values.
                        Cursor cursor = mDatabase.query("lecture_detail", new String[]{"isdown", "filepath"}, "lec_basket_seq=? and lecture_seq=? and content_seq=?", new String[]{String.valueOf(mLecBasketSeq), String.valueOf(mLectureSeq), String.valueOf(data.getSeq())}, null, null, null);
                        try {
                            if (cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                data.setDownloadStatus(cursor.getInt(0));
                                data.setFilePath(cursor.getString(1));
                            }
                        } catch (Exception ex) {

                        }
                        cursor.close();

                        // A finished record in the player's download database marks the item as
                        // downloaded even when lecture_detail says otherwise.
                        ContentInfo info = DownloadDatabase.getInstance(getContext()).findContentInfo("72", String.valueOf(mLecBasketSeq + "a" + mLectureSeq), "" + data.getSeq());
                        if (info != null) {
                            data.setDownloadStatus(1);
                        }
                    }
                    mListAdapter.setItems(DataLists.listTwo);
                    mListView.setAdapter(mListAdapter);
                    // Restores the scroll position saved before the last playback so a reload
                    // returns to the same spot.
                    mListView.setSelectionFromTop(mScrollPosition, mScrollOffset);
                    mDatabase.close();
                } else {
                    AppUtils.showToast(getActivity(), "수강중인 강의가 없습니다.");
                    mListView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (type == 6) {
            if (result != null) {
                final LectureProgress progress = (LectureProgress) result;
                // lectureAble must equal exactly "True"; any other text, including "true", takes
                // the message branch.
                if (progress.lectureAble.equals("True")) {
                    // Removes JSON-escaped slashes, so "a\/b.mp4" becomes "a/b.mp4".
                    mPlayUrl = progress.lectureUrl.replace("\\/", "/");

                    // The overall text shows the index against the queue size, for example index 2
                    // of 5 gives "전체 ( 2/5 )".
                    if (mProgressDialog == null && mFileProgressBar != null) {
                        mTotalProgressBar.setProgress(mDownloadIndex);
                        mTotalText.setText("전체 ( " + mDownloadIndex + "/" + mDownloadQueue.size() + " )");
                        mFileText.setText(mProgressTitle);
                    }
                } else {
                    AppUtils.showToast(getActivity(), progress.lectureMessage);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            } else {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    AppUtils.showShortToast(getActivity(), getResources().getString(R.string.error_test));
                }
            }
        } else if (type == 7) {

            if (result != null) {
                final LectureProgress progress = (LectureProgress) result;
                if (progress.lectureAble.equals("True")) {
                    // The 3G warning dialog appears only off Wi-Fi and when getIsDown() returns 0.
                    // Both of its buttons do nothing.
                    if (!AppUtils.isWifiConnected(getActivity()) && mCurrentContent.getIsDown() == 0) {
                        // Shows the mobile-data warning only when not on Wi-Fi and the current
                        // item's isDown value is 0.
                        AppUtils.showConfirmDialog(getActivity(), getString(R.string.text_warn), getString(R.string.warn_3g), "확인", "취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                } else {
                    // A refused playback shows the server's message with a single confirm button.
                    AppUtils.showConfirmDialog(getActivity(), "재생 안내", progress.lectureMessage, "확인", null, null, null);
                }
            } else {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    AppUtils.showShortToast(getActivity(), getResources().getString(R.string.error_test));
                }
            }

        }
    }

    /**
     * Replaces any earlier play-data receiver with a new one for "action_receive_play_data"
     * broadcasts. The receiver only logs and reads the "data_latest_play" extra.
     */
    public void registerPlayDataReceiver() {
        if (mPlayDataReceiver != null) {
            getActivity().unregisterReceiver(mPlayDataReceiver);
            mPlayDataReceiver = null;
        }

        mPlayDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.log("playDataReceiver: " + intent.getStringExtra("data_latest_play"));

                String data = intent.getStringExtra("data_latest_play");
            }
        };

        // 인텐트 필터 등록해서 브로드 캐스트 수신 준비
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_receive_play_data");
        // Android 13 (TIRAMISU) and later take an export flag; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mPlayDataReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mPlayDataReceiver, filter);
        }
    }

    /**
     * With intro true, queues the selected items and starts the download chain. With intro false,
     * deletes every selected item's files and entries and then resets the selection.
     */
    public void downloadSelected(boolean intro) {
        // The queue is rebuilt from the checked items on every call, so leftovers from an earlier
        // run are dropped.
        mDownloadQueue.clear();
        int size = DataLists.listTwo.size();
        for (LectureData item : DataLists.listTwo) {
            if (item.isChecked()) {
                SQLiteOpenHelper dbHelper = new DatabaseHelper(getActivity(), "UserInfo.db");
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // downloadedCount counts local rows marked isdown>0 for the query's sequence
                // values. A count of 0 means no finished download is recorded.
                Cursor cursor = db.rawQuery("select lec_basket_seq from "
                                + "lecture_detail" + " where lec_basket_seq=? and lecture_seq=? and content_seq=? and isdown>0 ",
                        new String[]{String.valueOf(mLecBasketSeq), String.valueOf(mLectureSeq), String.valueOf(mContentSeq)});
                // The count comes from the bound sequence values, and 0 means no finished download
                // is recorded for them.
                int downloadedCount = cursor.getCount();
                cursor.close();
                db.close();

                // The expected local file name, for example "12_345_7.mp4"; it is also left in the
                // field for the delete loop and DownloadTask.
                mFileName = mLecBasketSeq + "_" + mLectureSeq + "_" + item.getSeq() + ".mp4";
                String sdRoot = "";
                String externalSdStatus = Environment.getExternalStorageState();
                final String FolderName = "/Android/data/" + getActivity().getApplicationContext().getPackageName() + "/data/";
                //exsits Sd card
                if (externalSdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + FolderName;
                }

                AppUtils.log("file exist:" + sdRoot + mFileName);
                File file = new File(sdRoot + mFileName);
                // && binds tighter than ||. The item is queued when no file exists, or when a file
                // exists but downloadedCount is 0. An existing file with a recorded download is
                // skipped.
                if (!file.isFile() && !file.exists() || (file.isFile() == true && file.exists() == true && downloadedCount == 0)) {
                    mDownloadQueue.add(item);
                    // Queued items are shown as not downloaded until the chain finishes.
                    item.setDownloadStatus(0);
                    AppUtils.log("item:" + item.getSeq());
                }
            }
        }
        // A download chain starts only when the queue is non-empty; otherwise nothing changes and
        // the selection stays as it is.
        if (intro) {
            if (mDownloadQueue.size() > 0) {
                mDownloadIndex = 0;
                mPlaylistUrls = "";
                downloadNext(mDownloadIndex);

            }
        } else {
            // The delete path goes over every checked item, not just the queued ones, so an
            // already downloaded item can be removed too.
            for (LectureData item : DataLists.listTwo) {
                if (item.isChecked()) {
                    mFileName = mLecBasketSeq + "_" + mLectureSeq + "_" + item.getSeq() + ".mp4";
                    String sdRoot = "";
                    String externalSdStatus = Environment.getExternalStorageState();
                    final String FolderName = "/Android/data/" + getActivity().getApplicationContext().getPackageName() + "/data/";
                    //exsits Sd card
                    if (externalSdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + FolderName;
                    }
                    AppUtils.log("del1file exist:" + sdRoot + mFileName);
                    // The app-folder file and its table rows go first; deleteDownload then removes
                    // the player's download-database record for the same item.
                    deleteDownloadFile(mFileName, item.getSeq());

                    //Local Host Delete
                    deleteDownload(mLecBasketSeq + ";" + mLectureSeq + ";" + item.getSeq() + ";" + mWidType + ";" + item.getLastPosition() + ";", item.getSeq());

                }
            }
            // Clears checks, counts and queue once every selected item has been handled.
            resetSelection();
        }
    }

    /**
     * Uploads pending viewing records, asks for the lecture state (answered in onResult type 3)
     * and re-enables playback for the next tap.
     */
    @Override
    public void onResume() {
        syncCookiesAndUpload();

        mContentAdapter.requestLectureState(AppConfig.mno, String.valueOf(mLectureSeq), String.valueOf(mLecBasketSeq), mWidType, mContext, mCallback);
        mCanPlay = true;
        super.onResume();
    }

    /**
     * Can be called from the download thread, so the widget updates are posted to the UI thread.
     * The bar receives the byte count as an int; the text shows AppUtils.formatProgress(current,
     * total).
     */
    public void updateProgress(final long total, final long current) {
        AppUtils.log("progress:" + current + "/" + total);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFileProgressBar != null) {
                    mFileProgressBar.setProgress((int) current);
                    if (mProgressText != null) {
                        mProgressText.setText("( " + AppUtils.formatProgress(current, total) + " )");
                    }
                }

            }
        });
    }

    /**
     * Handles queue item index, then calls itself for the next index until the last one, so one
     * call runs the whole chain synchronously. An item is added to mPlaylistUrls only when its
     * status is "Y", its count is above 0 and neither a content nor a media record exists.
     * Example: with items 7 and 9 eligible the result is "12;345;7;H;0;:::::12;345;9;H;0;". After
     * the last index the joined list opens the download screen and the selection is reset.
     */
    public void downloadNext(int index) {
        mIsLoading = false;
        mDownloading = false;
        // Callers guarantee a non-empty queue: downloadSelected checks its size before starting at
        // index 0.
        LectureData item = mDownloadQueue.get(index);
        if (item.getStatus().equals("Y") && item.getCount() > 0) {
            String play_list = String.valueOf(mLecBasketSeq) + ";" + String.valueOf(mLectureSeq) + ";" + item.getSeq() + ";" + mWidType + ";" + item.getLastPosition() + ";";
            ContentInfo contentInfo = DownloadDatabase.getInstance(getContext()).findContentInfo("72", String.valueOf(mLecBasketSeq + "a" + mLectureSeq), String.valueOf(item.getSeq()));
            MediaInfo mediaInfo = DownloadDatabase.getInstance(getContext()).findMedia("72", String.valueOf(mLecBasketSeq + "a" + mLectureSeq), String.valueOf(item.getSeq()));
            if (contentInfo == null && mediaInfo == null) {
                if (mPlaylistUrls.equals("")) {
                    mPlaylistUrls = play_list;
                } else {
                    mPlaylistUrls += ":::::" + play_list;
                }
            } else {
                Logger.showToast(getContext(), R.string.msg_title_lec_no);
            }
        } else {
            // Only an exhausted count is reported; an item whose status is not "Y" but whose count
            // is above 0 is skipped silently.
            if (item.getCount() <= 0) {
                AppUtils.showToast(getActivity(), "다운로드 횟수를 초과하였습니다.");
            }
        }
        // The recursion advances mDownloadIndex itself, so the index argument always equals that
        // field.
        if (mDownloadIndex < mDownloadQueue.size() - 1) {
            mDownloadIndex++;
            downloadNext(mDownloadIndex);

        } else {
            // When no item qualified, the download screen is not opened but the selection is still
            // reset.
            if (!mPlaylistUrls.equals("")) {
                openOfflinePlayer(mPlaylistUrls);
            }
            resetSelection();
        }
    }

    /**
     * Shows or hides the edit bar and the adapter's check boxes together. mEditMode is stored last
     * and changes what a row tap does.
     */
    public void setEditMode(boolean edit) {
        if (edit) {
            mEditLayout.setVisibility(View.VISIBLE);
            mListAdapter.setCheckMode(true);
        } else {
            mListAdapter.setCheckMode(false);
            mEditLayout.setVisibility(View.GONE);
        }
        mListAdapter.notifyDataSetChanged();
        mEditMode = edit;
    }

    /**
     * Select-all toggles its mode. When turning on, the count restarts at 0 and is raised once per
     * item, so 4 items give 4 and enable the buttons; when turning off, resetSelection clears
     * everything. Delete asks for confirmation before removing files. Download starts at once on
     * Wi-Fi and asks first on mobile data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_select_all:
                mSelectAllMode = !mSelectAllMode;
                mCheckedCount = 0;
                AppUtils.log("mode all" + mSelectAllMode);
                if (mSelectAllMode) {
                    for (LectureData item : DataLists.listTwo) {
                        item.setChecked(true);
                        updateCheckedCount(true);
                    }
                    mListAdapter.notifyDataSetChanged();
                } else {
                    resetSelection();
                }
                break;
            case R.id.button_delete:
                AppUtils.showConfirmDialog(getActivity(), "다운로드 삭제", "삭제하시겠습니까?", "확인", "취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadSelected(false);
                    }
                }, null);
                break;
            case R.id.button_download:
                if (AppUtils.isWifiConnected(getActivity())) {
                    downloadSelected(true);
                } else {
                    AppUtils.showConfirmDialog(getActivity(), "3G/LTE 다운로드", "다운로드 하시겠습니까?", "확인", "취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadSelected(true);
                        }
                    }, null);
                }
                break;
        }
    }

    /**
     * Loads the stored LMS records through ContextDownloader, toasts their count and deletes each
     * one from LmsDatabase, logging every return value.
     */
    void logDownloadList() {
        ContextDownloader downloader = new ContextDownloader(getContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> list) {
                Logger.log(list.toString());
                Logger.showToast(getContext(), String.valueOf(list.size()));
                for (LmsData data : list) {
                    //삭제
                    int ret = LmsDatabase.getInstance(getContext()).delete(data);
                    Logger.log("ret: " + ret);
                }

            }
        });
    }

    /**
     * Loads the stored LMS records and deletes only the first, showing the delete result.
     */
    void logFirstDownloadResult() {
        ContextDownloader downloader = new ContextDownloader(getContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> list) {
                Logger.log(list.toString());
                int ret = LmsDatabase.getInstance(getContext()).delete(list.get(0));
                Logger.showToast(getContext(), "ret: " + ret);
            }
        });
    }

    /**
     * Shows the media record for the fixed sample course and content keys, or a "no result" toast.
     */
    void logSampleInfo() {
        MediaInfo info = DownloadDatabase.getInstance(getContext()).findMedia("72", "kg-sample-course", "0006");
        if (info != null) {
            Logger.showToast(getContext(), info.toString(), Toast.LENGTH_LONG);
        } else {
            Logger.showToast(getContext(), "결과 없음");
        }
    }

    /**
     * Checks for stored LMS records and calls uploadWatchHistory only when at least one exists;
     * that method loads the list again itself.
     */
    void syncCookiesAndUpload() {
        ContextDownloader downloader = new ContextDownloader(getContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> list) {
                Logger.log(list.toString() + "/" + list.size());
                if (list.size() > 0) {
                    //업로드
                    uploadWatchHistory();
                }
            }
        });
    }

    /**
     * Loads the stored LMS records, copies the session cookies into the WebView store and a header
     * string, and keeps that string in mCookieString. Each record is sent asynchronously to its
     * own LMS URL with its progress fields as parameters. A record is removed from LmsDatabase
     * only after a successful response, so failed uploads stay for the next syncCookiesAndUpload.
     */
    void uploadWatchHistory() {
        ContextDownloader downloader = new ContextDownloader(getContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            @SuppressLint("HandlerLeak")
            public void onResult(final List<LmsData> list) {

                cookieManager = CookieManager.getInstance();
                List<okhttp3.Cookie> cookies = mSessionManager.getCookies();
                String cookieString = "kgeduone=1";
                for (okhttp3.Cookie cookie : cookies) {
                    cookieString += ";" + cookie.name() + "=" + cookie.value();
                    cookieManager.setCookie(cookie.domain(), "kgeduone=1");
                    cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
                    CookieManager.getInstance().flush();
                }
                // Saved for sendCrashlyticsInfo, which reports only whether a cookie header was
                // built.
                mCookieString = cookieString;
                CookieManager.getInstance().flush();

                Logger.log(list.toString());
                for (final LmsData data : list) {
                    HashMap<String, String> params = new HashMap<>();
                    HashMap<String, String> headers = new HashMap<>();
                    try {
                        params.put("site-id", "72");
                        params.put("user-id", data.getUserId());
                        params.put("course-id", data.getCourseId());
                        params.put("lecture-id", data.getLectureId());
                        // The ext-info value is already percent-encoded as EUC-KR when it goes
                        // into the parameter map.
                        String extInfo = URLEncoder.encode(data.getExtInfo(), "EUC-KR");
                        params.put("ext-info", extInfo);

                        params.put("duration-time", Integer.toString(data.getDurationTime()));
                        params.put("play-cur-time", Integer.toString(data.getCurrentTime()));
                        params.put("progress-time", Integer.toString(data.getProgressTime()));
                        params.put("normal-time", Integer.toString(data.getNormalTime()));
                        params.put("rate-time", Integer.toString(data.getRateTime()));
                        params.put("bookmark-list", data.getBookmarkList());
                        params.put("device-info", data.getDeviceInfo());
                        params.put("mode", data.getMode());
                        headers.put("cookie", cookieString);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // 강의 진도율 갱신 후 전송된 기록 삭제
                    HttpClient.getInstance().requestAsync(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // arg1 carries the HTTP status; any value below 400 with a parcelable
                            // result under "http-util.async.result" counts as a successful upload.
                            if (msg.arg1 < 400) {
                                if (msg.getData() != null && msg.getData().getParcelable("http-util.async.result") != null) {
                                    HttpResponseData response = msg.getData().getParcelable("http-util.async.result");
                                    Logger.log("response:" + response.getBodyString());
                                    // Deleting only here keeps each record until the server has
                                    // accepted it.
                                    LmsDatabase.getInstance(getContext()).delete(data);

                                }

                            }
                        }
                    }, data.getLmsUrl(), headers, params, cookieString);
                }

            }
        });
    }

    /**
     * Shows the error feedback for a download error code and is meant to run on the UI thread.
     * 1000 shows the free-space dialog, 1100 shows the cancelled-download dialog and a toast, and
     * 1200 does nothing. Any other code is shown as an HTTP error; in that case the selection is
     * reset at once and the progress dialog reference is dropped.
     */
    class DownloadErrorRunnable implements Runnable {
        private int mErrorCode;

        public DownloadErrorRunnable(int errorCode) {
            mErrorCode = errorCode;
        }

        @Override
        public void run() {
            switch (mErrorCode) {
                // For 1000 and 1100, the selection is reset only when the user confirms the
                // dialog.
                case 1000:
                    // 저장 공간 부족
                    AppUtils.showConfirmDialog(getActivity(), "다운로드 오류", "남은 여유 공간이 요청한 파일크기 보다 작습니다.", "확인", "null", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetSelection();
                        }
                    }, null);

                    break;
                case 1100:
                    AppUtils.showConfirmDialog(getActivity(), "다운로드 오류", "이미 다운로드 받은 파일이거나 인터넷이 불안정하여 다운로드가 취소되었습니다.", "확인", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetSelection();
                        }
                    }, null);
                    AppUtils.showToast(getActivity(), "err:" + mErrorCode);
                    break;
                case 1200:
                    break;
                // Unlisted codes are treated as HTTP status values.
                default:
                    AppUtils.showToast(getActivity(), "http error code:" + mErrorCode);
                    resetSelection();
                    mProgressDialog = null;
                    break;

            }
        }
    }

    /**
     * Downloads one URL to mFileName under the external app folder and resumes from any partial
     * file by sending a Range request. Arguments: 0 is the URL, then a binary path, a user id and
     * a media sequence. It returns "comp" on completion, "cancel" if cancelled, "" when storage is
     * not mounted, or the error text. onPostExecute records the outcome in lecture_detail and
     * moves the queue on.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        String mFilePath = null;
        private Context mContext;

        public DownloadTask(Context context) {
            this.mContext = context;
        }

        /**
         * Integer division drops the remainder before Math.round, so 3,500,000 bytes give 3, not
         * 3.34.
         */
        public int toMegabytes(long b) {
            int val = 0;
            val = Math.round(b / (1024 * 1024));
            return val;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            mStopRequested = 0;
            // A partial wake lock keeps the CPU running while the screen is off; the outer finally
            // releases it for every return inside the try.
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wl.acquire();

            String sdRoot = "";
            String externalSdStatus = Environment.getExternalStorageState();
            final String FolderName = "/Android/data/" + getActivity().getApplicationContext().getPackageName() + "/data/";
            //exsits Sd card
            if (externalSdStatus.equals(Environment.MEDIA_MOUNTED)) {
                sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + FolderName;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setMessage("저장공간에 파일을 저장할수 없습니다.");
                builder.show();
                return "";

            }

            RandomAccessFile output = null;
            File folder = null;
            long downloadedSize = 0;
            long total = 0;
            boolean readLoopDone = false;
            try {
                try {

                    // At least four arguments are required; a shorter array throws and is returned
                    // as exception text.
                    final String BinaryPath = sUrl[1];
                    final String userId = sUrl[2];
                    final String mediaSeq = sUrl[3];

                    Uri downloadUri = Uri.parse(sUrl[0]);

                    // The target name is taken from the field at start time, so a later change to
                    // mFileName does not move this download.
                    mFilePath = mFileName;

                    URL url = new URL(sUrl[0]);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    // sdRoot ends in "data/", so removing five characters gives the package folder
                    // ("/.../Android/data/<package>/"). That folder is created first because mkdir
                    // makes only one level.
                    String parentPath = sdRoot.substring(0, sdRoot.length() - 5);
                    File parent = new File(parentPath);
                    if (!parent.exists()) {
                        parent.mkdir();
                    }

                    folder = new File(sdRoot);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    File outputFile = new File(folder + "/" + mFilePath);
                    if (!outputFile.exists()) {
                        outputFile.createNewFile();
                    }

                    // Opening in "rw" mode keeps existing bytes, so the current length is the
                    // resume point.
                    output = new RandomAccessFile(outputFile.getAbsolutePath(), "rw");
                    downloadedSize = output.length();
                    // 이미 받은 크기부터 이어받기
                    output.seek(downloadedSize);
                    // The request asks only for the bytes after those already on disk.
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "Yoondisk_and");
                    // Example: 1,000,000 bytes on disk give "bytes=1000000-"; an empty file asks
                    // from 0.
                    conn.setRequestProperty("Range", "bytes=" + String.valueOf(downloadedSize) + "-");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.connect();
                    // Only 200 (full body) and 206 (partial body) are accepted; any other status
                    // returns its code and message as the result.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK
                            && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        mErrorMessage = "alrt 해당파일을 다운로드 할 수 없습니다(" + conn.getResponseCode() + ")";
                        mStatusText.setText(mErrorMessage);
                        mDownloading = false;
                        return "Server returned HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage();
                    }
                    // A 200 reply to a resume means the server ignored Range and sent the whole
                    // file, so the partial file is emptied and writing restarts at 0.
                    if (downloadedSize > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// full body returned
                        output.setLength(0);
                        downloadedSize = 0;
                    }
                    // Expected final size is the remaining length plus what is on disk; a 206
                    // reply with 4,000,000 bytes over 1,000,000 existing gives 5,000,000. An
                    // unknown length (-1) leaves fileLength below downloadedSize, so the loop is
                    // skipped.
                    long fileLength = conn.getContentLength() + downloadedSize;
                    InputStream input = conn.getInputStream();
                    // Reads in 409,600-byte chunks.
                    byte[] data = new byte[409600];
                    total = downloadedSize;
                    // The bar's maximum is the expected size in bytes cast to int, matching the
                    // byte counts updateProgress sets.
                    mFileProgressBar.setMax((int) fileLength);
                    if (downloadedSize < fileLength) {
                        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                        int lastMegabytes = 0;
                        while (true) {
                            int count = input.read(data);
                            // A read of -1 marks the end of the stream; cancellation is checked
                            // before each chunk is written.
                            if (count == -1 || isCancelled()) {
                                break;
                            }
                            total += count;
                            output.write(data, 0, count);
                            mDownloadActive = 1;
                            // The stop flag is checked after the write, so the chunk just read is
                            // kept on disk and a later run resumes after it.
                            if (mStopRequested == 1) {
                                mDownloadActive = 0;
                                break;
                            }
                            // 진행률은 MB 단위가 바뀔 때만 갱신
                            int megabytes = toMegabytes(total);
                            // Progress is pushed only when the whole-megabyte count changes, for
                            // example when total passes 1,048,576 bytes.
                            if (megabytes != lastMegabytes) {
                                updateProgress(fileLength, total);
                            }
                            lastMegabytes = megabytes;
                        }
                        // Set whenever the loop ran, whether it ended by end of stream, cancel or
                        // a stop request.
                        readLoopDone = true;
                    }
                } catch (Exception e) {
                    return e.toString();
                } finally {
                    // A return in finally overrides both the error text from catch and the later
                    // "comp", so a cancelled task always reports "cancel".
                    if (this.isCancelled()) {
                        return "cancel";
                    }
                    mLastError = "";
                    try {
                        // The file is closed on every path, and a file that never received a byte
                        // is deleted instead of being left empty.
                        if (output != null) output.close();
                        // 받은 데이터가 없으면 빈 파일 삭제
                        if (downloadedSize == 0 && total == 0 && folder != null && mFilePath != null) {
                            new File(folder + "/" + mFilePath).delete();
                        }
                    } catch (IOException ignored) {}
                }
                // A completed or stopped loop clears the stop request so the next download is not
                // stopped at once.
                if (readLoopDone) {
                    mStopRequested = 0;
                }
                // Also returned when the loop was skipped or stopped early, so "comp" alone does
                // not prove the file is complete.
                return "comp";
            } finally {
                // Releases the wake lock acquired above for every return inside this try.
                wl.release();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * On "comp", sets isdown 1 and the file name for the mContentSeq row, marks the matching
         * list item as downloaded, then either calls downloadNext for the next queue index or
         * resets the selection after the last. Any other result sets isdown 0 for that row and
         * stops the chain without resetting.
         */
        @Override
        protected void onPostExecute(String result) {
            AppUtils.log("return:" + result);
            mDbHelper = new DatabaseHelper(mContext, "UserInfo.db");
            mDatabase = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.clear();

            if (result.equals("comp")) { //성공

                values.put("isdown", 1);
                values.put("filepath", mFileName);

                AppUtils.log("update:" + mDatabase.update("lecture_detail", values, "lec_basket_seq=? and lecture_seq=? and content_seq=?", new String[]{String.valueOf(mLecBasketSeq), String.valueOf(mLectureSeq), String.valueOf(mContentSeq)}));
                for (LectureData data : DataLists.listTwo) {
                    if (data.getSeq() == mContentSeq) {
                        data.setDownloadStatus(1);
                        data.setFilePath(mFileName);
                    }
                }
                AppUtils.log("down cnt:" + mDownloadIndex + "/down list:" + mDownloadQueue.size());
                // Example: with index 1 and a queue of 3, the index becomes 2 and that item is
                // processed; at index 2 the selection is reset.
                if (mDownloadIndex < mDownloadQueue.size() - 1) {
                    mDownloadIndex++;
                    downloadNext(mDownloadIndex);

                } else {
                    resetSelection();
                }
            } else { //실패

                // A failed result leaves filepath unchanged in the row and only clears the
                // downloaded flag.
                values.put("isdown", 0);

                AppUtils.log("update:" + mDatabase.update("lecture_detail", values, "lec_basket_seq=? and lecture_seq=? and content_seq=?", new String[]{String.valueOf(mLecBasketSeq), String.valueOf(mLectureSeq), String.valueOf(mContentSeq)}));

            }
            mDatabase.close();

        }
    }
}
