/*
 * Application subclass that sets up process-wide state at startup. It applies a saved locale
 * override, obtains the storage and database singletons, starts the DRM HTTP server, and loads
 * player types from the player_config XML resource. The results are kept in static fields such as
 * playerConfig, typeNames, drmVersion, drmInitialized and appContext. loadPlayerConfig also
 * migrates the stored player mode when the config's version is higher than the one saved in
 * preferences. onLowMemory clears the bitmap cache and onTerminate stops the DRM server.
 */
package kr.ixtevio.lib.zoneplayer;

import android.annotation.SuppressLint;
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
import java.util.List;
import java.util.Locale;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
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

public class ZonePlayerApplication extends Application {

    /**
     * Request code that CustomPlayer uses when it opens the overlay permission settings screen.
     */
    public static final int OVERLAY_REQUEST_CODE = 9999;
    public static final String SLEEP_INTENT_ACTION = "kr.ixtevio.lib.zoneplayer.SleepIntent";
    @SuppressLint("StaticFieldLeak")
    private static ZonePlayerApplication instance = null;
    public static IndexData playerConfig;
    public static String [] typeNames;

    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    /**
     * Set to the value returned by getPort() once the DRM server starts, and stays 0 if it never
     * starts.
     */
    public static int drmVersion = 0;
    public static boolean drmInitialized = false;

    /**
     * Stops the server only if a previous start succeeded, then clears the flag so a second call
     * does nothing.
     */
    private void releaseDrm() {
        if(drmInitialized) {
            LibZoneDRM zdrm = new LibZoneDRM(getApplicationContext());
            zdrm.stopHttpd();
            drmInitialized = false;
        }
    }

    public static Resources getAppResources() {
        if(instance == null) {
            return null;
        }
        return instance.getResources();
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Reads player types from R.xml.player_config into playerConfig. A "mode" element sets
     * maxCount from its version attribute and currentIndex from default-value. Each "type" adds an
     * IndexEntry. Each "matching" adds an IndexRange to a pending list, which is attached to the
     * next entry in order when a "version-matching" element closes. A number that fails to parse
     * is printed and leaves its field at the default.
     */
    private void loadPlayerConfig() {
        XmlResourceParser parser;

        parser = getResources().getXml(R.xml.player_config);
        playerConfig = new IndexData();

        try {
            // Starting at -1 makes the first pass fall to default, so the first parser.next()
            // moves off the document start before any tag is examined.
            int event = -1;
            int index = 0;
            int num = 0;
            List<IndexRange> tempList = new ArrayList();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String elName = parser.getName();
                        if(StringUtils.equalsTrimmed(elName, "mode")) {
                            try {
                                playerConfig.maxCount = Integer.parseInt(parser.getAttributeValue(null, "version"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            try {
                                playerConfig.currentIndex = Integer.parseInt(parser.getAttributeValue(null, "default-value"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else if(StringUtils.equalsTrimmed(elName, "type")) {
                            IndexEntry item = new IndexEntry();
                            // index counts only codes that parsed, and a type whose code fails to
                            // parse gets that running count. Example: codes "5" then "x" give
                            // indexes 5 and 1.
                            try {
                                item.index = Integer.parseInt(parser.getAttributeValue(null, "code"));
                                index++;
                            } catch (NumberFormatException e) {
                                item.index = index;
                                e.printStackTrace();
                            }
                            item.title = parser.getAttributeValue(null, "name");
                            item.path = parser.getAttributeValue(null, "description");
                            playerConfig.entries.add(item);
                        } else if(StringUtils.equalsTrimmed(elName, "matching")) {
                            IndexRange item = new IndexRange();
                            try {
                                item.start = Integer.parseInt(parser.getAttributeValue(null, "version"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            try {
                                item.end = Integer.parseInt(parser.getAttributeValue(null, "code"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            tempList.add(item);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        elName = parser.getName();
                        if(StringUtils.equalsTrimmed(elName, "version-matching")) {
                            // Ranges are matched to entries by the order in which version-matching
                            // elements close, not by any attribute, so the nth version-matching
                            // block belongs to the nth type.
                            playerConfig.entries.get(num).ranges = new ArrayList<IndexRange>(tempList);
                            tempList.clear();
                            num++;
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reads appContext, which onCreate sets before calling this method.
        int appIndex = PlayerPrefs.getModeVersion(appContext);
        // Migration runs only when the config's version is newer than the stored one, and the
        // stored version is then raised so it runs once per config version. Example: stored 1 and
        // config 2, with a range whose end is 3 under entry index 1. A saved mode of 3 becomes 1.
        if(playerConfig.maxCount > appIndex) {
            // getPlayerMode 값 수정
            if(PlayerPrefs.hasPlayerMode(appContext)) { // auto mode
                int playerMode = PlayerPrefs.getPlayerMode(appContext);
                for(IndexEntry entry : playerConfig.entries) {
                    for(IndexRange range : entry.ranges) {
                        if(playerMode == range.end) {
                            PlayerPrefs.setPlayerMode(appContext, entry.index);
                            break;
                        }
                    }
                }
            }
            PlayerPrefs.setModeVersion(appContext, playerConfig.maxCount);
        }

        // typeNames follows entries by position, so typeNames[i] is the title of entries.get(i).
        typeNames = new String[playerConfig.entries.size()];
        for(int i = 0; i < playerConfig.entries.size(); i++) {
            typeNames[i] = playerConfig.entries.get(i).title;
        }
    }

    /**
     * Returns true without restarting if already initialized. On success it stores the port in
     * drmVersion but leaves setting drmInitialized to the caller. A nonzero result from startHttpd
     * shows a toast with the code and returns false.
     */
    private boolean initDrm() {
        if(drmInitialized) return true;
        LibZoneDRM libZoneDRM = new LibZoneDRM(getApplicationContext());
        int result = libZoneDRM.startHttpd("/");
        if(result == 0) {
            drmVersion = libZoneDRM.getPort();
            return true;
        } else {
            Logger.showToast(getApplicationContext(), "ZoneHttpD 시작 오류: " + result);
            return false;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both statics are set first because loadPlayerConfig, called at the end of this method,
        // reads appContext.
        instance = this;
        appContext = getApplicationContext();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty set_locale means no override, so the system locale stays. Otherwise zh-TW maps
        // to traditional Chinese, other zh codes map to China, and pt-BR and any bn code keep a
        // region. Any other code keeps only the part before its first hyphen, so "fr-CA" becomes
        // "fr".
        String loc = sharedPref.getString("set_locale", "");
        if(!loc.equals("")) {
            Locale locale;
            if(loc.equals("zh-TW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (loc.startsWith("zh")) {
                locale = Locale.CHINA;
            } else if (loc.equals("pt-BR")) {
                locale = new Locale("pt", "BR");
            } else if (loc.equals("bn-IN") || loc.startsWith("bn")) {
                locale = new Locale("bn", "IN");
            } else {
                if(loc.contains("-")) loc = loc.substring(0, loc.indexOf('-'));
                locale = new Locale(loc);
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // These getInstance calls obtain each singleton with this context at startup. Their return
        // values are not used.
        StorageManager2.getInstance(this);
        DownloadDatabase.getInstance(this);
        LmsDatabase.getInstance(this);

        // The DRM server is started before the config loads. Its success is kept in
        // drmInitialized, which releaseDrm checks.
        drmInitialized = initDrm();

        loadPlayerConfig();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BitmapCache.getInstance(getApplicationContext()).clear();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so on a device the DRM
        // server is normally not stopped here.
        super.onTerminate();
        releaseDrm();
    }
}
