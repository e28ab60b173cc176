/*
 * Carries a game's payment request and flattens it into a Parcel so it can travel inside an
 * Intent, where CREATOR rebuilds it on the receiving side. Parcel values are read back by
 * position, so the field order in writeToParcel and in the Parcel constructor must stay identical.
 */
package com.mk.game.sdk.open.parameters;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付参数：由游戏填写，经 Intent 传给支付界面
 */
public class PaymentParameters implements Parcelable {
    /**
     * 游戏订单号
     */
    private String orderID;
    /**
     * 金额（分）
     */
    private long amount;
    private String productID;
    private String productName;
    private String productDescription;
    private String productType;
    /**
     * Defaults to 0 when the game never sets it.
     */
    private int productNumber;
    private String roleID;
    private String roleName;
    private String serverID;
    /**
     * 透传参数
     */
    private String extra;

    /**
     * Used by the game, which fills fields through the setters; strings left unset stay null.
     */
    public PaymentParameters() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to only one side
     * shifts every later read onto the wrong value.
     */
    protected PaymentParameters(Parcel in) {
        orderID = in.readString();
        amount = in.readLong();
        productID = in.readString();
        productName = in.readString();
        productDescription = in.readString();
        productType = in.readString();
        productNumber = in.readInt();
        roleID = in.readString();
        roleName = in.readString();
        serverID = in.readString();
        extra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; Parcel.writeString records null and readString returns it.
        dest.writeString(orderID);
        // Written as a long in the smallest currency unit, so 600 round-trips as 600, meaning
        // 6.00.
        dest.writeLong(amount);
        dest.writeString(productID);
        dest.writeString(productName);
        dest.writeString(productDescription);
        dest.writeString(productType);
        dest.writeInt(productNumber);
        dest.writeString(roleID);
        dest.writeString(roleName);
        dest.writeString(serverID);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android reads this static field to recreate instances when the Intent extras are
     * unparcelled.
     */
    public static final Creator<PaymentParameters> CREATOR = new Creator<PaymentParameters>() {
        @Override
        public PaymentParameters createFromParcel(Parcel in) {
            return new PaymentParameters(in);
        }

        @Override
        public PaymentParameters[] newArray(int size) {
            // Used when unparcelling arrays; the new array holds null entries.
            return new PaymentParameters[size];
        }
    };

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(int productNumber) {
        this.productNumber = productNumber;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
