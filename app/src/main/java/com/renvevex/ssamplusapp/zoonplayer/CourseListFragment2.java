/*
 * Shows the list of downloaded courses for one site, user and course, and lets the user play,
 * delete or reorder them. It also uploads stored learning-progress records. onResume first uploads
 * pending records and copies account cookies into the WebView cookie store. It then reads its
 * parameters from launchIntent's URI query and loads matching rows from DownloadDatabase, sorted
 * by downloadedPages. A click looks up the stored record, checks storage and certificate, and runs
 * PlayCourseTask, which may query a DRM URL before launchPlayer packs the item into JSON and fires
 * a custom-scheme intent. A confirmed delete (dialog code 16) runs RemoveItemTask, and an emptied
 * list calls onHomeRequested to switch tabs.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import app.timestamp.TimestampFormatter;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.zoonplayer.component.ListDividerDecoration;
import com.renvevex.ssamplusapp.zoonplayer.component.ReorderTouchCallback;
import com.renvevex.ssamplusapp.zoonplayer.component.VodListAdapter;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZonePlayerAlertDialog;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZonePlayerProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.data.ContextDownloader;
import kr.ixtevio.lib.zoneplayer.data.LmsData;
import kr.ixtevio.lib.zoneplayer.data.NamedPlaylistItem;
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.data.PlaylistItem;
import kr.ixtevio.lib.zoneplayer.data.RecordInfo;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;
import kr.ixtevio.lib.zoneplayer.gui.download.BaseDownloader;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.LmsDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.StorageManager2;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
import kr.ixtevio.lib.zoneplayer.interfaces.OnProgressListener;
import androidx.recyclerview.widget.ItemTouchHelper;
import kr.ixtevio.lib.zoneplayer.util.HttpClient;
import kr.ixtevio.lib.zoneplayer.util.HttpResponseData;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;
import kr.ixtevio.lib.zoneplayer.widget.CircleImageView;

import net.jalvovia.WebFetcher;

import okhttp3.Cookie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListFragment2 extends Fragment implements HomeRequestListener, PlayerMessageKeys, ZonePlayerConstants, OnProgressListener, VodListAdapter.OnVodActionListener {

    /**
     * One shared instance, reused by obtainInstance and newInstance. The framework may also create
     * instances itself, and those are not stored here.
     */
    @SuppressLint("StaticFieldLeak")
    private static CourseListFragment2 instance;

    private RecyclerView recyclerView;
    private VodListAdapter listAdapter;
    private ItemTouchHelper.Callback swipeCallback;
    private ItemTouchHelper touchHelper;

    private ZonePlayerProgressDialog progressDialog;

    /**
     * Backing list given to the adapter in createView and cleared in onDestroyView; onResume
     * replaces the adapter's contents through updateItems rather than through this list.
     */
    private ArrayList<ContentInfo> courseItems = new ArrayList<>();
    /**
     * Vertical scroll offset saved in onPause and written back at the end of onResume.
     */
    private int scrollPosition = 0;

    /**
     * Supplies the okhttp cookies that syncCookies and saveCookiesAndSendRecords copy into the
     * WebView store and into the cookie header string.
     */
    HttpHelper accountStore = HttpHelper.getInstance();

    /**
     * These six values are read from the launch URI's query in onResume. deleteUrl gates
     * sendDeleteRequest, userId is sent with deletes, and flag is passed on by onHomeRequested.
     */
    private String siteId = null;
    private String userId = null;
    /**
     * Semicolon-joined cookie header built by syncCookies. It is sent by PlayCourseTask, placed
     * into the player JSON, and returned by cookieForUrl.
     */
    private String cookie = null;
    private String courseId = null;
    private String requestUrl = null;
    private String deleteUrl = null;
    private String flag = null;

    CookieManager cookieManager;


    // Comparator
    Comparator<ContentInfo> indexComparator = new Comparator<ContentInfo>() {
        @Override
        public int compare(ContentInfo lhs, ContentInfo rhs) {
            // Sorts by downloadedPages. SaveOrderTask overwrites that field with each item's list
            // position, so sorting by it brings back the saved drag order. The cast boxes the int
            // so compareTo can be used.
            return ((Integer) lhs.downloadedPages).compareTo(rhs.downloadedPages);
        }
    };


    Comparator<ContentInfo> lectureIdComparator = new Comparator<ContentInfo>() {
        @Override
        public int compare(ContentInfo o1, ContentInfo o2) {
            // Compares saveDir with the default-locale Collator, so the order follows locale text
            // rules rather than raw char codes.
            return Collator.getInstance().compare(o1.saveDir, o2.saveDir);
        }
    };

    /**
     * Set in onCreateView; onResume and SaveOrderTask rely on it being non-null.
     */
    private DownloadDatabase downloadManager;
    /**
     * URI intent whose query drives both the header text and the list reload. While it is null the
     * header keeps the layout defaults and onResume does not reload the list.
     */
    private Intent launchIntent = null;

    /**
     * Builds the cookie header by starting from a fixed pair and appending ";name=value" per
     * account cookie. For cookies a=1 and b=2 it yields the fixed pair followed by ";a=1;b=2".
     * Each cookie's domain also gets the fixed pair and its own pair in the WebView store, flushed
     * per cookie. The field is replaced only after the loop finishes.
     */
    private void syncCookies(){
        cookieManager = CookieManager.getInstance();
        List<Cookie> cookies = accountStore.getCookies();
        String tmpWebviewCookie = "kgeduone=1";
        for (int i = 0; i < cookies.size(); i++) {
            Cookie item = cookies.get(i);
            tmpWebviewCookie += ";"+item.name()+"="+item.value();
            cookieManager.setCookie(item.domain(), "kgeduone=1");
            cookieManager.setCookie(item.domain(), item.name()+"="+item.value());
            CookieManager.getInstance().flush();
        }
        // Starts the legacy CookieSyncManager sync alongside the flushes above.
        CookieSyncManager.getInstance().startSync();
        cookie = tmpWebviewCookie;

    }

    /**
     * 에러 다이얼로그
     */
    private void showErrorDialog(String message) {
        // Dialogs need the activity's fragment manager, so nothing is shown once the fragment is
        // detached.
        if(getActivity()==null) return;

        DialogFragment resultDialog;
        // Blank or null server messages fall back to the generic server-response error text; both
        // branches use dialog code 21.
        if (StringUtils.hasText(message))
            resultDialog = ZonePlayerAlertDialog.newInstanceWithMessage(21, 0, message, this);
        else
            resultDialog = ZonePlayerAlertDialog.newInstanceWithMessage(21, 0, getActivity().getResources().getString(R.string.zoneplayer_msg_server_response_error), this);
        resultDialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    private void showLicenseDialog() {
        if(getActivity()==null) return;
        // Code 20 is the certificate dialog. onProgress reacts only to code 16, so its buttons
        // trigger no action in this class.
        DialogFragment dialog = ZonePlayerAlertDialog.newInstanceWithListener(20, this);
        dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }


    /**
     * 콘텐츠 다운로드 관련 다이얼로그
     */
    private void showDownloadDialog() {
        if(getActivity()==null) return;
        // Code 25 is shown by startPlayback when the storage check fails.
        DialogFragment progressDialog = ZonePlayerAlertDialog.newInstanceWithListener(25, this);
        progressDialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    private void showProgressDialog() {
        if(getActivity()==null) return;

        // The reference is kept so dismissProgressDialog can close it. A second call before
        // dismissal replaces the reference, and the first dialog is then no longer tracked.
        progressDialog = ZonePlayerProgressDialog.newInstance(0);
        progressDialog.show(getActivity().getSupportFragmentManager(), "progressdialog");
    }

    private void dismissProgressDialog(){
        if(getActivity()==null) return;

        // The null check and the reset to null make repeated dismiss calls do nothing after the
        // first.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @SuppressLint("DefaultLocale")
    private String formatDate(long timestamp){
        // "yyyy.MM.dd"
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp*1000);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return String.format("%04d.%02d.%02d", year, month+1, day);
    }

    /**
     * Creates the instance lazily. On reuse it clears launchIntent, so a caller passing no intent
     * does not reload an earlier list.
     */
    public static CourseListFragment2 obtainInstance() {
        if (instance == null) {
            instance = new CourseListFragment2();
        }else{
            instance.launchIntent = null;
        }
        return instance;
    }

    /**
     * Reuses the shared instance and stores the Parcelable "intent" from args as launchIntent.
     * Null args leave launchIntent cleared by obtainInstance.
     */
    public static CourseListFragment2 newInstance(Bundle args){
        CourseListFragment2 fragment = instance = obtainInstance();
        if(args!=null){
            fragment.launchIntent = args.getParcelable("intent");
        }
        return fragment;
    }

    /**
     * Returns the start of today in the default time zone, in epoch seconds, with hour, minute,
     * second and millisecond zeroed.
     */
    private long todayEpochSeconds(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( System.currentTimeMillis() );
        calendar.set( calendar.get( Calendar.YEAR ),
                calendar.get( Calendar.MONTH ),
                calendar.get( Calendar.DAY_OF_MONTH ),
                0,
                0,
                0
        );
        calendar.set( Calendar.MILLISECOND, 0 );
        return calendar.getTimeInMillis()/1000L;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Must be set before the view exists, because onResume and SaveOrderTask use it.
        downloadManager = DownloadDatabase.getInstance(getContext());

        return createView(inflater, container);
    }

    private View createView(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.item_downloaded_course_2, parent, false);

        // The header is bound during view creation, so launchIntent must already be set by
        // newInstance for the header to show anything.
        bindHeader(rootView);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.course_container);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));
        recyclerView.setHasFixedSize(true);

        listAdapter = new VodListAdapter(getContext());
        listAdapter.setListener(this);

        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The reorder callback is kept in swipeCallback. The adapter receives the ItemTouchHelper
        // so it can start drags itself.
        ReorderTouchCallback callback = (ReorderTouchCallback) (swipeCallback = new ReorderTouchCallback());
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        listAdapter.setTouchHelper(touchHelper);

        // The adapter shares the fragment's list object rather than a copy made here.
        listAdapter.setItems(courseItems);

        return rootView;
    }

    /**
     * Loads the DRM certificate for the content path; no certificate means invalid. Validity
     * requires today's midnight in seconds to be strictly below updateTime, so an updateTime equal
     * to today's midnight already counts as expired.
     */
    private boolean isLicenseValid(String url){
        TimestampFormatter certInfo = new LibZoneDRM(getContext()).loadCertificate(url);
        if(certInfo==null) return false;
        long today = todayEpochSeconds();
        return today < certInfo.updateTime;
    }

    /**
     * Uri.Builder percent-encodes each value, including the cookie header, and course-id is sent
     * empty. The intent is restricted to this app's package, and the method returns null if
     * parsing fails.
     */
    private Intent buildCourseListIntent(String siteId){
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(getString(R.string.zoonplayer_scheme_name))
                .authority("course-list")
                .appendQueryParameter("site-id", siteId)
                .appendQueryParameter("cookie", cookie)
                .appendQueryParameter("course-id", "");

        String uri = uriBuilder.toString();

        Intent intent = null;
        try {
            intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", getContext().getPackageName());
            intent.setPackage(getContext().getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return intent;
    }


    /**
     * Unlike buildCourseListIntent, the query is formatted as raw text without encoding. The
     * request and delete URLs use the "ssamplus.site" system property or the default base.
     * onHomeRequested hands this intent to the next fragment as its launch intent.
     */
    private Intent buildPlayIntent(String siteId, String userId, String flag) {

        String url = String.format(getResources().getString(R.string.zoonplayer_scheme_name) + "://course-list?" +
                        "site-id=%s&" +
                        "user-id=%s&" +
                        "request-url=%s&" +
                        "delete-url=%s&" +
                        "course-id=%s&" +
                        "flag=%s",

                siteId, //site-id
                userId, //user-id
                System.getProperty("ssamplus.site", "https://m.vendor.example/") + "mobile/mimac/test1/request_cert_url.php",
                System.getProperty("ssamplus.site", "https://m.vendor.example/") + "mobile/mimac/test/delete-url",
                "",
                flag);

        Intent intent = null;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return intent;
    }


    /**
     * Checks run in this order: pick the storage root whose path appears in checksum, check
     * storage, check the certificate, then choose the task. No version, or a version with the
     * non-DRM preference set, plays directly; otherwise PlayCourseTask first queries the version
     * URL.
     */
    private void startPlayback(ContentInfo course) {
        String path = null;

        if (StringUtils.containsText(course.checksum, StorageManager2.getInstance(getContext()).externalRoot))
            path = StorageManager2.getInstance(getContext()).externalRoot;
        else
            path = StorageManager2.getInstance(getContext()).internalRoot;

        if (!StorageManager2.getInstance(getContext()).isLargeStorage(path)) {
            showDownloadDialog();
            return;
        }

        // The certificate is always loaded, but an invalid one blocks playback only when flag is
        // above zero.
        if (!isLicenseValid(course.checksum) && course.flag > 0) {
            showLicenseDialog();
            return;
        }

        if (!StringUtils.hasText(course.version)) {
            new PlayCourseTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, course);
        } else {
            if (PlayerPrefs.isAllowNonDrmAuth(getContext())) {
                new PlayCourseTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, course);
            } else {
                new PlayCourseTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, course);
            }
        }
    }

    /**
     * Does nothing when no delete URL came with the launch intent. A null description is sent as
     * empty ext-info, encoded in EUC-KR; if encoding fails, ext-info is empty.
     */
    private void sendDeleteRequest(ContentInfo course){
        if(StringUtils.isBlank(deleteUrl)) return;

        String extInfoEnc = "";
        try {
            extInfoEnc = URLEncoder.encode(course.description == null ? "" : course.description, "EUC-KR");

        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        WebFetcher fetcher = new WebFetcher(getContext());
        StringBuilder parameter =  new StringBuilder();
        parameter.append("?");
        parameter.append("user-id=" + userId + "&");
        parameter.append("ext-info=" + extInfoEnc);

        // deleteUrl is assumed to carry no query of its own, because "?" is always appended before
        // the parameters.
        String url = deleteUrl+parameter;
        fetcher.fetchText(url, cookieForUrl(url));
    }

    /**
     * Returns the whole cookie header only if some account cookie matches the URL's host. A match
     * is an exact domain, or a parent domain for cookies that are not host-only; for example host
     * "m.a.com" matches domain "a.com". It returns "" for no match or a URL without a host.
     */
    private String cookieForUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) return "";
        // Host names are compared in lower case using the US locale; cookie domains are compared
        // as stored.
        host = host.toLowerCase(Locale.US);
        for (Cookie item : accountStore.getCookies()) {
            String domain = item.domain();
            if (host.equals(domain) || (!item.hostOnly() && host.endsWith("." + domain))) {
                return cookie;
            }
        }
        return "";
    }

    /**
     * Views are looked up before the intent check, so an early return leaves the layout's default
     * text. The "end-time" value is shown after the play_time_from label, and remain-time decides
     * the style.
     */
    @SuppressLint("SetTextI18n")
    private void bindHeader(View parent) {
        CircleImageView courseImage = (CircleImageView)parent.findViewById(R.id.course_image);
        TextView teacherName = (TextView)parent.findViewById(R.id.teacher_name);
        TextView courseName = (TextView)parent.findViewById(R.id.course_name);
        TextView period = (TextView)parent.findViewById(R.id.play_period);

        if (launchIntent == null) return;
        Uri data = launchIntent.getData();
        String tName = data.getQueryParameter("teacher-name");
        String cName = data.getQueryParameter("course-name");
        String isService = data.getQueryParameter("is-cert");
        String startTime = data.getQueryParameter("end-time");
        String dayLimit = data.getQueryParameter("remain-time");
        String logoUrl = data.getQueryParameter("course-image");

        if(StringUtils.hasText(logoUrl)){
            URL url = null;
            try {
                url = new URL("file://"+logoUrl);
                InputStream inputStream = null;
                try {
                    inputStream = url.openStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(inputStream !=null){
                    Bitmap bitmap  = BitmapFactory.decodeStream(inputStream);
                    courseImage.setImageBitmap(bitmap);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        teacherName.setText(tName);
        courseName.setText(cName);
        // is-cert only picks a branch; both branches format the period text the same way.
        if(StringUtils.equalsTrimmed(isService, "1")){
            if(StringUtils.hasText(startTime) && StringUtils.hasText(dayLimit)){
                // remain-time 0 shows a fixed banner in red, a negative value shows another fixed
                // banner in red_login_point, and a positive value such as "3" shows the start
                // label, the remaining label, "3" and the day unit. Non-numeric text makes
                // Integer.parseInt throw NumberFormatException.
                if(Integer.parseInt(dayLimit) == 0) {
                    period.setText("[\uc624\ub298 \uc218\uac15 \uc885\ub8cc] ( " + getString(R.string.zoneplayer_cert_play_time_from) + ": " + startTime + " ) ");
                    period.setTextColor(getResources().getColor(R.color.red));
                }
                else if(Integer.parseInt(dayLimit) <0) {
                    period.setText("[\uc218\uac15 \uae30\uac04 \uc885\ub8cc] ( " + getString(R.string.zoneplayer_cert_play_time_from) + ": " + startTime + " ) ");
                    period.setTextColor(getResources().getColor(R.color.red_login_point));
                }else{
                    period.setText(getString(R.string.zoneplayer_cert_play_time_from)+ ": " + startTime+ " " + getString(R.string.zoneplayer_remaining_date) + ": " +  dayLimit+getString(R.string.zoneplayer_date_unit));
                }
            }else{
                // A dash is shown whenever either end-time or remain-time is missing.
                period.setText("-");
            }
        }else{
            if(StringUtils.hasText(startTime) && StringUtils.hasText(dayLimit)){
                if(Integer.parseInt(dayLimit) ==0) {
                    period.setText("[\uc624\ub298 \uc218\uac15 \uc885\ub8cc] ( " + getString(R.string.zoneplayer_cert_play_time_from) + ": " + startTime + " ) ");
                    period.setTextColor(getResources().getColor(R.color.red));
                }
                else if(Integer.parseInt(dayLimit) <0) {
                    period.setText("[\uc218\uac15 \uae30\uac04 \uc885\ub8cc] ( " + getString(R.string.zoneplayer_cert_play_time_from) + ": " + startTime + " ) ");
                    period.setTextColor(getResources().getColor(R.color.red_login_point));
                }else{
                    period.setText(getString(R.string.zoneplayer_cert_play_time_from)+ ": " + startTime+ " " + getString(R.string.zoneplayer_remaining_date) + ": " +  dayLimit+getString(R.string.zoneplayer_date_unit));
                }
            }else{
                period.setText("-");
            }
        }

    }


    private void launchPlayer(ContentInfo course, String mrl){
        if(!isAdded()) return;

        JSONObject info = new JSONObject();
        String response;

        try {
            // Fixed code "1" marks a play request; ContentInfo fields are mapped to the player's
            // key names below.
            info.put("code", "1");
            info.put("site-id", course.contentId);
            info.put("user-id", course.contentPath);
            info.put("course-id", course.language);
            info.put("lecture-id", course.saveDir);
            info.put("cookie", cookie);

            // playlist
            info.put("mrl", mrl);
            info.put("play-title", course.savePath);

            // subtitles
            if (course.pages != null && course.pages.size() > 0) {
                JSONArray arrSubtitles = new JSONArray();
                for (RecordInfo subInfo : course.pages) {
                    JSONObject objSubtitle = new JSONObject();
                    objSubtitle.put("subtitles-url", subInfo.url);
                    objSubtitle.put("subtitles-path", subInfo.path);
                    objSubtitle.put("subtitles-charset", subInfo.summary);

                    arrSubtitles.put(objSubtitle);
                }
                info.put("subtitles-list", arrSubtitles);
            }

            info.put("lms-url", course.extraInfo);
            info.put("lms-time", course.shareUrl);
            info.put("play-cur-time", course.tag);
            info.put("progress-time", course.sessionKey);

            // bookmark
            if (course.chapters != null && course.chapters.size() > 0) {
                JSONArray arrBookmarks = new JSONArray();
                for (PlaylistItem item : course.chapters) {
                    JSONObject objBookmark = new JSONObject();
                    objBookmark.put("title", item.name);
                    objBookmark.put("time", item.url);

                    arrBookmarks.put(objBookmark);
                }

                info.put("bookmark-list", arrBookmarks);
            }

            // index
            if (course.files != null && course.files.size() > 0) {
                JSONArray arrIndexs = new JSONArray();
                for (NamedPlaylistItem item : course.files) {
                    JSONObject objIndex = new JSONObject();
                    objIndex.put("title", item.name);
                    objIndex.put("start-time", item.url);
                    objIndex.put("end-time", item.extra);

                    arrIndexs.put(objIndex);
                }

                info.put("index-list", arrIndexs);
            }

            // ext-info
            info.put("ext-info", course.description);

            info.put("tcd", course.md5);

            info.put("drm-url", course.version);

            info.put("drm-time", course.releaseDate);

            //file id
            info.put("file-id", course.status);

            // Any JSON or encoding failure sets response to null, giving a URI with no query at
            // all.
            response = URLEncoder.encode(info.toString(), "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            response = null;
        }

        /**
         * Create Intents
         */
        Intent intent = null;

        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(getString(R.string.zoonplayer_scheme_name))
                .authority(getString(R.string.zoonplayer_authority_name))
                .encodedQuery(response);

        try {
            // A parse failure leaves intent null, and then nothing is started.
            intent = Intent.parseUri(uriBuilder.build().toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }



        if (intent != null) {
            try {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
                intent.setPackage(getActivity().getPackageName());

                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // When no activity handles the intent, the market base URL plus this app's package
                // name is opened instead.
                Uri uri = Uri.parse(getResources().getString(R.string.zoonplayer_marketbase_url) + intent.getPackage());
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(storeIntent);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the shared list and drops the adapter, so a RemoveItemTask finishing after the
        // view is gone takes its early-exit path.
        if (courseItems != null) {
            courseItems.clear();
        }

        if (listAdapter != null) {
            listAdapter = null;
        }
    }

    /**
     * Code 16 carries the list position. onProgress receives it back as decision and passes it to
     * RemoveItemTask.
     */
    public void showDialogWithCode(int position){
        if(getActivity()==null) return;
        DialogFragment alertDialog = ZonePlayerAlertDialog.newInstanceWithCode(16, position, this);
        alertDialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    @Override
    public void onItemAction(int position) {
        showDialogWithCode(position);
    }

    @Override
    public void onHomeRequested() {
        // Site id "72" is fixed, and userId comes from the host activity's static field. The cast
        // requires the host to be ZoonPlayerSuppMainActivity.
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", buildPlayIntent("72", ZoonPlayerSuppMainActivity.userId, flag));
        ((ZoonPlayerSuppMainActivity)getActivity()).showFragment(ZoonPlayerSuppMainActivity.TAB_DOWNLOAD_DONE, bundle);
    }

    @Override
    public void onProgress(int code, int decision, int action) {
        // Only a positive answer to the code-16 delete dialog starts a removal.
        if (code == 16) {
            if (action == ZonePlayerAlertDialog.ACTION_POSITIVE) {
                new RemoveItemTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, decision);
            }
        }
    }

    /**
     * AsyncTasks
     */
    private class PlayCourseTask extends AsyncTask<ContentInfo, Void, JSONObject> {
        private boolean needsServerCheck;
        private ContentInfo course;


        PlayCourseTask(boolean needServer) {
            needsServerCheck = needServer;
        }

        @Override
        protected JSONObject doInBackground(ContentInfo... contentInfos) {
            if (!needsServerCheck) {
                course = contentInfos[0];
                return null;
            }

            // The null checks run only on the server path; the direct path above indexes the array
            // without them.
            if (contentInfos == null || contentInfos[0] == null)
                return null;

            course = contentInfos[0];


            WebFetcher fetcher = new WebFetcher(getContext());
            // build url
            String planesUrl = buildPlayUrl(contentInfos[0]);
            if (planesUrl == null){
                return null;
            }


            String response = "";
            try {
                // Sends the cookie field as built by syncCookies, not the host-filtered value from
                // cookieForUrl.
                response = fetcher.fetchText(planesUrl, cookie);
                try {
                    return new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private String buildPlayUrl(ContentInfo item){
            String url = null;
            if (item != null && StringUtils.hasText(item.contentPath) && StringUtils.hasText(item.version)) {
                String extInfo = "";
                String param = "?";
                if (item.version.contains("?")) {
                    param = "&";
                }

                if(StringUtils.hasText(item.description)) {
                    try {
                        extInfo = URLEncoder.encode(item.description, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        extInfo = item.description;
                    }
                }

                url = item.version + param +
                        "site-id=" + item.contentId + "&" +
                        "user-id=" + item.contentPath + "&" +
                        "ext-info=" + extInfo + "&" +
                        "device-info=" + Logger.getDeviceInfo(getActivity()) + "&" +
                        "status=0" + "&" +
                        "mode=DRM";
            }

            return url;
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            super.onPostExecute(data);

            handleResult(data);
        }

        private void handleResult(JSONObject result) {
            if (!needsServerCheck) {
                String mrl = "http://localhost:" + ZonePlayerApplication.drmVersion + course.checksum;
                launchPlayer(course, mrl);
                return;
            }

            // A null result covers a missing URL, a fetch failure and non-JSON text; all of them
            // show the connect-error dialog.
            if (result == null) {
                showErrorDialog(getResources().getString(R.string.zoneplayer_msg_server_connect_error));
                return;
            }

            String code = null;
            String message = null;
            try {
                if (result.has("code")) {
                    code = result.getString("code");
                }
                if (result.has("message")) {
                    message = result.getString("message");
                }

                // Only code "0" blocks playback. A missing or any other code falls through to
                // launch the player.
                if (StringUtils.equalsTrimmed(code, "0")) {
                    showErrorDialog(message);
                    // error menssage
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // The JSONException text is appended directly to the connect-error string.
                showErrorDialog(getResources().getString(R.string.zoneplayer_msg_server_connect_error) + e.getMessage());
                return;
            }

            String mrl = "http://localhost:" + ZonePlayerApplication.drmVersion + course.checksum;
            launchPlayer(course, mrl);
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class RemoveItemTask extends AsyncTask<Integer, Void, ArrayList<ContentInfo>> {

        @Override
        protected ArrayList<ContentInfo> doInBackground(Integer... params) {
            ArrayList<ContentInfo> removables = new ArrayList<>();

            // The adapter is read on the background thread, and the position is the one chosen
            // when the dialog opened.
            ContentInfo course = listAdapter.getItem(params[0]);
            if(course != null)
                removables.add(course);

            for (ContentInfo item : removables) {

                // delete the downloaded files
                StorageManager2.getInstance(getActivity()).deletePath(item.checksum);
                DownloadDatabase.getInstance(getActivity()).deleteContent(course);

                sendDeleteRequest(course);

                try {
                    // Pauses 400 ms after each removal before the task returns.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return removables;
        }

        @Override
        protected void onPostExecute(ArrayList<ContentInfo> contentInfos) {
            super.onPostExecute(contentInfos);

            // The adapter is null after onDestroyView; only the dialog is dismissed then.
            if (listAdapter == null) {
                dismissProgressDialog();
                return;
            }

            if (contentInfos != null) {
                for (ContentInfo item : contentInfos) {
                    listAdapter.removeItem(item);
                }
                listAdapter.notifyDataSetChanged();
            }

            // 삭제하고 목록에 강의가 없다면 페이지를 바로 나가려 한다.
             if(listAdapter.getItemCount() == 0) {
                 onHomeRequested();
             }
            dismissProgressDialog();


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

    }

    // 드래그하여 순서 변경한 아이템들의 순서를 모두 저장하자.
    @SuppressLint("StaticFieldLeak")
    private class SaveOrderTask extends AsyncTask<ArrayList<ContentInfo>, Void, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<ContentInfo>... params) {

            ArrayList<ContentInfo> list;
            int count = 0;

            if (params == null || params[0] == null)
                return null;

            list = params[0];

            for (ContentInfo item : (ArrayList<ContentInfo>) list.clone()) {
                item.downloadedPages = count++;
                downloadManager.updateContent(item);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the RecyclerView's own scrollY, which setScrollY writes back in onResume.
        scrollPosition = recyclerView.getScrollY();
    }

    @Override
    public void onItemClick(int pos) {

        // The adapter item's status is used as the database id, and the freshly loaded record, not
        // the list copy, is what gets played.
        ContentInfo info = listAdapter.getItem(pos);
        ContentInfo course = DownloadDatabase.getInstance(getActivity()).findById(info.status);

        startPlayback(course);

    }


    @Override
    public void onResume() {
        super.onResume();

        // Pending records are uploaded first, asynchronously. That callback rebuilds its own
        // cookie header, while syncCookies refreshes the field used by this fragment.
        saveCookiesAndSendRecords();

        syncCookies();

        if (listAdapter != null) {
            // The list is reloaded only when a launch intent is present. Missing query keys become
            // null filters for getContents.
            if (launchIntent != null && courseItems != null) {
                ArrayList<ContentInfo> downloadedItems;
                Uri data = launchIntent.getData();

                if (data != null) {
                    siteId = data.getQueryParameter("site-id");
                    userId = data.getQueryParameter("user-id");
                    courseId = data.getQueryParameter("course-id");
                    requestUrl = data.getQueryParameter("request-url");
                    deleteUrl = data.getQueryParameter("delete-url");
                    flag = data.getQueryParameter("flag");

                    downloadedItems = downloadManager.getContents(siteId, userId, courseId, flag);
                    // Stored order comes back through the downloadedPages sort written by
                    // SaveOrderTask.
                    Collections.sort(downloadedItems, indexComparator);

                    listAdapter.updateItems(downloadedItems);
                }
            }
            recyclerView.setScrollY(scrollPosition);
        }
    }

    /**
     * Fetches the stored learning records, logs them and their count, then deletes each one and
     * logs the delete result.
     */
    void printDownloadList() {

        final ContextDownloader ctxDownloader = new ContextDownloader(getContext());
        ctxDownloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> result) {

                Logger.log(result.toString());
                Logger.logCount(getContext(), result.size());

                for (LmsData lms : result) {
                    int ret = LmsDatabase.getInstance(getContext()).delete(lms);
                    Logger.log("ret: " + ret);
                }
            }
        });

    }

    void printFirstItem() {
        final ContextDownloader ctxDownloader = new ContextDownloader(getContext());
        ctxDownloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> result) {
                Logger.log(result.toString());
                // get(0) throws IndexOutOfBoundsException when no records are stored.
                LmsData lms = result.get(0);
                int ret = LmsDatabase.getInstance(getContext()).delete(lms);
                Logger.showToast(getContext(), "ret: " + ret);
            }
        });
    }

    /**
     * Any stored records trigger saveCookiesAndSendRecords, which fetches the same records again
     * itself.
     */
    void refreshDownloadList() {
        final ContextDownloader ctxDownloader = new ContextDownloader(getContext());
        ctxDownloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> result) {
                Logger.log(result.toString() + "/" + result.size());
                if(result.size() != 0) {
                    saveCookiesAndSendRecords();
                }
            }
        });
    }

    /**
     * For each stored learning record, sends its progress fields with a rebuilt cookie header to
     * the record's own LMS URL. A record is deleted only after a successful reply, so failed
     * uploads stay stored and are retried on the next onResume.
     */
    void saveCookiesAndSendRecords() {
        final ContextDownloader ctxDownloader = new ContextDownloader(getContext());
            ctxDownloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
                @SuppressLint("HandlerLeak")
                @Override
                public void onResult(List<LmsData> result) {

                    // 웹뷰 코키를 구성하기 위해 코키값을 가져옴.
                    cookieManager = CookieManager.getInstance();
                    List<Cookie> cookies = accountStore.getCookies();

                    // Builds the same header and WebView cookies as syncCookies, but keeps the
                    // header local and does not update the cookie field.
                    String tmpWebviewCookie = "kgeduone=1";
                    for (int i = 0; i < cookies.size(); i++) {
                        Cookie item = cookies.get(i);
                        tmpWebviewCookie += ";"+item.name()+"="+item.value();
                        AppUtils.logCookie(tmpWebviewCookie);
                        cookieManager.setCookie(item.domain(), "kgeduone=1");
                        cookieManager.setCookie(item.domain(), item.name()+"="+item.value());
                        CookieManager.getInstance().flush();
                    }

                    Logger.log(result.toString());
                    for (final LmsData lms: result) {
                        // http request
                        HashMap<String, String> urlParams = new HashMap<String, String>();
                        HashMap<String, String> headerParams = new HashMap<String, String>();

                        try {
                            // site-id is fixed at "72", and ext-info is EUC-KR encoded to match
                            // sendDeleteRequest.
                            urlParams.put("site-id", "72");
                            urlParams.put("user-id",  lms.getUserId());
                            urlParams.put("course-id",  lms.getCourseId());
                            urlParams.put("lecture-id", lms.getLectureId());
                            // An encoding failure skips the remaining puts, including the cookie
                            // header, but the request is still sent.
                            urlParams.put("ext-info", URLEncoder.encode(lms.getExtInfo(), "EUC-KR"));
                            urlParams.put("duration-time", Integer.toString(lms.getDurationTime()));
                            urlParams.put("play-cur-time", Integer.toString(lms.getCurrentTime()));
                            urlParams.put("progress-time", Integer.toString(lms.getProgressTime()));
                            urlParams.put("normal-time", Integer.toString(lms.getNormalTime()));
                            urlParams.put("rate-time", Integer.toString(lms.getRateTime()));
                            urlParams.put("bookmark-list", lms.getBookmarkList());
                            urlParams.put("device-info", lms.getDeviceInfo());
                            urlParams.put("mode", lms.getMode());
                            headerParams.put("cookie", tmpWebviewCookie);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                        // new Handler() binds to the Looper of the thread running onResult, so
                        // that thread needs one.
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Replies with arg1 of 400 or more, or without the result parcel,
                                // return early and keep the record.
                                if ( !(msg.arg1 < 400) || msg.getData() == null || msg.getData().getParcelable("http-util.async.result") == null)
                                    return;

                                HttpResponseData data = msg.getData().getParcelable("http-util.async.result");


                                Logger.log("response:" + data.getBodyString());

                                // 전송이 성공한 lms 정보 삭제
                                LmsDatabase.getInstance(getContext()).delete(lms);

                            }
                        };

                        // lms is captured final, so each reply deletes exactly the record that was
                        // sent.
                        HttpClient.getInstance().requestAsync(handler, lms.getLmsUrl(), headerParams, urlParams, tmpWebviewCookie);
                    }
                }
            });
    }

}
