/*
 * Opens the app database through one shared SQLiteOpenHelper, whose name and version come from
 * SQLiteDatabaseConfig. When the database file is first created, onCreate builds each configured
 * DAO class by reflection and lets it create its tables on the new database.
 */
package com.selritra.raiders.db.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selritra.raiders.log.MyLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * 数据库Helper，采用 singleton pattern
 */

@SuppressLint("NewApi")
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String TAG = "SQLiteHelper";

	private static SQLiteHelper _Instance;
	private static SQLiteDatabaseConfig _DatabaseConfig;
	private Context mContext;

	private SQLiteHelper(Context context) {
		super(context, _DatabaseConfig.getDataBaseName(), null,
				_DatabaseConfig.getVersion());
		MyLog.d(TAG, "SQLiteHelper:SQLiteHelper");
		mContext = context;
	}

	public static SQLiteHelper getInstance(Context context) {
		// This is assigned on every call before construction because the constructor reads the
		// name and version from it.
		_DatabaseConfig = SQLiteDatabaseConfig.getInstance(context);
		if (_Instance == null) {
			_Instance = new SQLiteHelper(context);
		}

		return _Instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MyLog.d(TAG, "SQLiteHelper:onCreate");
		ArrayList<String> tableList = _DatabaseConfig.getTables();
		for (int i = 0; i < tableList.size(); i++) {
			// Every listed class must extend BaseSQLiteDao and have a public constructor that
			// takes a Context.
			try {
				// 1、加载类对象
				Class<?> c = Class.forName(tableList.get(i));
				// 2、获取类对象的构造器
				Constructor<?> constructor = c.getConstructor(Context.class);
				// 3、获取类的实例
				BaseSQLiteDao baseDao = (BaseSQLiteDao) constructor
						.newInstance(mContext);
				// 4、创建表
				baseDao.onCreate(db);

			} catch (Exception e) {
				e.printStackTrace();
				// Any reflection or creation failure is rethrown unchecked, so one bad entry
				// aborts database creation instead of being skipped.
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MyLog.d(TAG, "SQLiteHelper:onUpgrade");
	}

}
