/*
 * Plain holder of three strings with getters and setters. Each one stays null when its key is
 * missing from the reply.
 */
package com.gc.savecert.bean;

/**
 * The data of an annex insert reply: the new annex id, its object key and size in KiB. Read with
 * fastjson through the setters.
 */
public class AnnexBean {
    private String unitGuid;
    private String filePath;
    /**
     * Kept as a String, so any arithmetic on the size needs parsing first.
     */
    private String fileSize;

    public String getUnitGuid() {
        return unitGuid;
    }

    public void setUnitGuid(String unitGuid) {
        this.unitGuid = unitGuid;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
