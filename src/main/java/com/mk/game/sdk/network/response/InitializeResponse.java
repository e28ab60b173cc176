/*
 * Initialization payload with two strings read by Gson: kf into mCsQq and openWechatLogin. Both
 * are parcelled as strings in a fixed order.
 */
package com.mk.game.sdk.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 初始化响应
 */

public class InitializeResponse implements Parcelable {

    /**
     * Filled from the JSON key kf.
     */
    @SerializedName(value = "kf")
    private String mCsQq;

    public String getCsQq() {
        return mCsQq;
    }

    /**
     * Kept as the raw string from the JSON, not as a boolean.
     */
    @SerializedName("openWechatLogin")
    private String openWechatLogin;

    public String getOpenWechatLogin() {
        return openWechatLogin;
    }

    protected InitializeResponse(Parcel in) {
        // The Parcel order is openWechatLogin first, then mCsQq, unlike the declaration order.
        // writeToParcel uses the same sequence and must keep it.
        this.openWechatLogin = in.readString();
        this.mCsQq = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.openWechatLogin);
        dest.writeString(this.mCsQq);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InitializeResponse> CREATOR = new Creator<InitializeResponse>() {
        @Override
        public InitializeResponse createFromParcel(Parcel source) {
            return new InitializeResponse(source);
        }

        @Override
        public InitializeResponse[] newArray(int size) {
            return new InitializeResponse[size];
        }
    };
}
