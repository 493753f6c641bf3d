/*
 * Routes the WebView's page navigation: external links and phone numbers go to other apps, login,
 * player and supplement pages open native activities, and a logout page clears cookies, the stored
 * user row and CUser before reloading the main page. While pages load, one static wait dialog
 * shared by every instance is shown in onPageStarted and dismissed in onPageFinished. Arrow and
 * back keys step through history, and the static forceLogout uses the application context saved by
 * the latest constructor.
 */
package com.renvevex.ssamplusapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kakao.auth.KakaoSDK;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.nhn.android.naverlogin.OAuthLogin;
import com.renvevex.ssamplusapp.KakaoSDKAdapter;
import com.renvevex.ssamplusapp.LoginActivity;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.adapter.DBmanager;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.WaitDialog;
import com.renvevex.ssamplusapp.zoonplayer.ZoonPlayerMainActivity;
import com.renvevex.ssamplusapp.zoonplayer.ZoonPlayerSuppMainActivity;

public class CustomWebViewClient extends WebViewClient {
	/**
	 * Request code for the LoginActivity that the login, player and supplement branches start for
	 * result.
	 */
	public static final int JOINCALLBACKURL = 8001;
	protected static WaitDialog progressDialog;
	/**
	 * The context of the activity that built this client.
	 */
	private Context context;
	/**
	 * Application context from the most recently built client, used by forceLogout.
	 */
	private static Context appContext;
	CookieManager cookieManager;
	HttpHelper hh = new HttpHelper();
	/**
	 * Set once any handled URL contains "join" and cleared after the login page is reached, so the
	 * join screen can be closed first.
	 */
	boolean isJoinWeb = false;
	
	public CustomWebViewClient(Context context) {
		this.context = context;
		// Saved in a static field so that forceLogout, which has no instance, can pass it to the
		// logout call.
		appContext = context.getApplicationContext();
	}

	/* 
	 * 주어진 URL을 앱에서 직접 처리한다.
	 * 항상 true를 반환하여 WebView의 기본 로딩을 막는다.
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {	
		Util.debug("shouldOverride111:" + url);
		Log.d("thispage","현재URL:" + url);

		// A blob URL is loaded here and still passes through the checks below.
		if(url.contains("blob:")){
			view.loadUrl(url);
		}
		if(url.contains("youtu.be")||url.contains("www.youtube.com")||url.contains("m.youtube.com")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		}else if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		}
		else if (url.startsWith("intent:kakaolink:")) {
			Util.goKakaoTalk(context, url);
		}		
		else{
			if(url.contains("join"))isJoinWeb=true;
			if(url.contains("login.asp")){
			
				// When a join page was seen, the join WebViewActivity is finished before the login
				// screen opens.
				if(isJoinWeb && context.getClass().toString().contains("WebViewActivity")){
					((WebViewActivity)context).finish();
				}
	
				Intent intent = new Intent(context, LoginActivity.class);
				((WebViewActivity)context).startActivityForResult(intent, JOINCALLBACKURL);
				isJoinWeb=false;
			}
			else if(url.contains("logout_proc.asp")){
				// Logout runs in this order: end the Kakao session when CUser.use_sns is 1, clear
				// both cookie stores, blank the user fields, delete every userinfo row, then
				// reload the main page for the current server.
				final int use_sns_t = CUser.use_sns;
				if(use_sns_t == 1){
					KakaoLogout();	
				}
				
				DBmanager dbmanager = null;
				SQLiteDatabase db = null;
				dbmanager = new DBmanager(context, Constants.DATABASE_NAME);
				db = dbmanager.getReadableDatabase();
				hh.clearCookie();
				CookieManager.getInstance().removeAllCookie();
				CUser.mno = "";
				CUser.userid = "";
				CUser.username = "";
				db.execSQL("delete from userinfo");
				if( db != null ) db.close();
				if ( CUser.test_mode == 0 ){
					
					view.loadUrl(Constants.mainUrl_test);
				} else {
					view.loadUrl(Constants.mainUrl);
				}
			
			}else if(url.contains("vod.asp")){		
				// An empty mno means nobody is signed in, so the login screen opens instead of the
				// player.
				if(CUser.mno.length() > 0){
					context.startActivity(new Intent(context, ZoonPlayerMainActivity.class));
					((Activity)context).finish();
				}else{
					Intent intent = new Intent(context, LoginActivity.class);
					((WebViewActivity)context).startActivityForResult(intent, JOINCALLBACKURL);
					
				};
			}else if(url.contains("http://blog.naver.com/learnapp_blog") || url.contains("http://www.learnapp.example")|| url.contains("facebook.com") ){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);
			}else if(url.contains("supplement_list.asp")){
				if(CUser.mno.length() > 0){
					context.startActivity(new Intent(context, ZoonPlayerSuppMainActivity.class));
					((Activity)context).finish();
				}else{
					Intent intent = new Intent(context, LoginActivity.class);
					((WebViewActivity)context).startActivityForResult(intent, JOINCALLBACKURL);
					
				}
			}else if(url.contains("?")){
				view.loadUrl(url);
			}else if(url.contains("prof_list.asp#")){
				String loadUrl="";
				loadUrl = url.substring(url.indexOf("http"), url.indexOf("#"));
				loadUrl += url.substring(url.indexOf("#"));
				
				view.loadUrl(loadUrl);
			}else{
				view.loadUrl(url);
						
			}
		}
		// Returning true in every case stops the WebView from loading the URL itself, so it shows
		// only the pages passed to loadUrl above.
		return true;
	}
	
	/**
	 * 페이지 로딩이 시작되면 대기 다이얼로그를 띄운다.
	 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {		
		try {
			Util.debug("onPageStarted:" + url);
			// A dialog is created only when none exists, because the field is static and shared by
			// every client; any exception is ignored.
			if (progressDialog == null)
				progressDialog = WaitDialog.show(context,
						"", "", true, true, null);
		} catch (Exception e) {
		}
		super.onPageStarted(view, url, favicon);
	}
	
	/**
	 * 주어진 URL을 로딩한 후 수행한다.
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		view.copyBackForwardList();
		try {
			if (progressDialog != null)
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					// Cleared so the next page start creates a dialog. A dialog that exists but is
					// not showing stays in the field, and then no new one appears.
					progressDialog = null;
				}
			
			// A finished page whose URL ends in .mp4 is handed to another app as video/mp4.
			if(url.endsWith(".mp4")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/mp4");
				context.startActivity(intent);
			}
		} catch (Exception e) {}
		
        // Flushes WebView cookies to storage after each page.
        CookieSyncManager.getInstance().sync();
	}

	/**
	 * 에러가 발생했을 경우 안내 메시지를 보여준다.
	 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
	 */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	Util.ToastMessage(context, context.getResources().getString(R.string.api_http_alert));
    }
	
	/**
	 * 좌우버튼을 눌렀을 경우 앞, 뒤로 이동하고, 뒤로가기 버튼을 눌렀을 경우 뒤로 이동한다.
	 * @see android.webkit.WebViewClient#shouldOverrideKeyEvent(android.webkit.WebView,android.view.KeyEvent)
	 * */
    @Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		int keyCode = event.getKeyCode();
		
		// Left and right move back and forward when history allows. Any other case returns false
		// so the WebView handles the key.
		if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT )
		{
			if(view.canGoBack())
			{
				view.goBack();
				return true;
			}
		}
		else if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT )
		{
			if(view.canGoForward())
			{
				view.goForward();
				return true;
			}
		}
		else if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			if(view.canGoBack())
			{
				Util.debug("back");
				view.goBack();
				return true;				
			}
		}
		return false;
	}
	
	private void KakaoLogout()
	{
		// Registers an adapter only if none is set, before requesting logout.
		if (KakaoSDK.getAdapter() == null) {
			KakaoSDK.init(new KakaoSDKAdapter());
		}
		
	   UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
           @Override
           public void onCompleteLogout() {
           	Log.i("KAKAO_API", "로그아웃 완료");
           }
       });
	}
	private static OAuthLogin mOAuthLoginInstance;
	 /**
	  * Starts a thread that logs out of the Naver login and deletes its token, using appContext,
	  * which stays null until a client has been constructed.
	  */
	 public static void forceLogout() { // 네이버 로그아웃으로 로그인 풀림! 주의

	        new Thread(new Runnable() {
	            @Override
	            public void run() {

	                mOAuthLoginInstance = OAuthLogin.getInstance();
	                mOAuthLoginInstance.logoutAndDeleteToken(appContext);
	            }
	        }).start();

	    }

}
