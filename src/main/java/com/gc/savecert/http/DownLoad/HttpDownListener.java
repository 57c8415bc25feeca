/*
 * Callback contract through which the downloader reports progress against a total, and reports
 * failures with or without the byte offset reached.
 */
package com.gc.savecert.http.DownLoad;

import okhttp3.Call;
import okhttp3.Response;

public interface HttpDownListener {
     void onResponse(Call call, Response response, long totleLength, long alreadyDownLength);
     void onFailure(Call call, Exception exception);
     void onFailure(Call call, Exception exception,long filepoint);
}
