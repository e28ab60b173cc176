/*
 * Holds the fields of an order request, all as strings, together with the request's Bundle. The
 * constructor stores every value as given, nulls included.
 */
package com.mk.game.event;

import android.os.Bundle;

/**
 * Order request fields as sent to pay/order; the Bundle carries "ext".
 */
public class PaymentParams {
    private String gameOrderId;
    private String goodsName;
    /**
     * The money value is a string exactly as the caller passed it; this class does not parse it or
     * check its format.
     */
    private String money;
    /**
     * Stored unchanged, with no check against any known set of channels.
     */
    private String payChannel;
    private Bundle extras;
    public PaymentParams(String gameOrderId, String goodsName, String money, String payChannel, Bundle params){
        this.gameOrderId = gameOrderId;
        this.goodsName = goodsName;
        this.money = money;
        this.payChannel = payChannel;
        this.extras = params;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getMoney() {
        return money;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public Bundle getExtras() {
        return extras;
    }
}
