/*
 * Holds an account name, a password and the request's Bundle exactly as they were passed in. The
 * constructor performs no validation, and the getters return those same references, including any
 * nulls.
 */
package com.mk.game.event;

import android.os.Bundle;

/**
 * Account name and password for a password login.
 */
public class PasswordLoginParams {
    private String username;
    private String password;
    private Bundle extras;
    public PasswordLoginParams(String username, String password, Bundle params){
        this.username = username;
        this.password = password;
        this.extras = params;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Bundle getExtras() {
        return extras;
    }
}
