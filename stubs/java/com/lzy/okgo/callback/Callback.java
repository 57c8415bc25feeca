// Stand-in for OkGo's request callback (com.lzy.okgo.callback.Callback): convertResponse runs on the
// OkHttp thread; downloadProgress, onSuccess and onError are called on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

/**
 * OkGo's Callback also has onStart, onFinish, onCacheSuccess and uploadProgress, which are absent
 * here.
 */
public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;

    void downloadProgress(Progress progress);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
