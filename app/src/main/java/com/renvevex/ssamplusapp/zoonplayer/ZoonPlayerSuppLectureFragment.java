/*
 * Shows one course's downloaded lectures as a swipeable list and lets the user play or delete
 * them. The list is loaded from the local content database using the course-list URI carried in
 * mIntent. Playing a lecture checks free space and the local certificate, may run a DRM
 * authorization request, and then opens the player through a URI intent that carries a URL-encoded
 * JSON payload. Deleting removes the file and its database row and reports the deletion to the
 * server. Every resume also rebuilds the shared cookie string and resends saved LMS progress
 * records.
 */
package com.renvevex.ssamplusapp.zoonplayer;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.zoonplayer.component.DividerItemDecoration;
import com.renvevex.ssamplusapp.zoonplayer.component.ItemTouchHelperCallback;
import com.renvevex.ssamplusapp.zoonplayer.component.ZoonPlayerLectureAdapter;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZoonPlayerDownloadDialog;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZoonPlayerProgressingDialog;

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
import java.util.Iterator;
import java.util.List;

import kr.co.ixtevio.lib.zonedrm.CertificateInfo;
import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.data.IndexData;
import kr.ixtevio.lib.zoneplayer.data.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.data.LMSDTO;
import kr.ixtevio.lib.zoneplayer.data.LMSProvider;
import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.gui.download.BaseProvider;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentsDatabase2;
import kr.ixtevio.lib.zoneplayer.gui.download.LMSDBHelper;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.itemtouchhelper.ItemTouchHelperExtension;
import kr.ixtevio.lib.zoneplayer.network.NetworkManager;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;
import kr.ixtevio.lib.zoneplayer.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.widget.CircleImageView;

import okhttp3.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own back handler, dialog listener and lecture-adapter listener, so dialog results,
 * row taps and swipe deletes all return to this fragment.
 */
public class ZoonPlayerSuppLectureFragment extends Fragment implements IBackPressedListener, IntentDataDefine, BaseInterface, BaseDialogListener, ZoonPlayerLectureAdapter.LectureAdapterListener {

    /**
     * Holds the single shared instance returned by getInstance, so the fragment keeps its fields
     * across switches.
     */
    private static ZoonPlayerSuppLectureFragment instance;


    /**
     * Handed to the adapter in initView through setCourseList and cleared in onDestroy; the
     * adapter's own updateList call replaces the displayed data on resume.
     */
    private ArrayList<ZoneDownloadData> mListLecture = new ArrayList<>();
    private ZoonPlayerLectureAdapter mAdapter ;
    private RecyclerView mLectureRecycledView;
    private ZoonPlayerProgressingDialog mProgressingDialog;
    private ItemTouchHelperExtension mItemTouchHelper ;
    private ItemTouchHelperExtension.Callback mHelperCallback ;
    /**
     * Saved in onPause and restored in onResume, so the list returns to the same scroll offset
     * after the fragment is paused.
     */
    private int mScrolledY = 0;

    private String mSiteID;
    private String mUserID;
    private String mCourseID;
    private String mRequestURL;
    private ContentsDatabase2 mDB;
    /**
     * Holds the cookie header string that cookie_resume builds on each resume; DRM requests,
     * delete reports and the player payload all send it.
     */
    private String cookie;
    /**
     * Comes from the "delete-url" query parameter; when it is blank, sendDeleteInfo sends nothing.
     */
    private String mDeleteURL;
    private String mFlag;

    /**
     * Supplies the session cookies that cookie_resume and testSendSavedLMS copy into the WebView
     * cookie store and the cookie string.
     */
    HttpHelper hh = new HttpHelper();
    CookieManager cookieManager;

    private class UpdateItemAsyncTask extends AsyncTask<ArrayList<ZoneDownloadData>, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<ZoneDownloadData>... params) {
            if (null == params || null == params[0]) {
                return null;
            }

            int index = 0;
            ArrayList<ZoneDownloadData> list = (ArrayList<ZoneDownloadData>)params[0].clone();

            ZoneDownloadData info;
            for ( Iterator<ZoneDownloadData> iter = list.iterator() ; iter.hasNext() ; index++) {
                info = iter.next();
                info.lectureSeq = index;
                mDB.updateFileInfo(info);
            }

            return null;
        }
    }

    /**
     * Deletes the lecture at one adapter position, with the waiting dialog shown from start to
     * finish. The index comes from the delete confirmation dialog through onDialog.
     */
    private class DeleteItemAsyncTask extends AsyncTask<Integer, Void, ArrayList<ZoneDownloadData>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogWaiting();
        }

        @Override
        protected ArrayList<ZoneDownloadData> doInBackground(Integer... params) {

            ArrayList<ZoneDownloadData> listRemove = new ArrayList<>();
            // A null item leaves listRemove empty, so the loop does nothing and onPostExecute gets
            // an empty list.
            ZoneDownloadData remove = mAdapter.getItem(params[0]);
            if (null != remove) {
                listRemove.add(remove);
            }

            // For each item, the local file goes first, then the database row, then the server
            // report. The thread then sleeps 400 ms before the next item.
            for (ZoneDownloadData cur : listRemove) {
                ContentFileManager.getInstance(getActivity()).deleteFile(cur.filePath);

                ContentsDatabase2 db = ContentsDatabase2.getInstance(getActivity());
                db.deleteFileInfoDetail(remove);

                //서버 삭제 로그 전송 test
                sendDeleteInfo(remove);

                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return listRemove;
        }

        /**
         * Runs on the UI thread. If onDestroy has already cleared mAdapter, it only dismisses the
         * waiting dialog.
         */
        @Override
        protected void onPostExecute(ArrayList<ZoneDownloadData> list) {
            super.onPostExecute(list);
            if (mAdapter == null) {
                dismissWaiting();
                return;
            }
            if (null != list) {
                for (ZoneDownloadData data : list) {
                    mAdapter.removeItem(data);
                }
                mAdapter.notifyDataSetChanged();
            }

            // Once the last lecture is deleted, the fragment goes back to the course list, because
            // an empty lecture list has nothing left to show.
            if (mAdapter.getItemCount() == 0) {
                onBackPressed();
            }

            dismissWaiting();
        }
    }

    /**
     * Holds the course-list intent whose data URI supplies the site, user, course, URLs, flag and
     * title fields read in onResume and setCourseTitle.
     */
    private Intent mIntent = null;

    /**
     * Creates the instance on the first call. On later calls it clears mIntent, so a plain call
     * never reuses a previous course's intent.
     */
    public static ZoonPlayerSuppLectureFragment getInstance() {
        if (instance == null) {
            instance = new ZoonPlayerSuppLectureFragment();
        } else {
            instance.mIntent = null;
        }
        return instance;
    }

    /**
     * Replaces mIntent with the Parcelable stored under "intent", when the bundle has one. A null
     * bundle leaves mIntent null.
     */
    public static ZoonPlayerSuppLectureFragment getInstance(Bundle bundle) {
        instance = getInstance();
        if (null != bundle) {
            instance.mIntent = (Intent) bundle.getParcelable("intent");
        }
        return instance;
    }

    public ZoonPlayerSuppLectureFragment() {
    }

    /**
     * Gets the database before building the view, because onResume reads lectures from mDB.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDB = ContentsDatabase2.getInstance(getContext());

        return initView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Saved LMS records are resent before the cookie string is rebuilt, so those requests use
        // the cookies gathered here from HttpHelper.
        testSendSavedLMS();

        cookie_resume();

        // mAdapter is set only after initView has run, so this guard skips the list reload when
        // the view was never created.
        if (mAdapter != null) {
            if (mIntent != null && mListLecture != null) {
                Uri uri = mIntent.getData();

                if (null != uri) {
                    mSiteID = uri.getQueryParameter("site-id");
                    mUserID = uri.getQueryParameter("user-id");
                    mCourseID = uri.getQueryParameter("course-id");

                    mRequestURL = uri.getQueryParameter("request-url");
                    mDeleteURL = uri.getQueryParameter("delete-url");

                    mFlag = uri.getQueryParameter("flag");

                    // Loads every file row for this site, course and flag, then sorts it by
                    // lectureSeq so the rows show in their saved order.
                    ArrayList<ZoneDownloadData> datas = mDB.getAllFileInfoDetail(mSiteID, mCourseID, mFlag);

                    Collections.sort(datas, sortByLectureSeq);

                    mAdapter.updateList(datas);
                }
            }

            // Restores the offset that onPause saved. On the first resume it is 0.
            mLectureRecycledView.setScrollY(mScrolledY);
        }
    }

    /**
     * Saves the scroll offset. mLectureRecycledView must already exist, so onCreateView has to
     * have run first.
     */
    @Override
    public void onPause() {
        super.onPause();
        mScrolledY = mLectureRecycledView.getScrollY();
    }

    /**
     * Clears the shared list and drops the adapter. DeleteItemAsyncTask.onPostExecute checks for
     * this null adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mListLecture != null) {
            mListLecture.clear();
        }

        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    /**
     * Goes back to fragment 10, passing a bundle whose "intent" entry is a course-list intent
     * built with site "72", the guest user and the current flag.
     */
    @Override
    public void onBackPressed() {
        Bundle b = new Bundle();
        b.putParcelable("intent", makeCourseIntent("72", ZoonPlayerSuppMainActivity.GUEST, mFlag));
        ((ZoonPlayerSuppMainActivity) getActivity()).switchFragment(10, b);
    }

    /**
     * Dialog 16 is the delete confirmation opened by dialogDeleteItem, and extra carries the
     * adapter index it was given. Only which == 1 starts the deletion; any other choice does
     * nothing.
     */
    @Override
    public void onDialog(int dialog, int extra, int which) {
        switch (dialog) {
            case 16 :
                if (which == 1) {
                    new DeleteItemAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, extra);
                }
                break;

        }
    }

    /**
     * Reloads the full file record by fileID before playing, so playback uses the database detail
     * rather than the list row's copy.
     */
    @Override
    public void onItemSelectedListener(int index) {
        ZoneDownloadData info = mAdapter.getItem(index);

        playContents(ContentsDatabase2.getInstance(getActivity()).getFileInfoDetail(info.fileID));
    }


    /**
     * A swipe delete only opens the confirmation dialog; the actual deletion waits for onDialog.
     */
    @Override
    public void onDeleteSelectedListener(int index) {
        dialogDeleteItem(index);
    }


    /**
     * Inflates the layout, fills the course header from mIntent, then wires the RecyclerView with
     * a divider, the adapter, a linear layout and the swipe helper.
     */
    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.zoonplayer_fragment_lecture, container, false);

        // Course Info Title 표시
        setCourseTitle(view);

        // List
        mLectureRecycledView = (RecyclerView) view.findViewById(R.id.rv_lecture) ;
        // setHasFixedSize on the next line tells the RecyclerView that adapter changes do not
        // change its own size.
        mLectureRecycledView.addItemDecoration(new DividerItemDecoration(getContext()));
        mLectureRecycledView.setHasFixedSize(true);

        mAdapter = new ZoonPlayerLectureAdapter(getContext()) ;
        mAdapter.setOnSelectedListener(this);
        mLectureRecycledView.setAdapter(mAdapter);

        mLectureRecycledView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLectureRecycledView.setItemAnimator(new DefaultItemAnimator());


        // The helper is attached to the RecyclerView and also handed to the adapter, so rows can
        // open and close their swipe actions through it.
        mHelperCallback = new ItemTouchHelperCallback();
        mItemTouchHelper = new ItemTouchHelperExtension(mHelperCallback);

        mItemTouchHelper.attachToRecyclerView(mLectureRecycledView);
        mAdapter.setItemTouchHelperExtension(mItemTouchHelper);

        mAdapter.setCourseList(mListLecture);

        return view;
    }

    /**
     * Fills the header from the intent's query parameters. Without an intent URI the views keep
     * their layout defaults.
     */
    private void setCourseTitle(View view) {
        CircleImageView ivImage = (CircleImageView) view.findViewById(R.id.iv_course_thumb);
        TextView tvTeacher = (TextView) view.findViewById(R.id.tv_teacher);
        TextView tvCourse = (TextView) view.findViewById(R.id.tv_course_name);
        TextView tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);

        Uri uri = mIntent != null ? mIntent.getData() : null;
        if (uri == null) {
            return;
        }
        String teacher = uri.getQueryParameter("teacher-name");
        String course = uri.getQueryParameter("course-name");
        String isCert = uri.getQueryParameter("is-cert");
        String endDate = uri.getQueryParameter("end-time");
        String remainDate = uri.getQueryParameter("remain-time");
        String coursePicPath = uri.getQueryParameter("course-image");


        // Reads the thumbnail as a file URL built from the stored path. If opening fails, the
        // stack trace is printed and the image view keeps its default.
        if (StringUtil.isNotBlank(coursePicPath)) {
            InputStream iStreamImage = null;
            URL uImgURL;
            try {
                uImgURL = new URL("file://" + coursePicPath);
                iStreamImage = uImgURL.openStream();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(iStreamImage != null) {
                Bitmap bmImg = BitmapFactory.decodeStream(iStreamImage);
                ivImage.setImageBitmap(bmImg);
            }
        }

        tvTeacher.setText(teacher);
        tvCourse.setText(course);

        // Both is-cert branches format the same way. A remain-time of 0 gets the first bracketed
        // label in the point color, a negative one gets the second label in red, and a positive
        // one shows the end date and days left. If either the end time or the remain time is
        // blank, only "-" is shown.
        if (StringUtil.equals(isCert, "1")) {
            if (StringUtil.isNotBlank(endDate) && StringUtil.isNotBlank(remainDate)) {
                // remainDate must be an integer string; Integer.parseInt throws
                // NumberFormatException on anything else.
                if (Integer.parseInt(remainDate) == 0) {
                    tvEndTime.setText("[오늘 수강 종료] ( " + getString(R.string.end_time) + ": " + endDate + " ) ");
                    tvEndTime.setTextColor(getResources().getColor(R.color.point));
                } else if (Integer.parseInt(remainDate) < 0) {
                    tvEndTime.setText("[수강 기간 종료] ( " + getString(R.string.end_time) + ": " + endDate + " ) ");
                    tvEndTime.setTextColor(getResources().getColor(R.color.red_500));
                } else {
                    tvEndTime.setText(getString(R.string.end_time) + ": " + endDate + " " + getString(R.string.remain_time) + ": " + remainDate + getString(R.string.day));
                }
            } else {
                tvEndTime.setText("-");
            }

        } else {
            if (StringUtil.isNotBlank(endDate) && StringUtil.isNotBlank(remainDate)) {
                if (Integer.parseInt(remainDate) == 0) {
                    tvEndTime.setText("[오늘 수강 종료] ( " + getString(R.string.end_time) + ": " + endDate + " ) ");
                    tvEndTime.setTextColor(getResources().getColor(R.color.point));
                } else if (Integer.parseInt(remainDate) < 0) {
                    tvEndTime.setText("[수강 기간 종료] ( " + getString(R.string.end_time) + ": " + endDate + " ) ");
                    tvEndTime.setTextColor(getResources().getColor(R.color.red_500));
                } else {
                    tvEndTime.setText(getString(R.string.end_time) + ": " + endDate + " " + getString(R.string.remain_time) + ": " + remainDate + getString(R.string.day));
                }
            } else {
                tvEndTime.setText("-");
            }
        }
    }

    private String getFormatDate(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);

        return String.format("%04d.%02d.%02d", year, month + 1, date);
    }

    /**
     * Returns today's local midnight in epoch seconds. For example, at 15:30 local time it returns
     * the value for 00:00:00.000 of that same day, divided by 1000.
     */
    private long getTodayZeroHour() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        calendar.set(year, month, date, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis() / 1000;
    }

    private Intent makeCourseIntent(String siteID) {

        Uri.Builder builder = new Uri.Builder()
                .scheme(getString(R.string.scheme_kg))
                .authority("course-list")
                .appendQueryParameter("site-id", siteID)
                .appendQueryParameter("cookie", cookie)
                .appendQueryParameter("course-id", "");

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

    /**
     * Orders lectures by ascending lectureSeq, so rows with seq 2, 0 and 1 come out as 0, 1, 2.
     * Equal values keep their input order, because Collections.sort is stable.
     */
    Comparator<ZoneDownloadData> sortByLectureSeq = new Comparator<ZoneDownloadData>() {
        @Override
        public int compare(ZoneDownloadData left, ZoneDownloadData rigth) {
            return Integer.valueOf(left.lectureSeq).compareTo(Integer.valueOf(rigth.lectureSeq));
        }
    };

    Comparator<ZoneDownloadData> sortByLectureID = new Comparator<ZoneDownloadData>() {
        @Override
        public int compare(ZoneDownloadData left, ZoneDownloadData right) {
            return Collator.getInstance().compare(left.lectureID, right.lectureID);
        }
    };

    /**
     * Resolves a playback URL for one lecture and starts the player. With needDRMAuth false it
     * skips the network and plays straight away. With true it first sends an HTTP GET to the
     * lecture's DRM URL and checks the JSON reply. The data field carries the lecture from
     * doInBackground to onPostExecute.
     */
    private class DRMAuthAsyncTask extends AsyncTask<ZoneDownloadData, Void, JSONObject> {
        private ZoneDownloadData data;
        private boolean needDRMAuth;

        DRMAuthAsyncTask(boolean needDRMAuth) {
            this.needDRMAuth = needDRMAuth;
        }

        @Override
        protected JSONObject doInBackground(ZoneDownloadData... params) {

            // The non-DRM path only records the lecture and returns null; parseDRMAuthResponse
            // checks needDRMAuth before it looks at the null result.
            if (!needDRMAuth) {
                data = params[0];
                return null;
            }

            if (null == params || null == params[0]) {
                return null;
            }

            data = params[0];

            NetworkManager manager = new NetworkManager(getContext());

            // A null URL, caused by a blank userID or drmURL, makes the task return null, and
            // onPostExecute then shows the generic DRM error.
            String makeURL = makeDRMAuthURL(params[0]);

            if (null == makeURL) {
                return null;
            }

            String result = null;
            JSONObject json = null;

            // An HTTP failure or a reply that is not JSON also ends in a null result, so every
            // failure reaches the same error dialog.
            try {
                result = manager.httpGet(makeURL, cookie);
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            parseDRMAuthResponse(json);
        }

        /**
         * Appends the authorization query to drmURL. If drmURL already has a "?", the parameters
         * are joined with "&" instead. For example, "a/auth?x=1" becomes "a/auth?x=1&site-id=...".
         */
        private String makeDRMAuthURL(ZoneDownloadData data) {
            String url = null;

            if (null != data && StringUtil.isNotBlank(data.userID) && StringUtil.isNotBlank(data.drmURL)) {
                String seperator = "?";
                if (data.drmURL.contains("?")) {
                    seperator = "&";
                }

                String extInfo = "";
                // Only ext-info is URL-encoded, as UTF-8; if that encoding is unavailable, the raw
                // value is used.
                if (StringUtil.isNotBlank(data.extInfo)) {
                    try {
                        extInfo = URLEncoder.encode(data.extInfo, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        extInfo = data.extInfo;
                    }
                }

                // site-id, user-id and the device UUID are appended without encoding. The request
                // always ends with status=0 and mode=DRM.
                url = data.drmURL + seperator
                        + "site-id=" + data.siteID + "&"
                        + "user-id=" + data.userID + "&"
                        + "ext-info=" + extInfo + "&"
                        + "device-info=" + Lib.getDeviceUUID(getActivity()) + "&"
                        + "status=0&"
                        + "mode=DRM";
            }

            return url;
        }

        /**
         * Runs on the UI thread and decides between an error dialog and playback.
         */
        private void parseDRMAuthResponse(JSONObject json) {

            if (!needDRMAuth) {
                // The lecture is played through a localhost HTTP server on
                // IMGApplication.mZoneHttpDPort, with the stored filePath appended as the request
                // path.
                String mrl = "http://localhost:" + IMGApplication.mZoneHttpDPort + data.filePath;

                startPlayIntent(data, mrl);
                return;
            }

            String code = null;
            String message = null;

            // A null JSON result here means the DRM request or the URL build failed, so the
            // generic DRM error string is shown.
            if (null == json) {
                dialogDRMError(getResources().getString(R.string.dialog_drm_auth_error));
                return;
            }

            try {
                if (json.has("code")) {
                    code = json.getString("code");
                }

                if (json.has("message")) {
                    message = json.getString("message");
                }

                // Only code "0" is treated as a refusal, and the server's message is shown. Any
                // other code, or no code at all, goes on to playback.
                if (StringUtil.equals(code, "0")) {
                    dialogDRMError(message);
                    return;
                }

            } catch(JSONException e) {
                e.printStackTrace();
                dialogDRMError(getResources().getString(R.string.dialog_drm_auth_error) + e.getMessage());
                return;
            }

            String mrl = "http://localhost:" + IMGApplication.mZoneHttpDPort + data.filePath;

            startPlayIntent(data, mrl);
        }

    };

    /**
     * Checks run in order: storage space on the card that holds the file, then certificate
     * validity for certified lectures, then the DRM path. Any failed check shows its dialog and
     * stops.
     */
    private void playContents(ZoneDownloadData data) {
        String curSDCardPath;

        // The external SD path is chosen when filePath contains it; otherwise the internal path is
        // checked for space.
        if (StringUtil.contains(data.filePath, ContentFileManager.getInstance(getContext()).mExtSDCardPath)) {
            curSDCardPath = ContentFileManager.getInstance(getContext()).mExtSDCardPath;
        } else {
            curSDCardPath = ContentFileManager.getInstance(getContext()).mIntSDCardPath;
        }

        if (!ContentFileManager.getInstance(getContext()).isAvailSpace(curSDCardPath)) {
            dialogNoExtSDCard();
            return;
        }

        // Lectures with isCert 0 or less skip the certificate check entirely.
        if (!isValidCert(data.filePath) && data.isCert > 0) {
            dialogInvalidCertTerm();
            return;
        }

        // Authorization runs only when the lecture has a DRM URL and the configuration does not
        // allow non-DRM playback; in every other case the lecture plays without a server request.
        if (StringUtil.isNotBlank(data.drmURL)) {
            if (ConfigurationManager.getAllowNonDRMAuth(getContext())) {
                new DRMAuthAsyncTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
            } else {
                new DRMAuthAsyncTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
            }
        } else {
            new DRMAuthAsyncTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
    }

    /**
     * Reads the local certificate for the file. A missing certificate counts as invalid.
     */
    private boolean isValidCert(String filePath) {
        LibZoneDRM drm = new LibZoneDRM(getContext());

        CertificateInfo ci = drm.getLocalCertificate(filePath);

        if (null == ci) {
            return false;
        }

        // Valid only while today's midnight, in seconds, is before ci.endDate. So on the day whose
        // midnight equals endDate, the certificate is already invalid.
        return getTodayZeroHour() < ci.endDate;
    }

    /**
     * Packs lecture metadata, the cookie, the playback URL, LMS timing and DRM fields into one
     * JSON object, then sends it as the query of a player URI aimed at this app's package.
     */
    private void startPlayIntent(ZoneDownloadData data, String mrl) {

        // Called from an async task's onPostExecute, so it stops if the fragment is no longer
        // attached, before any getString or getActivity call.
        if (!isAdded()) {
            return;
        }

        JSONObject json = new JSONObject();

        String jString = null;

        try {
            json.put("code", "1");
            json.put("site-id", data.siteID);
            json.put("user-id", data.userID);
            json.put("course-id", data.courseID);
            json.put("lecture-id", data.lectureID);
            json.put("cookie", cookie);
            json.put("mrl", mrl);
            json.put("play-title", data.lectureName);

            // The subtitles, bookmark and index arrays are added only when their list is non-null
            // and non-empty; otherwise the key is left out.
            if (null != data.arrayListSubtitles && data.arrayListSubtitles.size() > 0) {
                JSONArray jArray = new JSONArray();
                for (SubtitlesData subData : data.arrayListSubtitles) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("subtitles-url", subData.subtitlesURL);
                    jObject.put("subtitles-path", subData.subtitlesPath);
                    jObject.put("subtitles-charset", subData.subtitlesCharSet);

                    jArray.put(jObject);
                }

                json.put("subtitles-list", jArray);
            }

            json.put("lms-url", data.lmsURL);
            json.put("lms-time", data.lmsTime);
            json.put("play-cur-time", data.playCurTime);
            json.put("progress-time", data.progressTime);

            if (null != data.arrayListBookmark && data.arrayListBookmark.size() > 0) {
                JSONArray jArray = new JSONArray();
                for (BookmarkData bmData : data.arrayListBookmark) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("title", bmData.title);
                    jObject.put("time", bmData.startTime);

                    jArray.put(jObject);
                }

                json.put("bookmark-list", jArray);
            }

            if (null != data.arrayListIndex && data.arrayListIndex.size() > 0) {
                JSONArray jArray = new JSONArray();
                for (IndexData indexData : data.arrayListIndex) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("title", indexData.title);
                    jObject.put("start-time", indexData.startTime);
                    jObject.put("end-time", indexData.endTime);

                    jArray.put(jObject);
                }

                json.put("index-list", jArray);
            }

            json.put("ext-info", data.extInfo);
            json.put("tcd", data.tcd);
            json.put("drm-url", data.drmURL);
            json.put("drm-time", data.drmTime);
            json.put("file-id", data.fileID);

            // The whole JSON text is URL-encoded as UTF-8 and set with encodedQuery, so
            // Uri.Builder does not encode it a second time.
            jString = URLEncoder.encode(json.toString(), "UTF-8");

        } catch(JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The host comes from the host_download_play string resource, so the player screen inside
        // this package handles the URI.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.scheme_kg))
                .authority(getString(R.string.host_download_play))
                .encodedQuery(jString);

        Intent intent = null;
        try {
            intent = Intent.parseUri(builder.build().toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // setPackage limits the intent to this app. If nothing here can handle it, the catch opens
        // the store URL resource with the package name appended.
        if (intent != null) {
            try {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
                intent.setPackage(getActivity().getPackageName());
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse(getResources().getString(R.string.url_play_store) + intent.getPackage());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    /**
     * Opens dialog 16 with the row index as its extra; the answer returns through onDialog.
     */
    public void dialogDeleteItem(int index) {
        if (getActivity() == null) {
            return;
        }
        // Every dialog uses the same "ZONEPLAYER_DIALOG" tag on the activity's fragment manager.
        ZoonPlayerDownloadDialog dialog = ZoonPlayerDownloadDialog.getInstance(16, index, this);
        dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    private void dialogNoExtSDCard() {
        if (getActivity() == null) {
            return;
        }
        ZoonPlayerDownloadDialog dialog = ZoonPlayerDownloadDialog.getInstance(25, this);
        dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    private void dialogInvalidCertTerm() {
        if (getActivity() == null) {
            return;
        }
        ZoonPlayerDownloadDialog dialog = ZoonPlayerDownloadDialog.getInstance(20, this);
        dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * A blank server message falls back to the invalid-device string, so the dialog never shows
     * empty text.
     */
    private void dialogDRMError(String errString) {
        if (getActivity() == null) {
            return;
        }
        ZoonPlayerDownloadDialog dialog;
        if (StringUtil.isNotBlank(errString)) {
            dialog = ZoonPlayerDownloadDialog.getInstance(21, 0, errString, this);
        } else {
            dialog = ZoonPlayerDownloadDialog.getInstance(21, 0, getActivity().getResources().getString(R.string.dialog_message_invalid_device), this);
        }

        dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * Keeps the dialog in mProgressingDialog so that dismissWaiting can close this same dialog
     * later.
     */
    private void dialogWaiting() {

        if (getActivity() == null) {
            return;
        }
        mProgressingDialog = ZoonPlayerProgressingDialog.getInstance(0);
        mProgressingDialog.show(getActivity().getSupportFragmentManager(), "progressdialog");
    }

    /**
     * Clears the field after dismissing, so a second call does nothing.
     */
    private void dismissWaiting() {
        if (getActivity() == null) {
            return;
        }

        if (null != mProgressingDialog) {
            mProgressingDialog.dismiss();
            mProgressingDialog = null;
        }
    }

    /**
     * Reports a deleted lecture to the delete URL from the intent. It is called from
     * DeleteItemAsyncTask.doInBackground, so the blocking GET runs off the UI thread.
     */
    private void sendDeleteInfo(ZoneDownloadData data) {

        if (StringUtil.isBlank(mDeleteURL)) {
            return;
        }

        String extInfo = "";
        try {
            // ext-info is encoded as EUC-KR here, not UTF-8 as in the DRM URL. A null extInfo is
            // sent as an empty value.
            extInfo = URLEncoder.encode(data.extInfo != null ? data.extInfo : "", "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The query always starts with "?", so mDeleteURL is expected to have no query of its own.
        StringBuilder sbURL = new StringBuilder("?");

        sbURL.append("user-id=" + mUserID + "&");
        sbURL.append("ext-info=" + extInfo);

        NetworkManager manager = new NetworkManager(getContext());
        manager.httpGet(mDeleteURL + sbURL.toString(), cookie);
    }

    /**
     * Builds the course-list URI that onBackPressed hands back to the list screen. It sets a fixed
     * request URL and delete URL, an empty course-id, and the given site, user and flag. On a
     * URISyntaxException it returns null.
     */
    private Intent makeCourseIntent(String siteID, String userID, String flag) {
        String uri = String.format(getResources().getString(R.string.scheme_kg) + "://course-list?site-id=%s&user-id=%s&request-url=%s&delete-url=%s&course-id=%s&flag=%s", siteID, userID, "http://m.vendor.example/mobile/mimac/test1/request_cert_url.php", "http://m.vendor.example/mobile/mimac/test/delete-url", "", flag);
        Intent intent = null;
        try {
            intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return intent;
    }

    void testRequestSavedLMS()
    {
        LMSProvider lp = new LMSProvider(getContext());

        lp.get(null, new BaseProvider.ProviderCallback<LMSDTO>() {

            @Override
            public void onResult(List<LMSDTO> list) {
                Lib.log(list.toString()+"/"+list.size());

                if(list.size()!=0)
                {
                    testSendSavedLMS();
                }

            }
        });
    }

    /**
     * Resends every saved LMS progress record to that record's own LMS URL. A record is deleted
     * locally only after a successful reply, so failed sends stay stored and are retried on the
     * next onResume.
     */
    void testSendSavedLMS()
    {
        LMSProvider lp = new LMSProvider(getContext());

        lp.get(null, new BaseProvider.ProviderCallback<LMSDTO>() {

            @Override
            public void onResult(List<LMSDTO> list) {
                String cookiestr = "";

                cookieManager = CookieManager.getInstance();

                // The cookie string always starts with the fixed "kgeduone=1" pair, followed by
                // ";name=value" for each HttpHelper cookie. Each cookie is also written to the
                // WebView cookie store for its domain.
                cookiestr = "kgeduone=1";

                List<Cookie> cookies = hh.getCookies();
                for (Cookie cookie : cookies) {
                    cookiestr = cookiestr + ";" + cookie.name() + "=" + cookie.value();
                    cookieManager.setCookie(cookie.domain(), "kgeduone=1");
                    cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
                    CookieSyncManager.getInstance().sync();
                }



                Lib.log(list.toString());

                // Each record gets its own parameter and header maps. site-id is always "72", and
                // ext-info is EUC-KR encoded, the same as in delete reports.
                for(final LMSDTO dto:list)
                {
                    HashMap<String, String> params = new HashMap<>();
                    HashMap<String, String> headers = new HashMap<>();

                    try
                    {
                        params.put("site-id", "72");
                        params.put("user-id", dto.getUserID());
                        params.put("course-id", dto.getCourseID());
                        params.put("lecture-id", dto.getLectureID());
                        params.put("ext-info", URLEncoder.encode(dto.getExtInfo(), "EUC-KR"));
                        params.put("duration-time", Integer.toString(dto.getDurationTime()));
                        params.put("play-cur-time", Integer.toString(dto.getCurrentTime()));
                        params.put("progress-time", Integer.toString(dto.getProgressTime()));
                        params.put("normal-time", Integer.toString(dto.getNormalTime()));
                        params.put("rate-time", Integer.toString(dto.getRateTime()));
                        params.put("bookmark-list", dto.getBookmarkList());
                        params.put("device-info", dto.getDeviceInfo());
                        params.put("mode", dto.getMode());

                        headers.put("cookie", cookiestr);
                    }
                    catch(UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    // Each send runs asynchronously, and the result comes back as a Message to
                    // this Handler.
                    HttpUtil.with().getAsync(new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg) {

                            // Success means arg1 below 400 and a SimpleHttpResponse stored under
                            // "http-util.async.result". Only then is this record removed from the
                            // LMS database.
                            if(msg.arg1 <400 && msg.getData()!=null && msg.getData().getParcelable("http-util.async.result") != null) {
                                SimpleHttpResponse res = msg.getData().getParcelable("http-util.async.result");
                                Lib.log("response:" + res.getHttpResponseBodyAsString());

                                LMSDBHelper.with(getContext()).delete(dto);
                            }
                        }
                    }, dto.getLmsURL(),headers,params,cookiestr);
                }
            }
        });
    }

    void testDeleteSavedLMS()
    {
        LMSProvider lp = new LMSProvider(getContext());

        lp.get(null, new BaseProvider.ProviderCallback<LMSDTO>() {

            @Override
            public void onResult(List<LMSDTO> list) {
                Lib.log(list.toString());

                int ret = LMSDBHelper.with(getContext()).delete(list.get(0));

                Lib.toaster(getContext(), "ret: "+ret);
            }
        });
    }

    void testDeleteAllSavedLMS()
    {
        LMSProvider lp = new LMSProvider(getContext());

        lp.get(null, new BaseProvider.ProviderCallback<LMSDTO>() {

            @Override
            public void onResult(List<LMSDTO> list) {
                Lib.log(list.toString());
                Lib.toaster(getContext(),list.size());
                for(LMSDTO dto : list)
                {
                    int ret = LMSDBHelper.with(getContext()).delete(dto);
                    Lib.log("ret: "+ret);
                }
            }
        });
    }

    /**
     * Rebuilds the shared cookie field from HttpHelper's current cookies and mirrors each one into
     * the WebView cookie store. For example, cookies a=1 and b=2 give "kgeduone=1;a=1;b=2".
     */
    private void cookie_resume()
    {
        cookieManager = CookieManager.getInstance();

        List<Cookie> cookies = hh.getCookies();
        String cookiestr = "kgeduone=1";
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            cookiestr = cookiestr+";" + cookie.name()+"="+cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            CookieSyncManager.getInstance().sync();
        }
        // With no cookies, the loop never runs, and cookie stays as the fixed "kgeduone=1" pair
        // alone.
        CookieSyncManager.getInstance().startSync();
        cookie = cookiestr;
    }
}
