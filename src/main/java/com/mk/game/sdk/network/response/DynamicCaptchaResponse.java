/*
 * Parcelable payload whose only content is a nested ResultData carrying one string. Gson maps the
 * JSON key result at both levels. Parcelling writes the nested object with writeParcelable and
 * reads it back with ResultData's class loader, so both sides stay in step.
 */
package com.mk.game.sdk.network.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动态验证码响应
 */

public class DynamicCaptchaResponse implements Parcelable {

    private ResultData result;

    protected DynamicCaptchaResponse(Parcel in) {
        // Must read exactly what writeToParcel writes, which is one nested parcelable.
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
     * The static CREATOR is the entry point Android uses to unparcel this class.
     */
    public static final Creator<DynamicCaptchaResponse> CREATOR = new Creator<DynamicCaptchaResponse>() {
        @Override
        public DynamicCaptchaResponse createFromParcel(Parcel in) {
            return new DynamicCaptchaResponse(in);
        }

        @Override
        public DynamicCaptchaResponse[] newArray(int size) {
            return new DynamicCaptchaResponse[size];
        }
    };

    /**
     * Nested value parcelled as a single string. Its own CREATOR is what readParcelable uses
     * above.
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
