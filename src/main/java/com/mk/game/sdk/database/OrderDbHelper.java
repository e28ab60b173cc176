/*
 * Opens the order database file monkey_other.db at schema version 2 through one shared helper
 * instance. It creates the order_info table and brings a version 1 table up to version 2 by adding
 * the two split reporting columns. PaymentDao reaches it through getDbHelper, so every order read
 * and write goes to this one file.
 */
package com.mk.game.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mk.game.db.DbHelper;

public class OrderDbHelper extends DbHelper {

    private volatile static OrderDbHelper instance;

    private OrderDbHelper(Context context) {
        super(context, "monkey_other.db", null, 2);
    }

    /**
     * Double-checked locking on the volatile field means only the first caller constructs the
     * helper. The Context of that first call is the one kept; later arguments are ignored.
     */
    public static OrderDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (OrderDbHelper.class) {
                if (instance == null) {
                    instance = new OrderDbHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append("order_info").append("(");
        builder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append("orderId TEXT NOT NULL , ");
        builder.append("amount LONG NOT NULL, ");
        builder.append("reportMoney LONG NOT NULL, ");
        builder.append("productId TEXT DEFAULT 0, ");
        builder.append("productName TEXT, ");
        builder.append("roleId TEXT,");
        builder.append("roleName TEXT,");
        builder.append("serverId TEXT,");
        builder.append("payChannel TEXT,");
        builder.append("ctime LONG NOT NULL,");
        builder.append("splitReport INT DEFAULT 0,");
        builder.append("reportMoneyList TEXT");
        builder.append(");");
        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from 1 to 2 is handled. The two added columns match the last two in
        // onCreate, so upgraded and freshly created tables end with the same columns.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE order_info ADD COLUMN splitReport INT DEFAULT 0");
            db.execSQL("ALTER TABLE order_info ADD COLUMN reportMoneyList TEXT");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
