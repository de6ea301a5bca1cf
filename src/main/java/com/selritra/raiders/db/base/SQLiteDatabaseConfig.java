/*
 * Holds the database name and schema version, and builds the list of DAO class names that
 * SQLiteHelper instantiates to create tables. The single shared instance keeps the first Context
 * it is given.
 */
package com.selritra.raiders.db.base;

import android.content.Context;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

/**
 * SQLiteDatabase 配置类<br>
 */
public class SQLiteDatabaseConfig {

	private static SQLiteDatabaseConfig _Instance = null;
	private Context mContext;

	private static final String DABASE_NAME = "raiders";
	private static int VERSION = 1;

	private SQLiteDatabaseConfig(Context context) {
		mContext = context;
	}

	public static SQLiteDatabaseConfig getInstance(Context context) {
		if (_Instance == null) {
			_Instance = new SQLiteDatabaseConfig(context);
		}
		return _Instance;
	}

	public String getDataBaseName() {
		return DABASE_NAME;
	}

	public int getVersion() {
		return VERSION;
	}

	public ArrayList<String> getTables() {
		ArrayList<String> tableList = new ArrayList<String>();
		String packageName = "com.selritra.raiders.db.";
		
		// Each resource entry is a simple class name, and the package prefix turns it into a full
		// name for Class.forName; for example, an entry X becomes com.selritra.raiders.db.X.
		String[] className = mContext.getResources().getStringArray(R.array.DaoClassName);
		for (int i = 0; i < className.length; i++) {
			tableList.add(packageName + className[i]);
		}

		return tableList;
	}

}
