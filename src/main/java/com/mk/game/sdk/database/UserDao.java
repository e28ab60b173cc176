/*
 * Saves, updates and looks up login records in the user table that UserDbHelper places in its
 * computed database file, converting rows to LoginInfo through toUser. Updates and single lookups
 * are keyed by userId. queryAllUsers skips rows with an empty username and puts the most recent
 * time first. Each method closes the database in a finally block, so a failing query still
 * releases it.
 */
package com.mk.game.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mk.game.db.BaseDao;
import com.mk.game.db.DbHelper;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.size.LoginInfo;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends BaseDao {

    public UserDao(Context context) {
        super(context);
    }

    public void insertUser(LoginInfo user) {
        LogUtil.warn("add:" + user.getUserId());
        try {
            ContentValues values = new ContentValues();
            values.put("username", user.getUsername());
            values.put("userId", user.getUserId());
            values.put("token", user.getToken());
            values.put("phone", user.getPhone());
            values.put("time", user.getTime());
            values.put("loginType", user.getLoginType());
            values.put("sourceId", user.getSourceId());
            values.put("gameId", user.getGameId());
            values.put("password", user.getPassword());
            this.getDatabase().insert(UserDbHelper.tableName, null, values);
        } finally {
            this.closeDatabase();
        }
    }

    public void updateUser(LoginInfo user) {
        LogUtil.warn("updateUser:" + user.getUserId());
        try {
            ContentValues values = new ContentValues();
            // An empty username leaves the stored one untouched. Every other field is always
            // written, so null fields such as phone overwrite the stored values.
            if (!TextUtils.isEmpty(user.getUsername())) {
                values.put("username", user.getUsername());
            }
            values.put("token", user.getToken());
            values.put("phone", user.getPhone());
            values.put("gameId", user.getGameId());
            values.put("time", user.getTime());
            values.put("loginType", user.getLoginType());
            values.put("sourceId", user.getSourceId());
            values.put("password", user.getPassword());
            String where = "userId=?";
            // Matches on userId only. If no row has that id, nothing is changed and no row is
            // inserted, so an insert-or-update needs a findByUserId check first.
            this.getDatabase().update(UserDbHelper.tableName, values, where, new String[]{user.getUserId()});
        } finally {
            this.closeDatabase();
        }

    }

    public List<LoginInfo> queryAllUsers() {
        List<LoginInfo> resp = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null projection returns all columns, which toUser relies on. The filter drops rows
            // whose username is the empty string, and time DESC puts the latest login first.
            cursor = this.getDatabase().query(UserDbHelper.tableName, null,
                    "username !=''",
                    null, null, null,
                    "time DESC");
            while (cursor.moveToNext()) {
                resp.add(toUser(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();

            }
            this.closeDatabase();
        }
        return resp;
    }

    protected LoginInfo toUser(Cursor cursor) {
        LoginInfo user = new LoginInfo();
        user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
        user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        user.setToken(cursor.getString(cursor.getColumnIndex("token")));
        user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        user.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        user.setLoginType(cursor.getInt(cursor.getColumnIndex("loginType")));
        user.setSourceId(cursor.getString(cursor.getColumnIndex("sourceId")));
        user.setGameId(cursor.getString(cursor.getColumnIndex("gameId")));
        user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
        return user;
    }

    @Override
    protected DbHelper getDbHelper(Context context) {
        return UserDbHelper.getInstance(context);
    }

    public LoginInfo findByUserId(String userId) {
        // A null or empty id returns null at once, without opening the database.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = this.getDatabase().query(UserDbHelper.tableName, null,
                    "userId=?",
                    new String[]{
                            userId
                    }, null, null, null);
            // Only the first matching row is mapped. Returning from inside try still runs the
            // finally block, so the cursor and database are closed on this path too.
            if (cursor.moveToFirst()) {
                return toUser(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
            this.closeDatabase();
        }
        return null;
    }
}
