/*
 * Abstract SQLite base for table helpers: each one opens lms_data.db at version 1, keeps its table
 * name and key column, and caches the open database in db. Subclasses supply the row operations,
 * and BaseProvider reaches them through the callback form of select.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.interfaces.DBInterface;

public abstract class DBHelper extends SQLiteOpenHelper implements DBInterface {
    Context context;
    String tableName;
    String tableKey;
    SQLiteDatabase db;

    public DBHelper(Context context, String tableName, String tableKey) {
        super(context, "lms_data.db", null, 1);
        this.context = context;
        this.tableName = tableName;
        this.tableKey = tableKey;
        // Calling onCreate directly sets db and lets a subclass create its table even when the
        // file already exists, since SQLiteOpenHelper calls onCreate only for a new file.
        this.onCreate(getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
    }

    public abstract <T> int insert(T o);

    public abstract <T> T select(int id);

    public <T> List<T> selectSearch(HashMap<String, String> condition) {
        return null;
    }

    public abstract <T> void select(HashMap<String, String> condition, BaseProvider.ProviderCallback<T> callback);

    public abstract <T> int delete(T o);

    public abstract <T> int update(T o);

    public abstract <T> T select(String... params);

    protected int getRowCount() {
        int count = 0;
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor c = db.rawQuery("SELECT count(*) AS cnt FROM " + tableName + "; ", null);
            // An empty table still yields one row with cnt 0; a missing column throws
            // IllegalArgumentException, which is swallowed, leaving 0.
            if (c.moveToFirst()) count = c.getInt(c.getColumnIndexOrThrow("cnt"));
            c.close();
        } catch (IllegalArgumentException e) {
        }
        return count;
    }
}
