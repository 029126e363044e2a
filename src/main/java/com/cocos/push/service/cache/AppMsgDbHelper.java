/*
 * Opens the push message cache database under the app's writable path and creates its single
 * app_msg_cache table on first use. getInstance sets the static dbPath before it calls the
 * constructor, which passes dbPath to SQLiteOpenHelper. closeDB closes the database and clears
 * instance, so the next getInstance builds a new helper.
 */
package com.cocos.push.service.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppMsgDbHelper extends SQLiteOpenHelper {

    private static String dbPath;
    private static volatile AppMsgDbHelper instance = null;

    private AppMsgDbHelper(Context context) {
        // Schema version 1. onUpgrade is empty, so raising this number would leave the existing
        // table unchanged.
        super(context, dbPath, null, 1);

    }

    /***
     * 关闭数据库
     */
    public static void closeDB() {
        if (null != instance) {
            try {
                // If the database was not open yet, this opens it only to close it again.
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            instance = null;
        }
    }

    /***
     * 获得对象实例
     * @param context 上下文
     * @return 数据库操作对象
     */
    public static synchronized AppMsgDbHelper getInstance(Context context) {
        if (null == instance) {
            // dbPath is computed only when a new instance is needed, so the path is fixed for the
            // life of that instance.
            dbPath = com.cocos.push.service.util.PathUtils.getWriteablePath(context) + "/joyCache/push/cocosPush.db";
            // The helper receives the application context rather than the caller's context.
            instance = new AppMsgDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_msg_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT, app_id TEXT, msg_id TEXT, app_msg TEXT); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
