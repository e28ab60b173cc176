package com.mk.game.model;

import java.util.List;

/**
 * Public mutable fields with explicit defaults: orderId starts empty, not null, while
 * reportMoneyList starts null.
 */
public class ItemState {
    public int reportMoney = 0;
    public String orderId = "";
    public long amount = 0;
    public int payChannel = 0;
    public long ctime = 0;
    public int splitReport = 0;
    public List<Long> reportMoneyList = null;
}
