/*
 * Holds one phone number string that Gson reads from the phoneNum JSON key, and carries it across
 * Android components as a Parcelable by writing that single string and reading it back.
 */
package com.mk.game.sdk.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhoneNumByJGResponse implements Parcelable {

    @SerializedName("phoneNum")
    private String phoneNum;

    /**
     * This is the only declared constructor, so instances come from CREATOR or from Gson.
     */
    protected PhoneNumByJGResponse(Parcel in) {
        phoneNum = in.readString();
    }

    public static final Creator<PhoneNumByJGResponse> CREATOR = new Creator<PhoneNumByJGResponse>() {
        @Override
        public PhoneNumByJGResponse createFromParcel(Parcel in) {
            return new PhoneNumByJGResponse(in);
        }

        @Override
        public PhoneNumByJGResponse[] newArray(int size) {
            return new PhoneNumByJGResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNum);
    }
}
