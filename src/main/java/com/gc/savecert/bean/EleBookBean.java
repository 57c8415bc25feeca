/*
 * Read-only holder: there are no setters, so values come only from Gson writing the fields
 * directly.
 */
package com.gc.savecert.bean;

/**
 * Download details of a certificate annex. Read with Gson, so the field names are the JSON keys.
 * type is the file extension appended to fileName; fileSize is in KB.
 */
public class EleBookBean {
    private String url;
    private String type;
    private String fileName;
    /**
     * A long, so a missing key reads as 0.
     */
    private long fileSize;

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
