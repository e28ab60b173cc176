/*
 * Holds an upgrade check reply that Gson maps from JSON into two nested objects: AdvUpdateInfo
 * with a force flag and an update URL, and Result with one result string. All three classes
 * implement Parcelable. The outer class writes its nested objects with writeParcelable, so reading
 * them back needs the matching class loaders. Every Parcel constructor reads in the order its
 * matching writeToParcel writes.
 */
package com.mk.game.sdk.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UpgradeInfoResponse implements Parcelable {
    @SerializedName("advUpdate")
    private AdvUpdateInfo mAdvUpdateInfo;

    public AdvUpdateInfo getAdvUpdateInfo() {
        return mAdvUpdateInfo;
    }

    /**
     * Gson fills the two fields from the forceUpdate and updateUrl keys; the only declared
     * constructor takes a Parcel.
     */
    public static class AdvUpdateInfo implements Parcelable {
        @SerializedName("forceUpdate")
        private boolean mForceUpdate;
        @SerializedName("updateUrl")
        private String  mUpdateUrl;

        public String getUpdateUrl() {
            return mUpdateUrl;
        }

        public boolean isForceUpdate() {
            return mForceUpdate;
        }

        @Override
        public String toString() {
            return "AdvUpdateInfo{" +
                    "mForceUpdate=" + mForceUpdate +
                    ", mUpdateUrl='" + mUpdateUrl + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flag goes out as one byte, 1 for true and 0 for false; the constructor treats
            // any non-zero byte as true.
            dest.writeByte((byte) (this.mForceUpdate ? 1 : 0));
            dest.writeString(this.mUpdateUrl);
        }

        protected AdvUpdateInfo(Parcel in) {
            this.mForceUpdate = in.readByte() != 0;
            this.mUpdateUrl = in.readString();
        }

        public static final Creator<AdvUpdateInfo> CREATOR = new Creator<AdvUpdateInfo>() {
            @Override
            public AdvUpdateInfo createFromParcel(Parcel source) {
                return new AdvUpdateInfo(source);
            }

            @Override
            public AdvUpdateInfo[] newArray(int size) {
                return new AdvUpdateInfo[size];
            }
        };
    }

    /**
     * Declared after the nested class yet written first by writeToParcel, so the Parcel order is
     * result then advUpdate, not the order of the fields in the source.
     */
    @SerializedName("result")
    private Result mResult;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mResult, flags);
        dest.writeParcelable(this.mAdvUpdateInfo, flags);
    }

    /**
     * A null nested object is written as a null parcelable and comes back as null, so either field
     * may be null after a round trip.
     */
    protected UpgradeInfoResponse(Parcel in) {
        this.mResult = in.readParcelable(Result.class.getClassLoader());
        this.mAdvUpdateInfo = in.readParcelable(AdvUpdateInfo.class.getClassLoader());
    }

    public static final Creator<UpgradeInfoResponse> CREATOR = new Creator<UpgradeInfoResponse>() {
        @Override
        public UpgradeInfoResponse createFromParcel(Parcel source) {
            return new UpgradeInfoResponse(source);
        }

        @Override
        public UpgradeInfoResponse[] newArray(int size) {
            return new UpgradeInfoResponse[size];
        }
    };

    /**
     * Wraps the single string that Gson reads from the nested result key.
     */
    public static class Result implements Parcelable {
        @SerializedName("result")
        private String mResult;

        public String getResult() {
            return mResult;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mResult);
        }

        protected Result(Parcel in) {
            this.mResult = in.readString();
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel source) {
                return new Result(source);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }
}
