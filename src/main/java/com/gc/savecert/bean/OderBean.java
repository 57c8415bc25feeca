/*
 * Mutable, Serializable holder for an order: the chosen notary office, certificate type and years,
 * user type, attachment path, payment amount, location and time strings, plus md5 and progress
 * state. Because it is Serializable, it can be passed whole through an Intent or Bundle. No field
 * is validated or derived from another.
 */
package com.gc.savecert.bean;

import java.io.Serializable;

public class OderBean implements Serializable{
    private String certificateMechanism;// 用户选择的公证处guid
    private int certificateType;// 公证类型
    private int certificateYears;// 有效年限
    private int userType;// 用户类型
    private String obAnnex;// 图片路径(已经制作好的符合上传的图片)/文件路径(已经制作好的文件)
    /**
     * md5 and orderId start as "" and progress starts at 0, so a fresh bean reads as having no
     * hash, no id and no progress rather than null.
     */
    private String md5="";
    private int progress=0;//进度
    /**
     * fileSize is limited to the int range. years and certificateYears are separate fields, and no
     * code here keeps them in step.
     */
    private int fileSize;
    private int years;
    /**
     * payMoney is held as text and is never parsed here.
     */
    private String payMoney;//支付金额
    private String locationAddress;
    private String orderId="";
    /**
     * audioTime and the three time fields are plain strings, and no format is checked here.
     * obStartTime and obEndTime are never compared with each other.
     */
    private String audioTime;
    private String obStartTime;
    private String obEndTime;
    private String locationTime;
    /**
     * Stays false until setStoneCity(true) is called.
     */
    private boolean stoneCity;//是否发起石城
    /**
     * unitGuid starts null, and its getter returns it unchanged.
     */
    private String unitGuid;//公证单位编号

    public String getUnitGuid() {
        return unitGuid;
    }

    public void setUnitGuid(String unitGuid) {
        this.unitGuid = unitGuid;
    }



    public String getObEndTime() {
        return obEndTime;
    }

    public void setObEndTime(String obEndTime) {
        this.obEndTime = obEndTime;
    }



    public String getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getYears() {
        return years;
    }

    public void setYears(int years) {
        this.years = years;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isStoneCity() {
        return stoneCity;
    }

    public void setStoneCity(boolean stoneCity) {
        this.stoneCity = stoneCity;
    }

    public int getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(int certificateType) {
        this.certificateType = certificateType;
    }

    public int getCertificateYears() {
        return certificateYears;
    }

    public void setCertificateYears(int certificateYears) {
        this.certificateYears = certificateYears;
    }

    public int getCertificatePayType() {
        return certificatePayType;
    }

    public void setCertificatePayType(int certificatePayType) {
        this.certificatePayType = certificatePayType;
    }

    /**
     * certificatePayType is declared after its accessors and, like the other int fields, starts at
     * 0.
     */
    private int certificatePayType;

    public String getCertificateMechanism() {
        return certificateMechanism;
    }

    public void setCertificateMechanism(String certificateMechanism) {
        this.certificateMechanism = certificateMechanism;
    }

    public String getObAnnex() {
        return obAnnex;
    }

    public void setObAnnex(String obAnnex) {
        this.obAnnex = obAnnex;
    }

    public String getObStartTime() {
        return obStartTime;
    }

    public void setObStartTime(String obStartTime) {
        this.obStartTime = obStartTime;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }
}
