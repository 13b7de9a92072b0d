/*
 * Handles the app's local SQLite storage. A nested SQLiteOpenHelper owns "myorder.db" and its
 * three tables, and each Dao method opens a database through it and keeps it in the shared db
 * field. insert, delete, update and queryMaxID close that database before returning. The methods
 * that return a Cursor leave it open because the cursor reads from it, so callers close the cursor
 * and then call cleanup. Every call overwrites db, so cleanup closes only the most recently opened
 * database.
 */
package com.vallelor.carwasher.bridge.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Dao  {

	SQLiteDatabase db;
	DbHelper helper;
	Context context;
	public Dao(Context context){
		this.context = context;
		helper = new DbHelper(context);
	}
	//添加数据

	public long insert(String table,ContentValues values){
		db = helper.getWritableDatabase();
		// Returns the new row id, or -1 when SQLite reports an error.
		long _id =  db.insert(table, null, values);
		db.close();
		return _id;
	}

	//查询数据
	public Cursor query(String table,String[] columns,String selection,String[] selectionArgs,String orderBy){
		db = helper.getReadableDatabase();
		// groupBy and having are passed as null, and the database stays open for the returned
		// cursor.
		Cursor cursor = db.query(table, columns, selection, selectionArgs, null, null, orderBy);
		return cursor;
	}
	
	//查询数据
	public String[] query(String start_location,String end_location,String phone_num){
		db = helper.getReadableDatabase();
		// Each argument is wrapped in % and matched anywhere in its column; the method returns
		// null when no row matches, else one entry per row: "start_location,end_location,phone_num".
		Cursor cursor = db.rawQuery("select start_location,end_location,phone_num from customer_order where start_location like ? and end_location like ? and phone_num like ? ", new String[]{"%"+start_location+"%", "%"+end_location+"%", "%"+phone_num+"%"});
		// A null column value becomes the text "null" in the joined entry, for example
		// "Park,null,123".
		int getsize = cursor.getCount();
		if(getsize > 0){
			String[] ss = new String[getsize];
			for(int i = 0 ;i<ss.length;i++){
				//将记录指针移到i所在位置
				cursor.moveToPosition(i);
					//查询到的地址
		    		String startString = cursor.getString(cursor.getColumnIndex("start_location"));
		    		ss[i] = startString;
		    		//查询到的目的地
		    		String endString = cursor.getString(cursor.getColumnIndex("end_location"));
		    		ss[i] += "," + endString;
		    		//查询到的手机号
		    		String phoneString = cursor.getString(cursor.getColumnIndex("phone_num"));
		    		ss[i] += "," + phoneString;
			}
			cursor.close();
			return ss;
		}else{
			cursor.close();
			db.close();
			return null;
		}
	}

	public Cursor query(String selection,String like){
		db = helper.getReadableDatabase();
		// Only the like value is bound; selection is placed in the SQL as a column name. For
		// example, selection "phone_num" with like "12" returns _id and phone_num for each number
		// containing 12.
		String sql = "select _id,"+selection+" from customer_order where "+selection+" like ?";
		Cursor cursor = db.rawQuery( sql, new String[]{"%"+like+"%"});
		return cursor;
	}

	public long queryMaxID(String table,String selection){
		long max = 0;
		// On an empty table max() yields one NULL row, which getLong reads as 0, so the method
		// returns 0.
		String sql = "select max("+selection+") maxid from "+table;
		db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToNext()){
			max = cursor.getLong(cursor.getColumnIndex("maxid"));
		}
		cursor.close();
		db.close();
		return max;
	}
	/**
	 * 本地数据库
	 */
	class DbHelper extends SQLiteOpenHelper{

		public DbHelper(Context context) {
			// At version 1, onUpgrade runs only once this number is raised above the version
			// already on the device.
			super(context, "myorder.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table customer_order(_id integer primary key autoincrement,"
				+"order_no varchar(50),cost integer,customer_id integer,diver_id integer,real_name varchar(50),driver_qrcode integer,order_time varchar(50),status integer,create_time varchar(50), update_time varchar(50),start_location varchar(100), end_location varchar(100), click_count integer, getMessage varchar(50),phone_num integer,carNum varchar(20))";
			db.execSQL(sql);
			createCustInfo(db);
			createCusNews(db);
		}

		private void createCustInfo(SQLiteDatabase db){
			String sql = "create table customer_info(_id integer primary key autoincrement,"
				+"customer_name varchar(20),customer_Type varchar(2),create_time varchar(50), update_time varchar(50),qrcodecard_url varchar(100))";
			db.execSQL(sql);
		}
		private void createCusNews(SQLiteDatabase db){
			String sql = "create table system_message(_id integer primary key autoincrement,"
				+"msg_id integer, msg_type integer, msg_title varchar(50),msg_content varchar(250),valid_start varchar(50), valid_end varchar(50),create_time varchar(50), update_time varchar(50), flag integer )";
			db.execSQL(sql);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading keeps no data: every local row is dropped along with its table.
			if(newVersion > oldVersion){ 
				String sql = "drop table customer_order";
				db.execSQL(sql);
				// onCreate makes all three tables again, so all three go first.
				db.execSQL("drop table customer_info");
				db.execSQL("drop table system_message");
				this.onCreate(db);
			}

		}

	}

	
	/**
	 * 删除
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int delete(String table,String whereClause,String[] whereArgs){
		db = helper.getWritableDatabase();
		// Returns the number of rows removed; a null whereClause removes every row.
		int i =  db.delete(table, whereClause, whereArgs);
		db.close();
		return i;
	}

	/**
	 * 更新
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int update(String table,ContentValues cv,String whereClause,String[] whereArgs){
		db = helper.getWritableDatabase();
		// Returns how many rows changed.
		int i =  db.update(table, cv, whereClause, whereArgs);
		db.close();
		return i;
	}

	/**
	 * 关闭数据库
	 */
	public void cleanup() {
		// The null check lets cleanup run twice, or before any other call, without failing.
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
