/*
 * Lists downloaded courses in a reorderable RecyclerView and starts playback of a tapped course.
 * onResume first merges stored cookies into the shared cookie string. It then reads filter values
 * from the launch Intent's query and reloads matching rows from DownloadDatabase, sorted by each
 * row's stored position. A tap checks storage and the local certificate, and may query a DRM URL
 * in DrmRequestTask. It then opens a player activity through an intent URI whose query is a
 * URL-encoded JSON payload. Deletion runs from the select dialog through onProgress into
 * RemoveCourseTask, and separate helpers push or delete pending LmsDatabase records.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.zoonplayer.component.ListDividerDecoration;
import com.renvevex.ssamplusapp.zoonplayer.component.ReorderTouchCallback;
import com.renvevex.ssamplusapp.zoonplayer.component.VodListAdapter;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZonePlayerAlertDialog;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZonePlayerProgressDialog;

import app.timestamp.TimestampFormatter;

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

/**
 * One shared instance serves as its own dialog callback (onProgress), its adapter's listener
 * (onItemClick, onItemAction) and a HomeRequestListener. Most work depends on fields filled by
 * newInstance and onResume rather than on constructor arguments.
 */
public class CourseListFragment extends Fragment implements HomeRequestListener, PlayerMessageKeys, ZonePlayerConstants, OnProgressListener, VodListAdapter.OnVodActionListener {
    /**
     * The same list object is passed to the adapter in setupView and cleared in onDestroyView.
     * Because the fragment instance is reused, the list lives as long as the instance does.
     */
    private ArrayList<ContentInfo> courseList = new ArrayList<>();
    /**
     * Singleton cookie source read by syncCookies and again by syncRecordsToServer; each time, its
     * cookies are copied into the WebView CookieManager.
     */
    HttpHelper cookieStore = HttpHelper.getInstance();
    CookieManager cookieManager;
    private VodListAdapter courseAdapter;
    private RecyclerView recyclerView;
    /**
     * Written in onPause and written back to the RecyclerView in onResume, so it holds the value
     * from the most recent pause.
     */
    private int scrollPosition = 0;
    /**
     * Header-style string, the fixed leading pair plus ";name=value" per stored cookie. It stays
     * null until syncCookies runs in onResume, and every DRM, delete and player call sends it.
     */
    private String cookie;
    /**
     * This and the next five fields are assigned in onResume from the launch Intent's query
     * parameters of matching names. They keep their previous values when the Intent or its data is
     * null.
     */
    private String requestUrl;
    private String deleteUrl;
    private String userId;
    private String siteId;
    private String courseId;
    private String flag;
    /**
     * Shared by getInstance and newInstance, so every caller of either method gets this same
     * fragment object.
     */
    @SuppressLint("StaticFieldLeak")
    private static CourseListFragment instance;
    private ItemTouchHelper touchHelper;
    private ItemTouchHelper.Callback touchCallback;
    /**
     * Set in onCreateView and used by onResume to load rows and by UpdateIndexTask to store
     * positions, so both need the view to have been created first.
     */
    private DownloadDatabase downloadDatabase;

    // Sorts by the stored list position
    Comparator<ContentInfo> orderComparator = new Comparator<ContentInfo>() {
        public int compare(ContentInfo o1, ContentInfo o2) {
            // Ascending integer comparison of downloadedPages, the field UpdateIndexTask fills
            // with list positions; rows stored with 2, 0 and 1 come out in the order 0, 1, 2.
            return Integer.valueOf(o1.downloadedPages).compareTo(o2.downloadedPages);
        }
    };
    Comparator<ContentInfo> titleComparator = new Comparator<ContentInfo>() {
        @Override
        public int compare(ContentInfo o1, ContentInfo o2) {
            // Locale-sensitive ordering of saveDir using the Collator for the default locale.
            return Collator.getInstance().compare(o1.saveDir, o2.saveDir);
        }
    };
    /**
     * Carries the course-list URI that bindHeader and onResume read. getInstance resets it to
     * null, and only newInstance sets it.
     */
    private Intent launchIntent = null;

    private ZonePlayerProgressDialog progressDialog;

    /**
     * Builds the cookie string and mirrors each cookie into the WebView store under that cookie's
     * domain. With stored cookies a=1 and b=2 the result is the fixed pair followed by ";a=1;b=2".
     * With no stored cookies, only the fixed pair remains.
     */
    private void syncCookies() {
        cookieManager = CookieManager.getInstance();
        List<Cookie> cookies = cookieStore.getCookies();
        String strCookie = "kgeduone=1"; // 강제적 설정
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            strCookie += ";" + cookie.name() + "=" + cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            CookieManager.getInstance().flush();
        }
        // Flushes once more after the loop, which covers the case of an empty cookie list, where
        // the per-cookie flush inside the loop never runs.
        CookieManager.getInstance().flush();
        cookie = strCookie;
    }

    /**
     * A null or empty message falls back to the generic request-failed string. The early return is
     * needed because the activity supplies both that string and the fragment manager.
     */
    private void showMessageDialog(String message) {
        if (getActivity() == null) {
            return;
        }
        ZonePlayerAlertDialog dialog;
        if (StringUtils.hasText(message)) {
            dialog = ZonePlayerAlertDialog.newInstanceWithMessage(21, 0, message, this);
        } else {
            dialog = ZonePlayerAlertDialog.newInstanceWithMessage(21, 0,
                    getActivity().getResources().getString(R.string.dialog_request_failed), this);
        }
        dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * The tag given here returns as the tag argument of onProgress, whose check for dialog type 16
     * matches the code used here. RemoveCourseTask then reads that tag as an adapter position.
     */
    private void showSelectDialog(int tag) {
        if (getActivity() == null) {
            return;
        }
        ZonePlayerAlertDialog dialog = ZonePlayerAlertDialog.newInstanceWithCode(16, tag, this);
        dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    private void showExpiredDialog() {
        if (getActivity() == null) {
            return;
        }
        ZonePlayerAlertDialog expiredDialog = ZonePlayerAlertDialog.newInstanceWithListener(20, this);
        expiredDialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    private void showStorageErrorDialog() {
        if (getActivity() == null) {
            return;
        }
        ZonePlayerAlertDialog storageErrorDialog = ZonePlayerAlertDialog.newInstanceWithListener(25, this);
        storageErrorDialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * Keeps the dialog in progressDialog so that RemoveCourseTask.onPostExecute can close it
     * through dismissProgressDialog.
     */
    private void showProgressDialog() {
        if (getActivity() == null) {
            return;
        }
        progressDialog = ZonePlayerProgressDialog.newInstance(0);
        progressDialog.show(getActivity().getSupportFragmentManager(), "progressdialog");
    }

    /**
     * Clears the reference after dismissing, so a second call does nothing. While the fragment is
     * detached, the dialog is left as it is.
     */
    private void dismissProgressDialog() {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @SuppressLint("DefaultLocale")
    private String formatDate(long epoch) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(epoch * 1000L);
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH);
        int day = instance.get(Calendar.DAY_OF_MONTH);
        return String.format("%04d.%02d.%02d", year, month + 1, day);
    }

    /**
     * Creates the fragment only once. A later call returns the same object with launchIntent
     * cleared, so the header and list load nothing until newInstance supplies an Intent.
     */
    public static CourseListFragment getInstance() {
        if (instance == null) {
            instance = new CourseListFragment();
        } else {
            instance.launchIntent = null;
        }
        return instance;
    }

    /**
     * Returns the shared instance rather than a new one, and takes the parcelable stored under
     * "intent". A null Bundle leaves launchIntent null, because getInstance has already cleared
     * it.
     */
    public static CourseListFragment newInstance(Bundle params) {
        instance = getInstance();
        if (params != null) {
            instance.launchIntent = params.getParcelable("intent");
        }
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fetched before setupView builds the list, so the database is ready by the time onResume
        // queries it.
        downloadDatabase = DownloadDatabase.getInstance(getContext());
        return setupView(inflater, container);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (courseList != null) {
            courseList.clear();
        }
        if (courseAdapter != null) {
            courseAdapter = null;
        }
    }

    @Override
    public void onItemAction(int position) {
        showSelectDialog(position);
    }

    @Override
    public void onHomeRequested() {
        Bundle params = new Bundle();
        params.putParcelable("intent", buildPlayerIntent("72", ZoonPlayerMainActivity.defaultUserId, this.flag));
        ((ZoonPlayerMainActivity) getActivity()).showPage(10, params);
    }

    @Override
    public void onProgress(int dialogType, int tag, int buttonId) {
        // Delete confirmed
        if (dialogType == 16 && buttonId == 1) {
            // Runs on the shared thread pool with the dialog tag, which is the list position given
            // to showSelectDialog by onItemAction.
            new RemoveCourseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tag);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with setScrollY in onResume; this assumes recyclerView exists, which setupView
        // ensures once the view has been created.
        scrollPosition = recyclerView.getScrollY();
    }

    /**
     * Loads the certificate stored for the course checksum. A missing certificate fails. Otherwise
     * its updateTime, in seconds, must be strictly after local midnight today: with midnight at T,
     * updateTime T+1 passes and T fails.
     */
    private boolean hasValidCert(String checksum) {
        LibZoneDRM libZoneDRM = new LibZoneDRM(getContext());
        TimestampFormatter timestampFormatter = libZoneDRM.loadCertificate(checksum);
        if (timestampFormatter == null) {
            return false;
        } else {
            long timestamp = timestampFormatter.updateTime; // in second
            return getTodayStartSeconds() < timestamp;
        }
    }

    private long getTodayStartSeconds() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        // Resets the date to 00:00:00 today. The set call leaves milliseconds untouched, so the
        // next line zeroes them before the value is divided into whole seconds.
        instance.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTimeInMillis() / 1000;
    }

    /**
     * Builds a course-list URI with the given site, the current cookie and an empty course id. The
     * builder escapes the values. The URI is parsed into a BROWSABLE Intent restricted to this
     * package; the method returns null when parsing fails.
     */
    private Intent buildCourseListIntent(String siteId) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(getString(R.string.player_intent_scheme))
                .authority("course-list")
                .appendQueryParameter("site-id", siteId)
                .appendQueryParameter("cookie", cookie)
                .appendQueryParameter("course-id", "");
        Logger.log(builder.toString());
        Intent intent = null;
        try {
            intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", getContext().getPackageName());
            intent.setPackage(getContext().getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return intent;
    }

    private Intent buildPlayerIntent(String siteId, String userId, String flag) {
        // Values go into the URI text unescaped. Both server URLs use the "ssamplus.site" system
        // property as their base, or the built-in default when it is unset. The query names match
        // the ones onResume reads back.
        String intentQuery = String.format(getResources().getString(R.string.player_intent_scheme) + "://course-list?site-id=%s&user-id=%s&request-url=%s&delete-url=%s&course-id=%s&flag=%s",
                        siteId,
                        userId,
                        System.getProperty("ssamplus.site", "http://drm.example/") + "mobile/test1/request_cert_url.php",
                        System.getProperty("ssamplus.site", "http://drm.example/") + "mobile/test/delete-url",
                        "",
                        flag
                );
        Intent intent = null;
        try {
            // Because the scheme is not "intent:", parseUri yields an ACTION_VIEW Intent whose
            // data is this URI. The category, browser extra and package set next keep resolution
            // inside this app.
            intent = Intent.parseUri(intentQuery, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Checks run in order: storage, then certificate, then the choice of DRM task. needsDrmCheck
     * is true only when version, which serves as the DRM URL, has text and the non-DRM-auth
     * preference is off. An empty version, or the preference on, launches playback with no network
     * call.
     */
    private void playCourse(ContentInfo course) {
        String root;
        // The checksum is treated as a path: if it contains the external storage root, that root
        // is checked for space; otherwise the internal root is checked.
        if (StringUtils.containsText(course.checksum, StorageManager2.getInstance(getContext()).externalRoot)) {
            root = StorageManager2.getInstance(getContext()).externalRoot;
        } else {
            root = StorageManager2.getInstance(getContext()).internalRoot;
        }
        if (!StorageManager2.getInstance(getContext()).isLargeStorage(root)) {
            showStorageErrorDialog();
            return;
        }
        // An out-of-date certificate blocks playback only when flag is above 0, so a course with
        // flag 0 plays even without a valid certificate.
        if (!hasValidCert(course.checksum) && course.flag > 0) {
            showExpiredDialog();
            return;
        }
        if (!StringUtils.hasText(course.version)) {
            new DrmRequestTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, course);
        } else {
            if (PlayerPrefs.isAllowNonDrmAuth(getContext())) {
                new DrmRequestTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, course);
            } else {
                new DrmRequestTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, course);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // The adapter row is used only for its status value, which findById takes as the id of the
        // full database record that playCourse receives.
        ContentInfo data = courseAdapter.getItem(position);
        ContentInfo contentInfo = DownloadDatabase.getInstance(getActivity()).findById(data.status);
        playCourse(contentInfo);
    }

    /**
     * With needsDrmCheck false, doInBackground only stores the course and returns null, and
     * onPostExecute then launches at once. With it true, the DRM URL is fetched and its JSON
     * decides the outcome.
     */
    private class DrmRequestTask extends AsyncTask<ContentInfo, Void, JSONObject> {
        private boolean needsDrmCheck;
        private ContentInfo course;

        DrmRequestTask(boolean needsDrmCheck) {
            this.needsDrmCheck = needsDrmCheck;
        }

        /**
         * Appends the query to version with "&" when version already has a "?", and with "?"
         * otherwise. Examples: "p?x=1" becomes "p?x=1&site-id=…" and "p" becomes "p?site-id=…".
         * Returns null when data, contentPath or version is missing, which later shows as the
         * DRM-failure dialog.
         */
        private String buildDrmUrl(ContentInfo data) {
            if (data == null || !StringUtils.hasText(data.contentPath) || !StringUtils.hasText(data.version)) {
                return null;
            }
            String param = data.version.contains("?") ? "&" : "?";
            String extInfo = "";
            if (StringUtils.hasText(data.description)) {
                try {
                    // The description is UTF-8 encoded here, whereas sendDeleteRequest and
                    // syncRecordsToServer encode the same kind of value as EUC-KR; on an encoding
                    // failure the raw text is used.
                    extInfo = URLEncoder.encode(data.description, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    extInfo = data.description;
                }
            }
            return data.version + param +
                    "site-id=" + data.contentId +
                    "&user-id=" + data.contentPath +
                    "&ext-info=" + extInfo +
                    "&device-info=" + Logger.getDeviceInfo(getActivity()) +
                    "&status=0&mode=DRM";
        }

        private void handleDrmResult(JSONObject result) {
            // Without a DRM check the result is ignored and course, set in doInBackground, plays
            // straight away.
            if (!needsDrmCheck) {
                String mrl = "http://localhost:" + ZonePlayerApplication.drmVersion + course.checksum;
                launchPlayer(course, mrl);
                return;
            }
            // A null result covers a blank DRM URL, a fetch exception and unparsable JSON alike;
            // each of these ends in the same failure message.
            if (result == null) {
                showMessageDialog(getResources().getString(R.string.msg_drm_request_failed));
            } else {
                try {
                    String results = null, message = null;
                    if (result.has("code")) {
                        results = result.getString("code");
                    }
                    if (result.has("message")) {
                        message = result.getString("message");
                    }
                    // Only a trimmed code of "0" stops playback and shows the server's message
                    // text; any other code value proceeds to the player.
                    if (StringUtils.equalsTrimmed(results, "0")) {
                        showMessageDialog(message);
                    } else {
                        String mrl = "http://localhost:" + ZonePlayerApplication.drmVersion + course.checksum;
                        launchPlayer(course, mrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessageDialog(getResources().getString(R.string.msg_drm_request_failed) + e.getMessage());
                }
            }
        }

        @Override
        protected JSONObject doInBackground(ContentInfo... params) {
            // The course is stored before returning, because handleDrmResult reads it on the main
            // thread for the no-check path too.
            if (!needsDrmCheck) {
                course = params[0];
                return null;
            }
            if (params == null || params[0] == null) {
                return null;
            }
            course = params[0];
            WebFetcher fetcher = new WebFetcher(getContext());
            String drmUrl = buildDrmUrl(params[0]);
            if (drmUrl == null) {
                return null;
            }
            try {
                // The cookie string from syncCookies goes along with the request. Text that is not
                // a JSON object leaves result null after the inner catch.
                String drm_result = fetcher.fetchText(drmUrl, cookie);
                JSONObject result = null;
                try {
                    result = new JSONObject(drm_result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the main thread, so the dialogs and startActivity reached from
            // handleDrmResult can touch the UI.
            super.onPostExecute(result);
            handleDrmResult(result);
        }
    }

    // Reports the removed course to the delete URL
    private void sendDeleteRequest(ContentInfo data) {
        // Does nothing when the launch Intent gave no delete-url.
        if (StringUtils.isBlank(deleteUrl)) {
            return;
        }
        WebFetcher fetcher = new WebFetcher(getContext());
        String extInfo = "";
        try {
            extInfo = URLEncoder.encode(data.description == null ? "" : data.description, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder();
        // The request has the form deleteUrl + "?user-id=<userId>&ext-info=<encoded description>",
        // so deleteUrl itself must carry no query of its own. The response text is not used.
        builder.append("?").append("user-id=" + userId + "&").append("ext-info=" + extInfo);
        fetcher.fetchText(deleteUrl + builder, cookie);
    }

    @SuppressLint("StaticFieldLeak")
    private class RemoveCourseTask extends AsyncTask<Integer, Void, ArrayList<ContentInfo>> {

        @Override
        protected ArrayList<ContentInfo> doInBackground(Integer... params) {
            ArrayList<ContentInfo> result = new ArrayList<>();
            // Reads the adapter on the worker thread using the dialog's position. A null item
            // leaves result empty, so nothing is deleted, but onPostExecute still runs its
            // refresh.
            ContentInfo data = courseAdapter.getItem(params[0]);
            if (data != null) {
                result.add(data);
            }
            // result holds at most one entry, so the loop body runs once or not at all; newData
            // and data are the same object.
            for (ContentInfo newData : result) {
                StorageManager2.getInstance(getActivity()).deletePath(newData.checksum);
                DownloadDatabase.getInstance(getActivity()).deleteContent(data);
                sendDeleteRequest(data);
                try {
                    // Adds 400 ms per removed item before the result returns, which keeps the
                    // progress dialog on screen at least that long.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<ContentInfo> data) {
            super.onPostExecute(data);
            // The view was destroyed while the task ran, so only the dialog is closed.
            if (courseAdapter == null) {
                dismissProgressDialog();
                return;
            }
            if (data != null) {
                for (ContentInfo item : data) {
                    courseAdapter.removeItem(item);
                }
                courseAdapter.notifyDataSetChanged();
            }
            // Removing the last row sends the user to the home page through onHomeRequested.
            if (courseAdapter.getItemCount() == 0) {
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

    /**
     * Builds the header, the divider and a fixed-size linear list bound to courseList, with a drag
     * helper shared with the adapter. The filtered database rows arrive later, in onResume through
     * updateItems.
     */
    private View setupView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_course, container, false);
        bindHeader(contentView);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.list);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));
        recyclerView.setHasFixedSize(true);
        courseAdapter = new VodListAdapter(getContext());
        courseAdapter.setListener(this);
        recyclerView.setAdapter(courseAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        touchCallback = new ReorderTouchCallback();
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        courseAdapter.setTouchHelper(touchHelper);
        courseAdapter.setItems(courseList);
        return contentView;
    }

    @SuppressLint("SetTextI18n")
    private void bindHeader(View view) {
        CircleImageView imgFaceCircle = view.findViewById(R.id.img_face_circle);
        TextView tvTeacherName = view.findViewById(R.id.tv_teacher_name);
        TextView tvCourseName = view.findViewById(R.id.tv_course_name);
        TextView tvCourseDuration = view.findViewById(R.id.tv_course_duration);
        if (launchIntent == null || launchIntent.getData() == null) {
            return;
        }
        Uri courseListIntent = launchIntent.getData();
        String teacherName = courseListIntent.getQueryParameter("teacher-name");
        String courseName = courseListIntent.getQueryParameter("course-name");
        String courseCert = courseListIntent.getQueryParameter("is-cert");
        String endTime = courseListIntent.getQueryParameter("end-time");
        String remainTime = courseListIntent.getQueryParameter("remain-time");
        String imagePath = courseListIntent.getQueryParameter("course-image");

        // set teacher photo image
        InputStream inputStream = null;
        if (StringUtils.hasText(imagePath)) {
            try {
                // The course-image value is read as a local file path; a failure to open it leaves
                // the default photo in place.
                URL url = new URL("file://" + imagePath);
                inputStream = url.openStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            imgFaceCircle.setImageBitmap(bitmap);
        }
        tvTeacherName.setText(teacherName);
        tvCourseName.setText(courseName);
        // Both is-cert outcomes apply the same rule. A remain-time of 0 shows a red "ends today"
        // label with the replay date. A negative value shows a red "period ended" label. A
        // positive value, such as 5, shows the replay date and "5" plus the day unit. A missing
        // end-time or remain-time shows "-".
        if (StringUtils.equalsTrimmed(courseCert, "1")) {
            if (StringUtils.hasText(endTime) && StringUtils.hasText(remainTime)) {
                // remain-time must be an integer string, since Integer.parseInt throws
                // NumberFormatException on any other text.
                if (Integer.parseInt(remainTime) == 0) {
                    tvCourseDuration.setText("[오늘 수강 종료] ( " + getString(R.string.text_date_replay) + ": " + endTime + " ) ");
                    tvCourseDuration.setTextColor(getResources().getColor(R.color.colorRed));
                } else if (Integer.parseInt(remainTime) < 0) {
                    tvCourseDuration.setText("[수강 기간 종료] ( " + getString(R.string.text_date_replay) + ": " + endTime + " ) ");
                    tvCourseDuration.setTextColor(getResources().getColor(R.color.colorNormalRed));
                } else {
                    tvCourseDuration.setText(getString(R.string.text_date_replay) + ": " + endTime + " " +
                            getString(R.string.text_course_duration) + ": " + remainTime + getString(R.string.unit_day));
                }

            } else {
                tvCourseDuration.setText("-");
            }
        } else {
            if (StringUtils.hasText(endTime) && StringUtils.hasText(remainTime)) {
                if (Integer.parseInt(remainTime) == 0) {
                    tvCourseDuration.setText("[오늘 수강 종료] ( " + getString(R.string.text_date_replay) + ": " + endTime + " ) ");
                    tvCourseDuration.setTextColor(getResources().getColor(R.color.colorRed));
                } else if (Integer.parseInt(remainTime) < 0) {
                    tvCourseDuration.setText("[수강 기간 종료] ( " + getString(R.string.text_date_replay) + ": " + endTime + " ) ");
                    tvCourseDuration.setTextColor(getResources().getColor(R.color.colorNormalRed));
                } else {
                    tvCourseDuration.setText(getString(R.string.text_date_replay) + ": " + endTime + " " +
                            getString(R.string.text_course_duration) + ": " + remainTime + getString(R.string.unit_day));
                }
            } else {
                tvCourseDuration.setText("-");
            }
        }
    }

    /**
     * Skips the launch when the fragment is no longer added, because getString and startActivity
     * need an attached host.
     */
    private void launchPlayer(ContentInfo mediaData, String mrl) {
        if (!isAdded()) {
            return;
        }
        // Copies ContentInfo members into the JSON keys the player reads, using the members
        // exactly as they are named. For example, contentId goes to site-id, contentPath to
        // user-id, language to course-id and saveDir to lecture-id; code is fixed at "1".
        JSONObject intentExtras = new JSONObject();
        String intentExtraEncoded = null;
        try {
            intentExtras.put("code", "1");
            intentExtras.put("site-id", mediaData.contentId);
            intentExtras.put("user-id", mediaData.contentPath);
            intentExtras.put("course-id", mediaData.language);
            intentExtras.put("lecture-id", mediaData.saveDir);
            intentExtras.put("cookie", cookie);
            intentExtras.put("mrl", mrl);
            intentExtras.put("play-title", mediaData.savePath);
            ArrayList<RecordInfo> subtitlesList = mediaData.pages;
            // Each of the subtitles-list, bookmark-list and index-list arrays is added only when
            // its source list is non-empty, so empty lists leave the key absent.
            if (subtitlesList != null && subtitlesList.size() > 0) {
                JSONArray subtitlesArray = new JSONArray();
                for (RecordInfo info : mediaData.pages) {
                    JSONObject infoJson = new JSONObject();
                    infoJson.put("subtitles-url", info.url);
                    infoJson.put("subtitles-path", info.path);
                    infoJson.put("subtitles-charset", info.summary);
                    subtitlesArray.put(infoJson);
                }
                intentExtras.put("subtitles-list", subtitlesArray);
            }
            intentExtras.put("lms-url", mediaData.extraInfo);
            intentExtras.put("lms-time", mediaData.shareUrl);
            intentExtras.put("play-cur-time", mediaData.tag);
            intentExtras.put("progress-time", mediaData.sessionKey);
            ArrayList<PlaylistItem> bookmarkList = mediaData.chapters;
            if (bookmarkList != null && bookmarkList.size() > 0) {
                JSONArray bookmarkArray = new JSONArray();
                for (PlaylistItem vo : mediaData.chapters) {
                    JSONObject bookmark = new JSONObject();
                    bookmark.put("title", vo.name);
                    bookmark.put("time", vo.url);
                    bookmarkArray.put(bookmark);
                }
                intentExtras.put("bookmark-list", bookmarkArray);
            }
            ArrayList<NamedPlaylistItem> indexList = mediaData.files;
            if (indexList != null && indexList.size() > 0) {
                JSONArray indexArray = new JSONArray();
                for (NamedPlaylistItem vo : mediaData.files) {
                    JSONObject index = new JSONObject();
                    index.put("title", vo.name);
                    index.put("start-time", vo.url);
                    index.put("end-time", vo.extra);
                    indexArray.put(index);
                }
                intentExtras.put("index-list", indexArray);
            }
            intentExtras.put("ext-info", mediaData.description);
            intentExtras.put("tcd", mediaData.md5);
            intentExtras.put("drm-url", mediaData.version);
            intentExtras.put("drm-time", mediaData.releaseDate);
            intentExtras.put("file-id", mediaData.status);
            // The whole JSON text becomes one URL-encoded query string, set below with
            // encodedQuery so that it is not escaped a second time.
            intentExtraEncoded = URLEncoder.encode(intentExtras.toString(), "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(getString(R.string.player_intent_scheme))
                .authority(getString(R.string.player_intent_action_auth))
                .encodedQuery(intentExtraEncoded);
        Intent playerIntent = null;
        try {
            // A parse failure leaves playerIntent null, and the method then ends without starting
            // anything.
            playerIntent = Intent.parseUri(uriBuilder.build().toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (playerIntent != null) {
            try {
                playerIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                playerIntent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
                playerIntent.setPackage(getActivity().getPackageName());
                startActivity(playerIntent);
            } catch (ActivityNotFoundException e) {
                // Player not installed: open its store page
                Uri storeUrl = Uri.parse(getResources().getString(R.string.player_intent_store_url) + playerIntent.getPackage());
                // playerIntent.getPackage() returns this app's package, set just above, so the
                // store link is built from the resource prefix plus that package name.
                Intent goMarket = new Intent(Intent.ACTION_VIEW, storeUrl);
                startActivity(goMarket);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cookies are refreshed first, so the DRM and delete requests made after this point send
        // the current cookie string.
        syncCookies();
        if (courseAdapter != null) {
            if (launchIntent != null && courseList != null) {
                Uri courseListIntent = launchIntent.getData();
                if (courseListIntent != null) {
                    siteId = courseListIntent.getQueryParameter("site-id");
                    userId = courseListIntent.getQueryParameter("user-id");
                    courseId = courseListIntent.getQueryParameter("course-id");
                    requestUrl = courseListIntent.getQueryParameter("request-url");
                    deleteUrl = courseListIntent.getQueryParameter("delete-url");
                    flag = courseListIntent.getQueryParameter("flag");

                    // Rows are reloaded on every resume that has launch data. An empty course-id
                    // is passed as null instead of "". The rows are then put into stored-position
                    // order before the adapter replaces its items.
                    ArrayList<ContentInfo> list = downloadDatabase.getContents(siteId, userId, StringUtils.hasText(courseId) ? courseId : null, flag);
                    Collections.sort(list, orderComparator);
                    courseAdapter.updateItems(list);
                }
            }

            recyclerView.setScrollY(scrollPosition);
        }
    }

    /**
     * Fetches pending LmsData entries and deletes each one from LmsDatabase, logging the count and
     * each delete result; nothing is sent to a server.
     */
    void saveCourseRecords() {
        ContextDownloader downloader = new ContextDownloader(getContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {

            @Override
            public void onResult(List<LmsData> entries) {
                int ret = 0;
                Logger.log(entries.toString());
                Logger.logCount(getContext(), entries.size());
                for (LmsData item : entries) {
                    ret = LmsDatabase.getInstance(getContext()).delete(item);
                    Logger.log("ret: " + ret);
                }
            }
        });
    }

    /**
     * Deletes only the first fetched entry and shows the result in a toast. An empty list makes
     * entries.get(0) throw IndexOutOfBoundsException.
     */
    void saveFirstRecord() {
        ContextDownloader downloader = new ContextDownloader(getContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {

            @Override
            public void onResult(List<LmsData> entries) {
                Logger.log(entries.toString());
                int ret = LmsDatabase.getInstance(getContext()).delete(entries.get(0));
                Logger.showToast(getContext(), "ret: " + ret);
            }
        });
    }

    /**
     * Starts syncRecordsToServer, which runs a second download of its own, only when this fetch
     * returns at least one entry.
     */
    void checkRecordsThenSync() {
        ContextDownloader downloader = new ContextDownloader(getContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {

            @Override
            public void onResult(List<LmsData> entries) {
                Logger.log(entries.toString() + "/" + entries.size());
                if (entries.size() != 0) {
                    syncRecordsToServer();
                }
            }
        });
    }

    /**
     * Rebuilds the cookie string the same way syncCookies does, then posts each entry to its own
     * LMS URL with the fixed site id "72". Each entry is deleted only when its own response
     * succeeds. Entries whose post fails stay in LmsDatabase for a later sync.
     */
    void syncRecordsToServer() {
        ContextDownloader downloader = new ContextDownloader(getContext());
        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {

            @SuppressLint("HandlerLeak")
            @Override
            public void onResult(List<LmsData> entries) {
                cookieManager = CookieManager.getInstance();
                List<Cookie> cookies = cookieStore.getCookies();
                String cs_cookie = "kgeduone=1"; // 강제적 설정
                for (Cookie cookie : cookies) {
                    cs_cookie += ";" + cookie.name() + "=" + cookie.value();
                    AppUtils.logCookie(cs_cookie);
                    cookieManager.setCookie(cookie.domain(), "kgeduone=1");
                    cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
                    CookieManager.getInstance().flush();
                }
                Logger.log(entries.toString());
                for (final LmsData item : entries) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    HashMap<String, String> headers = new HashMap<String, String>();
                    try {
                        params.put("site-id", "72");
                        params.put("user-id", item.getUserId());
                        params.put("course-id", item.getCourseId());
                        params.put("lecture-id", item.getLectureId());
                        // ext-info is EUC-KR encoded. If the encoding fails, the catch skips the
                        // remaining puts, and that entry is still posted with only part of its
                        // parameters.
                        params.put("ext-info", URLEncoder.encode(item.getExtInfo(), "EUC-KR"));
                        params.put("duration-time", Integer.toString(item.getDurationTime()));
                        params.put("play-cur-time", Integer.toString(item.getCurrentTime()));
                        params.put("progress-time", Integer.toString(item.getProgressTime()));
                        params.put("normal-time", Integer.toString(item.getNormalTime()));
                        params.put("rate-time", Integer.toString(item.getRateTime()));
                        params.put("bookmark-list", item.getBookmarkList());
                        params.put("device-info", item.getDeviceInfo());
                        params.put("mode", item.getMode());
                        headers.put("cookie", cs_cookie);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Deletes the local record once the server accepted it
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // arg1 below 400 (for example 200) together with a result parcel
                            // deletes the entry. A value of 400 or above, or no parcel, leaves the
                            // entry in the database.
                            if (msg.arg1 < 400 && msg.getData() != null && msg.getData().getParcelable("http-util.async.result") != null) {
                                HttpResponseData response = msg.getData().getParcelable("http-util.async.result");
                                Logger.log("response:" + response.getBodyString());
                                LmsDatabase.getInstance(getContext()).delete(item);
                            }
                        }
                    };
                    HttpClient.getInstance().requestAsync(handler, item.getLmsUrl(), headers, params, cs_cookie);
                }
            }
        });
    }

    // Stores the current list order as each item's position
    @SuppressLint("StaticFieldLeak")
    private class UpdateIndexTask extends AsyncTask<ArrayList<ContentInfo>, Void, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<ContentInfo>... params) {
            if (params != null && params[0] != null) {
                int index = 0;
                // The shallow clone fixes the iteration order even if the caller's list changes
                // meanwhile. The ContentInfo objects are still shared, so their downloadedPages
                // values change in both lists.
                for (ContentInfo news : (ArrayList<ContentInfo>) params[0].clone()) {
                    news.downloadedPages = index;
                    downloadDatabase.updateContent(news);
                    index++;
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
