/*
 * Holds the WeChat payment reply that Gson fills from the JSON keys named in the SerializedName
 * annotations, and lets it travel between Android components as a Parcelable. The outer object
 * carries order and reporting values plus a nested PayInfo holding the WeChat request fields,
 * which callers read back through the getters. Both classes flatten themselves in writeToParcel
 * and rebuild themselves in their Parcel constructors, so each pair must handle its fields in
 * exactly the same order.
 */
package com.mk.game.sdk.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PaymentWechatResponse implements Parcelable {
    @SerializedName("reportMoney")
    private int mReportMoney;
    @SerializedName("payChannel")
    private int mPayChannel;
    @SerializedName("pay")
    private PayInfo     mPayInfo;
    @SerializedName("orderId")
    private String      mOrderId;
    @SerializedName("splitReport")
    private int        mSplitReport;
    /**
     * Gson turns each JSON number in this array into a Long; after a Parcel round trip the list is
     * never null, as the Parcel constructor shows.
     */
    @SerializedName ("reportMoneyList")
    private List<Long>  mReportMoneyList;

    /**
     * Public no-argument constructor that Gson can use to create instances before filling the
     * fields; instances built from a Parcel use the protected constructor instead.
     */
    public PaymentWechatResponse() {}

	public String getOrderId() {
        return mOrderId;
    }

    public int getPayChannel() {
        return mPayChannel;
    }

    public PayInfo getPayInfo() {
        return mPayInfo;
    }

    public int getReportMoney() {
        return mReportMoney;
    }

    public List<Long> getReportMoneyList() {
        return mReportMoneyList;
    }

    public int getSplitReport() {
        return mSplitReport;
    }

    @Override
    public String toString() {
        return "PaymentWechatResponse{" +
                "mReportMoney=" + mReportMoney +
                ", mPayChannel=" + mPayChannel +
                ", mPayInfo=" + mPayInfo +
                ", mOrderId='" + mOrderId + '\'' +
                ", mSplitReport=" + mSplitReport +
                ", mReportMoneyList=" + mReportMoneyList +
                '}';
    }

    /**
     * Carries the fields a WeChat app payment call needs; instances come from Gson or from
     * CREATOR, since the only declared constructor takes a Parcel. Its seven strings are written
     * and read in the same fixed order, appid first and timestamp last.
     */
    public static class PayInfo implements Parcelable {
        @SerializedName("appid")
        private String mAppId;
        @SerializedName("noncestr")
        private String mNonceStr;
        @SerializedName("package")
        private String _package;
        @SerializedName("partnerid")
        private String mPartnerId;
        @SerializedName("prepayid")
        private String mPrepayid;
        @SerializedName("sign")
        private String mSign;
        @SerializedName("timestamp")
        private String mTimestamp;

        protected PayInfo(Parcel in) {
            mAppId = in.readString();
            mNonceStr = in.readString();
            _package = in.readString();
            mPartnerId = in.readString();
            mPrepayid = in.readString();
            mSign = in.readString();
            mTimestamp = in.readString();
        }

        public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
            @Override
            public PayInfo createFromParcel(Parcel in) {
                return new PayInfo(in);
            }

            @Override
            public PayInfo[] newArray(int size) {
                return new PayInfo[size];
            }
        };

        public String getAppId() {
            return mAppId;
        }

        public String getNonceStr() {
            return mNonceStr;
        }

        public String getPartnerId() {
            return mPartnerId;
        }

        public String getPrepayid() {
            return mPrepayid;
        }

        public String getSign() {
            return mSign;
        }

        public String getTimestamp() {
            return mTimestamp;
        }

        public String get_package() {
            return _package;
        }

        @Override
        public String toString() {
            return "PayInfo{" +
                    "mAppId='" + mAppId + '\'' +
                    ", mNonceStr='" + mNonceStr + '\'' +
                    ", _package='" + _package + '\'' +
                    ", mPartnerId='" + mPartnerId + '\'' +
                    ", mPrepayid='" + mPrepayid + '\'' +
                    ", mSign='" + mSign + '\'' +
                    ", mTimestamp='" + mTimestamp + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mAppId);
            dest.writeString(mNonceStr);
            dest.writeString(_package);
            dest.writeString(mPartnerId);
            dest.writeString(mPrepayid);
            dest.writeString(mSign);
            dest.writeString(mTimestamp);
        }
    }

    /**
     * Rebuilds the outer response through the protected Parcel constructor; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<PaymentWechatResponse> CREATOR = new Creator<PaymentWechatResponse>() {
        @Override
        public PaymentWechatResponse createFromParcel(Parcel in) {
            return new PaymentWechatResponse(in);
        }

        @Override
        public PaymentWechatResponse[] newArray(int size) {
            return new PaymentWechatResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mReportMoney);
        dest.writeInt(mPayChannel);
        // Writes PayInfo with its class name so that readParcelable can find PayInfo.CREATOR; a
        // null PayInfo is written as null and read back as null.
        dest.writeParcelable(mPayInfo, flags);
        dest.writeString(mOrderId);
        dest.writeInt(mSplitReport);
        dest.writeList(mReportMoneyList);
    }

    /**
     * Reads the fields in write order: int, int, PayInfo, String, int, list. Changing either side
     * alone shifts every later read onto the wrong bytes.
     */
    protected PaymentWechatResponse(Parcel in) {
        mReportMoney = in.readInt();
        mPayChannel = in.readInt();
        mPayInfo = in.readParcelable(PayInfo.class.getClassLoader());
        mOrderId = in.readString();
        mSplitReport = in.readInt();
        // The field is always null here because nothing initialises it before this constructor, so
        // a fresh list is made. readList appends into it, and a null list written by writeToParcel
        // comes back empty rather than null.
        if(mReportMoneyList == null){
          mReportMoneyList = new ArrayList<>();
        }
        in.readList(mReportMoneyList,Long.class.getClassLoader());
    }



}
