package com.gc.savecert.upGrade;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the upgrade package with the shared OkHttp client. Every listener call is made on the
 * main thread, because the listener drives a ProgressDialog.
 */
public class HttpManager {
    private static HttpManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * @param url  the file to fetch
     * @param path the full target file path; a partly written file is deleted on failure
     */
    public void download(final String url, final String path, final OnDownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            postFailed(listener, e);
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailed(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(path);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("下载失败 HTTP " + response.code());
                    }
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    long total = body.contentLength();
                    is = body.byteStream();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int lastPercent = -1;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            final int percent = (int) (sum * 100 / total);
                            // Only changes are posted, so the main thread gets at most 101 calls.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onDownloading(percent);
                                    }
                                });
                            }
                        }
                    }
                    fos.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(path);
                        }
                    });
                } catch (Exception e) {
                    closeQuietly(fos);
                    if (file.exists()) {
                        file.delete();
                    }
                    postFailed(listener, e);
                } finally {
                    closeQuietly(is);
                    response.close();
                }
            }
        });
    }

    private void postFailed(final OnDownloadListener listener, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(e);
            }
        });
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public interface OnDownloadListener {
        /**
         * @param path the downloaded file
         */
        void onDownloadSuccess(String path);

        /**
         * @param progress 0..100
         */
        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
