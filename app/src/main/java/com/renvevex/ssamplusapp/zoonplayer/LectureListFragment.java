/*
 * Shows the user's downloaded courses for one site, user and flag, all read from the query of a
 * launch intent's URI, and lets the user open, refresh or delete them. Each course in lectures is
 * paired, by list index, with a group of its ContentInfo rows from DownloadDatabase held in
 * lectureGroups. A tap either opens the course through a deep-link intent handed to
 * ZoonPlayerMainActivity, or first re-checks an expired certificate with the server in
 * RefreshCertTask. A long press opens a dialog whose confirmation runs DeleteTask. One fragment
 * object is shared through a static field, and onResume writes the current list order back to the
 * database.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import net.jalvovia.WebFetcher;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.zoonplayer.component.LectureListAdapter;
import com.renvevex.ssamplusapp.zoonplayer.component.ListDividerDecoration;
import com.renvevex.ssamplusapp.zoonplayer.component.ReorderTouchCallback;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZonePlayerAlertDialog;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZonePlayerProgressDialog;

import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.data.PlaybackInfo;
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.StorageManager2;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
import kr.ixtevio.lib.zoneplayer.interfaces.OnProgressListener;
import kr.ixtevio.lib.zoneplayer.itemtouchhelper.ItemTouchHelper;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LectureListFragment extends Fragment implements HomeRequestListener, PlayerMessageKeys, ZonePlayerConstants, OnProgressListener, LectureListAdapter.LectureActionListener {

    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; it is filled by loadLecturesFromIntent and emptied by
     * onDestroyView and by newInstance before a reload.
     */
    private ArrayList<PlaybackInfo> lectures = new ArrayList<PlaybackInfo>();
    /**
     * Group i holds the stored contents of course i in lectures, so DeleteTask and RefreshCertTask
     * can both index it by adapter position; onPause empties it and onResume rebuilds it.
     */
    public ArrayList<ArrayList<ContentInfo>> lectureGroups = new ArrayList<ArrayList<ContentInfo>>();
    private LectureListAdapter lectureAdapter;

    /**
     * Launch intent whose URI data carries the request values below; getInstance resets it to null
     * on reuse and newInstance sets it from the "intent" entry of its bundle.
     */
    private Intent pendingIntent = null;

    /**
     * Built in createLectureView around a ReorderTouchCallback and also handed to the adapter.
     */
    private ItemTouchHelper itemTouchHelper;
    private ItemTouchHelper.SwipeCallback touchCallback;

    /**
     * Set in onCreateView before the view is built, because createLectureView reaches
     * loadLecturesFromIntent, which queries it.
     */
    private DownloadDatabase downloadManager;

    // 강좌정보 서버연결을 위한 요청값들
    private String siteId;                      // 학원아이디
    private String userId;                      // 회원아이디
    private String cookie;                      // 인증쿠키
    private String requestUrl;                  // 수강정보 요청Url
    private String deleteUrl;                   // 수강삭제 요청Url
    private String flag;                        // 재생로그 Url 구분키값

    /**
     * Holds the dialog currently shown, so dismissProgressDialog can close it and clear the
     * reference.
     */
    private ZonePlayerProgressDialog progressDialog;

    /**
     * Deletes, for one course, every content stored under the given site id: its file by checksum,
     * its database row and its server record. It returns how many contents of the course remain
     * under other site ids; for example, 5 contents in all with 2 for this site leaves 3. It
     * sleeps and does network requests, so it is called only from DeleteTask.doInBackground.
     */
    private int deleteDownloads(PlaybackInfo course, String siteId) {
        ArrayList<ContentInfo> contents = DownloadDatabase.getInstance(getActivity()).
                getCourseContents(course.fileName, course.videoQuality, course.courseId, siteId);
        ArrayList<ContentInfo> remainSiteIds = DownloadDatabase.getInstance(getActivity()).
                getAllCourseContents(course.fileName, course.videoQuality, course.courseId);
        for (ContentInfo content : contents) {
            StorageManager2.getInstance(getActivity()).deletePath(content.checksum);             // 파일삭제
            DownloadDatabase.getInstance(getActivity()).deleteContent(content);                  // 다운로드 db 정보 삭제
            requestDelete(content);
            try {
                // Adds 400 ms per content, so three contents hold the background thread about 1.2
                // seconds beyond the request time; an interrupt is only logged and the loop goes
                // on.
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return remainSiteIds.size() - contents.size();
    }

    /**
     * Dialog code 16 and the position go to the dialog, and its answer comes back through
     * onProgress with this fragment as listener; nothing is shown once the fragment is detached.
     */
    private void showOptionDialog(int position) {

        if (getActivity() == null) {
            return;
        }

        ZonePlayerAlertDialog
                .newInstanceWithCode(16, position, this)
                .show(getActivity().getSupportFragmentManager(),
                "ZONEPLAYER_DIALOG");
    }

    /**
     * Does nothing when detached, so callers on a finished task need no check of their own.
     */
    private void showProgressDialog() {
        if (getActivity() == null) {
            return;
        }

        progressDialog = ZonePlayerProgressDialog.newInstance(0);
        progressDialog.show(getActivity().getSupportFragmentManager(),
                "progressdialog");
    }

    /**
     * Clearing the field after dismissing keeps a second call from dismissing the same dialog
     * again.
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

    /**
     * Takes a time in seconds, hence the factor 1000, and formats it in the device's default time
     * zone; Calendar months start at 0, hence the +1. In a UTC zone, 1000000000 gives
     * "2001.09.09".
     */
    @SuppressLint("DefaultLocale")
    private String formatDate(long time) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        return String.format("%04d.%02d.%02d", year, month + 1, day);
    }

    /**
     * Keeping the fragment in a static field means its lists, URLs and cookie stay in place
     * between calls to getInstance and newInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static LectureListFragment instance = null;

    /**
     * Creates the shared fragment on first use; on reuse it drops the pending intent, so
     * loadLecturesFromIntent returns early until newInstance supplies a new one.
     */
    public static LectureListFragment getInstance() {
        if (instance == null) {

            instance = new LectureListFragment();
        } else {
            instance.pendingIntent = null;
        }

        return instance;
    }

    /**
     * When the view already exists (the adapter is non-null), the list is emptied and reloaded
     * from the new intent right away; otherwise the load happens later in createLectureView.
     */
    public static LectureListFragment newInstance(Bundle fragmentAction) {
        instance = getInstance();
        if (fragmentAction != null) {
            instance.pendingIntent = fragmentAction.getParcelable("intent");
        }
        if (instance.lectureAdapter != null) {
            instance.lectures.clear();
            instance.lectureAdapter.notifyDataSetChanged();
            instance.loadLecturesFromIntent();
        }

        return instance;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public LectureListFragment() {}

    /**
     * Runs on the adapter position picked in the option dialog: the deletion happens on a
     * background thread and the row leaves the list on the UI thread.
     */
    private class DeleteTask extends AsyncTask<Integer, Void, ArrayList<PlaybackInfo>> {

        @Override
        protected ArrayList<PlaybackInfo> doInBackground(Integer... params) {

            ArrayList<PlaybackInfo> removedLectures = new ArrayList<PlaybackInfo>();

            // The adapter may return null for the position, in which case nothing is deleted and
            // an empty list reaches onPostExecute.
            PlaybackInfo course = lectureAdapter.getItem(params[0]);
            if (course != null) {
                // The flag field is what goes in as the siteId argument here.
                int remainSiteIdSize = deleteDownloads(course, flag);

                // The course row itself is removed only when no contents are left under other site
                // ids; with 3 remaining elsewhere it stays for them.
                if (remainSiteIdSize < 1) {
                    DownloadDatabase.getInstance(getActivity()).deleteCourse(course.fileName, course.videoQuality, course.courseId);
                }
                removedLectures.add(course);

                try {
                    // Removing the group at the same position keeps lectureGroups aligned with the
                    // list; an out-of-range index, for example while the groups are cleared
                    // between onPause and onResume, is caught and only logged.
                    lectureGroups.remove(params[0].intValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return removedLectures;
        }

        @Override
        protected void onPostExecute(ArrayList<PlaybackInfo> result) {
            super.onPostExecute(result);

            if (result != null) {
                for (PlaybackInfo lecture : result) {
                    lectureAdapter.removeItem(lecture);
                }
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
     * Re-fetches certificate data for the course at the given position, stores a changed end time
     * in every content of its group and in the course row, then opens the course or shows a toast.
     * The background step returns the same position for onPostExecute.
     */
    private class RefreshCertTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {

            // The first content stands for the whole group; loadLecturesFromIntent keeps no empty
            // groups, so the get(0) has an element.
            ContentInfo target = lectureGroups.get(params[0]).get(0);

            String result = requestLectureInfo(target);
            ContentInfo parsed = parseLectureInfo(result);

            if (parsed != null) {

                // startTime holds the certificate end time, since parseLectureInfo stores
                // cert-end-time there; when the server returns the same value nothing is written.
                if (target.startTime != parsed.startTime) {
                    ArrayList<ContentInfo> contents = lectureGroups.get(params[0]);
                    for (ContentInfo content : contents) {
                        content.startTime = parsed.startTime;
                        downloadManager.updateContent(content);
                    }
                    // Removing the group and adding the same list back at the same index leaves
                    // lectureGroups in the same order.
                    lectureGroups.remove(params[0].intValue());
                    lectureGroups.add(params[0].intValue(), contents);

                    PlaybackInfo lecture = (PlaybackInfo) lectures.get(params[0]);
                    // Both the course and the first content recompute their cert flag, end date
                    // and remaining days the same way as loadLecturesFromIntent, so the row shows
                    // the new state.
                    lecture.isCert = parsed.flag > 0;
                    lecture.userKey = formatDate(parsed.startTime);
                    lecture.durationTime = getRemainingDays(parsed.startTime);
                    lecture.etcInfo = formatRemainingDays(parsed.startTime);
                }
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(Integer pos) {
            super.onPostExecute(pos);

            dismissProgressDialog();
            if (lectureAdapter == null) {
                return;
            }
            lectureAdapter.replaceItems(lectures);
            lectureAdapter.notifyDataSetChanged();

            PlaybackInfo lecture = lectureAdapter.getItem(pos);
            if (lecture == null) {
                return;
            }

            // Both branches act alike: at least one remaining day opens the course through page
            // 30, and zero or fewer shows the inactive-lecture toast.
            if (lecture.isCert) {
                if (lecture.durationTime > 0) {
                    Bundle actionBundle = new Bundle();
                    actionBundle.putParcelable("intent",
                            buildLectureIntent(siteId, userId, cookie, lecture.courseId, lecture.courseName, lecture.courseTitle,
                                    lecture.isCert, lecture.userKey, lecture.etcInfo, lecture.courseImage, flag));
                    ((ZoonPlayerMainActivity) getActivity()).showPageDelayed(30, actionBundle);
                } else {
                    Logger.showToast(ZonePlayerApplication.getAppContext(), R.string.inacitve_lecture);
                }
            } else {
                if (lecture.durationTime > 0) {
                    Bundle actionBundle = new Bundle();
                    actionBundle.putParcelable("intent",
                            buildLectureIntent(siteId, userId, cookie, lecture.courseId, lecture.courseName, lecture.courseTitle,
                                    lecture.isCert, lecture.userKey, lecture.etcInfo, lecture.courseImage, flag));
                    ((ZoonPlayerMainActivity) getActivity()).showPageDelayed(30, actionBundle);
                } else {
                    Logger.showToast(ZonePlayerApplication.getAppContext(), R.string.inacitve_lecture);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog();
        }
    }

    /**
     * Days left until the end time, in seconds, counted up by one and truncated toward zero. An
     * end 1.5 days ahead gives 2.5, so 2; half a day past gives 0.5, so 0; two days past gives -1.
     * So the result is at least 1 exactly when the end time is now or later.
     */
    private int getRemainingDays(long createTime) {
        int result = (int)(((double)createTime - ((double)System.currentTimeMillis() / 1000d)) / 86400d + 1d);
        return result;
    }

    /**
     * The same difference without the +1 and truncated toward zero: 1.5 days gives "1", and half a
     * day past gives "0".
     */
    private String formatRemainingDays(long createTime) {
        String result = Long.toString((long)(((double)createTime - ((double)System.currentTimeMillis() / 1000d)) / 86400d));
        return result;
    }

    /**
     * The adapter gets this fragment as item listener and the shared lectures list before
     * loadLecturesFromIntent runs, because that load ends by calling replaceItems on the adapter.
     */
    private View createLectureView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.activity_listview_sample_withgesture, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));
        recyclerView.setHasFixedSize(true);

        lectureAdapter = new LectureListAdapter(getContext());
        lectureAdapter.setItemListener(this);

        recyclerView.setAdapter(lectureAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        touchCallback = new ReorderTouchCallback();

        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        lectureAdapter.setTouchCallback(itemTouchHelper);
        lectureAdapter.setItems(lectures);

        loadLecturesFromIntent();

        return view;
    }

    /**
     * Builds a deep-link URI using the app_authority string as scheme and "lecture-list" as
     * authority, then turns it into an intent limited to this app's package. The parameter names
     * differ from the fields: courseName goes out as teacher-name, courseTitle as course-name,
     * userKey as end-time and etcInfo as remain-time. If parsing fails the result is null.
     */
    private Intent buildLectureIntent(String siteId, String userId, String cookie, String courseId, String courseName, String courseTitle,
                                      boolean isCert, String userKey, String etcInfo, String courseImage, String flag) {
        String authority = getString(R.string.app_authority);
        Uri.Builder builder = new Uri.Builder()
                .scheme(authority)
                .authority("lecture-list")
                .appendQueryParameter("site-id", siteId)
                .appendQueryParameter("user-id", userId)
                .appendQueryParameter("cookie", cookie)
                .appendQueryParameter("course-id", courseId)
                .appendQueryParameter("teacher-name", courseName)
                .appendQueryParameter("course-name", courseTitle)
                .appendQueryParameter("is-cert", isCert ? "1" : "0")
                .appendQueryParameter("end-time", userKey)
                .appendQueryParameter("remain-time", etcInfo)
                .appendQueryParameter("course-image", courseImage)
                .appendQueryParameter("flag", flag);

        Intent result = null;

        try {
            result = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            result.addCategory(Intent.CATEGORY_BROWSABLE);
            result.putExtra("com.android.browser.application_id", getActivity().getPackageName());
            result.setPackage(getActivity().getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads the first entry of the contents array in a server reply into a ContentInfo. The result
     * is null when the text is blank, isn't JSON, carries code "0", or has no contents, an empty
     * contents array, or a first entry without file-name. Top-level site-id, user-id and site-name
     * go into contentId, contentPath and contentName.
     */
    private ContentInfo parseLectureInfo(String result) {

        if (StringUtils.isBlank(result)) {
            return null;
        }

        JSONObject jsonResponse = null;
        try {
            jsonResponse = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        try {
            String code;
            code = jsonResponse.has("code")
                    ? jsonResponse.getString("code") : null;
            // After trimming, only the code "0" counts as failure; a missing code or any other
            // value goes on to parse, and the message is read and dropped.
            if (StringUtils.equalsTrimmed("0", code)) {
                if (jsonResponse.has("message")) {
                    jsonResponse.getString("message");
                }
                return null;
            }

            String siteId = jsonResponse.has("site-id")
                    ? jsonResponse.getString("site-id") : null;

            String userId = jsonResponse.has("user-id")
                    ? jsonResponse.getString("user-id") : null;

            String siteName = jsonResponse.has("site-name")
                    ? jsonResponse.getString("site-name") : null;

            JSONArray contentsJson = jsonResponse.has("contents")
                    ? jsonResponse.getJSONArray("contents") : null;
            ContentInfo contentInfo = null;
            if (contentsJson != null) {
                for (int i = 0; i < contentsJson.length(); i++) {
                    contentInfo = new ContentInfo();
                    contentInfo.contentId = siteId;
                    contentInfo.contentPath = userId;
                    contentInfo.contentName = siteName;

                    JSONObject contentJson = contentsJson.getJSONObject(i);

                    if (contentJson.has("file-name")) {
                        contentInfo.sourceUrl = contentJson.getString("file-name");
                    } else {
                        return null;
                    }
                    if (contentJson.has("is-cert")) {
                        try {
                            // A value that isn't a number, or lies outside the byte range -128 to
                            // 127, leaves the flag at 0, which counts as not certified.
                            contentInfo.flag = Byte.parseByte(contentJson.getString("is-cert"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            contentInfo.flag = 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            contentInfo.flag = 0;
                        }
                        try {
                            // The start and end times are read only inside the is-cert branch, and
                            // a bad number leaves the field at its prior value.
                            if (contentJson.has("cert-start-time")) {
                                contentInfo.updatedAt = Long.parseLong(
                                        contentJson.getString("cert-start-time"));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (contentJson.has("cert-end-time")) {
                                contentInfo.startTime = Long.parseLong(
                                        contentJson.getString("cert-end-time"));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        contentInfo.flag = 0;
                    }
                    if (contentJson.has("course-id")) {
                        contentInfo.language = contentJson.getString("course-id");
                    }
                    if (contentJson.has("course-name")) {
                        contentInfo.publisher = contentJson.getString("course-name");
                    }
                    if (contentJson.has("lecture-id")) {
                        contentInfo.saveDir = contentJson.getString("lecture-id");
                    }
                    if (contentJson.has("lecture-name")) {
                        contentInfo.savePath = contentJson.getString("lecture-name");
                    }

                    break;//현재는 multi 방식이 아니라서 한개의 파일만 처리함.
                }
            }

            return contentInfo;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the content's description, EUC-KR URL-encoded, as ext-info, and contentPath as
     * user-id, to requestUrl with the stored cookie, and returns the reply text. It does network
     * work, so it is called from RefreshCertTask.doInBackground.
     */
    private String requestLectureInfo(ContentInfo content) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(content.description,
                    "EUC-KR");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder query = new StringBuilder();
        query.append("?")
                .append("user-id" + "=" + content.contentPath + "&")
                .append("ext-info" + "=" + encoded);

        WebFetcher fetcher = new WebFetcher(getContext());

        String result = fetcher.fetchText(requestUrl + query, cookie);

        return result;
    }

    /**
     * Reports a deleted content to the server; with no delete URL it does nothing. It sends the
     * fragment's userId rather than the content's, a null description goes out as an empty
     * ext-info, and the reply is ignored.
     */
    private void requestDelete(ContentInfo content) {
        if (StringUtils.isBlank(deleteUrl)) {
            return;
        }
        String encoded = "";
        try {
            encoded = URLEncoder.encode(content.description == null ? "" : content.description,
                    "EUC-KR");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder query = new StringBuilder();
        query.append("?")
                .append("user-id" + "=" + userId + "&")
                .append("ext-info" + "=" + encoded);

        WebFetcher fetcher = new WebFetcher(getContext());
        fetcher.fetchText(
                deleteUrl + query, cookie);
    }

    /**
     * Appends four fixed entries whose selectedIndex holds a drawable id; it does not clear the
     * list first, so two calls give eight rows.
     */
    private void loadSampleData() {

        if (lectures == null) return;

        PlaybackInfo lecture;
        for (int i = 0; i < 4; i++) {
            lecture = new PlaybackInfo();

            lecture.courseId = Integer.toString(i);
            switch (i) {
                case 0:
                    lecture.selectedIndex = R.drawable.ic_sample_thumbnail_01;
                    lecture.courseTitle = "[2018] 원하는 것 보다 더! 1+ 期[기]특한 사회문화 문제풀이";
                    lecture.courseName = "사회/김민수";
                    break;
                case 1:
                    lecture.selectedIndex = R.drawable.ic_sample_thumbnail_02;
                    lecture.courseTitle = "2018 물리Ⅰ 실전 모의고사 [진검승부] Vol.1";
                    lecture.courseName = "물리/박지훈";
                    break;
                case 2:
                    lecture.selectedIndex = R.drawable.ic_sample_thumbnail_03;
                    lecture.courseTitle = "[2018] 파이널 패키지 [그럼에도 불구하고 + 실전모의고사 1]";
                    lecture.courseName = "영어/최서연";
                    break;
                case 3:
                    lecture.selectedIndex = R.drawable.ic_sample_thumbnail_04;
                    lecture.courseTitle = "[2018] 화학Ⅰ同形 모의고사 Season 1";
                    lecture.courseName = "화학/정하늘";
                    break;
            }
            lectures.add(lecture);
        }

        lectureAdapter.replaceItems(lectures);
        lectureAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Has to run before createLectureView, because loading from the intent queries this
        // database.
        downloadManager = DownloadDatabase.getInstance(getContext());
        setHasOptionsMenu(true);

        return createLectureView(inflater, container);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (lectures != null) {
            lectures.clear();
        }
        if (lectureAdapter != null) {
            lectureAdapter = null;
        }
    }

    @Override
    public void onItemLongClick(int pos) {
        showOptionDialog(pos);
    }

    @Override
    public void onItemClick(int pos, boolean isCert, int durationTime) {

        if (StringUtils.hasText(requestUrl)) {
            if (isCert && durationTime < 1) {
                RefreshCertTask task = new RefreshCertTask();
                task.execute(pos);
                return;
            }
        }

        if (durationTime >= 1) {

            PlaybackInfo lecture = lectureAdapter.getItem(pos);
            if (lecture == null) {
                return;
            }

            Bundle actionBundle = new Bundle();
            actionBundle.putParcelable("intent",
                    buildLectureIntent(siteId, userId, cookie, lecture.courseId, lecture.courseName, lecture.courseTitle,
                            lecture.isCert, lecture.userKey, lecture.etcInfo, lecture.courseImage, flag));
            // A host of another type or a detached fragment throws inside this try; the exception
            // is only logged.
            try {
                ((ZoonPlayerMainActivity) getActivity()).showPageDelayed(30, actionBundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onHomeRequested() {
        ((ZoonPlayerMainActivity) getActivity()).handleBack();
    }

    @Override
    public void onProgress(int dialogCode, int index, int which) {
        if (dialogCode == 16) {
            if (which == 1) {
                LectureListFragment.DeleteTask task = new LectureListFragment.DeleteTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, index);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (lectureGroups.isEmpty() && downloadManager != null) {
            for (PlaybackInfo lecture : lectureAdapter.getItems()) {
                lectureGroups.add(downloadManager.getCourseContents(siteId, userId, lecture.courseId, flag));
            }
        }

        SaveOrderTask task = new SaveOrderTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lectureAdapter.getItems());
    }

    @Override
    public void onPause() {
        super.onPause();

        if (lectureGroups != null) {
            lectureGroups.clear();
        }
        if (lectureAdapter != null) {
            lectureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads site-id, user-id, cookie, request-url, delete-url and flag from the pending intent's
     * URI, then loads that user's courses and their contents from the database. A course with no
     * stored contents is dropped together with its group, and every kept course takes its cert
     * flag, end date and remaining days from its first content.
     */
    public void loadLecturesFromIntent() {

        if (pendingIntent == null || lectures == null) {

            return;
        }

        Uri data = pendingIntent.getData();
        if (data != null) {
            siteId = data.getQueryParameter("site-id");
            userId = data.getQueryParameter("user-id");
            cookie = data.getQueryParameter("cookie");
            requestUrl = data.getQueryParameter("request-url");
            deleteUrl = data.getQueryParameter("delete-url");
            flag = data.getQueryParameter("flag");

            ArrayList<PlaybackInfo> courses = downloadManager.getCourses(siteId, userId, flag);

            // Counts the groups kept in this pass, so it indexes the group just added.
            int groupIndex = 0;
            for (PlaybackInfo course : courses) {
                lectureGroups.add(downloadManager.getCourseContents(siteId, userId, course.courseId, flag));
                if (lectureGroups != null && lectureGroups.size() > 0) {
                    // Dropping the empty group and skipping lectures.add keeps both lists the same
                    // length.
                    if (lectureGroups.get(groupIndex).size() == 0) {
                        lectureGroups.remove(lectureGroups.size() - 1);
                        continue;
                    }
                    ContentInfo cont = lectureGroups.get(groupIndex).get(0);

                    course.isCert = cont.flag > 0;
                    course.userKey = formatDate(cont.startTime);

                    course.durationTime = getRemainingDays(cont.startTime);
                    course.etcInfo = formatRemainingDays(cont.startTime);
                    groupIndex++;
                } else {
                    course.userKey = "";
                    course.etcInfo = "";
                }
                // 메인 강좌 목록에 추가
                lectures.add(course);
            }

            lectureAdapter.replaceItems(lectures);

        }
    }

    /**
     * Stores the current list order by writing each course's position into endTime, for example 0,
     * 1 and 2 for three rows, and saving it. The loop runs over a shallow clone of the list, so
     * changes to the list on the UI thread don't break the iteration, while the course objects
     * themselves are shared.
     */
    private class SaveOrderTask extends AsyncTask<ArrayList<PlaybackInfo>, Void, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<PlaybackInfo>... data) {

            // With no list given there is nothing to save.
            if (data == null || data[0] == null) {

                return null;
            }

            int inc = 0;
            for (PlaybackInfo lecture : (ArrayList<PlaybackInfo>) data[0].clone()) {

                lecture.endTime = inc++;
                downloadManager.updateCourse(lecture);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
