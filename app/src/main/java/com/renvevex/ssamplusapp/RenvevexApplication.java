/*
 * Initialises the app process: the Kakao, Naver and other SDKs, an optional stored locale, the
 * player's storage and database singletons, a local DRM HTTP server and a version table parsed
 * from an XML resource. onCreate runs these steps in a fixed order. loadVersionConfig also moves
 * the stored player mode onto new entry indices when the resource's version number rises. A
 * LifecycleTracker counts started activities to keep appState current for getAppState.
 */
package com.renvevex.ssamplusapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.kakao.auth.KakaoSDK;
import com.navercorp.nid.NaverIdLoginSDK;
import com.renvevex.ssamplusapp.adapter.HttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.data.IndexData;
import kr.ixtevio.lib.zoneplayer.data.IndexEntry;
import kr.ixtevio.lib.zoneplayer.data.IndexRange;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.LmsDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.StorageManager2;
import kr.ixtevio.lib.zoneplayer.util.BitmapCache;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sdk.SdkInitializer;

/**
 * Process-wide holder. It keeps static references to itself, the current activity, the parsed
 * version config and the local DRM HTTP server state, all set up in onCreate. The player library's
 * ZonePlayerApplication (super.onCreate) sets the statics the player and the screens read.
 */
public class RenvevexApplication extends ZonePlayerApplication {
    /**
     * Parsed from R.xml.version_config by loadVersionConfig. It holds the mode version, the
     * default index and the entry list.
     */
    public static IndexData config;
    /**
     * Titles of config.entries in the same order, rebuilt at the end of each loadVersionConfig
     * run.
     */
    public static String[] versionNames = null;
    /**
     * True once the DRM HTTP server is running. onCreate sets it from initDrm's return value, and
     * releaseDrm resets it.
     */
    public static boolean drmReady = false;
    /**
     * Port the DRM server listens on; it stays 0 if the server failed to start.
     */
    public static int drmPort = 0;

    /**
     * Volatile, so reads on other threads see the latest value set.
     */
    private volatile static Activity currentActivity = null;
    private volatile static RenvevexApplication instance = null;
    private static final String naverClientId = "YOUR_NAVER_CLIENT_ID";
    private static final String naverClientSecret = "YOUR_NAVER_CLIENT_SECRET";
    private static final String naverClientName = "네이버 아이디로 로그인";
    private static final String apiKeyAlpha = "YOUR_API_KEY_ALPHA";
    private static final String apiKeyBeta = "YOUR_API_KEY_BETA";

    @SuppressLint("StaticFieldLeak")
    private static RenvevexApplication app = null;
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    /**
     * Returns null before onCreate has set app and after onTerminate clears it.
     */
    public static Resources getAppResources() {
        return app == null ? null : app.getResources();
    }
    public static Context getAppContext() { return app; }
    public static Activity getCurrentActivity() { return currentActivity; }
    public static RenvevexApplication getInstance() { return instance; }

    public static RenvevexApplication getApp() { return app; }

    /**
     * Reads the version XML into config and versionNames, then migrates the stored player mode. A
     * parse or IO error is printed and ends the loop, keeping whatever was read so far; the
     * migration and versionNames steps still run.
     */
    private void loadVersionConfig() {
        XmlPullParser parser = getResources().getXml(R.xml.version_config);
        config = new IndexData();
        // -1 matches no case, so the first pass only calls next() to move onto the first real
        // event.
        int eventType = -1;
        try {
            int ix = 0;
            // index of the entry that the next closing version-matching tag belongs to
            int matchIndex = 0;
            IndexEntry entry = null;
            IndexRange range = null;
            List<IndexRange> rangeList = new ArrayList<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (StringUtils.equalsTrimmed(tag, "mode")) {
                            try {
                                config.maxCount = Integer.parseInt(parser.getAttributeValue(null, "version"));
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                            try {
                                config.currentIndex = Integer.parseInt(parser.getAttributeValue(null, "default-value"));
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                        } else if (StringUtils.equalsTrimmed(tag, "type")) {
                            // A type tag starts a new entry. ix counts the codes that parsed, and
                            // an entry whose code fails to parse takes ix as its index. For
                            // example, code 3 followed by a non-number gives indices 3 and then 1.
                            entry = new IndexEntry();
                            try {
                                entry.index = Integer.parseInt(parser.getAttributeValue(null, "code"));
                                ix++;
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                                entry.index = ix;
                            }
                            entry.title = parser.getAttributeValue(null, "name");
                            entry.path = parser.getAttributeValue(null, "description");
                            config.entries.add(entry);
                        } else if (StringUtils.equalsTrimmed(tag, "matching")) {
                            // Each matching tag adds a range, with start from version and end from
                            // code, to the pending list of the current version-matching block.
                            range = new IndexRange();
                            try {
                                range.start = Integer.parseInt(parser.getAttributeValue(null, "version"));
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                            try {
                                range.end = Integer.parseInt(parser.getAttributeValue(null, "code"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            rangeList.add(range);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tag2 = parser.getName();
                        // Closing a version-matching block gives the pending ranges to the entry
                        // at matchIndex. Blocks therefore pair with type entries by order: the
                        // first block goes to the first entry.
                        if (StringUtils.equalsTrimmed(tag2, "version-matching")) {
                            // A copy is needed because rangeList is cleared and reused for the
                            // next block.
                            config.entries.get(matchIndex).ranges = new ArrayList<>(rangeList);
                            rangeList.clear();
                            matchIndex++;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Migration runs only when the resource's mode version is higher than the stored one, so
        // it runs once per version rise. A stored mode equal to a range's end is replaced by that
        // entry's index. For example, with stored mode 5 and an entry of index 2 that has a range
        // ending at 5, the mode becomes 2.
        int oldMax = PlayerPrefs.getModeVersion(appContext);
        if (config.maxCount > oldMax) {
            if (PlayerPrefs.hasPlayerMode(appContext)) {
                int code = PlayerPrefs.getPlayerMode(appContext);
                for (IndexEntry entry : config.entries) {
                    for (IndexRange range : entry.ranges) {
                        if (code == range.end) {
                            PlayerPrefs.setPlayerMode(appContext, entry.index);
                            // This break leaves only the inner range loop; the outer loop still
                            // checks the remaining entries.
                            break;
                        }
                    }
                }
            }
            // Storing the new version keeps the migration from repeating on later launches.
            PlayerPrefs.setModeVersion(appContext, config.maxCount);
        }
        versionNames = new String[config.entries.size()];
        for(int i = 0; i < config.entries.size(); i++) {
            versionNames[i] = config.entries.get(i).title;
        }
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }


    /**
     * Starts the local DRM HTTP server at the root path and records its port. It returns true at
     * once if drmReady is already set; a non-zero start result shows a toast with the code and
     * returns false.
     */
    private boolean initDrm() {
        if (drmReady) {
            return true;
        }
        LibZoneDRM zoneDrm = new LibZoneDRM(getApplicationContext());
        int result = zoneDrm.startHttpd("/");
        if (result == 0) {
            drmPort = zoneDrm.getPort();
            return true;
        } else {
            Logger.showToast(getApplicationContext(), "ZoneHttpD 시작 오류: " + result);
            return false;
        }
    }

    /**
     * Stops the server only when drmReady says it is running. It then clears the flag so initDrm
     * would start the server again.
     */
    private void releaseDrm() {
        if (drmReady) {
            LibZoneDRM zoneDrm = new LibZoneDRM(getApplicationContext());
            zoneDrm.stopHttpd();
            drmReady = false;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // on platforms without native multidex.
        MultiDex.install(this);
    }
    public enum AppState {
        BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND, MEMORY_OUT
    }
    /**
     * Starts as FOREGROUND until the tracker first updates it.
     */
    private AppState appState = AppState.FOREGROUND;
    public AppState getAppState() { return appState; }

    /**
     * startedCount holds the number of activities started but not yet stopped. Going from 0 to 1
     * sets RETURNED_TO_FOREGROUND, any further start sets FOREGROUND, and falling back to 0 sets
     * BACKGROUND. For example, A starts (1, returned); A opens B (B starts: 2, foreground; A
     * stops: 1, unchanged); then Home stops B (0, background).
     */
    public class LifecycleTracker implements ActivityLifecycleCallbacks
    {
        private int startedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            new StringBuilder().append("APP onActivityCreated === ").append(activity.getClass().getCanonicalName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            new StringBuilder().append("APP onActivityDestroyed === ").append(activity.getClass().getCanonicalName());
            // Any activity destroy sets MEMORY_OUT whatever the count, and the next start
            // overwrites it.
            appState = AppState.MEMORY_OUT;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            new StringBuilder().append("APP onActivityPaused ===").append(activity.getClass().getCanonicalName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            new StringBuilder().append("APP onActivityResumed ===").append(activity.getClass().getCanonicalName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            new StringBuilder().append("APP onActivitySaveInstanceState ===").append(activity.getClass().getCanonicalName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            new StringBuilder().append("APP onActivityStarted === ").append(activity.getClass().getCanonicalName());
            startedCount++;
            if (startedCount == 1) {
                appState = AppState.RETURNED_TO_FOREGROUND;
            } else if (startedCount > 1) {
                appState = AppState.FOREGROUND;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            new StringBuilder().append("APP onActivityStopped === ").append(activity.getClass().getCanonicalName());
            startedCount--;
            if (startedCount == 0) {
                appState = AppState.BACKGROUND;
            }
        }
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first so the player library's statics are ready before the SDK and
        // storage setup below.
        super.onCreate();
        app = this;
        instance = this;
        // Must be set before the Naver SDK and loadVersionConfig, which take appContext.
        appContext = app.getApplicationContext();
        HttpHelper.init(this);
        // Registered early so the first activity start is counted.
        registerActivityLifecycleCallbacks(new LifecycleTracker());
        SdkInitializer.init(this, "YOUR_APP_KEY");
        // Kakao is initialised only if no adapter is set yet, which avoids a second init.
        if (KakaoSDK.getAdapter() == null)
            KakaoSDK.init(new KakaoSDKAdapter());

        // 네이버 아이디 로그인 초기화
         NaverIdLoginSDK.INSTANCE.showDevelopersLog(true);
         NaverIdLoginSDK.INSTANCE.initialize(appContext, naverClientId, naverClientSecret, naverClientName);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty stored locale keeps the system language.
        String lang = pref.getString("set_locale", "");
        if (!lang.equals("")) {
            Locale locale;
            // zh-TW maps to traditional Chinese and other zh codes to China. pt-BR and any bn code
            // keep a region. Anything else drops the part after the first dash, so en-US becomes
            // en.
            if (lang.equals("zh-TW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (lang.startsWith("zh")) {
                locale = Locale.CHINA;
            } else if (lang.equals("pt-BR")) {
                locale = new Locale("pt", "BR");
            } else if (lang.equals("bn-IN") || lang.startsWith("bn")) {
                locale = new Locale("bn", "IN");
            } else {
                if (lang.contains("-")) {
                    lang = lang.substring(0, lang.indexOf('-'));
                }
                locale = new Locale(lang);
            }
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            // Applying the locale to the base context's resources makes later string lookups use
            // it.
            getBaseContext().getResources().updateConfiguration(
                    configuration, getBaseContext()
                            .getResources().getDisplayMetrics());
        }

        // Creates the player storage and database singletons with this context before DRM and
        // config loading.
        StorageManager2.getInstance(this);
        DownloadDatabase.getInstance(this);
        LmsDatabase.getInstance(this);

        // drmReady records whether the server started.
        drmReady = initDrm();

        loadVersionConfig();

        PlayerPrefs.setDeveloperMode(true);
        PlayerPrefs.setDebugMode(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Clears the player's bitmap cache to free memory.
        BitmapCache.getInstance(getApplicationContext()).clear();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // With app cleared, getAppContext, getApp and getAppResources return null afterwards.
        app = null;
    }

    public static final String sleepIntentAction = "kr.ixtevio.lib.zoneplayer.SleepIntent";
    public static final int sleepRequestCode = 9999;
}
