/*
 * Holds a consumer's name, phone and ID-card strings, a location, an organization code, a
 * certificate type, a start time as a long, and a list of FileBean entries naming files. Every
 * field except the file list starts as "" or 0, so before any setter runs only getFile can return
 * null.
 */
package com.gc.savecert.bean;

import java.util.List;

public class VoUserBean {
    /**
     * obStartTime is a long with no unit fixed here, and it starts at 0.
     */
    long obStartTime;
    String locationAddress = "";
    String organizationCode = "";
    String filePath = "";
    int certificateType = 0;
    String consumerPhone = "";
    String consumerIdCard = "";
    String consumerName = "";
    /**
     * Stays null until setFile is called, and getFile returns that same list object rather than a
     * copy.
     */
    private List<FileBean> file;

    public int getCertificateType() {
        return certificateType;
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

    public List<FileBean> getFile() {
        return file;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public long getObStartTime() {
        return obStartTime;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public void setCertificateType(int certificateType) {
        this.certificateType = certificateType;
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

    public void setFile(List<FileBean> file) {
        this.file = file;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public void setObStartTime(long obStartTime) {
        this.obStartTime = obStartTime;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    /**
     * FileBean is a non-static inner class, so each instance holds a reference to an enclosing
     * VoUserBean and must be created as outer.new FileBean().
     */
    public class FileBean {
        String fileName;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }


}
