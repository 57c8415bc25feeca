/*
 * Callback that delivers a LoginInfoBean on success or a failure message.
 */
package com.gc.savecert.RequestInterface;

import com.gc.savecert.bean.LoginInfoBean;

public interface LoginInterface {
    void success(LoginInfoBean info);
    void failed(String message);
}
