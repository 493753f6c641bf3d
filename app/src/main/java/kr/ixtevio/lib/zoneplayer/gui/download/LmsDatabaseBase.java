/*
 * Wraps one table in the shared database. The constructor opens a writable database and calls
 * onCreate, which stores that handle in the database field. Subclasses supply the lookups,
 * inserts, updates and deletes. count2 returns the row count of the table named at construction.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.interfaces.LmsDbConstants;

public abstract class LmsDatabaseBase extends SQLiteOpenHelper implements LmsDbConstants {

    Context context;
    String tableName, idColumn;

    public LmsDatabaseBase(Context context, String tableName, String idColumn) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        this.tableName = tableName;
        this.idColumn = idColumn;
        // Calling onCreate directly sets the database field even when the file already exists,
        // because SQLiteOpenHelper calls onCreate itself only when it first creates the file.
        SQLiteDatabase db =  getWritableDatabase();
        onCreate(db);
    }

    abstract public <T> T findByKeys(String... keys);
    abstract public <T> T findById(int key);

    /**
     * Returns null unless a subclass overrides it.
     */
    public <T> List<T> query(HashMap<String, String> conditions) {
        return null;
    }

    abstract public <T> void queryAll(HashMap<String, String> conditions, BaseDownloader.ResultCallback<T> resultCallback);
    abstract public <T> int insert(T item);
    abstract public <T> int update(T item);
    abstract public <T> int delete(T item);

    SQLiteDatabase database;
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        database = sqLiteDatabase;
    }


    protected int count2() {
        SQLiteDatabase db = getReadableDatabase();
        int ret = 0;
        try {
            // count(*) always returns one row, so an empty table gives 0 rather than no row.
            Cursor cursor = db.rawQuery(String.format("SELECT count(*) AS cnt FROM %s; ", tableName), null);
            if (cursor.moveToFirst()) {
                ret = cursor.getInt(cursor.getColumnIndexOrThrow("cnt"));
            }

            cursor.close();
        } catch(IllegalArgumentException e) {
            // missing column: the count stays 0
        }

        return ret;
    }
}
