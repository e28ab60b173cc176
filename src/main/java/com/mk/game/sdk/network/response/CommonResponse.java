/*
 * Parcelable payload whose only content is a nested object holding one string. Gson fills fields
 * by name, so the JSON shape is {"result":{"result":"..."}}. The Parcel constructor and
 * writeToParcel let instances travel in Bundles and Intents.
 */
package com.mk.game.sdk.network.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 常规 Response(没有返回其它数据)
 */

public class CommonResponse implements Parcelable {

    private ResultData result;

    protected CommonResponse(Parcel in) {
        // Reads the nested object with ResultData's class loader. This must mirror the
        // writeParcelable call in writeToParcel.
        result = in.readParcelable(ResultData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(result, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<CommonResponse> CREATOR = new Creator<CommonResponse>() {
        @Override
        public CommonResponse createFromParcel(Parcel in) {
            return new CommonResponse(in);
        }

        @Override
        public CommonResponse[] newArray(int size) {
            return new CommonResponse[size];
        }
    };

    /**
     * Inner holder for the single result string, parcelled as exactly one string.
     */
    public static class ResultData implements Parcelable {
        private String result;

        protected ResultData(Parcel in) {
            result = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(result);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ResultData> CREATOR = new Creator<ResultData>() {
            @Override
            public ResultData createFromParcel(Parcel in) {
                return new ResultData(in);
            }

            @Override
            public ResultData[] newArray(int size) {
                return new ResultData[size];
            }
        };
    }
}
