/*
 * Login reply that Gson parses from the datas object. It carries gameId, sourceId, userId and
 * token, phone binding and newUser flags, several URLs, real-name settings, authTips and a
 * discount. Fields map to same-named JSON keys, except the m-prefixed ones, whose keys are in
 * their annotations. The Parcel constructor and writeToParcel move all sixteen fields in one fixed
 * order, so a new field must go in at the same position in both.
 */
package com.mk.game.sdk.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 内部登录响应
 */

public class InternalLoginResponse implements Parcelable {

    @SerializedName(value = "gameId")
    private String gameId;

    @SerializedName(value = "sourceId")
    private String sourceId;

    /**
     * Starts at -1 when this class's initializer runs. A loginDay value in the JSON replaces it.
     */
    @SerializedName(value = "loginDay")
    private int loginDay = -1;

    @SerializedName(value = "needBindPhone")
    private boolean needBindPhone;

    @SerializedName(value = "phone")
    private String phone;

    @SerializedName(value = "newUser")
    private boolean newUser;

    @SerializedName(value = "gameUrl")
    private String gameUrl;

    @SerializedName(value = "yuanshenUrl")
    private String yuanshenUrl;

    @SerializedName(value = "kf")
    private String kf;

    @SerializedName(value = "openH5Pay")
    private String openH5Pay;

    @SerializedName(value = "userId")
    private String userId;

    @SerializedName(value = "token")
    private String token;

    /**
     * Int read from openRealName and returned unchanged by getOpenRealName.
     */
    @SerializedName(value = "openRealName")
    private int mOpenRealName;

    @SerializedName(value = "realNameAuthResult")
    private int mRealNameAuthResult;

    @SerializedName(value = "authTips")
    private String mAuthTips;

    /**
     * Initialized to 0. A discount value in the JSON overrides it.
     */
    @SerializedName(value = "discount")
    private int mDiscount = 0;

    /**
     * Reads follow writeToParcel field for field. Any mismatch in order or type would misread
     * every later field.
     */
    protected InternalLoginResponse(Parcel in) {
        this.gameId = in.readString();
        this.sourceId = in.readString();
        this.loginDay = in.readInt();
        // Booleans travel as one byte, and any nonzero byte reads as true, matching the 1 or 0
        // that writeToParcel writes.
        this.needBindPhone = in.readByte() != 0;
        this.phone = in.readString();
        this.newUser = in.readByte() != 0;
        this.gameUrl = in.readString();
        this.yuanshenUrl = in.readString();
        this.kf = in.readString();
        this.openH5Pay = in.readString();
        this.userId = in.readString();
        this.token = in.readString();
        this.mOpenRealName = in.readInt();
        this.mRealNameAuthResult = in.readInt();
        this.mAuthTips = in.readString();
        this.mDiscount = in.readInt();
    }

    public String getAuthTips() {
        return mAuthTips;
    }

    public int getDiscount() {
        return mDiscount;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public int getLoginDay() {
        return loginDay;
    }

    public int getOpenRealName() {
        return mOpenRealName;
    }

    public String getPhone() {
        return phone;
    }

    public int getRealNameAuthResult() {
        return mRealNameAuthResult;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getYuanshenUrl() {
        return yuanshenUrl;
    }

    public boolean isNeedBindPhone() {
        return needBindPhone;
    }

    public boolean isNewUser() {
        return newUser;
    }

    @Override
    public String toString() {
        return "Datas{" +
                "gameId='" + gameId + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", loginDay=" + loginDay +
                ", needBindPhone=" + needBindPhone +
                ", phone='" + phone + '\'' +
                ", newUser=" + newUser +
                ", gameUrl='" + gameUrl + '\'' +
                ", yuanshenUrl='" + yuanshenUrl + '\'' +
                ", kf='" + kf + '\'' +
                ", openH5Pay='" + openH5Pay + '\'' +
                ", userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", mOpenRealName=" + mOpenRealName +
                ", mRealNameAuthResult=" + mRealNameAuthResult +
                ", mAuthTips='" + mAuthTips + '\'' +
                ", mDiscount='" + mDiscount + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sixteen writes in declaration order, which the Parcel constructor reads back in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gameId);
        dest.writeString(this.sourceId);
        dest.writeInt(this.loginDay);
        dest.writeByte(this.needBindPhone ? (byte) 1 : (byte) 0);
        dest.writeString(this.phone);
        dest.writeByte(this.newUser ? (byte) 1 : (byte) 0);
        dest.writeString(this.gameUrl);
        dest.writeString(this.yuanshenUrl);
        dest.writeString(this.kf);
        dest.writeString(this.openH5Pay);
        dest.writeString(this.userId);
        dest.writeString(this.token);
        dest.writeInt(this.mOpenRealName);
        dest.writeInt(this.mRealNameAuthResult);
        dest.writeString(this.mAuthTips);
        dest.writeInt(this.mDiscount);
    }

    /**
     * Android uses this CREATOR to rebuild the login reply from a Parcel.
     */
    public static final Creator<InternalLoginResponse> CREATOR = new Creator<InternalLoginResponse>() {
        @Override
        public InternalLoginResponse createFromParcel(Parcel source) {
            return new InternalLoginResponse(source);
        }

        @Override
        public InternalLoginResponse[] newArray(int size) {
            return new InternalLoginResponse[size];
        }
    };
}
