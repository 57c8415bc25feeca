/*
 * Holds one certificate or order record as private fields with getters and setters. Most getters
 * return the field as stored, but four supply defaults: getCertificateYears and getFileSize turn
 * null into 0, getObEndTime turns null into the current time, and getValCode turns null or empty
 * into an empty string. Four string fields start as empty strings, and several counts are boxed
 * Integer so they can be null, which matters wherever they are unboxed. Times mix Date fields and
 * plain strings.
 */
package com.gc.savecert.bean;

import android.text.TextUtils;

import java.util.Date;

public class CertificateBean {

    private String amount;//金额
    private String audioTime;//录音时长
    /**
     * Date fields can be null; only obEndTime has a fallback in its getter.
     */
    private Date certificateEndTime;//证书过期时间
    private String certificateHash;//证书文件hash
    private String certificateMechanism;//存证机构
    private String certificateMechanismName;//存证机构名称
    private String certificateNumber;//证书编号
    private String certificateReport;//证书报告
    private String certificateTradeHash;//存证交易hash
    /**
     * Boxed Integer fields may be null; certificateYears and fileSize are guarded in their
     * getters, while certificateType, currentNum, orderStatus and userType are returned as is, so
     * unboxing a null one to int throws NullPointerException.
     */
    private Integer certificateType;//证书类型
    private Integer certificateYears;//证书可用年限
    /**
     * chargingRules is a String here, while the billing mode is the int chargingType; FeeBean
     * keeps chargingRules as an int.
     */
    private String chargingRules;//收费标准
    private int chargingType;//计费模式
    private String consumerIdCard;//用户证件号
    private String consumerName;//消费者名称
    private String consumerPhone;//用户联系方式
    private Date createTime;//创建日期
    private String createUserId;//创建用户id
    private Integer currentNum;//当前次数
    private Integer fileSize;//文件大小
    private int frontAndRear;//前置或后置费用
    private int isShowCertificate;//是否展示证书报告
    private String locationAddress;//存证地址
    private Date locationTime;//存证时间
    private String obAnnex;//证据附件guid
    private Date obEndTime;//物证附件结束时间
    private Date obStartTime;//物证附件开始时间
    private Integer orderStatus;//订单状态
    /**
     * payEndTime is a String while payStartTime is a Date, so the two cannot be compared without
     * parsing.
     */
    private String payEndTime;//订单支付结束时间
    private String paySerialNumber;//订单支付流水号
    private Date payStartTime;//订单支付开始时间
    private String payType;//订单支付方式
    private String quKuaiHao;//区块链高度
    private String quKuaiHash;//区块链hash
    /**
     * ReportExceptionReason and fileName start as empty strings, as do longitude and latitude
     * below, so their getters give "" rather than null unless a setter stores null.
     */
    private String ReportExceptionReason = "";
    private String fileName = "";
    private boolean stoneCity;
    private String unitGuid;//机构guid
    private Integer userType;//用户类型
    private String valCode;
    private int years;//存证年限
    /**
     * Coordinates are kept as strings, not numbers.
     */
    private String longitude = "";
    private String latitude = "";


    /**
     * Amount is a String, so any arithmetic needs parsing by the caller.
     */
    public String getAmount() {
        return amount;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public Date getCertificateEndTime() {
        return certificateEndTime;
    }

    public String getCertificateHash() {
        return certificateHash;
    }

    public String getCertificateMechanism() {
        return certificateMechanism;
    }

    public String getCertificateMechanismName() {
        return certificateMechanismName;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public String getCertificateReport() {
        return certificateReport;
    }

    public String getCertificateTradeHash() {
        return certificateTradeHash;
    }

    public Integer getCertificateType() {
        return certificateType;
    }

    public Integer getCertificateYears() {
        // Example: a record with no years value gives 0 here, not null.
        return certificateYears == null ? 0 : certificateYears;
    }

    public String getChargingRules() {
        return chargingRules;
    }

    public int getChargingType() {
        return chargingType;
    }

    public String getConsumerIdCard() {
        return consumerIdCard;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public String getConsumerPhone() {
        return consumerPhone;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public Integer getCurrentNum() {
        // May return null; callers that unbox it to int must check first.
        return currentNum;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getFileSize() {
        // Same null-to-0 rule as getCertificateYears.
        return fileSize == null ? 0 : fileSize;
    }

    public int getFrontAndRear() {
        return frontAndRear;
    }

    public int getIsShowCertificate() {
        return isShowCertificate;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public Date getLocationTime() {
        return locationTime;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getObAnnex() {
        return obAnnex;
    }

    public Date getObEndTime() {
        // A new Date is made on each call while the field is null, so two calls can return
        // different instants; storing a result back through setObEndTime pins it.
        return obEndTime == null ? new Date() : obEndTime;
    }

    public Date getObStartTime() {
        // Unlike the end time, a null start time is returned as null.
        return obStartTime;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public String getPayEndTime() {
        return payEndTime;
    }

    public String getPaySerialNumber() {
        return paySerialNumber;
    }

    public Date getPayStartTime() {
        return payStartTime;
    }

    public String getPayType() {
        return payType;
    }

    public String getQuKuaiHao() {
        return quKuaiHao;
    }

    public String getQuKuaiHash() {
        return quKuaiHash;
    }

    public String getReportExceptionReason() {
        return ReportExceptionReason;
    }

    public String getUnitGuid() {
        return unitGuid;
    }

    public Integer getUserType() {
        return userType;
    }

    public String getValCode() {
        // TextUtils.isEmpty treats null and "" alike, so both come back as "".
        return TextUtils.isEmpty(valCode) ? "" : valCode;
    }

    public int getYears() {
        // years is a primitive int and defaults to 0, unlike the boxed certificateYears.
        return years;
    }

    public boolean isStoneCity() {
        return stoneCity;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    public void setCertificateEndTime(Date certificateEndTime) {
        this.certificateEndTime = certificateEndTime;
    }

    public void setCertificateHash(String certificateHash) {
        this.certificateHash = certificateHash;
    }

    public void setCertificateMechanism(String certificateMechanism) {
        this.certificateMechanism = certificateMechanism;
    }

    public void setCertificateMechanismName(String certificateMechanismName) {
        this.certificateMechanismName = certificateMechanismName;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public void setCertificateReport(String certificateReport) {
        this.certificateReport = certificateReport;
    }

    public void setCertificateTradeHash(String certificateTradeHash) {
        this.certificateTradeHash = certificateTradeHash;
    }

    public void setCertificateType(Integer certificateType) {
        this.certificateType = certificateType;
    }

    public void setCertificateYears(Integer certificateYears) {
        // Null is accepted and stored; the getter reports it as 0.
        this.certificateYears = certificateYears;
    }

    public void setChargingRules(String chargingRules) {
        this.chargingRules = chargingRules;
    }

    public void setChargingType(int chargingType) {
        this.chargingType = chargingType;
    }

    public void setConsumerIdCard(String consumerIdCard) {
        this.consumerIdCard = consumerIdCard;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public void setConsumerPhone(String consumerPhone) {
        this.consumerPhone = consumerPhone;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public void setCurrentNum(Integer currentNum) {
        this.currentNum = currentNum;
    }

    public void setFileName(String fileName) {
        // Passing null here replaces the empty default, and getFileName then returns null.
        this.fileName = fileName;
    }

    public void setFileSize(Integer fileSize) {
        // Null stored here reads back as 0.
        this.fileSize = fileSize;
    }

    public void setFrontAndRear(int frontAndRear) {
        this.frontAndRear = frontAndRear;
    }

    public void setIsShowCertificate(int isShowCertificate) {
        this.isShowCertificate = isShowCertificate;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public void setLocationTime(Date locationTime) {
        this.locationTime = locationTime;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setObAnnex(String obAnnex) {
        this.obAnnex = obAnnex;
    }

    public void setObEndTime(Date obEndTime) {
        // Clearing this with null makes getObEndTime fall back to the current time.
        this.obEndTime = obEndTime;
    }

    public void setObStartTime(Date obStartTime) {
        this.obStartTime = obStartTime;
    }

    public void setOrderStatus(Integer orderStatus) {
        // orderStatus may be set to null; getOrderStatus returns it unchanged.
        this.orderStatus = orderStatus;
    }

    public void setPayEndTime(String payEndTime) {
        this.payEndTime = payEndTime;
    }

    public void setPaySerialNumber(String paySerialNumber) {
        this.paySerialNumber = paySerialNumber;
    }

    public void setPayStartTime(Date payStartTime) {
        this.payStartTime = payStartTime;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setQuKuaiHao(String quKuaiHao) {
        this.quKuaiHao = quKuaiHao;
    }

    public void setQuKuaiHash(String quKuaiHash) {
        this.quKuaiHash = quKuaiHash;
    }

    public void setReportExceptionReason(String reportExceptionReason) {
        // Assigns the capitalised field directly; passing null replaces the empty-string default.
        ReportExceptionReason = reportExceptionReason;
    }

    public void setStoneCity(boolean stoneCity) {
        this.stoneCity = stoneCity;
    }

    public void setUnitGuid(String unitGuid) {
        this.unitGuid = unitGuid;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public void setValCode(String valCode) {
        // Null or empty values are stored as given and only normalised by the getter.
        this.valCode = valCode;
    }

    public void setYears(int years) {
        this.years = years;
    }

}
