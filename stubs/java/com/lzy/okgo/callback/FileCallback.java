// Stand-in for OkGo's download callback (com.lzy.okgo.callback.FileCallback): saves the response body
// as destFileDir/destFileName (creating the folder) and reports progress on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback implements Callback<File> {
    private static final long REPORT_INTERVAL_MS = 300;

    private final String destFileDir;
    private final String destFileName;

    /**
     * Both are used as given; OkGo's FileCallback falls back to its download folder and a name
     * taken from the response when they are empty.
     */
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) throw new IOException("empty response body");
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File file = new File(dir, destFileName);
        if (file.exists() && !file.delete()) throw new IOException("cannot replace " + file);

        long total = body.contentLength();
        long current = 0;
        long lastTime = System.currentTimeMillis();
        long lastSize = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                boolean done = total > 0 && current >= total;
                if (done || now - lastTime >= REPORT_INTERVAL_MS) {
                    long speed = (current - lastSize) * 1000 / Math.max(1, now - lastTime);
                    post(current, total, speed);
                    lastTime = now;
                    lastSize = current;
                }
            }
        }
        if (total <= 0 && current > 0) post(current, current, 0);
        return file;
    }

    private void post(long current, long total, long speed) {
        final Progress progress = new Progress();
        progress.currentSize = current;
        progress.totalSize = total;
        progress.speed = speed;
        HttpUtils.runOnUiThread(() -> downloadProgress(progress));
    }

    @Override
    public void downloadProgress(Progress progress) {
    }

    @Override
    public void onError(Response<File> response) {
    }
}
