/*
 * Stores video records in a SQLite table named "videos", sorted into lists by _type: history 0,
 * collect 1, caching 2 and cached 3. insertVideo checks for an existing row with the same video id
 * and type and inserts only when none is found. It then calls deleteTheLast, which caps that type
 * at MAX_NUMBER rows by removing its smallest _id. findVideo, updateVideo and deleteVideo all
 * match on the id/type pair. getVideoList and getContentValue map Video fields, including the
 * caching progress fields, to and from the columns made in onCreate.
 */
package com.selritra.raiders.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selritra.raiders.db.base.BaseSQLiteDao;
import com.selritra.raiders.entity.Video;

import java.util.ArrayList;

public class VideoDao extends BaseSQLiteDao {

    private static final String TAG = "VideoDao";

    private static final String TABLE_NAME = "videos";

    public VideoDao(Context context) {
        super(context);
    }

    /**
     * These are fragments for getVideoList; each picks one list by its _type value.
     */
    public static final String CONDITION_HISTORY = "_type=0";
    public static final String CONDITION_COLLECT = "_type=1";

    /*
* 正在缓存
* */
    public static final String CONDITION_CACHEING = "_type=2";

    /*
    * 已经缓存
    * */
    public static final String CONDITION_CACHED = "_type=3";

    /**
     * The cap is counted per type and covers the caching and cached lists too; deleteTheLast only
     * removes the database row.
     */
    private static final int MAX_NUMBER = 100;

    /*
    * 插入一条视频，同一视频同一类型只保存一条
    * */
    public boolean insertVideo(Video video) {

        boolean result = false;
        ContentValues values = getContentValue(video);
        long resultCode;
        // For example, video 12 with type 2 gives "_vid=12 AND _type=2".
        String condition = "_vid=" + video.getId() + " AND " +
                "_type=" + video.getType();
        ArrayList<Video> vlist = getVideoList(condition);
        // If the pair exists, the method returns false without writing; progress changes on a row
        // that is already stored have to go through updateVideo.
        if (vlist.size() <= 0) {
            resultCode = getDatabase().insert(TABLE_NAME, null, values);
            // The trim runs after the insert and only within this video's type.
            deleteTheLast(video);
            if (resultCode > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Looks up the given type rather than video.getType(), so one video can be checked against
     * another list, for example whether a history entry is also collected.
     */
    public boolean findVideo(Video video, int type) {
        boolean result = false;
        String condition = "_vid=" + video.getId() + " and _type=" + type;
        ArrayList<Video> vlist = getVideoList(condition);
        if (vlist.size() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Overwrites all columns of the matching id/type row, including progress and the URL list; it
     * returns false and inserts nothing when there is no match.
     */
    public boolean updateVideo(Video video) {
        boolean result = false;
        long resultCode;
        ContentValues values = getContentValue(video);
        String whereClause = "_vid=? and _type=?";
        String whereArgs[] = new String[]{video.getId() + "", video.getType() + ""};

        // update returns the number of affected rows.
        resultCode = getDatabase().update(TABLE_NAME, values, whereClause, whereArgs);
        if (resultCode > 0) {
            result = true;
        }
        return result;
    }

    /*
    * 删除一条记录
    * */
    public boolean deleteVideo(Video video) {
        boolean result = false;
        String whereClause = "_vid=? and _type=?";
        String whereArgs[] = new String[]{video.getId() + "", video.getType() + ""};
        // delete returns the number of rows removed; every row with this id/type pair goes.
        long id = getDatabase().delete(TABLE_NAME, whereClause, whereArgs);
        if (id > 0) {
            result = true;
        }
        return result;
    }

    /*
   * 删除同类型视频记录中最旧的记录
   * */
    private void deleteTheLast(Video video) {
        // The whole list of the type is loaded just to count it; after the 101st insert of a type,
        // one row, the smallest _id, is removed.
        String condition = "_type=" + video.getType();
        ArrayList<Video> vlist = getVideoList(condition);
        if (vlist.size() > MAX_NUMBER) {
            // The WHERE keeps the minimum inside the same type, so a full history list cannot
            // evict a cached row.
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

    /**
     * condition follows "1=1 and" unescaped, so it must be valid SQL; results come newest first by
     * _id.
     */
    public ArrayList<Video> getVideoList(String condition) {
        String sql = "select * from " + TABLE_NAME + " where 1=1 and " + condition + " order by _id desc";
        ArrayList<Video> vlist = new ArrayList<Video>();
        Cursor cursor = execSql(sql);
        while (cursor.moveToNext()) {
            Video video = new Video();
            video.setId(cursor.getInt(cursor.getColumnIndex("_vid")));
            video.setTitle(cursor.getString(cursor.getColumnIndex("_title")));
            video.setImageUrl(cursor.getString(cursor.getColumnIndex("_image")));
            video.setDuration(cursor.getString(cursor.getColumnIndex("_duration")));
            video.setClickCount(cursor.getInt(cursor.getColumnIndex("_click_count")));
            video.setType(cursor.getInt(cursor.getColumnIndex("_type")));
            // These columns are read with getLong, matching the long progress values that
            // getContentValue writes.
            video.setTotal(cursor.getLong(cursor.getColumnIndex("_total")));
            video.setLocalPath(cursor.getString(cursor.getColumnIndex("_local_path")));
            video.setFlv_count(cursor.getInt(cursor.getColumnIndex("_flv_count")));
            video.setFlv_complete(cursor.getLong(cursor.getColumnIndex("_flv_complete")));
            video.setComplete(cursor.getLong(cursor.getColumnIndex("_complete")));
            video.setPlayUrl(cursor.getString(cursor.getColumnIndex("_play_url")));
            // The URL list is stored as one text value from getUrllistString and handed back to
            // setUrllist as that same string.
            video.setUrllist(cursor.getString(cursor.getColumnIndex("_url_list")));
            video.setIsFirst(cursor.getInt(cursor.getColumnIndex("_is_first")));
            vlist.add(video);
        }
        cursor.close();
        return vlist;
    }

    private ContentValues getContentValue(Video video) {
        ContentValues cv = new ContentValues();
        cv.put("_vid", video.getId());
        cv.put("_title", video.getTitle());
        cv.put("_image", video.getImageUrl());
        cv.put("_duration", video.getDuration());
        cv.put("_click_count", video.getClickCount());
        cv.put("_local_path", video.getLocalPath());
        cv.put("_type", video.getType());
        cv.put("_total", video.getTotal());
        cv.put("_flv_count", video.getFlv_count());
        cv.put("_flv_complete", video.getFlv_complete());
        cv.put("_complete", video.getComplete());
        cv.put("_play_url", video.getPlayUrl());
        // The list is written through its string form, which is the shape setUrllist receives when
        // the row is read in getVideoList.
        cv.put("_url_list", video.getUrllistString());
        cv.put("_is_first", video.getIsFirst());
        return cv;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the first seven columns are NOT NULL; the local path, progress, play URL, URL list
        // and first-play columns may hold null, so rows can be saved without them.
        String createTable =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        "_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "_vid integer(128) NOT NULL," +
                        "_title varchar(128) NOT NULL, " +
                        "_image varchar(128) NOT NULL, " +
                        "_click_count integer(128) NOT NULL, " +
                        "_duration varchar(128) NOT NULL," +
                        "_type integer(128) NOT NULL, " +
                        "_local_path nvarchar(128)," +
                        "_total integer(128)," +
                        "_flv_count integer(128), " +
                        "_flv_complete integer(128)," +
                        "_complete integer(128)," +
                        "_play_url varchar(128)," +
                        "_url_list text,"+
                        "_is_first integer(128)"+
                        ");";
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db) {

    }

}
