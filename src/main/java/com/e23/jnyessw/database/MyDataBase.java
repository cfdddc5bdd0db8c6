/*
 * Wraps a SQLite database holding a news_table cache, where each row stores a result text and a
 * lastupdate value under a catid, plus a notification table. The constructor opens a writable
 * connection at once, so the tables are created or upgraded during construction, and every helper
 * method reuses that one connection. Rows are added with addMethod, replaced per catid with
 * modMethod, read back ordered by _id with query, and removed by id or all at once.
 */
package com.e23.jnyessw.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDataBase extends SQLiteOpenHelper {
	private static final int DATABASEVERSION = 1;
	private static final String DATABASE_NAME = "jingdu_db";

	/**
	 * news_table表字段
	 */
	public static final String FIELD_RESULT = "result";
	public static final String FIELD_id = "_id";
	public static final String FIELD_CATID = "catid";
	public static final String FIELD_LASTUPDATE = "lastupdate";

	private static final String TABLE_NAME = "news_table";

	private static final String TAG = "MyDataBase";

	private SQLiteDatabase db;

	public MyDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASEVERSION);
		// Opening here runs onCreate on first use, or onUpgrade on a version change, before any
		// other method runs.
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + FIELD_id
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_CATID + " VARCHAR(100), "
				+ FIELD_RESULT + " TEXT,"
				+ FIELD_LASTUPDATE + " VARCHAR(100))";
		db.execSQL(sql);
		String sql1 = "CREATE TABLE notification (id integer primary key autoincrement,"
				+ "msg_id varchar(64),"
				+ "title varchar(128),"
				+ "activity varchar(256),"
				+ "notificationActionType varchar(512),"
				+ "content text,"
				+ "update_time varchar(16))";
		db.execSQL(sql1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		db.execSQL("DROP TABLE IF EXISTS notification");
		onCreate(db);
	}

	@Override
	public synchronized void close() {
		// The held connection is closed before the helper's own close.
		db.close();
		super.close();
	}

	/**
	 * Only news_table is emptied; the notification table is left as is.
	 */
	public void clear() {
		String sql = "delete from " + TABLE_NAME;
		db.execSQL(sql);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * SQLiteDatabase.insert returns the new row's _id, or -1 on failure. catid has no unique
	 * constraint, so calling this twice for one catid stores two rows.
	 */
	public long addMethod(String catid, String result,String lastupdate) {
		ContentValues values = new ContentValues();
		values.put(FIELD_CATID, catid);
		values.put(FIELD_RESULT, result);
		values.put(FIELD_LASTUPDATE, lastupdate);

		return db.insert(TABLE_NAME, null, values);
	}

	public void deleteMethod(int id) {
		String where = FIELD_id + "=?";
		String[] whereValue = { Integer.toString(id) };
		int rowsaffected = db.delete(TABLE_NAME, where, whereValue);
		Log.i(TAG, "deleteMethod() rowsaffected=" + rowsaffected);
	}

	/**
	 * Updates every row whose catid matches. If none matches, nothing is written; the caller has
	 * to use addMethod for a new catid.
	 */
	public void modMethod(String catid, String result,String lastupdate) {
		ContentValues newValues = new ContentValues();
		newValues.put(FIELD_RESULT, result);
		newValues.put(FIELD_LASTUPDATE, lastupdate);

		String where = FIELD_CATID + " = ?";
		String[] whereValue = { catid };

		db.update(TABLE_NAME, newValues, where, whereValue);
	}

	/**
	 * Returns only the result and lastupdate columns, oldest row first. The caller must close the
	 * cursor. An unknown catid gives an empty cursor.
	 */
	public Cursor query(String catid) {
		String where = FIELD_CATID + "=?";
		String[] whereValue = { catid };
		return db.query(TABLE_NAME, new String[] {  FIELD_RESULT, FIELD_LASTUPDATE },
				where, whereValue, null, null, FIELD_id + " ASC");
	}

	private boolean checkColumnExist(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows, but the cursor still exposes the table's column names,
			// which getColumnIndex looks up.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",
					null);
			result = cursor != null && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			// a failed query counts as the column not existing
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
}
