/*
 * Stores gifts in a SQLite table named "gifts" and keeps no more than MAX_NUMBER rows. It uses the
 * database handle and raw-query helper inherited from BaseSQLiteDao. insertGift looks the gift id
 * up through getGiftList and inserts only when nothing matches. It then calls deleteTheLast, which
 * drops the row with the smallest _id whenever the count goes above five. Gift ids are strings in
 * Gift but integers in the table: getContentValues parses them on the way in, and getGiftList
 * turns them back into text on the way out.
 */
package com.selritra.raiders.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.raiders.db.base.BaseSQLiteDao;
import com.selritra.raiders.entity.Gift;

import java.util.ArrayList;

public class GiftDao extends BaseSQLiteDao {
    public GiftDao(Context context) {
        super(context);
    }

    /**
     * getGiftList always appends "WHERE", so this always-true text is how callers fetch every row.
     */
    public static final String CONDITION_ALL = "1=1";

    private static final int MAX_NUMBER = 5;

    public boolean insertGift(Gift gift) {

        boolean result = false;
        // sqlEscapeString quotes the id, so 42 becomes '42'; SQLite's integer affinity on _gid
        // makes that text equal to a stored 42.
        String condition = "_gid=" + DatabaseUtils.sqlEscapeString(gift.getId());
        ArrayList<Gift> glist = getGiftList(condition);
        // A duplicate id skips the insert, and the method returns false.
        if (glist.size() <= 0) {
            ContentValues cv = getContentValues(gift);
            long resultCode = getDatabase().insert("gifts", null, cv);
            // The trim runs right after the insert, so a sixth gift briefly makes six rows before
            // the oldest is removed.
            deleteTheLast();
            // insert returns the new row id, or -1 on error, so a positive value means the row was
            // written.
            if (resultCode > 0) {
                result = true;
            }
        }
        return result;
    }

    public boolean deleteGift(Gift gift) {
        boolean result = false;
        String whereClause = "_gid=?";
        String whereArgs[] = new String[]{gift.getId()};
        long id = getDatabase().delete("gifts", whereClause, whereArgs);
        if (id > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Removes one row per call, so the cap holds only because insertGift calls this after every
     * insert.
     */
    private void deleteTheLast() {
        ArrayList<Gift> glist = getGiftList(CONDITION_ALL);
        if (glist.size() > MAX_NUMBER) {
            String sql = "SELECT min(_id) " + "FROM gifts";
            Cursor cursor = execSql(sql);
            cursor.moveToNext();
            // The aggregate column is named by its own expression text, and that name is how its
            // value is found.
            int minId = cursor.getInt(cursor.getColumnIndex("min(_id)"));
            cursor.close();
            String whereClause = "_id=?";
            String whereArgs[] = new String[]{minId + ""};
            getDatabase().delete("gifts", whereClause, whereArgs);
        }
    }

    /**
     * condition is pasted raw after WHERE, so callers must pass valid SQL; no ORDER BY is given.
     */
    public ArrayList<Gift> getGiftList(String condition) {
        String sql = "SELECT * FROM gifts " +
                "WHERE " + condition;
        Cursor cursor = execSql(sql);
        ArrayList<Gift> glist = new ArrayList<Gift>();
        while (cursor.moveToNext()) {
            Gift g = new Gift();
            g.setId(cursor.getInt(cursor.getColumnIndex("_gid")) + "");
            g.setName(cursor.getString(cursor.getColumnIndex("_name")));
            g.setDescription(cursor.getString(cursor.getColumnIndex("_desc")));
            g.setIcon(cursor.getString(cursor.getColumnIndex("_icon")));
            glist.add(g);
        }
        cursor.close();
        return glist;
    }

    private ContentValues getContentValues(Gift gift) {
        ContentValues cv = new ContentValues();
        // Integer.parseInt throws NumberFormatException on non-numeric ids, so gift ids must be
        // decimal integers.
        cv.put("_gid", Integer.parseInt(gift.getId()));
        cv.put("_name", gift.getName());
        cv.put("_desc", gift.getDescription());
        cv.put("_icon", gift.getIcon());
        return cv;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id records insertion order, which deleteTheLast relies on; a null
        // Gift field breaks a NOT NULL rule, and insert then returns -1.
        String createTable =
                "CREATE TABLE gifts ("+
                        "_id integer PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                        "_gid integer(128) NOT NULL,"+
                        "_name varchar(128) NOT NULL,"+
                        "_desc varchar(128) NOT NULL,"+
                        "_icon varchar(128) NOT NULL"+
                        ");";

        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db) {

    }
}
