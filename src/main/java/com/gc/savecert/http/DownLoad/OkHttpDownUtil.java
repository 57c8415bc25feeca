/*
 * Downloads a URL into a file asynchronously with OkHttp. It works either as a plain GET that
 * rewrites the file or as a ranged request that resumes at a byte offset. Each start method stores
 * the URL, target file and listener in fields and keeps the pending Call in mCall, so stop and
 * destroy act on whichever request was started last, and deleteCurrentFile removes the last target
 * file. Progress reaches the listener from OkHttp's callback thread after every buffer written.
 * The resume path saves the offset it reached under the file's name through SPMgr, so a later call
 * can pass it back as alreadyDownLength.
 */
package com.gc.savecert.http.DownLoad;

import android.content.Context;
import android.util.Log;

import com.gc.savecert.utils.Log2FileUtils;
import com.gc.savecert.utils.SPMgr;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 下载控制类
 */
public class OkHttpDownUtil {

    private final static String TAG = "OkHttpDownUtil";
    private String mDownUrl;
    private File mPath;
    private HttpDownListener mHttpDownListener;
    /**
     * Running byte count for the plain GET only; it is reset at each GET start and grows per
     * buffer, while the resume path keeps its own counter.
     */
    private long mAlreadyDownLength = 0;
    private JSONObject mJson;
    /**
     * Last enqueued call; each start method replaces it, so only the most recent download can be
     * cancelled.
     */
    private Call mCall;
    private Context context;

    /**
     * 0：初始状态 1：Get下载 2：续传下载
     */
    private int mSign = 0;

    public OkHttpDownUtil(Context context) {
        this.context = context;
    }

    //Get续传下载
    public void resumeNull(String downUrl, File path, long alreadyDownLength, long totleLength, HttpDownListener httpDownListener) {
        // Delegates with the arguments reordered: getRenewalDownRequest takes the total before the
        // file and the offset after it.
        getRenewalDownRequest(downUrl, totleLength, path, alreadyDownLength, httpDownListener);
    }

    //get方法
    public void getDownRequest(String downUrl, final long totalsize, File path, HttpDownListener httpDownListener) {

        mSign = 1;
        mDownUrl = downUrl;
        mPath = path;
        mHttpDownListener = httpDownListener;
        // Reset because the instance may be reused; without it a second GET would report progress
        // continuing from the previous count.
        mAlreadyDownLength = 0;

        Request request = new Request.Builder()
                .url(mDownUrl)
                .get()
                .build();

        // A new client per request; retryOnConnectionFailure lets OkHttp retry a failed connection
        // before onFailure is reached.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .retryOnConnectionFailure(true)
                .build();

        mCall = okHttpClient.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mHttpDownListener != null) {
                    mHttpDownListener.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx answer is closed unread and turned into a failure carrying the status
                // code, so an error body is never written into the file.
                if (!response.isSuccessful()) {
                    response.close();
                    if (mHttpDownListener != null) {
                        mHttpDownListener.onFailure(call, new IOException("HTTP " + response.code()));
                    }
                    return;
                }
                InputStream is = response.body().byteStream();
                // Opened without append, so every GET truncates the file and rewrites it from byte
                // zero.
                FileOutputStream fileOutputStream = new FileOutputStream(mPath);
                try {
                    byte[] buffer = new byte[2048];
                    int len;
                    while ((len = is.read(buffer)) != -1) {

                        mAlreadyDownLength += len;
                        fileOutputStream.write(buffer, 0, len);
                        if (mHttpDownListener != null) {
                            // The total is the caller's value echoed back unchanged; it is not
                            // read from the response, so a 0 passed in stays 0.
                            mHttpDownListener.onResponse(call, response, totalsize, mAlreadyDownLength);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Get下载异常");
                    if (mHttpDownListener != null) {
                        mHttpDownListener.onFailure(call, e);
                    }
                } finally {
                    // Both streams close whether the loop ended normally or failed; a read or
                    // write exception goes to the listener and is not rethrown.
                    fileOutputStream.close();
                    is.close();
                    Log.e(TAG, "流关闭");
                }
            }
        });
    }

    /**
     * 开始续传请求
     *
     * @param downUrl
     * @param alreadyDownLength 已下载的文件大小
     */
    public void getRenewalDownRequest(String downUrl, final long totalLength, File path, final long alreadyDownLength, HttpDownListener httpDownListener) {

        // Single-element arrays let the anonymous callback update the offset and total, which
        // captured locals could not.
        final long[] fileAlreadyDownLength = {alreadyDownLength};
        final long[] fileTotalDownLength = {totalLength};

        mSign = 2;
        mDownUrl = downUrl;
        mPath = path;
        mHttpDownListener = httpDownListener;

        try {
            // Asks for everything from the saved offset on; an offset of 1000 sends bytes=1000-
            // and a server honouring it answers 206 starting at byte 1000.
            Request request = new Request.Builder()
                    .url(mDownUrl)
                    .header("RANGE", "bytes=" + fileAlreadyDownLength[0] + "-")
                    .build();

            // A plain client, without the retry option set on the GET path.
            mCall = new OkHttpClient().newCall(request);
            mCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (mHttpDownListener != null) {
                        mHttpDownListener.onFailure(call, e);
                        // Both overloads are called; the second also gets the offset this request
                        // started from, so a listener can record where to resume.
                        mHttpDownListener.onFailure(call, e,fileAlreadyDownLength[0]);
                    }
                    Log.e(TAG, "onFailure: 异常报错=" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A range from the end of the file on: it is already whole, and the answer is no part of it.
                    if (response.code() == 416) {
                        response.close();
                        // Reports the stored total and offset unchanged as the final progress.
                        mHttpDownListener.onResponse(call, response, fileTotalDownLength[0], fileAlreadyDownLength[0]);
                        return;
                    }
                    ResponseBody responseBody = response.body();
                    InputStream is = responseBody.byteStream();

                    // The server sent the whole body, not the range: write it from the start.
                    if (response.code() == 200) {
                        // With the offset at zero the seek below is skipped and the body
                        // overwrites the file from its start.
                        fileAlreadyDownLength[0] = 0;
                    }

                    RandomAccessFile savedFile = new RandomAccessFile(mPath, "rw");

                    if (fileTotalDownLength[0] == 0) {
                        // When no total was given it is derived from the offset plus this
                        // response's length; an offset of 1000 and a 206 body of 4000 bytes give
                        // 5000.
                        fileTotalDownLength[0] = fileAlreadyDownLength[0] + responseBody.contentLength();
                    }
                    // Pre-sizes the file to the full total so writes at the offset land inside it;
                    // the finally block trims it back.
                    savedFile.setLength(fileTotalDownLength[0]);


                    byte[] buffer = new byte[8192];
                    int len;

                    //定位到续传位置
                    if (fileAlreadyDownLength[0] != 0) {

                        // Writing continues directly after the bytes already on disk.
                        savedFile.seek(fileAlreadyDownLength[0]);
                    }

                    try {
                        while ((len = is.read(buffer)) != -1) {

                            savedFile.write(buffer, 0, len);

                            // Counts on from the resume offset, so progress reports the absolute
                            // position in the file and not the bytes of this response.
                            fileAlreadyDownLength[0] = fileAlreadyDownLength[0] + len;

                            if (mHttpDownListener != null) {
                                Log.d("下载进度", fileAlreadyDownLength[0] + "/" + fileTotalDownLength[0]);
                                mHttpDownListener.onResponse(call, response, fileTotalDownLength[0], fileAlreadyDownLength[0]);
                            }

                        }
                    } catch (Exception e) {

                        Log.e(TAG, "Get下载异常"+e.getMessage());
                        // Only these two socket-closed messages trigger an early save of the
                        // offset; the key is the last path segment, so /a/b/cert.pdf is stored as
                        // cert.pdf.
                        if ("Socket closed".equals(e.getMessage()) || "Socket is closed".equals(e.getMessage())) {
                            SPMgr.getInstance(context).putLongElement(mPath.getPath().split("/")[mPath.getPath().split("/").length-1], fileAlreadyDownLength[0]);
                        }
                        // Reported only through the two-argument overload; the exception is not
                        // rethrown.
                        mHttpDownListener.onFailure(call, e);

                    } finally {
                        // The file pointer, not the counter, becomes the final offset, because it
                        // reflects exactly what was written before any failure.
                        fileAlreadyDownLength[0] = savedFile.getFilePointer();
                        // The file was sized to the whole KB total; it keeps only the bytes received.
                        savedFile.setLength(fileAlreadyDownLength[0]);
                        savedFile.close();
                        is.close();

                        // Saved on every ending, success or failure, under the same key as above,
                        // so a later resumeNull can pass this value back.
                        SPMgr.getInstance(context).putLongElement(mPath.getPath().split("/")[mPath.getPath().split("/").length-1], fileAlreadyDownLength[0]);
                        Log.e("Test","key===="+mPath.getPath().split("/")[mPath.getPath().split("/").length-1]);

                        Log.e(TAG, "流关闭 下载的位置=" + fileAlreadyDownLength[0]);
                    }

                }
            });
        } catch (Exception e) {
            // Only exceptions from building or enqueuing the request arrive here; failures inside
            // the callback go to the listener instead.
            e.printStackTrace();
            //记录异常信息
            Log2FileUtils.e(e.getMessage());
            Toasty.error(context,"文件下载出错").show();
        }

    }


    //创建OKhttp请求体，Post需要
    private RequestBody createJsonBody(JSONObject json) {
        // Serializes with String.valueOf, so a null object becomes the text null.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(json));
    }


    //停止下载
    public void stop() {
        if (mCall != null) {
            // Cancelling ends the call through the failure path; a resume already writing still
            // saves its offset in its finally block.
            mCall.cancel();
        }
    }

    //删除当前下载文件
    public void deleteCurrentFile() {
        if (mPath == null) {
            Log.e(TAG, "deleteCurrentFile error : 没有路径");
            return;
        }
        // A missing path or file only logs; mSign is reset only after a delete is attempted.
        if (!mPath.exists()) {
            Log.e(TAG, "deleteCurrentFile error: 文件不存在");
            return;
        }

        mPath.delete();
        mSign = 0;
    }

    //销毁当前下载请求
    public void destroy() {
        if (mCall != null) {
            mCall.cancel();
            // Unlike stop, clears the reference, so later stop or destroy calls do nothing until a
            // new download starts.
            mCall = null;
        }
    }

}
