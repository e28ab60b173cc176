/*
 * Base class for DAOs that share a reference-counted DbHelper. Every getDatabase call must be
 * matched by one closeDatabase call; otherwise the shared connection stays open or is closed while
 * still in use.
 */
package com.mk.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * DAO基类：getDatabase 与 closeDatabase 成对调用
 */
public abstract class BaseDao {

    private final DbHelper dbHelper;

    public BaseDao(Context context) {
        // getDbHelper is called from inside this constructor, so it runs before any subclass field
        // has been assigned.
        dbHelper = getDbHelper(context);
    }

    protected abstract DbHelper getDbHelper(Context context);

    public SQLiteDatabase getDatabase() {
        return dbHelper.openDatabase();
    }

    public void closeDatabase() {
        dbHelper.closeDatabase();
    }
}
