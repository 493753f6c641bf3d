/*
 * Decides for the app's WebView how each link is handled: some open in outside apps, some start
 * native screens, and the rest load in the same view. shouldOverrideUrlLoading checks the URL
 * against patterns in a fixed order, and the first match wins. The joinInProgress flag carries
 * state between calls, so a sign-up page seen earlier changes what a later login link does. Logout
 * clears cookies, the stored user row and the AppConfig user fields, then restarts the app.
 * onPageFinished hands .mp4 links to an outside player and saves cookies to storage.
 */
package com.renvevex.ssamplusapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvevex.ssamplusapp.LoginActivity;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.LoadingDialog;
import com.renvevex.ssamplusapp.zoonplayer.ZoonPlayerMainActivity;
import com.renvevex.ssamplusapp.zoonplayer.ZoonPlayerSuppMainActivity;

public class WebViewUrlClient extends WebViewClient{
    /**
     * Used to start activities; several branches cast it to Activity or WebViewActivity, so it
     * must be the hosting activity.
     */
    private Context context;
    protected static LoadingDialog progressDialog;


    CookieManager cookieManager;

    HttpHelper sessionManager = HttpHelper.getInstance();

    /**
     * Request code for the login screen started from the VOD and supplement branches; the hosting
     * activity gets the result under this code.
     */
    public static final int REQUEST_CODE_LOGIN = 8001;
	public static final int REQUEST_CODE_ALT = 8011; 
	
	/**
	 * Set when a URL containing "join" passes through and cleared after the next login.asp link is
	 * handled.
	 */
	boolean joinInProgress = false;

    public WebViewUrlClient(Context c){
        this.context = c;
    }
 
    
    public static void startEmptyThread(){
		Thread thread = new Thread(new Runnable() {
		    @Override
		    public void run() {
		    }
		});
		thread.start();
	}
    
    
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        try {
            AppUtils.log("CustomWebViewClient --- onPageStarted:" + url);
            AppUtils.log("CustomWebViewClient --- progressDialog:" + progressDialog);
        } catch (Exception e) {
            AppUtils.log("CustomWebViewClient --- onPageStarted:error:" + e);
        }
    }



    private void resetState(){
    }



    /**
     * Always returns true, so the WebView never loads a URL by itself; every page that stays in
     * the view is loaded here through webView.loadUrl.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {		

        AppUtils.log("shouldOverride111:"+url);
		

        new StringBuilder().append("현재URL:").append(url);
		// Blob URLs are loaded directly, then still go through the checks below.
		if(url.contains("blob:")){


			webView.loadUrl(url);
		}


        if(url.contains("youtu.be") || url.contains("www.youtube.com") || url.contains("m.youtube.com")){
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
            context.startActivity(viewIntent);
        }
        else if (url.startsWith("tel:")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
        }
        else if(url.startsWith("intent:kakaolink:")){
            AppUtils.handleKakaoLink(context, url);
        }
        else if (url.startsWith("intent:")) {

            try {

                // Intent URIs are parsed; component and selector are then cleared so the intent
                // resolves only by its action, data and package, and it gets the browsable
                // category.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                // If the target package has a launcher entry it is started; if not, its store page
                // opens through a market: URI.
                if (context.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {

                    context.startActivity(intent);

                } else {

                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id="+intent.getPackage()));
                    context.startActivity(marketIntent);

                }

                // Any exception in this branch, such as a URI that will not parse, is printed and
                // control falls to the final return true.
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
			
			
			
            // This check runs before the login check on purpose, so a URL containing both "join"
            // and "login.asp" already counts as a sign-up flow.
            if(url.contains("join")){
                new StringBuilder().append("join = ").append(joinInProgress);
                new StringBuilder().append("join url = ").append(url);
                joinInProgress = true;
            }
        	
			
			
			
			if(url.contains("login.asp")){
				
                new StringBuilder().append("login.asp = ").append(joinInProgress);
                // When coming from a sign-up flow, the current WebViewActivity is finished first
                // so that the login screen replaces it.
                if(joinInProgress){
                    if(context.getClass().toString().contains("WebViewActivity")){
                        new StringBuilder().append("finish:").append(url);
                        ((WebViewActivity)context).finish();
                    }
                }

                Intent intent = new Intent(context, LoginActivity.class);

                ((Activity)context).startActivity(intent);

                joinInProgress = false;
				
			}
			
			
			else if(url.contains("logout_proc.asp")){
                if(AppConfig.loginMode == 1){
                    resetState();
                }
                // Logout wipes the session in both places: the HttpHelper cookie store and the
                // WebView CookieManager, which is flushed so the removal is written to disk.
                DatabaseHelper mDatabaseHelper =
                        new DatabaseHelper(context,"UserInfo.db");
                SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

                sessionManager.clearCookies();
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();


                AppConfig.userId = "";
                AppConfig.nickname = "";
                AppConfig.userToken = "";

                // Removes every stored row from the userinfo table, so the login is not restored
                // on the next start.
                db.execSQL("delete from "+"userinfo");
                db.close();

                // serverType 0 selects mtongHomeUrl; any other value selects mobileHomeUrl.
                if(AppConfig.serverType==0)
                    webView.loadUrl(AppConfig2.mtongHomeUrl);
                else
                    webView.loadUrl(AppConfig2.mobileHomeUrl);

                AppUtils.restartApp(context);
            }
			else if(url.contains("vod.asp")){
                  // A user counts as logged in when AppConfig.userId is not empty; otherwise the
                  // login screen is opened for a result.
                  if(AppConfig.userId.length() > 0){

                    ((Activity)context).startActivity(new Intent(context, ZoonPlayerMainActivity.class));
                }else{
                    Intent intent = new Intent(context, LoginActivity.class);
                    ((Activity)context).startActivityForResult(intent, REQUEST_CODE_LOGIN);
                }
			}
			
			else if (url.contains("http://blog.naver.com/sampleblog") ||
                     url.contains("http://www.learnsite.example") ||
				 	 url.contains("https://www.learnsite.example")||
				     url.contains("facebook.com")) {

			    Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                        	Uri.parse(url));
                context.startActivity(viewIntent);
			}
			else if(url.contains("supplement_list.asp")) {

			    // Here the login screen is started through a cast to WebViewActivity, so this
			    // branch needs that activity as the context.
			    if (AppConfig.userId.length() > 0 ) {
			    	Intent intent = new Intent(context, ZoonPlayerSuppMainActivity.class);
			    	context.startActivity(intent);
                }else {
					Intent intent = new Intent(context, LoginActivity.class);
			    	((WebViewActivity)context).startActivityForResult(intent, REQUEST_CODE_LOGIN);
                }
            }
			else{
				if(url.contains("?")){
					webView.loadUrl(url);

                }
				else if(url.contains("prof_list.asp#")){
					url = url.substring(url.indexOf("http"), url.indexOf("#")) + url.substring(url.indexOf("#"));;
					webView.loadUrl(url);
				}
				else{
					webView.loadUrl(url);
				}
			}	
        }
        return true;
    }

	


	
	
    /**
     * This older overload shows the same server-error message for every error, whatever the code
     * or the URL.
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        AppUtils.showMessage(context, context.getResources().getString(R.string.text_messge_server_error));
    }
    
    
    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);

        webView.copyBackForwardList();


        try {

            AppUtils.log("CustomWebViewClient1 --- onPageFinished:" + url);
            AppUtils.log("CustomWebViewClient1 --- onPageFinished: progressDialog=" + progressDialog);

            // Once a page ends in .mp4 it is passed to an outside video player as video/mp4;
            // exceptions, such as no app being able to play it, are ignored.
            if (url.endsWith(".mp4")) {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                urlIntent.setDataAndType(Uri.parse(url), "video/mp4");
                context.startActivity(urlIntent);
            }

        } catch (Exception e) {
        }

        // Writes the cookies held in memory to storage after each page, so the session survives if
        // the app is killed.
        CookieManager.getInstance().flush();


    }

}
