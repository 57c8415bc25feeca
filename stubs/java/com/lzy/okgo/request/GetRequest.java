// Stand-in for OkGo's GET request builder (com.lzy.okgo.request.GetRequest), sent with OkGo's shared client.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class GetRequest<T> {
    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Calls cancelled through OkGo.cancelTag get no callback. */
    public void execute(final Callback<T> callback) {
        final Request request;
        try {
            request = new Request.Builder().url(url).tag(tag).get().build();
        } catch (IllegalArgumentException | NullPointerException e) {
            HttpUtils.runOnUiThread(() -> callback.onError(new Response<T>(null, e, null)));
            return;
        }
        enqueue(OkGo.getInstance().getOkHttpClient().newCall(request), callback, OkGo.getInstance().getRetryCount());
    }

    private void enqueue(Call call, final Callback<T> callback, final int retriesLeft) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (c.isCanceled()) return;
                // Any I/O failure is resent here, up to the retry count; OkGo itself resends only
                // calls that timed out.
                if (retriesLeft > 0) {
                    enqueue(c.clone(), callback, retriesLeft - 1);
                    return;
                }
                HttpUtils.runOnUiThread(() -> callback.onError(new Response<T>(null, e, null)));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<T> result;
                try {
                    // Every non-2xx status is an error here, while OkGo treats only 404 and 5xx
                    // that way and converts other answers.
                    if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code() + " " + raw.message());
                    result = new Response<>(callback.convertResponse(raw), null, raw);
                } catch (Throwable t) {
                    result = new Response<>(null, t, raw);
                } finally {
                    raw.close();
                }
                if (c.isCanceled()) return;
                final Response<T> r = result;
                HttpUtils.runOnUiThread(() -> {
                    if (r.getException() == null) callback.onSuccess(r);
                    else callback.onError(r);
                });
            }
        });
    }
}
