/*
 * Replaces the stored token of a locally saved user and stamps the update time with the current
 * clock, then writes the record back through UserDao; a user id with no saved record is left
 * untouched and nothing is written.
 */
package com.mk.game.sdk.helper;

import android.content.Context;

import com.mk.game.lib.core.helper.ApplicationContextHelper;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.sdk.database.UserDao;
import com.mk.game.size.LoginInfo;

public class AccessTokenHelper {

    public static void updateAccessToken(String userId, String token){
        Context context = ApplicationContextHelper.getInstance().getContext();
        UserDao userDao = new UserDao(context);
        LoginInfo userInfo = userDao.findByUserId(userId);
        if(userInfo!=null){
            LogUtil.warn("updateUserAccessTokenByUserId uid:"+userId);
            userInfo.setToken(token);
            userInfo.setTime(System.currentTimeMillis());
            userDao.updateUser(userInfo);
        }
    }
}
