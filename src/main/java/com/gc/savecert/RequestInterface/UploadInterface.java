/*
 * Upload callback that reports progress, then the file URL, name and recognize value, or a
 * failure.
 */
package com.gc.savecert.RequestInterface;

public interface UploadInterface {
    void progress(int currentPercentage, long currentSize, long totalSize);

    void success(String fileUrl,String fileName,String recognize);

    void failed(String fileName,String message);
}
