/*
 * Carries a user id, a name and an ID-card string plus a Bundle of extra parameters. The values
 * are set once in the constructor, have no setters, and the Bundle is stored as passed rather than
 * copied.
 */
package com.mk.game.event;

import android.os.Bundle;

public class ChannelEvent {
    private String userId;
    private String name;
    private String idCard;
    private Bundle extras;
    public ChannelEvent(String userId, String name, String idCard,Bundle params){
        this.userId = userId;
        this.name = name;
        this.idCard = idCard;
        this.extras = params;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }
}
