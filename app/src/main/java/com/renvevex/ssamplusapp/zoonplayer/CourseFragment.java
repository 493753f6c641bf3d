/*
 * Shows the downloaded courses for one site and user as a swipe-editable list built from the local
 * content database. A tap either opens the lecture list directly or first checks the certificate
 * end time with the server. A single shared instance receives a launch Intent whose URI query
 * carries the site, user, cookie, request and delete URLs and a flag. initList reads these and
 * fills mListCourse and the parallel mLectureList, whose entries must stay at the same positions
 * as the adapter's courses. Server checks, deletion and saving the order each run in an AsyncTask.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.zoonplayer.component.CourseAdapter;
import com.renvevex.ssamplusapp.zoonplayer.component.DividerItemDecoration;
import com.renvevex.ssamplusapp.zoonplayer.component.ItemTouchHelperCallback;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZoonPlayerDownloadDialog;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZoonPlayerProgressingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import kr.ixtevio.lib.zoneplayer.IMGApplication;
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

/**
 * 과목 lv 구성
 */
public class CourseFragment extends Fragment implements
        IBackPressedListener,
        IntentDataDefine,
        BaseInterface,
        BaseDialogListener,
        CourseAdapter.CourseAdapterListener {

    /**
     * Shared fragment returned by both getInstance methods; it outlives onDestroy, so a later call
     * reuses the same object and its fields.
     */
    private static CourseFragment instance = null;

    /**
     * Launch Intent whose data URI holds the query parameters initList parses; null means initList
     * does nothing.
     */
    private Intent mIntent = null;

    // adapter
    private CourseAdapter mAdapter;
    /**
     * Course rows in display order; the adapter is given this same list, so clearing it here
     * empties what the adapter shows.
     */
    private ArrayList<CourseInfoData> mListCourse = new ArrayList<>();
    /**
     * One file list per displayed course, kept at the same index as the course in mListCourse and
     * the adapter; RequestAsyncTask and DeleteItemAsyncTask look entries up by adapter position.
     */
    public ArrayList<ArrayList<ZoneDownloadData>> mLectureList = new ArrayList<>();
    private String mSiteID;
    private String mUserID;
    private String cookie;
    private String mRequestURL;
    private String mDeleteURL;
    /**
     * Passed unchanged into every database query and forwarded in the lecture-list intent, so it
     * selects which stored files are counted for a course.
     */
    private String mFlag;

    // rv and db
    private RecyclerView mCourseRecyclerView;
    /**
     * Obtained in onCreateView before initView runs, because initList and onResume read from it.
     */
    private ContentsDatabase2 mDB;

    // edit
    private ItemTouchHelperExtension mItemTouchHelper;
    /**
     * Swipe handling attached to the RecyclerView and handed to the adapter so rows can be swiped
     * to reveal edit actions.
     */
    private ItemTouchHelperExtension.Callback mHelperCallback;

    //dialog
    private ZoonPlayerProgressingDialog mProgressingDialog;

    /**
     * Lazily creates the shared fragment; on reuse the previous Intent is dropped, so a caller
     * that does not supply a new one gets an instance whose initList returns early.
     */
    public static CourseFragment getInstance()
    {
        if(instance == null)
        {
            instance = new CourseFragment();
        }
        else
        {
            instance.mIntent = null;
        }

        return instance;
    }

    /**
     * Installs the Intent stored under "intent", if any. When the view already exists (adapter
     * non-null) it empties the course list and reloads it right away. Otherwise the reload happens
     * later in onCreateView through initView.
     */
    public static CourseFragment getInstance(Bundle data)
    {
        instance = getInstance();
        // exist intent data
        if(data != null) {
            instance.mIntent = data.getParcelable("intent");
        }

        if(instance.mAdapter != null)
        {
            instance.mListCourse.clear();
            instance.mAdapter.notifyDataSetChanged();
            instance.initList();
        }

        return instance;
    }

    /**
     * setHasOptionsMenu lets the fragment contribute to the host's options menu; the view and list
     * are built by initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDB = ContentsDatabase2.getInstance(getContext());
        setHasOptionsMenu(true);
        return initView(inflater, container);
    }

    /**
     * Rebuilds mLectureList from the database in adapter order, so the file lists match the
     * current course positions again, including after the user reorders rows.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(mLectureList != null)
        {
            mLectureList.clear();
            if(mAdapter != null)
            {
                for (CourseInfoData info : mAdapter.getCourseList())
                {
                    mLectureList.add(mDB.getFileInfoByCourseID(mSiteID, mUserID, info.courseID, mFlag));
                }
            }
        }

        if(mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the current row order to the database off the main thread each time the fragment
     * pauses; it relies on mAdapter still being set, which holds between onCreateView and
     * onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();

        // 과목리스트 저장
        new UpdateItemAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                mAdapter.getCourseList()
        );
    }

    /**
     * The list is emptied and the adapter dropped, but the shared instance survives; a later
     * getInstance(Bundle) then skips its immediate reload because mAdapter is null, and
     * onCreateView rebuilds both.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mListCourse != null)
        {
            mListCourse.clear();
        }
        if (mAdapter != null)
        {
            mAdapter = null;
        }
    }

    /**
     * Back navigation ends the app process through the host activity; the cast requires this
     * fragment to be hosted by ZoonPlayerMainActivity.
     */
    @Override
    public void onBackPressed() {
        ((ZoonPlayerMainActivity)getActivity()).finishApplicationProcess();
    }

    /**
     * Reacts only to the confirm dialog opened by dialogDeleteItem (id 16) when it reports status
     * 1. state is then used as the adapter position of the course to delete.
     */
    @Override
    public void onDialog(int viewId, int state, int status) {
        // dialog delete
        if (viewId == 16 && status == 1) {
            new DeleteItemAsyncTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    state
            );
        }
    }

    /**
     * Three outcomes. With a request URL, a selected row and canPlay below 1, the server is asked
     * for fresh cert data first. With canPlay 1 or more, the lecture list opens at once. With a
     * blank request URL and canPlay 0, nothing happens.
     */
    @Override
    public void onItemSelectedListener(int state, boolean isSelected, int canPlay) {
        Log.d("qwer123456", "간드라:" + StringUtil.isNotBlank(mRequestURL) + "//" + isSelected + "//" + canPlay);
        if(StringUtil.isNotBlank(mRequestURL) && isSelected && canPlay < 1)
        {
            new RequestAsyncTask().execute(state);
        }
        else if(canPlay >= 1)
        {
            // getItem may return null for a position no longer present, in which case the tap is
            // ignored.
            CourseInfoData info = mAdapter.getItem(state);

            // switch fragment -> lecture list
            if (info != null)
            {
                Bundle data = new Bundle();
                data.putParcelable("intent", makeContentIntent(
                        mSiteID, mUserID, cookie,
                        info.courseID, info.teacherName, info.courseName,
                        info.isCert, info.endTime, info.remainTime, info.courseImagePath, mFlag
                ));
                // Any failure while switching, such as a host that is not ZoonPlayerMainActivity,
                // is printed and swallowed, so the tap just has no effect.
                try {
                    ((ZoonPlayerMainActivity) getActivity()).switchFragmentDelay(30, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A delete action on a row only opens the confirm dialog; the actual removal waits for
     * onDialog.
     */
    @Override
    public void onDeleteSelectedListener(int state) {
        dialogDeleteItem(state);
    }

    /**
     * Builds the course list view. The adapter gets mListCourse and the swipe helper before
     * initList fills the list, so updateList acts on an adapter that is already wired.
     */
    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_box, container, false);

        mCourseRecyclerView = view.findViewById(R.id.rv_course);
        mCourseRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        mCourseRecyclerView.setHasFixedSize(true);
        mAdapter = new CourseAdapter(getContext());
        mAdapter.setOnSelectedListener(this);
        mCourseRecyclerView.setAdapter(mAdapter);
        mCourseRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mCourseRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // edit
        mHelperCallback = new ItemTouchHelperCallback();
        mItemTouchHelper = new ItemTouchHelperExtension(mHelperCallback);
        mItemTouchHelper.attachToRecyclerView(mCourseRecyclerView);

        mAdapter.setItemTouchHelperExtension(mItemTouchHelper);
        mAdapter.setCourseList(mListCourse);

        initList();

        return view;
    }

    /**
     * Parses the launch URI and loads courses from the database. A course whose file list is empty
     * is dropped from both lists by the continue, which also skips adding it to mListCourse. index
     * counts only kept courses, so position i in mLectureList stays aligned with position i in
     * mListCourse. It appends without clearing; getInstance(Bundle) clears before reloading.
     */
    public void initList()
    {
        if(mIntent == null || mListCourse == null)
        {
            return;
        }
        // Without a data URI the stored IDs and URLs keep their previous values and no courses are
        // added.
        Uri uri = mIntent.getData();
        if(uri != null) {

            mSiteID = uri.getQueryParameter("site-id");
            mUserID = uri.getQueryParameter("user-id");
            cookie = uri.getQueryParameter("cookie");
            mRequestURL = uri.getQueryParameter("request-url");
            mDeleteURL = uri.getQueryParameter("delete-url");
            mFlag = uri.getQueryParameter("flag");
            Log.d("qwer123456", "강좌 목록 데이터:" + mSiteID + "//" + mUserID + "//" + mFlag);

            mLectureList.clear();
            int index = 0;
            for (CourseInfoData info : mDB.getCourseInfoDataBySiteID_UserID(mSiteID, mUserID, mFlag))
            {
                mLectureList.add(mDB.getFileInfoByCourseID(mSiteID, mUserID, info.courseID, mFlag));
                if(mLectureList != null && mLectureList.size() > 0) {
                    if(mLectureList.get(index).size() == 0)
                    {
                        // 콘텐츠가(파일 정보가) 없을 경우
                        mLectureList.remove(index);
                        continue;
                    }
                    // Cert status and end time come from the course's first file only; the other
                    // files of the course are assumed to share them.
                    ZoneDownloadData zoneDownloadData = mLectureList.get(index).get(0);
                    info.isCert = zoneDownloadData.isCert > 0;
                    info.endTime = getFormatDate(zoneDownloadData.certEndTime);
                    info.intRemainTime = getIntRemainTime(zoneDownloadData.certEndTime);
                    info.remainTime = getRemainTime(zoneDownloadData.certEndTime);
                    index += 1;
                }else {
                    info.endTime= "";
                    info.remainTime = "";
                }

                mListCourse.add(info);
            }

            mAdapter.updateList(mListCourse);
        }
    }

    /**
     * Converts seconds since the epoch into a yyyy.MM.dd string in the device's default time zone.
     * Calendar months start at 0, hence month + 1. A value of 0 gives the epoch date in local
     * time.
     */
    private String getFormatDate(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);

        return String.format("%04d.%02d.%02d", year, month + 1, date);
    }

    /**
     * Days until the end time plus one, truncated toward zero. This is at least 1 exactly when the
     * end time has not passed. End 1.5 days ahead gives 2.5, so 2. End 0.5 days past gives 0.5, so
     * 0. End 1.5 days past gives -0.5, which truncates to 0. Callers treat values above 0 as still
     * valid.
     */
    private int getIntRemainTime(long time) {
        double cen = (double) time;
        double curr = System.currentTimeMillis() / (double) 1000;
        return ((int) (((cen - curr) / 86400) + 1));
    }

    /**
     * Whole days left, truncated toward zero and without the +1. 1.5 days gives "1", 0.5 days
     * ahead or behind gives "0", and 1.5 days past gives "-1". This is the text forwarded as
     * remain-time.
     */
    private String getRemainTime(long time) {
        double cen = (double) time;
        double curr = System.currentTimeMillis() / (double) 1000;
        return Long.toString((long) ((cen - curr) / 86400));
    }

    /**
     * Replaces nothing but appends four fixed sample courses with drawable thumbnails and pushes
     * the list to the adapter.
     */
    private void testList() {
        if (mListCourse == null)
        {
            return;
        }
        for (int i = 0; i < 4; i++)
        {
            CourseInfoData info = new CourseInfoData();
            info.courseID = Integer.toString(i);

            switch (i)
            {
                case 0 : {
                    info.courseImageResID = R.drawable.c_362_0017;
                    info.courseName = "[2018] 원하는 것 보다 더! 1+ 期[기]특한 사회문화 문제풀이";
                    info.teacherName = "사회/김선생";
                    break;
                }
                case 1 : {
                    info.courseImageResID = R.drawable.c_455_0017;
                    info.courseName = "2018 물리Ⅰ 실전 모의고사 [진검승부] Vol.1";
                    info.teacherName = "물리/이선생";
                    break;
                }
                case 2 : {
                    info.courseImageResID = R.drawable.c_531_0017;
                    info.courseName = "[2018] 파이널 패키지 [그럼에도 불구하고 + 실전모의고사 1]";
                    info.teacherName = "영어/박선생";
                    break;
                }
                default: {
                    info.courseImageResID = R.drawable.c_935_0017;
                    info.courseName = "[2018] 화학Ⅰ同形 모의고사 Season 1";
                    info.teacherName = "화학/최선생";
                }
            }
            mListCourse.add(info);
        }

        mAdapter.updateList(mListCourse);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the lecture-list link and turns it into an Intent. The scheme comes from a string
     * resource, and each course field becomes a query parameter; site-id, user-id, cookie and flag
     * keep the names initList reads. The last argument is sent as flag.
     */
    private Intent makeContentIntent(String requestSiteID, String userID, String cookie, String mCourseID, String mTeacherName, String mCourseName, boolean isCert, String endTime, String remainTime, String mCourseImagePath, String string) {
        Uri.Builder builder = new Uri.Builder().scheme(getString(R.string.scheme_kg)).authority("lecture-list");
        builder.appendQueryParameter("site-id", requestSiteID)
                .appendQueryParameter("user-id", userID)
                .appendQueryParameter("cookie", cookie)
                .appendQueryParameter("course-id", mCourseID)
                .appendQueryParameter("teacher-name", mTeacherName)
                .appendQueryParameter("course-name", mCourseName)
                .appendQueryParameter("is-cert", isCert ? "1" : "0")
                .appendQueryParameter("end-time", endTime)
                .appendQueryParameter("remain-time", remainTime)
                .appendQueryParameter("course-image", mCourseImagePath)
                .appendQueryParameter("flag", string);

        Intent intent = null;
        try {
            // A URI that does not start with the intent: scheme is parsed as an ACTION_VIEW intent
            // carrying the URI as data. Limiting the package keeps it inside this app. On a syntax
            // error the method returns null, and null is then stored in the Bundle.
            intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return intent;
    }

    /**
     * Tells the server a file was deleted with a GET to the delete URL carrying user-id and the
     * EUC-KR encoded extInfo, sending the cookie. A null extInfo is sent as empty. Nothing is sent
     * when no delete URL was given, and the response is ignored. It performs network I/O, so it is
     * called from the delete task's background thread.
     */
    private void sendDeleteInfo(ZoneDownloadData data)
    {
        if(StringUtil.isBlank(mDeleteURL))
        {
            return;
        }

        String encExtInfo = "";
        try {
            encExtInfo = URLEncoder.encode(data.extInfo == null ? "" : data.extInfo, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder getParams = new StringBuilder();
        getParams.append("?");
        getParams.append("user-id=" + mUserID + "&");
        getParams.append("ext-info=" + encExtInfo);

        new NetworkManager(getContext()).httpGet(mDeleteURL + getParams, cookie);
    }

    /**
     * Deletes every file of the course that matches the flag from storage and from the database,
     * and reports each to the server, pausing 400 ms after each file. It returns how many files of
     * the course remain outside the flag. With 5 files in total and 3 matching the flag, it
     * returns 2, and the caller keeps the course row.
     */
    private int deleteAllFileInfoInCourse(CourseInfoData info, String mFlag) {
        ArrayList<ZoneDownloadData> mFileInfoList = ContentsDatabase2.getInstance(getActivity()).getFileInfoByCourseID(
                info.siteID,
                info.userID,
                info.courseID,
                mFlag);
        // Fetched before the loop deletes anything, so its size still includes the files about to
        // be removed; the subtraction relies on that.
        ArrayList<ZoneDownloadData> mAllFileInfoList = ContentsDatabase2.getInstance(getActivity()).getAllFileSimpleInfoByCourseID(
                info.siteID,
                info.userID,
                info.courseID);

        for (ZoneDownloadData item : mFileInfoList)
        {
            // delete file
            ContentFileManager.getInstance(getActivity()).deleteFile(item.filePath);
            // delete complete
            ContentsDatabase2.getInstance(getActivity()).deleteFileInfoDetail(item);
            // send delete info
            sendDeleteInfo(item);

            try{
                Thread.sleep(400);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }

        return mAllFileInfoList.size() - mFileInfoList.size();
    }

    /**
     * Queries the request URL for one file's current info with user-id and EUC-KR encoded extInfo,
     * sending the cookie, and returns the raw response text. It blocks on the network, so it must
     * run off the main thread.
     */
    private String requestLectureInfo(ZoneDownloadData data) {

        String encExtInfo = "";
        try {
            encExtInfo = URLEncoder.encode(data.extInfo, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder getParams = new StringBuilder();
        getParams.append("?");
        getParams.append("user-id=" + data.userID + "&");
        getParams.append("ext-info=" + encExtInfo);

        String response = new NetworkManager(getContext()).httpGet(mRequestURL + getParams, cookie);

        return response;
    }

    /**
     * Turns the server reply into a ZoneDownloadData built from the first element of contents. It
     * returns null for a blank or non-JSON reply, for code "0", for a missing contents array, or
     * when the first content lacks file-name. An empty contents array makes getJSONObject throw,
     * which is caught and also yields null.
     */
    private ZoneDownloadData parseRequestLectureInfo(String response) {
        if (StringUtil.isBlank(response)) {
            return null;
        }

        JSONObject resultObject = null;
        try {
            resultObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }

        try {
            // check service error
            String errorCode = resultObject.has("code") ? resultObject.getString("code") : null;
            // Only the exact code "0" is treated as a service error; a missing code or any other
            // value continues to parsing.
            if(StringUtil.equals("0", errorCode))
            {
                String message = resultObject.has("message") ? resultObject.getString("message") : null;
                return null;
            }

            String siteID = resultObject.has("site-id") ? resultObject.getString("site-id") : null;
            String userID = resultObject.has("user-id") ? resultObject.getString("user-id") : null;
            String siteName = resultObject.has("site-name") ? resultObject.getString("site-name") : null;
            JSONArray contentJsonArray =  resultObject.has("contents") ? resultObject.getJSONArray("contents") : null;

            ZoneDownloadData file = null;

            if(contentJsonArray != null) {
                // only the first content is used
                for (int index = 0; index < 1; index++) {
                    file = new ZoneDownloadData();
                    file.siteID = siteID;
                    file.userID = userID;
                    file.siteName = siteName;

                    JSONObject contentObject = contentJsonArray.getJSONObject(index);

                    // check file name
                    if (!contentObject.has("file-name")) {
                        return null;
                    }
                    file.fileName = contentObject.getString("file-name");

                    // check cert info
                    if (contentObject.has("is-cert")) {

                        try {
                            file.isCert = Byte.parseByte(contentObject.getString("is-cert"));
                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                            file.isCert = 0;
                        }

                        try {
                            if (contentObject.has("cert-start-time")) {
                                file.certStartTime = Long.parseLong(contentObject.getString("cert-start-time"));
                            }
                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (contentObject.has("cert-end-time")) {
                                file.certEndTime = Long.parseLong(contentObject.getString("cert-end-time"));
                            }
                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        file.isCert = 0;
                    }


                    if (contentObject.has("course-id")) {
                        file.courseID = contentObject.getString("course-id");
                    }

                    if (contentObject.has("course-name")) {
                        file.courseName = contentObject.getString("course-name");
                    }

                    if (contentObject.has("lecture-id")) {
                        file.lectureID = contentObject.getString("lecture-id");
                    }

                    if (contentObject.has("lecture-name")) {
                        file.lectureName = contentObject.getString("lecture-name");
                    }

                }
            }

            return file;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the delete confirmation with dialog id 16 and the row position; onDialog must check
     * the same id. It does nothing while the fragment is detached.
     */
    private void dialogDeleteItem(int state) {

        if(getActivity() == null)
        {
            return;
        }

        ZoonPlayerDownloadDialog downloadDialog = ZoonPlayerDownloadDialog.getInstance(
                16,
                state, this);
        downloadDialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * Keeps the shown progress dialog in a field so dismissWaiting can close it later; there is
     * only one slot, so a second call replaces the reference.
     */
    private void dialogWaiting() {
        if(getActivity() == null)
        {
            return;
        }

        mProgressingDialog =
                ZoonPlayerProgressingDialog.getInstance(0);
        mProgressingDialog.show(getActivity().getSupportFragmentManager(), "progressdialog");
    }

    /**
     * Closes and forgets the progress dialog. When the fragment is detached it returns first,
     * leaving the field as it was.
     */
    private void dismissWaiting() {

        if(getActivity() == null)
        {
            return;
        }

        if (mProgressingDialog != null)
        {
            mProgressingDialog.dismiss();
            mProgressingDialog = null;
        }
    }

    /**
     * 서버에 강의 정보 요청: Course lv item selected
     */
    private class RequestAsyncTask extends AsyncTask<Integer, Void, Integer>
    {

        /**
         * Shows the waiting dialog on the main thread before the server request starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogWaiting();
        }

        /**
         * Runs off the main thread with the row position. It asks the server about the course's
         * first file. When the returned cert end time differs, it writes the new time to every
         * file of the course in memory and in the database, then refreshes that course's cert
         * flag, end date and remaining days. It returns the position for onPostExecute.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            ZoneDownloadData file = mLectureList.get(params[0]).get(0);

            String result = requestLectureInfo(file);
            ZoneDownloadData resultFile = parseRequestLectureInfo(result);

            if(resultFile != null && file.certEndTime != resultFile.certEndTime)
            {
                ArrayList<ZoneDownloadData> tempList = mLectureList.get(params[0]);
                for (ZoneDownloadData item : tempList)
                {
                    item.certEndTime = resultFile.certEndTime;
                    mDB.updateFileCertEndTime(item);
                }

                mLectureList.remove((int)params[0]);
                mLectureList.add(params[0], tempList);

                CourseInfoData info = mListCourse.get(params[0]);
                info.isCert = resultFile.isCert > 0;
                info.endTime = getFormatDate(resultFile.certEndTime);
                info.intRemainTime = getIntRemainTime(resultFile.certEndTime);
                info.remainTime = getRemainTime(resultFile.certEndTime);
            }

            return params[0];
        }

        /**
         * Refreshes the list and then decides by intRemainTime alone. Cert and non-cert courses
         * take the same route: above 0 opens the lecture list, otherwise an expired toast appears.
         * If the fragment was detached meanwhile it only dismisses the dialog.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            dismissWaiting();

            if(getActivity() == null)
            {
                return;
            }

            mAdapter.updateList(mListCourse);
            mAdapter.notifyDataSetChanged();

            CourseInfoData info = mAdapter.getItem(integer);
            if(info == null)
            {
                return;
            }

            if(info.isCert) {
                if(info.intRemainTime > 0) {
                    Bundle data = new Bundle();
                    data.putParcelable("intent", makeContentIntent(
                            mSiteID, mUserID, cookie,
                            info.courseID, info.teacherName, info.courseName,
                            info.isCert, info.endTime, info.remainTime, info.courseImagePath, mFlag
                    ));
                    ((ZoonPlayerMainActivity) getActivity()).switchFragmentDelay(30, data);
                }
                else
                {
                    Lib.toaster(IMGApplication.getContext(), R.string.expired);
                }
            }
            else
            {
                if(info.intRemainTime > 0)
                {

                    Bundle data = new Bundle();
                    data.putParcelable("intent", makeContentIntent(
                            mSiteID, mUserID, cookie,
                            info.courseID, info.teacherName, info.courseName,
                            info.isCert, info.endTime, info.remainTime, info.courseImagePath, mFlag
                    ));
                    ((ZoonPlayerMainActivity)getActivity()).switchFragmentDelay(30, data);
                }
                else
                {
                    Lib.toaster(IMGApplication.getContext(), R.string.expired);
                }
            }
        }
    }

    /**
     * update seq
     */
    private class UpdateItemAsyncTask extends AsyncTask<ArrayList<CourseInfoData>, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Writes the display order back: each course gets courseSeq equal to its position (0, 1,
         * 2, and so on) and is saved. It loops over a shallow copy, so the list's structure can
         * change meanwhile without breaking the loop, while the course objects themselves are
         * still shared.
         */
        @Override
        @SafeVarargs
        protected final Void doInBackground(ArrayList<CourseInfoData>... params) {

            if(params == null || params[0] == null)
            {
                return null;
            }

            int index = 0;
            for (CourseInfoData info : (ArrayList<CourseInfoData>) params[0].clone())
            {
                info.courseSeq = index++;
                mDB.updateCourseInfo(info);
            }

            return null;
        }
    }

    private class DeleteItemAsyncTask extends AsyncTask<Integer, Void, ArrayList<CourseInfoData>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogWaiting();
        }

        /**
         * Deletes the course at the given position in the background. Its files go first; the
         * course row is removed from the database only when no files outside the flag remain. The
         * course is always returned for removal from the adapter, even when its row was kept.
         */
        @Override
        protected ArrayList<CourseInfoData> doInBackground(Integer... params) {
            ArrayList<CourseInfoData> completeList = new ArrayList<>();
            CourseInfoData info = mAdapter.getItem(params[0]);
            if (info != null)
            {

                //delete all file for course
                int remain = deleteAllFileInfoInCourse(info, mFlag);
                if (remain < 1)
                {
                    // delete completed
                    ContentsDatabase2.getInstance(getActivity()).deleteCourseInfo(
                            info.siteID,
                            info.userID,
                            info.courseID
                    );
                }
                completeList.add(info);

                try {
                    // Keeps mLectureList aligned with the adapter once the course leaves the list;
                    // an out-of-range position is printed and ignored.
                    mLectureList.remove((int)params[0]);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return completeList;
        }

        /**
         * Back on the main thread, removes the returned course from the adapter and only then
         * closes the waiting dialog.
         */
        @Override
        protected void onPostExecute(ArrayList<CourseInfoData> aVoid) {
            super.onPostExecute(aVoid);

            // remove deleted courses from adapter
            if (aVoid != null)
            {
                for (CourseInfoData info : aVoid)
                {
                    mAdapter.removeItem(info);
                }
            }

            dismissWaiting();
        }
    }
}
