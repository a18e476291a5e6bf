/*
 * Opens messages.db at version 1 and, on first use, creates the push_msg table that
 * PushMessageHelper reads and writes.
 */
package com.solmera.app.pushmsg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taobao.weex.utils.WXLogUtils;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
    public static final String DBName = "messages.db";
    public static final int VERSION = 1;
    /**
     * PushMessageHelper puts and reads these exact column names; _id autoincrements and serves as
     * the message id.
     */
    public String tableSql = "create table push_msg(_id INTEGER primary key autoincrement,area VARCHAR,areaname VARCHAR,pieceid INTEGER,piecename VARCHAR,lotno VARCHAR,type VARCHAR,time VARCHAR,isread VARCHAR)";
    public MySQLiteOpenHelper(Context context) {
        super(context, DBName, null, VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        WXLogUtils.d("create Database");
        db.execSQL(tableSql);
    }

    /**
     * Only logs, so raising VERSION leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WXLogUtils.d("onUpgrade Database");
    }

}
