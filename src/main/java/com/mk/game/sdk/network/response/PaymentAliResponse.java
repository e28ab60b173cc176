/*
 * Payment reply parsed by Gson. It carries a report amount, a pay channel, a pay string, an order
 * id, a split-report flag and a list of report amounts as Longs. The public no-argument
 * constructor lets Gson create instances. The Parcel constructor and writeToParcel carry the six
 * values in one shared order, with the list last.
 */
package com.mk.game.sdk.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付响应
 */

public class PaymentAliResponse implements Parcelable {

    @SerializedName("reportMoney")
    private int mReportMoney;

    @SerializedName("payChannel")
    private int mPayChannel;

    @SerializedName("pay")
    private String mPay;

    @SerializedName("orderId")
    private String mOrderId;

    @SerializedName("splitReport")
    private int mSplitReport;

    /**
     * Gson fills this as a List<Long> from reportMoneyList. It stays null if the key is absent.
     */
    @SerializedName("reportMoneyList")
    private List<Long> mReportMoneyList;

    /**
     * Lets Gson create instances and leaves every field at its default.
     */
    public PaymentAliResponse() {
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPay() {
        return mPay;
    }

    public int getPayChannel() {
        return mPayChannel;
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
        return "PaymentAliResponse{" +
                "mReportMoney=" + mReportMoney +
                ", mPayChannel=" + mPayChannel +
                ", mPay='" + mPay + '\'' +
                ", mOrderId='" + mOrderId + '\'' +
                ", mSplitReport=" + mSplitReport +
                ", mReportMoneyList=" + mReportMoneyList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four scalars and two strings go first, then the list through writeList. The Parcel
        // constructor reads them in the same order.
        dest.writeInt(mReportMoney);
        dest.writeInt(mPayChannel);
        dest.writeString(mPay);
        dest.writeString(mOrderId);
        dest.writeInt(mSplitReport);
        dest.writeList(mReportMoneyList);
    }

    protected PaymentAliResponse(Parcel in) {
        mReportMoney = in.readInt();
        mPayChannel = in.readInt();
        mPay = in.readString();
        mOrderId = in.readString();
        mSplitReport = in.readInt();
        // The field is always null at this point, so a new ArrayList is created, and after
        // unparcelling the list is never null.
        if(mReportMoneyList == null){
            mReportMoneyList = new ArrayList<>();
        }
        // readList appends the parcelled elements to the new list, using Long's class loader to
        // read them.
        in.readList(mReportMoneyList, Long.class.getClassLoader());
    }

    public static final Creator<PaymentAliResponse> CREATOR = new Creator<PaymentAliResponse>() {
        @Override
        public PaymentAliResponse createFromParcel(Parcel in) {
            return new PaymentAliResponse(in);
        }

        @Override
        public PaymentAliResponse[] newArray(int size) {
            return new PaymentAliResponse[size];
        }
    };
}
