/*
 * Shows the content list of one supplementary lecture and lets the user either stream an item or
 * select items to download or delete. onResume asks Adapter for the list, and onResponseReceived
 * copies it into StaticVars.mSuppLectureDetailItems, upserts each row into the supplecture_detail
 * table of UserInfo.db, and reads the saved download state back from that table and from the
 * player library's ContentsDatabase2. In normal mode a row tap builds a semicolon record and
 * launches the player through a custom-scheme intent. In download mode taps only toggle
 * checkboxes; makeChkList then filters the checked items and either chains sendDownload to build
 * one batch string for DownloadManager6, or deletes files and records. The fragment's methods
 * share the static item list, down_list, down_cnt, chk_cnt, the filepath field and the WebView
 * CookieManager, which each launch refills from HttpHelper's cookies.
 */
package com.renvevex.ssamplusapp;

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
import android.util.Log;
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

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renvevex.ssamplusapp.adapter.Adapter;
import com.renvevex.ssamplusapp.adapter.AdapterItemManager;
import com.renvevex.ssamplusapp.adapter.DBmanager;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.OnResponseListener;
import com.renvevex.ssamplusapp.adapter.SuppLectureDetailAdapter;
import com.renvevex.ssamplusapp.common.CUser;
import com.renvevex.ssamplusapp.common.Constants;
import com.renvevex.ssamplusapp.common.IntentModelFragment;
import com.renvevex.ssamplusapp.common.StaticVars;
import com.renvevex.ssamplusapp.common.Util;
import com.renvevex.ssamplusapp.container.LecDetailItem;
import com.renvevex.ssamplusapp.container.SuppLecDetailItem;
import com.renvevex.ssamplusapp.container.SuppVodInfo;
import com.renvevex.ssamplusapp.zoonplayer.DownloadManager6;
import com.renvevex.ssamplusapp.zoonplayer.IBackPressedListener;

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

import kr.co.ixtevio.lib.zonedrm.CertificateInfo;
import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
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
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;
import kr.ixtevio.lib.zoneplayer.util.StringUtil;

import okhttp3.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives API results through OnResponseListener and handles clicks on the three download-bar
 * buttons through View.OnClickListener; IntentDataDefine is implemented alongside them.
 */
public class SuppLectureDetailFragment extends IntentModelFragment implements OnResponseListener, View.OnClickListener, IntentDataDefine {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Cached object returned by getInstance; newInstance never touches it and always builds a
     * fresh fragment.
     */
    private static SuppLectureDetailFragment instance = null;
    Context context;


    private String mParam1;
    private String mParam2;
    /**
     * Wraps the shared StaticVars.mSuppLectureDetailItems list, so notifyDataSetChanged reflects
     * changes made to those items anywhere in this class.
     */
    SuppLectureDetailAdapter lectureAdapter;
    OnResponseListener callback;
    /**
     * Checked items that passed the file and database check in makeChkList; sendDownload walks it
     * by index, using down_cnt.
     */
    ArrayList<SuppLecDetailItem> down_list;
    /**
     * Never assigned in this class; every list operation here goes through
     * StaticVars.mSuppLectureDetailItems instead.
     */
    ArrayList<SuppLecDetailItem> lecList;
    ListView listView;
    DBmanager db_manager;
    Adapter _api;
    SQLiteDatabase db;
    SuppLecDetailItem selectItem;
    int lecture_seq;
    int content_seq;
    /**
     * Fourth field of every request record built for playback, download and deletion.
     */
    String QType = "1";
    /**
     * Number of checked rows, kept at zero or above by countChk; zero disables the delete and
     * download buttons.
     */
    int chk_cnt = 0;
    int chk_total = 0;
    /**
     * Index into down_list of the item sendDownload is handling; reset to 0 by makeChkList and
     * clearDown.
     */
    int down_cnt = 0;
    /**
     * Index of the first visible row and its pixel offset, saved before playback and passed to
     * setSelectionFromTop when the list is rebound.
     */
    int mPosition = 0;
    int mScrollY = 0;
    /**
     * Set by setDownMode; when true, a row tap toggles its checkbox instead of starting playback.
     */
    boolean downMode = false;
    boolean mode_all = false;
    /**
     * Cleared when a playback is launched and set again in onResume, so a second tap before the
     * player screen opens does not launch twice.
     */
    boolean playchk = true;
    boolean mode_complete = false;
    String filename = "";
    String tmp_file = "";
    /**
     * Local file name of the last item processed, in the form mno_lecture_content.mp4; makeChkList
     * overwrites it per item, and DownloadTask reads it as the target file name.
     */
    String filepath = "";
    String req_date = "";
    /**
     * Cookie string from the last StreamingPlayer call; firebase_crashlytics reports only whether
     * it is non-empty.
     */
    String get_cookie_string = "";
    int req_seq;
    private DownloadTask downloadTask;
    private IBackPressedListener mBackPressedListener;
    Dialog dialog;
    ProgressBar down_progress, total_progress;
    TextView tv_progress, tv_total, tv_subject, tv_result;
    ImageButton btn_allchk, btn_del, btn_down, btn_dcancel;
    LinearLayout layout_down, layout_no_data;
    /**
     * Reset to 0 when a DownloadTask starts; a value of 1 makes its read loop stop after the
     * current chunk.
     */
    private int down_no = 0;

    public String err_msg = "";
    /**
     * Download records collected by sendDownload, joined with ":::::", and sent in one batch to
     * DownloadManager6.
     */
    public String supp_data_array = "";
    public String down_msg = "";
    /**
     * Set to 1 after each chunk a DownloadTask writes, and back to 0 when the loop stops because
     * down_no is 1.
     */
    private int down_load_end = 0;
    /**
     * Video URL from response code 15; the negative button of downalert clears it.
     */
    public String down_arg = "";

    /**
     * Source of the HTTP cookies that every launch path copies into the request string and into
     * CookieManager.
     */
    HttpHelper hh = new HttpHelper();
    /**
     * Listener for player broadcasts, registered after each streaming launch and removed in
     * onDestroy.
     */
    BroadcastReceiver playDataReceiver;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SuppLectureDetailFragment.
     */
    public static SuppLectureDetailFragment newInstance(String param1, String param2) {
        // Stores only param1 and param2; onCreate also reads lecture_seq, req_date and req_seq
        // from the same bundle, so a caller must add those keys itself, otherwise getInt returns 0
        // and getString returns null.
        SuppLectureDetailFragment fragment = new SuppLectureDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static SuppLectureDetailFragment getInstance() {
        // Creates the object lazily on first call and returns that same object afterwards, with no
        // arguments set.
        if (instance == null) {
            instance = new SuppLectureDetailFragment();
        }
        return instance;
    }

    public SuppLectureDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Sets the player library's capture, debug and brightness options before any playback
        // intent can be sent.
        ConfigurationManager.setAllowCapture(getActivity().getApplicationContext(), false); //스크린샷 감시 옵션
        ConfigurationManager.setDebug(getContext(), false);
        ConfigurationManager.setUseBrightness(getContext(), true);
        CookieSyncManager.getInstance();
        // Initialises the CookieSyncManager singleton that onResume's startSync and the cookie
        // loops in the launch methods call.
        CookieSyncManager.createInstance(getActivity());

        // With no arguments bundle the seq fields stay 0 and req_date keeps its empty initial
        // value.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            lecture_seq = getArguments().getInt("lecture_seq");
            req_date = getArguments().getString("req_date");
            req_seq = getArguments().getInt("req_seq");

        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lecture, container, false);
        _api = new Adapter();
        context = getActivity();
        // Passed to the Adapter API calls so that results come back to onResponseReceived.
        callback = this;
        loadUserInfo();
        layout_no_data = (LinearLayout) rootView.findViewById(R.id.ly_no_data);

        // Runs before any playback, so on a new fragment get_cookie_string is still empty and the
        // Cookie key records false.
        firebase_crashlytics();

        // The adapter gets the user number, lecture and request keys and this fragment, and it
        // reads the shared static list directly.
        lectureAdapter = new SuppLectureDetailAdapter(context, StaticVars.mSuppLectureDetailItems, CUser.mno, lecture_seq, req_date, req_seq, this);
        listView = (ListView) rootView.findViewById(R.id.listView);

        layout_down = (LinearLayout) rootView.findViewById(R.id.layout_down);

        btn_allchk = (ImageButton) rootView.findViewById(R.id.btn_allchk);
        btn_del = (ImageButton) rootView.findViewById(R.id.btn_del);
        btn_down = (ImageButton) rootView.findViewById(R.id.btn_down);
        down_list = new ArrayList<>();

        btn_allchk.setOnClickListener(this);
        btn_del.setOnClickListener(this);
        btn_down.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The tapped row is read from the shared static list by position, so that list
                // must match what the adapter is showing.
                final SuppLecDetailItem item = StaticVars.mSuppLectureDetailItems.get(position);
                // The adapter stores each row's checkbox as a view tag under R.id.chk_lec, which
                // lets a tap in download mode toggle it.
                final CheckBox ch = (CheckBox) view.getTag(R.id.chk_lec);

                Util.debug("click:" + position);

                // req_seq;lecture_seq;content_seq;QType;
                String requestInfo = String.valueOf(req_seq) + ";" + String.valueOf(lecture_seq) + ";" + String.valueOf(item.getContentSeq()) + ";" + String.valueOf(QType) + ";";
                // Only items marked "Y" can be selected or played; any other value only shows the
                // wmv_alert toast.
                if (item.getMobile_yn().equals("Y")) {
                    //moby_yn Y : 다운로드,스트리밍 가능한 mp4  N : 다운로드,스트리밍 불가능한 wmv
                    if (downMode) {
                        // Keeps the checkbox, the item's selected flag and chk_cnt in step, so the
                        // button state stays correct.
                        ch.setChecked(!ch.isChecked());
                        item.setSelected(ch.isChecked());
                        countChk(ch.isChecked());
                    } else {
                        // Saves the item for response code 14 and the scroll position for
                        // restoring the list after the return from the player.
                        selectItem = item;
                        mPosition = position;
                        getListScrollInfo();
                        if (playchk) {//재생시 중복실행 방지
                            playchk = false;
                            // Starts an asynchronous send of saved progress records before the
                            // player opens; the launch below does not wait for it.
                            testRequestSavedLMS();
                            StreamingPlayer(requestInfo);

                        }
                    }
                } else {
                    Util.ToastMessage(getActivity(), getString(R.string.wmv_alert));

                }


            }
        });


        return rootView;
    }


    @Override
    public void onDestroy() {
        // Unregisters against the same activity it was registered on, and nulls the field so
        // nothing tries to unregister it twice.
        if (playDataReceiver != null) {
            getActivity().unregisterReceiver(playDataReceiver);
            playDataReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reloads the list on every resume, so returning from the player or the download manager
        // refreshes progress and download state.
        _api.getSuppLectureDetailList(CUser.mno, String.valueOf(lecture_seq), String.valueOf(req_date), context, callback);
        // Re-arms row taps for playback once the fragment is visible again.
        playchk = true;
        CookieSyncManager.getInstance().startSync();
        super.onResume();
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_allchk:
                // chk_cnt is zeroed before counting, so after select-all it equals the list size;
                // for example, four items give 4.
                mode_all = !mode_all;
                chk_cnt = 0;

                Util.debug("mode all" + mode_all);
                if (mode_all) {
                    for (SuppLecDetailItem item : StaticVars.mSuppLectureDetailItems) {
                        item.setSelected(true);
                        countChk(true);
                    }
                    lectureAdapter.notifyDataSetChanged();

                } else {
                    // Turning select-all off deselects every item through clearDown, which also
                    // resets the counters.
                    clearDown();
                }
                break;


            case R.id.btn_del:
                // Deletion runs only after confirmation, through makeChkList(false).
                Util.alert(getActivity(), "다운로드 삭제", "삭제하시겠습니까?", "확인", "취소",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                makeChkList(false);
                            }
                        }, null);
                break;

            case R.id.btn_down:

                // Wi-Fi가 아니면 확인 후 다운로드
                if (Util.isWifiConnected(getActivity())) {
                    makeChkList(true);
                } else {
                    Util.alert(getActivity(), "3G/LTE 다운로드", "다운로드 하시겠습니까?", "확인", "취소",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    makeChkList(true);
                                }
                            }, null);

                }

                break;

        }
    }


    /**
     * Builds down_list from the checked items and then downloads (downmode true) or deletes
     * (downmode false).
     */
    public void makeChkList(boolean downmode) {
        down_list.clear();
        int cnt = StaticVars.mSuppLectureDetailItems.size();


        for (SuppLecDetailItem item : StaticVars.mSuppLectureDetailItems) {

            if (item.isSelected()) {

                try {
                    // Opens a database for each checked item and counts rows for this user,
                    // lecture, content and request date that have isdown above 0.
                    SQLiteDatabase db = new DBmanager(getActivity(), "UserInfo.db").getReadableDatabase();
                    Cursor result = db.rawQuery("select mem_seq from supplecture_detail where mem_seq=? and lecture_seq=? and content_seq=? and req_date=? and isdown>0",
                            new String[]{CUser.mno, String.valueOf(lecture_seq), String.valueOf(item.getContentSeq()), req_date});
                    int dbcount = result.getCount();
                    result.close();
                    // For mno "m1", lecture_seq 12 and content_seq 3 this gives "m1_12_3.mp4".
                    filepath = CUser.mno+"_" + lecture_seq + "_" + item.getContentSeq() + ".mp4";
                    String extr = Environment.getExternalStorageState();
                    // Relative folder /Android/data/<package>/data/ below external storage.
                    String baseLoc = File.separator + "Android" + File.separator + "data" + File.separator + getActivity().getApplicationContext().getPackageName() + File.separator + "data" + File.separator;
                    String sdcard = "";
                    // When external storage is not mounted, sdcard stays empty and the File below
                    // is built from the bare file name.
                    if (extr.equals(Environment.MEDIA_MOUNTED)) {
                        sdcard = Environment.getExternalStorageDirectory().getAbsolutePath() + baseLoc;
                    }
                    Util.debug("file exist:" + sdcard + filepath);
                    File file = new File(sdcard + filepath);

                    Log.d("passone","filepath="+filepath+"&file.exists="+file.exists()+"&ndowloading="+dbcount+"333333333");

                    // An item is queued when no file exists, or when a file exists but no database
                    // row marks it as downloaded; an item with both a file and a marked row is
                    // skipped.
                    if ((!file.isFile() && !file.exists()) || (file.isFile() && file.exists() && dbcount == 0)) {
                        down_list.add(item);
                        item.setIsDown(0);
                        Util.debug("item:" + item.getContentSeq());
                    }

                    if (db.isOpen()) db.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


        // With an empty down_list nothing happens and the checked state stays as it is.
        if (downmode) {
            if (down_list.size() > 0) {

                down_cnt = 0;
                // The batch string must start empty, because sendDownload appends to it.
                supp_data_array = "";
                sendDownload(down_cnt);
            }
        } else {
            // Deletion works on every checked item, not on the filtered down_list.
            for (SuppLecDetailItem item : StaticVars.mSuppLectureDetailItems) {

                if (item.isSelected()) {
                    filepath = CUser.mno+"_" + lecture_seq + "_" + item.getContentSeq() + ".mp4";
                    String extr = Environment.getExternalStorageState();
                    String baseLoc = File.separator + "Android" + File.separator + "data" + File.separator + getActivity().getApplicationContext().getPackageName() + File.separator + "data" + File.separator;
                    String sdcard = "";
                    if (extr.equals(Environment.MEDIA_MOUNTED)) {
                        sdcard = Environment.getExternalStorageDirectory().getAbsolutePath() + baseLoc;
                    }
                    Util.debug("del1file exist:" + sdcard + filepath);
                    File file = new File(sdcard + filepath);

                    // Removes the locally stored file, then the player library's record for the
                    // same item, using the record form "req;lec;content;QType".
                    delDownload(filepath, item.getContentSeq());
                    SuppDeleteDownloadItem(String.valueOf(req_seq) + ";" + String.valueOf(lecture_seq) + ";" +
                            String.valueOf(item.getContentSeq()) + ";" + String.valueOf(QType), item.getContentSeq());
                }

            }

            // Clears selection, counters and any dialog after all deletions.
            clearDown();
        }

    }

    /**
     * Resets all selection state; countChk(false) stops at 0, and chk_cnt is then set to 0 anyway.
     */
    public void clearDown() {

        for (SuppLecDetailItem item : StaticVars.mSuppLectureDetailItems) {
            item.setSelected(false);
            countChk(false);
        }
        lectureAdapter.notifyDataSetChanged();
        down_list.clear();
        down_cnt = 0;
        chk_cnt = 0;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // Clears keep-screen-on on the activity window.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Handles down_list[cnt], then calls itself for the next index until the last one, so a list
     * of n items nests n calls.
     */
    public void sendDownload(int cnt) {
        mode_complete = false;
        SuppLecDetailItem item = down_list.get(cnt);

        // Only mobile items with download count remaining above 0 are added to the batch.
        if (item.getMobile_yn().equals("Y") && item.getDown_cnt() > 0) {
            // For req_seq 5, lecture_seq 12 and content_seq 3 the record is "5;12;3;1".
            String data = String.valueOf(req_seq) + ";" + String.valueOf(lecture_seq) + ";" + String.valueOf(item.getContentSeq()) + ";" + String.valueOf(QType);

            // 이미 받았거나 받는 중인 강의는 요청 목록에서 제외
            ZoneDownloadData downloadreq = ContentsDatabase2.getInstance(getContext()).getFileInfoDetail("72", String.valueOf(req_seq+"b" +lecture_seq), String.valueOf(item.getContentSeq()));
            ZoneDownloadReqData downloadingInfo = ContentsDatabase2.getInstance(getContext()).getDownloadingItem("72", String.valueOf(req_seq+"b" +lecture_seq), String.valueOf(item.getContentSeq()));

            // An item that is already downloaded or still downloading is left out of the batch and
            // reported with a toast.
            if(downloadreq == null && downloadingInfo ==null){
                if (supp_data_array.equals("")) {
                    supp_data_array = data;
                } else {
                    // Two records give "5;12;3;1:::::5;12;4;1".
                    supp_data_array = supp_data_array + ":::::" + data;
                }
            }else{
                Lib.toaster(getContext(), R.string.dialog_already_exist);
            }

        } else {
            // Items that are not mobile but still have a download count are skipped with no
            // message.
            if (item.getDown_cnt() <= 0) {
                Util.ToastMessage(getActivity(), "다운로드 횟수를 초과하였습니다.");
            }
        }

        // Advances the field down_cnt, not the parameter; the two match because makeChkList starts
        // both at 0.
        if (down_cnt < down_list.size() - 1) {
            down_cnt++;
            sendDownload(down_cnt);

        } else {
            // Hands the whole batch to the download manager once, and only when at least one
            // record was added.
            if(!supp_data_array.equals("")) startdownloadmanager(supp_data_array);
            clearDown();
        }

    }

    /**
     * Runs two separate deletions: one in the player library's download database, and one of the
     * file at the computed local path, along with its row in supplecture_detail.
     */
    public void delDownload(String filename, int content_seq) {
        String extr = Environment.getExternalStorageState();
        String baseLoc = File.separator + "Android" + File.separator + "data" + File.separator + getActivity().getApplicationContext().getPackageName() + File.separator + "data" + File.separator;
        String sdcard = "";
        if (extr.equals(Environment.MEDIA_MOUNTED)) {
            sdcard = Environment.getExternalStorageDirectory().getAbsolutePath() + baseLoc;
        }
        Util.debug("delfile exist:" + sdcard + filename);
        File file = new File(sdcard + filename);


        // Looks up the record with fixed literal course and lecture keys, not with filename or
        // content_seq.
        ZoneDownloadData downloadreq = ContentsDatabase2.getInstance(getContext()).getFileInfoDetail("72", "kg-sample-course", "0006");

        if (downloadreq != null) {
            //파일 삭제
            ContentFileManager.getInstance(getActivity()).deleteFile(downloadreq.filePath);

            //다운로드 정보 삭제
            ContentsDatabase2.getInstance(getContext()).deleteFileInfoDetail("72", "kg-sample-course", "0006");
            Lib.toaster(getContext(), "선택하신 강의가 삭제 되었습니다.");
        }else{
            Lib.toaster(getContext(), "삭제 대상이 없습니다.");
        }



        //File Delete
        if (file.isFile() && file.exists()) {
            if (file.delete()) {
                db_manager = new DBmanager(getActivity(), "UserInfo.db");
                db = db_manager.getReadableDatabase();
                ContentValues cv = new ContentValues();
                cv.clear();//정의된 cv 내용 초기화
                cv.put("isdown", 0);
                cv.put("filepath", "");
                // Matches rows by file name, so every row that stored this file name is reset to
                // not downloaded.
                int res = db.update("supplecture_detail", cv, "filepath=?", new String[]{filename});
                Util.debug("update:" + res);
                db.close();

                // Resets the in-memory flag for every item with this content_seq, so the adapter
                // shows it as not downloaded.
                for (SuppLecDetailItem item : StaticVars.mSuppLectureDetailItems) {
                    if (item.getContentSeq() == content_seq) {
                        item.setIsDown(0);
                    }
                }
            }

        }
    }

    /**
     * Dispatches on the request code; for each case a null result counts as a failed request.
     */
    @Override
    public void onResponseReceived(int requestCode, Object result) {
        Util.debug("Login result    :   " + result);
        switch (requestCode) {
            case 13:
                if (result != null) {
                    Log.d("qwer123456", "보즈아:" + StaticVars.mSuppLectureDetailItems.size());

                    // After this call the code reads StaticVars.mSuppLectureDetailItems as the
                    // current list.
                    AdapterItemManager.AddSupLecDetailList((List<SuppLecDetailItem>) result);

                    if (StaticVars.mSuppLectureDetailItems.size() > 0) {
                        db_manager = new DBmanager(context, "UserInfo.db");
                        db = db_manager.getWritableDatabase();
                        listView.setVisibility(View.VISIBLE);
                        layout_no_data.setVisibility(View.GONE);
                        // One ContentValues is reused and cleared for each item, so no column
                        // carries over from the previous item.
                        ContentValues contentValues = new ContentValues();
                        for (SuppLecDetailItem item : StaticVars.mSuppLectureDetailItems) {
                            contentValues.clear();
                            contentValues.put("content_seq", item.getContentSeq());
                            contentValues.put("content_title", item.getContentTitle());
                            contentValues.put("lecture_seq", lecture_seq);
                            contentValues.put("mem_seq", CUser.mno);
                            contentValues.put("req_date", req_date);
                            Log.d("passone","req_date="+req_date);
                            contentValues.put("content_per", item.getContentPer());
                            contentValues.put("content_time_m", item.getContentTime());
                            contentValues.put("last_seek_pos", item.getLastSeekPos());
                            // Upsert keyed by member, lecture, content and request date; only the
                            // listed columns change, so the saved isdown and filepath survive a
                            // refresh.
                            int res = db.update("supplecture_detail", contentValues, "mem_seq=? and lecture_seq=? and content_seq=? and req_date=?", new String[]{CUser.mno, String.valueOf(lecture_seq), String.valueOf(item.getContentSeq()), req_date});
                            Util.debug("update:" + res);

                            // Inserts a new row when the update matched none.
                            if (res == 0) {
                                db.insert("supplecture_detail", "", contentValues);
                            }// 신규값 추가
                            // Reads back the stored download state and file path so the item shows
                            // what is on disk.
                            Cursor c = db.query("supplecture_detail", new String[]{"isdown", "filepath"}, "mem_seq=? and lecture_seq=? and content_seq=? and req_date=?",
                                    new String[]{CUser.mno, String.valueOf(lecture_seq), String.valueOf(item.getContentSeq()), req_date}, null, null, null);
                            try {
                                Log.d("passone","db count="+c.getCount());
                                if (c.getCount() != 0) {
                                    c.moveToFirst();
                                    item.setIsDown(c.getInt(0));
                                    item.setFilePath(c.getString(1));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            c.close();

                            //다운로드 콘텐트 있는지 없는지 조사
                            ZoneDownloadData zoneDownloadData = ContentsDatabase2.getInstance(getContext()).getFileInfoDetail("72", String.valueOf(req_seq+"b" +lecture_seq), String.valueOf(item.getContentSeq()));

                            if(zoneDownloadData !=null){
                                item.setIsDown(1);
                            }

                        }


                        // Rebinds the adapter and restores the position saved before playback; for
                        // example, row 7 with offset -40 scrolls back to the same place.
                        lectureAdapter.setList(StaticVars.mSuppLectureDetailItems);
                        listView.setAdapter(lectureAdapter);
                        listView.setSelectionFromTop(mPosition, mScrollY);

                        db.close();
                    } else {
                        // An empty list hides the ListView and shows the no-data layout.
                        Util.ToastMessage(getActivity(), "수강중인 강의가 없습니다.");
                        listView.setVisibility(View.GONE);
                        layout_no_data.setVisibility(View.VISIBLE);
                    }


                }
                break;
            // Play check result; lecture_able must equal exactly "True", otherwise the server's
            // lecture_message is shown in an alert.
            case 14:
                if (result != null) {
                    SuppVodInfo vodInfo = (SuppVodInfo) result;
                    if (vodInfo.lecture_able.equals("True")) {
                        if (selectItem.getIsDown() != 0 && !Util.isWifiConnected(getActivity())) {
                            if (selectItem.getIsDown() == 0) {
                                Util.alert(getActivity(), getString(R.string.app_name), getString(R.string.video_3g_alert), "확인", "취소",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                            }
                        }

                    } else {
                        Util.alert(getActivity(), "재생 안내", vodInfo.lecture_message, "확인", null,
                                null, null);
                    }
                } else {
                    // On a failed request the popup appears only if a progress dialog exists, and
                    // that dialog is dismissed first.
                    if (dialog != null) {
                        dialog.dismiss();
                        Util.PopupMessage(getActivity(), getResources().getString(R.string.api_http_alert));
                    }
                }
                break;
            case 15:
                if (result != null) {
                    SuppVodInfo vodInfo = (SuppVodInfo) result;
                    if (vodInfo.lecture_able.equals("True")) {
                        String vodUrl = "";
                        // Unescapes JSON-style slashes, so "a\/b\/c.mp4" becomes "a/b/c.mp4".
                        vodUrl = vodInfo.lecture_url.replace("\\/", "/");
                        Log.d("passone","vodUrl="+vodUrl);
                        down_arg = vodUrl;

                        // The progress widgets are updated only when they exist and no dialog is
                        // set.
                        if (dialog == null && down_progress != null) {
                            total_progress.setProgress(down_cnt);

                            // With down_cnt 2 and five queued items the label reads "( 2/5 )".
                            tv_total.setText("전체 ( " + (down_cnt) + "/" + down_list.size() + " )");

                            tv_subject.setText(filename);
                        }
                    } else {
                        Util.ToastMessage(getActivity(), vodInfo.lecture_message);
                        if (dialog != null) dialog.dismiss();
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                        Util.PopupMessage(getActivity(), getResources().getString(R.string.api_http_alert));
                    }
                }

                break;

        }

    }

    private void startdownloadmanager(String data) {
        cookieManager = CookieManager.getInstance();

        List<Cookie> cookies_1 = hh.getCookies();
        String cookieString = "kgeduone=1";
        // The cookie string grows as the loop runs, and each cookie's domain receives "kgeduone=1"
        // and its own pair. With cookies a=1 and b=2 the final string is "kgeduone=1;a=1;b=2".
        // That final string also goes into the "cookie" query parameter.
        for (int i = 0; i < cookies_1.size(); i++) {
            Cookie cookie = cookies_1.get(i);
            cookieString += ";" + cookie.name() + "=" + cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            Util.debug("cookiestring:" + cookie.name());
            CookieSyncManager.getInstance().sync();

        }
        CookieSyncManager.getInstance().startSync();

        // The scheme and host come from string resources; the whole URI is parsed into an intent
        // and passed to DownloadManager6 inside a Bundle under the key "intent".
        Uri.Builder builder = new Uri.Builder()
                .scheme(getString(R.string.scheme_kg))
                .authority(getString(R.string.host_download))
                .appendQueryParameter("site-id", "72")
                .appendQueryParameter("cookie", cookieString)
                .appendQueryParameter("data", data);
        // CUser.test_mode equal to 1 picks Constants.defaultUrl; any other value picks
        // Constants.defaultUrl_test.
        String info_url = (CUser.test_mode == 1 ? Constants.defaultUrl : Constants.defaultUrl_test) + "api/supplement/zoneplay_supplement.voddownarray_ver1.asp";


        builder.appendQueryParameter("info-url", info_url);

        Lib.log(info_url);
        Intent intent = null;
        try {
            // If parsing fails, intent stays null and the null is still put into the bundle.
            intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        Bundle extra = new Bundle();
        extra.putParcelable("intent", intent);

        DownloadManager6.getInstance(extra).startDownloadManager();

    }

    /**
     * Builds the same cookie string as the download path, stores it in get_cookie_string, and
     * opens the player host with the given request record.
     */
    private void StreamingPlayer(String data) {//스킴을 이용한 스트리밍 보여주기
        cookieManager = CookieManager.getInstance();

        List<Cookie> cookies=hh.getCookies();
        String cookieString="kgeduone=1";
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            cookieString+= ";"+cookie.name()+"="+cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            Util.debug("cookiestring:" + cookie.name());
            CookieSyncManager.getInstance().sync();
        }
        this.get_cookie_string = cookieString;
        CookieSyncManager.getInstance().startSync();

        Uri.Builder builder = new Uri.Builder()
                .scheme(getString(R.string.scheme_kg))
                .authority(getString(R.string.host_player))
                .appendQueryParameter("site-id", "72")
                .appendQueryParameter("cookie", cookieString)
                .appendQueryParameter("data", data);
        // Uses the same test_mode choice of base URL as the download path, with the player info
        // endpoint.
        String info_url = (CUser.test_mode == 1 ? Constants.defaultUrl : Constants.defaultUrl_test) + "api/supplement/zoneplay_supplement.vodplayer_ver1.asp";

        builder.appendQueryParameter("info-url",info_url);

        Lib.log(info_url);
        try {
            // setPackage limits the intent to this app, so only an activity of this package can
            // handle the custom scheme.
            Intent intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
            startActivity(intent);
        } catch (ActivityNotFoundException anfe2) {
            anfe2.printStackTrace();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        insert_playreceiver();
    }

/**
 * Shows or hides the download bar and switches the adapter's row mode; downMode decides how row
 * taps are handled afterwards.
 */
public void setDownMode(boolean down) {
        if (down) {
            layout_down.setVisibility(View.VISIBLE);

            lectureAdapter.setMode(true);

        } else {

            lectureAdapter.setMode(false);

            layout_down.setVisibility(View.GONE);

        }

        lectureAdapter.notifyDataSetChanged();
        downMode = down;
    }


    /**
     * Updates chk_cnt and enables both action buttons only while it is above zero; for example,
     * checking two rows and unchecking one leaves 1 and the buttons stay enabled.
     */
    public void countChk(boolean isChk) {
        if (isChk) {
            chk_cnt++;
        } else {
            if (chk_cnt > 0) chk_cnt--;
        }

        if (chk_cnt == 0) {
            btn_del.setEnabled(false);
            btn_del.setClickable(false);
            btn_down.setEnabled(false);
            btn_down.setClickable(false);
        } else {
            btn_del.setEnabled(true);
            btn_del.setClickable(true);
            btn_down.setEnabled(true);
            btn_down.setClickable(true);
        }
    }

    /**
     * The positive button only closes the dialog; the negative one also clears down_arg.
     */
    public void downalert(final String file_name) {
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
                down_arg = "";
            }
        });
        builder.show();
    }


    /**
     * Posts to the UI thread because DownloadTask calls it from its background thread.
     */
    public void progressDialog(final long total, final long cnt) {
        Util.debug("progress:" + cnt + "/" + total);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (down_progress != null) {

                    down_progress.setProgress((int) cnt);
                    if (tv_progress != null)
                        tv_progress.setText("( " + Util.toDisplayMB(cnt, total) + " )");

                }
            }
        });

    }

    /********
     * 스크롤 위치정보 획득
     *******/

    private void getListScrollInfo() {
        // Saves the adapter index of the first visible row and its top offset in pixels, which is
        // negative when the row is partly scrolled off.
        mPosition = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        // 첫 번째 항목이 없으면 0, 있으면 그 항목의 top 값
        mScrollY = ((view == null) ? 0 : view.getTop());
        Log.i("mPosition", mPosition + "," + mScrollY);
    }

    void testGetDownloadingItem() {
        // Looks up an in-progress download with fixed literal keys and shows the result, or a "no
        // result" message, in a toast.
        ZoneDownloadReqData downloadingItem = ContentsDatabase2.getInstance(getContext()).getDownloadingItem("72", "kg-sample-course", "0006");
        if(downloadingItem != null) {
            Lib.toaster(getContext(), downloadingItem.toString() , 1);
        }
        else{
            Lib.toaster(getContext(),"결과 없음");
        }
    }


    void Suppcompletedownload(String data , int localnum){

        // Queries completed downloads using lecture_seq alone as the course key and localnum as
        // the lecture key, in ascending order, and toasts the first one.
        ArrayList<ZoneDownloadData> complete = ContentsDatabase2.getInstance(getContext()).getDownloadedItem("72", String.valueOf(lecture_seq), String.valueOf(localnum), ContentsDatabase2.ORDER.ASC);
        if(complete != null && complete.size() > 0) {

            Lib.toaster(getContext(), complete.get(0).toString(), 1);

        }else{
            Lib.toaster(getContext(),"결과 없음");
        }

    }

    /**
     * Deletes a completed download's file and record; if the item is still downloading it only
     * says so, and otherwise reports nothing to delete.
     */
    void SuppDeleteDownloadItem(String data , int localnum){


        // Uses the same req_seq "b" lecture_seq course key that sendDownload checks against.
        ZoneDownloadData downloadreq = ContentsDatabase2.getInstance(getContext()).getFileInfoDetail("72", String.valueOf(req_seq+"b" +lecture_seq), String.valueOf(localnum));
        if (downloadreq != null) {
            //파일 삭제
            ContentFileManager.getInstance(getActivity()).deleteFile(downloadreq.filePath);

            //다운로드 정보 삭제
            ContentsDatabase2.getInstance(getContext()).deleteFileInfoDetail("72", String.valueOf(req_seq+"b" +lecture_seq), String.valueOf(localnum));
            Lib.toaster(getContext(), "선택한 강의가 삭제 되었습니다.");
        }else{

            ZoneDownloadReqData downloadingreq = ContentsDatabase2.getInstance(getContext()).getDownloadingItem("72", String.valueOf(req_seq+"b" +lecture_seq), String.valueOf(localnum));

            if(downloadingreq != null){

                Lib.toaster(getContext(), "이미 다운로드 진행 중인 강의 입니다.");
            }else {
                Lib.toaster(getContext(), "삭제 대상이 없습니다.");
            }
        }

    }



    /**
     * Plays a downloaded copy when one exists; otherwise it falls back to streaming through
     * StreamingPlayer with the same record.
     */
    void SuppVideoPlay(String data ,int localnum){
        cookieManager = CookieManager.getInstance();

        List<Cookie> cookies=hh.getCookies();
        String cookieString="kgeduone=1";
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            cookieString+= ";"+cookie.name()+"="+cookie.value();
            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
            Util.debug("cookiestring:" + cookie.name());
            CookieSyncManager.getInstance().sync();


        }
        CookieSyncManager.getInstance().startSync();

        // No completed record means no local file, so the item is streamed and the method returns.
        ZoneDownloadData downloadreq = ContentsDatabase2.getInstance(getContext()).getFileInfoDetail("72", String.valueOf(req_seq+"b" +lecture_seq), String.valueOf(localnum));
        if (downloadreq == null) {//스트리밍 재생
            StreamingPlayer(data);
            return;
        }



        //파일 경로  InStorage, SDCard 구분

        String sdCardPath =
                StringUtil.contains(downloadreq.filePath, ContentFileManager.getInstance(getContext()).mExtSDCardPath) ?
                        ContentFileManager.getInstance(getContext()).mExtSDCardPath : ContentFileManager.getInstance(getContext()).mIntSDCardPath;

        // The space check runs on the storage root that holds the file: the external SD path if
        // the file path contains it, otherwise the internal one.
        if (!ContentFileManager.getInstance(getContext()).isAvailSpace(sdCardPath)) { //파일 공간 체크
            Lib.toaster(getContext(), "sd 카드 없음");
            return;
        }

        String playURL;
        // Playback is refused only when the file needs a certificate (isCert above 0) and
        // isValidCert rejects it.
        if (!isValidCert(downloadreq.filePath) && downloadreq.isCert > 0) { //유효기간 만료
            Lib.toaster(getContext(), "유효 기간 만료");
            return;
        }else{
            if(downloadreq.isCert > 0){
                playURL = "http://localhost:" + IMGApplication.mZoneHttpDPort + downloadreq.filePath;
            }else{
                playURL = "file://" + downloadreq.filePath;
            }
            startPlayIntent(downloadreq, playURL ,cookieString);
        }

    }

    /**
     * Packs the download record, player URL and cookies into JSON and launches the download player
     * through the custom scheme.
     */
    private void startPlayIntent(ZoneDownloadData ApiDownInfo, String mrl , String cookieString) {
        // Returns early when the fragment is detached, because getString and getActivity below
        // need an attached fragment.
        if (!isAdded()) return;

        JSONObject playJsonData = new JSONObject();
        String encodJsonData;
        try {
            playJsonData.put("code", "1");
            playJsonData.put("site-id", ApiDownInfo.siteID);
            playJsonData.put("user-id", ApiDownInfo.userID);
            playJsonData.put("course-id", ApiDownInfo.courseID);
            playJsonData.put("lecture-id", ApiDownInfo.lectureID);
            playJsonData.put("cookie", cookieString);
            playJsonData.put("mrl", mrl);
            playJsonData.put("play-title", ApiDownInfo.lectureName);

            // Subtitle, bookmark and index arrays are added only when the record has at least one
            // entry of that kind.
            if (ApiDownInfo.arrayListSubtitles != null && ApiDownInfo.arrayListSubtitles.size() > 0) {
                JSONArray jarray = new JSONArray();
                for (SubtitlesData data : ApiDownInfo.arrayListSubtitles) {
                    JSONObject jtemp = new JSONObject();
                    jtemp.put("subtitles-url", data.subtitlesURL);
                    jtemp.put("subtitles-path", data.subtitlesPath);
                    jtemp.put("subtitles-charset", data.subtitlesCharSet);
                    jarray.put(jtemp);
                }
                playJsonData.put("subtitles-list", jarray);
            }
            playJsonData.put("lms-url", ApiDownInfo.lmsURL);
            playJsonData.put("lms-time", ApiDownInfo.lmsTime);
            playJsonData.put("play-cur-time", ApiDownInfo.playCurTime);
            playJsonData.put("progress-time", ApiDownInfo.progressTime);

            if (ApiDownInfo.arrayListBookmark != null && ApiDownInfo.arrayListBookmark.size() > 0) {
                JSONArray jarray = new JSONArray();
                for (BookmarkData data : ApiDownInfo.arrayListBookmark) {
                    JSONObject jtemp = new JSONObject();
                    jtemp.put("title", data.title);
                    jtemp.put("time", data.startTime);
                    jarray.put(jtemp);
                }
                playJsonData.put("bookmark-list", jarray);
            }

            if (ApiDownInfo.arrayListIndex != null && ApiDownInfo.arrayListIndex.size() > 0) {
                JSONArray jarray = new JSONArray();
                for (IndexData data : ApiDownInfo.arrayListIndex) {
                    JSONObject jtemp = new JSONObject();
                    jtemp.put("title", data.title);
                    jtemp.put("start-time", data.startTime);
                    jtemp.put("end-time", data.endTime);
                    jarray.put(jtemp);
                }
                playJsonData.put("index-list", jarray);
            }

            playJsonData.put("ext-info", ApiDownInfo.extInfo);
            playJsonData.put("tcd", ApiDownInfo.tcd);
            playJsonData.put("drm-url", ApiDownInfo.drmURL);
            playJsonData.put("drm-time", ApiDownInfo.drmTime);
            playJsonData.put("file-id", ApiDownInfo.fileID);
            // The whole JSON text is URL-encoded as UTF-8 and becomes the raw query with no key
            // name; after an exception the query is null.
            encodJsonData = URLEncoder.encode(playJsonData.toString(), "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            encodJsonData = null;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.scheme_kg))
                .authority(getString(R.string.host_download_play))
                .encodedQuery(encodJsonData);

        Intent intent = null;
        try {
            // When parsing fails, intent stays null and nothing is launched.
            intent = Intent.parseUri(builder.build().toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (intent != null) {
            try {
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
                // Restricted to this package; if no activity handles it, the Play Store resource
                // URL with the package name appended is opened instead.
                intent.setPackage(getActivity().getPackageName());
                startActivity(intent);
            } catch (ActivityNotFoundException anfe2) {
                //설치되지 않은 경우
                Uri uri = Uri.parse(getResources().getString(R.string.url_play_store) + intent.getPackage());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }

    }

    /**
     * Returns false when the file has no local certificate; otherwise it is valid while today's
     * midnight is strictly before endDate.
     */
    private boolean isValidCert(String playPath) {
        LibZoneDRM drm = new LibZoneDRM(getContext());
        CertificateInfo certInfo = drm.getLocalCertificate(playPath);

        if (certInfo == null)/*인증서 없음*/ return false;

        long todayZeroHour = getTodayZeroHour();
        // getTodayZeroHour returns seconds, so this comparison treats endDate in the same unit; an
        // endDate equal to today's midnight is already invalid today.
        long expireHour = certInfo.endDate;

        /*todayZeroHour가 expireHour 보다 작으면 */
        return todayZeroHour < expireHour;
    }

    /**
     * Returns local midnight of the current day in epoch seconds; at 15:30 it gives the seconds
     * value of 00:00 on that same day.
     */
    private long getTodayZeroHour() {
        //오늘 0시를 초 단위로 반환
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }


    //---- LMS DB  테스트 코드---------//
    void testRequestSavedLMS() {
        //LMS 요청 해야 하는 리스트
        new LMSProvider(getContext()).get(null, new BaseProvider.ProviderCallback<LMSDTO>() {
            @Override
            public void onResult(List<LMSDTO> dataList) {
                // The first provider query only logs the saved records; testSendSavedLMS then
                // queries the provider again and sends them.
                Lib.log(dataList.toString() + "/" + dataList.size());
                testSendSavedLMS();
            }
        });
    }

    /**
     * Sends each saved progress record to its own LMS URL with the current cookies and deletes the
     * local copy only after a successful response.
     */
    void testSendSavedLMS() {

        new LMSProvider(getContext()).get(null, new BaseProvider.ProviderCallback<LMSDTO>() {
            @Override
            public void onResult(List<LMSDTO> dataList) {

                cookieManager = CookieManager.getInstance();

                List<Cookie> cookies = hh.getCookies();

                String cookieString = "kgeduone=1";
                for (Cookie cookie : cookies) {
                    cookieString += ";" + cookie.name() + "=" + cookie.value();
                    Util.debug(cookie.name());
                    cookieManager.setCookie(cookie.domain(), "kgeduone=1");
                    cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
                    CookieSyncManager.getInstance().sync();
                }
                CookieSyncManager.getInstance().startSync();

                Lib.log(dataList.toString());
                for(final LMSDTO data : dataList) {

                    HashMap<String, String> inParams = new HashMap<>();
                    HashMap<String, String> headerParams = new HashMap<>();

                    try {
                        inParams.put("site-id", "72");
                        inParams.put("user-id", data.getUserID());
                        inParams.put("course-id", data.getCourseID());
                        inParams.put("lecture-id", data.getLectureID());
                        // ext-info is URL-encoded as EUC-KR; if that throws, the remaining
                        // parameters and the cookie header are left unset, but the request below
                        // is still sent.
                        inParams.put("ext-info", URLEncoder.encode(data.getExtInfo(), "EUC-KR"));
                        inParams.put("duration-time", Integer.toString(data.getDurationTime()));
                        inParams.put("play-cur-time", Integer.toString(data.getCurrentTime()));
                        inParams.put("progress-time", Integer.toString(data.getProgressTime()));
                        inParams.put("normal-time", Integer.toString(data.getNormalTime()));
                        inParams.put("rate-time", Integer.toString(data.getRateTime()));
                        inParams.put("bookmark-list", data.getBookmarkList());
                        inParams.put("device-info", data.getDeviceInfo());
                        inParams.put("mode", data.getMode());

                        headerParams.put("cookie", cookieString);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    HttpUtil.with().getAsync(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // A record is deleted only for a status below 400 with a result
                            // attached, so failed sends stay stored and are retried on the next
                            // playback tap.
                            if (msg.arg1 < 400 && msg.getData() != null && msg.getData().getParcelable("http-util.async.result") != null) {
                                SimpleHttpResponse response = msg.getData().getParcelable("http-util.async.result");
                                Lib.log("response:" + response.getHttpResponseBodyAsString());

                                int ret = LMSDBHelper.with(getContext()).delete(data);
                            }
                        }
                    }, data.getLmsURL(), headerParams, inParams, cookieString);
                }
            }
        });
    }

    void testDeleteSavedLMS() {
        new LMSProvider(getContext()).get(null, new BaseProvider.ProviderCallback<LMSDTO>() {
            @Override
            public void onResult(List<LMSDTO> list) {
                Lib.log(list.toString());

                // Deletes only the first saved record and toasts the count the helper returns.
                int ret = LMSDBHelper.with(getContext()).delete(list.get(0));
                Lib.toaster(getContext(), "ret: " + ret);
            }
        });
    }

    void testDeleteAllSavedLMS() {
        new LMSProvider(getContext()).get(null, new BaseProvider.ProviderCallback<LMSDTO>() {
            @Override
            public void onResult(List<LMSDTO> list) {
                Lib.log(list.toString());
                Lib.toaster(getContext(), list.size());
                // Deletes every saved record one at a time and logs each returned count.
                for(LMSDTO data : list) {
                    int ret = LMSDBHelper.with(getContext()).delete(data);
                    Lib.log("ret: " + ret);
                }
            }
        });
    }


    /**
     * Tags crash reports with the user id, Wi-Fi state, whether a cookie string exists, member
     * number, device brand and model, a fixed version number and mode, and this class name.
     */
    public void firebase_crashlytics() {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setUserId(CUser.userid);

        firebaseCrashlytics.setCustomKey("userid", CUser.userid);
        firebaseCrashlytics.setCustomKey("WIFI_check", Util.isWifiConnected(context));
        firebaseCrashlytics.setCustomKey("Cookie", !get_cookie_string.isEmpty());
        firebaseCrashlytics.setCustomKey("MNO", CUser.mno);
        firebaseCrashlytics.setCustomKey("Version", 221);
        firebaseCrashlytics.setCustomKey("Mode", "release");
        firebaseCrashlytics.setCustomKey("Build", Build.BRAND);
        firebaseCrashlytics.setCustomKey("Model", Build.MODEL);
        firebaseCrashlytics.setCustomKey("now_class", getClass().getSimpleName().trim());


    }

    public void insert_playreceiver() {
        // Unregisters any earlier receiver first, so repeated playback launches never leave two
        // receivers registered.
        if (playDataReceiver != null) {
            getActivity().unregisterReceiver(playDataReceiver);
            playDataReceiver = null;
        }

        playDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Lib.log("playDataReceiver: " + intent.getStringExtra("data_latest_play"));
                String play_data;
                // Reads the "data_latest_play" extra sent with the "action_receive_play_data"
                // broadcast and logs it.
                play_data = intent.getStringExtra("data_latest_play");
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_receive_play_data");
        getActivity().registerReceiver(playDataReceiver, intentFilter);
    }







    /***********************
     * 다운로드 Asynctask
     ***************************************/
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * AsyncTask that downloads one URL into the filepath file and resumes from whatever part
         * of the file already exists.
         */
        private Context context;
        String fname = null;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Divides in integer arithmetic before rounding, so the result is floored: 1,572,864 bytes
         * (1.5 MB) gives 1.
         */
        public int byteToMB(long bytes) {
            return Math.round(bytes / (1024 * 1024));
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream inStream = null;
            long oldTotal = 0;
            long filelength = 0;
            long downLoadedBytes = 0;
            HttpURLConnection conn = null;

            // Clears the stop flag from any earlier run, so this run only stops when down_no is
            // set to 1 again.
            down_no = 0;

            // The wake lock keeps the CPU running during the transfer; the outer finally releases
            // it on every return path.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            RandomAccessFile fos = null;
            wakeLock.acquire();

            String extr = Environment.getExternalStorageState();
            String baseLoc = File.separator + "Android" + File.separator + "data" + File.separator + getActivity().getApplicationContext().getPackageName() + File.separator + "data" + File.separator;
            String sdcard = "";
            if (extr.equals(Environment.MEDIA_MOUNTED)) {
                sdcard = Environment.getExternalStorageDirectory().getAbsolutePath() + baseLoc;
            }

            // Without mounted storage the task returns "", which onPostExecute treats as a failure
            // and records isdown 0.
            if (sdcard.length() == 0) {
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

            String fUrl = null, Cookie = null, Head = null;
            File tmp_dir = null;
            try {
                try {
                    // Requires at least four arguments: the download URL first, then the cookie,
                    // head and a further URL; fewer throws, and the exception text is returned as
                    // the result.
                    Cookie = sUrl[1];
                    Head = sUrl[2];
                    fUrl = sUrl[3];

                    Uri fileUri = Uri.parse(sUrl[0]);
                    fname = filepath;


                    URL url = new URL(sUrl[0]);
                    conn = (HttpURLConnection) url.openConnection();

                    // Drops the trailing "data/" from the path to create the package folder first,
                    // because mkdir creates only one level.
                    tmp_dir = new File(sdcard.substring(0, sdcard.length() - 5));
                    if (!tmp_dir.exists()) {
                        tmp_dir.mkdir();
                    }


                    tmp_dir = new File(sdcard);
                    if (!tmp_dir.exists()) {
                        tmp_dir.mkdir();
                    }
                    File dfile = new File(tmp_dir + "/" + fname);


                    if (!dfile.exists()) {
                        dfile.createNewFile();
                    }

                    // 이미 받은 부분부터 이어받기
                    fos = new RandomAccessFile(dfile.getAbsolutePath(), "rw");
                    // With 3,000,000 bytes already on disk, writing starts at that offset and the
                    // request asks for "bytes=3000000-".
                    oldTotal = downLoadedBytes = fos.length();

                    fos.seek(downLoadedBytes);

                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "Yoondisk_and");
                    conn.setRequestProperty("Range", "bytes=" + String.valueOf(downLoadedBytes) + "-");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);

                    conn.connect();


                    int respons_code = conn.getResponseCode();
                    if (respons_code == HttpURLConnection.HTTP_OK || respons_code == HttpURLConnection.HTTP_PARTIAL) {
                        // The total is the existing bytes plus the bytes still to come, so
                        // 3,000,000 on disk and 2,000,000 to come give a maximum of 5,000,000.
                        filelength = downLoadedBytes + conn.getContentLength();
                        inStream = conn.getInputStream();
                        byte[] buf = new byte[1024 * 400];
                        int downbyte = 0;
                        down_progress.setMax((int) filelength);
                        int so_byte = 0;
                        // The loop is skipped when the file already holds the full length.
                        if (downLoadedBytes < filelength) {
                            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                            while ((so_byte = inStream.read(buf)) != -1) {
                                if (isCancelled()) {
                                    return "cancel";
                                }

                                downLoadedBytes += so_byte;

                                fos.write(buf, 0, so_byte);

                                down_load_end = 1;
                                // down_no equal to 1 ends the loop after the current chunk is
                                // written; the method then returns "comp".
                                if (down_no == 1) {
                                    down_load_end = 0;
                                    break;
                                }
                                // Progress is posted only when the whole-megabyte count changes,
                                // which with 400 KB chunks is about every third chunk.
                                int curMB = byteToMB(downLoadedBytes);
                                if (curMB != downbyte) {
                                    progressDialog(filelength, downLoadedBytes);
                                }
                                downbyte = curMB;
                            }
                        }

                    } else {
                        err_msg = "alrt 해당파일을 다운로드 할 수 없습니다("+conn.getResponseCode()+")";
                        mode_complete = false;
                        return "Server returned HTTP " + conn.getResponseCode()
                                + " " + conn.getResponseMessage();

                    }

                    return "comp";

                } catch (Exception e) {
                    return e.toString();
                } finally {
                    try {
                        // Returning here replaces any earlier return value, so a cancelled task
                        // reports "cancel" even when it broke on an exception.
                        if (isCancelled()) return "cancel";
                        down_msg = "";

                        if (fos != null) {
                            fos.close();
                        }

                        // 한 바이트도 받지 못한 빈 파일은 삭제
                        if (oldTotal == 0 && downLoadedBytes == 0 && tmp_dir != null && fname != null) {
                            tmp_dir = new File(tmp_dir + "/" + fname);
                            tmp_dir.delete();

                        }

                    } catch (IOException ignore) {
                    }
                }
            } finally {
                wakeLock.release();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            // On "comp", marks the row keyed by the content_seq field as downloaded, updates
            // StaticVars.lecDetailItems and moves on to the next queued item; any other result
            // sets isdown to 0.
            Util.debug("return:" + result);
            db_manager = new DBmanager(context, "UserInfo.db");
            db = db_manager.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.clear();

            if (result.equals("comp")) {
                cv.put("isdown", 1);
                cv.put("filepath", filepath);
                int res = db.update("supplecture_detail", cv, "mem_seq=? and lecture_seq=? and content_seq=? and req_date=?", new String[]{String.valueOf(CUser.mno), String.valueOf(lecture_seq), String.valueOf(content_seq),req_date});
                Util.debug("update:" + res);
                for (LecDetailItem item : StaticVars.lecDetailItems) {
                    if (item.getContentSeq() == content_seq) {
                        item.setIsDown(1);
                        item.setFilePath(filepath);
                    }

                }

                Util.debug("down cnt:" + down_cnt + "/" + "down list:" + down_list.size());

                // Continues the sendDownload chain with the next index, or clears the download
                // state after the last item.
                if (down_cnt < down_list.size() - 1) {
                    down_cnt++;
                    sendDownload(down_cnt);

                } else {
                    clearDown();
                }

            } else {

                cv.put("isdown", 0);

                int res = db.update("supplecture_detail", cv, "mem_seq=? and lecture_seq=? and content_seq=? and req_date=?", new String[]{CUser.mno, String.valueOf(lecture_seq), String.valueOf(content_seq),req_date});
                Util.debug("update:" + res);
            }

            db.close();
        }
    }

    /**
     * Maps an error code to a message on the UI: 1000 means not enough free space, 1100 means
     * already downloaded or an unstable connection, 1200 does nothing, and any other code is shown
     * as an HTTP error.
     */
    class Notifier implements Runnable {
        private int error;

        public Notifier(int error) {
            this.error = error;
        }


        public void run() {

            switch (error) {
                case 1000:
                    Util.alert(getActivity(), "다운로드 오류", "남은 여유 공간이 요청한 파일크기 보다 작습니다.", "확인", "null",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    clearDown();
                                }
                            }, null);
                    break;
                case 1100:
                    Util.alert(getActivity(), "다운로드 오류", "이미 다운로드 받은 파일이거나 인터넷이 불안정하여 다운로드가 취소되었습니다.", "확인", null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    clearDown();
                                }
                            }, null);
                    Util.ToastMessage(getActivity(), "err:" + error);
                    break;
                case 1200:
                    break;
                // Unknown codes also reset the download selection and drop the dialog reference.
                default:
                    Util.ToastMessage(getActivity(), "http error code:" + error);
                    clearDown();
                    dialog = null;
                    break;
            }


        }
    }

}
