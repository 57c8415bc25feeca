/*
 * Main-page presenter built on BasePresenter; postScreenImg clears the inherited request map and
 * puts the base64 image under the key file.
 */
package com.gc.savecert.presenter;

import android.content.Context;

import com.gc.savecert.http.BasePresenter;

/**
 * 主页业务逻辑
 */
public class MainPresenter extends BasePresenter {
    private static final String TAG = LoginPresenter.class.getSimpleName();

    public MainPresenter(Context context) {
        super(context);
    }

    public void postScreenImg(String imgbase64){
        requestInfo.clear();
        requestInfo.put("file",imgbase64);

    }
}
