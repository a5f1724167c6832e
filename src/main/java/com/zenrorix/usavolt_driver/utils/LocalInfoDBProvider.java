/*
 * Stores DongData rows in two SQLite tables, named by TABLE_LOCAL_INFO_DEPART and
 * TABLE_LOCAL_INFO_DEST, that share one column layout built from a single CREATE template. One
 * lazily made instance works through a static DBManager, which every method creates from its
 * Context if none exists yet. openDataBase must run before reads or writes find the tables; until
 * then reads end in their catch blocks and report empty or null. Each read maps rows to DongData
 * by column position: 1 to 3 hold the names and 4 to 6 the three check flags, with any nonzero
 * value read as true.
 */
package com.zenrorix.usavolt_driver.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrorix.qq_common.model.DongData;

import java.util.ArrayList;
import java.util.List;

public class LocalInfoDBProvider {
	private static final String LOG_TAG = LocalInfoDBProvider.class.getSimpleName();
	private static LocalInfoDBProvider mInstance = null;
	/**
	 * Static, so it outlives the instance. Whichever method first finds it null creates it from
	 * its own Context, and later Context arguments are ignored.
	 */
	private static DBManager mDbManager;
	public static final String _ID = "_id";
	public static final String TABLE_LOCAL_INFO_DEPART = "ORDER_LOCAL_INFO_DEPART"; 
	public static final String TABLE_LOCAL_INFO_DEST = "ORDER_LOCAL_INFO_DEST"; 
	
	public static final String COLUME_SI_NAME = "siName";
	public static final String COLUME_GU_NAME = "goName";
	public static final String COLUME_DONG_NAME = "dongName";
	/**
	 * Filled with a check index to name one flag column, e.g. 2 gives checked_2. The two
	 * index-based queries use it to filter on a single flag.
	 */
	public static final String COLUME_CHECKED_FORMAT = "checked_%s";
	public static final String COLUME_CHECKED_1 = "checked_1";
	public static final String COLUME_CHECKED_2 = "checked_2";
	public static final String COLUME_CHECKED_3 = "checked_3";
	public static final String COLUME_CHECKED_4 = "checked_4";
	public static final String COLUME_CHECKED_5 = "checked_5";
	public static final String COLUME_CHECKED_6 = "checked_6";
	public static final String COLUME_EXTEND_STRING_1 = "extend_str_1";
	public static final String COLUME_EXTEND_STRING_2 = "extend_str_2";
	public static final String COLUME_EXTEND_STRING_3 = "extend_str_3";
	public static final String COLUME_EXTEND_INT_1 = "extend_int_1";
	public static final String COLUME_EXTEND_INT_2 = "extend_int_2";
	public static final String COLUME_EXTEND_INT_3 = "extend_int_3";
	
	// Column order: _id(0), siName(1), goName(2), dongName(3), checked_1(4), checked_2(5), checked_3(6), ...
	public static final String CREATE_ORDER_LOCAL_INFO_FORMAT = 
			"CREATE TABLE IF NOT EXISTS %s ("
					+ _ID + " integer primary key autoincrement, "
					+ COLUME_SI_NAME + " text not null , "
					+ COLUME_GU_NAME + " text not null , "
					+ COLUME_DONG_NAME + " text not null, "
					+ COLUME_CHECKED_1 + " integer DEFAULT 0, "
					+ COLUME_CHECKED_2 + " integer DEFAULT 0, "
					+ COLUME_CHECKED_3 + " integer DEFAULT 0, "
					+ COLUME_CHECKED_4 + " integer DEFAULT 0, "
					+ COLUME_CHECKED_5 + " integer DEFAULT 0, "
					+ COLUME_CHECKED_6 + " integer DEFAULT 0, "
					+ COLUME_EXTEND_STRING_1 + " text, "
					+ COLUME_EXTEND_STRING_2 + " text, "
					+ COLUME_EXTEND_STRING_3 + " text, "
					+ COLUME_EXTEND_INT_1 + " integer DEFAULT 0, "
					+ COLUME_EXTEND_INT_2 + " integer DEFAULT 0, "
					+ COLUME_EXTEND_INT_3 + " integer DEFAULT 0 );";

	private LocalInfoDBProvider() {

	}

	/**
	 * Lazily creates the one shared instance. It has no instance fields, since the database
	 * manager is static.
	 */
	public static LocalInfoDBProvider getInstance() {
		if (mInstance == null) {
			mInstance = new LocalInfoDBProvider();
		}
		return mInstance;
	}

	/**
	 * Creates both tables if they are absent. IF NOT EXISTS makes repeated calls harmless and
	 * leaves existing rows untouched.
	 */
	public void openDataBase(Context ctx) {
		if (mDbManager == null) {
			mDbManager = new DBManager(ctx);
		}
			SQLiteDatabase db = mDbManager.getReadableDatabase();

			//Init order local info table
			db.execSQL(String.format(CREATE_ORDER_LOCAL_INFO_FORMAT, TABLE_LOCAL_INFO_DEPART));
			db.execSQL(String.format(CREATE_ORDER_LOCAL_INFO_FORMAT, TABLE_LOCAL_INFO_DEST));
	}
	
	/**
	 * Finds out whether the table is empty by selecting all of its rows and checking the count. A
	 * null database, or any query failure such as a missing table, is reported as empty (true).
	 */
	public boolean isEmptyTable(Context ctx, String targetTable){
		if(mDbManager == null){
			mDbManager = new DBManager(ctx);
		}
		
		boolean result = false;
		
		SQLiteDatabase db = mDbManager.getReadableDatabase();
		if(db == null){
			return true;
		}
		String sqlQuery = "select * from " + targetTable + ";";
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(sqlQuery, null);
			if(cursor != null && cursor.getCount() > 0){
				result = false;
			} else{
				result = true;
			}
		} catch(Exception e){
			result = true;
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Inserts the items in order and keeps going after a failure. Returns 0 for a null or empty
	 * list, -1 if any single insert returned a negative value, and 0 otherwise, so row ids are not
	 * passed back. E.g. with three items where the second is null, all three are tried and the
	 * result is -1.
	 */
	public long insertData(Context ctx, String targetTable, List<DongData> data){
		long result = 0;
		if(data == null || data.size() <= 0){
			return result;
		}
		for(int i = 0; i < data.size(); i++){
			long localResult = insertData(ctx, targetTable, data.get(i));
			if(localResult < 0){
				result = -1;
			}
		}
		return result;
	}
	
	/**
	 * Writes the three names and the first three flags as 1 or 0; checked_4 to checked_6 and the
	 * extend columns take their table defaults. Returns SQLiteDatabase.insert's row id, which is
	 * -1 on error, such as a null name hitting a not null column. A null item or null database
	 * also gives -1. No uniqueness is enforced, so repeated calls add duplicate gu/dong rows.
	 */
	public long insertData(Context ctx, String targetTable, DongData data){
		if(data == null){
			return -1;
		}
		
		LogUtils.d(LOG_TAG, "insertData : " + data.getDongName());
		long result = 0;
		
		if(mDbManager == null){
			mDbManager = new DBManager(ctx);
		}
		SQLiteDatabase db = mDbManager.getReadableDatabase();
		if(db == null){
			return -1;
		}
		
		ContentValues values = new ContentValues();
		values.put(COLUME_SI_NAME, data.getSiName());
		values.put(COLUME_GU_NAME, data.getGuName());
		values.put(COLUME_DONG_NAME, data.getDongName());
		values.put(COLUME_CHECKED_1, data.isFirstChecked() ? 1 : 0);
		values.put(COLUME_CHECKED_2, data.isSecondChecked() ? 1 : 0);
		values.put(COLUME_CHECKED_3, data.isThirdChecked() ? 1 : 0);
		
		result = db.insert(targetTable, null, values);
		return result;
	}
	
	/**
	 * Upserts by gu and dong name. When queryData finds no match, it inserts and returns the
	 * insert's result; otherwise it rewrites only the three flags and returns 0.
	 */
	public long updateData(Context ctx, String targetTable, DongData data){
		if(mDbManager == null){
			mDbManager = new DBManager(ctx);
		}
		long result = 0;
		if(data == null){
			return -1;
		}
		SQLiteDatabase db = mDbManager.getReadableDatabase();
		if(db == null){
			return -1;
		}
		
		DongData existData =  queryData(ctx, targetTable, data);
		if(existData == null){
			result = insertData(ctx, targetTable, data);
		} else{
			// The update matches on gu and dong name, as queryData does, so a dong of the same
			// name under another gu keeps its flags.
			String sqlQuery = "update " + targetTable +
					" set " + COLUME_CHECKED_1 + "= " + (data.isFirstChecked() ? 1 : 0) + ", " +
						COLUME_CHECKED_2 + "=" + (data.isSecondChecked() ? 1 : 0) + ", " +
						COLUME_CHECKED_3 + "=" + (data.isThirdChecked() ? 1 : 0) +
					" where " + COLUME_GU_NAME + " = ?" +
					" AND " + COLUME_DONG_NAME + " = ?;";
			// The names are bound as arguments. The flags are built into the SQL as literals from
			// booleans, so only 0 or 1 can appear there.
			db.execSQL(sqlQuery, new Object[]{data.getGuName(), data.getDongName()});
		}
		
		return result;
	}
	
	/**
	 * Returns the first row whose gu and dong name both match; siName plays no part in the match.
	 * Returns null when no row matches, the database is null or the query fails. data must be
	 * non-null, because it is dereferenced outside the try.
	 */
	public DongData queryData(Context ctx, String targetTable, DongData data){
		if(mDbManager == null){
			mDbManager = new DBManager(ctx);
		}
		
		DongData result = null;
		SQLiteDatabase db = mDbManager.getReadableDatabase();
		if(db == null){
			return null;
		}
		
		String sqlQuery = "select * from " + targetTable + 
				" where " + COLUME_GU_NAME + " = ?" 
				+ " AND " + COLUME_DONG_NAME + " = ?;";
		String[] selectionArgs = new String[]{data.getGuName(), data.getDongName()};
		
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(sqlQuery, selectionArgs);
			if(cursor.moveToFirst()){
				result = new DongData();
				result.setSiName(cursor.getString(1));
				result.setGuName(cursor.getString(2));
				result.setDongName(cursor.getString(3));
				result.setFristChecked(cursor.getInt(4) > 0 ? true : false);
				result.setSecondChecked(cursor.getInt(5) > 0 ? true : false);
				result.setThirdChecked(cursor.getInt(6) > 0 ? true : false);
			}
		} catch(Exception e){
			// keep whatever was read before the failure
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Same lookup as above, except that the chosen flag column must also be 1. Indexes below 1 are
	 * raised to 1, so 0 and -3 both test checked_1. An index above 6 names no column, so the query
	 * throws and the method returns null.
	 */
	public DongData queryData(Context ctx, String targetTable, DongData data, int checkIndex){
		if(mDbManager == null){
			mDbManager = new DBManager(ctx);
		}
		
		DongData result = null;
		SQLiteDatabase db = mDbManager.getReadableDatabase();
		if(db == null){
			return null;
		}
		
		checkIndex = checkIndex < 1 ? 1 : checkIndex;
		
		String checkForamt = String.format(COLUME_CHECKED_FORMAT, String.valueOf(checkIndex));
		String sqlQuery = "select * from " + targetTable + 
				" where " + COLUME_GU_NAME + " = ?" 
				+ " AND " + COLUME_DONG_NAME + " = ?" +
				" AND " + checkForamt + " = 1" + ";";
		String[] selectionArgs = new String[]{data.getGuName(), data.getDongName()};
		
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(sqlQuery, selectionArgs);
			if(cursor.moveToFirst()){
				result = new DongData();
				result.setSiName(cursor.getString(1));
				result.setGuName(cursor.getString(2));
				result.setDongName(cursor.getString(3));
				result.setFristChecked(cursor.getInt(4) > 0 ? true : false);
				result.setSecondChecked(cursor.getInt(5) > 0 ? true : false);
				result.setThirdChecked(cursor.getInt(6) > 0 ? true : false);
			}
		} catch(Exception e){
			// keep whatever was read before the failure
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Collects every row whose chosen flag column is 1, in cursor order. Returns null rather than
	 * an empty list when nothing matches, the database is null or the query fails. checkIndex is
	 * used as given here, so 0 names no column and also yields null.
	 */
	public List<DongData> getCheckedList(Context ctx, String targetTable, int checkIndex){
		if(mDbManager == null){
			mDbManager = new DBManager(ctx);
		}
		
		List<DongData> result = null;
		SQLiteDatabase db = mDbManager.getReadableDatabase();
		if(db == null){
			return null;
		}
		
		String checkForamt = String.format(COLUME_CHECKED_FORMAT, String.valueOf(checkIndex));
		String sqlQuery = "select * from " + targetTable + 
				" where " 
				+ checkForamt + " = 1" + ";";
		
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(sqlQuery, null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				result = new ArrayList<DongData>();
				while (!cursor.isAfterLast()) {
					DongData data = new DongData();
					data.setSiName(cursor.getString(1));
					data.setGuName(cursor.getString(2));
					data.setDongName(cursor.getString(3));
					data.setFristChecked(cursor.getInt(4) > 0 ? true : false);
					data.setSecondChecked(cursor.getInt(5) > 0 ? true : false);
					data.setThirdChecked(cursor.getInt(6) > 0 ? true : false);
					result.add(data);
					cursor.moveToNext();
				}
			}
		} catch(Exception e){
			// keep whatever was read before the failure
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Maps every row of the table the same way as getCheckedList. Returns null for an empty table
	 * or a failed query.
	 */
	public List<DongData> queryAll(Context ctx, String targetTable){
		if(mDbManager == null){
			mDbManager = new DBManager(ctx);
		}
		
		List<DongData> result = null;
		SQLiteDatabase db = mDbManager.getReadableDatabase();
		if(db == null){
			return null;
		}
		
		String sqlQuery = "select * from " + targetTable + ";";
		
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(sqlQuery, null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				result = new ArrayList<DongData>();
				while (!cursor.isAfterLast()) {
					DongData data = new DongData();
					data.setSiName(cursor.getString(1));
					data.setGuName(cursor.getString(2));
					data.setDongName(cursor.getString(3));
					data.setFristChecked(cursor.getInt(4) > 0 ? true : false);
					data.setSecondChecked(cursor.getInt(5) > 0 ? true : false);
					data.setThirdChecked(cursor.getInt(6) > 0 ? true : false);
					result.add(data);
					cursor.moveToNext();
				}
			}
		} catch(Exception e){
			// keep whatever was read before the failure
		} finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		return result;
	}

	/**
	 * Logs whatever DBManager.PrintData returns for the table. It goes through LogUtils.d, so
	 * nothing is output in release builds.
	 */
	public void printDb(Context ctx, String targetTable) {
		if(mDbManager == null){
			mDbManager = new DBManager(ctx);
		}
		LogUtils.d(LOG_TAG, mDbManager.PrintData(targetTable));
	}
	
}
