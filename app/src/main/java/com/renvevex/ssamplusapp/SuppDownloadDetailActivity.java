/*
 * Shows the downloaded contents of one lecture and lets the user play or delete them. onCreate
 * reads the lecture details from the launching intent and fills the header. Each onResume calls
 * loader.requestAttendance, and onResult for request 13 upserts every returned item into the local
 * supplecture_detail table, keeping only rows with isdown above zero in contentList for the list
 * view. Tapping a row either toggles its checkbox in edit mode or calls loader.submitAnswer; a
 * request-14 result whose lectureAble is "True" leads to launchPlayer. Deletion removes the mp4
 * files of selected items from app-specific external storage and resets their rows, while
 * selectedCount, kept by updateSelectedCount, decides whether the delete button is enabled.
 */
package com.renvevex.ssamplusapp;

import app.model.LectureAbility;
import app.model.LectureItem;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Browser;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.CacheFiller;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.DownloadListAdapter;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseActivity2;
import com.renvevex.ssamplusapp.common.DataLists;

import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own ResultCallback, so the ApiService calls made with listener report back to
 * onResult on this activity.
 */
public class SuppDownloadDetailActivity extends BaseActivity2 implements PlayerMessageKeys, ResultCallback {

    // Reference to the custom ListView adapter for downloaded items
    DownloadListAdapter adapter;

    // List view for displaying downloaded items
    ListView listView;

    // Panel containing edit controls (e.g., select all, delete)
    LinearLayout editPanel;

    // UI buttons for selection, editing, deletion, and downloading
    ImageButton selectAllButton, editButton, deleteButton, downloadButton;

    // Flags and counters for selection and download state
    boolean editMode = false, selectAllMode = false, loading = false;
    /**
     * selectedCount counts checked rows and changes only through updateSelectedCount or a reset to
     * zero; scrollPosition and scrollOffset hold the first visible row and its pixel top so the
     * list can be restored after it is rebuilt.
     */
    int selectedIndex, pendingCount, downloadCount, selectedCount = 0, initialCount = 0, totalCount, scrollPosition = 0, scrollOffset = 0;

    // User and lecture info
    private String memberId, memberName;
    int lectureSeq, leftDays;
    String divName, profName, photoUrl, lectureName, lectureStartDate, lectureEndDate, contentMakeFlag;

    // Local download metadata
    String lastError = "", pendingFilePath = "", fileName = "", lastTitle = "";

    /**
     * Stays empty when the intent has no req_date extra; it is part of every supplecture_detail
     * key, so rows written with an empty date are kept apart from dated ones.
     */
    String reqDate = "";
    boolean playbackStarted = false;
    /**
     * Checked for null before each dismiss, both in onResult and in clearSelection.
     */
    Dialog progressDialog;

    // SQLite database helpers
    DatabaseHelper dbHelper7;
    SQLiteDatabase database6;

    // Currently selected lecture item
    LectureItem selectedItem;
    /**
     * Sent unchanged as the page argument of every submitAnswer call.
     */
    String pageNumber = "1";

    // Contextual references
    Context context;
    /**
     * Set to this activity in onCreate, so every ApiService response lands in onResult.
     */
    ResultCallback listener;

    // Lists for managing downloaded and unavailable content
    ArrayList<LectureItem> contentList, notDownloadedList;
    /**
     * Taken from the req_seq extra; given to the adapter and passed as the first argument of
     * submitAnswer.
     */
    private int reqSeq = 0;
    ApiService loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize service, context, and callback
        loader = new ApiService();
        context = this;
        listener = this;

        // Set the activity layout and retrieve passed data
        setContentView(R.layout.activity_suppdownloaddetail);
        Intent intent = getIntent();

        if (intent != null) {
            // req_date is copied only when present, so reqDate keeps its empty default otherwise;
            // missing int extras fall back to 0.
            if (intent.getStringExtra("req_date") != null) reqDate = intent.getStringExtra("req_date");
            lectureSeq = intent.getIntExtra("lec_seq", 0);
            divName = intent.getStringExtra("div_name");
            profName = intent.getStringExtra("prof_name");
            photoUrl = intent.getStringExtra("photo_mobile");
            lectureName = intent.getStringExtra("lecture_name");
            lectureStartDate = intent.getStringExtra("lecture_sdate");
            lectureEndDate = intent.getStringExtra("lecture_edate");
            leftDays = intent.getIntExtra("left_day", 0);
            reqSeq = intent.getIntExtra("req_seq", 0);
            contentMakeFlag = intent.getStringExtra("content_make_yn");
        }

        // An exception anywhere in this block is printed and leaves the remaining views unset, but
        // the activity still opens.
        try {
            loadUserData();

            // Header setup
            ((TextView) findViewById(R.id.text_header_title)).setText("다운로드");
            ((ImageButton) findViewById(R.id.imagebutton_header_edit)).setImageResource(R.drawable.btn_edit_down_on);
            ((ImageButton) findViewById(R.id.imagebutton_header_close)).setOnClickListener(this);
            ((ImageButton) findViewById(R.id.imagebutton_header_edit)).setVisibility(View.VISIBLE);
            ((ImageButton) findViewById(R.id.imagebutton_header_edit)).setOnClickListener(this);

            // UI init
            contentList = new ArrayList<>();
            // The adapter starts with the empty contentList; onResult later hands it the filtered
            // items through setItems.
            adapter = new DownloadListAdapter(context, contentList, AppConfig.mno, lectureSeq, reqDate, reqSeq, null);
            listView = (ListView) findViewById(R.id.listview_content);
            editPanel = (LinearLayout) findViewById(R.id.linear_edit_panel);
            selectAllButton = (ImageButton) findViewById(R.id.imagebutton_all_select);
            deleteButton = (ImageButton) findViewById(R.id.imagebutton_delete);
            notDownloadedList = new ArrayList<>();

            selectAllButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

            // Display lecture detail info
            ((TextView) findViewById(R.id.text_profile_info)).setText(divName + " " + profName);
            ((SmartImageView) findViewById(R.id.image_thumb)).setImageUrl(photoUrl);
            ((TextView) findViewById(R.id.text_lecture_title)).setText(lectureName);
            ((TextView) findViewById(R.id.text_left_days)).setText(String.valueOf(leftDays));
            ((TextView) findViewById(R.id.text_lecture_date)).setText("(" + lectureStartDate + " ~ " + lectureEndDate + ")");

            AppUtils.log(contentMakeFlag);

            // A content_make_yn value of "Y" shows the live badge; any other value shows the VOD
            // badge.
            if (contentMakeFlag.equals("Y")) {
                ((ImageView) findViewById(R.id.image_type)).setImageResource(R.drawable.live_type);
            } else {
                ((ImageView) findViewById(R.id.image_type)).setImageResource(R.drawable.vod_type);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResult(int requestID, Object result) {
        AppUtils.log("Login result    :   " + result);

        // Request 13 carries the content list; a null result changes nothing and the list keeps
        // its previous rows.
        if (requestID == 13) {            // 과정 항목 로드

            if (result != null) {
                CacheFiller.cacheScheduleList((List) result);

                // Old rows are cleared only when the new list is non-empty; an empty list shows a
                // toast and returns, leaving the previous rows and adapter untouched.
                if (DataLists.listFour.size() > 0) {
                    contentList.clear();
                }else{
                    AppUtils.showToast(this,"수강중인 강의가 없습니다.");
                    return;
                }
                // A fresh helper and writable database are opened for each response and closed
                // after the loop.
                dbHelper7 = new DatabaseHelper(context, "UserInfo.db");
                database6 = dbHelper7.getWritableDatabase();
                ContentValues value = new ContentValues();

                // Each item is upserted: rows matching mem_seq, lecture_seq, content_seq and
                // req_date are updated, and a row is inserted only when none changed. The values
                // leave out isdown and filepath, so an existing row keeps its download state
                // across refreshes.
                for (LectureItem attendance : DataLists.listFour)
                {
                    value.clear();
                    value.put("content_seq", attendance.getContentSeq());
                    value.put("content_title", attendance.getTitle());
                    value.put("lecture_seq", lectureSeq);
                    value.put("mem_seq", AppConfig.mno);
                    value.put("req_date", reqDate);
                    value.put("content_per", attendance.getPercent());
                    value.put("content_time_m", attendance.getTimeMinutes());
                    value.put("last_seek_pos", attendance.getLastSeekPos());
                    int count=database6.update("supplecture_detail", value,
                            "mem_seq=? and lecture_seq=? and content_seq=? and req_date=?",
                            new String[]{AppConfig.mno,String.valueOf(lectureSeq),String.valueOf(attendance.getContentSeq()),reqDate});

                    AppUtils.log("update:"+count);
                    if(count==0)
                    {
                        database6.insert("supplecture_detail", "", value);
                    }


                    // Only rows already marked downloaded (isdown > 0) are found, and items
                    // without one are left out of contentList. For example, three returned items
                    // of which one has isdown 1 give a one-row list.
                    Cursor cursor = database6.query("supplecture_detail", new String[]{"isdown", "filepath"}, "mem_seq=? and lecture_seq=? and content_seq=? and req_date=? and isdown>0",
                            new String[]{AppConfig.mno, String.valueOf(lectureSeq), String.valueOf(attendance.getContentSeq()), reqDate}, null, null, null);
                    // A read failure skips that item silently; the cursor is still closed after
                    // the catch.
                    try
                    {
                        if (cursor.getCount() != 0) {
                            cursor.moveToFirst();
                            attendance.setDownloadState(cursor.getInt(0));
                            attendance.setFilePath(cursor.getString(1));
                            contentList.add(attendance);
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                    cursor.close();
                }
                adapter.setItems(contentList);
                listView.setAdapter(adapter);
                // Restores the position captured by saveScrollPosition at the last tap, so a
                // reload keeps the list at the same place.
                listView.setSelectionFromTop(scrollPosition, scrollOffset);
                database6.close();

            }
        }
        else if (requestID == 14)  // 인증 받기
        {
            if (result != null) {
                // Request 14 carries a LectureAbility; only the exact string "True" in lectureAble
                // permits playback, otherwise lectureMessage is shown in a dialog.
                LectureAbility abi = (LectureAbility) result;

                if (abi.lectureAble.equals("True")) {
                    // Start playback
                    if (selectedItem.getDownloadState() != 0) {
                        // Check network availability
                        if (!AppUtils.isNetworkAvailable(this) && selectedItem.getDownloadState() == 0) {
                            AppUtils.showDialog(this, getString(R.string.action_ready), getString(R.string.play_network_msg), "확인", "취소",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            launchPlayer();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                        } else {
                            launchPlayer();
                        }
                    }

                } else {
                    AppUtils.showDialog(this, "재생 안내", abi.lectureMessage, "확인", null, null, null);
                }
            } else {
                // A null result alerts the user only when a progress dialog exists; otherwise it
                // is ignored.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    AppUtils.showAlert(this, getResources().getString(R.string.network_not_avaliable));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imagebutton_header_close:
                finish();
                break;

            case R.id.imagebutton_header_edit:

                // Flips the flag first, because toggleEditMode reads editMode to decide what to
                // show.
                editMode = !editMode;
                toggleEditMode();
                break;
            case R.id.imagebutton_all_select:
                // Select-all resets the count and adds one per item, so after selecting, the count
                // equals the size of contentList; for example, four downloaded rows give 4 and
                // enable delete.
                selectAllMode = !selectAllMode;
                selectedCount = 0;
                AppUtils.log("mode all" + selectAllMode);

                if (selectAllMode) {

                    for (LectureItem item : contentList) {
                        item.setSelected(true);
                        updateSelectedCount(true);
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    // Turning select-all off delegates to clearSelection, which also resets
                    // notDownloadedList, downloadCount and any progress dialog.
                    clearSelection();
                }
                break;
            case R.id.imagebutton_delete:
                // The confirm button calls deleteSelectedFiles(false), which takes the path that
                // really deletes files rather than the check-only one.
                AppUtils.showDialog(this, "다운로드 삭제", "삭제하시겠습니까?", "확인", "취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedFiles(false);
                    }
                }, null);
                break;

        }
    }

    public void clearSelection() {
        // Deselection walks DataLists.listFour rather than contentList, so every item loses its
        // flag, and each decrement stops at zero. For example, 2 selected among 5 items counts 2,
        // 1, 0, then stays at 0 and delete is disabled.
        for (LectureItem lecture_item : DataLists.listFour) {
            lecture_item.setSelected(false);
            updateSelectedCount(false);

        }
        adapter.notifyDataSetChanged();
        // Counters are forced to zero afterwards as well, so the state is reset even when listFour
        // is empty.
        notDownloadedList.clear();
        downloadCount = 0;
        selectedCount = 0;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Decrements never go below zero; the delete button is enabled and clickable exactly when the
     * count is positive.
     */
    public void updateSelectedCount(boolean isSelected) {
        if (isSelected) {
            selectedCount++;
        } else {
            if (selectedCount > 0) {
                selectedCount--;
            }
        }

        if (selectedCount == 0) {
            deleteButton.setEnabled(false);
            deleteButton.setClickable(false);
        } else {
            deleteButton.setEnabled(true);
            deleteButton.setClickable(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first start right after onCreate, so the list is
        // rebuilt whenever the activity returns to the foreground.
        loadUserData();
        loadDownloadList();

    }

    private void saveScrollPosition() {
        // Stores the adapter position of the first visible row and the top of its view, which is
        // negative when the row is partly scrolled off, in the form setSelectionFromTop expects.
        scrollPosition = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        scrollOffset = (v == null) ? 0 : v.getTop();
    }

    private void launchPlayer() {
        // Builds a custom-scheme URI from string resources plus fixed query parameters; info-url
        // uses the ssamplus.site system property and falls back to the default base when it is
        // unset.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.scheme_name))
                .authority(getString(R.string.authority_test))
                .appendQueryParameter("site-id", "72")
                .appendQueryParameter("info-url", System.getProperty("ssamplus.site", "http://player.example/") + "mobile/test/info_url.php")
                .appendQueryParameter("cookie", "id=guest")
                .appendQueryParameter("data", "play;guest;홍길동.Prestart");

        Intent intent = null;
        try {
            // The URI is parsed into an intent, and its package is set to this app so only the
            // app's own components can receive it. If no activity matches or the URI is malformed,
            // the error is printed and nothing opens.
            intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getApplication().getPackageName());
            intent.setPackage(getApplication().getPackageName());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }


    public void deleteDownloadedFile(String path, int sequenceNumber) {
        // Files live under <external storage>/Android/data/<package>/data/; if storage is not
        // mounted the prefix is empty and path is used as given.
        String extStorage = Environment.getExternalStorageState();
        String path_string = "/Android/data/" + getApplicationContext().getPackageName() + "/data/";
        String full_path = "";

        if (extStorage.equals(Environment.MEDIA_MOUNTED)) {
            full_path = Environment.getExternalStorageDirectory().getAbsolutePath() + path_string;
        } else {
            full_path = "";
        }

        AppUtils.log("delfile exist:" + full_path + path);

        File file_delete = new File(full_path + path);

        // Database and list are updated only after delete() succeeds; a missing file or a failed
        // delete leaves both unchanged.
        if (file_delete.isFile() && file_delete.exists()) {
            if (file_delete.delete()) {
                dbHelper7 = new DatabaseHelper(this, "UserInfo.db");
                database6 = dbHelper7.getReadableDatabase();
                ContentValues value = new ContentValues();
                value.clear();
                value.put("isdown", 0);
                value.put("filepath", "");

                // Rows are matched by filepath alone, so every row whose filepath equals path is
                // reset, whatever its member, lecture or date.
                int updateCount = database6.update("supplecture_detail", value, "filepath=?", new String[]{path});
                AppUtils.log("update:" + updateCount);
                database6.close();

                // Removing through the iterator avoids the ConcurrentModificationException that
                // contentList.remove would raise inside a for-each; every item with that content
                // seq is removed.
                for (Iterator<LectureItem> iterator = contentList.iterator(); iterator.hasNext(); ) {
                    LectureItem item = iterator.next(); // must be called before you can call iterator.remove()
                    if (item.getContentSeq() == sequenceNumber) {
                        item.setDownloadState(0);
                        iterator.remove();
                    }
                }
            }
        }
    }

    public void loadDownloadList() {
        // The response reaches onResult through listener.
        loader.requestAttendance(AppConfig.mno, String.valueOf(lectureSeq), String.valueOf(reqDate), context, listener);


        // The click listener is set again on every call, replacing the previous one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // In edit mode a tap toggles the row's checkbox, stored as the view's tag under
            // R.id.item_checkbox, and updates the count without starting playback.
            public void onItemClick(AdapterView<?> list, View view, final int position, long id) {
                // position indexes contentList directly, which matches the adapter's rows because
                // onResult gives the adapter contentList.
                LectureItem item = contentList.get(position);

                CheckBox checkBox = (CheckBox) view.getTag(R.id.item_checkbox);
                AppUtils.log("click:" + position);
                if (editMode) {
                    checkBox.setChecked(!checkBox.isChecked());
                    item.setSelected(checkBox.isChecked());
                    updateSelectedCount(checkBox.isChecked());
                    return;
                }

                // Remembers the tapped item for onResult and captures the scroll state before the
                // request, which carries reqSeq, lectureSeq, the item's content seq and
                // pageNumber.
                selectedItem = item;
                scrollPosition = position;
                saveScrollPosition();
                loader.submitAnswer(String.valueOf(reqSeq),String.valueOf(lectureSeq),String.valueOf(item.getContentSeq()),pageNumber,context,listener);
            }
        });

    }


    public void deleteSelectedFiles(boolean check) {
        // First pass: for each selected item in DataLists.listFour, it collects the ones with no
        // file or no matching row.
        notDownloadedList.clear();
        int num = DataLists.listFour.size();

        for (LectureItem item : DataLists.listFour) {
            if (item.isSelected()) {
                try {
                    // A database is opened for each selected item and closed at the end of that
                    // iteration.
                    DatabaseHelper dbHelper = new DatabaseHelper(this, "UserInfo.db");
                    SQLiteDatabase database = dbHelper.getReadableDatabase();
                    Cursor cursor_down = database.rawQuery("select mem_seq from supplecture_detail where mem_seq=? and lecture_seq=? and content_seq=? and req_date=?", new String[]{AppConfig.mno, String.valueOf(lectureSeq), String.valueOf(item.getContentSeq()), reqDate});
                    int rowCount = cursor_down.getCount();
                    cursor_down.close();

                    // File names follow member_lecture_content.mp4; for example, mno "7",
                    // lectureSeq 12 and content seq 3 give 7_12_3.mp4.
                    fileName = AppConfig.mno + "_" + lectureSeq + "_" + item.getContentSeq() + ".mp4";
                    String extStorage = Environment.getExternalStorageState();
                    String path_string = "/Android/data/" + getApplicationContext().getPackageName() + "/data/";
                    String full_path = "";

                    if (extStorage.equals(Environment.MEDIA_MOUNTED)) {
                        full_path = Environment.getExternalStorageDirectory().getAbsolutePath() + path_string;
                    } else {
                        full_path = "";
                    }

                    AppUtils.log("file exist:" + full_path + fileName);
                    File source = new File(full_path + fileName);
                    StringBuilder sb = new StringBuilder();
                    sb.append("filepath=");
                    sb.append(fileName);
                    sb.append("&");
                    sb.append("file.exists=");
                    sb.append(source.exists());
                    sb.append("333333333");

                    // Either the file is absent, or it is present but has no supplecture_detail
                    // row for this member, lecture, content and date (rowCount == 0).
                    if ((!source.isFile() && !source.exists()) || (source.isFile() && source.exists() && rowCount == 0)) {
                        notDownloadedList.add(item);
                        item.setDownloadState(0);
                        AppUtils.log("item:" + item.getContentSeq());
                    }
                    if (database.isOpen()) {
                        database.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // With check true nothing is deleted; a non-empty notDownloadedList only resets
        // downloadCount.
        if (check) {
            if (notDownloadedList.size() > 0) {
                downloadCount = 0;
            }
        } else {
            // Second pass deletes the file of each selected item that still exists. It passes the
            // bare file name, so deleteDownloadedFile rebuilds the same full path and matches
            // filepath on that name.
            for (LectureItem item : DataLists.listFour) {
                if (item.isSelected()) {
                    fileName = AppConfig.mno + "_" + lectureSeq + "_" + item.getContentSeq() + ".mp4";
                    String extStorage = Environment.getExternalStorageState();
                    String path_string = "/Android/data/" + getApplicationContext().getPackageName() + "/data/";
                    String full_path = "";

                    if (extStorage.equals(Environment.MEDIA_MOUNTED)) {
                        full_path = Environment.getExternalStorageDirectory().getAbsolutePath() + path_string;
                    } else {
                        full_path = "";
                    }

                    AppUtils.log("del1file exist:" + full_path + fileName);

                    File source = new File(full_path + fileName);

                    if (source.isFile() && source.exists()) {
                        deleteDownloadedFile(fileName, item.getContentSeq());
                    }
                }
            }
            // clearSelection then deselects everything and dismisses any progress dialog; the
            // toast shows even if no file was deleted.
            clearSelection();
            AppUtils.showToast(this, "삭제되었습니다.");
        }
    }

    /**
     * Called after editMode flips: the adapter's selectable flag and the panel's visibility follow
     * it, and notifyDataSetChanged redraws the rows so they pick up the new flag.
     */
    public void toggleEditMode() {
        if (editMode) {
            editPanel.setVisibility(View.VISIBLE);
            adapter.setSelectable(true);
        } else {
            adapter.setSelectable(false);
            editPanel.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

}
