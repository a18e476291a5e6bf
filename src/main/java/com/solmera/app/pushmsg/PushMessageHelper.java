/*
 * Stores push messages in the push_msg table and reads them back as org.json arrays. save inserts
 * a batch as unread, query pages through rows newest first, unreadCount counts unread rows, and
 * updateIsread and deleteById change one row by its _id. Each method opens the database through
 * the shared MySQLiteOpenHelper, and most close it before returning.
 */
package com.solmera.app.pushmsg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taobao.weex.utils.WXLogUtils;
import com.solmera.app.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHelper {
    private String TAG = "PersonListHelper";

    private MySQLiteOpenHelper openHelper;
    private Context context;

    public static final String TableName = "push_msg";

    public PushMessageHelper(Context context){
        openHelper = new MySQLiteOpenHelper(context);
        this.context = context;
    }


    /**
     * Inserts one row per array element. The same ContentValues is reused, which works because
     * every key is put again on each pass. An element that fails with JSONException, such as one
     * that is not an object, is skipped while the rest are still inserted.
     */
    public void save(JSONArray jsonObj)
    {
        //得到SQLiteDatabase VALUES
        SQLiteDatabase database = openHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        for(int i = 0; i < jsonObj.length(); i++ ){
            //开始组装数据
            try {

                JSONObject obj  = jsonObj.getJSONObject(i);

                values.put("area", AppUtil.getJsonString(obj, "area"));
                values.put("areaname", AppUtil.getJsonString(obj,"areaname"));
                values.put("pieceid",AppUtil.getJsonString(obj,"pieceid"));
                values.put("piecename", AppUtil.getJsonString(obj,"piecename"));
                values.put("lotno",AppUtil.getJsonString(obj,"lotno"));
                values.put("type", AppUtil.getJsonString(obj,"type"));
                values.put("time", AppUtil.getJsonString(obj,"time"));
                // New messages always start unread; unreadCount and the setRead call rely on the
                // "0" and "1" values.
                values.put("isread","0");

                database.insert(TableName, null, values);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        //数据库操作完后进行关闭
        database.close();
    }


    public JSONArray query(int currentPage, int pageSize) {

        SQLiteDatabase database = openHelper.getWritableDatabase();

        // Pages are 1-based: page 1 with size 10 gives offset 0, and page 3 gives offset 20.
        int offset = (currentPage - 1) * pageSize;

        String sql = "select * from " + TableName;
        sql += " order by _id desc";
        // SQLite's LIMIT offset,count form, bound with offset then page size; ordering by _id
        // descending returns the newest inserts first.
        sql += " limit ?,?";

        Cursor cursor = database.rawQuery(sql, new String[]{"" + offset,"" + pageSize});

        JSONArray jsonObj = new JSONArray();


        while(cursor.moveToNext())
        {
            // Only display fields are returned; area, pieceid and piecename stay in the table, and
            // _id comes back under the key id as a string for updateIsread and deleteById.
            JSONObject obj = new JSONObject();

            try {

                obj.put("areaname", cursor.getString(cursor.getColumnIndex("areaname")));

                obj.put("lotno", cursor.getString(cursor.getColumnIndex("lotno")));
                obj.put("type", cursor.getString(cursor.getColumnIndex("type")));
                obj.put("time", cursor.getString(cursor.getColumnIndex("time")));
                obj.put("isread", cursor.getString(cursor.getColumnIndex("isread")));
                obj.put("id", cursor.getString(cursor.getColumnIndex("_id")));

                jsonObj.put(obj);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        //关闭光标
        cursor.close();
        database.close();

        WXLogUtils.i("msg query: " + jsonObj.toString());
        return jsonObj;
    }


    /**
     * Counts rows whose isread is still 0 by selecting them and taking the cursor's row count.
     */
    public int unreadCount() {

        SQLiteDatabase database = openHelper.getWritableDatabase();


        String sql = "select * from " + TableName;
        sql += " where isread = 0";

        Cursor cursor = database.rawQuery(sql, null);

        int cout = cursor.getCount();

        cursor.close();
        database.close();

        WXLogUtils.i("unreadCount: " + cout);

        return cout;
    }

    /**
     * 更新是否已读
     */
    public int updateIsread(String id, String isread) {
        // Sets isread on the row with this _id and returns how many rows changed, which is 0 when
        // no row has that id.
        SQLiteDatabase database = openHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isread",isread);

		String whereClause = "_id=?";
		String[] whereArgs = {String.valueOf(id)};
		int count = database.update(TableName, values, whereClause, whereArgs);
		return count;
    }

    /**
     * 根据id删除消息
     */
    public void deleteById(String id) {
        // Removes the row with this _id; an unknown id deletes nothing and nothing is reported.
        SQLiteDatabase database = openHelper.getWritableDatabase();

        String whereClause = "_id=?";
        String[] whereArgs = {String.valueOf(id)};
        database.delete(TableName, whereClause, whereArgs);

        database.close();
    }







}
