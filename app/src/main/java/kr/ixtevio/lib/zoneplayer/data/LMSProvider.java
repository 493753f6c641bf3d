/*
 * Points BaseProvider's inherited dbHelper at the LMSDBHelper for the given context, and keeps the
 * context.
 */
package kr.ixtevio.lib.zoneplayer.data;

import android.content.Context;

import kr.ixtevio.lib.zoneplayer.gui.download.BaseProvider;
import kr.ixtevio.lib.zoneplayer.gui.download.LMSDBHelper;

public class LMSProvider extends BaseProvider {

    Context context;

    public LMSProvider(Context context) {
        this.context = context;
        dbHelper = LMSDBHelper.with(context);
    }

}
