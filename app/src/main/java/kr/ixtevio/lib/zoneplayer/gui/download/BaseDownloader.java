/*
 * Base for downloaders: startDownload hands the parameter map and a ResultCallback to runDownload,
 * which logs the settings store and asks it to queryAll with them. A subclass must assign settings
 * before any download, as ContextDownloader does in its constructor; with settings null,
 * runDownload throws at the log call.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

public abstract class BaseDownloader {
    protected LmsDatabaseBase settings;

    Context context;
    String savePath;
    String baseUrl;

    public void startDownload(HashMap<String, String> params, ResultCallback resultCallback) {
        runDownload(params, resultCallback);
    }

    protected void runDownload(HashMap<String, String> params, ResultCallback resultCallback) {
        kr.ixtevio.lib.zoneplayer.util.Logger.log(settings.toString());
        settings.queryAll(params, resultCallback);

    }

    public interface ResultCallback<T> {
        void onResult(List<T> result);
    }

}
