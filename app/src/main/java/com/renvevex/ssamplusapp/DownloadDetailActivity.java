/*
 * Opening this screen stores the launching intent's data URI in default preferences on a
 * background thread and then sends a custom-scheme intent to the player's download page; finish()
 * is called right after the layout is set. The rest of onCreate still runs: it reads the lecture
 * summary from the local "lecture" table and asks ApiService for the lecture state. onResult for
 * request 3 upserts each content into "lecture_detail" and lists only the contents marked as
 * downloaded. The shared items list feeds the adapter, the click listener and deletion. Edit mode
 * lets the user check rows and delete their files, which also resets isdown in the database.
 */
package com.renvevex.ssamplusapp;

import app.model.LectureData;
import app.model.LectureProgress;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.CacheFiller;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.LectureDownloadAdapter;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseActivity2;
import com.renvevex.ssamplusapp.common.DataLists;
import com.renvevex.ssamplusapp.zoonplayer.HomeRequestListener;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.util.Logger;

public class DownloadDetailActivity extends BaseActivity2 implements PlayerMessageKeys, ResultCallback {

	/**
	 * Preference key for the last launching URL, written by saveDownloadUrl and read by
	 * getDownloadUrl.
	 */
	private static final String PREF_DOWNLOAD_URL_KEY = "url_download_req";
	
	ApiService dataLoader;
	
	ArrayList<LectureData> items;
	Context context ;
	ResultCallback resultListener;
	
	LectureDownloadAdapter itemAdapter;
	
	int selectedCount = 0;
	int selectedCnt=0;
	int basketSeq=0;
	int lectureSeq=0;
	int savedIndex = 0;
	int pendingCheckCount = 0;
	/**
	 * Scroll anchor: the adapter position and the pixel offset of the first visible row, restored
	 * with setSelectionFromTop after each reload.
	 */
	int firstVisiblePosition = 0;
	int firstVisibleTop = 0;
	
	boolean editMode = false;		//편집모드
	boolean selectAllMode = false; //전체선택모드
	boolean dirty = false;
	
	
	String filterText = "";
	String sortKey = "";
	String searchText = "";
	
	ListView listView;
	
	ImageButton selectAllButton;
	ImageButton optionButton;
	ImageButton deleteButton;
	ImageButton toggleButton;
	
	/**
	 * Summary fields filled by loadLectureInfo and shown in the header at the end of onCreate.
	 */
	String lectureTitle;	//요약
	int percent;			//요약
	String profName;		//요약
	String divName;			//요약
	String startDate;		//요약
	String endDate;			//요약
	int leftDays;			//요약
	String photoUrl;		//요약
	
	LinearLayout editBar;
	ArrayList<LectureData> selectedItems;
	LectureData selectedItem;
	String contentMakeYn;
	Dialog progressDialog ;
	
	String widType="";
	
	DatabaseHelper dbHelper2;
	SQLiteDatabase database2;
	
	boolean isRefreshing = false;

    private HomeRequestListener player;
    private String pendingDownloadUrl;
    private String pendingFileName;

    /**
     * Returns "" when no URL has been stored.
     */
    public static String getDownloadUrl(Context context)
    {
        String url;
        android.content.SharedPreferences prefs;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        url = prefs.getString(PREF_DOWNLOAD_URL_KEY,"");

        return url;
    }

	/**
	 * Records the list's first visible position and the top offset of its first child. The offset
	 * falls back to 0 while the list has no children.
	 */
	private void saveScrollPosition() {
		firstVisiblePosition = listView.getFirstVisiblePosition();
		View firstView = listView.getChildAt(0);
		if (firstView != null) {
			firstVisibleTop = firstView.getTop();
		} else {
			firstVisibleTop = 0;
		}
        String savedData = "" + firstVisiblePosition + "," + firstVisibleTop;
	}


	/**
	 * apply() queues the write asynchronously. A null url removes the key, so getDownloadUrl then
	 * yields "".
	 */
	@SuppressLint("CommitPrefEdits")
    public static void saveDownloadUrl(Context context,String url)
    {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.putString(PREF_DOWNLOAD_URL_KEY,url);
        editor.apply();
    }

    // Stores the launching URL, then opens the player's download page.
    private class DownloadUrlTask extends AsyncTask<Void,Void,Void>
    {

        /**
         * Runs off the main thread. getDataString() is null when the launching intent carries no
         * data URI.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            Intent intent;

            intent = getIntent();
            saveDownloadUrl(getApplicationContext(),intent.getDataString());

            return null;
        }

        /**
         * Runs on the main thread after the save has been queued, so the download page always
         * opens after the URL is stored.
         */
        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            openDownloadPage();
        }
    }

    /**
     * The URI has only a scheme and an authority, with no query. Only URISyntaxException is caught
     * here.
     */
    private void openDownloadPage()
    {
        Intent intent;
        Uri.Builder playUrl;
        playUrl = new Uri.Builder()
                .scheme(getString(R.string.player_scheme))
                .authority(getString(R.string.player_download));
        Logger.log(playUrl.toString());

        try
        {
            intent = Intent.parseUri(playUrl.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setPackage(getPackageName());
            startActivity(intent);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same player URI shape as the download flow, but info-url is a fixed address chosen by
     * AppConfig.serverType (0 or anything else). Site id 72 and the guest key are constant.
     */
    private void openPlayer() {
		String guestKey = "홍길동.Prestart";
		Intent intent;
		int siteid = 72;
		Uri.Builder playUrl;
		
		playUrl = new Uri.Builder()
						.scheme(getString(R.string.player_scheme))
						.authority(getString(R.string.player_host))
						.appendQueryParameter("site-id", ""+siteid)
						.appendQueryParameter("data",  "play;guest;"+guestKey);
		
		
		if( AppConfig.serverType == 0 )
		{
			
			playUrl.appendQueryParameter("info-url", "http://mtong.player.example/mobile/kg/test/info_url.php");
		}
		else
		{
			playUrl.appendQueryParameter("info-url", "http://m.player.example/mobile/kg/test/info_url.php");
		}
		
		try {
			 
			intent = Intent.parseUri(playUrl.toString(), Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra("com.android.browser.application_id", getApplication().getPackageName());
			intent.setPackage(getApplication().getPackageName());
	
			startActivity(intent);
			
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResult(int reqId, Object obj) {
		AppUtils.log("Login result    :   " + obj);

		switch( reqId )
		{
		case 7:
			if( obj != null ) {
				LectureProgress item = (LectureProgress)obj;
					
				if( item.lectureAble.equals("True")) {
					new StringBuilder().append("position=").append(item.lectureLastPosition);
					
                    openPlayer();
				} else {
					AppUtils.showMessage(this, item.lectureMessage);
				}
			} else {
				
				if( progressDialog != null ) 
				{
					progressDialog.dismiss();
					
					AppUtils.showError(this, getResources().getString(R.string.msg_dialog_error_view_lecture));
				}
			}
			
			break;
			
		// Once CacheFiller.cacheBasketList has run, DataLists.listTwo is read, and items is
		// cleared and rebuilt from it against UserInfo.db.
		case 3:	//수강중인목록 갯수확인
			if( obj != null ) {
				CacheFiller.cacheBasketList((List)obj);
				
				if( DataLists.listTwo.size() > 0 ){
					items.clear();
					dbHelper2 = new DatabaseHelper(context, "UserInfo.db");
					database2 = dbHelper2.getWritableDatabase();
					ContentValues item2values = new ContentValues();
					for(LectureData idx : DataLists.listTwo) {
						item2values.clear();
						item2values.put("content_seq", idx.getContentSeq());
						item2values.put("content_title", idx.getContentTitle());
						item2values.put("lecture_seq", lectureSeq);
						item2values.put("content_per", idx.getContentPer());
						item2values.put("content_time_m", idx.getContentTimeM());
						item2values.put("lec_basket_seq", basketSeq);
						// Upsert: it updates the row keyed by basket, lecture and content seq, and
						// inserts only when 0 rows matched. isdown and filepath are not in the
						// values, so they survive the update.
						int cnt = database2.update("lecture_detail", item2values, "lec_basket_seq=? and lecture_seq=? and content_seq=?", 
								new String[]{String.valueOf(basketSeq), String.valueOf(lectureSeq), String.valueOf(idx.getContentSeq())});
						AppUtils.log("update:"+cnt);
				        if( cnt == 0 ) {
				        	database2.insert("lecture_detail", "", item2values);
				        }

				        // Only rows with isdown>0 are matched. For example, if listTwo holds 5
				        // contents and 2 have downloaded files, items ends with those 2 and their
				        // filepaths.
				        Cursor c = database2.query("lecture_detail", 
								new String[]{
										"isdown", 
										"filepath"}, 
				        		"lec_basket_seq=? and lecture_seq=? and content_seq=? and isdown>0", 
				        		new String[]{String.valueOf(basketSeq),  String.valueOf(lectureSeq), String.valueOf(idx.getContentSeq())}, null, null, null);
						// Any error on one row is swallowed, so the loop goes on with the next
						// content.
						try {
							new StringBuilder().append("db count=").append(c.getCount());
							if( c.getCount() == 0 ) {
								
							} else {
								c.moveToFirst();
								
								idx.setIsDown(c.getInt(0));
								idx.setFilePath(c.getString(1));
                                items.add(idx);
							}
						} catch(Exception e) {
							
						}
						c.close();
						
					}
					// The adapter gets the rebuilt list, and the saved scroll anchor is restored
					// so the view does not jump to the top.
					itemAdapter.setItems(items);
					listView.setAdapter(itemAdapter);
					listView.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
					database2.close();
					
				} else
				{
					// When listTwo is empty, items is left as it was and only a message is shown.
					AppUtils.showMessage(this, "수강중인 강의가 없습니다.");
					
				}
				
			}
			
			break;
		};	
	}
	
	
	
	/**
	 * Unchecks each item, lowering the count once per item (it never drops below 0), then forces
	 * every counter to 0. It also hides the progress dialog if it is showing.
	 */
	public void clearSelection() {
		for(LectureData item : items) {
			item.setChecked(false);
			updateSelectionCount(false);
		}
		AppUtils.log("dd");
		itemAdapter.notifyDataSetChanged();
		
		selectedItems.clear();
		pendingCheckCount = 0;
		selectedCount = 0;
		if (null!= progressDialog && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/**
	 * The count never goes below 0, and the delete button is enabled only while it is above 0.
	 */
	public void updateSelectionCount(boolean increase) {
		if (increase)
			selectedCount++;
		else if (selectedCount > 0) {
			selectedCount--;
		}
		
		if (selectedCount == 0) {
			deleteButton.setEnabled(false);
			deleteButton.setClickable(false);
		} else {
			deleteButton.setEnabled(true);
			deleteButton.setClickable(true);
		}
		

	}
	/**
	 * The path is the external storage root + "/Android/data/<package>/data/" + file name. If
	 * storage is not mounted, the prefix is "" and the bare name is used. After a successful
	 * delete, every row with that filepath gets isdown=0, and items with cseq are removed through
	 * the iterator so the loop does not throw ConcurrentModificationException.
	 */
	public void deleteLocalFile(String sfilename, int cseq) {
		String fullDataPath = "";
		
		String sdCardstate = Environment.getExternalStorageState();
		String mountedValue = Environment.MEDIA_MOUNTED;
		
		
		String basePath = "/Android/data/" + getApplicationContext().getPackageName() + "/data/";

		
		if (sdCardstate.equals(mountedValue)) {
			fullDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + basePath;
		}
		
		AppUtils.log("file exist:" + fullDataPath + sfilename);
		File fileDir = new File(fullDataPath + sfilename);

		if( fileDir.isFile() && fileDir.exists() ) {
			if( fileDir.delete() ) {
				dbHelper2 = new DatabaseHelper(this, "UserInfo.db");
				database2 = dbHelper2.getReadableDatabase();
				ContentValues item2values = new ContentValues();
				item2values.clear();
				item2values.put("isdown", 0);
				int cnt = database2.update("lecture_detail", item2values, "filepath=?", 
						new String[]{sfilename});
				AppUtils.log("update:"+cnt);
				database2.close();
				for(Iterator<LectureData> i = items.iterator(); i.hasNext();) {
					LectureData item = i.next(); // must be called before you can call i.remove()
					if( item.getContentSeq() == cseq ) {
						item.setIsDown(0);
						i.remove();
					}
					
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		
		// Delete asks for confirmation before deleteSelected runs, select-all toggles checking
		// every row, and btn_action2 switches edit mode.
		switch (view.getId()) {
			case R.id.btnHome :
				finish();
				break;

			case R.id.btnAddFavorite :
				AppUtils.showConfirmDialog(
						DownloadDetailActivity.this, 
								"다운로드 삭제",
								"삭제하시겠습니까?", 
								"확인", 
								"취소", 
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										deleteSelected(false);
									}
								}, null);
			

				break;

			case R.id.btnAddAllFavorite :
				selectAllMode = !selectAllMode;
				// The count restarts at 0 and is raised once per item. For example, 4 items give a
				// count of 4 and enable delete.
				selectedCount = 0;
				
				AppUtils.log("mode all"+selectAllMode);
				
				if (selectAllMode) {
					for (LectureData item : items) {
						item.setChecked(true);
						updateSelectionCount(true);
					}
						
					itemAdapter.notifyDataSetChanged();
				} else {
					clearSelection();
				}

				break;
			
			case R.id.btn_action2 :
				editMode = !editMode;
				updateEditMode();
				break;
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dataLoader = new ApiService();
		context = this;
		resultListener = this;

		setContentView(R.layout.activity_download_detail);
		// finish() only marks the activity to close, so the rest of onCreate still runs in this
		// call.
		finish();

        // Uses the thread pool so the preference write does not wait behind other serial
        // AsyncTasks.
        new DownloadUrlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		// The extras supply the keys loadLectureInfo queries with, so they must be read first.
		// That lookup may then replace them, and widType too, with database values.
		Bundle extras = getIntent().getExtras();
		if( extras != null ) {
			basketSeq = extras.getInt("lec_basket_seq");
			lectureSeq = extras.getInt("lecture_seq");
			widType = extras.getString("vod_widType");
			
		}
		
		loadUserData();
		loadLectureInfo();
		
		((TextView)findViewById(R.id.txtActionTitle)).setText("다운로드");
		((ImageButton)findViewById(R.id.btn_action2)).setImageResource(R.drawable.selector_option_remove);
		((ImageButton)findViewById(R.id.btnHome)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.btn_action2)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.btn_action2)).setVisibility(View.VISIBLE);
		
		// The list and adapter must exist before loadItems, whose results rebuild items in
		// onResult.
		items = new ArrayList<LectureData>();
		itemAdapter = new LectureDownloadAdapter(context, items, basketSeq, lectureSeq, null);

		listView = (ListView)findViewById(R.id.listClassDetailDown);
		
		editBar = (LinearLayout)findViewById(R.id.layoutEditBar);
		
		selectAllButton = (ImageButton)findViewById(R.id.btnAddAllFavorite);
		deleteButton = (ImageButton)findViewById(R.id.btnAddFavorite);
		
		selectedItems = new ArrayList<LectureData>();
		
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		((TextView)findViewById(R.id.txtClassDetailBasketProfessor)).setText(divName + " " +profName);
		((SmartImageView)findViewById(R.id.imageClassDetailHeader)).setImageUrl(photoUrl);
		((TextView)findViewById(R.id.txtClassDetailName)).setText(lectureTitle);
		((TextView)findViewById(R.id.txtClassDetailPercent)).setText(percent + "%");
		((ProgressBar)findViewById(R.id.progressClassDetailBar)).setProgress(percent);
		((TextView)findViewById(R.id.txtClassDetailDayTitle)).setText(String.valueOf(leftDays));
		((TextView)findViewById(R.id.txtClassDetailDate)).setText("(" + startDate + " ~ " + endDate + ")");
		
		loadItems();
	}

	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // loadItems also runs here, so a fresh start sends the state request twice: once from
	    // onCreate and once from this first resume.
	    loadUserData();
	    
	    loadItems();
	}
	
	/**
	 * Sends the lecture-state request, whose answer arrives in onResult, and sets the row click
	 * handler again on every call.
	 */
	public void loadItems() {
	
		dataLoader.requestLectureState(
				AppConfig.mno, 
				String.valueOf(lectureSeq),
				String.valueOf(basketSeq),
				widType, 
				context, 
				resultListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				LectureData item = items.get(position);
				
				CheckBox cb = (CheckBox)view.getTag(R.id.downloadCheckBox);
				AppUtils.log("click:"+position);
				
				// The clicked position is overwritten at once by saveScrollPosition with the
				// list's first visible row.
				firstVisiblePosition = position;
				saveScrollPosition(); //강의항목 클릭시마다 저장
				
				// In edit mode, the row's checkbox (kept as a view tag) is flipped and mirrored
				// into the item and the count. Otherwise the item becomes selectedItem and its
				// stored position is sent with saveContentPosition.
				if( editMode ) {
					
					cb.setChecked(!cb.isChecked());
					item.setChecked(cb.isChecked());
					
					
					updateSelectionCount(cb.isChecked());
					
					
				} else {
					selectedItem = item;
					
					dataLoader.saveContentPosition(
									String.valueOf(basketSeq),
									String.valueOf(lectureSeq),
									String.valueOf(item.getContentSeq()),
									widType, 
									String.valueOf(item.getContentPosition()),
									context, 
									resultListener);

				}
					

			}

		});

	}
	
	/**
	 * Reads the lecture row for basketSeq, lectureSeq and AppConfig.mno. The loop leaves the last
	 * row's values in the fields. With no rows, the fields keep their previous values.
	 */
	public void loadLectureInfo() {
		DatabaseHelper dbHelper = new DatabaseHelper(this, "UserInfo.db");
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		
    	Cursor cursor = database.query("lecture", 
				new String[]{
						"lec_basket_seq" ,               // 0
						"lecture_seq"  ,                 // 1
						"div_name" ,                     // 2
						"prof_name" ,                    // 3
						"lecture_name" ,                 // 4
						"lecture_per" ,                  // 5
						"lecture_sdate" ,                // 6
						"lecture_edate" ,                // 7
						"content_make_yn" ,              // 8
						"photo_mobile" ,                 // 9
						"left_day" ,                     // 10
						"vod_widType"},		// 11
		"lec_basket_seq=? and lecture_seq=? and mno=?", new String[]{String.valueOf(basketSeq), String.valueOf(lectureSeq), String.valueOf(AppConfig.mno)}, null, null, null);
		
		try {
			new StringBuilder().append("db count=").append(cursor.getCount());
			if( cursor.getCount() == 0 ) {
				
			} else {
				cursor.moveToFirst();
				for(int i=0;i < cursor.getCount();i++) {
					basketSeq = cursor.getInt(0);
					lectureSeq = cursor.getInt(1);
					divName = cursor.getString(2);
					profName = cursor.getString(3);
					lectureTitle = cursor.getString(4);
					percent = cursor.getInt(5);
					startDate = cursor.getString(6);
					endDate = cursor.getString(7);
					contentMakeYn = cursor.getString(8);
					photoUrl = cursor.getString(9);
					leftDays = cursor.getInt(10);
					widType = cursor.getString(11);
					cursor.moveToNext();
				}
			}
		} catch(Exception e) {
			
		}
		cursor.close();
		database.close();
		
	}
	
	/**
	 * Collects the checked items, deletes each one's file by filepath and content seq, then clears
	 * the selection. The message is shown whether or not any file was removed.
	 */
	public void deleteSelected(boolean init) {
	
		selectedItems.clear();
		
		int limit = items.size();
		for (LectureData item : items) {
			if( item.isChecked() ){
				selectedItems.add(item);	//선택한 아이템만 고른다.
				AppUtils.log("item:"+item.getContentSeq());
			}
		}
		
	
		for (LectureData item : selectedItems) {
			deleteLocalFile(item.getFilePath(), item.getContentSeq());	//filepath, cseq
		}
		
		clearSelection();
		
		AppUtils.showMessage(this, "삭제되었습니다.");
		
	
	}

	/**
	 * Shows the edit bar and row checkboxes in edit mode and hides them otherwise.
	 * notifyDataSetChanged redraws the rows.
	 */
	public void updateEditMode() {
		if (editMode) {
			editBar.setVisibility(View.VISIBLE);
			itemAdapter.setCheckMode(true);
		} else {
			
			itemAdapter.setCheckMode(false);
			editBar.setVisibility(View.GONE);
		}
		itemAdapter.notifyDataSetChanged();
	}
	

}
