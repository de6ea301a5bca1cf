/*
 * Stores raider articles in a SQLite table named "raiders", split by _type into a collected list
 * (1) and a history list (0). insertRaider first checks for a row with the same rid and type and
 * inserts only when none exists. It then has deleteTheLast cap that one type at MAX_NUMBER rows by
 * removing the type's oldest row. findRaider, updateRaider and deleteRaider all match on the
 * rid/type pair, so one article can appear once in each list. getRaiderList builds Raider objects
 * newest first, and getContentValues does the reverse mapping for writes.
 */
package com.selritra.raiders.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.raiders.db.base.BaseSQLiteDao;
import com.selritra.raiders.entity.Raider;

import java.util.ArrayList;

public class RaiderDao extends BaseSQLiteDao {
    private static final String TAG = "RaiderDao";

    private static final String TABLE_NAME = "raiders";
    public static final String FIELD_RID = "_rid";
    public static final String FIELD_TITLE = "_title";
    public static final String FIELD_IMAGE = "_image";
    public static final String FIELD_DATE = "_date";
    public static final String FIELD_TYPE = "_type";

    /**
     * These _type values keep the two lists apart in one table; each rid/type pair is treated as
     * unique.
     */
    public static final int TYPE_COLLECT = 1;
    public static final int TYPE_HISTORY = 0;

    /**
     * These are ready-made fragments for getRaiderList; for example, CONDITION_COLLECT is the text
     * "_type=1".
     */
    public static final String CONDITION_COLLECT = FIELD_TYPE + "=" + TYPE_COLLECT;
    public static final String CONDITION_HISTORY = FIELD_TYPE + "=" + TYPE_HISTORY;
    /**
     * The limit applies to each type separately, so history and collect can hold up to 100 rows
     * each.
     */
    public static final int MAX_NUMBER = 100;

    public RaiderDao(Context context) {
        super(context);
    }

    public boolean insertRaider(Raider raider) {

        boolean result = false;
        ContentValues values = getContentValues(raider);
        // The values are joined in as numbers; for example, type 1 and id 7 give "_type=1 AND
        // _rid=7".
        String condition = FIELD_TYPE + "=" + raider.getType() + " AND  " + FIELD_RID + "=" + raider.getId();
        ArrayList<Raider> rlist = getRaiderList(condition);
        // If the pair already exists, nothing changes and the method returns false; callers use
        // updateRaider to change the stored fields.
        if (rlist.size() <= 0) {
            long resultCode = getDatabase().insert(TABLE_NAME,null,values);
            // The trim is limited to the new row's type, so adding history never evicts collected
            // entries.
            deleteTheLast(raider);
            if (resultCode > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Counts rows by fetching the type's whole list; the 101st insert of a type makes the count
     * 101, which removes that type's smallest _id.
     */
    private void deleteTheLast(Raider raider) {
        String condition = FIELD_TYPE + "=" + raider.getType();
        ArrayList<Raider> rlist = getRaiderList(condition);
        if (rlist.size() > MAX_NUMBER) {
            // Without this WHERE the minimum could come from the other type, and an entry from the
            // wrong list would be deleted.
            String sql = "SELECT min(_id) " + "FROM " + TABLE_NAME + " WHERE " + condition;
            Cursor cursor = execSql(sql);
            cursor.moveToNext();
            int minId = cursor.getInt(cursor.getColumnIndex("min(_id)"));
            cursor.close();
            String whereClause = "_id=?";
            String whereArgs[] = new String[]{minId + ""};
            getDatabase().delete(TABLE_NAME, whereClause, whereArgs);
        }

    }

    public boolean deleteRaider(Raider raider) {
        boolean result = false;
        // rid and type are passed as bound arguments, and every row matching the pair is deleted;
        // the method returns false when nothing matched.
        String whereClause = FIELD_RID + "=? and " + FIELD_TYPE + "=?";
        String whereArgs[] = new String[]{raider.getId() + "", raider.getType() + ""};
        long id = getDatabase().delete(TABLE_NAME, whereClause, whereArgs);
        if (id > 0) {
            result = true;
        }
        return result;
    }

    /**
     * The type comes as a separate argument rather than from raider, so a history entry can be
     * checked against the collect list, as in findRaider(r, TYPE_COLLECT).
     */
    public boolean findRaider(Raider raider, int type) {
        boolean result = false;
        String condition = FIELD_RID + "=" + raider.getId() + " and " + FIELD_TYPE + "=" + type;
        ArrayList<Raider> rlist = getRaiderList(condition);
        if (rlist.size() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Rewrites every column of the matching row from raider, _type included; if no row matches,
     * nothing is inserted and the method returns false.
     */
    public boolean updateRaider(Raider raider) {
        boolean result = false;

        ContentValues values = getContentValues(raider);
        String whereClause = FIELD_RID + "=? and " + FIELD_TYPE + "=?";
        String whereArgs[] = new String[]{raider.getId() + "", raider.getType() + ""};

        // update returns the number of rows changed, so zero means the pair was not found.
        long id = getDatabase().update(TABLE_NAME, values, whereClause, whereArgs);
        if (id > 0) {
            result = true;
        }
        return result;
    }

    /**
     * The "1=1 AND" prefix lets condition be any clause, and ordering by _id descending puts the
     * most recently inserted rows first.
     */
    public ArrayList<Raider> getRaiderList(String condition) {
        String sql = "SELECT * FROM " + TABLE_NAME + " " +
                "WHERE 1=1 AND " + condition + " order by _id desc";
        ArrayList<Raider> rlist = new ArrayList<Raider>();
        Cursor cursor = execSql(sql);
        while (cursor.moveToNext()) {
            Raider r = new Raider();
            r.setId(cursor.getInt(cursor.getColumnIndex(FIELD_RID)));
            r.setTitle(cursor.getString((cursor.getColumnIndex(FIELD_TITLE))));
            r.setImageUrl(cursor.getString(cursor.getColumnIndex(FIELD_IMAGE)));
            r.setDate(cursor.getString(cursor.getColumnIndex(FIELD_DATE)));
            r.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
            rlist.add(r);
        }
        cursor.close();
        return rlist;
    }

    /**
     * _id is left out so SQLite assigns it; keep these keys in step with the FIELD_ constants and
     * the onCreate schema.
     */
    private ContentValues getContentValues(Raider r) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_RID, r.getId());
        cv.put(FIELD_TITLE, r.getTitle());
        cv.put(FIELD_IMAGE, r.getImageUrl());
        cv.put(FIELD_DATE, r.getDate());
        cv.put(FIELD_TYPE, r.getType());
        return cv;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every content column is NOT NULL, so a Raider with a null title, image or date fails to
        // insert, and insert returns -1.
        String createTable =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        "_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        FIELD_RID + " integer(128) NOT NULL," +
                        FIELD_TITLE + " varchar(128) NOT NULL," +
                        FIELD_IMAGE + " varchar(128) NOT NULL," +
                        FIELD_DATE + " varchar(128) NOT NULL," +
                        FIELD_TYPE + " integer(128) NOT NULL" +
                        ")";

        db.execSQL(createTable);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db) {

    }
}
