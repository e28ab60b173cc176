/*
 * Order query payload holding one int that Gson reads from the key result. It exposes success as a
 * boolean and is parcelled as that single int.
 */
package com.mk.game.sdk.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 订单查询响应
 */

public class OrderQueryResponse implements Parcelable {

    /*
     * 1 为成功
     */
    @SerializedName(value = "result")
    private int mResult;

    /**
     * Only result 1 counts as success. A value of 0, which an absent key also leaves, or any other
     * value counts as failure.
     */
    public boolean isSuccess() {
        return mResult == 1;
    }

    @Override
    public String toString() {
        return "Datas{" +
                "mResult=" + mResult +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the single int that the Parcel constructor reads back.
        dest.writeInt(mResult);
    }

    protected OrderQueryResponse(Parcel in) {
        mResult = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderQueryResponse> CREATOR = new Creator<OrderQueryResponse>() {
        @Override
        public OrderQueryResponse createFromParcel(Parcel in) {
            return new OrderQueryResponse(in);
        }

        @Override
        public OrderQueryResponse[] newArray(int size) {
            return new OrderQueryResponse[size];
        }
    };
}
