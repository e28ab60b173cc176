/*
 * Stores, lists and deletes payment orders in the order_info table of OrderDbHelper's database,
 * mapping each row to and from an ItemDetail. insertOrder writes one order, queryAllOrders reads
 * them back newest first through toOrder, and the two delete methods remove all orders or those
 * with one order id. Every public method opens the database through getDatabase and calls
 * closeDatabase before returning.
 */
package com.mk.game.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mk.game.db.BaseDao;
import com.mk.game.db.DbHelper;
import com.google.gson.reflect.TypeToken;
import com.mk.game.lib.core.utils.GsonUtil;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.model.ItemDetail;

import java.util.ArrayList;
import java.util.List;

public class PaymentDao extends BaseDao {

    public PaymentDao(Context context) {
        super(context);
    }

    public void insertOrder(ItemDetail order) {
        LogUtil.warn("add:" + order.getOrderId());
        ContentValues values = new ContentValues();
        values.put(DBColumn.Payment.COLUMN_NAME_ORDER_ID, order.getOrderId());
        values.put(DBColumn.Payment.COLUMN_NAME_AMOUNT, order.getAmount());
        values.put(DBColumn.Payment.COLUMN_NAME_PRODUCT_ID, order.getProductId());
        values.put(DBColumn.Payment.COLUMN_NAME_PRODUCT_NAME, order.getProductName());
        values.put(DBColumn.Payment.COLUMN_NAME_ROLE_ID, order.getRoleId());
        values.put(DBColumn.Payment.COLUMN_NAME_ROLE_NAME, order.getRoleName());
        values.put(DBColumn.Payment.COLUMN_NAME_SERVER_ID, order.getServerId());
        values.put(DBColumn.Payment.COLUMN_NAME_CTIME, order.getCtime());
        values.put(DBColumn.Payment.COLUMN_NAME_PAY_CHANNEL, order.getPayChannel());
        values.put(DBColumn.Payment.COLUMN_NAME_REPORT_MONEY, order.getReportMoney());
        values.put(DBColumn.Payment.COLUMN_NAME_SPLIT_REPORT, order.getSplitReport());
        // The report money list has no column type of its own, so it is stored as JSON text and
        // rebuilt as a List<Long> in toOrder.
        values.put(DBColumn.Payment.COLUMN_NAME_REPORT_MONEY_LIST, GsonUtil.getInstance().toJson(order.getReportMoneyList()));
        this.getDatabase().insert("order_info", null, values);
        this.closeDatabase();
    }

    public List<ItemDetail> queryAllOrders() {
        List<ItemDetail> resp = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Reads every row with no filter, ordered by ctime descending, so the newest order
            // comes first. An empty table yields an empty list, never null.
            cursor = this.getDatabase().query("order_info",
                    new String[]{
                            DBColumn.Payment.COLUMN_NAME_ORDER_ID, DBColumn.Payment.COLUMN_NAME_AMOUNT,
                            DBColumn.Payment.COLUMN_NAME_REPORT_MONEY, DBColumn.Payment.COLUMN_NAME_PRODUCT_ID,
                            DBColumn.Payment.COLUMN_NAME_PRODUCT_NAME, DBColumn.Payment.COLUMN_NAME_ROLE_ID,
                            DBColumn.Payment.COLUMN_NAME_ROLE_NAME, DBColumn.Payment.COLUMN_NAME_SERVER_ID,
                            DBColumn.Payment.COLUMN_NAME_CTIME, DBColumn.Payment.COLUMN_NAME_PAY_CHANNEL,
                            DBColumn.Payment.COLUMN_NAME_SPLIT_REPORT, DBColumn.Payment.COLUMN_NAME_REPORT_MONEY_LIST
                    },
                    null, null, null, null,
                    DBColumn.Payment.COLUMN_NAME_CTIME + " DESC");
            while (cursor.moveToNext()) {
                resp.add(toOrder(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.closeDatabase();
        }
        return resp;
    }

    public void deleteAll() {
        this.getDatabase().delete("order_info", null, null);
        this.closeDatabase();
    }

    /**
     * 删除支付记录
     */
    public void deleteByOrderId(String orderId) {
        // Binding orderId as an argument keeps any quotes in the id literal. If several rows share
        // the id, all are removed, and a missing id removes nothing without error.
        String where = DBColumn.Payment.COLUMN_NAME_ORDER_ID + "=?";
        this.getDatabase().delete("order_info", where, new String[]{orderId});
        this.closeDatabase();
    }

    protected ItemDetail toOrder(Cursor cursor) {
        ItemDetail order = new ItemDetail();
        order.setAmount(cursor.getLong(cursor.getColumnIndex(DBColumn.Payment.COLUMN_NAME_AMOUNT)));
        order.setRoleId(cursor.getString(cursor.getColumnIndex(DBColumn.Payment.COLUMN_NAME_ROLE_ID)));
        order.setRoleName(cursor.getString(cursor.getColumnIndex(DBColumn.Payment.COLUMN_NAME_ROLE_NAME)));
        order.setCtime(cursor.getLong(cursor.getColumnIndex(DBColumn.Payment.COLUMN_NAME_CTIME)));
        order.setOrderId(cursor.getString(cursor.getColumnIndex(DBColumn.Payment.COLUMN_NAME_ORDER_ID)));
        order.setProductId(cursor.getString(cursor.getColumnIndex(DBColumn.Payment.COLUMN_NAME_PRODUCT_ID)));
        order.setProductName(cursor.getString(cursor.getColumnIndex(DBColumn.Payment.COLUMN_NAME_PRODUCT_NAME)));
        order.setServerId(cursor.getString(cursor.getColumnIndex(DBColumn.Payment.COLUMN_NAME_SERVER_ID)));
        // payChannel is stored as TEXT but read as an int, so the stored value must be a decimal
        // integer string such as "3". Integer.parseInt throws NumberFormatException on anything
        // else, including null.
        order.setPayChannel(Integer.parseInt(cursor.getString(cursor.getColumnIndex(DBColumn.Payment.COLUMN_NAME_PAY_CHANNEL))));
        order.setReportMoney(cursor.getLong(cursor.getColumnIndex(DBColumn.Payment.COLUMN_NAME_REPORT_MONEY)));
        order.setSplitReport(cursor.getInt(cursor.getColumnIndex(DBColumn.Payment.COLUMN_NAME_SPLIT_REPORT)));
        String listString = cursor.getString(cursor.getColumnIndex(DBColumn.Payment.COLUMN_NAME_REPORT_MONEY_LIST));
        // The anonymous TypeToken subclass keeps the generic element type, so Gson rebuilds Long
        // elements rather than guessing a number type for an untyped list.
        List<Long> moneyList = GsonUtil.getInstance().fromJson(listString, new TypeToken<List<Long>>() {
        }.getType());
        order.setReportMoneyList(moneyList);
        return order;
    }

    @Override
    protected DbHelper getDbHelper(Context context) {
        // Returns the shared OrderDbHelper, so every PaymentDao, whatever Context it was built
        // with, works on the same monkey_other.db instance.
        return OrderDbHelper.getInstance(context);
    }

}
