/*
 * Holds one attachment entry parsed from JSON by fastjson, with name and path fields that fall
 * back to alternate fields when empty. getType sorts the attachment into an image, audio, video or
 * archive view type by searching the fileType text for extension names, and stores the result in
 * type. getFileName and getFilePath return the primary field when it has text, and otherwise the
 * name or url field.
 */
package com.gc.savecert.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.gc.savecert.utils.CommonUtil;

public class FilmReviewInfo {

    /**
     * Returns the int annexType boxed as an Integer, so callers get an Object rather than an int.
     */
    public Object getAnnexType() {
        return annexType;
    }
    @JSONField(alternateNames = {"fileName","name"})
    private String fileName;
    /*文件类型*/
    private String fileType;
    /*文件路径*/
    @JSONField(alternateNames = {"filePath","url"})
    private String filePath;
    /*图片类型0*/
    private int annexType;

    public Object getNotarizationAnnexId() {
        return notarizationAnnexId;
    }

    public void setNotarizationAnnexId(Object notarizationAnnexId) {
        this.notarizationAnnexId = notarizationAnnexId;
    }

    private Object notarizationAnnexId;

    public void setAnnexType(int annexType) {
        this.annexType = annexType;
    }
    private String url;

    private String name;
    private int type;

    /**
     * An empty or null fileName yields name, which may itself be null.
     */
    public String getFileName() {
        if (TextUtils.isEmpty(fileName))
            return  name;
        else
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The checks are case-sensitive substring tests, run in image, audio, video and archive order;
     * for example "video/mp4" sets VIEW_TYPE_MP4. When nothing matches, type keeps whatever
     * setType or an earlier call stored.
     */
    public int getType() {
        if (fileType.contains("png")||fileType.contains("jpg")||fileType.contains("jpeg")){
            type = CommonUtil.VIEW_TYPE_IMG;
        }else if (fileType.contains("mp3")||fileType.contains("MP3")||fileType.contains("wav")
                ||fileType.contains("WAV")||fileType.contains("AAC")||fileType.contains("aac")
                ||fileType.contains("flac")||fileType.contains("FLAC")) {
            type = CommonUtil.VIEW_TYPE_MP3;
        }else if (fileType.contains("mp4")||fileType.contains("MP4")||fileType.contains("AVI")||fileType.contains("avi")||fileType.contains("FLV")||fileType.contains("flv")
                ||fileType.contains("MOV")||fileType.contains("mov")||fileType.contains("mkv")||fileType.contains("MKV")){
            type = CommonUtil.VIEW_TYPE_MP4;
        }else if (fileType.contains("rar")||fileType.contains("zip")) {
            type = CommonUtil.VIEW_TYPE_ZIP;
        }
        return type;
    }

    public String getFilePath() {
        if (TextUtils.isEmpty(filePath)){
            return url;
        }
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
