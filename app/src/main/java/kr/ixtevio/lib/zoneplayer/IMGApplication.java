/*
 * Sets up process-wide state when the app starts. onCreate stores the instance and application
 * context in static fields first, then applies any saved locale preference to the base resources,
 * and creates the content file manager, contents database and LMS helper. It then starts the
 * LibZoneDRM local HTTP server and parses the decoder-mode XML resource into static fields.
 * onTerminate stops the server only if the started flag is set, and onLowMemory empties the bitmap
 * cache.
 */
package kr.ixtevio.lib.zoneplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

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

public class IMGApplication extends Application {
	/**
	 * Holds the name of each decoder type at the same index as decoderMode.listDecoderType; it is
	 * filled at the end of loadConfiguration.
	 */
	public static String[] decoderModeName;
	private static IMGApplication instance;
	/**
	 * Application context saved in onCreate; loadConfiguration reads it, so it must be assigned
	 * before that call.
	 */
	public static Context context;
	public static final int REQ_CODE_OVERLAY_PERMISSION = 9999;
	public static final String SLEEP_INTENT = "kr.ixtevio.lib.zoneplayer.SleepIntent";
	
	/**
	 * Replaced with a new object on every loadConfiguration call.
	 */
	public static DecoderMode decoderMode;
	
	// LibZoneDRM
	public static int mZoneHttpDPort;
	/**
	 * Set from startZoneHttpD's result and cleared by destroyZoneHttpD, so a repeated start or
	 * stop does nothing.
	 */
	public static boolean mZoneHttpDStart;
	
	@Override  
	public void onCreate() {
		super.onCreate();
		// Set before any other step, so the static getters return a value from here on.
		instance = this;
		context = getApplicationContext();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty stored value means no override, and the system locale is left as it is.
		String desiredLanguage = prefs.getString("set_locale", "");
		if(!desiredLanguage.equals(""))
		{	
			Locale locale = null;
			// The exact "zh-TW" test must come before the "zh" prefix test, or Taiwan would fall
			// into Locale.CHINA.
			if(desiredLanguage.equals("zh-TW")) // 대만
				locale = Locale.TRADITIONAL_CHINESE;
			else if(desiredLanguage.startsWith("zh")) // 중국
				locale = Locale.CHINA;
			else if(desiredLanguage.equals("pt-BR")) // 브라질
				locale=new Locale("pt","BR");
			else if(desiredLanguage.equals("bn-IN") || desiredLanguage.startsWith("bn")) // 벵가라
				locale=new Locale("bn","IN");
			else 
			{
				if(desiredLanguage.contains("-"))
					desiredLanguage = desiredLanguage.substring(0, desiredLanguage.indexOf('-')); // en-US -> "en"로 파싱하는 코드
				// A tag without a dash, such as "ko", is used unchanged as the language.
				locale = new Locale(desiredLanguage);
			}
			// Changes both the JVM default locale and the configuration of the base context's
			// resources.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale ;
	
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		// Called with the application object before the server starts, so these components exist
		// before any screen opens.
		ContentFileManager.getInstance(this);
		ContentsDatabase2.getInstance(this);
		LMSDBHelper.with(this);
		
		// The result is stored in the flag that destroyZoneHttpD checks later.
		mZoneHttpDStart = startZoneHttpD();
		loadConfiguration();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		destroyZoneHttpD();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		BitmapCache.getInstance(getApplicationContext()).clear();
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext because it must run before onCreate loads classes from
		// secondary dex files.
		MultiDex.install(this);
	}
	
	/**
	 * Returns null before onCreate has run.
	 */
	public static Context getContext() {
		return instance;
	}
	
	public static Resources getAppResources() {
		if(instance == null)
			return null;
		
		return instance.getResources();
	}
	
	/**
	 * A return value of 0 from startHttpd counts as success and stores the port. Any other value
	 * shows a toast with that code and returns false, leaving mZoneHttpDPort unchanged.
	 */
	private boolean startZoneHttpD() {
		if(mZoneHttpDStart)
			return true;
		
	    LibZoneDRM zoneDrm = new LibZoneDRM(getApplicationContext());
		int ret = zoneDrm.startHttpd("/");
		if(ret == 0)
		{
			mZoneHttpDPort = zoneDrm.getPort();
			return true;
		}
		else
		{
			Lib.toaster(getApplicationContext(), "ZoneHttpD 시작 오류: " + ret);
			return false;
		}
	}
	
	/**
	 * Stops the server through a new LibZoneDRM instance.
	 */
	private void destroyZoneHttpD() {
		if(mZoneHttpDStart)
		{
		    LibZoneDRM zoneDrm = new LibZoneDRM(getApplicationContext());
			zoneDrm.stopHttpd();
			mZoneHttpDStart = false;
		}
	}
	
    /**
     * Builds decoderMode from the mode_decoder XML. Each "type" element adds a DecoderType in
     * document order. "matching" elements are collected until a closing "version-matching" tag,
     * which attaches them to the next type in order. It then migrates the stored decoder choice if
     * the XML version is newer.
     */
    private void loadConfiguration()// 디코더 모드 때문에
    {
		XmlResourceParser xmlPullParser = getResources().getXml(R.xml.mode_decoder);

		decoderMode = new DecoderMode();
		
		try 
		{
	        // -1 is not a parser event, so the first pass through the switch does nothing and just
	        // advances the parser.
	        int eventType = -1 ;
	        
	        // Counts types whose code parsed. A type with a missing or bad code takes this count:
	        // codes "0", "1", then "x" give the third type code 2.
	        int codeTemp = 0;
	        int typeIndex = 0;
	        ArrayList<DecoderVersionMatching> listVersionMatchingTemp = new ArrayList<DecoderVersionMatching>();
	        
	        // 반복문, XML의 끝 (END_DOCUMENT) 에 도달할 때까지 반복한다.
	        while (eventType != XmlResourceParser.END_DOCUMENT)
	        {
	        	switch(eventType)
	        	{
		            // 현재 START_TAG의 이름을 얻어온다.
		            case XmlResourceParser.START_TAG:
		            	String start_name = xmlPullParser.getName();
						if(StringUtil.equals(start_name, "mode"))
						{
							try 
							{
								// A missing attribute makes parseInt(null) throw
								// NumberFormatException, which leaves the field unchanged.
								decoderMode.version = Integer.parseInt(xmlPullParser.getAttributeValue(null, "version"));
							}
							catch (NumberFormatException e) 
							{
								e.printStackTrace();
							}
							try 
							{
								decoderMode.defaultValue = Integer.parseInt(xmlPullParser.getAttributeValue(null, "default-value"));
							}
							catch (NumberFormatException e) 
							{
								e.printStackTrace();
							}
						}
						else if(StringUtil.equals(start_name, "type"))
						{
							DecoderType decoderType = new DecoderType();
							try 
							{
								decoderType.code = Integer.parseInt(xmlPullParser.getAttributeValue(null, "code"));
								codeTemp++;
							}
							catch (NumberFormatException e) 
							{
								e.printStackTrace();
								decoderType.code = codeTemp;
							}
							decoderType.name = xmlPullParser.getAttributeValue(null, "name");
							decoderType.description = xmlPullParser.getAttributeValue(null, "description");
							decoderMode.listDecoderType.add(decoderType);
						}
						else if(StringUtil.equals(start_name, "matching"))
						{
							DecoderVersionMatching decoderVersionMatching = new DecoderVersionMatching();
							try 
							{
								decoderVersionMatching.version = Integer.parseInt(xmlPullParser.getAttributeValue(null, "version"));
							}
							catch (NumberFormatException e) 
							{
								e.printStackTrace();
							}
							try 
							{
								decoderVersionMatching.code = Integer.parseInt(xmlPullParser.getAttributeValue(null, "code"));
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
							listVersionMatchingTemp.add(decoderVersionMatching);
						}
		                break;
		
		            // 현재 END_TAG 의 이름을 얻어온다.
		            case XmlResourceParser.END_TAG:
		            	String end_name = xmlPullParser.getName();
		            	if(StringUtil.equals(end_name, "version-matching"))
		            	{
							// The list is copied because the buffer is cleared next. The XML must
							// not have more version-matching blocks than types, or get throws
							// IndexOutOfBoundsException.
							decoderMode.listDecoderType.get(typeIndex).listVersionMatching = new ArrayList<DecoderVersionMatching>(listVersionMatchingTemp);
		            		listVersionMatchingTemp.clear();
		            		typeIndex++;
		            	}
		                break;
	        	}
	            eventType = xmlPullParser.next();
	        }
		}
		catch (XmlPullParserException e) 
		{
			// A parse error leaves decoderMode partly filled, and the migration below still runs
			// on it.
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	

        int curVersion = ConfigurationManager.getModeVersion(context);
        // Runs only when the resource version is newer than the stored one.
        if(decoderMode.version > curVersion)
        {
        	if(ConfigurationManager.alreadyDecoderMode(context))
        	{
            	int curCode = ConfigurationManager.getDecoderMode(context);
            	
            	// Maps the saved code to the new type whose matching list contains it. For
            	// example, saved code 3 listed under type 1 is saved as 1. The break only leaves
            	// the inner loop, so if several types list the code, the last one wins.
            	for(DecoderType decoderType : decoderMode.listDecoderType)
            	{
            		for(DecoderVersionMatching decoderVersionMatching : decoderType.listVersionMatching)
            		{
            			if(curCode == decoderVersionMatching.code)
            			{
            				ConfigurationManager.setDecoderMode(context, decoderType.code);
            				break;
            			}
            		}
            	}
        	}
        	// The version is saved even when nothing matched, so this migration runs once per
        	// version increase.
        	ConfigurationManager.setModeVersion(context, decoderMode.version);
        }

        decoderModeName = new String[decoderMode.listDecoderType.size()];
        for(int i = 0; i < decoderMode.listDecoderType.size(); i++)
            decoderModeName[i] = decoderMode.listDecoderType.get(i).name;
    }
}
