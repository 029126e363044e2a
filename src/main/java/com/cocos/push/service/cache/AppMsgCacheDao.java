/*
 * Stores, lists, looks up and removes cached push messages in the app_msg_cache table, one row per
 * message keyed by the auto-increment _id. Every method opens the database through the one shared
 * AppMsgDbHelper and checks isOpen. Failures become a printed stack trace plus a false or empty
 * result instead of an exception. saveAppMsg lets the database assign _id, and getAppMsgList
 * copies it back into AppMsg.id. Both delete methods match on that _id, so rows to delete should
 * come from a list read rather than from a newly built AppMsg. isMsgIdExist matches on msg_id, so
 * a caller can check it before saving, because saveAppMsg inserts without checking.
 */
package com.cocos.push.service.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cocos.push.service.model.AppMsg;

import java.util.ArrayList;
import java.util.List;

public class AppMsgCacheDao {
    /**
     * Helper taken from AppMsgDbHelper.getInstance when this object is built.
     * AppMsgDbHelper.closeDB clears that class's own static instance but not this field, so this
     * object keeps the helper it got at creation.
     */
    private AppMsgDbHelper dbHelper;
    /**
     * Built on the first getInstance call from that call's context; later calls return it and
     * ignore their context.
     */
    private static AppMsgCacheDao instance;

    private AppMsgCacheDao(Context context) {
        super();
        this.dbHelper = AppMsgDbHelper.getInstance(context);
    }

    /**
     * 获得数据库操作类的实例
     * @param context 上下文
     * @return 数据库操作类的实例
     */
    public static synchronized AppMsgCacheDao getInstance(Context context) {
        // The method is synchronized, so two threads racing here cannot create two instances.
        if (instance == null) {
            instance = new AppMsgCacheDao(context);
        }
        return instance;
    }

    /**
     * 删除消息
     * @param id 数据库中id
     * @return 【true】成功【false】失败
     */
    public boolean deleteAppMsg(int id) {
        // Returns true once delete runs on an open database, even when no row has that _id.
        // Returns false only for a closed database or an exception, including one from
        // getWritableDatabase.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                // The int is bound as text, e.g. id 7 becomes "7" and is compared against _id.
                db.delete("app_msg_cache", "_id = ?", new String[] {
                        String.valueOf(id)
                });
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 删除消息
     * @param appMsgs 消息
     * @return 【true】成功【false】失败
     */
    public boolean deleteAppMsg(List<AppMsg> appMsgs) {
        // Here getWritableDatabase sits outside the try, so an exception while opening reaches the
        // caller instead of returning false.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        try {
            // All deletes share one transaction. If an exception occurs, endTransaction runs
            // without setTransactionSuccessful, so the deletes already made roll back together.
            db.beginTransaction();
            for (int i = 0; i < appMsgs.size(); i++) {
                AppMsg appMsg = appMsgs.get(i);
                // Null entries are skipped. An empty list commits an empty transaction and returns
                // true. A null list throws inside the try and returns false.
                if (appMsg != null) {
                    db.delete("app_msg_cache", "_id=?", new String[] {String.valueOf(appMsg.getId())});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // endTransaction has to run on every path, including the return false in the catch,
            // which is why it is in finally.
            db.endTransaction();
        }
        return true;
    }

    /**
     * 获得推送消息列表
     * @param pkg 包名
     * @return 推送消息列表
     */
    public ArrayList<AppMsg> getAppMsgList(String pkg) {
        // Returns the rows for one package in ascending _id order, which is insertion order. The
        // result is an empty list, never null, when the database is closed, nothing matches or the
        // query fails. If a failure happens partway through, the rows already read stay in the
        // list.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<AppMsg> appMsgs = new ArrayList<AppMsg>();
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from app_msg_cache where pkg=? order by _id asc", new String[] {
                        pkg
                });
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    Log.d("ccc", "CCAppMsgCacheDao.getAppMsgList() Count=" + cursor.getCount());
                    // moveToFirst followed by a loop until isAfterLast visits each row once. The
                    // count check above keeps the loop off an empty cursor.
                    cursor.moveToFirst();
                    int i = 0;
                    while (!cursor.isAfterLast()) {
                        Log.d("ccc", "CCAppMsgCacheDao.getAppMsgList() i=" + (i++));
                        AppMsg appMsg = new AppMsg();

                        // Columns are looked up by name on each row, so the mapping does not
                        // depend on the column order that select * returns.
                        int id = cursor.getInt((cursor.getColumnIndex("_id")));
                        String cacheedPkg = cursor.getString(cursor.getColumnIndex("pkg"));
                        String appId = cursor.getString(cursor.getColumnIndex("app_id"));
                        String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
                        String pushMsg = cursor.getString(cursor.getColumnIndex("app_msg"));
                        appMsg.setId(id);
                        appMsg.setPkg(cacheedPkg);
                        appMsg.setAppId(appId);
                        appMsg.setMsgId(msgId);
                        appMsg.setAppMsg(pushMsg);
                        appMsgs.add(appMsg);

                        // Without moveToNext the cursor never reaches isAfterLast and the loop
                        // never ends.
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closes the cursor on every path, whether the read succeeded or threw. A failure
                // while closing is only printed.
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        Log.d("ccc", "CCAppMsgCacheDao.getAppMsgList() appMsgs.size()=" + appMsgs.size());
        return appMsgs;
    }

    /**
     * 是否存在消息ID
     * @param msgId 消息ID
     * @return 是否存在
     */
    public boolean isMsgIdExist(String msgId) {
        // True when at least one row has this msg_id. False when no row matches, the database is
        // closed or the query throws. The order by clause does not change the answer.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from app_msg_cache where msg_id=? order by _id desc", new String[] {
                        msgId
                });
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // This finally also runs on the return true above, so the cursor is closed before
                // the method returns.
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 保存推送消息
     * @param appMsg 推送消息
     * @return 【true】成功【false】失败
     */
    public boolean saveAppMsg(AppMsg appMsg) {
        // Every call inserts a new row. The AppMsg id is not written; the database assigns _id
        // itself.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("pkg", appMsg.getPkg());
            values.put("app_id", appMsg.getAppId());
            values.put("msg_id", appMsg.getMsgId());
            values.put("app_msg", appMsg.getAppMsg());
            if (db.isOpen()) {
                Log.d("ccc", "CCAppMsgCacheDao.saveAppMsg() db.getPath()=" + db.getPath());
                db.insert("app_msg_cache", null, values);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
