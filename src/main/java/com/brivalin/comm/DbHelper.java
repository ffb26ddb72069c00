/*
 * Stores pairs of strings in one SQLite table, keyed by an autoincrementing _id, with a title text
 * column (written from the url or json arguments) and a flag text column. SQLiteOpenHelper opens
 * the database on the first getReadableDatabase or getWritableDatabase call and creates the table
 * through onCreate. A version change drops and rebuilds the table in onUpgrade. Rows are added
 * with insert, retitled by id with update, and removed by id or by exact title. They are read
 * newest first, either as a DataInfo list from query or as a raw Cursor from select or getSelect.
 */
package com.brivalin.comm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Raising DATABASE_VERSION makes onUpgrade run on the next open, and onUpgrade discards every
     * stored row.
     */
    private static final String DATABASE_NAME = "error_url_db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "error_url_pwd";

    public static final String FIELD_ID = "_id";
    public static final String FIELD_flag = "error_url_flag";
    public static final String FIELD_TITLE = "error_url_Title";

    /**
     * Holds one row as read by parseRow: flag comes from the flag column and json from the title
     * column, so json holds whatever was inserted as url.
     */
    class DataInfo {
        String flag;
        String json;

        public String getFlag() {
            return flag;
        }

        public String getJson() {
            return json;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setJson(String json) {
            this.json = json;
        }
    }

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Reads the current row by column name, so the cursor must be on a row and must include both
     * the flag and title columns, as the all-column cursor in query does.
     */
    private DataInfo parseRow(Cursor cursor) {
        DataInfo info = new DataInfo();
        info.setFlag(cursor.getString(cursor.getColumnIndex(FIELD_flag)));
        info.setJson(cursor.getString(cursor.getColumnIndex(FIELD_TITLE)));
        return info;
    }

    /**
     * 删除对应的记录
     *
     * @param id 记录的id号
     */
    public void delete(int id) {

        // Matches on the primary key, passed as a bound string argument; if no row has that id,
        // nothing is removed and no error is raised.
        SQLiteDatabase database = this.getWritableDatabase();
        String where = FIELD_ID + "=?";
        String[] whereValue = {Integer.toString(id)};
        database.delete(TABLE_NAME, where, whereValue);
    }

    /**
     * Removes every row whose title equals json exactly, so duplicate titles all go at once;
     * exceptions are printed and not rethrown, so the caller gets no result either way.
     */
    public void deleteJson(String json) {

        try {
            SQLiteDatabase database = this.getWritableDatabase();
            String where = FIELD_TITLE + "=?";
            String[] whereValue = {json};
            database.delete(TABLE_NAME, where, whereValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 插新记录
     *
     * @param url 网址
     * @param flag 标志位
     * @return 新记录ID
     */
    public long insert(String url, String flag) {
        // Stays 0 if an exception is caught. SQLiteDatabase.insert itself returns -1 on failure.
        // url goes into the title column and flag into the flag column.
        long id = 0;
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(FIELD_TITLE, url);
            cv.put(FIELD_flag, flag);
            id = database.insert(TABLE_NAME, null, cv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }


    /**
     * Runs once, when the database file is first created, and executes: Create table
     * error_url_pwd(_id integer primary key autoincrement,error_url_Title text,error_url_flag
     * text);
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer buf = new StringBuffer();
        buf.append("Create table ").append(TABLE_NAME).append("(");
        buf.append(FIELD_ID).append(" integer primary key autoincrement,");

        buf.append(FIELD_TITLE).append(" text,");
        buf.append(FIELD_flag).append(" text);");
        db.execSQL(buf.toString());

    }

    /**
     * Handles any version change the same way: the table is dropped and rebuilt empty by onCreate,
     * and its rows are not carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME);
        this.onCreate(db);

    }

    /**
     * 查询所有记录
     *
     * @return
     */
    public ArrayList<DataInfo> query() {
        // Returns rows newest first, because _id autoincrements. The list is empty when the table
        // is empty or the query throws, and the finally block closes the cursor in every case.
        ArrayList<DataInfo> list = new ArrayList<DataInfo>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, " _id desc");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DataInfo o = this.parseRow(cursor);
                    list.add(o);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns an open cursor over all columns, newest first; the caller owns the cursor and must
     * close it.
     */
    public Cursor select() {
        SQLiteDatabase database = this.getReadableDatabase();
        return database.query(TABLE_NAME, null, null, null, null, null, " _id desc");
    }

    /**
     * 查询记录
     *
     * @return 返回所有的记录
     */
    public Cursor getSelect() {
        // Fetches only the title column, newest first, so the result cannot go through parseRow;
        // the caller must close the returned cursor.
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {FIELD_TITLE};
        return db.query(TABLE_NAME, columns, null, null, null, null, " _id desc");
    }


    /**
     * 更新记录
     *
     * @param id
     * @param url
     */
    public void update(int id, String url) {
        // Changes only the title of the row with this id and leaves the flag column as it was; an
        // id that does not exist updates nothing.
        SQLiteDatabase database = this.getWritableDatabase();
        String where = FIELD_ID + "=?";
        String[] whereValue = {Integer.toString(id)};
        ContentValues cv = new ContentValues();
        cv.put(FIELD_TITLE, url);

        database.update(TABLE_NAME, cv, where, whereValue);
    }
}
