/*
 * Configuration flags that Gson reads from the reportResult and randomOpen keys and that are
 * parcelled as two ints. An absent key leaves its field at 0.
 */
package com.mk.game.sdk.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 获取配置响应
 */

public class GetConfigResponse implements Parcelable {

    @SerializedName("reportResult")
    private int mReportResult = 0;

    @SerializedName("randomOpen")
    private int mRandomOpen = 0;


    protected GetConfigResponse(Parcel in) {
        mReportResult = in.readInt();
        mRandomOpen = in.readInt();
    }

    /**
     * Returns the randomOpen value, not reportResult.
     */
    public int getFocusReportStatisticsFlag() {
        return mRandomOpen;
    }

    /**
     * Returns the reportResult value.
     */
    public int getReportActiveFlag() {
        return mReportResult;
    }

    @Override
    public String toString() {
        return "Datas{" +
                "mReportResult=" + mReportResult +
                ", mRandomOpen=" + mRandomOpen +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, reportResult then randomOpen, must match the reads in the Parcel
        // constructor.
        dest.writeInt(mReportResult);
        dest.writeInt(mRandomOpen);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetConfigResponse> CREATOR = new Creator<GetConfigResponse>() {
        @Override
        public GetConfigResponse createFromParcel(Parcel in) {
            return new GetConfigResponse(in);
        }

        @Override
        public GetConfigResponse[] newArray(int size) {
            return new GetConfigResponse[size];
        }
    };
}
