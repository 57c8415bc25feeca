// Stand-in for the object-store SDK's multipart progress listener
// (com.amazonaws.services.s3.multipleupload.model.ProgressListener).
package com.amazonaws.services.s3.multipleupload.model;

public interface ProgressListener {
    void progressChanged(ProgressEvent progressEvent);
}
