// Stand-in for the object-store SDK's multipart upload settings
// (com.amazonaws.services.s3.multipleupload.model.UploadFileRequest).
package com.amazonaws.services.s3.multipleupload.model;

public class UploadFileRequest {
    private final String bucketName;
    private final String key;
    private int taskNum = 1;
    private String uploadFile;
    private boolean enableCheckpoint;
    private long partSize = 5 * 1024 * 1024;
    private ProgressListener progressListener;

    public UploadFileRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    /** Number of parts sent at the same time. */
    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public void setUploadFile(String uploadFile) {
        this.uploadFile = uploadFile;
    }

    public String getUploadFile() {
        return uploadFile;
    }

    /** With a checkpoint (uploadFile + ".ucp") an interrupted upload resumes with the parts it lacks. */
    public void setEnableCheckpoint(boolean enableCheckpoint) {
        this.enableCheckpoint = enableCheckpoint;
    }

    public boolean isEnableCheckpoint() {
        return enableCheckpoint;
    }

    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    public long getPartSize() {
        return partSize;
    }

    public UploadFileRequest withProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }
}
