package com.mk.game.model;

import java.util.List;

/**
 * Plain holder: every field starts at zero or null until its setter is called.
 */
public class ItemDetail {
    private String name;
    private int count;
    private String title;
    private String desc;
    private String tag;
    private int type;
    private String url;
    private String userId;
    private String iconUrl;
    private String coverUrl;
    private long startTime;
    private long endTime;
    private int status;
    private long duration;
    private List<Long> idList;
    /**
     * The caller's list is stored as is, so later changes to it show through getIdList.
     */
    public void setIdList(List<Long> list) {
        idList = list;
    }
    public void setCount(int value) {
        count = value;
    }
    public void setType(int value) {
        type = value;
    }

    public void setName(String value) {
        name = value;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getTag() {
        return tag;
    }
    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns the stored list itself, which may be null if it was never set.
     */
    public List<Long> getIdList() {
        return idList;
    }

    public String getIconUrl(){
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }

    /**
     * True only when type is exactly 1; every other value, including the default 0, gives false.
     */
    public boolean isTypeOne(){
        return type == 1;
    }

    public void setUserId(String value){
        userId = value;
    }


    public void setTitle(String value){
        title = value;
    }

    public void setEndTime(long value){
        endTime = value;
    }

    public int getStatus() {
        return status;
    }

    public void setTag(String value){
        tag = value;
    }

    public void setIconUrl(String value){
        iconUrl = value;
    }

    public void setCoverUrl(String value){
        coverUrl = value;
    }

    public void setDesc(String value) {
        desc = value;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getUserId(){
        return userId;
    }

    public void setStartTime(long value){
        startTime = value;
    }

    public void setDuration(long value){
        duration = value;
    }

    public void setUrl(String value) {
        url = value;
    }

    public void setStatus(int value) {
        status = value;
    }

    // 订单字段（PaymentDao）与 OrderHelper.savePaymentOrder 所用字段相同
    public String getOrderId() { return userId; }
    public void setOrderId(String value) { userId = value; }
    public int getPayChannel() { return status; }
    public void setPayChannel(int value) { status = value; }
    public long getAmount() { return startTime; }
    public void setAmount(long value) { startTime = value; }
    public long getCtime() { return duration; }
    public void setCtime(long value) { duration = value; }
    public long getReportMoney() { return endTime; }
    public void setReportMoney(long value) { endTime = value; }
    public int getSplitReport() { return type; }
    public void setSplitReport(int value) { type = value; }
    public List<Long> getReportMoneyList() { return idList; }
    public void setReportMoneyList(List<Long> value) { idList = value; }
    public String getProductId() { return url; }
    public void setProductId(String value) { url = value; }
    public String getProductName() { return name; }
    public void setProductName(String value) { name = value; }
    public String getRoleId() { return iconUrl; }
    public void setRoleId(String value) { iconUrl = value; }
    public String getRoleName() { return coverUrl; }
    public void setRoleName(String value) { coverUrl = value; }
    public String getServerId() { return desc; }
    public void setServerId(String value) { desc = value; }
}
