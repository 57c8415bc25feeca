/*
 * Holds one notarial certificate order for a list: certificate and notary details, order status,
 * dates, attachment path and billing fields, plus two UI flags for selection. Identity rests only
 * on certificateNumber and unitGuid through equals and hashCode, so two beans with the same pair
 * count as the same order in collections even when status or dates differ. Several string getters
 * turn null or empty values into "", so callers can use them without null checks; the other
 * getters return the stored value as is.
 */
package com.gc.savecert.bean;

import android.text.TextUtils;

import java.util.Date;
import java.util.Objects;

public class OrderItemBean {
    // 公证证书编号
    private String notarialCertificateId;
    // 公证证书编号
    private String certificateNumber;
    /**
     * md5 has no default, so getMd5 can return null.
     */
    private int fileSize;
    private String md5;
    // 证书类型,
    private int certificateType;
    // 公证处名称
    private String notaryOfficeName = "";
    // 公证处编号
    private String certificateMechanism;
    // 公证处电话
    private String notaryOfficePhoneNumber;
    // 公证员编号
    private String notaryPublicId;
    // 公证员名字
    private String notaryPublicName;
    // 公证员电话
    private String notaryPublicPhoneNumber;
    // 订单状态
    private int orderStatus;
    // 公证书生成时间
    private Date createTime;
    // 公证书过期时间
    private Date certificateEndTime;
    // 业务主标识
    private String unitGuid;
    // 付款开始时间
    private Date payStartTime;
    // 收证方编号
    private String recipientsId;
    // 镜像PDF的hash
    private String certificateHash;
    /**
     * obAnnex starts as "". The isShowCheckStatus and isChecked fields below are UI state only and
     * are not part of equals or hashCode, so toggling them never changes identity.
     */
    private String obAnnex = "";
    // 是否显示选中状态
    private boolean isShowCheckStatus;
    // 是否选中
    private boolean isChecked;
    //线下拍照公证收费
    private int offlineCharge;
    //线下正面还是反面
    private int frontAndRear;
    //分类
    private String certificateReport;
    //收费规则
    private String chargingRules;
    //机构名称
    private String certificateMechanismName;

    public String getChargingRules() {
        return chargingRules;
    }

    public String getCertificateMechanismName() {
        return certificateMechanismName;
    }

    public void setCertificateMechanismName(String certificateMechanismName) {
        this.certificateMechanismName = certificateMechanismName;
    }
    /**
     * Two beans are equal when certificateNumber and unitGuid match, whatever the other fields
     * hold. Either field may be null, and two nulls match. getClass comparison means a subclass
     * instance never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderItemBean orderItem = (OrderItemBean) o;
        return Objects.equals(certificateNumber, orderItem.certificateNumber) &&
                Objects.equals(unitGuid, orderItem.unitGuid);
    }


    /**
     * Hashes the same two fields that equals compares, which keeps equal beans in the same bucket.
     * If certificateNumber or unitGuid changes while the bean sits in a HashSet or serves as a
     * HashMap key, it stays filed under its old hash and lookups stop finding it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(certificateNumber, unitGuid);
    }

    /**
     * The parameter shadows the field, so this.isChecked is needed to set the field.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isShowCheckStatus() {
        return isShowCheckStatus;
    }

    /**
     * The parameter name differs from the field, so the bare assignment sets the field.
     */
    public void setShowCheckStatus(boolean showCheckStatus) {
        isShowCheckStatus = showCheckStatus;
    }

    // 获取是否选中
    public boolean isChecked() {
        return isChecked;
    }

    public String getObAnnex() {
        return obAnnex;
    }

    public void setObAnnex(String obAnnex) {
        this.obAnnex = obAnnex;
    }

    public String getRecipientsId() {
        // Both null and "" come back as "", so the result is never null. The getters for
        // certificateMechanism, both phone numbers, notaryPublicId and certificateReport use the
        // same fallback.
        return TextUtils.isEmpty(recipientsId) ? "" : recipientsId;
    }

    public void setRecipientsId(String recipientsId) {
        this.recipientsId = recipientsId;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes this bean. createTime
     * and certificateEndTime behave the same way.
     */
    public Date getPayStartTime() {
        return payStartTime;
    }

    public void setPayStartTime(Date payStartTime) {
        this.payStartTime = payStartTime;
    }

    public String getUnitGuid() {
        return unitGuid;
    }

    public void setUnitGuid(String unitGuid) {
        this.unitGuid = unitGuid;
    }

    public String getNotarialCertificateId() {
        return notarialCertificateId;
    }

    public void setNotarialCertificateId(String notarialCertificateId) {
        this.notarialCertificateId = notarialCertificateId;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(int certificateType) {
        this.certificateType = certificateType;
    }

    public String getNotaryOfficeName() {
        return notaryOfficeName;
    }

    public void setNotaryOfficeName(String notaryOfficeName) {
        this.notaryOfficeName = notaryOfficeName;
    }

    public String getCertificateMechanism() {
        return TextUtils.isEmpty(certificateMechanism) ? "" : certificateMechanism;
    }

    public void setCertificateMechanism(String certificateMechanism) {
        this.certificateMechanism = certificateMechanism;
    }

    public String getNotaryOfficePhoneNumber() {
        return TextUtils.isEmpty(notaryOfficePhoneNumber) ? "" : notaryOfficePhoneNumber;
    }

    public void setNotaryOfficePhoneNumber(String notaryOfficePhoneNumber) {
        this.notaryOfficePhoneNumber = notaryOfficePhoneNumber;
    }

    public String getNotaryPublicId() {
        return TextUtils.isEmpty(notaryPublicId) ? "" : notaryPublicId;
    }

    public void setNotaryPublicId(String notaryPublicId) {
        this.notaryPublicId = notaryPublicId;
    }

    /**
     * No empty fallback here: null is returned as is, unlike notaryPublicId and the phone getters.
     */
    public String getNotaryPublicName() {
        return notaryPublicName;
    }

    public void setNotaryPublicName(String notaryPublicName) {
        this.notaryPublicName = notaryPublicName;
    }

    public String getNotaryPublicPhoneNumber() {
        return TextUtils.isEmpty(notaryPublicPhoneNumber) ? "" : notaryPublicPhoneNumber;
    }

    public void setNotaryPublicPhoneNumber(String notaryPublicPhoneNumber) {
        this.notaryPublicPhoneNumber = notaryPublicPhoneNumber;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getCertificateEndTime() {
        return certificateEndTime;
    }

    public void setCertificateEndTime(Date certificateEndTime) {
        this.certificateEndTime = certificateEndTime;
    }

    public String getCertificateHash() {
        return certificateHash;
    }

    public void setCertificateHash(String certificateHash) {
        this.certificateHash = certificateHash;
    }

    /**
     * offlineCharge and frontAndRear both start at 0 and are stored and returned unchanged.
     */
    public int getOfflineCharge() {
        return offlineCharge;
    }

    public void setOfflineCharge(int offlineCharge) {
        this.offlineCharge = offlineCharge;
    }

    public int getFrontAndRear() {
        return frontAndRear;
    }

    public void setFrontAndRear(int frontAndRear) {
        this.frontAndRear = frontAndRear;
    }

    public String getCertificateReport() {
        return TextUtils.isEmpty(certificateReport) ? "" : certificateReport;
    }

    public void setCertificateReport(String certificateReport) {
        this.certificateReport = certificateReport;
    }

    /**
     * The value is stored as given, and getChargingRules near the top returns it unchanged.
     */
    public void setChargingRules(String chargingRules) {
        this.chargingRules = chargingRules;
    }
}
