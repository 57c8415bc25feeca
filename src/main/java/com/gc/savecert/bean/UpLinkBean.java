/*
 * Seven String properties with matching getter and setter pairs. Each property stays null when its
 * key is absent from the reply.
 */
package com.gc.savecert.bean;

/**
 * A blockchain record found by transaction hash, read with fastjson through the setters. Every
 * value is a String because each goes straight to TextView.setText; upLink is JSON text of a
 * VoUserBean.
 */
public class UpLinkBean {
    private String transactionHash;
    private String dataHash;
    private String fileHash;
    /**
     * high is kept as text even when the value is numeric, so comparing or sorting by it needs
     * parsing.
     */
    private String high;
    private String applyTypeName;
    /**
     * The date text is kept as received; nothing here parses or formats it.
     */
    private String upLinkDate;
    /**
     * Must be parsed a second time before any of its inner fields can be read.
     */
    private String upLink;

    public String getTransactionHash() {
        return transactionHash;
    }

    public void setTransactionHash(String transactionHash) {
        this.transactionHash = transactionHash;
    }

    public String getDataHash() {
        return dataHash;
    }

    public void setDataHash(String dataHash) {
        this.dataHash = dataHash;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getApplyTypeName() {
        return applyTypeName;
    }

    public void setApplyTypeName(String applyTypeName) {
        this.applyTypeName = applyTypeName;
    }

    public String getUpLinkDate() {
        return upLinkDate;
    }

    public void setUpLinkDate(String upLinkDate) {
        this.upLinkDate = upLinkDate;
    }

    public String getUpLink() {
        return upLink;
    }

    public void setUpLink(String upLink) {
        this.upLink = upLink;
    }
}
