/*
 * Shows a two-page pager of supplementary lectures and downloads, with two tab buttons kept in
 * step with the page, and hands the user back to the web view on home or back. openWebView copies
 * the cookies held by the shared HttpHelper into the WebView CookieManager before starting
 * WebViewActivity and finishing this screen. onResult handles request 7 by checking a
 * LectureProgress and launching the player through a custom-scheme intent, asking for confirmation
 * first when loginFlag is nonzero and Wi-Fi is off.
 */
package com.renvevex.ssamplusapp;

import app.model.LectureProgress;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseActivity2;
import com.renvevex.ssamplusapp.common.WebViewActivity;

import java.net.URISyntaxException;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;

import okhttp3.Cookie;

public class ClassSuppActivity extends BaseActivity2 implements PlayerMessageKeys, View.OnClickListener, ResultCallback {

	/**
	 * Pager indices. They must match the order in SuppPagerAdapter.getItem: page 0 is the lecture
	 * list and page 1 is the download list.
	 */
	public static final int TAB_FIRST = 0;
	public static final int TAB_SECOND = 1;

	ViewPager viewPager;
	Button firstTab;
	Button secondTab;
	int sessionFlag;
	int pageState;
	int loginFlag;
	int errorCode; 

	/**
	 * Returned by getCount. Any value above 2 would ask getItem for an index it answers with null.
	 */
	private int pageCount=2;

	/**
	 * Shared HTTP client state. openWebView reads its cookies so the web view keeps the same
	 * session.
	 */
	HttpHelper cookieStore = HttpHelper.getInstance();	
	
	Context appContext;
	ResultCallback resultListener;
	
	String playerUrl="";
	String playerData="";
	String siteId="";
	int loginTry;
	int lastPage;
	int hasCookies;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_supp);
		
		appContext = this;
		resultListener = this;
		
		((ImageButton)findViewById(R.id.btnHome)).setImageResource(R.drawable.selector_home);
		((TextView)findViewById(R.id.txtActionTitle)).setText("학원보충강의");
		((ImageButton)findViewById(R.id.btn_action2)).setImageResource(R.drawable.selector_option);
		((ImageButton)findViewById(R.id.btnHome)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.btn_action2)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.btn_action2)).setVisibility(View.INVISIBLE);

		viewPager = (ViewPager)findViewById(R.id.contentspager);
		viewPager.setAdapter(new SuppPagerAdapter(getSupportFragmentManager()));
		
		viewPager.setCurrentItem(TAB_FIRST);
		
		firstTab = (Button)findViewById(R.id.btnFirstTab);
		secondTab = (Button)findViewById(R.id.btnSecondTab);
		
		firstTab.setOnClickListener(this);
		secondTab.setOnClickListener(this);
		
		// Clears both tabs and then highlights only the one for the new page, so swipes and tab
		// clicks both keep the highlight right.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int idx) {
				
				firstTab.setSelected(false);
				secondTab.setSelected(false);
				
				switch (idx) {
				case TAB_FIRST:
					firstTab.setSelected(true);
					break;
					
				case TAB_SECOND:
					secondTab.setSelected(true);
					break;
					
				default:
					break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int idx, float positionOffset, int positionOffsetPixels) {
	
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// Set by hand because the page listener was registered after setCurrentItem(TAB_FIRST), so
		// it never saw the first page.
		firstTab.setSelected(true);
		
	}
	
	private class SuppPagerAdapter extends FragmentStatePagerAdapter {

		public SuppPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Fragment getItem(int idx) {
			
			new StringBuilder().append("supp=222").append(String.valueOf(idx));
			
			// Index 0 builds a SuppLectureFragment and index 1 a SuppDownloadFragment. Any other
			// index returns null.
			switch (idx) {
				case 0:	
					return new SuppLectureFragment();
					
				case 1:	
					return new SuppDownloadFragment();
					
				}
				return null;
		}
		
	}
	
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
			
			playUrl.appendQueryParameter("info-url", System.getProperty("ssamplus.site", "http://mtong.player.example/") + "mobile/kg/test/info_url.php");
		}
		else
		{
			playUrl.appendQueryParameter("info-url", System.getProperty("ssamplus.site", "http://m.player.example/") + "mobile/kg/test/info_url.php");
		}
		
		try {
			 
			intent = Intent.parseUri(playUrl.toString(), Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra("com.android.browser.application_id", getApplication().getPackageName());
			// Limits intent resolution to this app's own package, so only its own handler for the
			// player scheme can receive it. A missing handler is only logged.
			intent.setPackage(getApplication().getPackageName());
	
			startActivity(intent);
			
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each cookie is rewritten as "name=value; path=...; domain=..." and stored under its own
	 * domain. Flushing makes the copies persist before WebViewActivity starts, and finish()
	 * removes this screen from the back stack.
	 */
	public void openWebView() {
		List<Cookie> cookies;
		String cookieString;
		
		cookieManager = CookieManager.getInstance();

		cookies = cookieStore.getCookies();
		
		AppUtils.log("uid="+AppConfig.userId);
		
		for( Cookie cookie : cookies)
		{
			cookieString = cookie.name() +
			"=" +
			cookie.value() + 
			"; path=" + cookie.path() +
			"; domain=" + cookie.domain();
		
			// only the cookie name is logged, never its value
			AppUtils.log("s"+cookie.name());
			
			cookieManager.setCookie(cookie.domain(), cookieString);
			CookieManager.getInstance().flush();
			
		}
		
		CookieManager.getInstance().flush();
		
		Intent intent = new Intent(this, WebViewActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void showOptions(){
	}
	
	/**
	 * Replaces the default back behaviour: instead of just closing, back returns to the web view
	 * the same way the home button does.
	 */
	@Override
	public void onBackPressed() {
		
		openWebView();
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
					if( loginFlag == 0 ) {
						
					} else {
						if( !AppUtils.isWifiConnected(this) ) {
								AppUtils.showConfirmDialog(this, 
										getString(R.string.msg_confirm), 
										getString(R.string.str_dialog_confirm_play), 
										"확인", 
										"취소", 
										new DialogInterface.OnClickListener() {
								
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
												openPlayer();
											}
										}, 
										new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							return;
						}	
					}
						
					openPlayer();
					
				} else {
					AppUtils.showMessage(this, item.lectureMessage);
				}
			} else {
				AppUtils.showError(this, getResources().getString(R.string.msg_dialog_error_view_lecture));
			}
			
			break;
			
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_action2:
				showOptions();
				break;		
			case R.id.btnHome:
				openWebView();
				break;
			case R.id.btnFirstTab : 
				viewPager.setCurrentItem(TAB_FIRST);
				break;
			case R.id.btnSecondTab : 
				viewPager.setCurrentItem(TAB_SECOND);
				break;
		}
	}
	
	@Override
	protected void onResume() {
	    // User data is reloaded on every resume, before the base class resume runs.
	    loadUserData();
	    super.onResume();
	}
	
	
}
