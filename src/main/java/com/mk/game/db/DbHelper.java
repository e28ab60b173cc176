/*
 * A SQLiteOpenHelper that counts opens, so several DAOs can share one connection. Both methods are
 * synchronized, which keeps the count consistent across threads.
 */
package com.mk.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SDK数据库基类：多个DAO共用一个连接，最后一个使用者关闭时才真正关闭数据库
 */
public abstract class DbHelper extends SQLiteOpenHelper {

    private int openCount = 0;

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    synchronized SQLiteDatabase openDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        // The count is raised only after getWritableDatabase returns, so an open that fails does
        // not leave the count one too high.
        openCount++;
        return db;
    }

    synchronized void closeDatabase() {
        // For example, two opens bring the count to 2. The first close lowers it to 1 and the
        // second to 0, which closes the database. A close made while the count is already 0 does
        // nothing.
        if (openCount > 0 && --openCount == 0) {
            close();
        }
    }
}
