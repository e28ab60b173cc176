/*
 * Holds the column names of the order_info table as string constants, grouped under Payment.
 * PaymentDao uses them as ContentValues keys when inserting, and as the projection, sort key and
 * where clause when reading or deleting. Each value must match, character for character, the
 * column name in OrderDbHelper's CREATE TABLE and ALTER TABLE statements, or inserts and lookups
 * will name a column that does not exist.
 */
package com.mk.game.sdk.database;

public class DBColumn {

    public static class Payment {
        /**
         * 订单号
         */
        public static final String COLUMN_NAME_ORDER_ID = "orderId";

        /**
         * 金额
         */
        public static final String COLUMN_NAME_AMOUNT = "amount";

        /**
         * 商品ID
         */
        public static final String COLUMN_NAME_PRODUCT_ID = "productId";

        /**
         * 商品名称
         */
        public static final String COLUMN_NAME_PRODUCT_NAME = "productName";

        /**
         * 角色id
         */
        public static final String COLUMN_NAME_ROLE_ID = "roleId";

        /**
         * 角色名称
         */
        public static final String COLUMN_NAME_ROLE_NAME = "roleName";

        /**
         * 区服id
         */
        public static final String COLUMN_NAME_SERVER_ID = "serverId";

        /**
         * 创建时间
         */
        public static final String COLUMN_NAME_CTIME = "ctime";

        /**
         * 渠道
         */
        public static final String COLUMN_NAME_PAY_CHANNEL = "payChannel";

        /**
         * 上报金额
         */
        public static final String COLUMN_NAME_REPORT_MONEY = "reportMoney";

        /**
         * 是否拆单提交
         */
        public static final String COLUMN_NAME_SPLIT_REPORT = "splitReport";

        /**
         * 拆单提交集合
         */
        public static final String COLUMN_NAME_REPORT_MONEY_LIST = "reportMoneyList";
    }
}
