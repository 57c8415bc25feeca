/*
 * Maps a JSON reply into a code, message text and a data string, overriding the base response
 * accessors.
 */
package com.gc.savecert.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ResponseBean extends BaseResponseBean {


    public int code;
    public String message;
    public String msg;
    @JSONField(alternateNames = {"item","items","unitGuid","result","order","pdfImgPaths"})
    public String data;
    public List<String> pdfImgPaths;

    public List<String> getPdfImgPaths() {
        return pdfImgPaths;
    }

    @Override
    public boolean isSuccess() {
        // Only code 200 counts as success; any other value, including the default 0, fails.
        return code == 200;
    }



    @Override
    public String getMessage() {
        // Prefers msg, falls back to message, and then to a fixed Chinese failure text, so the
        // result is never null or empty.
        String message;
        if (TextUtils.isEmpty(msg)){
            message = this.message;
        } else {
            message = msg;
        }
        return TextUtils.isEmpty(message) ? "获取数据失败" : message;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public int getCode() {
        return code;
    }


}
