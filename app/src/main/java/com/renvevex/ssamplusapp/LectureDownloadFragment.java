/*
 * Shows the contents of one lecture from the shared DataLists.listFour and lets the user play an
 * item or, in edit mode, select items to download or delete. It also sends stored play records to
 * each record's LMS URL. onResume asks ApiService for attendance data, and onResult mirrors each
 * listed item into the local supplecture_detail table and marks items that DownloadDatabase holds
 * as finished. Playback and download both give the player a custom-scheme intent that carries the
 * session cookies, which are first copied from HttpHelper into the WebView CookieManager.
 * Selection state lives in selectedCount, pendingItems and currentIndex, and resetSelection clears
 * all three after each download or delete pass, while DownloadTask is a resumable HTTP download
 * into external app storage that records isdown and advances the same queue.
 */
package com.renvevex.ssamplusapp;

import app.model.LectureAbility;
import app.model.LectureData;
import app.model.LectureItem;
import model.ScheduleItem;
import app.timestamp.TimestampFormatter;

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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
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

import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.CacheFiller;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.DownloadListAdapter;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppConfig2;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseFragment;
import com.renvevex.ssamplusapp.common.DataLists;
import com.renvevex.ssamplusapp.zoonplayer.DownloadFragment;
import com.renvevex.ssamplusapp.zoonplayer.HomeRequestListener;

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
import kr.ixtevio.lib.zoneplayer.interfaces.MediaInfo;
import kr.ixtevio.lib.zoneplayer.util.HttpClient;
import kr.ixtevio.lib.zoneplayer.util.HttpResponseData;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

import okhttp3.Cookie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Receives ApiService results through onResult and taps on the select-all, delete and download
 * buttons through onClick.
 */
public class LectureDownloadFragment extends BaseFragment implements ResultCallback, View.OnClickListener, PlayerMessageKeys {

    /**
     * Reset to false at the start of every downloadAt step and when DownloadTask gets a response
     * other than 200 or 206.
     */
    boolean downloading = false;
    /**
     * Shown in titleText when a key 15 result arrives while the progress views exist.
     */
    String lectureTitle = "";
    String extraInfo = "";
    /**
     * File name of the item being handled, built in downloadSelected as
     * mno_lectureSeq_contentSeq.mp4; for example, mno 12, lecture 5 and content 7 give 12_5_7.mp4.
     * DownloadTask reads it when it starts and again in onPostExecute, so changing it while a task
     * runs would record a different name than the one written.
     */
    String fileName = "";
    /**
     * Request date from the req_date argument. It is one of the four columns, with mem_seq,
     * lecture_seq and content_seq, that key every supplecture_detail row this class reads or
     * writes.
     */
    String requestDate = "";
    /**
     * Last cookie string built by launchPlayerIntent. setCrashlyticsKeys only reports whether it
     * is non-empty, and it runs from onCreateView, before any launch on a new instance.
     */
    String cookieString = "";
    /**
     * Set to 0 when DownloadTask starts and again after a transfer. A value of 1 ends the write
     * loop right after the current buffer has been written.
     */
    private int cancelFlag = 0;
    /**
     * Holds the failure text with the HTTP status when DownloadTask gets neither 200 nor 206.
     */
    public String errorMessage = "";
    /**
     * Checksum strings of the items queued for download, joined by :::::. downloadAt builds it up
     * and hands it to openDownloadPlayer after the last item.
     */
    public String urlQueue = "";
    /**
     * Cleared by DownloadTask after each run, before the file is closed.
     */
    public String statusMessage = "";
    /**
     * Set to 1 after each buffer DownloadTask writes, and back to 0 when cancelFlag stops the
     * loop.
     */
    private int writingFlag = 0;
    /**
     * Video URL from the last allowed key 15 result, with its escaped slashes undone. The Later
     * button of showResumeDialog clears it.
     */
    public String vodUrl = "";
    /**
     * Singleton HTTP session. Its cookies are copied into the WebView CookieManager and into the
     * cookie strings sent to the player and the LMS.
     */
    HttpHelper sessionManager = HttpHelper.getInstance();

    /**
     * Starts the streaming player for a lecture item. The session cookies become one string, and
     * the URI uses the play scheme and the allive host with site id 72, the caller's data and an
     * info URL. That URI is parsed into an intent limited to this app's own package. If no
     * activity matches or parsing fails, the error is only printed, and the play data receiver is
     * registered either way.
     */
    private void launchPlayerIntent(String data) {
        Intent zoneIntent;
        cookieManager = CookieManager.getInstance();
        List<Cookie> cookies = sessionManager.getCookies();
        String first = "kgeduone=1";
        // Each domain is given "kgeduone=1" and its own pair, while the cookie string grows with
        // each cookie. Cookies a=1 then b=2 give "kgeduone=1;a=1" and then "kgeduone=1;a=1;b=2".
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            first = first + ";" + cookie.name() + "=" + cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            AppUtils.log("cookiestring:" + first);
            // Flushing after every cookie and once more after the loop means the store is written
            // even when the session has no cookies.
            cookieManager.getInstance().flush();
        }
        // Kept on the fragment so setCrashlyticsKeys can report whether a cookie string exists.
        cookieString = first;
        cookieManager.getInstance().flush();
        String schem = getString(R.string.play_scheme);
        String host = getString(R.string.allive_host);
        // appendQueryParameter percent-encodes each value, so the cookie string kgeduone=1;a=1
        // travels as kgeduone%3D1%3Ba%3D1.
        Uri.Builder builder = new Uri.Builder()
                .scheme(schem)
                .authority(host)
                .appendQueryParameter("site-id", "72")
                .appendQueryParameter("cookie", first)
                .appendQueryParameter("data", data);
        // The info URL base depends on AppConfig.serverType: 1 uses mobileBaseUrl, anything else
        // uses mtongBaseUrl.
        builder.appendQueryParameter("info-url", (AppConfig.serverType == 1 ? AppConfig2.mobileBaseUrl : AppConfig2.mtongBaseUrl) + "api/supplement/zoneplay_supplement.vodplayer_ver1.asp");
        Logger.log(builder.toString());
        try {
            // With URI_INTENT_SCHEME, a URI that does not start with intent: becomes a plain
            // ACTION_VIEW intent whose data is that URI.
            zoneIntent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            zoneIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // The browser application id extra carries this app's package name, and setPackage
            // limits resolution to activities of this package.
            zoneIntent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
            zoneIntent.setPackage(getActivity().getPackageName());
            startActivity(zoneIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Registered after startActivity so the receiver is in place while the player runs;
        // registerPlayDataReceiver drops any earlier one first.
        registerPlayDataReceiver();
    }


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private DownloadTask mDownloadTask;
    @SuppressLint("StaticFieldLeak")
    
    private static LectureDownloadFragment instance = null;

    /**
     * Lazily creates one shared instance and then returns it. It is built without arguments, so
     * onCreate skips the argument block and lectureSeq, reqSeq and requestDate keep 0, 0 and the
     * empty string.
     */
    public static LectureDownloadFragment getInstance() {
        if (instance == null)
            instance = new LectureDownloadFragment();

        return instance;
    }

    /**
     * Records the first visible row and its top offset so the key 13 branch of onResult can
     * restore the list with setSelectionFromTop after rebuilding it. With an empty list
     * getChildAt(0) is null and the offset becomes 0.
     */
    private void saveScrollPosition() {
        this.scrollPosition = this.listView.getFirstVisiblePosition();
        View listItem = listView.getChildAt(0);
        if (listItem != null) {
            this.scrollOffset = listItem.getTop();
        } else {
            this.scrollOffset = 0;
        }
        Object builder = new StringBuilder();
        ((StringBuilder) builder).append("");
        ((StringBuilder) builder).append(this.scrollPosition);
        ((StringBuilder) builder).append(",");
        ((StringBuilder) builder).append(this.scrollOffset);
    }

    /**
     * Returns local midnight of the current day in epoch seconds. At 14:30 the calendar is set
     * back to 00:00:00.000 of the same date, and the milliseconds are divided by 1000.
     */
    private long getTodayStartSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * Checks the DRM certificate stored for a downloaded file. A missing certificate counts as
     * invalid. Otherwise the file is valid while its updateTime, compared as epoch seconds, lies
     * after today's midnight; an updateTime equal to midnight is already invalid because the
     * comparison is strict.
     */
    private boolean isLicenseValid(String contentPath) {
        LibZoneDRM zoneDRM = new LibZoneDRM(getContext());
        TimestampFormatter timestamp = zoneDRM.loadCertificate(contentPath);

        if (timestamp == null) {
            return false;
        }

        return getTodayStartSeconds() < timestamp.updateTime;
    }

    /**
     * Stores only param1 and param2. onCreate also reads lecture_seq, req_date and req_seq, which
     * fall back to 0, the empty string and 0 unless the caller adds them to the arguments.
     */
    public static LectureDownloadFragment newInstance(String param1, String param2) {
        LectureDownloadFragment fragment = new LectureDownloadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the player on a finished download. The ContentInfo fields, its optional subtitle,
     * bookmark and index lists, the media location and the cookie string are packed into one JSON
     * object. That object is URL-encoded and set as the whole query of a URI on the play scheme
     * and the second host. If no activity accepts the intent, the market page built from
     * market_base_url is opened instead.
     */
    private void openPlayerWithData(ContentInfo contentInfo, String mrlUrl, String cookieString) {

        Intent zoneIntent = null;
        // getString, getResources and getActivity below need the fragment to be attached, so a
        // detached fragment returns without doing anything.
        if (!isAdded()) return;

        JSONObject data = new JSONObject();
        String jsonData = null;
        try {

            data.put("code", "1");
            data.put("site-id", contentInfo.contentId);
            data.put("user-id", contentInfo.contentPath);
            data.put("course-id", contentInfo.language);
            data.put("lecture-id", contentInfo.saveDir);
            data.put("cookie", cookieString);
            data.put("mrl", mrlUrl);
            data.put("play-title", contentInfo.savePath);

            // Each list key is written only when its list has entries, so an empty or null list
            // leaves the key out instead of sending an empty array.
            if (contentInfo.pages != null && contentInfo.pages.size() > 0) {
                JSONArray subtitleList = new JSONArray();
                for (RecordInfo recordInfo : contentInfo.pages) {
                    JSONObject subtitle = new JSONObject();
                    subtitle.put("subtitles-url", recordInfo.url);
                    subtitle.put("subtitles-path", recordInfo.path);
                    subtitle.put("subtitles-charset", recordInfo.summary);
                    subtitleList.put(subtitle);
                }
                data.put("subtitles-list", subtitleList);
            }
            data.put("lms-url", contentInfo.extraInfo);
            data.put("lms-time", contentInfo.shareUrl);
            data.put("play-cur-time", contentInfo.tag);
            data.put("progress-time", contentInfo.sessionKey);

            if (contentInfo.chapters != null && contentInfo.chapters.size() > 0) {
                JSONArray bookmarkList = new JSONArray();
                for (PlaylistItem bookmark : contentInfo.chapters) {
                    JSONObject bookmarkData = new JSONObject();
                    bookmarkData.put("title", bookmark.name);
                    bookmarkData.put("time", bookmark.url);
                    bookmarkList.put(bookmarkData);
                }
                data.put("bookmark-list", bookmarkList);
            }

            if (contentInfo.files != null && contentInfo.files.size() > 0) {
                JSONArray indexList = new JSONArray();
                for (NamedPlaylistItem index : contentInfo.files) {
                    JSONObject indexData = new JSONObject();
                    indexData.put("title", index.name);
                    indexData.put("start-time", index.url);
                    indexData.put("end-time", index.extra);
                    indexList.put(indexData);
                }
                data.put("index-list", indexList);
            }
            data.put("ext-info", contentInfo.description);
            data.put("tcd", contentInfo.md5);
            data.put("drm-url", contentInfo.version);
            data.put("drm-time", contentInfo.releaseDate);
            data.put("file-id", contentInfo.status);

            // URLEncoder uses form encoding, so the JSON {"a":"b c"} becomes
            // %7B%22a%22%3A%22b+c%22%7D. If building or encoding throws, jsonData stays null and
            // the URI is built with no query.
            jsonData = URLEncoder.encode(data.toString(), "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Uri.Builder uriBuilder = new Uri.Builder();
        String url = null;
        uriBuilder.scheme(getString(R.string.play_scheme))
                .authority(getString(R.string.allive_host2))
                .encodedQuery(jsonData);

        Uri uri = uriBuilder.build();

        try {
            url = uri.toString();
            zoneIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // zoneIntent stays null when parseUri fails, and then nothing is started.
        if (zoneIntent != null) {
            try {
                zoneIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                zoneIntent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
                zoneIntent.setPackage(getActivity().getPackageName());
                startActivity(zoneIntent);
            } catch (ActivityNotFoundException e) {
                // player not installed: open its store page instead
                Uri market = Uri.parse(getResources().getString(R.string.market_base_url) + zoneIntent.getPackage());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, market);
                startActivity(marketIntent);
            }
        }
    }

    /**
     * Prepares a download instead of playback. It builds the same cookie string and query as
     * launchPlayerIntent, but with the array host and the download-array info URL. The parsed
     * intent goes to DownloadFragment in a Bundle under the key intent and is not started here.
     * cookieString is not updated here, and a parse failure puts a null intent into the Bundle.
     */
    private void openDownloadPlayer(String data) {

        Intent zoneIntent;
        cookieManager = CookieManager.getInstance();
        List<Cookie> cookies = sessionManager.getCookies();
        String first = "kgeduone=1";
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            first = first + ";" + cookie.name() + "=" + cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            AppUtils.log("cookiestring:" + first);
            cookieManager.getInstance().flush();
        }
        cookieManager.getInstance().flush();
        String schem = getString(R.string.play_scheme);
        String host = getString(R.string.alivearray_host);
        Uri.Builder builder = new Uri.Builder()
                .scheme(schem)
                .authority(host)
                .appendQueryParameter("site-id", "72")
                .appendQueryParameter("cookie", first)
                .appendQueryParameter("data", data);
        builder.appendQueryParameter("info-url", (AppConfig.serverType == 1 ? AppConfig2.mobileBaseUrl : AppConfig2.mtongBaseUrl) + "api/supplement/zoneplay_supplement.voddownarray_ver1.asp");
        Logger.log(builder.toString());
        try {
            zoneIntent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            zoneIntent = null;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", zoneIntent);
        DownloadFragment.newInstance(bundle).reloadData();
    }

    /**
     * Sets the player preferences before any player is started from this fragment. It also reads
     * the lecture identifiers that key the download store and the local table.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 스크린 캡쳐 방지
        PlayerPrefs.setAllowCapture(getActivity().getApplicationContext(), false);
        PlayerPrefs.setDebug(getContext(), false);
        PlayerPrefs.setUseBrightness(getContext(), true);
        PlayerPrefs.setDeveloperMode(true);
        PlayerPrefs.setSubtitlesMenuType(getContext(), 0);

        CookieSyncManager.getInstance();
        CookieSyncManager.createInstance(getActivity());
        // Missing keys give defaults: 0 for the ints and "" for req_date, matching the initial
        // value.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            lectureSeq = getArguments().getInt("lecture_seq");
            requestDate = getArguments().getString("req_date", "");
            reqSeq = getArguments().getInt("req_seq");
        }
    }

    /**
     * Deletes one finished download. The course id is reqSeq, the letter b and lectureSeq (reqSeq
     * 3 and lectureSeq 5 give 3b5), and the content id is seq as text. For a finished ContentInfo,
     * the file at its checksum path is removed and then its record. When only a MediaInfo exists
     * the item is still downloading and nothing is deleted; with neither, a nothing-to-delete
     * toast appears.
     */
    void deleteLecture(String params, int seq) {
        ContentInfo contentInfo = DownloadDatabase.getInstance(getContext()).findContentInfo("72", String.valueOf(reqSeq + "b" + lectureSeq), String.valueOf(seq));
        if (contentInfo != null) {
            StorageManager2.getInstance(getActivity()).deletePath(contentInfo.checksum);
            DownloadDatabase.getInstance(getContext()).deleteContent("72", String.valueOf(reqSeq + "b" + lectureSeq), String.valueOf(seq));
            Logger.showToast(this.getContext(), "선택한 강의가 삭제 되었습니다.");
        } else if (DownloadDatabase.getInstance(getContext()).findMedia("72", String.valueOf(reqSeq + "b" + lectureSeq), String.valueOf(seq)) != null) {
            Logger.showToast(this.getContext(), "이미 다운로드 진행 중인 강의 입니다.");
        } else {
            Logger.showToast(this.getContext(), "삭제 대상이 없습니다.");
        }
    }

    /**
     * Plays an item from a local copy when the download store holds a finished one, and streams it
     * through launchPlayerIntent otherwise. A local copy needs the storage holding the file to be
     * available. DRM files (flag above 0) also need a certificate that is still valid.
     */
    void playOrDownload(String data, int index) {
        cookieManager = CookieManager.getInstance();
        List<Cookie> cookies = sessionManager.getCookies();
        String first = "kgeduone=1";
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            first = first + ";" + cookie.name() + "=" + cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            AppUtils.log("cookiestring:" + first);
            cookieManager.getInstance().flush();
        }
        cookieManager.getInstance().flush();

        ContentInfo contentInfo = DownloadDatabase.getInstance(getContext()).findContentInfo("72", String.valueOf(reqSeq + "b" + lectureSeq), String.valueOf(index));
        if (contentInfo == null) {
            launchPlayerIntent(data);
        } else {
            // Picks the root that contains the stored file path: the external root when the
            // checksum path includes it, and the internal root otherwise.
            String savePath = StringUtils.containsText(contentInfo.checksum, StorageManager2.getInstance(getContext()).externalRoot) ? StorageManager2.getInstance(getContext()).externalRoot : StorageManager2.getInstance(getContext()).internalRoot;

            if (!StorageManager2.getInstance(getContext()).isLargeStorage(savePath)) {
                Logger.showToast(this.getContext(), "sd 카드 없음");
                return;
            }

            // The expiry check only blocks DRM files, so a file with flag 0 plays even without a
            // valid certificate.
            if (!isLicenseValid(contentInfo.checksum) && contentInfo.flag > 0) {
                Logger.showToast(getContext(), "유효 기간 만료");
                return;
            }

            if (contentInfo.flag > 0) {
                openPlayerWithData(contentInfo, "http://localhost:" + ZonePlayerApplication.drmVersion + contentInfo.checksum, first);
            } else {
                openPlayerWithData(contentInfo, "file://" + contentInfo.checksum, first);
            }
        }

    }

    /**
     * Inflates the list, creates the ApiService that onResume uses and binds the buttons to
     * onClick. It builds the adapter over the shared DataLists.listFour with the lecture
     * identifiers; the key 13 result fills the list later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_download3, container, false);
        contentAdapter = new ApiService();
        context5 = getActivity();
        resultListener = this;

        loadUserData();

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.recyclerViewBackground);

        setCrashlyticsKeys();

        listAdapter = new DownloadListAdapter(context5, DataLists.listFour, AppConfig.mno, lectureSeq, requestDate, reqSeq, this);
        listView = (ListView) rootView.findViewById(R.id.listView);
        selectionBar = (LinearLayout) rootView.findViewById(R.id.selection_bar);
        selectAllButton = (ImageButton) rootView.findViewById(R.id.select_all_button);
        deleteButton = (ImageButton) rootView.findViewById(R.id.delete_button);
        downloadButton = (ImageButton) rootView.findViewById(R.id.download_button);
        pendingItems = new ArrayList<LectureItem>();

        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // The row at position is read straight from DataLists.listFour, so the adapter must show
        // that list in the same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LectureItem item = DataLists.listFour.get(position);
                // The adapter stores each row's CheckBox as a view tag under this id; edit
                // mode reads it without a null check.
                final CheckBox checkBox = (CheckBox) view.getTag(R.id.item_checkbox);
                AppUtils.log("click:" + position);
                // Play key of the item: reqSeq, lectureSeq, contentSeq and codeValue, each
                // followed by a semicolon. reqSeq 3, lectureSeq 5 and contentSeq 7 give 3;5;7;1;,
                // with a trailing semicolon that the download key built in downloadAt does not
                // have.
                final String checksumString = String.valueOf(reqSeq) + ";" + String.valueOf(lectureSeq)
                        + ";" + String.valueOf(item.getContentSeq()) + ";"
                        + codeValue + ";";
                // Only items with status Y can be selected or played; any other status shows the
                // not-yet-available message.
                if (item.getStatus().equals("Y")) {
                    if (editMode) {
                        // In edit mode a tap toggles the row's checkbox and the item flag together
                        // and moves selectedCount by one.
                        checkBox.setChecked(!checkBox.isChecked());
                        item.setChecked(checkBox.isChecked());
                        updateButtonState(checkBox.isChecked());
                    } else {
                        currentItem = item;
                        scrollPosition = position;
                        saveScrollPosition();
                        // loadAllowed lets one launch through per resume. onResume sets it back to
                        // true, so further taps before leaving the screen are ignored.
                        if (loadAllowed) {
                            loadAllowed = false;
                            // fetchRecords only starts an asynchronous load, so the play-record
                            // sync in its callback may run after the player has been launched.
                            fetchRecords();
                            launchPlayerIntent(checksumString);
                        }
                    }
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.lecture_notyet));
                }
            }
        });
        return rootView;
    }

    /**
     * Shows the first finished download for lectureSeq and index, in ascending order, as a toast.
     * The course id here is lectureSeq alone, not the reqSeq-b-lectureSeq form used elsewhere.
     */
    void showFirstResult(String data, int index) {
        ArrayList<ContentInfo> list = DownloadDatabase.getInstance(getContext()).queryList("72", String.valueOf(lectureSeq), String.valueOf(index), DownloadDatabase.SortOrder.ASC);
        if (list != null && list.size() > 0) {
            Logger.showToast(this.getContext(), list.get(0).toString(), Toast.LENGTH_LONG);
        } else {
            Logger.showToast(this.getContext(), "결과 없음");
        }
    }

    /**
     * Unregisters the play data receiver while the activity is still available and clears the
     * field. A later registerPlayDataReceiver then does not unregister it a second time.
     */
    @Override
    public void onDestroyView() {
        if (this.playDataReceiver != null) {
            getActivity().unregisterReceiver(playDataReceiver);
            this.playDataReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Ends a selection pass by unchecking every item, emptying the queue, zeroing currentIndex and
     * selectedCount, closing any progress dialog and letting the screen turn off again. The
     * per-item updateButtonState(false) calls also disable the buttons once the count reaches 0.
     */
    public void resetSelection() {
        for (LectureItem item : DataLists.listFour) {
            item.setChecked(false);
            updateButtonState(false);
        }
        listAdapter.notifyDataSetChanged();
        pendingItems.clear();
        currentIndex = 0;
        selectedCount = 0;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Keeps selectedCount equal to the number of checked items and enables delete and download
     * only while it is above 0. Decrements stop at 0: three checks and one uncheck leave 2 with
     * the buttons enabled, and an uncheck at 0 leaves 0.
     */
    public void updateButtonState(boolean add) {
        if (add == true) {
            ++selectedCount;
        } else {
            if(selectedCount > 0)--selectedCount;
        }

        if (selectedCount == 0) {
            deleteButton.setEnabled(false);
            deleteButton.setClickable(false);

            downloadButton.setEnabled(false);
            downloadButton.setClickable(false);
        } else {
            deleteButton.setEnabled(true);
            deleteButton.setClickable(true);

            downloadButton.setEnabled(true);
            downloadButton.setClickable(true);
        }
    }

    /**
     * Removes the downloaded mp4 named tilefname from the app data folder on external storage and
     * resets its table rows. When storage is not mounted the folder part is empty, so the name is
     * resolved as a relative path. The DownloadDatabase lookup and delete use the fixed ids shown,
     * independent of tilefname and seq.
     */
    public void deleteLocalFile(String tilefname, int seq) {
        File del_file;

        String state = Environment.getExternalStorageState();

        String dirPath = "/Android/data/" + getActivity().getApplicationContext().getPackageName() + "/data/";
        String filePath = "";
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + dirPath;
        }
        AppUtils.log("delfile exist:" + filePath + tilefname);
        del_file = new File(filePath + tilefname);

        ContentInfo contentInfo = DownloadDatabase.getInstance(getContext()).findContentInfo("72", "kg-sample-course", "0006");
        if (contentInfo != null) {
            StorageManager2.getInstance(getActivity()).deletePath(contentInfo.checksum);
            DownloadDatabase.getInstance(getContext()).deleteContent("72", "kg-sample-course", "0006");
            Logger.showToast(this.getContext(), "선택하신 강의가 삭제 되었습니다.");
        } else {
            Logger.showToast(this.getContext(), "삭제 대상이 없습니다.");
        }

        // The table is updated only when the file existed as a regular file and delete succeeded.
        if (del_file.isFile()) {
            if (del_file.exists()) {
                if (del_file.delete()) {
                    databaseHelper = new DatabaseHelper(getActivity(), "UserInfo.db");
                    database11 = databaseHelper.getReadableDatabase();
                    ContentValues contents = new ContentValues();

                    contents.clear();
                    contents.put("isdown", 0);
                    contents.put("filepath", "");

                    // Every row whose filepath equals tilefname is reset to isdown 0 with an empty
                    // filepath, and the log shows how many rows changed.
                    int res = database11.update("supplecture_detail", contents, "filepath=?", new String[]{tilefname});
                    AppUtils.log("update:" + res);
                    database11.close();
                    // After a deletion every item in the list, not only the deleted one, gets
                    // download state 0 until the next key 13 result reloads the states.
                    for (LectureItem item : DataLists.listFour) {
                        item.setDownloadState(0);
                    }
                }
            }
        }
    }

    /**
     * Asks whether to play after a finished download. The play button only dismisses the dialog,
     * and the later button clears vodUrl.
     */
    public void showResumeDialog(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("파일 다운로드가 완료되었습니다.\n지금 재생하시겠습니까?")
                .setPositiveButton("재생하기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("나중에", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        vodUrl = "";
                    }
                });

        builder.show();
    }

    /**
     * Tags crash reports with the user id, the Wi-Fi state, whether a cookie string exists, the
     * mno, fixed version and mode values, the device brand and model, and this class name.
     */
    public void setCrashlyticsKeys() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(AppConfig.userId);
        crashlytics.setCustomKey("userid", AppConfig.userId);
        crashlytics.setCustomKey("WIFI_check", AppUtils.isWifiConnected(context5));
        crashlytics.setCustomKey("Cookie", !cookieString.isEmpty());
        crashlytics.setCustomKey("MNO", AppConfig.mno);
        crashlytics.setCustomKey("Version", 244);
        crashlytics.setCustomKey("Mode", "release");
        crashlytics.setCustomKey("Build", Build.BRAND);
        crashlytics.setCustomKey("Model", Build.MODEL);
        crashlytics.setCustomKey("now_class", getClass().getSimpleName().trim());
    }

    /**
     * Dispatches ApiService results by key: 13 fills and mirrors the lecture list, 14 reports
     * whether an item may be played, and 15 carries a video URL for download progress. A null
     * result on 14 or 15 means the request failed.
     */
    @Override
    public void onResult(int key, Object result) {
        AppUtils.log("Login result    :   " + result);

        switch (key) {
            case 13:
                if (result != null) {
                    new StringBuilder().append("보즈아:").append(DataLists.listFour.size());
                    // The unchecked cast requires the key 13 request to deliver a
                    // List<ScheduleItem>.
                    List<ScheduleItem> items = (List<ScheduleItem>) result;
                    // The empty check below reads DataLists.listFour after caching, so what the
                    // list shows depends on what cacheScheduleList leaves in it.
                    CacheFiller.cacheScheduleList(items);
                    if (DataLists.listFour.size() <= 0) {
                        AppUtils.showToast(getActivity(), "수강중인 강의가 없습니다.");
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        // A writable handle is opened for this pass and closed after the loop; the
                        // empty branch never opens one.
                        databaseHelper = new DatabaseHelper(context5, "UserInfo.db");
                        database11 = databaseHelper.getWritableDatabase();
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        ContentValues contents = new ContentValues();

                        for (LectureItem data : DataLists.listFour) {

                            contents.clear();
                            contents.put("content_seq", data.getContentSeq());
                            contents.put("content_title", data.getTitle());
                            contents.put("lecture_seq", lectureSeq);
                            contents.put("mem_seq", AppConfig.mno);
                            contents.put("req_date", requestDate);
                            new StringBuilder().append("req_date=").append(requestDate);
                            contents.put("content_per", data.getPercent());
                            contents.put("content_time_m", data.getTotalTime());
                            contents.put("last_seek_pos", data.getLastPosition());
                            ContentInfo contentInfo = DownloadDatabase.getInstance(getContext()).findContentInfo("72", String.valueOf(reqSeq + "b" + lectureSeq), String.valueOf(data.getContentSeq()));
                            if (contentInfo != null) contents.put("isdown", 1);

                            // Upsert keyed by mem_seq, lecture_seq, content_seq and req_date:
                            // update first, and insert when no row matched. Progress fields are
                            // refreshed; isdown becomes 1 once the download store holds the finished
                            // record (the download box lists such rows), else isdown and filepath
                            // keep their stored values.
                            int res = database11.update("supplecture_detail", contents, "mem_seq=? and lecture_seq=? and content_seq=? and req_date=?", new String[]{AppConfig.mno, String.valueOf(lectureSeq), String.valueOf(data.getContentSeq()), requestDate});
                            AppUtils.log("update:" + res);
                            if (res == 0) {
                                database11.insert("supplecture_detail", "", contents);
                            }

                            // Reading the row back gives its stored isdown and filepath, so an
                            // item downloaded earlier keeps state 1 and its file name even when
                            // this pass did not set isdown.
                            Cursor cursor = database11.query("supplecture_detail", new String[]{"isdown", "filepath"}, "mem_seq=? and lecture_seq=? and content_seq=? and req_date=?", new String[]{AppConfig.mno, String.valueOf(lectureSeq), String.valueOf(data.getContentSeq()), requestDate}, null, null, null);
                            String path = "";
                            try {
                                new StringBuilder().append("db count=").append(cursor.getCount());
                                if (cursor.getCount() != 0) {
                                    cursor.moveToFirst();
                                    data.setDownloadState(cursor.getInt(0));
                                    path = cursor.getString(1);
                                    data.setFilePath(path);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cursor.close();

                            // A finished record in the download store overrides a table value of
                            // 0.
                            if (contentInfo != null) data.setDownloadState(1);
                        }

                        listAdapter.setItems(DataLists.listFour);
                        listView.setAdapter(listAdapter);
                        // setAdapter resets the list to the top, so the saved row and offset are
                        // restored afterwards.
                        listView.setSelectionFromTop(scrollPosition, scrollOffset);
                        database11.close();
                    }
                }

                break;
            case 14:
                if (result != null) {
                    LectureAbility ability = (LectureAbility) result;
                    if (ability.lectureAble.equals("True")) {
                        if (currentItem.getState() == 0 || AppUtils.isWifiConnected(getActivity()) || currentItem.getState() != 0) {
                            break;
                        }
                        AppUtils.showDialog(getActivity(), getString(R.string.caution3), getString(R.string.wifi_con_message),
                                "확인", "취소",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    } else {
                        // A refusal shows the server's message with only a confirm button.
                        AppUtils.showDialog(getActivity(), "재생 안내", ability.lectureMessage,
                                "확인", null, null, null);
                    }
                } else {
                    // The network error is shown only when a progress dialog exists; otherwise a
                    // failed request is silent.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        AppUtils.showError(getActivity(), getResources().getString(R.string.check_network));
                    }
                }
                break;
            case 15:
                if (result != null) {
                    LectureAbility ability = (LectureAbility) result;
                    if (ability.lectureAble.equals("True")) {
                        String sn;
                        sn = ability.lectureUrl.replace("\\/", "/");
                        new StringBuilder().append("vodUrl=").append(sn);
                        vodUrl = sn;

                        // The progress views are updated only when no progress dialog is set and
                        // the progress bar exists. The count text shows currentIndex over the
                        // queue size, such as 2 of 5.
                        if (progressDialog == null && progressBar != null) {
                            totalProgressBar.setProgress(currentIndex);
                            totalCountText.setText("전체 ( " + currentIndex + "/" + pendingItems.size() + " )");
                            titleText.setText(lectureTitle);
                        }
                    } else {
                        // A refusal shows the server message and closes any progress dialog.
                        AppUtils.showToast(getActivity(), ability.lectureMessage);
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        AppUtils.showError(getActivity(), getResources().getString(R.string.check_network));
                    }
                }
                break;
        }

    }

    /**
     * Keeps one receiver for action_receive_play_data by unregistering an earlier one before
     * creating the new one. The receiver only logs the data_latest_play extra. On API 33 and
     * above, RECEIVER_NOT_EXPORTED limits it to broadcasts from this app and the system.
     */
    public void registerPlayDataReceiver() {
        if (playDataReceiver != null) {
            getActivity().unregisterReceiver(playDataReceiver);
            playDataReceiver = null;
        }

        playDataReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Logger.log("playDataReceiver: " + intent.getStringExtra("data_latest_play"));
                intent.getStringExtra("data_latest_play");

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_receive_play_data");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(this.playDataReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(this.playDataReceiver, filter);
        }
    }

    /**
     * Runs a selection pass over the checked items. With mode true it queues the items that still
     * need downloading and starts downloadAt at index 0. With mode false it deletes each checked
     * item's local file and download-store record and then resets the selection.
     */
    public void downloadSelected(final boolean mode) {
        pendingItems.clear();
        DataLists.listFour.size();
        for (final LectureItem item : DataLists.listFour) {
            if (item.isChecked()) {
                try {

                    final SQLiteDatabase db = new DatabaseHelper(getActivity(), "UserInfo.db").getReadableDatabase();

                    // Counts the rows for this item that the table already marks as downloaded;
                    // the count decides below whether an existing file is queued again.
                    Cursor c = db.rawQuery("select mem_seq from supplecture_detail where mem_seq=? and lecture_seq=? and content_seq=? and req_date=? and isdown>0", new String[]{AppConfig.mno, String.valueOf(lectureSeq), String.valueOf(item.getContentSeq()), requestDate});
                    int ndowloading = c.getCount();
                    c.close();

                    fileName = AppConfig.mno + "_" + lectureSeq + "_" + item.getContentSeq() + ".mp4";
                    String state = Environment.getExternalStorageState();

                    String dirPath = "/Android/data/" + getActivity().getApplicationContext().getPackageName() + "/data/";
                    String filePath = "";
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + dirPath;
                    }
                    AppUtils.log("file exist:" + filePath + fileName);
                    File file = new File(filePath + fileName);
                    new StringBuilder().append("filepath=").append(fileName).append("&file.exists=").append(file.exists()).append("&ndowloading=").append(ndowloading).append("333333333");
                    // queue items whose file is missing, or present but not recorded as downloaded
                    if (!file.isFile() && !file.exists() || file.isFile() && file.exists() && ndowloading == 0) {
                        // Because && binds tighter than ||, an absent path is queued and a regular
                        // file is queued only when no row marks it downloaded. A directory at the
                        // path is never queued.
                        pendingItems.add(item);
                        item.setDownloadState(0);
                        AppUtils.log("item:" + item.getContentSeq());
                    }

                    // The database is opened and closed once per checked item; an exception inside
                    // the try skips the close.
                    if (db.isOpen()) {
                        db.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Only a non-empty queue starts a run, and the index and URL queue are reset first. With
        // nothing queued the selection stays as it is.
        if (mode) {
            if (pendingItems.size() > 0) {
                currentIndex = 0;
                urlQueue = "";
                downloadAt(0);
            }
        } else {
            for (final LectureItem item : DataLists.listFour) {
                // Each checked item shows up to two toasts, one from deleteLocalFile and one from
                // deleteLecture.
                if (item.isChecked()) {
                    fileName = AppConfig.mno + "_" + lectureSeq + "_" + item.getContentSeq() + ".mp4";
                    String state = Environment.getExternalStorageState();

                    String dirPath = "/Android/data/" + getActivity().getApplicationContext().getPackageName() + "/data/";
                    String filePath = "";
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + dirPath;
                    }
                    AppUtils.log("del1file exist:" + filePath + fileName);
                    new File(filePath + fileName);

                    deleteLocalFile(fileName, item.getContentSeq());
                    // Delete key with no trailing semicolon, such as 3;5;7;1. deleteLecture
                    // receives it but looks the item up by ids.
                    String ccd = String.valueOf(reqSeq) + ";" + String.valueOf(lectureSeq)
                            + ";" + String.valueOf(item.getContentSeq()) + ";"
                            + codeValue;
                    deleteLecture(ccd, item.getContentSeq());
                }
            }
            resetSelection();
        }
    }

    /**
     * Requests attendance data on every resume; the answer reaches onResult through the listener
     * set in onCreateView. loadAllowed is reopened so one tap may launch the player again.
     */
    @Override
    public void onResume() {
        contentAdapter.requestAttendance(AppConfig.mno,
                String.valueOf(lectureSeq),
                String.valueOf(requestDate),
                context5,
                resultListener);
        loadAllowed = true;
        CookieManager.getInstance().flush();
        super.onResume();
    }

    /**
     * Called from the DownloadTask background thread, so the widgets are updated on the UI thread.
     * The values are cast to int, so byte counts above 2,147,483,647 wrap.
     */
    public void updateProgress(final long max, final long progress) {

        AppUtils.log("progress:" + progress + "/" + max);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setProgress((int) progress);
                    if (progressText != null)
                        progressText.setText("( " + AppUtils.formatProgress(progress, max) + " )");
                }
            }
        });
    }

    /**
     * Walks pendingItems recursively from currentIndex, one call per item. An item with status Y,
     * downloads left and no entry in the download store is appended to urlQueue. At the last item
     * a non-empty queue goes to openDownloadPlayer and the selection is reset. index only picks
     * the item while the walk advances currentIndex, so callers set currentIndex to index first.
     */
    public void downloadAt(int index) {
        downloading = false;

        final LectureItem item = pendingItems.get(index);
        if (item.getStatus().equals("Y") && item.getDownloadCount() > 0) {
            // Download key without a trailing semicolon: 3;5;7;1 for reqSeq 3, lectureSeq 5 and
            // content 7.
            String checksumString = String.valueOf(reqSeq) + ";" + String.valueOf(lectureSeq)
                    + ";" + String.valueOf(item.getContentSeq()) + ";"
                    + codeValue;

            ContentInfo contentInfo = DownloadDatabase.getInstance(getContext()).findContentInfo("72", String.valueOf(reqSeq + "b" + lectureSeq), String.valueOf(item.getContentSeq()));
            MediaInfo mediaInfo = DownloadDatabase.getInstance(getContext()).findMedia("72", String.valueOf(reqSeq + "b" + lectureSeq), String.valueOf(item.getContentSeq()));

            // A finished ContentInfo and a MediaInfo still in progress both count as already
            // downloaded. Two new items 7 and 9 give the queue 3;5;7;1:::::3;5;9;1.
            if (contentInfo == null && mediaInfo == null) {
                if (this.urlQueue.equals(""))
                    this.urlQueue = checksumString;
                else
                    this.urlQueue = this.urlQueue + ":::::" + checksumString;
            } else {
                Logger.showToast(this.getContext(), R.string.already_download);
            }
        } else if (item.getDownloadCount() <= 0) {
            AppUtils.showToast(getActivity(), "다운로드 횟수를 초과하였습니다.");
        }

        // Recursion depth grows by one for each queued item.
        if (currentIndex < pendingItems.size() - 1) {
            downloadAt(++currentIndex);
        } else {
            if (!this.urlQueue.equals("")) {
                openDownloadPlayer(this.urlQueue);
            }
            resetSelection();
        }
    }

    /**
     * Shows or hides the selection bar, switches the adapter's checkboxes and stores the mode that
     * the list click handler reads.
     */
    public void setEditMode(boolean editMode) {
        if (editMode) {
            selectionBar.setVisibility(View.VISIBLE);
            listAdapter.setSelectable(true);
        } else {
            listAdapter.setSelectable(false);
            selectionBar.setVisibility(View.GONE);
        }

        listAdapter.notifyDataSetChanged();
        this.editMode = editMode;
    }

    /**
     * Handles the selection bar buttons. Select-all toggles selectAllMode: turning it on recounts
     * selectedCount from 0, so four items give 4, and turning it off calls resetSelection to
     * uncheck everything. Delete asks for confirmation before downloadSelected(false). Download
     * asks only when Wi-Fi is not connected and otherwise starts downloadSelected(true) at once.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.select_all_button:
                selectAllMode = !selectAllMode;
                selectedCount = 0;
                AppUtils.log("mode all" + selectAllMode);
                if (selectAllMode) {
                    for (LectureItem item : DataLists.listFour) {
                        item.setChecked(true);
                        updateButtonState(true);
                    }
                    listAdapter.notifyDataSetChanged();
                } else {
                    resetSelection();
                }
                break;

            case R.id.delete_button:
                AppUtils.showDialog(getActivity(), "다운로드 삭제", "삭제하시겠습니까?", "확인", "취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadSelected(false);
                    }
                }, null);
                break;

            case R.id.download_button:
                if (!AppUtils.isWifiConnected(getActivity())) {
                    AppUtils.showDialog(getActivity(), "3G/LTE 다운로드", "다운로드 하시겠습니까?", "확인", "취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadSelected(true);
                        }
                    }, null);
                } else {
                    downloadSelected(true);
                }
                break;
        }
    }

    /**
     * Number of checked items, kept by updateButtonState and reset by resetSelection.
     */
    int selectedCount = 0;
    int pendingCount = 0;
    /**
     * Position in pendingItems of the item that downloadAt or DownloadTask is handling.
     */
    int currentIndex = 0;
    /**
     * First visible list row, with its pixel offset below, restored after the list is rebuilt.
     */
    int scrollPosition = 0;
    int scrollOffset = 0;
    boolean editMode = false;
    boolean selectAllMode = false;

    /**
     * Gate that allows one player launch per resume.
     */
    boolean loadAllowed = true;


    LectureItem currentItem;
    DatabaseHelper databaseHelper;
    /**
     * Shared handle that each method touching UserInfo.db reassigns and closes itself.
     */
    SQLiteDatabase database11;
    int lectureSeq;
    /**
     * Last part of every play and download key.
     */
    String codeValue = "1";
    TextView totalCountText;
    TextView titleText;
    TextView progressText;
    TextView statusText;
    ProgressBar progressBar;
    ProgressBar totalProgressBar;
    /**
     * Current play data receiver, or null; registerPlayDataReceiver and onDestroyView keep at most
     * one registered.
     */
    BroadcastReceiver playDataReceiver;
    private HomeRequestListener homeRequestListener;
    ApiService contentAdapter;
    ArrayList<LectureItem> itemList;
    Context context5;
    ResultCallback resultListener;
    DownloadListAdapter listAdapter;
    ListView listView;
    LinearLayout selectionBar;
    LinearLayout emptyLayout;
    /**
     * content_seq key under which DownloadTask's onPostExecute writes isdown; it defaults to 0.
     */
    int contentSeq;
    int reqSeq;
    ImageButton selectAllButton;
    ImageButton downloadButton;
    ImageButton deleteButton;
    ImageButton playButton;
    /**
     * Checked items left after downloadSelected's filter, in list order, and emptied by
     * resetSelection.
     */
    ArrayList<LectureItem> pendingItems;
    Dialog progressDialog;


    /**
     * Loads records through ContextDownloader and deletes every returned LmsData from LmsDatabase,
     * logging the result of each delete.
     */
    void testListData() {
        new ContextDownloader(getContext()).startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> data) {
                Logger.log(data.toString());
                Logger.showToast(getContext(), data.size());

                for (LmsData item : data) {
                    int ret = LmsDatabase.getInstance(getContext()).delete(item);
                    Logger.log("ret: " + ret);
                }
            }
        });
    }

    /**
     * Deletes only the first record returned; an empty result makes get(0) throw
     * IndexOutOfBoundsException inside the callback.
     */
    void testSingleData() {

        new ContextDownloader(getContext()).startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> data) {
                Logger.log(data.toString());

                int ret = LmsDatabase.getInstance(getContext()).delete(data.get(0));
                Logger.showToast(getContext(), "ret: " + ret);
            }
        });
    }

    /**
     * Shows the MediaInfo stored under the fixed ids, or a no-result toast.
     */
    void testQueryData() {
        MediaInfo mediaInfo = DownloadDatabase.getInstance(getContext()).findMedia("72", "kg-sample-course", "0006");
        if (mediaInfo != null) {
            Logger.showToast(this.getContext(), mediaInfo.toString(), Toast.LENGTH_LONG);
        } else {
            Logger.showToast(this.getContext(), "결과 없음");
        }
    }

    /**
     * Loads records once and then calls syncPlayData, which starts a second load and sends what
     * that load returns.
     */
    void fetchRecords() {
        new ContextDownloader(getContext()).startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> data) {
                Logger.log(data.toString() + "/" + data.size());

                syncPlayData();
            }
        });
    }

    /**
     * Sends each stored play record to its own LMS URL. The session cookies are synced into
     * CookieManager and joined into one string, used both as the cookie header and as the last
     * request argument. Play times, bookmarks and device data go as parameters, with ext-info
     * percent-encoded in EUC-KR. A record is deleted from LmsDatabase only after a reply passes
     * the check below; otherwise it stays for a later sync.
     */
    @SuppressLint("HandlerLeak")
    void syncPlayData() {
        new ContextDownloader(getContext()).startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> data) {
                cookieManager = CookieManager.getInstance();
                List<Cookie> list = sessionManager.getCookies();
                String cookies = "kgeduone=1";
                for (Cookie cookie : list) {
                    cookies = cookies + ";" + cookie.name() + "=" + cookie.value();
                    AppUtils.log(cookies);
                    cookieManager.setCookie(cookie.domain(), "kgeduone=1");
                    cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
                    cookieManager.getInstance().flush();
                }
                cookieManager.getInstance().flush();
                Logger.log(data.toString());
                for (LmsData item : data) {
                    HashMap<String, String> params = new HashMap<>();
                    HashMap<String, String> headers = new HashMap<>();

                    try {
                        params.put("site-id", "72");
                        params.put("user-id", item.getUserId());
                        params.put("course-id", item.getCourseId());
                        params.put("lecture-id", item.getLectureId());
                        // If EUC-KR encoding throws, the parameters after ext-info and the cookie
                        // header are left out, and the request is still sent.
                        params.put("ext-info", URLEncoder.encode(item.getExtInfo(), "EUC-KR"));
                        params.put("duration-time", Integer.toString(item.getDurationTime()));
                        params.put("play-cur-time", Integer.toString(item.getCurrentTime()));
                        params.put("progress-time", Integer.toString(item.getProgressTime()));
                        params.put("normal-time", Integer.toString(item.getNormalTime()));
                        params.put("rate-time", Integer.toString(item.getRateTime()));
                        params.put("bookmark-list", item.getBookmarkList());
                        params.put("device-info", item.getDeviceInfo());
                        params.put("mode", item.getMode());

                        headers.put("cookie", cookies);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    HttpClient.getInstance().requestAsync(new Handler() {
                                                         @Override
                                                         public void handleMessage(Message msg) {
                                                             // Only messages whose arg1 is below 400 and that
                                                             // carry data count as delivered.
                                                             if (msg.arg1 < 400 && msg.getData() != null) {
                                                                 HttpResponseData responseData = msg.getData().getParcelable("http-util.async.result");
                                                                 if (responseData != null) {
                                                                     Logger.log("response:" + responseData.getBodyString());
                                                                     // sent successfully: drop the local record
                                                                     LmsDatabase.getInstance(getContext()).delete(item);
                                                                 }
                                                             }
                                                         }
                                                     },
                            item.getLmsUrl(),
                            headers,
                            params,
                            cookies);
                }

            }
        });
    }

    /**
     * Shows the dialog or toast for a download error code, and must run on the UI thread because
     * it builds dialogs. Code 1000 reports too little free space and 1100 reports a file already
     * downloaded or an unstable connection; both reset the selection on confirm. Code 1200 does
     * nothing. Any other code shows the code, resets the selection and drops the progress dialog
     * reference.
     */
    class ErrorDialogRunnable implements Runnable {

        private int errorCode;

        public ErrorDialogRunnable(int code) {
            this.errorCode = code;
        }

        @Override
        public void run() {
            switch (errorCode) {

                case 1000:
                    AppUtils.showDialog(getActivity(),
                            "다운로드 오류",
                            "남은 여유 공간이 요청한 파일크기 보다 작습니다.",
                            "확인", "null",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetSelection();
                                }
                            },
                            null);

                    break;

                case 1100:
                    AppUtils.showDialog(getActivity(),
                            "다운로드 오류",
                            "이미 다운로드 받은 파일이거나 인터넷이 불안정하여 다운로드가 취소되었습니다.",
                            "확인", null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetSelection();
                                }
                            },
                            null);

                    // Code 1100 also shows the code as a toast in addition to the dialog.
                    AppUtils.showToast(getActivity(), "err:" + errorCode);
                    break;

                case 1200:
                    break;

                default:
                    AppUtils.showToast(getActivity(), "http error code:" + errorCode);
                    resetSelection();
                    progressDialog = null;
                    break;
            }
        }
    }

    /**
     * Downloads one file in the background into the app data folder on external storage, resuming
     * after the bytes already on disk. execute needs at least four strings, the URL first, because
     * all four are read before the connection opens.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        String currentFileName = null;
        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        /**
         * Whole MiB, rounded down, because the long division runs before Math.round: 1,572,864
         * bytes (1.5 MiB) give 1.
         */
        public int bytesToMegabytes(long bytes) {
            return Math.round(bytes / (1024 * 1024));
        }

        @Override
        protected String doInBackground(String... sUrl) {
            cancelFlag = 0;
            // keep the CPU running while the file is being written
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The wake lock is released in the finally block on every path through the try,
            // including cancellation.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            String state = Environment.getExternalStorageState();
            String dirPath = "/Android/data/" + getActivity().getApplicationContext().getPackageName() + "/data/";
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }

                });

                builder.setMessage("저장공간에 파일을 저장할수 없습니다.");
                builder.show();
                return "";
            }
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + dirPath;

            RandomAccessFile ras = null;
            File dir = null;
            long startRange = 0;
            long total = 0;
            boolean transferred = false;
            String result;
            try {
                // A call with fewer than four strings throws here, and the catch turns the
                // exception into the result.
                String secondArg = sUrl[1];
                String thirdArg = sUrl[2];
                String fourthArg = sUrl[3];
                Uri.parse(sUrl[0]);
                currentFileName = fileName;

                HttpURLConnection connection = (HttpURLConnection) new URL(sUrl[0]).openConnection();

                // filePath ends with data/, so cutting five characters leaves the parent:
                // /s/Android/data/pkg/data/ becomes /s/Android/data/pkg/. Each mkdir creates a
                // single level, parent first.
                String path = filePath.substring(0, filePath.length() - 5);
                dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                dir = new File(filePath);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File localPath = new File(dir + "/" + currentFileName);
                if (!localPath.exists()) {
                    localPath.createNewFile();
                }
                ras = new RandomAccessFile(localPath.getAbsolutePath(), "rw");
                // The current file length is the resume point. With 3,000,000 bytes on disk the
                // request sends Range: bytes=3000000- and writing continues at that offset.
                startRange = ras.length();
                // resume after the bytes already on disk
                ras.seek(startRange);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", "Yoondisk_and");
                connection.setRequestProperty("Range", "bytes=" + String.valueOf(startRange) + "-");
                connection.setDoOutput(true);
                // Connect and read each time out after 5000 ms; a timeout surfaces as an exception
                // and becomes the result.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();

                // 200 and 206 both count as success; a 206 carries only the requested range.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    if (startRange > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {// full body returned
                        // Truncating and starting again at 0 keeps the full body from being
                        // appended after the old partial bytes.
                        ras.setLength(0);
                        startRange = 0;
                    }

                    // getContentLength is the length of this response body, so a 206 of 7,000,000
                    // bytes after 3,000,000 on disk gives fullsize 10,000,000. An unknown length
                    // returns -1, which puts fullsize below startRange; then no bytes are read and
                    // the result is still comp.
                    long fullsize = connection.getContentLength() + startRange;

                    InputStream is = connection.getInputStream();
                    byte[] buffer = new byte[1024 * 400];

                    progressBar.setMax((int) fullsize);

                    if (startRange < fullsize) {

                        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                        total = startRange;
                        int lastpercent = 0;
                        int i;
                        while ((i = is.read(buffer)) != -1) {
                            // Cancellation is checked before the bytes just read are counted or
                            // written, and the finally block then returns cancel.
                            if (isCancelled()) {
                                break;
                            }
                            total += i;

                            ras.write(buffer, 0, i);
                            writingFlag = 1;
                            // cancelFlag is read after the write, so the buffer just read stays on
                            // disk for a later resume.
                            if (cancelFlag == 1) {
                                writingFlag = 0;
                                break;
                            }
                            // report progress once per whole megabyte
                            int percent2 = bytesToMegabytes(total);
                            // With 400 KiB reads, several iterations fall in the same MiB. Total
                            // going from 1,000,000 to 1,409,600 crosses 1,048,576 and triggers one
                            // update. lastpercent starts at 0, so a resume past 1 MiB updates on
                            // its first read.
                            if (percent2 != lastpercent) {
                                updateProgress(fullsize, total);
                            }
                            lastpercent = percent2;
                        }
                        // Set whenever the loop ends, including a stop on cancelFlag, so the
                        // result is comp in that case too.
                        transferred = true;
                    }
                    result = "comp";
                } else {
                    // Any other status leaves the partial file untouched and returns the status
                    // line as the result.
                    errorMessage = "alrt " + "해당파일을 다운로드 할 수 없습니다(" + connection.getResponseCode() + ")";
                    downloading = false;
                    result = "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
            } catch (Exception e) {
                // Any exception, including a timeout or a missing argument, becomes the result
                // text, so onPostExecute records isdown 0.
                result = e.toString();
            } finally {
                // Returning from finally replaces any result or exception with cancel; a cancelled
                // AsyncTask calls onCancelled instead of onPostExecute.
                if (isCancelled()) {
                    wakeLock.release();
                    return "cancel";
                }
                statusMessage = "";
                try {
                    if (ras != null) ras.close();
                    // 다운로드 실패한 경우는 받은 파일 삭제
                    if (startRange == 0 && total == 0 && dir != null && currentFileName != null) {
                        new File(dir + "/" + currentFileName).delete();
                    }
                } catch (IOException ignore) {

                }
                wakeLock.release();
            }
            // A transfer that reached the read loop clears cancelFlag for the next task.
            if (transferred) {
                cancelFlag = 0;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Runs on the UI thread with the result. comp marks the row for contentSeq as downloaded
         * with fileName, updates the matching items in DataLists.listTwo, and then moves to the
         * next queued item or resets the selection. Any other result stores isdown 0, and the
         * queue does not advance.
         */
        @Override
        protected void onPostExecute(String result) {
            AppUtils.log("return:" + result);
            databaseHelper = new DatabaseHelper(context, "UserInfo.db");
            database11 = databaseHelper.getWritableDatabase();
            ContentValues contents = new ContentValues();
            contents.clear();
            if (result.equals("comp")) {
                contents.put("isdown", 1);
                contents.put("filepath", fileName);
                int res = database11.update("supplecture_detail", contents, "mem_seq=? and lecture_seq=? and content_seq=? and req_date=?", new String[]{String.valueOf(AppConfig.mno), String.valueOf(lectureSeq), String.valueOf(contentSeq), requestDate});

                AppUtils.log("update:" + res);
                for (LectureData item : DataLists.listTwo) {
                    if (item.getSeq() == contentSeq) {
                        item.setDownloadState(1);
                        item.setFilePath(fileName);
                    }
                }

                AppUtils.log("down cnt:" + currentIndex + "/down list:" + pendingItems.size());
                if (currentIndex < pendingItems.size() - 1) {
                    downloadAt(++currentIndex);
                } else {
                    resetSelection();
                }

            } else {
                contents.put("isdown", 0);
                int res = database11.update("supplecture_detail", contents, "mem_seq=? and lecture_seq=? and content_seq=? and req_date=?", new String[]{AppConfig.mno, String.valueOf(lectureSeq), String.valueOf(contentSeq), requestDate});
                AppUtils.log("update:" + res);
            }
            database11.close();

        }
    }
}
