package com.mk.game.event;

import android.os.Bundle;

/**
 * Only the account and the Bundle are kept; getExtras returns the same Bundle passed in.
 */
public class NamedPayload {
    private String account;
    private Bundle extras;
    public NamedPayload(String account, String token, Bundle params){
        this.account = account;
        this.extras = params;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getAccount() {
        return account;
    }

}
