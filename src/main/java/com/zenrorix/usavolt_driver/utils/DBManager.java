/*
 * Opens the local SQLite file order_local_info.db at version 1 and runs caller-supplied SQL
 * statements against it. onCreate and onUpgrade are empty, so any tables must be created through
 * these methods. Each method opens the database, runs one statement and closes it, so no
 * connection is held between calls.
 */
package com.zenrorix.usavolt_driver.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper{
	Context mContext = null;

	public DBManager(Context context) {
		super(context, "order_local_info.db", null, 1);
		mContext = context;
	}

	/**
	 * @param query SQL문
	 */
	public void insert(String query){
		// 읽고 쓰기가 가능하게 DB 열기
		SQLiteDatabase db = getWritableDatabase();
		// DB에 입력한 값으로 행 추가
		db.execSQL(query);
		// Closing after each statement means the next call reopens the database through the
		// helper.
		db.close();
	}

	/**
	 * @param query SQL문
	 */
	public void update(String query){
		// 읽고 쓰기가 가능하게 DB 열기
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(query);
		db.close();
	}

	/**
	 * @param query SQL문
	 */
	public void delete(String query){
		// 읽고 쓰기가 가능하게 DB 열기
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(query);
		db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
	}

	/**
	 * Builds a text dump of every row, one line per row, reading columns 0 and 4 as ints and
	 * columns 1 to 3 as strings. The table therefore needs at least five columns; e.g. a row 7, a,
	 * b, c, 1 gives "7 : cityNmae a b : dongName c, selection = 1".
	 */
	public String PrintData(String tableName){
		// 읽기가 가능하게 DB 열기
		SQLiteDatabase db = getReadableDatabase();
		String result = "";
		// DB에 있는 데이터를 쉽게 처리하기 위해 Cursor를 사용하여 테이블에 있는 모든 데이터 출력
		Cursor cursor = null;
		try{
			// tableName is concatenated straight into the SQL, so it must be a plain table name.
			cursor = db.rawQuery("select * from " + tableName, null);
			if (cursor != null) {

				while (cursor.moveToNext()) {
					result += cursor.getInt(0) +" : cityNmae "+ cursor.getString(1) +
							" " + cursor.getString(2)
							+" : dongName " + cursor.getString(3) + ", selection = " + cursor.getInt(4) + "\n";
				}
			}
		}catch (Exception e){
			// 오류 시 지금까지 읽은 결과를 반환
		}finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}

		// The database is closed only after the cursor has been released in the finally block.
		db.close();
		return result;
	}

}
