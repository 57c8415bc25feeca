// Stand-in for OkGo's transfer progress (com.lzy.okgo.model.Progress): sizes in bytes, speed in bytes/s.
package com.lzy.okgo.model;

/**
 * OkGo's Progress also tracks fraction, status and file paths; only these three exist here.
 */
public class Progress {
    public long currentSize;
    /** -1 when the server gives no length. */
    public long totalSize;
    public long speed;
}
