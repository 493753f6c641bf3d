/*
 * Shows the courses downloaded for one site, user and flag as a reorderable list, and sends a
 * tapped course to the player tab as an intent URI. refreshLectureList reads the connection values
 * from the launch intent's data URI. It then loads courses and their contents from
 * DownloadDatabase into the parallel lists lectures and lectureGroups, which every later step
 * indexes by adapter position. Tapping a certified course that has no lecture time first
 * re-queries the certificate server in RefreshCertTask. A confirmed deletion runs
 * DeleteLectureTask, which removes files and database rows and notifies the delete URL, and the
 * row order is written back to the database whenever the fragment pauses.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import android.annotation.SuppressLint;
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

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import kr.ixtevio.lib.zoneplayer.data.PlaybackInfo;
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.StorageManager2;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
import kr.ixtevio.lib.zoneplayer.interfaces.MediaInfo;
import kr.ixtevio.lib.zoneplayer.interfaces.OnProgressListener;
import androidx.recyclerview.widget.ItemTouchHelper;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.zoonplayer.component.LectureAdapter;
import com.renvevex.ssamplusapp.zoonplayer.component.ListDividerDecoration;
import com.renvevex.ssamplusapp.zoonplayer.component.ReorderTouchCallback;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZonePlayerAlertDialog;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZonePlayerProgressDialog;

import net.jalvovia.WebFetcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reused through a static instance so the activity can hand it a new launch intent; it also serves
 * as its own adapter listener, dialog progress listener and home-request listener.
 */
public class LectureListFragment2 extends Fragment
        implements HomeRequestListener, PlayerMessageKeys, ZonePlayerConstants, OnProgressListener, LectureAdapter.ItemActionListener {
    // intent에서 추출한 값
    private String siteId;
    private String userId;
    private String cookie;
    /**
     * Base URL for the certificate query; when it is empty, tapping a course whose lecture time is
     * below 1 does nothing.
     */
    private String requestUrl;
    /**
     * Base URL notified once for each deleted content; when it is blank, the server call is
     * skipped.
     */
    private String deleteUrl;
    /**
     * Passed to the database as the directory filter for courses and contents, and forwarded into
     * the player intent.
     */
    private String flag;

    /**
     * Its data URI carries site-id, user-id, cookie, request-url, delete-url and flag;
     * refreshLectureList does nothing while it is null.
     */
    private Intent launchIntent = null;
    /**
     * The single shared instance handed out by getInstance and newInstance; it outlives its view,
     * so its fields persist when the view is recreated.
     */
    @SuppressLint("StaticFieldLeak")
    private static LectureListFragment2 sInstance;

    private DownloadDatabase downloadManager;

    private RecyclerView recyclerView;
    private LectureAdapter lectureAdapter;
    /**
     * Courses in display order; index i matches index i of lectureGroups, and the adapter position
     * passed around as lectureId indexes both.
     */
    private ArrayList<PlaybackInfo> lectures = new ArrayList<>();
    /**
     * Downloaded contents per course; only the first entry of each group is read, for the
     * certificate flag and end time.
     */
    public ArrayList<ArrayList<ContentInfo>> lectureGroups = new ArrayList<>();
    private ItemTouchHelper itemTouchHelper;
    private ItemTouchHelper.Callback itemTouchCallback;

    private ZonePlayerProgressDialog progressDialog;

    /**
     * Deletes every content of the course stored under dir: its file by checksum, its database row
     * and its server record, pausing 400 ms after each one. Returns how many of the course's
     * contents remain outside dir; for example, 5 in total with 3 under dir gives 2.
     * DeleteLectureTask drops the course row only when this count is below 1, and because this
     * runs on that task's background thread, the sleeps do not block the UI.
     */
    private int deleteDownloadedFiles(PlaybackInfo playbackInfo, String dir) {
        ArrayList<ContentInfo> delContents = DownloadDatabase.getInstance(getActivity()).getContents(playbackInfo.siteId, playbackInfo.userId, playbackInfo.courseId, dir);
        // Fetched with a null directory and before any deletion, so the count covers all of the
        // course's contents.
        ArrayList<ContentInfo> allContents = DownloadDatabase.getInstance(getActivity()).getContents(playbackInfo.siteId, playbackInfo.userId, playbackInfo.courseId, null);
        for (ContentInfo contentInfo : delContents) {
            StorageManager2.getInstance(getActivity()).deletePath(contentInfo.checksum);
            DownloadDatabase.getInstance(getActivity()).deleteContent(contentInfo);
            requestDeleteLecture(contentInfo);
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return allContents.size() - delContents.size();
    }

    /**
     * A row action opens the delete confirmation; the user's answer comes back through onProgress.
     */
    @Override
    public void onItemAction(int lectureId) {
        showZoonPlayerDialog(lectureId);
    }

    private void showZoonPlayerDialog(int lectureId) {
        if (getActivity() == null) return;

        // Code 16 ties this dialog to onProgress, which starts a deletion only for that code with
        // a positive result; lectureId travels through as the row position.
        ZonePlayerAlertDialog.newInstanceWithCode(16, lectureId, this)
                .show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * Keeps the shown dialog in progressDialog so hideProgressDialog can dismiss it; a second call
     * before hiding replaces that reference.
     */
    private void showProgressDialog() {
        if (getActivity() == null) return;

        progressDialog = ZonePlayerProgressDialog.newInstance(0);
        progressDialog.show(getActivity().getSupportFragmentManager(), "progressdialog");
    }

    /**
     * While detached from the activity, nothing is dismissed and progressDialog stays set.
     */
    private void hideProgressDialog() {
        if (getActivity() == null) return;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Re-queries the certificate server for the course at the given position. If the returned end
     * time differs from the stored one, it writes the new time to every content of the course and
     * recomputes the row's dates. Afterwards it opens the player for the course unless the
     * certificate period has run out.
     */
    private class RefreshCertTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // refreshLectureList never keeps an empty group, so the first entry exists and stands
            // for the whole course.
            ContentInfo contentInfo = lectureGroups.get(params[0]).get(0);
            String content = requestCertificate(contentInfo);
            ContentInfo certInfo = parseLecture(content);
            if (certInfo != null) {
                // startTime holds the certificate end time in epoch seconds, which parseLecture
                // fills from cert-end-time; nothing is written when the time is unchanged or the
                // response did not parse.
                if (contentInfo.startTime != certInfo.startTime) {
                    ArrayList<ContentInfo> contentInfos = lectureGroups.get(params[0]);
                    for (ContentInfo contentInfo1 : contentInfos) {
                        contentInfo1.startTime = certInfo.startTime;
                        downloadManager.updateContent(contentInfo1);
                    }

                    // The same list is re-inserted at the same index, so lectureGroups stays
                    // aligned with lectures.
                    lectureGroups.remove(params[0].intValue());
                    lectureGroups.add(params[0], contentInfos);

                    PlaybackInfo playbackInfo = lectures.get(params[0]);
                    // A flag above zero means a certificate exists, matching how
                    // refreshLectureList sets isCert.
                    playbackInfo.isCert = certInfo.flag > 0;
                    playbackInfo.endTime = formatDate(certInfo.startTime);
                    playbackInfo.remainDays = daysLeft(certInfo.startTime);
                    playbackInfo.remainTime = remainingDaysText(certInfo.startTime);
                }
            }

            // Returns the position so onPostExecute can look up the same row.
            return params[0];
        }

        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);

            hideProgressDialog();
            // The view may have been destroyed while the request was running.
            if (lectureAdapter == null || getActivity() == null) return;
            lectureAdapter.updateItems(lectures);
            lectureAdapter.notifyDataSetChanged();

            PlaybackInfo playbackInfo = lectureAdapter.getItem(result);
            if (playbackInfo == null) return;
            // remainDays comes from daysLeft and is positive while the end time has not passed;
            // for example, 0.3 days left gives 1 and 0.3 days past gives 0.
            if (playbackInfo.isCert) {
                if(playbackInfo.remainDays > 0) {
                    Bundle args = new Bundle();
                    args.putParcelable("intent", buildPlayerIntent(siteId, userId, cookie, playbackInfo.courseId, playbackInfo.teacherName, playbackInfo.courseName, playbackInfo.isCert, playbackInfo.endTime, playbackInfo.remainTime, playbackInfo.courseImage, flag));
                    ((ZoonPlayerSuppMainActivity) getActivity()).showFragmentDelayed(ZoonPlayerSuppMainActivity.TAB_HOME, args);
                } else {
                    Logger.showToast(getContext(), R.string.err_out_of_period);
                }
            } else {
                // Courses without a certificate open the player with no period check.
                Bundle args = new Bundle();
                args.putParcelable("intent", buildPlayerIntent(siteId, userId, cookie, playbackInfo.courseId, playbackInfo.teacherName, playbackInfo.courseName, playbackInfo.isCert, playbackInfo.endTime, playbackInfo.remainTime, playbackInfo.courseImage, flag));
                ((ZoonPlayerSuppMainActivity) getActivity()).showFragmentDelayed(ZoonPlayerSuppMainActivity.TAB_HOME, args);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
    }

    /**
     * Runs after the user confirms deleting the row at the given position; it removes the course's
     * files and records off the UI thread, then removes the row from the adapter.
     */
    private class DeleteLectureTask extends AsyncTask<Integer, Void, ArrayList<PlaybackInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected ArrayList<PlaybackInfo> doInBackground(Integer... params) {
            ArrayList<PlaybackInfo> deletedLectures = new ArrayList<>();
            PlaybackInfo playbackInfo = lectureAdapter.getItem(params[0]);
            if (playbackInfo != null) {
                // The fragment's flag serves as the directory whose contents are deleted.
                int countDiff = deleteDownloadedFiles(playbackInfo, flag);
                if (countDiff < 1) {
                    // 연결된 파일이 없으므로 데이터에서 삭제한다.
                    DownloadDatabase.getInstance(getActivity()).deleteCourse(playbackInfo.siteId, playbackInfo.userId, playbackInfo.courseId);
                }

                deletedLectures.add(playbackInfo);
                // Keeps lectureGroups aligned with the adapter rows that onPostExecute removes.
                lectureGroups.remove(params[0].intValue());
            }

            return deletedLectures;
        }

        @Override
        protected void onPostExecute(final ArrayList<PlaybackInfo> result) {
            super.onPostExecute(result);

            // With the view gone, only the dialog is closed.
            if (lectureAdapter == null) {
                hideProgressDialog();
                return;
            }

            if (result != null) {
                // 여러 강좌를 삭제할수도 있으므로 아래와 같이 모든 강좌를 삭제한다.
                for (PlaybackInfo playbackInfo : result) {
                    lectureAdapter.removeItem(playbackInfo);
                }
            }

            hideProgressDialog();
        }
    }

    /**
     * Persists the current row order by assigning each course order 0, 1, 2 and so on, in row
     * order, through updateCourse.
     */
    private class SaveOrderTask extends AsyncTask<ArrayList<PlaybackInfo>, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<PlaybackInfo>... params) {
            if (params != null && params[0] != null) {
                // Loops over a shallow copy of the list so changes to the adapter's list do not
                // disturb the loop; the PlaybackInfo objects are still shared, so their order
                // fields change in place.
                ArrayList<PlaybackInfo> lectures = (ArrayList<PlaybackInfo>) params[0].clone();
                int order = 0;
                for(PlaybackInfo lecture : lectures) {
                    lecture.order = order++;
                    downloadManager.updateCourse(lecture);
                }
            }

            return null;
        }
    }

    /**
     * Hands the home request to the host's back handling; the cast requires the host to be a
     * ZoonPlayerSuppMainActivity.
     */
    @Override
    public void onHomeRequested() {
        ((ZoonPlayerSuppMainActivity)getActivity()).handleBackAction();
    }

    @Override
    public void onProgress(int progressType, int lectureId, int result) {
        // 삭제 확인 대화상자에서 확인을 누른 경우
        if (progressType == 16 && result == ZonePlayerAlertDialog.ACTION_POSITIVE) {
            // The pool executor runs the deletion in parallel rather than queued behind other
            // tasks on AsyncTask's default serial executor.
            new DeleteLectureTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lectureId);
        }
    }

    /**
     * Whole days until endTime (epoch seconds), truncated toward zero: 1.9 days left gives "1",
     * and 0.5 days past gives "0".
     */
    private String remainingDaysText(long endTime) {
        double days = (endTime - (System.currentTimeMillis() / 1000.0)) / 86400;
        return Long.toString((long)days);
    }

    /**
     * The same difference plus one, truncated toward zero: 1.5 days left gives 2; 0.5 or 1.5 days
     * past gives 0; 2.5 days past gives -1.
     */
    private int daysLeft(long endTime) {
        double days = (endTime - (System.currentTimeMillis() / 1000.0)) / 86400;
        return (int)(days + 1);
    }

    /**
     * Converts epoch seconds to a local calendar date printed as year.month.day with zero padding;
     * Calendar months start at 0, so month index 2 prints as 03.
     */
    @SuppressLint("DefaultLocale")
    private String formatDate(long endTime) {
        int year;
        int month;
        int date;
        Calendar calendar = Calendar.getInstance();
        // Seconds are multiplied by 1000 because Calendar expects milliseconds; the product stays
        // a long.
        calendar.setTimeInMillis(endTime * 1000);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        date = calendar.get(Calendar.DATE);
        return String.format("%04d.%02d.%02d", year, (month+1), date);
    }

    /**
     * Builds the list view, wires the divider, adapter, layout manager and touch helper, then
     * loads the data. downloadManager must already be set, as onCreateView does, because
     * refreshLectureList reads from it.
     */
    private View createLectureView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.zoneplayer_lecture_list, container, false);

        recyclerView = rootView.findViewById(R.id.lecture_list);
        ListDividerDecoration dividerDecoration = new ListDividerDecoration(getContext());
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setHasFixedSize(true);

        lectureAdapter = new LectureAdapter(getContext());
        lectureAdapter.setListener(this);
        recyclerView.setAdapter(lectureAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

		// ReorderTouchCallback drives the ItemTouchHelper attached to the list, and the adapter
		// also receives the helper.
		itemTouchCallback = new ReorderTouchCallback();
		itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
		itemTouchHelper.attachToRecyclerView(recyclerView);

        lectureAdapter.setTouchHelper(itemTouchHelper);
        // The adapter gets lectures before refreshLectureList fills it; refreshLectureList then
        // passes the filled list through updateItems.
        lectureAdapter.setItems(lectures);

        refreshLectureList();

        return rootView;
    }

    /**
     * Creates the shared instance once. On reuse it clears launchIntent, so a caller that wants a
     * list loaded must set one afterwards, as newInstance does.
     */
    public static LectureListFragment2 getInstance() {
        if (sInstance == null) {
            sInstance = new LectureListFragment2();
        } else {
            sInstance.launchIntent = null;
        }

        return sInstance;
    }

    /**
     * Stores the intent found under args key "intent" on the shared instance. If the view already
     * exists, the list is cleared and reloaded at once; otherwise loading waits for
     * createLectureView.
     */
    public static LectureListFragment2 newInstance(Bundle args) {
        sInstance = LectureListFragment2.getInstance();
        if (args != null) {
            sInstance.launchIntent = args.getParcelable("intent");
        }

        // lectureAdapter is null before the first onCreateView and after onDestroy.
        if (sInstance.lectureAdapter != null) {
            sInstance.lectures.clear();
            sInstance.lectureAdapter.notifyDataSetChanged();

            sInstance.refreshLectureList();
        }

        return sInstance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Must be set before createLectureView, whose refreshLectureList call queries it.
		downloadManager = DownloadDatabase.getInstance(getContext());

		setHasOptionsMenu(true);
        return createLectureView(inflater, container);
    }

    /**
     * Clears the data and drops the adapter. On the shared instance, which outlives this view,
     * newInstance then skips its immediate reload until a new view is created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (lectures != null) {
            lectures.clear();
        }

        if (lectureAdapter != null) {
            lectureAdapter = null;
        }
    }

    /**
     * Saves the order of the adapter's rows on every pause, off the UI thread.
     */
    @Override
    public void onPause() {
        super.onPause();

        new SaveOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lectureAdapter.getItems());
    }

    /**
     * Only redraws the rows; remaining days are not recalculated here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (lectureAdapter != null) {
            lectureAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * lectureId is the row position. A certified course with lectureTime below 1 re-checks its
	 * certificate first when requestUrl is set, and any course with lectureTime of 1 or more opens
	 * the player directly; other taps do nothing.
	 */
	@Override
	public void onItemClick(int lectureId, boolean isCert, int lectureTime) {
        if (StringUtils.hasText(requestUrl) && isCert && lectureTime < 1) {
            // Runs on AsyncTask's default serial executor, unlike the delete and save tasks.
            new RefreshCertTask().execute(lectureId);
        } else if (lectureTime >= 1) {
            PlaybackInfo playbackInfo = lectureAdapter.getItem(lectureId);
            if (playbackInfo != null) {
                Bundle args = new Bundle();
                args.putParcelable("intent", buildPlayerIntent(siteId, userId, cookie, playbackInfo.courseId, playbackInfo.teacherName, playbackInfo.courseName, playbackInfo.isCert, playbackInfo.endTime, playbackInfo.remainTime, playbackInfo.courseImage, this.flag));

                // The cast and the transition are guarded, so a failure there is only printed.
                try {
                    ((ZoonPlayerSuppMainActivity)getActivity()).showFragmentDelayed(ZoonPlayerSuppMainActivity.TAB_HOME, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Packs the course and connection values into a URI with the app's scheme and the lecture-list
     * authority, then parses it into an Intent. For example, course-id 12 with a certificate adds
     * course-id=12&is-cert=1. certStart and certEnd receive the row's endTime and remainTime and
     * land in end-time and remain-time. Returns null if parsing fails.
     */
    private Intent buildPlayerIntent(String siteId, String userId, String cookie, String courseId, String professor, String courseName, boolean certExists, String certStart, String certEnd, String lectureImage, String flag) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(getString(R.string.ap_scheme))
                .authority("lecture-list");

        builder.appendQueryParameter("site-id", siteId);
        builder.appendQueryParameter("user-id", userId);
        builder.appendQueryParameter("cookie", cookie);
        builder.appendQueryParameter("course-id", courseId);
        builder.appendQueryParameter("teacher-name", professor);
        builder.appendQueryParameter("course-name", courseName);
        // The boolean travels as "1" or "0".
        builder.appendQueryParameter("is-cert", certExists ? "1" : "0");
        builder.appendQueryParameter("end-time", certStart);
        builder.appendQueryParameter("remain-time", certEnd);
        builder.appendQueryParameter("course-image", lectureImage);
        builder.appendQueryParameter("flag", flag);

        Logger.log(builder.toString());
        Intent intent = null;
        try {
            // With URI_INTENT_SCHEME, a URI without an intent fragment becomes a VIEW intent
            // carrying this URI as its data.
            intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
            // Setting the package keeps resolution inside this app.
            intent.setPackage(getActivity().getPackageName());
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }

        return intent;
    }

    /**
     * Parses the certificate response into a ContentInfo, reading only the first entry of
     * contents. Returns null for blank or malformed JSON, for code "0", for a missing contents
     * array and for a first entry without file-name. Note that cert-end-time goes into startTime
     * and cert-start-time into updatedAt.
     */
    private ContentInfo parseLecture(String content) {
        if (StringUtils.isBlank(content)) return null;

        JSONObject jObject = null;
        try {
            jObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        try {
            String code = jObject.has("code") ? jObject.getString("code") : null;
            // A code of "0", after trimming, marks a failed response; its message is not returned.
            if (StringUtils.equalsTrimmed("0", code)) {
                if (jObject.has("message")) {
                    jObject.getString("message");
                }

                return null;
            }

            String siteId = jObject.has("site-id") ? jObject.getString("site-id") : null;
            String userId = jObject.has("user-id") ? jObject.getString("user-id") : null;
            String siteName = jObject.has("site-name") ? jObject.getString("site-name") : null;
            JSONArray contents = jObject.has("contents") ? jObject.getJSONArray("contents") : null;
            ContentInfo contentInfo = null;
            if (contents != null) {
                // Only index 0 is read; an empty array makes getJSONObject throw, and the outer
                // catch turns that into null.
                for (int i = 0; i < 1; i++) {
                    contentInfo = new MediaInfo();
                    contentInfo.contentId = siteId;
                    contentInfo.contentPath = userId;
                    contentInfo.contentName = siteName;
                    final JSONObject item = contents.getJSONObject(i);
                    if (!item.has("file-name")) return null;
                    contentInfo.sourceUrl = item.getString("file-name");

                    // Without is-cert, the entry counts as uncertified and both certificate times
                    // keep their defaults.
                    if (item.has("is-cert")) {
                        try {
                            // An is-cert value that does not parse falls back to 0, meaning no
                            // certificate, instead of failing the whole parse.
                            contentInfo.flag = Byte.parseByte(item.getString("is-cert"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            contentInfo.flag = 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            contentInfo.flag = 0;
                        }

                        // The times are epoch-second strings; a bad value is printed and the field
                        // keeps its default.
                        try {
                            if (item.has("cert-start-time")) {
                                contentInfo.updatedAt = Long.parseLong(item.getString("cert-start-time"));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (item.has("cert-end-time")) {
                                contentInfo.startTime = Long.parseLong(item.getString("cert-end-time"));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        contentInfo.flag = 0;
                    }

                    if (item.has("course-id")) {
                        contentInfo.language = item.getString("course-id");
                    }

                    if (item.has(("course-name"))) {
                        contentInfo.publisher = item.getString("course-name");
                    }

                    if (item.has("lecture-id")) {
                        contentInfo.saveDir = item.getString("lecture-id");
                    }

                    if (item.has("lecture-name")) {
                        contentInfo.savePath = item.getString("lecture-name");
                    }
                }
            }

            return contentInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fetches requestUrl with the cookie and a query appended, as base + "?user-id=U&ext-info=E",
     * and returns the response text. ext-info is the content's description, percent-encoded in
     * EUC-KR. user-id comes from the content's contentPath, not from the fragment's userId.
     */
    private String requestCertificate(ContentInfo contentInfo) {
        String extInfo = "";
        try {
            // If encoding fails, ext-info is sent empty.
            extInfo = URLEncoder.encode(contentInfo.description, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("?");
        stringBuilder.append("user-id" + "=" + contentInfo.contentPath);
        stringBuilder.append("&");
        stringBuilder.append("ext-info" + "=" + extInfo);

        WebFetcher webFetcher = new WebFetcher(getContext());
        return webFetcher.fetchText(requestUrl + stringBuilder, cookie);
    }

    /**
     * Tells the delete endpoint about one removed content, using the fragment's userId and the
     * EUC-KR encoded description, which is empty when null. The response is ignored, and nothing
     * is sent when deleteUrl is blank.
     */
    private void requestDeleteLecture(ContentInfo contentInfo) {
        if (StringUtils.isBlank(deleteUrl)) return;

        String extInfo = "";
        try {
            extInfo = URLEncoder.encode(contentInfo.description == null ? "" : contentInfo.description, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("?");
        stringBuilder.append("user-id" + "=" + userId);
        stringBuilder.append("&");
        stringBuilder.append("ext-info" + "=" + extInfo);

        WebFetcher webFetcher = new WebFetcher(getContext());
        webFetcher.fetchText(deleteUrl + stringBuilder, cookie);
    }

    /**
     * Fills lectures with four fixed entries, course ids "0" to "3" with bundled images and
     * titles, then redraws the adapter. It leaves lectureGroups untouched, so these rows have no
     * contents behind them.
     */
    private void loadSampleLectures() {
        if (lectures == null) return;
        for (int nCnt = 0; nCnt < 4; nCnt++) {
            PlaybackInfo playbackInfo = new PlaybackInfo();
            playbackInfo.courseId = Integer.toString(nCnt);
            switch (nCnt) {
                case 0:
                    playbackInfo.imageResId = R.drawable.sc_000043_0048_02;
                    playbackInfo.courseName = "[2018] 원하는 것 보다 더! 1+ 期[기]특한 사회문화 문제풀이";
                    playbackInfo.teacherName = "사회/김하늘";
                    break;
                case 1:
                    playbackInfo.imageResId = R.drawable.sc_000054_0057_02;
                    playbackInfo.courseName = "2018 물리Ⅰ 실전 모의고사 [진검승부] Vol.1";
                    playbackInfo.teacherName = "물리/박서준";
                    break;
                case 2:
                    playbackInfo.imageResId = R.drawable.sc_000022_0057_02;
                    playbackInfo.courseName = "[2018] 파이널 패키지 [그럼에도 불구하고 + 실전모의고사 1]";
                    playbackInfo.teacherName = "영어/최유진";
                    break;
                case 3:
                    playbackInfo.imageResId = R.drawable.sc_000036_0055_02;
                    playbackInfo.courseName = "[2018] 화학Ⅰ同形 모의고사 Season 1";
                    playbackInfo.teacherName = "화학/정다은";
                    break;
            }

            lectures.add(playbackInfo);
        }

        lectureAdapter.updateItems(lectures);
        lectureAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds lectures and lectureGroups from the database for the site, user and flag in
     * launchIntent's data URI. Courses with no contents are dropped, so both lists keep equal
     * length and every group has a first entry. That entry supplies the row's isCert, end date,
     * remaining days and remaining-days text.
     */
    public void refreshLectureList() {
        if (launchIntent == null) return;
        if (lectures == null) return;

        final Uri intentData = launchIntent.getData();
        if (intentData == null) return;

        // These assignments overwrite the fields that every other method reads, so they always
        // follow the most recent intent.
        siteId = intentData.getQueryParameter("site-id");
        userId = intentData.getQueryParameter("user-id");
        cookie = intentData.getQueryParameter("cookie");
        requestUrl = intentData.getQueryParameter("request-url");
        deleteUrl = intentData.getQueryParameter("delete-url");
        flag = intentData.getQueryParameter("flag");
        ArrayList<PlaybackInfo> playbackInfos = downloadManager.getCourses(siteId, userId, flag);

        // 강좌 목록과 같은 순서로 다시 채운다.
        lectureGroups.clear();
        lectures.clear();
        // count is the index of the group just added and advances only for kept courses; with
        // groups of sizes 2, 0 and 3, the empty one is removed and the third lands at index 1.
        int count = 0;
        for (PlaybackInfo playbackInfo: playbackInfos) {
            ArrayList<ContentInfo> contents = downloadManager.getContents(siteId, userId, playbackInfo.courseId, flag);
            lectureGroups.add(contents);
            if (lectureGroups == null || lectureGroups.size() <= 0) {
                playbackInfo.endTime = "";
                playbackInfo.remainTime = "";
            } else {
                if (lectureGroups.get(count).size() == 0) { lectureGroups.remove(count); continue; }
                ContentInfo contentInfo = lectureGroups.get(count).get(0);
                count++;
                playbackInfo.isCert = contentInfo.flag > 0;
                playbackInfo.endTime = formatDate(contentInfo.startTime);
                playbackInfo.remainDays = daysLeft(contentInfo.startTime);
                playbackInfo.remainTime = remainingDaysText(contentInfo.startTime);
            }
            lectures.add(playbackInfo);
        }

        // Does not call notifyDataSetChanged itself; onResume's notifyDataSetChanged redraws the
        // rows.
        lectureAdapter.updateItems(lectures);
    }
}
