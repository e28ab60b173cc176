/*
 * Lazily created singleton, using the holder-class idiom, that reads the last login's UID and
 * LoginViewType back from preferences.
 */
package com.mk.game.sdk.business.account;

import android.text.TextUtils;

import com.mk.game.lib.core.utils.PreferenceUtil;

public class InternalAccountPreference {
	
	public static InternalAccountPreference getInstance() {
		return InternalAccountPreferenceHolder.INSTANCE;
	}
	
	private InternalAccountPreference() {}
	
	private static class InternalAccountPreferenceHolder {
		private static final InternalAccountPreference INSTANCE = new InternalAccountPreference();
	}
	
	/**
	 * out needs at least two slots; on a non-empty UID it gets the UID and stored type and returns
	 * true, otherwise null and NORMAL and returns false.
	 */
	public boolean readLatestLogin(Object[] out) {
		String latestUid = PreferenceUtil.getString("LATEST_LOGIN_UID", "");
		LoginViewType latestType = LoginViewType.NORMAL;
		int latestTypeOrdinal = PreferenceUtil.getInt("LATEST_LOGIN_VIEW_TYPE", LoginViewType.NORMAL.ordinal());
		// The stored int is used directly as an index into LoginViewType.values().
		latestType = LoginViewType.values()[latestTypeOrdinal];
		// Check Uid
		if (!TextUtils.isEmpty(latestUid)) {
			out[0] = latestUid;
			out[1] = latestType;
			return true;
		}
		out[0] = null;
		out[1] = LoginViewType.NORMAL;
		return false;
	}

}
