// Stand-in for the object-store SDK's multipart upload helper
// (com.amazonaws.services.s3.multipleupload.MultipleUpload): uploads the file in parts of the request's
// part size, taskNum at a time, through the AmazonS3 client's initiate/uploadPart/complete calls.
package com.amazonaws.services.s3.multipleupload;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.multipleupload.model.ProgressEvent;
import com.amazonaws.services.s3.multipleupload.model.ProgressEvent.ProgressEventType;
import com.amazonaws.services.s3.multipleupload.model.UploadFileRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MultipleUpload {
    private final UploadFileRequest request;
    private final AmazonS3 client;

    public MultipleUpload(UploadFileRequest request, AmazonS3 client) {
        this.request = request;
        this.client = client;
    }

    public void upload() throws Exception {
        final File file = new File(request.getUploadFile());
        if (!file.isFile()) throw new IOException("no such file: " + file);
        final long length = file.length();
        final long partSize = request.getPartSize() > 0 ? request.getPartSize() : 5 * 1024 * 1024;
        final int partCount = (int) Math.max(1, (length + partSize - 1) / partSize);
        final File ucp = new File(request.getUploadFile() + ".ucp");
        final Properties checkpoint = loadCheckpoint(ucp, file, partSize);

        String uploadId = checkpoint.getProperty("uploadId");
        if (uploadId == null) {
            uploadId = client.initiateMultipartUpload(
                    new InitiateMultipartUploadRequest(request.getBucketName(), request.getKey())).getUploadId();
            checkpoint.setProperty("uploadId", uploadId);
            saveCheckpoint(ucp, checkpoint);
        }
        fire(ProgressEventType.TRANSFER_STARTED_EVENT, 0);

        final String id = uploadId;
        List<PartETag> etags = new ArrayList<>();
        List<Future<PartETag>> futures = new ArrayList<>();
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, request.getTaskNum()));
        try {
            for (int i = 1; i <= partCount; i++) {
                String done = checkpoint.getProperty("part." + i);
                if (done != null) {
                    etags.add(new PartETag(i, done));
                    continue;
                }
                final int partNumber = i;
                final long offset = (i - 1) * partSize;
                final long size = Math.min(partSize, length - offset);
                futures.add(pool.submit(() -> {
                    fire(ProgressEventType.REQUEST_CONTENT_LENGTH_EVENT, size);
                    UploadPartRequest part = new UploadPartRequest()
                            .withBucketName(request.getBucketName()).withKey(request.getKey())
                            .withUploadId(id).withPartNumber(partNumber)
                            .withFile(file).withFileOffset(offset).withPartSize(size);
                    part.setGeneralProgressListener(e -> {
                        if (e.getBytesTransferred() > 0) fire(ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT, e.getBytesTransferred());
                    });
                    PartETag etag = client.uploadPart(part).getPartETag();
                    if (request.isEnableCheckpoint()) {
                        synchronized (checkpoint) {
                            checkpoint.setProperty("part." + partNumber, etag.getETag());
                            saveCheckpoint(ucp, checkpoint);
                        }
                    }
                    fire(ProgressEventType.TRANSFER_PART_COMPLETED_EVENT, size);
                    return etag;
                }));
            }
            for (Future<PartETag> f : futures) etags.add(f.get());
            etags.sort((a, b) -> Integer.compare(a.getPartNumber(), b.getPartNumber()));
            client.completeMultipartUpload(new CompleteMultipartUploadRequest(request.getBucketName(), request.getKey(), id, etags));
        } catch (Exception e) {
            Throwable cause = e instanceof ExecutionException && e.getCause() != null ? e.getCause() : e;
            // The server no longer knows the saved upload: start afresh next time.
            if (cause instanceof AmazonServiceException && "NoSuchUpload".equals(((AmazonServiceException) cause).getErrorCode())) {
                ucp.delete();
            }
            fire(ProgressEventType.TRANSFER_FAILED_EVENT, 0);
            throw cause instanceof Exception ? (Exception) cause : e;
        } finally {
            pool.shutdownNow();
        }
        ucp.delete();
        fire(ProgressEventType.TRANSFER_COMPLETED_EVENT, length);
    }

    /** The saved state, if it was made for this same file, target and part size; otherwise empty. */
    private Properties loadCheckpoint(File ucp, File file, long partSize) {
        Properties p = new Properties();
        String identity = request.getBucketName() + "/" + request.getKey() + "/" + file.length() + "/" + file.lastModified() + "/" + partSize;
        if (request.isEnableCheckpoint() && ucp.isFile()) {
            try (InputStream in = new FileInputStream(ucp)) {
                p.load(in);
            } catch (IOException e) {
                p.clear();
            }
            if (!identity.equals(p.getProperty("identity"))) p.clear();
        }
        p.setProperty("identity", identity);
        return p;
    }

    private void saveCheckpoint(File ucp, Properties p) throws IOException {
        if (!request.isEnableCheckpoint()) return;
        try (OutputStream out = new FileOutputStream(ucp)) {
            p.store(out, null);
        }
    }

    private void fire(ProgressEventType type, long bytes) {
        if (request.getProgressListener() == null) return;
        synchronized (this) {
            request.getProgressListener().progressChanged(new ProgressEvent(type, bytes));
        }
    }
}
