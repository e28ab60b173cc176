/*
 * Carries an old password, a new password and a confirmation password together with a Bundle of
 * extra parameters. All four are fixed in the constructor and only read back through getters, and
 * the Bundle is kept as the same reference that was passed in.
 */
package com.mk.game.event;

import android.os.Bundle;

public class CallbackEvent {
    private String newPassword;
    private String oldPassword;
    private String confirmPassword;
    private Bundle extras;
    public CallbackEvent(String oldPassword, String newPassword, String confirmPassword,Bundle params){
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
        this.extras = params;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

}
