/*
 * Gives data-access subclasses a writable database from the shared SQLiteHelper, a raw-query
 * helper and transaction wrappers. Subclasses also supply the table-creation hook that
 * SQLiteHelper calls by reflection.
 */
package com.selritra.raiders.db.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.raiders.log.MyLog;

/**
 * SQLiteDao 基类<br>
 * 
 * SQLiteDao的子类持有SQLiteDatabase引用,来操作数据库<br>
 * 游标(cursor)的关闭由调用者负责<br>
 */
public abstract class BaseSQLiteDao {

	private static final String TAG = "BaseSQLiteDao";
	
	private Context mContext;
	private SQLiteDatabase mSqLiteDatabase;

	public BaseSQLiteDao(Context context) {
		mContext = context;
	}

	protected Context getContext() {
		return this.mContext;
	}

	/**
	 * 获取数据库
	 */
	public SQLiteDatabase getDatabase() {
		// The database is opened on the first call and the same object is reused after that.
		if (mSqLiteDatabase == null) {
			SQLiteHelper helper = SQLiteHelper.getInstance(mContext);

			MyLog.d(TAG, "helper=" + helper);
			mSqLiteDatabase = helper.getWritableDatabase();
		}
		return mSqLiteDatabase;
	}
	
	public abstract void onCreate(SQLiteDatabase db);
	
	public abstract void onUpgrade(SQLiteDatabase db);
	
	protected Cursor execSql(String sql) {
		return getDatabase().rawQuery(sql, null);
	}

	/**
	 * beginTransaction
	 */
	public void beginTransaction() {
		getDatabase().beginTransaction();
	}

	/**
	 * setTransactionSuccessful
	 */
	public void setTransactionSuccessful() {
		// This uses the cached field directly, so beginTransaction or getDatabase must run first;
		// until then the field is null.
		mSqLiteDatabase.setTransactionSuccessful();
	}

	/**
	 * endTransaction
	 */
	public void endTransaction() {
		mSqLiteDatabase.endTransaction();
	}
}
