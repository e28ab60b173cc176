package com.mk.game.model;

import java.util.List;

/**
 * Public mutable fields with explicit defaults: label starts empty, not null, while idList starts
 * null.
 */
public class ItemState {
    public int count = 0;
    public String label = "";
    public long timeStamp = 0;
    public int mode = 0;
    public long size = 0;
    public int level = 0;
    public List<Long> idList = null;
}
