/*
 * Holds the outcome of a real-name check as Gson maps it from JSON: an integer result code and a
 * tip text, both exposed through getters. It travels between Android components as a Parcelable,
 * writing the int and then the string, which the Parcel constructor reads back in the same order.
 */
package com.mk.game.sdk.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RealNameResponse implements Parcelable {
    @SerializedName("realNameAuthResult")
    private int mRealNameAuthResult;
    @SerializedName("authTips")
    private String mAuthTips;

    public String getAuthTips() {
        return mAuthTips;
    }

    public int getRealNameAuthResult() {
        return mRealNameAuthResult;
    }

    @Override
    public String toString() {
        return "RealNameResponse{" +
                "mRealNameAuthResult=" + mRealNameAuthResult +
                ", mAuthTips='" + mAuthTips + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRealNameAuthResult);
        dest.writeString(mAuthTips);
    }

    /**
     * Must read the int before the string to match writeToParcel; swapping the order on either
     * side misreads both fields.
     */
    protected RealNameResponse(Parcel in) {
        mRealNameAuthResult = in.readInt();
        mAuthTips = in.readString();
    }

    public static final Creator<RealNameResponse> CREATOR = new Creator<RealNameResponse>() {
        @Override
        public RealNameResponse createFromParcel(Parcel in) {
            return new RealNameResponse(in);
        }

        @Override
        public RealNameResponse[] newArray(int size) {
            return new RealNameResponse[size];
        }
    };
}
