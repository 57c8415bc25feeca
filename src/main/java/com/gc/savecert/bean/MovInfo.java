/*
 * Public mutable fields with only a few accessors. Callers may write either the fields or the
 * setters, and both change the same values.
 */
package com.gc.savecert.bean;

import java.io.Serializable;

/**
 * One row of the local upload table (upload_tab), keyed by orderid. Serializable because it is
 * handed to UploadActivity as an intent extra. size and uploadedByte are in bytes; partNumber is
 * the multipart progress of the object-store upload.
 */
public class MovInfo implements Serializable {
    public String orderid;
    public String fileName;
    public String md5;
    public String durTime;
    public String type;
    public String uploadId;
    public String addTime;
    public String obAnnex;
    public String obAnnexID;
    public String version;
    /**
     * size and uploadedByte are longs, so files over 2 GB fit.
     */
    public long size;
    public long uploadedByte;
    /**
     * The progress fields start at 0 for a new row.
     */
    public int uploadPercent;
    public int partNumber;

    public String getOrderid() {
        return orderid;
    }

    public String getMd5() {
        return md5;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setUploadedByte(long uploadedByte) {
        this.uploadedByte = uploadedByte;
    }

    public void setUploadPercent(int uploadPercent) {
        this.uploadPercent = uploadPercent;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }
}
