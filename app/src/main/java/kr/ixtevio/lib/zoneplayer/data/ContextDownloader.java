/*
 * Gives BaseDownloader an Android Context and fills its settings store from the LmsDatabase
 * instance for that context, so startDownload has something to query.
 */
package kr.ixtevio.lib.zoneplayer.data;

import android.content.Context;

import kr.ixtevio.lib.zoneplayer.gui.download.BaseDownloader;

public class ContextDownloader extends BaseDownloader {

    Context context;

    public ContextDownloader(Context context) {
        this.context = context;
        settings = kr.ixtevio.lib.zoneplayer.gui.download.LmsDatabase.getInstance(
                context);
    }
}
