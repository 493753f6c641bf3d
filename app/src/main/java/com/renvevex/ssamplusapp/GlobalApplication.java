package com.renvevex.ssamplusapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.kakao.auth.KakaoSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.zoneplayer.data.DecoderMode;
import kr.ixtevio.lib.zoneplayer.data.DecoderType;
import kr.ixtevio.lib.zoneplayer.data.DecoderVersionMatching;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentsDatabase2;
import kr.ixtevio.lib.zoneplayer.gui.download.LMSDBHelper;
import kr.ixtevio.lib.zoneplayer.util.BitmapCache;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.StringUtil;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Application entry point. It sets the static context, applies a saved locale, opens the player's
 * download stores, starts the local DRM HTTP server and loads decoder modes from XML.
 */
public class GlobalApplication extends Application {
    public static final int REQ_CODE_OVERLAY_PERMISSION = 9999; // 권한설정 창용

    public static final String SLEEP_INTENT = "kr.ixtevio.lib.zoneplayer.SleepIntent";
    private static GlobalApplication instance;
    private static volatile GlobalApplication appInstance = null;

    public static Context context;
    public static int mZoneHttpDPort;
    public static boolean mZoneHttpDStart;

    private static volatile Activity currentActivity = null;

    public static GlobalApplication getInstance() {
        return instance;
    }
    public static GlobalApplication getGlobalApplicationContext() {
        return appInstance;
    }
    public static Activity getCurrentActivity()
    {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity)
    {
        GlobalApplication.currentActivity = currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These are set first, because the static context below and the static getters read
        // instance.
        instance = this;
        appInstance = this;

        // The guard keeps the Kakao SDK from being initialized twice.
        if(KakaoSDK.getAdapter() == null)
            KakaoSDK.init(new KakaoSDKAdapter());

        context = GlobalApplication.instance.getApplicationContext();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string means no saved choice, so the system locale is kept.
        String locale = preferences.getString("set_locale", "");
        if (!locale.equals("")) {
            Locale l;
            // "zh-TW" gives traditional Chinese and any other "zh…" gives China. "bn" or "bn-BD"
            // gives bn_IN. "fr-CA" keeps only "fr" and drops the region.
            if (locale.equals("zh-TW"))
                l = Locale.TRADITIONAL_CHINESE;
            else if (locale.startsWith("zh"))
                l = Locale.CHINA;
            else if (locale.equals("pt-BR"))
                l = new Locale("pt", "BR");
            else if(locale.equals("bn-IN") || locale.startsWith("bn"))
                l = new Locale("bn", "IN");
            else {
                String language;
                if(locale.contains("-")) {
                    language = locale.substring(0, locale.indexOf('-'));
                }
                else {
                    language = locale;
                }
                l = new Locale(language);
            }
            Locale.setDefault(l);
            Configuration config = new Configuration();
            config.locale = l;
            // The locale is applied to the base context before the stores and decoder names below
            // load, so resources read later use the chosen locale.
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        ContentFileManager.getInstance(this);
        ContentsDatabase2.getInstance(this);
        LMSDBHelper.with(this);

        // On a fresh process the flag is still false here, so the server is started. The port is
        // valid only when this is true.
        mZoneHttpDStart = startZoneHttpD();

        // This must run after context is set, because loadConfiguration passes it to
        // ConfigurationManager.
        loadConfiguration();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // After this, getInstance, getContext and getAppResources return null, but appInstance is
        // not cleared.
        instance = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        BitmapCache.getInstance(this.getApplicationContext()).clear();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run in attachBaseContext, before any class from a secondary dex is loaded.
        MultiDex.install(this);
    }

    public static Context getContext() {
        return instance;
    }
    public static Resources getAppResources() {
        if(instance == null) return null;
        return instance.getResources();
    }

    private boolean startZoneHttpD() {
        // A server that has already started is not started again.
        if(mZoneHttpDStart) return true;

        LibZoneDRM libZoneDRM = new LibZoneDRM(getApplicationContext());
        int ret = libZoneDRM.startHttpd("/");
        // 0 means success. Any other value is shown in a toast, and the port keeps its previous
        // value.
        if(ret == 0) {
            mZoneHttpDPort = libZoneDRM.getPort();
            return true;
        } else {
            Lib.toaster(getApplicationContext(), "ZoneHttpD 시작 오류: " + ret);
            return false;
        }
    }

    private void destroyZoneHttpD() {
        if(!mZoneHttpDStart) return;

        LibZoneDRM libZoneDRM = new LibZoneDRM(getApplicationContext());
        libZoneDRM.stopHttpd();
        mZoneHttpDStart = false;
    }

    // xml에서 구성 데이터를 읽어온다.
    private void loadConfiguration() {
        XmlResourceParser xpp = getResources().getXml(R.xml.mode_decoder);

        decoderMode = new DecoderMode();
        try {
        	int typeIndex = 0;
        	int typeCode = 0;
            ArrayList<DecoderVersionMatching> listTemp = new ArrayList<DecoderVersionMatching>();
        	// Starting at -1 matches no case, so the first next() call begins the walk.
        	for( int eventType = -1; eventType != XmlResourceParser.END_DOCUMENT; eventType = xpp.next()) {
        		switch (eventType) {
				case XmlResourceParser.START_TAG:
					String xmlName = xpp.getName();
					// An attribute that is missing or not an integer leaves the field at its
					// default, since parseInt throws NumberFormatException for null too.
					if(StringUtil.equals(xmlName, "mode")) {
						try {
							decoderMode.version = Integer.parseInt(xpp.getAttributeValue(null, "version"));
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
						try {
							decoderMode.defaultValue = Integer.parseInt(xpp.getAttributeValue(null, "default-value"));
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
					}
					else if(StringUtil.equals(xmlName, "type")) {
						DecoderType decoderType = new DecoderType();
						try {
							decoderType.code = Integer.parseInt(xpp.getAttributeValue(null, "code"));
							// typeCode counts the codes parsed so far, and a bad code falls back
							// to that count. For example, codes "0", "1", then "x" give 2.
							typeCode++;
						} catch(NumberFormatException e) {
							e.printStackTrace();
							decoderType.code = typeCode;
						}
						decoderType.name = xpp.getAttributeValue(null, "name");
						decoderType.description = xpp.getAttributeValue(null, "description");
                        decoderMode.listDecoderType.add(decoderType);
					}
					else if(StringUtil.equals(xmlName, "matching")) {
						DecoderVersionMatching matching = new DecoderVersionMatching();
						
						try {
							matching.version = Integer.parseInt(xpp.getAttributeValue(null, "version"));
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
						try {
							matching.code = Integer.parseInt(xpp.getAttributeValue(null, "code"));
						} catch(Exception e) {
							e.printStackTrace();
						}
                        listTemp.add(matching);
					}
					break;
				case XmlResourceParser.END_TAG:
					// Each closing version-matching block is given to the next type in document
					// order. These blocks must therefore follow the type elements one for one, and
					// an extra block throws IndexOutOfBoundsException.
					if(StringUtil.equals(xpp.getName(), "version-matching")) {
						DecoderType decoderType = decoderMode.listDecoderType.get(typeIndex);
						decoderType.listVersionMatching = new ArrayList<DecoderVersionMatching>(listTemp);
						listTemp.clear();
						typeIndex++;
					}
					break;
				}
        	}
        } catch (XmlPullParserException e) {
        	 e.printStackTrace();
        } catch (IOException e) {
        	 e.printStackTrace();
        }
        
        int prevVersion = ConfigurationManager.getModeVersion(context);
        // This runs once per newer XML version. The stored mode is remapped to the type whose
        // matching code equals it, then the new version is saved.
        if(decoderMode.version > prevVersion) { // version upgraded
            if(ConfigurationManager.alreadyDecoderMode(context)){
                int currentType = ConfigurationManager.getDecoderMode(context);
                for(DecoderType decoderType : decoderMode.listDecoderType) {
                    for(DecoderVersionMatching matching : decoderType.listVersionMatching) {
                        if(currentType == matching.code) {
                            ConfigurationManager.setDecoderMode(context, decoderType.code);
                            // This exits only the inner loop, so if several types list the same
                            // code, the last one wins.
                            break;
                        }
                    }
                }
            }

            ConfigurationManager.setModeVersion(context, decoderMode.version);
        }
        
        // The names line up by index with listDecoderType.
        decoderModeName = new String[decoderMode.listDecoderType.size()];
        for(int i = 0; i < decoderMode.listDecoderType.size(); i++) {
            decoderModeName[i] = decoderMode.listDecoderType.get(i).name;
        }
    }

	// 현재 어플리케이션 실행 상태 관리
	private AppStatus mAppStatus = AppStatus.FOREGROUND;
	
	public enum AppStatus {
		BACKGROUND, // app is background
        RETURNED_TO_FOREGROUND, // app returned to foreground(or first launch)
        FOREGROUND, // app is foreground
		
		MEMORY_OUT
	}
	
	/**
	 * This uses the same counting as ForegroundCheck, but writes the outer application's
	 * mAppStatus.
	 */
	public class CActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
		
	    private int running = 0;
	    
	    @Override
	    public void onActivityCreated(Activity activity, Bundle bundle) {
	        Log.e("qwer123456", "APP onActivityCreated === " + activity.getClass().getCanonicalName());
	    }

	    @Override
	    public void onActivityStarted(Activity activity) {
	        Log.e("qwer123456", "APP onActivityStarted === " + activity.getClass().getCanonicalName());
	        running++;
	        if(running == 1) {
	        	mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
	        } else if(running > 1) {
	        	mAppStatus = AppStatus.FOREGROUND;
	        }
	    }

	    @Override
	    public void onActivityResumed(Activity activity) {
	        Log.e("qwer123456", "APP onActivityResumed ===" + activity.getClass().getCanonicalName());
	    }

	    @Override
	    public void onActivityPaused(Activity activity) {
	        Log.e("qwer123456", "APP onActivityPaused ===" + activity.getClass().getCanonicalName());
	    }

	    @Override
	    public void onActivityStopped(Activity activity) {
	        Log.e("qwer123456", "APP onActivityStopped === " + activity.getClass().getCanonicalName());
	        running--;
	        if(running == 0) {
	        	mAppStatus = AppStatus.BACKGROUND;
	        }
	    }

	    @Override
	    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	        Log.e("qwer123456", "APP onActivitySaveInstanceState ===" + activity.getClass().getCanonicalName());
	    }

	    @Override
	    public void onActivityDestroyed(Activity activity) {
	        Log.e("qwer123456", "APP onActivityDestroyed === " + activity.getClass().getCanonicalName());
	        mAppStatus = AppStatus.MEMORY_OUT;
	    }
	}

	public AppStatus getAppStatus() {
		return mAppStatus;
	}
    
    public static String[] decoderModeName;
	public static DecoderMode decoderMode;
}
