/*
 * Holds state for presenters: the Android context, an empty OkGo form-parameter set and a string
 * map for request details, all filled when constructed.
 */
package com.gc.savecert.http;

import android.content.Context;

import com.lzy.okgo.model.HttpParams;

import java.util.HashMap;

public class BasePresenter {

    private final String TAG = "BasePresenter";

    public HttpParams postForm;

    public HashMap<String, String> requestInfo = new HashMap<>();

    public BasePresenter(Context context) {
        this.postForm= new HttpParams();
        this.context = context;
    }
    public Context context;


}
