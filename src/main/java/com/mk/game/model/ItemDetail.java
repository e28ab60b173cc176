/*
 * Mutable bean describing one purchase item: product fields, the server and role it belongs to,
 * the order id, amounts, the pay channel and a creation-time value. Each is exposed through plain
 * getters and setters with no validation. Fields keep Java defaults until they are set, which is
 * null for strings and the list and 0 for numbers. The splitReport flag can be read two ways: raw
 * through getSplitReport, or as a boolean through isSplitReport.
 */
package com.mk.game.model;

import java.util.List;

public class ItemDetail {
    private String productName;
    private int productNumber;
    private String productDescription;
    private String serverId;
    private String productType;
    private int splitReport;
    private String productId;
    private String orderId;
    private String roleId;
    private String roleName;
    /**
     * amount and reportMoney are longs with no unit conversion in this class, and their setters
     * store whatever value is passed, negative ones included.
     */
    private long amount;
    private long reportMoney;
    private int payChannel;
    private long ctime;
    /**
     * Stays null until setReportMoneyList is called, so getReportMoneyList can return null.
     */
    private List<Long> reportMoneyList;
    /**
     * The caller's list is stored as is, so later changes to it show through getReportMoneyList.
     */
    public void setReportMoneyList(List<Long> list) {
        reportMoneyList = list;
    }
    /**
     * No range check is made here, so zero or negative counts are stored as given.
     */
    public void setProductNumber(int value) {
        productNumber = value;
    }
    public void setSplitReport(int value) {
        splitReport = value;
    }

    public void setProductName(String value) {
        productName = value;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getProductNumber() {
        return productNumber;
    }

    public String getProductType() {
        return productType;
    }
    public long getReportMoney() {
        return reportMoney;
    }

    public List<Long> getReportMoneyList() {
        return reportMoneyList;
    }

    public String getRoleId(){
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public int getSplitReport() {
        return splitReport;
    }

    /**
     * True only when splitReport is 1; every other value, including the default 0, gives false.
     */
    public boolean isSplitReport(){
        return splitReport == 1;
    }

    public void setOrderId(String value){
        orderId = value;
    }


    public void setProductDescription(String value){
        productDescription = value;
    }

    public void setReportMoney(long value){
        reportMoney = value;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public void setProductType(String value){
        productType = value;
    }

    public void setRoleId(String value){
        roleId = value;
    }

    public void setRoleName(String value){
        roleName = value;
    }

    public void setServerId(String value) {
        serverId = value;
    }

    public long getAmount() {
        return amount;
    }

    public long getCtime() {
        return ctime;
    }

    public String getOrderId(){
        return orderId;
    }

    public void setAmount(long value){
        amount = value;
    }

    /**
     * ctime is stored exactly as passed, and nothing here reads a clock, so it stays 0 until it is
     * set.
     */
    public void setCtime(long value){
        ctime = value;
    }

    public void setProductId(String value) {
        productId = value;
    }

    /**
     * payChannel is a bare int that defaults to 0, and this class gives its values no meaning.
     */
    public void setPayChannel(int value) {
        payChannel = value;
    }

}
