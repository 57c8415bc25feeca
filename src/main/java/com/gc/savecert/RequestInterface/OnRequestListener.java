package com.gc.savecert.RequestInterface;

/**
 * Generic request callback typed by result T, with a separate finish notice.
 */
public interface OnRequestListener<T> {
    /**
     * 请求成功
     *
     * @param data
     */
    void requestSuccess(T data);

    /**
     * 请求失败
     *
     * @param errorCode
     * @param errorMessage
     */
    void requestFailed(int errorCode, String errorMessage);

    /**
     * 请求结束
     */
    void requestFinish();
}
