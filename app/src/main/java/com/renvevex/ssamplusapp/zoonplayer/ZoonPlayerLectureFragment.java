/*
 * Shows the downloaded lectures of one course in a swipeable list and lets the user play or delete
 * each one. The course is chosen by query parameters on a deep-link Intent, and the list is read
 * from the local content database when the fragment resumes. Play runs in order: a storage-space
 * check, a local certificate check, an optional DRM auth request on a background task, then a URI
 * intent carrying a JSON play request that points at a localhost HTTP port. Delete runs through a
 * confirmation dialog and then a background task that removes the file and row, notifies a delete
 * URL and shrinks the adapter. Every network call reuses one cookie string, rebuilt from
 * HttpHelper on each resume.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
 * Serves as the back-press handler, the dialog button listener and the adapter's row listener, so
 * the delete dialog and the list rows both call back into this one object.
 */
public class ZoonPlayerLectureFragment extends Fragment implements IBackPressedListener, IntentDataDefine, BaseInterface, BaseDialogListener, ZoonPlayerLectureAdapter.LectureAdapterListener {

    private RecyclerView mLectureRecycledView;
    private ZoonPlayerLectureAdapter mAdapter;

    private ItemTouchHelperExtension.Callback mHelperCallback;
    private ItemTouchHelperExtension mItemTouchHelper;

    private ZoonPlayerProgressingDialog mZoonPlayerProgressingDialog;

    /**
     * The same list object is handed to the adapter in initView; onResume swaps in a fresh
     * database list through updateList instead.
     */
    private ArrayList<ZoneDownloadData> mListLecture = new ArrayList<>();

    /**
     * A single shared instance is reused by getInstance, so its fields outlive a view and are
     * reset only where the code does it explicitly.
     */
    private static ZoonPlayerLectureFragment instance;
    /**
     * Captured in onPause and written back to the RecyclerView in onResume.
     */
    private int mScrolledY = 0;

    private ContentsDatabase2 mDB;

    /**
     * The five values below are filled from the Intent's query parameters in onResume; a blank
     * mDeleteURL makes sendDeleteInfo skip the server call.
     */
    private String mSiteID;
    private String mUserID;
    private String mCourseID;
    private String mRequestURL;
    private String mDeleteURL;

    /**
     * Passed to the database query together with site and course, and carried forward unchanged
     * when going back to the course list.
     */
    private String mFlag;

    /**
     * Holds "kgeduone=1" followed by ";name=value" for each HttpHelper cookie, rebuilt by
     * cookie_resume.
     */
    private String cookie;

    /**
     * Deep link whose data URI supplies the course parameters; while it is null, onResume keeps
     * the current list and setCourseTitle leaves the header empty.
     */
    private Intent mIntent = null;

    /**
     * On reuse, clears the stored Intent so an earlier deep link is not applied again.
     */
    public static ZoonPlayerLectureFragment getInstance() {
        if (instance == null) {
            instance = new ZoonPlayerLectureFragment();
        } else {
            instance.mIntent = null;
        }
        return instance;
    }

    /**
     * Reads the Intent under key "intent", the same key onBackPressed writes. It must run before
     * onCreateView, because setCourseTitle reads mIntent while the view is built.
     */
    public static ZoonPlayerLectureFragment getInstance(Bundle savedInstanceState) {
        instance = getInstance();
        if (savedInstanceState != null) {
            instance.mIntent = savedInstanceState.getParcelable("intent");
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fetched before the view exists because onResume queries it as soon as the adapter is
        // set.
        mDB = ContentsDatabase2.getInstance(getContext());
        return initView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cookie is rebuilt first so that any task started after resume sends the current
        // session cookies.
        cookie_resume();
        // mAdapter is non-null only between initView and onDestroy, so this guards resumes that
        // happen without a view.
        if (mAdapter != null) {
            if (mIntent != null && mListLecture != null) {
                Uri uri = mIntent.getData();
                if (uri != null) {
                    mSiteID = uri.getQueryParameter("site-id");
                    mUserID = uri.getQueryParameter("user-id");
                    mCourseID = uri.getQueryParameter("course-id");
                    mRequestURL = uri.getQueryParameter("request-url");
                    mDeleteURL = uri.getQueryParameter("delete-url");
                    mFlag = uri.getQueryParameter("flag");
                    // Returns every stored file for this site, course and flag; sorting by
                    // lectureSeq shows them in their saved order rather than database order.
                    ArrayList<ZoneDownloadData> listLecture = mDB.getAllFileInfoDetail(mSiteID, mCourseID, mFlag);

                    Collections.sort(listLecture, sortByLectureSeq);
                    mAdapter.updateList(listLecture);
                }
            }

            // Restores the offset captured by onPause.
            mLectureRecycledView.setScrollY(mScrolledY);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScrolledY = mLectureRecycledView.getScrollY();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListLecture != null) {
            // Clearing the shared list matters because the static instance is reused, and the next
            // view would otherwise start with the old rows.
            mListLecture.clear();
        }

        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    @Override
    public void onBackPressed() {
        Bundle b = new Bundle();
        // Builds the course-list Intent with site "72", the activity's GUEST user and the current
        // flag, then asks the activity to show screen 10 with it.
        b.putParcelable("intent", makeCourseIntent("72", ZoonPlayerMainActivity.GUEST, mFlag));
        ((ZoonPlayerMainActivity)getActivity()).switchFragment(10, b);
    }

    @Override
    public void onDialog(int dialogType, int dialogID, int btnID) {
        // Only type 16, the one dialogDeleteItem opens, is handled; button 1 confirms, and
        // dialogID carries the adapter position chosen at that time.
        switch (dialogType) {
            case 16:
                if (btnID == 1) {
                    DeleteItemAsyncTask task = new DeleteItemAsyncTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dialogID);
                }
                break;
        }
    }

    @Override
    public void onItemSelectedListener(int dialogID) {
        // Reloads the record by fileID so playback uses what the database stores under that id,
        // including subtitle, bookmark and index lists.
        ZoneDownloadData data = mAdapter.getItem(dialogID);
        ContentsDatabase2 db = ContentsDatabase2.getInstance(getActivity());
        ZoneDownloadData item = db.getFileInfoDetail(data.fileID);
        playContents(item);
    }

    @Override
    public void onDeleteSelectedListener(int dialogID) {
        dialogDeleteItem(dialogID);
    }

    /**
     * Builds the list: divider, adapter with this fragment as listener, linear layout and default
     * animator. The same ItemTouchHelperExtension is attached to the RecyclerView and also given
     * to the adapter, so both share one touch state.
     */
    private View initView(LayoutInflater inflater, ViewGroup container) {

        View rootView = inflater.inflate(R.layout.zoonplayer_fragment_lecture, container, false);

        setCourseTitle(rootView);

        mLectureRecycledView = (RecyclerView)rootView.findViewById(R.id.rv_lecture);
        mLectureRecycledView.addItemDecoration(new DividerItemDecoration (getContext()));
        // Item changes are not expected to change the RecyclerView's own size.
        mLectureRecycledView.setHasFixedSize(true);
        mAdapter = new ZoonPlayerLectureAdapter(getContext());
        mAdapter.setOnSelectedListener(this);
        mLectureRecycledView.setAdapter(mAdapter);
        mLectureRecycledView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLectureRecycledView.setItemAnimator(new DefaultItemAnimator());

        mHelperCallback = new ItemTouchHelperCallback();
        mItemTouchHelper = new ItemTouchHelperExtension(mHelperCallback);
        mItemTouchHelper.attachToRecyclerView(mLectureRecycledView);

        mAdapter.setItemTouchHelperExtension(mItemTouchHelper);
        // Shares mListLecture by reference with the adapter.
        mAdapter.setCourseList(mListLecture);

        return rootView;
    }

    /**
     * Fills the header from the URI's teacher-name, course-name, is-cert, end-time, remain-time
     * and course-image parameters. The is-cert branches below produce identical text.
     */
    private void setCourseTitle(View view) {
        CircleImageView imgThumb = (CircleImageView)view.findViewById(R.id.iv_course_thumb);
        TextView tvTeacher = (TextView)view.findViewById(R.id.tv_teacher);
        TextView tvName = (TextView)view.findViewById(R.id.tv_course_name);
        TextView tvEndDate = (TextView)view.findViewById(R.id.tv_end_time);
        InputStream is = null;

        Uri uri = mIntent != null ? mIntent.getData() : null;
        if (uri == null) {
            return;
        }
        String teacherName = uri.getQueryParameter("teacher-name");
        String courseName = uri.getQueryParameter("course-name");
        String isCert = uri.getQueryParameter("is-cert");
        String date = uri.getQueryParameter("end-time");
        String remainDay = uri.getQueryParameter("remain-time");
        String imgFilePath = uri.getQueryParameter("course-image");

        // course-image is a local path opened as a file URL; on IOException the thumbnail keeps
        // its layout default.
        if (StringUtil.isNotBlank(imgFilePath)) {
            try {
                is = new URL("file://" + imgFilePath).openStream();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (is != null) {
                imgThumb.setImageBitmap(BitmapFactory.decodeStream(is));
            }
        }

        tvTeacher.setText(teacherName);
        tvName.setText(courseName);

        // remain-time must be an integer string, since Integer.parseInt throws
        // NumberFormatException otherwise. A value of 0 gets the first prefix label in the point
        // color, a negative value gets the second prefix label in red_500, and a positive value
        // such as "3" yields end_time, the date, remain_time, "3" and the day suffix.
        if (StringUtil.equals(isCert, "1")) {
            if (StringUtil.isNotBlank(date) && StringUtil.isNotBlank(remainDay)) {
                if (Integer.parseInt(remainDay) == 0) {
                    tvEndDate.setText("[오늘 수강 종료] " + "( " + getString(R.string.end_time) + ": " + date + " ) ");
                    tvEndDate.setTextColor(getResources().getColor(R.color.point));
                } else {
                    if (Integer.parseInt(remainDay) < 0) {
                        tvEndDate.setText("[수강 기간 종료] " + "( " + getString(R.string.end_time) + ": " + date + " ) ");
                        tvEndDate.setTextColor(getResources().getColor(R.color.red_500));
                    } else {
                        tvEndDate.setText(getString(R.string.end_time) + ": " + date + " " + getString(R.string.remain_time) + ": " + remainDay + getString(R.string.day));
                    }
                }
            } else {
                // A blank date or remain-time shows a single dash.
                tvEndDate.setText("-");
            }
        } else {
            if (StringUtil.isNotBlank(date) && StringUtil.isNotBlank(remainDay)) {
                if (Integer.parseInt(remainDay) == 0) {
                    tvEndDate.setText("[오늘 수강 종료] " + "( " + getString(R.string.end_time) + ": " + date + " ) ");
                    tvEndDate.setTextColor(getResources().getColor(R.color.point));
                } else {
                    if (Integer.parseInt(remainDay) < 0) {
                        tvEndDate.setText("[수강 기간 종료] " + "( " + getString(R.string.end_time) + ": " + date + " ) ");
                        tvEndDate.setTextColor(getResources().getColor(R.color.red_500));
                    } else {
                        tvEndDate.setText(getString(R.string.end_time) + ": " + date + " " + getString(R.string.remain_time) + ": " + remainDay + getString(R.string.day));
                    }
                }
            } else {
                tvEndDate.setText("-");
            }
        }
    }

    /**
     * Takes seconds, not milliseconds, hence the multiply by 1000. Calendar.MONTH is zero-based,
     * so January (0) prints as "01" in the zero-padded yyyy.MM.dd pattern, using the default time
     * zone.
     */
    private String getFormatDate(long utcMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(utcMillis * 1000);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return String.format("%04d.%02d.%02d", year, month + 1, day);
    }

    /**
     * Returns local midnight of the current day in seconds, the unit isValidCert compares with
     * certInfo.endDate. For example, a call at 15:30 yields that day's 00:00:00.000 divided by
     * 1000.
     */
    private long getTodayZeroHour() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // This overload of set leaves milliseconds untouched, which is why the next line zeroes
        // them.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Builds a course-list deep link with the current cookie and an empty course-id, restricted to
     * this app's package; it returns null if parsing fails.
     */
    private Intent makeCourseIntent(String siteID) {

        Uri.Builder b = new Uri.Builder()
                .scheme(getString(R.string.scheme_kg))
                .authority("course-list")
                .appendQueryParameter("site-id", siteID)
                .appendQueryParameter("cookie", cookie)
                .appendQueryParameter("course-id", "");

        Intent intent = null;

        try {
            // URI_INTENT_SCHEME lets parseUri read intent fields encoded in the URI; a plain URI
            // yields a VIEW intent for it.
            intent = Intent.parseUri(b.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // The browser application id extra and setPackage make the Intent resolve only inside
            // this app.
            intent.putExtra("com.android.browser.application_id", getContext().getPackageName());
            intent.setPackage(getContext().getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return intent;
    }

    /**
     * Checks run in a fixed order: free space on the storage holding the file, then the
     * certificate term, then DRM. The first failure shows its dialog and stops.
     */
    private void playContents(ZoneDownloadData item) {

        String savePath = null;

        // A path containing the external SD card root is checked against that volume; every other
        // path is checked against internal storage.
        if (StringUtil.contains(item.filePath, ContentFileManager.getInstance(getContext()).mExtSDCardPath)) {
            savePath = ContentFileManager.getInstance(getContext()).mExtSDCardPath;
        } else {
            savePath = ContentFileManager.getInstance(getContext()).mIntSDCardPath;
        }

        if (!ContentFileManager.getInstance(getContext()).isAvailSpace(savePath)) {
            dialogNoExtSDCard();
            return;
        }

        // An expired or missing certificate blocks playback only when item.isCert is above 0.
        if (!isValidCert(item.filePath) && item.isCert > 0) {
            dialogInvalidCertTerm();
            return;
        }

        // A network DRM check happens only when drmURL is non-blank and getAllowNonDRMAuth is
        // false. The other two cases still run the task, but with false, which only hands the item
        // on to playback.
        if (StringUtil.isNotBlank(item.drmURL)) {
            if (ConfigurationManager.getAllowNonDRMAuth(getContext())) {
                DRMAuthAsyncTask drmAuthTask = new DRMAuthAsyncTask(false);
                drmAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
            } else {
                DRMAuthAsyncTask drmAuthTask = new DRMAuthAsyncTask(true);
                drmAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
            }
        } else {
            DRMAuthAsyncTask drmAuthTask = new DRMAuthAsyncTask(false);
            drmAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
        }
    }

    /**
     * Valid only while today's local midnight (seconds) is strictly before endDate, so a
     * certificate ending exactly at today's midnight is already invalid; no local certificate
     * means invalid.
     */
    private boolean isValidCert(String filepath) {
        LibZoneDRM libZoneDRM = new LibZoneDRM(getContext());

        CertificateInfo certInfo = libZoneDRM.getLocalCertificate(filepath);

        if (certInfo != null) {
            return getTodayZeroHour() < certInfo.endDate;
        }

        return false;
    }

    /**
     * Called from onPostExecute, so the isAdded guard avoids using resources or starting
     * activities after the fragment has been detached.
     */
    private void startPlayIntent(ZoneDownloadData item, String mrl) {
        if (!isAdded()) {
            return;
        }

        Intent intent = null;
        String query = null;

        // Play request parameters, passed as the URI query.
        JSONObject json = new JSONObject();
        try {
            // Every field goes into one JSON object; the optional lists below are added only when
            // non-empty, so an empty list leaves its key out entirely.
            json.put("code", "1");
            json.put("site-id", item.siteID);
            json.put("user-id", item.userID);
            json.put("course-id", item.courseID);
            json.put("lecture-id", item.lectureID);
            json.put("cookie", cookie);

            // mrl is the localhost URL built in parseDRMAuthResponse, not the file path.
            json.put("mrl", mrl);
            json.put("play-title", item.lectureName);

            if (item.arrayListSubtitles != null && item.arrayListSubtitles.size() > 0) {
                JSONArray list = new JSONArray();
                for (SubtitlesData st : item.arrayListSubtitles) {
                    JSONObject obj = new JSONObject();
                    obj.put("subtitles-url", st.subtitlesURL);
                    obj.put("subtitles-path", st.subtitlesPath);
                    obj.put("subtitles-charset", st.subtitlesCharSet);
                    list.put(obj);
                }
                json.put("subtitles-list", list);
            }

            json.put("lms-url", item.lmsURL);
            json.put("lms-time", item.lmsTime);
            json.put("play-cur-time", item.playCurTime);
            json.put("progress-time", item.progressTime);

            if (item.arrayListBookmark != null && item.arrayListBookmark.size() > 0) {
                JSONArray list = new JSONArray();
                for (BookmarkData bd : item.arrayListBookmark) {
                    JSONObject obj = new JSONObject();
                    obj.put("title", bd.title);
                    obj.put("time", bd.startTime);
                    list.put(obj);
                }
                json.put("bookmark-list", list);
            }

            if (item.arrayListIndex != null && item.arrayListIndex.size() > 0) {
                JSONArray list = new JSONArray();
                for (IndexData id : item.arrayListIndex) {
                    JSONObject obj = new JSONObject();
                    obj.put("title", id.title);
                    obj.put("start-time", id.startTime);
                    obj.put("end-time", id.endTime);
                    list.put(obj);
                }
                json.put("index-list", list);
            }

            json.put("ext-info", item.extInfo);
            json.put("tcd", item.tcd);
            json.put("drm-url", item.drmURL);
            json.put("drm-time", item.drmTime);
            json.put("file-id", item.fileID);

            // The whole JSON is URL-encoded as UTF-8. If an exception is thrown here, query stays
            // null and the URI is built without a query.
            query = URLEncoder.encode(json.toString(), "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Uri.Builder plUri = new Uri.Builder();
        // encodedQuery is used because the query is already percent-encoded and must not be
        // encoded twice.
        plUri.scheme(getString(R.string.scheme_kg))
                .authority(getString(R.string.host_download_play))
                .encodedQuery(query);

        try {
            intent = Intent.parseUri(plUri.build().toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // parseUri failure leaves intent null, and then nothing is launched.
        if (intent != null) {
            try {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
                intent.setPackage(getActivity().getPackageName());
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no activity handles the link, the Play Store resource URL plus this package
                // name is opened with ACTION_VIEW instead.
                Uri link = Uri.parse(getResources().getString(R.string.url_play_store) + intent.getPackage());
                intent = new Intent(Intent.ACTION_VIEW, link);
                startActivity(intent);
            }
        }
    }

    /**
     * Passes the row position as the dialog ID so onDialog can hand it to DeleteItemAsyncTask.
     */
    private void dialogDeleteItem(int position) {
        if (getActivity() == null) {
            return;
        }

        ZoonPlayerDownloadDialog dialog = ZoonPlayerDownloadDialog.getInstance(16, position, this);
        dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * Shown by playContents when isAvailSpace fails; like every dialog here, it is skipped if the
     * fragment has no activity.
     */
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
     * A blank message falls back to the invalid-device string resource, so a denial without a
     * server message still shows text.
     */
    private void dialogDRMError(String msgInvalidDeviceError) {
        if (getActivity() == null) {
            return;
        }

        ZoonPlayerDownloadDialog dialog;

        if (StringUtil.isNotBlank(msgInvalidDeviceError)) {
            dialog = ZoonPlayerDownloadDialog.getInstance(21, 0, msgInvalidDeviceError, this);
        } else {
            dialog = ZoonPlayerDownloadDialog.getInstance(21, 0,
                    getActivity().getResources().getString(R.string.dialog_message_invalid_device), this);
        }

        dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * The reference is kept so dismissWaiting can close it; a second call overwrites the reference
     * to the first dialog.
     */
    private void dialogWaiting() {
        if (getActivity() == null) {
            return;
        }

        mZoonPlayerProgressingDialog = ZoonPlayerProgressingDialog.getInstance(0);
        mZoonPlayerProgressingDialog.show(getActivity().getSupportFragmentManager(), "progressdialog");
    }

    /**
     * Clears the reference after dismissing so a second call does nothing.
     */
    private void dismissWaiting() {
        if (getActivity() == null) {
            return;
        }

        if (mZoonPlayerProgressingDialog != null) {
            mZoonPlayerProgressingDialog.dismiss();
            mZoonPlayerProgressingDialog = null;
        }
    }

    /**
     * Runs on DeleteItemAsyncTask's background thread. ext-info is EUC-KR encoded, with null
     * treated as empty, and "?user-id=U&ext-info=E" is appended directly to mDeleteURL. Unlike
     * makeDRMAuthURL, it does not check for an existing '?'.
     */
    private void sendDeleteInfo(ZoneDownloadData data) {
        if (StringUtil.isBlank(mDeleteURL)) {
            return;
        }

        String extInfo = "";
        try {
            extInfo = URLEncoder.encode(data.extInfo == null ? "" : data.extInfo, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("?")
              .append("user-id=" + mUserID + "&")
              .append("ext-info=" + extInfo);

        // The response from httpGet is not read.
        new NetworkManager(getContext()).httpGet(mDeleteURL + buffer, cookie);
    }

    /**
     * Builds the course-list deep link by string formatting, with fixed request and delete URLs
     * and an empty course-id. onResume later reads these values back as mRequestURL and
     * mDeleteURL.
     */
    private Intent makeCourseIntent(String siteID, String userID, String flag) {
        String b = String.format(getResources().getString(R.string.scheme_kg) + "://course-list?site-id=%s&user-id=%s&request-url=%s&delete-url=%s&course-id=%s&flag=%s", siteID, userID, "http://m.sample.example/mobile/mimac/test1/request_cert_url.php", "http://m.sample.example/mobile/mimac/test/delete-url", "", flag);

        Intent intent = null;
        try {
            intent = Intent.parseUri(b, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return intent;
    }

    /**
     * onPreExecute shows the waiting dialog on the UI thread; doInBackground deletes at most one
     * item, the one at the given position.
     */
    private class DeleteItemAsyncTask extends AsyncTask<Integer, Void, ArrayList<ZoneDownloadData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogWaiting();
        }

        @Override
        protected ArrayList<ZoneDownloadData> doInBackground(Integer... params) {
            ArrayList<ZoneDownloadData> listDelete = new ArrayList<>();
            int position = params[0];
            // Reads the adapter off the UI thread using the position captured when the dialog
            // opened; a null item yields an empty result and no deletion.
            ZoneDownloadData data = mAdapter.getItem(position);
            if (data != null) {
                listDelete.add(data);
            }

            for (ZoneDownloadData item : listDelete) {
                // The file is removed first, then its database row, then the server is told.
                ContentFileManager.getInstance(getActivity()).deleteFile(item.filePath);
                ContentsDatabase2.getInstance(getActivity()).deleteFileInfoDetail(data);

                sendDeleteInfo(data);
                try {
                    // Sleeps 400 ms per deleted item, so the waiting dialog stays up at least that
                    // long for one deletion.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return listDelete;
        }

        @Override
        protected void onPostExecute(ArrayList<ZoneDownloadData> result) {
            super.onPostExecute(result);
            // mAdapter is null if the fragment was destroyed while the task ran, and then the UI
            // update is skipped.
            if (null != result && mAdapter != null) {
                for (ZoneDownloadData data : result) {
                    mAdapter.removeItem(data);
                }
                mAdapter.notifyDataSetChanged();
            }

            // Nothing left in this course: go back to the course list.
            if (mAdapter != null && mAdapter.getItemCount() == 0) {
                onBackPressed();
            }

            // Dismissed last, after any navigation triggered by an empty list.
            dismissWaiting();
        }
    }

    /**
     * With needDRMAuth false, doInBackground only stores the item and returns null, and
     * parseDRMAuthResponse skips every check and plays directly.
     */
    private class DRMAuthAsyncTask extends AsyncTask<ZoneDownloadData, Void, JSONObject> {

        private ZoneDownloadData data;
        private boolean needDRMAuth;

        DRMAuthAsyncTask(boolean needDRMAuth) {
            this.needDRMAuth = needDRMAuth;
        }

        @Override
        protected JSONObject doInBackground(ZoneDownloadData... params) {
            if (!needDRMAuth) {
                data = params[0];
                return null;
            }

            // Null parameters are checked only on the auth path; there, a null result becomes the
            // generic auth error dialog.
            if (params == null || params[0] == null) {
                return null;
            }

            data = params[0];
            NetworkManager networkManager = new NetworkManager(getContext());

            String drmAuthURL = makeDRMAuthURL(params[0]);
            // A blank userID or drmURL gives no URL, which surfaces as the generic error.
            if (drmAuthURL == null) {
                return null;
            }

            try {
                String result = networkManager.httpGet(drmAuthURL, cookie);
                JSONObject jRoot = null;
                try {
                    // A body that is not JSON leaves jRoot null, which is treated as an auth
                    // error.
                    jRoot = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jRoot;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so showing dialogs and starting activities is allowed here.
            parseDRMAuthResponse(result);
        }

        /**
         * Adds "&" when drmURL already has a query, otherwise "?". For drmURL D without '?', site
         * S, user U and extInfo "a b", it returns
         * D?site-id=S&user-id=U&ext-info=a+b&device-info=<uuid>&status=0&mode=DRM.
         */
        private String makeDRMAuthURL(ZoneDownloadData item) {
            if (item == null || StringUtil.isBlank(item.userID) || StringUtil.isBlank(item.drmURL)) {
                return null;
            }

            String param = "?";
            if (item.drmURL.contains("?")) {
                param = "&";
            }
            String extInfo = "";

            if (StringUtil.isNotBlank(item.extInfo)) {
                try {
                    extInfo = URLEncoder.encode(item.extInfo, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If UTF-8 encoding fails, the raw ext-info is sent unencoded.
                    extInfo = item.extInfo;
                }
            }

            return item.drmURL + param
                    + "site-id" + "=" + item.siteID + "&"
                    + "user-id" + "=" + item.userID + "&"
                    + "ext-info" + "=" + extInfo + "&"
                    + "device-info" + "=" + Lib.getDeviceUUID(getActivity()) + "&"
                    + "status" + "=" + "0" + "&"
                    + "mode" + "=" + "DRM";
        }

        /**
         * A code of "0" denies playback with the server message, or with the resource fallback
         * when no message is given; any other code, or no code at all, proceeds to play.
         */
        private void parseDRMAuthResponse(JSONObject jRoot) {
            if (needDRMAuth) {
                if (jRoot == null) {
                    dialogDRMError(getResources().getString(R.string.dialog_drm_auth_error));
                    return;
                }

                String code = null;
                String message = null;
                try {
                    code = jRoot.has("code") ? jRoot.getString("code") : null;
                    message = jRoot.has("message") ? jRoot.getString("message") : null;

                    if (StringUtil.equals(code, "0")) {
                        dialogDRMError(message);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogDRMError(getResources().getString(R.string.dialog_drm_auth_error) + e.getMessage());
                    return;
                }
            }

            String mrl = "http://localhost:"+ IMGApplication.mZoneHttpDPort + data.filePath;
            startPlayIntent(data, mrl);
        }
    }

    /**
     * Renumbers lectureSeq from 0 in list order and saves each row, so [A, B, C] gets 0, 1 and 2,
     * which sortByLectureSeq later restores. ArrayList.clone is shallow, so the new numbers are
     * written into the same objects the caller holds.
     */
    private class UpdateItemAsyncTask extends AsyncTask<ArrayList<ZoneDownloadData>, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(ArrayList<ZoneDownloadData>... params) {
            if ((null == params) || (null == params[0])) {
                return null;
            }

            ArrayList<ZoneDownloadData> listChanged = params[0];

            int lectureSeq = 0;
            for (ZoneDownloadData item: (ArrayList<ZoneDownloadData>) listChanged.clone()) {
                item.lectureSeq = lectureSeq++;
                mDB.updateFileInfo(item);
            }

            return null;
        }
    }

    /**
     * Sorts ascending by lectureSeq; equal numbers keep their relative order because
     * Collections.sort is stable.
     */
    Comparator<ZoneDownloadData> sortByLectureSeq = new Comparator<ZoneDownloadData>() {
        @Override
        public int compare(ZoneDownloadData o1, ZoneDownloadData o2) {
            return Integer.valueOf(o1.lectureSeq).compareTo(o2.lectureSeq);
        }
    };

    /**
     * Uses a locale-aware Collator for the default locale, fetched again on every comparison.
     */
    Comparator<ZoneDownloadData> sortByLectureID = new Comparator<ZoneDownloadData>() {
        @Override
        public int compare(ZoneDownloadData o1, ZoneDownloadData o2) {
            Collator comp = Collator.getInstance();
            return comp.compare(o1.lectureID, o2.lectureID);
        }
    };

    /**
     * Source of the session cookies that cookie_resume and testSendSavedLMS copy into the request
     * cookie string and the WebView CookieManager.
     */
    HttpHelper hh = new HttpHelper();
    CookieManager cookieManager;

    /**
     * Loads all saved LMS records; if there is at least one, testSendSavedLMS loads them again
     * itself and sends them.
     */
    void testRequestSavedLMS(){
        LMSProvider providerLMS = new LMSProvider(getContext());

        providerLMS.get(null, new BaseProvider.ProviderCallback<LMSDTO>() {
            @Override
            public void onResult(List<LMSDTO> results) {
                Lib.log(results.toString() + "/" + results.size());

                if(results.size() != 0){
                    testSendSavedLMS();
                }
            }
        });
    }

    /**
     * Posts each saved record to its own lmsURL with the cookie string as header and cookie, and
     * deletes the record only after a successful reply, so failed records stay for a later
     * attempt.
     */
    void testSendSavedLMS() {

        LMSProvider providerLMS = new LMSProvider(getContext());

        providerLMS.get(null, new BaseProvider.ProviderCallback<LMSDTO>() {
            @Override
            public void onResult(List<LMSDTO> results) {
                cookieManager = CookieManager.getInstance();
                // Built the same way as cookie_resume builds its string, but kept local to this
                // call.
                String clCookie = "kgeduone=1";
                for (Cookie c : hh.getCookies()) {
                    clCookie = clCookie + ";" + c.name() + "=" + c.value();
                    cookieManager.setCookie(c.domain(), "kgeduone=1");
                    cookieManager.setCookie(c.domain(), c.name() + "=" + c.value());

                    CookieSyncManager.getInstance().sync();
                }
                Lib.log(results.toString());

                for (LMSDTO item : results) {
                    HashMap<String, String> postParams = new HashMap<String, String>();
                    HashMap<String, String> header = new HashMap<String, String>();

                    try {
                        // Site "72" is fixed here rather than taken from the record.
                        postParams.put("site-id", "72");
                        postParams.put("user-id", item.getUserID());
                        postParams.put("course-id", item.getCourseID());
                        postParams.put("lecture-id", item.getLectureID());
                        postParams.put("ext-info", URLEncoder.encode(item.getExtInfo(),"EUC-KR"));
                        postParams.put("duration-time", Integer.toString(item.getDurationTime()));
                        postParams.put("play-cur-time", Integer.toString(item.getCurrentTime()));
                        postParams.put("progress-time", Integer.toString(item.getProgressTime()));
                        postParams.put("normal-time", Integer.toString(item.getNormalTime()));
                        postParams.put("rate-time", Integer.toString(item.getRateTime()));
                        postParams.put("bookmark-list", item.getBookmarkList());
                        postParams.put("device-info", item.getDeviceInfo());
                        postParams.put("mode", item.getMode());

                        header.put("cookie",clCookie);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                        HttpUtil.with().getAsync(
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        // An arg1 below 400 counts as success, but the record is
                                        // removed only when a SimpleHttpResponse is also present
                                        // in the Bundle.
                                        if(msg.arg1 < 400) {
                                            Bundle data = msg.getData();
                                            if (data != null) {

                                                Parcelable parcelable = data.getParcelable("http-util.async.result");
                                                if (parcelable != null) {

                                                    Lib.log("response:" + ((SimpleHttpResponse) parcelable).getHttpResponseBodyAsString());
                                                    // Sent successfully: drop the saved record.
                                                    LMSDBHelper.with(getContext()).delete(item);
                                                }
                                            }
                                        }
                                    }
                                },
                                item.getLmsURL(), header, postParams, clCookie);
                    }
            }
        });
    }

    /**
     * Deletes only the first saved record and toasts the return value; results.get(0) throws on an
     * empty list.
     */
    void testDeleteSavedLMS(){
        LMSProvider providerLMS = new LMSProvider(getContext());

        providerLMS.get(null, new BaseProvider.ProviderCallback<LMSDTO>() {
            @Override
            public void onResult(List<LMSDTO> results) {
                Lib.log(results.toString());
                int ret = LMSDBHelper.with(getContext()).delete(results.get(0));
                Lib.toaster(getContext(),"ret: "+ret);
            }
        });
    }

    /**
     * Deletes every saved record one at a time, logging each return value.
     */
    void testDeleteAllSavedLMS(){
        LMSProvider providerLMS = new LMSProvider(getContext());

        providerLMS.get(null, new BaseProvider.ProviderCallback<LMSDTO>() {
            @Override
            public void onResult(List<LMSDTO> results) {
                Lib.log(results.toString());
                Lib.toaster(getContext(),results.size());
                for(LMSDTO item: results) {
                    int ret = LMSDBHelper.with(getContext()).delete(item);
                    Lib.log("ret: "+ret);
                }
            }
        });
    }

    /**
     * For HttpHelper cookies a=1 and b=2, the result is the fixed first pair followed by
     * ";a=1;b=2". Each pair is also set on the WebView CookieManager for its own domain, and an
     * empty cookie list leaves only the fixed pair.
     */
    private void cookie_resume() {
        cookieManager = CookieManager.getInstance();
        List<Cookie> cookieList = hh.getCookies();
        String clCookie = "kgeduone=1";

        for (int i = 0; i < cookieList.size(); i++) {
            Cookie c = cookieList.get(i);
            clCookie = clCookie + ";" + c.name() + "=" + c.value();
            cookieManager.setCookie(c.domain(), "kgeduone=1");
            cookieManager.setCookie(c.domain(), c.name() + "=" + c.value());
            CookieSyncManager.getInstance().sync();
        }
        // startSync is called once after the loop, even when there were no cookies to copy.
        CookieSyncManager.getInstance().startSync();

        // This one string is what the DRM, delete, play and course-intent code sends as the
        // cookie.
        cookie = clCookie;
    }
}
