/*
 * Creates the client's SQLite database and offers thin wrappers for insert, query, count, maximum
 * and update. onCreate builds both tables. Any increase of the version drops both tables and
 * builds them again, so every stored row is lost on upgrade.
 */
package com.vallelor.carwasher.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 洗车客户端的本地数据库 washclient.db
 * 
 * Tables: carwash_news_message (the car-wash news: dates as epoch milliseconds, cus_delete 1 =
 * deleted by the customer, flag 1 = read) and carwash (the photos taken for an order). Like
 * bridge.sql.Dao, write and count methods close the database when they are done; methods that
 * return a Cursor leave it open, and the caller must close the cursor.
 */
public class WashClientDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "washclient.db";

	private static final int DB_VERSION = 1;

	public WashClientDbHelper(Context context) {
		// A null CursorFactory gives the default cursors; raising DB_VERSION makes onUpgrade run
		// on the next open.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createNews(db);
		createCarwash(db);
	}

	/**
	 * 洗车消息表（时间列为integer，按数值排序）
	 */
	private void createNews(SQLiteDatabase db) {
		String sql = "create table carwash_news_message(_id integer primary key autoincrement,"
				+ "msg_id integer, msg_type integer, msg_title varchar(50), msg_content varchar(250), receiver_id integer,"
				+ "valid_start integer, valid_end integer, create_time integer, order_id varchar(50), opreate_type integer,"
				+ "cus_delete integer default 0, flag integer default 0)";
		db.execSQL(sql);
	}

	/**
	 * 洗车拍照表（photo为以#分隔的文件名）
	 */
	private void createCarwash(SQLiteDatabase db) {
		String sql = "create table carwash(_id integer primary key autoincrement,"
				+ "order_id varchar(50), photo varchar(500), btn_count integer, car_num varchar(20), washer_id integer,"
				+ "position varchar(100), washer_name varchar(50), update_time varchar(50), btn_status integer)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drops must run before onCreate because its create table statements have no "if not
		// exists" and would fail on an existing table.
		if (newVersion > oldVersion) {
			db.execSQL("drop table if exists carwash_news_message");
			db.execSQL("drop table if exists carwash");
			onCreate(db);
		}
	}

	//添加数据
	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long _id = db.insert(table, null, values);
		db.close();
		return _id;
	}

	//查询数据
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		SQLiteDatabase db = getReadableDatabase();
		// Group-by and having are always null here; the database is left open because the returned
		// Cursor still reads from it.
		return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	/**
	 * 未读且未删除的消息条数
	 */
	public int queryCount() {
		SQLiteDatabase db = getReadableDatabase();
		// Counts rows where both cus_delete and flag are 0, the column defaults a fresh insert
		// gets, so a new message counts until it is marked read or deleted.
		Cursor cursor = db.rawQuery("select count(*) from carwash_news_message where cus_delete = ? and flag = ?",
				new String[] { "0", "0" });
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * 某列的最大值，表为空时为0
	 */
	public long queryMaxID(String table, String selection) {
		long max = 0;
		// On an empty table max() still yields one row holding NULL, which getLong reads as 0.
		String sql = "select max(" + selection + ") maxid from " + table;
		SQLiteDatabase db = getReadableDatabase();
		// selection is pasted in as the expression inside max(): table carwash with selection _id
		// runs "select max(_id) maxid from carwash", and the maxid alias is the name
		// getColumnIndex looks up.
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			max = cursor.getLong(cursor.getColumnIndex("maxid"));
		}
		cursor.close();
		db.close();
		return max;
	}

	/**
	 * 更新
	 */
	public int update(String table, ContentValues cv, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		// Returns the number of rows changed; a null whereClause updates every row of the table.
		int i = db.update(table, cv, whereClause, whereArgs);
		db.close();
		return i;
	}

	/**
	 * 关闭调用者打开的数据库（可以重复调用）
	 */
	public void cleanup(SQLiteDatabase db) {
		// The isOpen check makes a second call on an already closed database do nothing.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
