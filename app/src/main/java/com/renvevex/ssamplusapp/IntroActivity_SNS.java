/*
 * Runs the app's launch sequence: it loads the saved account, push token and app-settings rows
 * from the local UserInfo.db, then walks a chain of server requests whose replies all arrive in
 * onResponseReceived, switched on request code. The usual order is permission check, then version
 * check (code 0). A code 21 reply loads the app key and sends a root/emulator report (code 19),
 * and then a delayed start either auto-logs in (code 1) or opens the web view. A logged-in user
 * sends a second device report (code 20) before goMain. Deep-link data parsed in onCreate and the
 * imgurl extra are held in fields and decide where the chain ends, while shared account state
 * lives in the static CUser fields that initialize fills and the login replies overwrite or clear.
 */
package com.renvevex.ssamplusapp;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.renvevex.ssamplusapp.adapter.DBmanager;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.OnResponseListener;
import com.renvevex.ssamplusapp.common.AES256Cipher;
import com.renvevex.ssamplusapp.common.CUser;
import com.renvevex.ssamplusapp.common.Constants;
import com.renvevex.ssamplusapp.common.Environments;
import com.renvevex.ssamplusapp.common.IntentModelActivity;
import com.renvevex.ssamplusapp.common.Util;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.container.IntroAppcheck;
import com.renvevex.ssamplusapp.container.Login;
import com.renvevex.ssamplusapp.container.LoginAppcheck;
import com.renvevex.ssamplusapp.container.Version;
import com.renvevex.ssamplusapp.zoonplayer.ZoonPlayerMainActivity;
import com.renvevex.ssamplusapp.zoonplayer.detector.CheckRootting;
import com.renvevex.ssamplusapp.zoonplayer.detector.EmulatorDetector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import kr.ixtevio.lib.zoneplayer.data.CourseInfoData;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentsDatabase2;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;

import org.apache.http.cookie.Cookie;

/**
 * Acts as its own OnResponseListener, so every _api call passes callback, which is this activity,
 * and the reply comes back to onResponseReceived.
 */
public class IntroActivity_SNS extends IntentModelActivity implements OnResponseListener { //Intro
	
	String uid = "";
	/**
	 * Plain saved password from the userinfo row; it is kept only long enough to produce
	 * encode_pwd.
	 */
	String pwd = "";
	String device_token = "";
	/**
	 * Built in initialize from the current day's date, so it differs from one calendar day to the
	 * next; the four encrypted values below are made with it.
	 */
	String aesKey = "";
	/**
	 * Text after the myclass= or mysupplementclass= prefix of a deep link; it is compared with the
	 * logged-in user id to decide whether a class screen may open.
	 */
	String sendId = "";
	String save_Path = "";
	String appkey_id = "";
	String encode_id = "";
	String encode_pwd = "";
	/**
	 * Static, so the encrypted SNS values are shared by every instance of this activity until the
	 * next initialize overwrites them.
	 */
	static String Encode_SNSType = "";
	static String Encode_SNSNumber = "";
	
	/**
	 * The cookies it holds are copied into the WebView CookieManager in goMain and after a
	 * successful login.
	 */
	HttpHelper hh = new HttpHelper();

	/**
	 * Deep-link playback target; a non-empty value makes start finish the activity instead of
	 * logging in.
	 */
	String movieurl = "";
	String movietitle = "";
	String imgurl = "";
	/**
	 * Last cookie string copied into the WebView; it is sent to Crashlytics and cleared on a class
	 * deep-link id mismatch.
	 */
	String get_cookie_string = "";

	Context context;
	OnResponseListener callback;
	
	IntroActivity_SNS self;
	DBmanager db_manager;
	SQLiteDatabase db;
	Dialog dialog;

	String data_result;
	String data1 = null, data2 = null, data3 = null, data4 = null, data5 = null, data6 = null, data7 = null;

	/**
	 * Set from the deep-link query; at most one is true, and they pick the destination after a
	 * successful auto-login.
	 */
	boolean goMyClass = false,goSupply = false;
	ImageButton btn_pchk;
	/**
	 * Set by initialize when the appinfo table was empty, which makes onCreate show the intro
	 * dialog.
	 */
	boolean isFirst = false;
	/**
	 * Version stored in appinfo before initialize overwrites it with the running version, so
	 * comparing it with Util.getVersion detects an upgrade once.
	 */
	String str_current = "";
	boolean mupfirst = false;
	final int CONN_TIME = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		self = this;

		// The cookie sync manager has to exist before start, goMain and the login reply call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);
		context = this;
		callback = this;
		save_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getApplicationContext().getPackageName() + "/data/";

		// Must run before the checks below, because it fills CUser, isFirst and str_current from
		// the database.
		initialize();
		// Fetches and stores a push token when push is enabled or no token is known.
		if(CUser.pushchk > 0 || device_token.length() == 0) {
			FCMRegistration_id();
		}
		Intent intent = getIntent();
		Uri uri = intent.getData();

		// A VIEW intent is a deep link; its query can carry a movie or a class target.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			movieurl = uri.getQueryParameter("movieurl");
			movietitle = uri.getQueryParameter("movietitle");

			// Everything in the query except the prefix becomes sendId, e.g. myclass=abc gives
			// abc; if both prefixes appear, the supplement check runs second and wins.
			if(uri.getQuery() != null && uri.getQuery().contains("myclass=")){
				goMyClass = true;
				goSupply = false;
				sendId = uri.getQuery().replace("myclass=","");
			}

			if(uri.getQuery() != null && uri.getQuery().contains("mysupplementclass=")){
				goMyClass = false;
				goSupply = true;
				sendId = uri.getQuery().replace("mysupplementclass=","");
			}

		}
		
		Bundle extras = this.getIntent().getExtras();
		if(extras != null){
			if (extras.getString("imgurl") != null) {
				imgurl = extras.getString("imgurl");
				Util.debug("intent imgurl:"+imgurl);
			}
		}

		// First launch: show the intro dialog and record update=2; the permission check waits for
		// the dialog button.
		if(isFirst) {
			showDialog();

			SharedPreferences pref = getSharedPreferences("update", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("update", 2);
			pref.getInt("update", 2);
			editor.commit();

		} else {
			try {
				// A stored version different from the running one shows the same dialog and starts
				// deleting uncertified downloads; an equal one goes straight to the permission
				// check.
				if(!str_current.equals(Util.getVersion(IntroActivity_SNS.this))) {
					showDialog();
					new DeleiteItemIsCertTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				} else {
					SharedPreferences pref;
					pref = getSharedPreferences("update", MODE_PRIVATE);
					pref.getInt("update", 1);
					TedPermissionchk();
				}

			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Crash-report keys are captured here, before any login reply can arrive.
		firebase_crashlytics();
	}

	/**
	 * Deletes every course, and each course's files, stored for the guest user under site id 72.
	 */
	private void DelAlert() {
		new DeleteItemAsyncTask2("72", ZoonPlayerMainActivity.GUEST).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Removes downloaded content whose cert flag is false: the file on storage first, then its
	 * record, with a 200 ms pause after each item. It runs on the thread pool, in parallel with
	 * the permission and version requests.
	 */
	private class DeleiteItemIsCertTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<ZoneDownloadData> deleteZoneDownloadDataList = null;

			deleteZoneDownloadDataList = ContentsDatabase2.getInstance(self).getFileByIsCert(false);
			for (ZoneDownloadData downloadData : deleteZoneDownloadDataList) {
				ContentFileManager downloader = ContentFileManager.getInstance(self);
				downloader.deleteFile(downloadData.filePath);

				ContentsDatabase2.getInstance(self).deleteFileInfoDetail(downloadData);

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}
	}
	/**
	 * Background deletion of all course data for one site and user pair.
	 */
	private class DeleteItemAsyncTask2 extends AsyncTask<Void, Void, Void> {

		String siteId;
		String userId;

		public DeleteItemAsyncTask2(String siteId, String userId) {
			this.siteId = siteId;
			this.userId = userId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<CourseInfoData> deleteCourseInfoDataList = null;

			deleteCourseInfoDataList = ContentsDatabase2.getInstance(context).getCourseInfoDataBySiteID_UserID(siteId, userId, null);
			// For each course, its files and their records go first, then the course record
			// itself.
			for(CourseInfoData data : deleteCourseInfoDataList) {
				deleteAllFileInfoInCourse(data);
				ContentsDatabase2.getInstance(context).deleteCourseInfo(siteId, userId, data.courseID);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
		}

		/**
		 * Deletes each file of one course and its record, sleeping 200 ms per file; per file it
		 * also writes Update=2 to the capital-U preference file, which is separate from the
		 * lowercase update file used elsewhere here.
		 */
		private void deleteAllFileInfoInCourse(CourseInfoData courseData) {
			ArrayList<ZoneDownloadData> deleteZoneDownloadDataList = null;
			deleteZoneDownloadDataList = ContentsDatabase2.getInstance(context).getFileInfoByCourseID(courseData.siteID, courseData.userID, courseData.courseID, null);
			for(ZoneDownloadData downloadData : deleteZoneDownloadDataList) {
				ContentFileManager downloader = ContentFileManager.getInstance(context);
				downloader.deleteFile(downloadData.filePath);

				ContentsDatabase2.getInstance(context).deleteFileInfoDetail(downloadData);

				try {
					SharedPreferences pref;
					pref = getSharedPreferences("Update", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();

					editor.putInt("Update", 2);
					editor.commit();

				} catch(Exception e) {
					e.printStackTrace();
				}

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Asks for phone-state and external-storage permissions; only on grant does the chain continue
	 * with the version request, whose reply arrives as request code 0. Denial shows an alert whose
	 * button closes the activity.
	 */
	private void TedPermissionchk(){
		TedPermission.with(this)
				.setDeniedMessage(
						"앱을 사용하기 위한 필수 권한이 거부되었습니다.\n\n[설정 > 애플리케이션 > 희소/쌤플러스 > 권한]에서 권한 허용해주세요.")
				.setPermissions(
				     Manifest.permission.READ_PHONE_STATE,
				     Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.setPermissionListener(
						new PermissionListener() {
							@Override
							public void onPermissionGranted() {
								//앱 버전 확인 요청
								_api.Version(context, callback);
							}

							@Override
							public void onPermissionDenied(
									List<String> deniedPermissions) {
								Util.alert(context, getString(R.string.app_name), "권한을 설정하지 않아 앱을 종료합니다.", "확인", null, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										finish();
									}
								}, null);
							}
						})
				.check();
	}

	/**
	 * Full-screen translucent dialog that back and outside touches cannot cancel, so its button is
	 * the only way forward.
	 */
	private void showDialog() {
		dialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.permission_dialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		btn_pchk = (ImageButton)dialog.findViewById(R.id.btn_pchk);
		btn_pchk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btn_pchk.setColorFilter(Color.DKGRAY);
				dialog.dismiss();
				isFirst = false;
				mupfirst = false;
				try {
					SharedPreferences pref;
					pref = getSharedPreferences("update", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();

					editor.putInt("update", 2);
					editor.commit();
					pref.getInt("update", 2);
				} catch(Exception e) {
					e.printStackTrace();
				}

				new DeleiteItemIsCertTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				TedPermissionchk();
			}
		});

		dialog.show();
	}

	/**
	 * Runs two seconds later through a Handler bound to the calling thread's Looper.
	 */
	public void start(){
		Handler hd = new Handler();
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A deep-linked movie ends the launch here; a .wmv link first shows a warning
				// toast.
				if (movieurl != null && movieurl.length() > 0) {
					if (movieurl.contains(".wmv")) {
						Util.ToastMessage(context, getString(R.string.wmv_alert));
					}
					finish();
				} else {
					Log.d("passone", uid);
					// Without auto-login, WebView cookies from an earlier session are wiped before
					// the web view opens.
					if(CUser.autochk == 0)
					{
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.setAcceptCookie(true);
						cookieManager.removeSessionCookie();
						cookieManager.removeAllCookie();
						CookieSyncManager.getInstance().startSync();
					}
					// A saved id with auto-login on sends the encrypted id and password, and the
					// reply comes back as request code 1; any other case opens the web view
					// directly.
					if(!CUser.userid.equals("") && CUser.autochk == 1)
					{
						_api.Login(encode_id, encode_pwd, CUser.device_token, getDeviceID(), context, callback);
					}
					else
					{
						goMain();						
					}
				}
			}
		}, 2000);
	}

	/**
	 * Copies each cookie from hh into the WebView CookieManager under its domain, syncing after
	 * each, then opens WebViewActivity and closes this screen. With several cookies,
	 * get_cookie_string keeps only the last one built, e.g. cookies a and b leave the string for
	 * b.
	 */
	public void goMain(){

		cookieManager = CookieManager.getInstance();

		List<Cookie> cookies = hh.getCookies();
		String mem_cookies = "";

		Util.debug("uid="+CUser.mno);
		for (Cookie cookie : cookies) {
			mem_cookies = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath() + "; domain="
					+ cookie.getDomain();
			Util.debug("s"+mem_cookies);
			cookieManager.setCookie(cookie.getDomain(), mem_cookies);
			CookieSyncManager.getInstance().sync();
		}
		get_cookie_string = mem_cookies;

		CookieSyncManager.getInstance().startSync();
		Bundle extras = this.getIntent().getExtras();

		Intent intent = new Intent(this, WebViewActivity.class);

		// A push image URL, when present, becomes the page the web view loads.
		if(imgurl.length() > 0){
			intent.putExtra("url", imgurl);
		}

		Util.debug("imgurl:"+imgurl);
		startActivity(intent);
		finish();
	}




	/**
	 * FLAG_DEBUGGABLE is a single bit, so masking leaves a non-zero value only for a debuggable
	 * build, e.g. flags 0x3 & 0x2 = 0x2 gives true.
	 */
	public void initializeDebuggable() {
		int flag = getApplicationInfo().flags;
		flag &= ApplicationInfo.FLAG_DEBUGGABLE;
		Constants.debuggable = (flag != 0);
	}

	/**
	 * When no stored preference exists yet, the loaded values are saved so it exists on the next
	 * launch.
	 */
	public void loadEnvironments() {
		Environments.load(this);
		if (!Environments.PREFERENCE_EXIST) {
			Environments.save(this);
		}
	}

	/**
	 * Reads three tables of UserInfo.db into CUser and fields, closing each cursor before the next
	 * query and the database at the end. Exceptions in each block are caught, so a failing table
	 * leaves earlier values in place and the next table is still read.
	 */
	public void initialize() {
		initializeDebuggable();
		context = this;
		callback = this;

		loadEnvironments();

		// 날짜가 들어간 AES 키 생성
		aesKey = "AES_KEY_PREFIX" + new SimpleDateFormat("yyyyMMdd").format(new Date().getTime()) + "AES_KEY_SUFFIX";

		DBmanager dbmanager = new DBmanager(this, "UserInfo.db");
		SQLiteDatabase db = dbmanager.getReadableDatabase();
		// Only auto-login rows are read; if several match, each loop pass overwrites CUser, so the
		// last row wins. Spaces are stripped from the user id before it is encrypted.
		Cursor cursor = db.query("userinfo", new String[]{"mno", "userid", "autochk", "nick", "pushchk", "userpw", "SNSType", "SNSNumber"}, "autochk=?", new String[]{"1"}, null, null, null);
		try {

			Log.d("passone", "db count=" + cursor.getCount());
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();

				for (int i = 0; i < cursor.getCount(); i++) {
					CUser.mno = cursor.getString(cursor.getColumnIndex("mno"));
					CUser.userid = cursor.getString(cursor.getColumnIndex("userid"));
					CUser.userid = CUser.userid.replace(" ","");
					CUser.autochk = cursor.getInt(cursor.getColumnIndex("autochk"));
					pwd = cursor.getString(cursor.getColumnIndex("userpw"));
					CUser.snstype = cursor.getString(cursor.getColumnIndex("SNSType"));
					CUser.snsnumber = cursor.getString(cursor.getColumnIndex("SNSNumber"));
					Log.d("qwer123456", "인트로 데이터:"+CUser.snstype+"//"+CUser.snsnumber+"//"+cursor.getString(cursor.getColumnIndex("mno"))+"*"+cursor.getString(cursor.getColumnIndex("userid"))+"*"+cursor.getInt(cursor.getColumnIndex("pushchk"))+"*"+cursor.getInt(cursor.getColumnIndex("autochk"))+"*"+cursor.getString(cursor.getColumnIndex("SNSType"))+"*"+cursor.getString(cursor.getColumnIndex("SNSNumber"))+"*//");
					encode_pwd = AES256Cipher.encrypt(pwd, aesKey);
					encode_id = AES256Cipher.encrypt(CUser.userid, aesKey);
					Encode_SNSType = AES256Cipher.encrypt(CUser.snstype, aesKey);
					Encode_SNSNumber = AES256Cipher.encrypt(CUser.snsnumber, aesKey);


					cursor.moveToNext();
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}

		cursor.close();

		// Column indexes follow the projection order: 0 is pushchk, 1 is device_token.
		cursor = db.query("device", new String[]{"pushchk", "device_token"}, null, null, null, null, null);

		try {

			Log.d("passone", "db count=" + cursor.getCount());
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();

				for (int i = 0; i < cursor.getCount(); i++) {
					CUser.device_token = cursor.getString(1);
					CUser.pushchk = cursor.getInt(0);

					cursor.moveToNext();
				}
			}
		} catch(Exception e){}
		cursor.close();



		// Indexes again follow the projection: 0 jumprate, 1 speedrate, 2 bright, 3 version.
		cursor = db.query("appinfo", new String[]{"jumprate", "speedrate", "bright", "version"}, null, null, null, null, null);

		try {

			Log.d("passone", "appinfo db count="+ cursor.getCount());

			if(cursor.getCount() != 0){
				cursor.moveToFirst();

				for (int i = 0;  i < cursor.getCount();  i++) {
					CUser.jumprate = cursor.getInt(0);
					CUser.bright = cursor.getFloat(2);
					CUser.speedrate = cursor.getFloat(1);
					str_current = cursor.getString(3);
					cursor.moveToNext();
				}

				// A blank stored version is treated as the running one, so it never triggers the
				// upgrade path.
				if(str_current == null || str_current.length() == 0) {
					str_current = Util.getVersion(IntroActivity_SNS.this);
				}

				// The row moves to the running version only after str_current has kept the old
				// value.
				ContentValues contentValues = new ContentValues();
				contentValues.put("version", Util.getVersion(IntroActivity_SNS.this));
				db.update("appinfo", contentValues, null, null);

			} else {

				// An empty table means first launch: set the first-run flags and insert a default
				// row with speed and brightness 0.
				mupfirst = true;
				isFirst = true;

				ContentValues values = new ContentValues();
				values.put("speedrate", 0);
				values.put("bright", 0);
				values.put("version", Util.getVersion(IntroActivity_SNS.this));
				str_current = Util.getVersion(IntroActivity_SNS.this);

				db.insert("appinfo", null, values);
			}
		} catch(Exception e){ }
		cursor.close();

		if (db != null) {
			db.close();
		}
	}
	
	
	/**
	 * Asks Firebase for the push token; if it is not ready, a background thread calls getToken
	 * again and discards the result, and this method reads the token once more. Only a non-null
	 * token is stored and sent to the server; a null token only logs, and any exception shows a
	 * toast.
	 */
	public void FCMRegistration_id()
	{
		FirebaseInstanceId.getInstance().getToken();
		if(FirebaseInstanceId.getInstance().getToken() != null) {
			Log.d("인트로파이어베이트 토큰값:", "token = " + FirebaseInstanceId.getInstance().getToken());
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					FirebaseInstanceId.getInstance().getToken();
				}
			}).start();
		}
		String registration_id = FirebaseInstanceId.getInstance().getToken();
		Log.i("passone", "registration id =====&nbsp; " + registration_id);
		try {
			if (registration_id != null) {
				CUser.device_token = registration_id;

				Util.debug("registration_id length="+registration_id.length());
				System.out.println("registration_id complete!!");

				db_manager = new DBmanager(context, "UserInfo.db");
				db = db_manager.getWritableDatabase();

				// Deleting before inserting keeps the device table at exactly one row.
				db.execSQL("delete from device");

				String query = "insert into device (device_token, pushchk) values('" + registration_id + "', " + CUser.pushchk + ")";
				db.execSQL(query);
				// The same token is passed for both arguments.
				_api.DeviceInfo(CUser.device_token, CUser.device_token, context, callback);
				db.close();
				Log.v("passone", "Already registered");

			} else {
				Log.i("passone", "registration id null");
			}
		}catch (Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "토큰값을 받아오는데 실패하였습니다.", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Builds a C2DM REGISTER service intent; the PendingIntent extra identifies this app and the
	 * sender extra names the sender ID.
	 */
	public void startPushService() {
		Log.d("passone", "start push");
		Intent regIntent = new Intent(
				"com.google.android.c2dm.intent.REGISTER");
		regIntent.putExtra("app",
				PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		regIntent.putExtra("sender", "YOUR_SENDER_ID");
		startService(regIntent);
	}

	/**
	 * Single entry point for every _api reply: requestCode tells which request answered, and a
	 * null responseData leads to an error message. Each branch either starts the next request,
	 * moves to another screen, or ends with an alert that closes the activity.
	 */
	@Override
	public void onResponseReceived(int requestCode, Object responseData) {

		Util.debug("Login result    :   " + responseData);

		switch (requestCode) {
			case 0:
				if(responseData != null){
					Version result = (Version) responseData;
					// A positive servercheck means maintenance: the server's notice, or a default
					// text when it is blank, is shown, and confirming it closes the activity.
					if(result.servercheck > 0)
					{
						String servermsg = result.serverstr;
						if(servermsg.length() > 0) {

						} else {
							servermsg = "서버 점검중입니다.";
						}

						Util.alert(self, "공지", servermsg, "확인", null,  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						});


					}
					else
					{
						if(result.version.trim().length() > 0){

							// Versions compare as decimal numbers, so both strings must parse as
							// one double; e.g. server 2.3 against stored 2.21 gives 2.3 > 2.21 and
							// an update prompt, while an equal or lower server version goes on to
							// GetConstList.
							double latestversion = Double.parseDouble(result.version.trim());
							double currentversion = Double.parseDouble(str_current);
							// 버전 체크
							if(latestversion > currentversion)  {
								String msg = "현재버전: " + str_current + "\n최신버전: " + result.version.trim() + "\n\n- What's New -\n"+result.newcontent;
								// 강제 업데이트가 아니면 0
								if(result.update == 0){
									Util.alert(self, "New Version", msg,"업데이트하기", "취소",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													// JSON-escaped slashes in the link become plain ones
													// before it is opened, e.g. a\/b becomes a/b.
													if(!result.link.equals(""))
														startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.link.replace("\\/", "/"))));
												}
											}, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													// Cancelling the optional update continues the
													// launch the same way as having no newer version.
													_api.GetConstList(context, callback);
												}
											});
								} else {
									// Forced update: there is no cancel button and nothing
									// requests GetConstList, so the chain stops here and the
									// button only opens the link.
									Util.alert(self, "New Version", msg,"업데이트하기", null,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													if(!result.link.equals(""))
														startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.link.replace("\\/", "/"))));
												}
											},null);
								}
							} else {
								_api.GetConstList(context, callback);
							}
						} else {
							Util.ToastMessage(self, "버전 정보 로딩 실패");
						}
					}

				} else {
					// Null reply: show the HTTP error popup; nothing further is requested.
					Util.PopupMessage(self, getResources().getString(R.string.api_http_alert));
				}
				break;

			case 1:
				if (responseData != null) {

					Login arlist = (Login) responseData;
					// Only a login value of 3 counts as success; anything else clears the saved
					// account and opens the web view logged out.
					if (arlist.login.trim().equals("3")) {

						// Session cookies are copied into the WebView before any screen opens, and
						// CUser takes the server's member number and id.
						cookieManager = CookieManager.getInstance();
						List<Cookie> cookies = hh.getCookies();
						String mem_cookies = "";

						Util.debug("mno="+CUser.mno);

						CUser.mno = arlist.mem_seq;
						CUser.userid = arlist.mem_id;

						for (Cookie cookie : cookies) {
							mem_cookies = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath() + "; domain=" + cookie.getDomain();
							Util.debug(mem_cookies);
							cookieManager.setCookie(cookie.getDomain(), mem_cookies);
							get_cookie_string = mem_cookies;

							CookieSyncManager.getInstance().sync();
						}

						// A class deep link opens its screen only when the logged-in id equals
						// sendId; otherwise the session is cleared, logged out, and the web view
						// opens instead.
						if(goMyClass){
							Intent intent;
							if(CUser.userid.equals(sendId)) {
								//내강의
								intent = new Intent(context, ClassMainActivity.class);
							} else {
								intent = new Intent(context, WebViewActivity.class);
								Util.ToastMessage(context,"로그인한 아이디와 일치하지 않습니다.");
								CUser.mno = "";
								CUser.userid = "";
								CUser.autochk = 0;
								CUser.nicname = "";
								CUser.pushchk = 0;
								get_cookie_string = "";
								logout();
							}
							startActivity(intent);
							finish();
						} else if(goSupply) {
							Intent intent;
							if(CUser.userid.equals(sendId)) {
								//보충강의
								intent = new Intent(context, ClassSuppActivity.class);
							} else {
								intent = new Intent(context, WebViewActivity.class);
								Util.ToastMessage(context,"로그인한 아이디와 일치하지 않습니다.");
								CUser.mno = "";
								CUser.userid = "";
								CUser.autochk = 0;
								CUser.nicname = "";
								CUser.pushchk = 0;
								logout();
							}
							startActivity(intent);
							finish();
						} else {
							// Plain launch: run emulator detection, then send the root-check
							// report with the user id, whose reply returns as request code 20.
							// Both detector branches send the same report.
							CookieSyncManager.getInstance().startSync();
							EmulatorDetector.with(getApplicationContext())
									.setCheckTelephony(true)
									.detect(new EmulatorDetector.OnEmulatorDetectorListener() {
										@Override
										public void onResult(final boolean isEmulator) {
											final boolean result_Emulator = isEmulator;
											runOnUiThread(new Runnable() {
												public void run() {
													if(result_Emulator) {
														CheckRootting detector = new CheckRootting(context);
														_api.LOGINAPPCHECK(CUser.userid, CUser.appkey_id, getString(R.string.app_name),
																String.valueOf(detector.detectRootManagementApps()), CheckRootting.isAnyPackageFromListInstalled_log,
																String.valueOf(detector.detectPotentiallyDangerousApps()), CheckRootting.isAnyPackageFromListInstalled_log,
																String.valueOf(detector.checkForSuBinary()), CheckRootting.checkForBinary_log,
																String.valueOf(detector.checkForBusyBoxBinary()), CheckRootting.checkForBinary_log,
																String.valueOf(detector.checkForDangerousProps()), CheckRootting.checkForDangerousProps_log,
																String.valueOf(detector.checkForRWPaths()), CheckRootting.checkForRWPaths_log,
																String.valueOf(detector.detectTestKeys()), String.valueOf(detector.checkSuExists()),
																String.valueOf(detector.checkForRootNative()), CheckRootting.checkForRootNative_log,
																String.valueOf(detector.checkForMagiskBinary()), CheckRootting.checkForBinary_log,
																String.valueOf(EmulatorDetector.CustomRootFile_result), EmulatorDetector.CustomRootFile_log,
																String.valueOf(EmulatorDetector.checkAppplayer_result),	EmulatorDetector.checkAppplayer_result_log,
																context, callback);
													} else {
														CheckRootting detector = new CheckRootting(context);
														_api.LOGINAPPCHECK(CUser.userid, CUser.appkey_id, getString(R.string.app_name),
																String.valueOf(detector.detectRootManagementApps()), CheckRootting.isAnyPackageFromListInstalled_log,
																String.valueOf(detector.detectPotentiallyDangerousApps()), CheckRootting.isAnyPackageFromListInstalled_log,
																String.valueOf(detector.checkForSuBinary()), CheckRootting.checkForBinary_log,
																String.valueOf(detector.checkForBusyBoxBinary()), CheckRootting.checkForBinary_log,
																String.valueOf(detector.checkForDangerousProps()), CheckRootting.checkForDangerousProps_log,
																String.valueOf(detector.checkForRWPaths()), CheckRootting.checkForRWPaths_log,
																String.valueOf(detector.detectTestKeys()), String.valueOf(detector.checkSuExists()),
																String.valueOf(detector.checkForRootNative()), CheckRootting.checkForRootNative_log,
																String.valueOf(detector.checkForMagiskBinary()), CheckRootting.checkForBinary_log,
																String.valueOf(EmulatorDetector.CustomRootFile_result), EmulatorDetector.CustomRootFile_log,
																String.valueOf(EmulatorDetector.checkAppplayer_result),	EmulatorDetector.checkAppplayer_result_log,
																context, callback);
													}
												}
											});
										}
									});
						}
					} else {
						//로그인실패//
						Util.ToastMessage(self, "계정정보가 변경되어 자동로그인이 해제되었습니다.");
						CUser.mno = "";
						CUser.userid = "";
						CUser.autochk = 0;
						CUser.nicname = "";
						CUser.pushchk = 0;
						logout();
						goMain();
					}
				}
				else {
					Util.PopupMessage(self, getResources().getString(R.string.api_http_alert));
					// A failed login request still opens the web view after the error popup.
					goMain();
				}

				break;

			case 19:

				// Device-report reply before login: only result OK with isroot N continues to
				// start(). A flagged device shows the server's message and code, and any failure
				// shows a retry message; both close the activity on confirm.
				if (responseData != null) {
					IntroAppcheck result = (IntroAppcheck)responseData;
					if(result.result.equals("OK")){
						if(result.isroot.equals("N")){
							start();
						} else {
							Util.alertOk(context, result.isrootmessage + "\nCODE:"+result.isrootcode,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									});
						}
					} else {
						Util.alertOk(context, " 서버와 통신이 원활하지 않습니다. 다시 시도해 주세요.",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
					}
				} else {
					Util.alertOk(context, " 서버와 통신이 원활하지 않습니다. 다시 시도해 주세요.",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
				}

				break;

			case 20:

				// Same rules as code 19, but success goes straight to goMain, because the login
				// has already happened.
				if (responseData != null) {
					LoginAppcheck result = (LoginAppcheck)responseData;
					if(result.result.equals("OK")){
						if(result.isroot.equals("N")){
							goMain();
						} else {
							Util.alertOk(context, result.isrootmessage + "\nCODE:"+result.isrootcode,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									});
						}
					} else {
						Util.alertOk(context, " 서버와 통신이 원활하지 않습니다. 다시 시도해 주세요.",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
					}
				} else {
					Util.alertOk(context, " 서버와 통신이 원활하지 않습니다. 다시 시도해 주세요.",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
				}

				break;
			case 21:
				// Loads or creates the app key and then sends the pre-login device report.
				insert_appkeyid();
				break;
		}
	}

	/**
	 * Tags crash reports with the current user, connectivity, cookie string, member number, a
	 * fixed version number and release label, device brand and model, and this class's name; the
	 * values are whatever CUser and the fields hold at the moment of the call.
	 */
	public void firebase_crashlytics()
	{

		FirebaseCrashlytics Crashlytics = FirebaseCrashlytics.getInstance();

		Crashlytics.setUserId(CUser.userid);
		Crashlytics.setCustomKey("userid", CUser.userid);
		Crashlytics.setCustomKey("WIFI_check", Util.isWifiConnected(context));
		Crashlytics.setCustomKey("Cookie", get_cookie_string);
		Crashlytics.setCustomKey("MNO", CUser.mno);
		Crashlytics.setCustomKey("Version", 221);
		Crashlytics.setCustomKey("Mode", "release");
		Crashlytics.setCustomKey("Build", Build.BRAND);
		Crashlytics.setCustomKey("Model", Build.MODEL);
		Crashlytics.setCustomKey("now_class", this.getClass().getSimpleName().trim());

	}

	/**
	 * Reads the stored app key, where the last row wins, and creates one only when none is found.
	 * It then runs emulator detection and sends INTROAPPCHECK with the root-check results, whose
	 * reply is request code 19.
	 */
	public void insert_appkeyid()
	{
		DBmanager dbManager = new DBmanager(this, "UserInfo.db");
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor cursor = db.query("appkey", new String[]{"appkeyid"}, null, null, null, null, null);
		Log.d("passone", "appkey_cursor_db count=" + cursor.getCount());

		try {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();

				for (int i = 0; i < cursor.getCount(); i++) {

					CUser.appkey_id = cursor.getString(0);

					cursor.moveToNext();

				}

			}
			//cursor 닫아주기
			cursor.close();

		} catch(Exception e){}

		if(CUser.appkey_id == null || "".equals(CUser.appkey_id))
			create_appkeyid();
		if (db != null) {
			db.close();
		}

		EmulatorDetector.with(getApplicationContext())
				.setCheckTelephony(true)
				.detect(new EmulatorDetector.OnEmulatorDetectorListener() {
					@Override
					public void onResult(final boolean isEmulator) {
						final boolean result_Emulator = isEmulator;

						runOnUiThread(new Runnable() {
							public void run() {
								// Either branch sends the same report; only the emulator branch
								// catches exceptions from the checks.
								if(result_Emulator) {
									try {
										CheckRootting detector = new CheckRootting(context);
										_api.INTROAPPCHECK(CUser.appkey_id, getString(R.string.app_name),
												String.valueOf(detector.detectRootManagementApps()), CheckRootting.isAnyPackageFromListInstalled_log,
												String.valueOf(detector.detectPotentiallyDangerousApps()), CheckRootting.isAnyPackageFromListInstalled_log,
												String.valueOf(detector.checkForSuBinary()), CheckRootting.checkForBinary_log,
												String.valueOf(detector.checkForBusyBoxBinary()), CheckRootting.checkForBinary_log,
												String.valueOf(detector.checkForDangerousProps()), CheckRootting.checkForDangerousProps_log,
												String.valueOf(detector.checkForRWPaths()), CheckRootting.checkForRWPaths_log,
												String.valueOf(detector.detectTestKeys()), String.valueOf(detector.checkSuExists()),
												String.valueOf(detector.checkForRootNative()), CheckRootting.checkForRootNative_log,
												String.valueOf(detector.checkForMagiskBinary()), CheckRootting.checkForBinary_log,
												String.valueOf(EmulatorDetector.CustomRootFile_result), EmulatorDetector.CustomRootFile_log,
												String.valueOf(EmulatorDetector.checkAppplayer_result),	EmulatorDetector.checkAppplayer_result_log,
												context, callback);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									CheckRootting detector = new CheckRootting(context);
									_api.INTROAPPCHECK(CUser.appkey_id, getString(R.string.app_name),
											String.valueOf(detector.detectRootManagementApps()), CheckRootting.isAnyPackageFromListInstalled_log,
											String.valueOf(detector.detectPotentiallyDangerousApps()), CheckRootting.isAnyPackageFromListInstalled_log,
											String.valueOf(detector.checkForSuBinary()), CheckRootting.checkForBinary_log,
											String.valueOf(detector.checkForBusyBoxBinary()), CheckRootting.checkForBinary_log,
											String.valueOf(detector.checkForDangerousProps()), CheckRootting.checkForDangerousProps_log,
											String.valueOf(detector.checkForRWPaths()), CheckRootting.checkForRWPaths_log,
											String.valueOf(detector.detectTestKeys()), String.valueOf(detector.checkSuExists()),
											String.valueOf(detector.checkForRootNative()), CheckRootting.checkForRootNative_log,
											String.valueOf(detector.checkForMagiskBinary()), CheckRootting.checkForBinary_log,
											String.valueOf(EmulatorDetector.CustomRootFile_result), EmulatorDetector.CustomRootFile_log,
											String.valueOf(EmulatorDetector.checkAppplayer_result),	EmulatorDetector.checkAppplayer_result_log,
											context, callback);
								}
							}
						});
					}
				});
	}

	/**
	 * Builds a string of len random digits. dupCd 1 allows repeats, while dupCd 2 rejects a digit
	 * already present and retries that position by stepping i back, so len must stay at most 10
	 * there. Any other dupCd returns an empty string; e.g. numberGen(4,1) can give 0472, keeping
	 * leading zeros because the result is text.
	 */
	public static String numberGen(int len, int dupCd ) {
		Random rand = new Random();
		String numStr = ""; //난수가 저장될 변수
		for(int i=0;i<len;i++) {
			//0~9 까지 난수 생성
			String ran = Integer.toString(rand.nextInt(10));

			if(dupCd==1) {
				//중복 허용시 numStr에 append
				numStr += ran;
			}
			else if(dupCd==2) {
				//중복을 허용하지 않을시 중복된 값이 있는지 검사한다
				if(!numStr.contains(ran)) {
					//중복된 값이 없으면 numStr에 append
					numStr += ran;
				}
				else {
					//생성된 난수가 중복되면 루틴을 다시 실행한다
					i-=1;
				}
			}
		}
		return numStr;
	}

	/**
	 * Forms a new key from a fixed prefix, the current time to the second as yyyyMMddHHmmss and
	 * four random digits, stores it in both fields, and inserts it into the appkey table. A
	 * failure to build or save it shows an alert that closes the activity.
	 */
	public void create_appkeyid()
	{
		try {
			CUser.appkey_id = appkey_id = "android_renvevex_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date().getTime()) + "_"+numberGen(4,1);

			DBmanager dbmanager = new DBmanager(IntroActivity_SNS.this, "UserInfo.db");
			SQLiteDatabase db = dbmanager.getWritableDatabase();
			db.execSQL("insert into appkey (appkeyid) values('" + CUser.appkey_id + "')");
			db.close();

		}catch (Exception e){
			e.printStackTrace();
			Util.alertOk(context, "Appkey 생성 또는 저장을 하지 못하였습니다. 다시 시도해 주세요.",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
	}
}
