// Stand-in for the object-store SDK's multipart progress event
// (com.amazonaws.services.s3.multipleupload.model.ProgressEvent): an event type and a byte count.
package com.amazonaws.services.s3.multipleupload.model;

public class ProgressEvent {
    public enum ProgressEventType {
        /** Bytes: the length of the part request about to be sent. */
        REQUEST_CONTENT_LENGTH_EVENT,
        /** Bytes: newly sent bytes of a part. */
        REQUEST_BYTE_TRANSFER_EVENT,
        TRANSFER_STARTED_EVENT,
        /** Bytes: the length of the part just completed. */
        TRANSFER_PART_COMPLETED_EVENT,
        /** Bytes: the file length. */
        TRANSFER_COMPLETED_EVENT,
        TRANSFER_FAILED_EVENT
    }

    private final ProgressEventType eventType;
    private final long bytes;

    public ProgressEvent(ProgressEventType eventType, long bytes) {
        this.eventType = eventType;
        this.bytes = bytes;
    }

    public ProgressEventType getEventType() {
        return eventType;
    }

    public long getBytes() {
        return bytes;
    }
}
