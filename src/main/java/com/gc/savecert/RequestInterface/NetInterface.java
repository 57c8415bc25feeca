/*
 * Callback that reports bare success, or failure with a message.
 */
package com.gc.savecert.RequestInterface;

public interface NetInterface {
    void success();
    void failed(String message);
}
