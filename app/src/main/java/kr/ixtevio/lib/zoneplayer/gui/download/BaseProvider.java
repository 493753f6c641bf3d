/*
 * Forwards lookups to a DBHelper: get calls select, which passes the helper's toString to Lib.log
 * and then hands the condition map and callback to the helper, so dbHelper must be set before
 * either call.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.util.Lib;

public abstract class BaseProvider {

    public interface ProviderCallback<T> {
        void onResult(List<T> result);
    }

    String tableName, tableKey;
    Context context;
    protected DBHelper dbHelper;

    protected void select(HashMap<String, String> condition, ProviderCallback callback) {
        Lib.log(dbHelper.toString());
        dbHelper.select(condition, callback);
    }

    public void get(HashMap<String, String> condition, ProviderCallback callback) {
        select(condition, callback);
    }
}
