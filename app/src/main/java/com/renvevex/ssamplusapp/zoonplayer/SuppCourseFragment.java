/*
 * Shows the downloaded courses for one site and user as a list, filled from the local content
 * database using query parameters read from an incoming intent URI. The getInstance methods hand
 * that intent to a single shared fragment. initView builds the list, and initList fills
 * mListCourse with one entry per course and mLectureList with that course's file records, so both
 * lists line up with adapter positions. Tapping a course either asks the request URL for fresh
 * certification times first or opens the course directly, through a lecture-list intent passed to
 * the activity. A confirmed delete removes files, rows and the adapter entry on a background task,
 * and pausing writes the adapter's order back to the database.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.zoonplayer.component.DividerItemDecoration;
import com.renvevex.ssamplusapp.zoonplayer.component.ItemTouchHelperCallback;
import com.renvevex.ssamplusapp.zoonplayer.component.SuppCourseAdapter;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZoonPlayerDownloadDialog;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZoonPlayerProgressingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.data.CourseInfoData;
import kr.ixtevio.lib.zoneplayer.data.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentsDatabase2;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.itemtouchhelper.ItemTouchHelperExtension;
import kr.ixtevio.lib.zoneplayer.network.NetworkManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuppCourseFragment extends Fragment implements IBackPressedListener, IntentDataDefine, BaseInterface,
        BaseDialogListener, SuppCourseAdapter.CourseAdapterListener {

    /**
     * Single shared fragment returned by both getInstance methods, so each caller gets the same
     * object with its lists and fields.
     */
    private static SuppCourseFragment instance;

    private ItemTouchHelperExtension.Callback mHelperCallback;
    private ItemTouchHelperExtension mItemTouchHelper;

    /**
     * Assigned in onCreateView before initView runs, because initList reads courses and files
     * through it.
     */
    private ContentsDatabase2 mDB = null;
    private RecyclerView mCourseRecyclerView;
    private SuppCourseAdapter mAdapter;
    private ArrayList<CourseInfoData> mListCourse = new ArrayList<>();
    /**
     * Kept parallel to mListCourse: entry k holds the file records of the course at adapter
     * position k. RequestAsyncTask and DeleteItemAsyncTask index it by adapter position, so every
     * add or remove must keep that alignment.
     */
    public ArrayList<ArrayList<ZoneDownloadData>> mLectureList = new ArrayList<>();

    private ZoonPlayerProgressingDialog mProgressingDialog;

    /**
     * Carries the URI whose query parameters initList reads. A plain getInstance call resets it to
     * null, which makes initList do nothing until a bundle supplies a new one.
     */
    private Intent mIntent = null;

    /**
     * These six values come from the intent URI in initList and are passed unchanged into request,
     * delete and lecture-list intents. The cookie goes with every HTTP GET.
     */
    private String mSiteID;
    private String mUserID;
    private String cookie;
    private String mRequestURL;
    private String mDeleteURL;
    private String mFlag;

    /**
     * Creates the shared fragment on first use. Later calls clear the stored intent so an old
     * request is not reused.
     */
    public static SuppCourseFragment getInstance() {
        if (instance == null) {
            instance = new SuppCourseFragment();
        } else {
            instance.mIntent = null;
        }
        return instance;
    }

    /**
     * Stores the intent from the "intent" parcelable and, if the view already exists (the adapter
     * is set), clears and reloads the list right away. Before onCreateView, or after onDestroy has
     * nulled the adapter, loading waits for initView.
     */
    public static SuppCourseFragment getInstance(Bundle args) {
        instance = getInstance();
        if (args != null) {
            instance.mIntent = args.getParcelable("intent");
        }
        if(instance.mAdapter != null) {
            instance.mListCourse.clear();
            instance.mAdapter.notifyDataSetChanged();
            instance.initList();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDB = ContentsDatabase2.getInstance(getContext());
        // Opts the fragment into the options menu.
        setHasOptionsMenu(true);

        return initView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdapter != null) {
            // Redraws rows on return so values changed while paused, such as by the lecture
            // screen, are shown.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current list order to the database without blocking the UI thread. The thread
        // pool lets it run beside other AsyncTasks instead of waiting on the default serial
        // executor.
        new UpdateItemAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAdapter.getCourseList());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared list and drops the adapter. A later getInstance(Bundle) then skips
        // its immediate reload until the view is rebuilt.
        if(mListCourse != null) {
            mListCourse.clear();
        }
        if(mAdapter != null) {
            mAdapter = null;
        }
    }

    @Override
    public void onBackPressed() {
        ((ZoonPlayerSuppMainActivity) getActivity()).finishApplicationProcess();
    }

    @Override
    public void onDialog(int type, int position, int selection) {
        // 16: delete dialog, 1: confirmed
        if (type == 16) {
            if (selection == 1) {
                // Position is the one passed to dialogDeleteItem. Deletion runs on the thread pool
                // because it does disk, database and network work with pauses.
                new DeleteItemAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
            }
        }
    }

    /**
     * Wires the RecyclerView, its divider, the swipe helper and the adapter, then loads data. The
     * helper is also given to the adapter so rows can drive it.
     */
    private View initView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_box, container, false);

        mCourseRecyclerView = contentView.findViewById(R.id.rv_course);
        mCourseRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        mCourseRecyclerView.setHasFixedSize(true);
        mAdapter = new SuppCourseAdapter(getContext());
        mAdapter.setOnSelectedListener(this);
        mCourseRecyclerView.setAdapter(mAdapter);
        mCourseRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mCourseRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mHelperCallback = new ItemTouchHelperCallback();
        mItemTouchHelper = new ItemTouchHelperExtension(mHelperCallback);
        mItemTouchHelper.attachToRecyclerView(mCourseRecyclerView);
        mAdapter.setItemTouchHelperExtension(mItemTouchHelper);

        // Gives the adapter the fragment's list before initList fills it.
        mAdapter.setCourseList(mListCourse);

        initList();
        return contentView;
    }

    /**
     * Does nothing without a stored intent and a URI. It rebuilds both parallel lists from the
     * database: for each course of this site, user and flag it loads the file records, drops
     * courses with no files, and copies certification state from the first file. The counter i
     * only advances when a course is kept. Example: courses A, B, C where B has no files give
     * mLectureList [A files, C files] and mListCourse [A, C].
     */
    public void initList() {
        if(mIntent != null && mListCourse != null) {
            Uri uri = mIntent.getData();
            if (uri != null) {
                mSiteID = uri.getQueryParameter("site-id");
                mUserID = uri.getQueryParameter("user-id");
                cookie = uri.getQueryParameter("cookie");
                mRequestURL = uri.getQueryParameter("request-url");
                mDeleteURL = uri.getQueryParameter("delete-url");
                mFlag = uri.getQueryParameter("flag");

                mLectureList.clear();
                mListCourse.clear();
                int i = 0;
                ArrayList<CourseInfoData> courseInfoDataList = mDB.getCourseInfoDataBySiteID_UserID(mSiteID, mUserID, mFlag);
                for (CourseInfoData courseInfoData : courseInfoDataList) {
                    mLectureList.add(mDB.getFileInfoByCourseID(mSiteID, mUserID, courseInfoData.courseID, mFlag));
                    if (mLectureList != null && mLectureList.size() > 0) {
                        if(mLectureList.get(i).size() == 0) {
                            // Removing the empty entry and skipping the add keeps the course out
                            // of both lists, so the indexes stay paired.
                            mLectureList.remove(i);
                            continue;
                        }
                        // The whole course takes the first file's certification flag and end time.
                        ZoneDownloadData zoneDownloadData = mLectureList.get(i).get(0);
                        courseInfoData.isCert = zoneDownloadData.isCert > 0;
                        courseInfoData.endTime = getFormatDate(zoneDownloadData.certEndTime);
                        courseInfoData.intRemainTime = getIntRemainTime(zoneDownloadData.certEndTime);
                        courseInfoData.remainTime = getRemainTime(zoneDownloadData.certEndTime);
                        i++;
                    } else {
                        courseInfoData.endTime = "";
                        courseInfoData.remainTime = "";
                    }
                    mListCourse.add(courseInfoData);
                }
                mAdapter.updateList(mListCourse);
            }
        }
    }

    /**
     * The timestamp is in seconds, so it is multiplied by 1000 for Calendar. The month is
     * zero-based, so one is added before formatting as four-digit year, month and day separated by
     * dots.
     */
    private String getFormatDate(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp * 1000);
        int year = cal.get(Calendar.YEAR);
        int mon = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return String.format("%04d.%02d.%02d", year, mon + 1, day);
    }

    /**
     * Returns whole days left, counting the current partial day. Example: 36 hours left gives 1.5
     * plus 1, cast to 2. An end time just passed gives about -0.01 plus 1, cast to 0. The value is
     * above zero exactly while the end time is not yet past, and RequestAsyncTask uses that to
     * allow playback.
     */
    private int getIntRemainTime(long timestamp) {
        double timestampDouble = timestamp;
        double currentTimeStampDouble = System.currentTimeMillis() / 1000.0;
        double remainTime = timestampDouble - currentTimeStampDouble;
        double remainDay = remainTime / (60 * 60 * 24);
        return (int) (remainDay + 1);
    }

    /**
     * Unlike getIntRemainTime, nothing is added before truncating toward zero. Example: 36 hours
     * left gives "1", 12 hours past gives "0", and 36 hours past gives "-1".
     */
    private String getRemainTime(long timestamp) {
        double timestampDouble = timestamp;
        double currentTimeStampDouble = System.currentTimeMillis() / 1000.0;
        double remainTime = timestampDouble - currentTimeStampDouble;
        long remainDay = (long) (remainTime / (60 * 60 * 24));
        return Long.toString(remainDay);
    }

    @Override
    public void onItemSelectedListener(int position, boolean toggled, int mode) {
        if (StringUtil.isNotBlank(mRequestURL) && toggled && mode < 1) {
            new RequestAsyncTask().execute(position);
        } else if (mode >= 1) {
            CourseInfoData courseInfoData = mAdapter.getItem(position);
            if (courseInfoData != null) {
                Bundle bundle = new Bundle();
                // The "intent" key and the query parameter names match what getInstance(Bundle)
                // and initList read.
                bundle.putParcelable("intent", makeContentIntent(mSiteID, mUserID, cookie, courseInfoData.courseID, courseInfoData.teacherName,
                        courseInfoData.courseName, courseInfoData.isCert, courseInfoData.endTime, courseInfoData.remainTime,
                        courseInfoData.courseImagePath, mFlag));
                // The cast and call are wrapped so a missing or different activity only logs the
                // error.
                try {
                    ((ZoonPlayerSuppMainActivity) getActivity()).switchFragmentDelay(30, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDeleteSelectedListener(int position) {
        dialogDeleteItem(position);
    }

    /**
     * Shows a waiting dialog, deletes the course's files and records in the background, then
     * removes the row on the UI thread.
     */
    private class DeleteItemAsyncTask extends AsyncTask<Integer, Void, ArrayList<CourseInfoData>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogWaiting();
        }

        @Override
        protected ArrayList<CourseInfoData> doInBackground(Integer... params) {
            ArrayList<CourseInfoData> deleteTargets = new ArrayList<>();
            CourseInfoData courseInfoData = mAdapter.getItem(params[0]);
            if (courseInfoData != null) {
                // Only files matching mFlag are deleted. The course row is deleted only when no
                // files under any flag remain for that course.
                if (deleteAllFileInfoInCourse(courseInfoData, mFlag) < 1) {
                    ContentsDatabase2.getInstance(getActivity()).deleteCourseInfo(courseInfoData.siteID,
                            courseInfoData.userID, courseInfoData.courseID);
                }
                deleteTargets.add(courseInfoData);
                // Removes the file list at the same position so mLectureList stays aligned with
                // the adapter after removeItem. The adapter entry itself is removed in
                // onPostExecute.
                mLectureList.remove(params[0].intValue());
            }
            return deleteTargets;
        }

        @Override
        protected void onPostExecute(ArrayList<CourseInfoData> courseInfoDataArrayList) {
            super.onPostExecute(courseInfoDataArrayList);
            if (courseInfoDataArrayList != null && mAdapter != null) {
                for (CourseInfoData courseInfoData : courseInfoDataArrayList) {
                    mAdapter.removeItem(courseInfoData);
                }
            }
            dismissWaiting();
        }
    }

    /**
     * Asks the request URL about the tapped course's first file, stores any new certification end
     * time for all its files, and then opens the course or reports it as expired.
     */
    private class RequestAsyncTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogWaiting();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            ZoneDownloadData fileData = mLectureList.get(params[0]).get(0);
            String response = requestLectureInfo(fileData);
            ZoneDownloadData data = parseRequestLectureInfo(response);
            if (data != null) {
                // Database writes and recalculation happen only when the server's end time differs
                // from the stored one. Otherwise the course keeps its earlier values.
                if (fileData.certEndTime != data.certEndTime) {
                    ArrayList<ZoneDownloadData> list = mLectureList.get(params[0]);
                    for (ZoneDownloadData item : list) {
                        item.certEndTime = data.certEndTime;
                        mDB.updateFileCertEndTime(item);
                    }

                    // Puts the same updated list back at its index, so the positions of the other
                    // courses do not shift.
                    mLectureList.remove(params[0].intValue());
                    mLectureList.add(params[0], list);

                    CourseInfoData courseInfoData = mListCourse.get(params[0]);
                    courseInfoData.isCert = data.isCert > 0;
                    courseInfoData.endTime = getFormatDate(data.certEndTime);
                    courseInfoData.intRemainTime = getIntRemainTime(data.certEndTime);
                    courseInfoData.remainTime = getRemainTime(data.certEndTime);
                }
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissWaiting();
            // Stops once the fragment is detached, since the adapter update and activity cast
            // below need the activity.
            if (getActivity() == null) return;

            mAdapter.updateList(mListCourse);
            mAdapter.notifyDataSetChanged();

            CourseInfoData courseInfoData = mAdapter.getItem(result);
            if(courseInfoData == null) return;

            // A certified course opens only while intRemainTime is above zero. Otherwise a toast
            // says it has expired. Courses without certification always open.
            if (courseInfoData.isCert) {
                if (courseInfoData.intRemainTime > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("intent", makeContentIntent(mSiteID, mUserID, cookie, courseInfoData.courseID, courseInfoData.teacherName,
                            courseInfoData.courseName, courseInfoData.isCert, courseInfoData.endTime, courseInfoData.remainTime,
                            courseInfoData.courseImagePath, mFlag));
                    ((ZoonPlayerSuppMainActivity) getActivity()).switchFragmentDelay(30, bundle);
                } else {
                    Lib.toaster(getContext(), R.string.expired);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("intent", makeContentIntent(mSiteID, mUserID, cookie, courseInfoData.courseID, courseInfoData.teacherName,
                        courseInfoData.courseName, courseInfoData.isCert, courseInfoData.endTime, courseInfoData.remainTime,
                        courseInfoData.courseImagePath, mFlag));
                ((ZoonPlayerSuppMainActivity) getActivity()).switchFragmentDelay(30, bundle);
            }
        }
    }

    /**
     * Encodes the course values as query parameters of a URI with the app's own scheme and the
     * authority lecture-list. It parses that URI into an intent, marks it browsable and limits it
     * to this package. Returns null if parsing throws.
     */
    private Intent makeContentIntent(String siteId, String userId, String cookie, String courseId, String courseInstructor,
                                     String courseName, boolean certed, String endTime, String remainTime, String courseImagePath, String flag) {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(getString(R.string.scheme_kg))
                .authority("lecture-list")
                .appendQueryParameter("site-id", siteId)
                .appendQueryParameter("user-id", userId)
                .appendQueryParameter("cookie", cookie)
                .appendQueryParameter("course-id", courseId)
                .appendQueryParameter("teacher-name", courseInstructor)
                .appendQueryParameter("course-name", courseName)
                .appendQueryParameter("is-cert", certed ? "1" : "0")
                .appendQueryParameter("end-time", endTime)
                .appendQueryParameter("remain-time", remainTime)
                .appendQueryParameter("course-image", courseImagePath)
                .appendQueryParameter("flag", flag);
        Intent convertIntent = null;
        try {
            convertIntent = Intent.parseUri(uriBuilder.toString(), Intent.URI_INTENT_SCHEME);
            convertIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            convertIntent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
            convertIntent.setPackage(getActivity().getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return convertIntent;
    }

    /**
     * Reports one deleted file to the delete URL, if one was given, as a GET with the user ID and
     * the EUC-KR-encoded ext-info. The response is ignored.
     */
    private void sendDeleteInfo(ZoneDownloadData zoneDownloadData) {
        if (StringUtil.isBlank(mDeleteURL)) return;

        String extInfoEncoded = "";
        try {
            // A null extInfo is sent as an empty value.
            extInfoEncoded = URLEncoder.encode(zoneDownloadData.extInfo == null ? "" : zoneDownloadData.extInfo, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder("?")
                .append("user-id=" + mUserID + "&")
                .append("ext-info=" + extInfoEncoded);
        NetworkManager networkManager = new NetworkManager(getContext());
        networkManager.httpGet(mDeleteURL + builder, cookie);
    }

    /**
     * Deletes each flagged file from storage and from the database, then reports it. The result is
     * the number of the course's files left under other flags. Example: 5 files in total with 3
     * flagged returns 2, so the caller keeps the course row.
     */
    private int deleteAllFileInfoInCourse(CourseInfoData courseInfoData, String flag) {
        ArrayList<ZoneDownloadData> deleteList = ContentsDatabase2.getInstance(getActivity()).
                getFileInfoByCourseID(courseInfoData.siteID, courseInfoData.userID, courseInfoData.courseID, flag);
        ArrayList<ZoneDownloadData> simpleList = ContentsDatabase2.getInstance(getActivity()).
                getAllFileSimpleInfoByCourseID(courseInfoData.siteID, courseInfoData.userID, courseInfoData.courseID);

        for (ZoneDownloadData zoneDownloadData : deleteList) {
            ContentFileManager.getInstance(getActivity()).deleteFile(zoneDownloadData.filePath);
            ContentsDatabase2.getInstance(getActivity()).deleteFileInfoDetail(zoneDownloadData);

            sendDeleteInfo(zoneDownloadData);
            try {
                // Waits 400 ms after each file on the background thread, so a course of 10 files
                // takes at least 4 seconds.
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return simpleList.size() - deleteList.size();
    }

    /**
     * Sends a GET to the request URL with this file's user ID and EUC-KR-encoded ext-info, and
     * returns the body for parseRequestLectureInfo.
     */
    private String requestLectureInfo(ZoneDownloadData zoneDownloadData) {
        String extInfoEncoded = "";
        try {
            extInfoEncoded = URLEncoder.encode(zoneDownloadData.extInfo, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder("?")
                .append("user-id=" + zoneDownloadData.userID + "&")
                .append("ext-info=" + extInfoEncoded);
        NetworkManager networkManager = new NetworkManager(getContext());
        return networkManager.httpGet(mRequestURL + builder, cookie);
    }

    /**
     * Returns null for a blank body, invalid JSON, code "0", a first content without file-name, or
     * any JSON error, such as an empty contents array. Otherwise it returns one record built from
     * the top-level site fields and only the first element of contents.
     */
    private ZoneDownloadData parseRequestLectureInfo(String data) {
        if (StringUtil.isBlank(data)) return null;

        JSONObject root = null;
        try {
            root = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (root == null) return null;

        try {
            String code = root.has("code") ? root.getString("code") : null;
            // Code "0" means no usable result, so null is returned.
            if (StringUtil.equals("0", code)) {
                if (root.has("message")) {
                    root.getString("message");
                }
                return null;
            }
            String siteID = root.has("site-id") ? root.getString("site-id") : null;
            String userID = root.has("user-id") ? root.getString("user-id") : null;
            String siteName = root.has("site-name") ? root.getString("site-name") : null;
            JSONArray contents = root.has("contents") ? root.getJSONArray("contents") : null;

            ZoneDownloadData zoneDownloadData = null;
            if (contents != null) {
                // The bound of 1 reads only the first content. RequestAsyncTask needs only that
                // content's certification times.
                for (int i = 0; i < 1; i++) {
                    zoneDownloadData = new ZoneDownloadData();
                    zoneDownloadData.siteID = siteID;
                    zoneDownloadData.userID = userID;
                    zoneDownloadData.siteName = siteName;

                    JSONObject content = contents.getJSONObject(i);
                    //FILENAME : 서버에서 전달 받은 파일 이름
                    if (content.has("file-name")) {
                        zoneDownloadData.fileName = content.getString("file-name");
                    } else {
                        return null;
                    }

                    //IS-CERT : 해당 콘텐츠의 수강 인증 여부
                    // 0 .... 수강인증 되지 않은 컨텐츠
                    // 1 .... 수강 인증 ok
                    if (content.has("is-cert")) {
                        try {
                            // A non-numeric is-cert value counts as not certified instead of
                            // failing the parse.
                            zoneDownloadData.isCert = Byte.parseByte(content.getString("is-cert"));
                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                            zoneDownloadData.isCert = 0;
                        }

                        //CERT-START-TIME : 수강 인증 시작시간 TIMESTAMP
                        try {
                            if (content.has("cert-start-time")) {
                                zoneDownloadData.certStartTime = Long.parseLong(content.getString("cert-start-time"));
                            }
                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                        }

                        //CERT-END-TIME : 수강 인증 종료시간 TIMESTAMP
                        try {
                            if (content.has("cert-end-time")) {
                                zoneDownloadData.certEndTime = Long.parseLong(content.getString("cert-end-time"));
                            }
                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without is-cert the record is not certified and the certification times
                        // are not set from the response.
                        zoneDownloadData.isCert = 0;
                    }

                    //COURSE-ID : 콘텐츠의 수강과정코드
                    if (content.has("course-id"))
                        zoneDownloadData.courseID = content.getString("course-id");

                    //COURSE-NAME : 콘텐츠의 수강과정명
                    if (content.has("course-name"))
                        zoneDownloadData.courseName = content.getString("course-name");

                    //LECTURE-ID : 콘텐츠의 강의 코드
                    if (content.has("lecture-id"))
                        zoneDownloadData.lectureID = content.getString("lecture-id");

                    //LECTURE-NAME : 콘텐츠의 강의명
                    if (content.has("lecture-name"))
                        zoneDownloadData.lectureName = content.getString("lecture-name");
                }
            }
            return zoneDownloadData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the adapter's current order as each course's sequence number.
     */
    private class UpdateItemAsyncTask extends AsyncTask<ArrayList<CourseInfoData>, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<CourseInfoData>... params) {
            if (params != null && params[0] != null) {
                int index = 0;
                // A shallow copy: the list can change without affecting the loop, while the course
                // objects are shared, so courseSeq is also set on the displayed items.
                ArrayList<CourseInfoData> courseInfoDataList = (ArrayList<CourseInfoData>) params[0].clone();
                for (CourseInfoData courseInfoData : courseInfoDataList) {
                    // Numbers courses 0, 1, 2 and so on in display order.
                    courseInfoData.courseSeq = index++;
                    mDB.updateCourseInfo(courseInfoData);
                }
            }
            return null;
        }
    }

    /**
     * Opens the confirm dialog of type 16. Its answer comes back through onDialog with the same
     * position.
     */
    private void dialogDeleteItem(int position) {
        if (getActivity() == null) return;
        ZoonPlayerDownloadDialog dialog = ZoonPlayerDownloadDialog.getInstance(16, position, this);
        dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * Skipped when detached because the fragment manager comes from the activity. Each call
     * replaces the stored dialog reference.
     */
    private void dialogWaiting() {
        if (getActivity() == null) return;
        mProgressingDialog = ZoonPlayerProgressingDialog.getInstance(0);
        mProgressingDialog.show(getActivity().getSupportFragmentManager(), "progressdialog");
    }

    /**
     * When detached, nothing is dismissed and the stored reference is kept.
     */
    private void dismissWaiting() {
        if (getActivity() == null) return;
        if (mProgressingDialog != null) {
            mProgressingDialog.dismiss();
            mProgressingDialog = null;
        }
    }


    /**
     * 테스트용 샘플 강좌 4개로 목록을 채운다.
     */
    private void testList() {
        // Fills the list with four sample courses whose IDs are "0" to "3" and whose images are
        // local drawables instead of image paths.
        if (mListCourse == null) return;
        for (int i = 0; i < 4; i++) {
            CourseInfoData data = new CourseInfoData();
            data.courseID = Integer.toString(i);
            switch (i) {
                case 0:
                    data.courseImageResID = R.drawable.c_362_0017;
                    data.courseName = "[2018] 원하는 것 보다 더! 1+ 期[기]특한 사회문화 문제풀이";
                    data.teacherName = "사회/김하늘";
                    break;
                case 1:
                    data.courseImageResID = R.drawable.c_455_0017;
                    data.courseName = "2018 물리Ⅰ 실전 모의고사 [진검승부] Vol.1";
                    data.teacherName = "물리/박서준";
                    break;
                case 2:
                    data.courseImageResID = R.drawable.c_531_0017;
                    data.courseName = "[2018] 파이널 패키지 [그럼에도 불구하고 + 실전모의고사 1]";
                    data.teacherName = "영어/최지우";
                    break;
                case 3:
                    data.courseImageResID = R.drawable.c_935_0017;
                    data.courseName = "[2018] 화학Ⅰ同形 모의고사 Season 1";
                    data.teacherName = "화학/정다은";
                    break;
                default:
                    break;
            }
            mListCourse.add(data);
        }
        // Gives the list to the adapter and redraws every row.
        mAdapter.updateList(mListCourse);
        mAdapter.notifyDataSetChanged();
    }
}
