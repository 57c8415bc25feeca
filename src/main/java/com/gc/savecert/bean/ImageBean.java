/*
 * Serializable record of one file's metadata, kept as public string fields with no logic.
 */
package com.gc.savecert.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
    public String code;
    public String createDate;
    public String fileName;
    public String filePath;
    public String fileSize;
    public String fileType;
    public String groupId;
    public String statusInfo;
    public String unitGuid;
    public String userId;
}
