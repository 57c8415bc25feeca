/*
 * Callback for a request that returns string data or a failure message.
 */
package com.gc.savecert.RequestInterface;

public interface CommonInterface {
    void success(String data);

    void failed(String message);
}
