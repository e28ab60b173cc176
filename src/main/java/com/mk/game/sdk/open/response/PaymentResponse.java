/*
 * Order details given to the game with each payment outcome; amount uses the same unit as
 * PaymentParameters.
 */
package com.mk.game.sdk.open.response;

/**
 * 支付结果（事件 8 成功、9 取消、10 失败）交给游戏的订单信息
 */
public class PaymentResponse {
    private String orderID;
    private long amount;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
