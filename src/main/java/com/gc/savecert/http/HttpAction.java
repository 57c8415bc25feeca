/*
 * Sends the app's HTTP requests and moves its files. Every request helper goes through send, which
 * optionally shows a progress dialog on the current activity, flattens form parameters and passes
 * the call to GatewayHttp. The result then goes either to a CommonInterface or to an
 * OnRequestListener that first checks the JSON envelope. Downloads use OkGo and land in a dated
 * folder under the app's external files directory. Uploads use the S3 client, either as one
 * checkpointed MultipleUpload or as a manual multipart upload. The manual path stores the upload
 * id, the part count and each part's ETag so that uploadTyysContinue can skip parts already sent,
 * and uploadAnnex then registers the finished object with the server.
 */
package com.gc.savecert.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ListMultipartUploadsRequest;
import com.amazonaws.services.s3.model.MultipartUpload;
import com.amazonaws.services.s3.model.MultipartUploadListing;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.amazonaws.services.s3.multipleupload.MultipleUpload;
import com.amazonaws.services.s3.multipleupload.model.ProgressEvent;
import com.amazonaws.services.s3.multipleupload.model.ProgressListener;
import com.amazonaws.services.s3.multipleupload.model.UploadFileRequest;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.RequestInterface.UploadInterface;
import com.gc.savecert.bean.AnnexBean;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.ImageBean;
import com.gc.savecert.bean.MovInfo;
import com.gc.savecert.bean.ResponseBean;
import com.gc.savecert.database.SQLiteDatabaseHelper;
import com.gc.savecert.ui.BaseActivity;
import com.gc.savecert.ui.LoginActivity;
import com.gc.savecert.ui.fragment.OrderFragment;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.DateUtil;
import com.gc.savecert.utils.FileUtil;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.SPMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpAction {
    /**
     * Log tag that is declared here; the methods below log under literal tags such as "Test" and
     * "OosUpload" instead.
     */
    private final String TAG = "HttpAction";

    /**
     * Holds the lazily built shared instance. It is volatile so the double-checked locking in
     * getInstance publishes a fully constructed object.
     */
    private static volatile HttpAction instance;
    /**
     * Static pause switch for uploadTyys. It is reset to false at the start of each call and
     * polled before each part and inside each progress callback, so setting it from elsewhere
     * stops the loop at the next part boundary.
     */
    public static boolean isStopMain = false;
    /**
     * Static pause switch for uploadTyysContinue. It works like isStopMain and is also set to true
     * by that method's own per-part failure handler.
     */
    public static boolean isStopContinue = false;
    /**
     * Context used for GatewayHttp calls, SQLite helpers, SPMgr storage and the re-login intent.
     * It is set only by the one-argument constructor and stays null after the no-argument one.
     */
    Context context;
    private Thread thread;
    /**
     * Bytes per multipart part, 100 MiB by default. uploadTyys and uploadTyysContinue overwrite it
     * with 5 MiB for files under 1000 MiB, and nothing restores it, so later uploads on the same
     * instance keep the smaller size.
     */
    long partSize = 100 * 1024 * 1024;

    /**
     * Download callback. In downLoadFile the second argument of downLoadProgress is the completed
     * percentage, from 0 to 100.
     */
    public interface downLoadFile {
        void downLoadProgress(long totalSize, int done);

        /**
         * Receives the full local path of the file that was written.
         */
        void success(String filepath);

        void failed(String errorinfo);
    }

    /**
     * Upload callback used by postImage. success receives the stored path, the unit guid and the
     * size as the server returned them.
     */
    public interface uploadLoadFile {
        void downLoadProgress(long totalSize, int done);

        void success(String filepath, String id, String fileSize);

        void failed(String errorinfo);
    }


    /**
     * Stores the thread reference in the field of the same name.
     */
    public void setThread(Thread thread) {
        this.thread = thread;
    }

    /**
     * Posts the path and guid as a form without a loading dialog. On success it echoes the
     * caller's own three arguments back, not anything parsed from the response body.
     */
    public void UploadMov(String filePath, String unitGuid, String fileSize, UploadInterface upload) {

        String url = AppConfig.SERVICE_PATH + "/obtainevidence/sys/rtmplog/newBreakpointContinuation";

        HttpParams params = new HttpParams();
        params.put("filePath", filePath);
        params.put("unitGuid", unitGuid);

        postForm(false, "", url, params, new CommonInterface() {
            @Override
            public void success(String response) {
                upload.success(filePath, unitGuid, fileSize);

            }

            @Override
            public void failed(String errorInfo) {
                // Both failure fields are empty, so the caller gets no server message.
                upload.failed("", "");
            }
        });
    }


    /**
     * Passes the raw body straight through and drops the gateway code on failure, keeping only the
     * message.
     */
    private GatewayHttp.Result wrapCommonListener(CommonInterface listener) {
        return new GatewayHttp.Result() {
            @Override
            public void ok(String body) {
                listener.success(body);
            }

            @Override
            public void fail(int gatewayCode, String message) {
                listener.failed(message);
            }
        };
    }

    /**
     * Common path for every request kind. It shows loading when asked, copies only the first value
     * of each form parameter, sends through GatewayHttp, hides loading and then forwards to
     * result. For example, a key holding the values ["a","b"] is sent as a=a.
     */
    private void send(boolean showLoading,
                      final String progressMsg,
                      final String url,
                      GatewayHttp.Kind kind,
                      String body,
                      HttpParams params,
                      String uploadName,
                      List<File> files,
                      final GatewayHttp.Result result) {
        // The activity is captured once, so the dialog that send shows is hidden on the same
        // activity even if another one has come to the front by then.
        final BaseActivity activity = (BaseActivity) AppManager.getAppManager().currentActivity();
        // The dialog is only shown on a live activity; hideLoading repeats the same check before
        // it hides it.
        if (showLoading && activity != null && !activity.isFinishing()) {
            activity.showProgress(progressMsg);
        }
        Map<String, String> urlParams = new LinkedHashMap<>();
        if (params != null) {
            // Only urlParamsMap is read, so any file parts put into HttpParams are not forwarded
            // here; files travel in the separate files argument.
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                List<String> values = entry.getValue();
                // A key with an empty value list is dropped entirely instead of being sent as an
                // empty value.
                if (!values.isEmpty()) {
                    urlParams.put(entry.getKey(), values.get(0));
                }
            }
        }
        // Both callbacks hide the loading dialog first, so it is cleared whether or not result
        // itself throws.
        GatewayHttp.send(context, url, kind, body, urlParams, uploadName, files, new GatewayHttp.Result() {
            @Override
            public void ok(String body) {
                hideLoading();
                result.ok(body);
            }

            @Override
            public void fail(int gatewayCode, String message) {
                hideLoading();
                // The order-list request clears OrderFragment.isLoadingOrderData only on failure.
                if (ConfigUtil.SelectOrder.equals(url)) {
                    OrderFragment.isLoadingOrderData = false;
                }
                result.fail(gatewayCode, message);
            }

            private void hideLoading() {
                if (showLoading) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.hideProgress();
                    }
                }
            }
        });
    }

    /**
     * Sends a GET whose JSON envelope is checked before requestSuccess is called; see
     * wrapBaseListener.
     */
    public void getFrom(final boolean dialog, final String message, final String url, HttpParams params, final OnRequestListener<BaseResponseBean> listener) {
        send(dialog, message, url, GatewayHttp.Kind.GET, null, params, null, null, wrapBaseListener(listener));
    }

    /**
     * Sends a GET and returns the unparsed body.
     */
    public void getFrom(final boolean dialog, final String message, final String url, HttpParams params, final CommonInterface listener) {
        send(dialog, message, url, GatewayHttp.Kind.GET, null, params, null, null, wrapCommonListener(listener));
    }

    /**
     * Sends a form POST and returns the unparsed body.
     */
    public void postForm(final boolean dialog, final String message, final String url, HttpParams params, final CommonInterface listener) {
        send(dialog, message, url, GatewayHttp.Kind.FORM, null, params, null, null, wrapCommonListener(listener));
    }

    /**
     * Sends a multipart POST with no dialog. Every file is sent under the same part name, and
     * params contributes only its first value per key.
     */
    public void postFile(String url, HttpParams params, String name, List<File> files, CommonInterface listener) {
        send(false, "", url, GatewayHttp.Kind.FILE, null, params, name, files, wrapCommonListener(listener));
    }

    /**
     * Uploads a single file under the part name "file". The response must be a successful
     * ResponseBean whose data parses to an ImageBean with a non-empty filePath.
     */
    public void postImage(String url, String filePath, final uploadLoadFile listener) {
        File file = new File(filePath);
        postFile(url, null, "file", Collections.singletonList(file), new CommonInterface() {
            @Override
            public void success(String response) {
                try {
                    // A null bean or an unparsable body throws a RuntimeException here, which ends
                    // in the generic format-error message below.
                    ResponseBean responseBean = JSON.parseObject(response, ResponseBean.class);
                    if (!responseBean.isSuccess()) {
                        listener.failed(responseBean.getMessage());
                        return;
                    }
                    ImageBean imgBean = JSON.parseObject(responseBean.getData(), ImageBean.class);
                    // A missing filePath is turned into an exception so that it follows the same
                    // format-error path as a parse failure.
                    if (imgBean == null || TextUtils.isEmpty(imgBean.filePath)) {
                        throw new IllegalArgumentException();
                    }
                    listener.success(imgBean.filePath, imgBean.unitGuid, imgBean.fileSize);
                } catch (RuntimeException ex) {
                    // Catches RuntimeException only, which covers fastjson parse errors and the
                    // NullPointerException from a null bean.
                    listener.failed("上传接口返回格式异常");
                }
            }

            @Override
            public void failed(String errorInfo) {
                listener.failed(errorInfo);
            }
        });
    }

    /**
     * Parses the body as ResponseBean. A null bean or code 0 counts as a malformed reply and
     * becomes fail(-1, ...). A success flag goes to requestSuccess; any other code goes to
     * requestFailed with the server's code and message.
     */
    private GatewayHttp.Result wrapBaseListener(final OnRequestListener<BaseResponseBean> listener) {
        return new GatewayHttp.Result() {
            @Override
            public void ok(String body) {
                ResponseBean responseBean;
                try {
                    responseBean = JSON.parseObject(body, ResponseBean.class);
                    // Code 0 is treated as a missing code field, so a body without a code is
                    // rejected rather than passed on as a failure with code 0.
                    if (responseBean == null || responseBean.code == 0) {
                        throw new IllegalArgumentException();
                    }
                } catch (RuntimeException ex) {
                    fail(-1, "接口返回格式异常");
                    return;
                }
                if (responseBean.isSuccess()) {
                    listener.requestSuccess(responseBean);
                } else {
                    // A 401 triggers the re-login only when a token was held, so failures before
                    // login do not open LoginActivity. The failure is still reported afterwards.
                    if (responseBean.code == 401 && !TextUtils.isEmpty(AppConfig.token)) {
                        Toasty.error(context, "Token已过期,请重新登录").show();
                        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be
                        // an activity.
                        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    fail(responseBean.code, responseBean.getMessage());
                }
            }

            @Override
            public void fail(int gatewayCode, String message) {
                listener.requestFailed(gatewayCode, message);
            }
        };
    }

    /**
     * Sends jsonString as a JSON body and returns the raw response.
     */
    public void post(final boolean dialog, final String message, final String url, String jsonString, final CommonInterface listener) {
        send(dialog, message, url, GatewayHttp.Kind.JSON, jsonString, null, null, null, wrapCommonListener(listener));
    }

    /**
     * Despite its name this overload sends a JSON body, exactly like post.
     */
    public void postForm(final boolean dialog, final String message, final String url, String jsonString, final CommonInterface listener) {
        post(dialog, message, url, jsonString, listener);
    }

    /**
     * Sends a JSON body and applies the envelope check from wrapBaseListener.
     */
    public void post(final boolean dialog, final String message, final String url, String jsonString, final OnRequestListener<BaseResponseBean> listener) {
        send(dialog, message, url, GatewayHttp.Kind.JSON, jsonString, null, null, null, wrapBaseListener(listener));
    }

    /**
     * Sends a form POST and applies the envelope check from wrapBaseListener.
     */
    public void postForm(final boolean dialog, final String message, final String url, HttpParams params, final OnRequestListener<BaseResponseBean> listener) {
        send(dialog, message, url, GatewayHttp.Kind.FORM, null, params, null, null, wrapBaseListener(listener));
    }

    public void continueDown(String downLoadurl, String downLoadfileName, downLoadFile listener) {

    }

    /**
     * Downloads with OkGo into <externalFilesDir>/易存链/<date>/<name> and reports the percentage
     * while it runs. A failed ping only shows a toast; the download still starts.
     */
    public void downLoadFile(String downLoadurl, final String downLoadfileName, final downLoadFile downloadFile) {

        final BaseActivity activity = (BaseActivity) AppManager.getAppManager().currentActivity();
        if (!NetUtil.ping()) {
            Toasty.error(activity, "网络异常").show();
        }

        // getExternalFilesDir(null) can return null when external storage is unavailable, which
        // would throw here.
        String filepath = activity.getExternalFilesDir(null).getAbsolutePath() + "/易存链/";
        File file = new File(filepath);
        // mkdir creates only the last directory level. FileCallback receives the dated subfolder
        // itself.
        file.mkdir();

        // The request is tagged with its URL, so OkGo can match or cancel it by that same string.
        OkGo.<File>get(downLoadurl)
                .tag(downLoadurl)
                .execute(new FileCallback(filepath + DateUtil.getTimeNowDD(), downLoadfileName) {

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        Log.d("下载", progress.currentSize + "  " + progress.totalSize);
                        // Percentage example: 3,000,000 of 12,000,000 bytes gives
                        // 3,000,000*100/12,000,000 = 25. The first argument passed is the transfer
                        // speed, not the total size.
                        downloadFile.downLoadProgress(progress.speed, (int) (progress.currentSize * 100 / progress.totalSize));
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        downloadFile.failed(response.message());
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        // The path is rebuilt by calling getTimeNowDD again rather than taken from
                        // the response file.
                        downloadFile.success(filepath + DateUtil.getTimeNowDD() + File.separator + downLoadfileName);
                    }
                });
    }

    /**
     * Lazily creates the shared instance with double-checked locking. Only the context from the
     * first call is kept; contexts passed on later calls are ignored.
     */
    public HttpAction getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpAction.class) {
                if (instance == null) {
                    instance = new HttpAction(context);
                }
            }
        }
        return instance;
    }

    public HttpAction() {
    }

    /**
     * Copies the token saved under "token" into AppConfig.token only when the static token is
     * empty and the saved one is not, so a token that is already set wins.
     */
    public HttpAction(Context context) {
        String spToken = SPMgr.getInstance(context).getElement("token", "");
        if (TextUtils.isEmpty(AppConfig.token) && !TextUtils.isEmpty(spToken)) {
            AppConfig.token = spToken;
        }
        this.context = context;
    }

    /**
     * Whole-file upload through MultipleUpload with two threads and a checkpoint so it can
     * continue after an interruption. Errors are logged and reported through upload.failed. A 录音
     * type gets a .mp3 key; anything else gets .mp4.
     */
    public void uploadTyy(String FileID, MovInfo info, AmazonS3 oosClient, String type, Thread thread, boolean flag, UploadInterface upload) {
        // The whole transfer runs on a new thread, so the method returns at once and all outcomes
        // arrive through upload.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long[] totalsize = {0};
                    String mainFileName = FileID;
                    String videoFname = mainFileName + ".mp4";
                    if (type.equals("录音")) mainFileName = mainFileName + ".mp3";
                    else mainFileName = videoFname;


                    // The object key is the bare file id plus extension in AppConfig.bucketName,
                    // without the certificate/<orderid>/ prefix that uploadTyys uses.
                    UploadFileRequest uploadFileRequest = new UploadFileRequest(AppConfig.bucketName, mainFileName);
                    Log.d("uploader---", "创建");
                    uploadFileRequest.setTaskNum(2);//线程数
                    uploadFileRequest.setUploadFile(info.fileName);
                    // The checkpoint lets a repeated call with the same file and key continue
                    // where it stopped. partSize is the shared field, so it may already be 5 MiB
                    // if uploadTyys ran first on this instance.
                    uploadFileRequest.setEnableCheckpoint(true);
                    uploadFileRequest.setPartSize(partSize);

                    Log.d("HttpAction", "totalSize == " + info.size);
                    uploadFileRequest.withProgressListener(new ProgressListener() {
                        @Override
                        public void progressChanged(ProgressEvent progressEvent) {
                            Log.d("HttpAction", "EventType ==" + progressEvent.getEventType());
                            Log.d("HttpAction", "byte== " + progressEvent.getBytes());
                            // Events are matched on the enum's string name. Only content-length
                            // events add to the local total.
                            if (progressEvent.getEventType().toString().equals("REQUEST_CONTENT_LENGTH_EVENT")) {
                                totalsize[0] += progressEvent.getBytes();
                            }
                        }
                    });

                    Log.d("HttpAction", "开始");
                    // upload() blocks this worker thread until the transfer ends or throws. On a
                    // normal return only a log line is written.
                    MultipleUpload multipleUpload = new MultipleUpload(uploadFileRequest, oosClient);
                    multipleUpload.upload();

                    Log.d("HttpAction", "结束");
                } catch (Exception e) {
                    // Any exception, including a thrown checkpoint or S3 error, is reported as the
                    // same network-failure text with an empty id.
                    Log.d("HttpAction", "异常" + e.getMessage());
                    upload.failed("网络异常", "");

                }
            }
        }).start();
    }

    /**
     * Manual multipart upload of info.fileName to certificate/<orderid>/<FileID>. Each part's ETag
     * is saved to SPMgr and the part count to SQLite, so a pause or failure can be resumed by
     * uploadTyysContinue. After the last part it completes the upload and calls uploadAnnex.
     */
    public void uploadTyys(String FileID, MovInfo info, AmazonS3 oosClient, String type, Thread thread, boolean flag, UploadInterface upload) {
        // Random id written into every OosUpload log line of this run, so one upload's stages can
        // be matched in the log.
        final String uploadTrackId = UUID.randomUUID().toString();
        Log.d("Test", "上传的天翼云文件名 == " + FileID);
        // Files under 1000 MiB switch to 5 MiB parts. For example, a 300 MiB file becomes 60
        // parts, while a 2048 MiB file keeps 100 MiB parts, giving 21 parts with a last part of 48
        // MiB.
        if (info.size < 1000 * 1024 * 1024) {
            partSize = 5 * 1024 * 1024;
        }

        // Map from part number to ETag. It is rewritten to SPMgr under the order id after every
        // part.
        HashMap<Integer, String> partETagHashMap = new HashMap<>();

        // One-element arrays let the anonymous listener classes update these counters. filesize
        // holds the bytes sent so far and totalsize the file length.
        final long[] filesize = {0};
        // Starts at -1 so that progress events arriving before the size is known fail the total >
        // 0 check and report nothing.
        final long[] totalsize = {-1};
        // Clears any earlier pause before this upload starts.
        isStopMain = false;
        final BaseActivity activity = (BaseActivity) AppManager.getAppManager().currentActivity();
        // The connectivity check runs on the caller's thread, before the worker thread starts.
        if (!NetUtil.ping()) {
            Log.d("Test", "网络异常");
            upload.failed("网络异常", "");
            return;
        }
        // Holder for a lazily created SQLiteDatabaseHelper shared by the loop and the progress
        // listeners. It is closed when the worker thread finishes.
        SQLiteDatabaseHelper[] sqlcontent = {null};

        new Thread(new Runnable() {
            @Override
            public void run() {
                String objectName = FileID;
                long totalSize = info.size;
                // A non-positive size in info falls back to the file's length on disk. If that
                // also fails, the size is 0, no parts are built and the loop body never runs.
                if (totalSize <= 0) {
                    try {
                        totalSize = FileUtil.getLongFileSize(info.fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        totalSize = 0;
                    }
                }
                // Reads the field once, so every part of this upload uses the same size even if
                // the field changes during the run.
                long partSize = HttpAction.this.partSize;
                List<Long> partList = Collections.synchronizedList(new ArrayList<Long>());
                // Builds the start offset of each part. For example, 12 MiB with 5 MiB parts gives
                // offsets 0, 5 MiB and 10 MiB, three parts in all.
                for (long i = 0; i < totalSize; i += partSize) {
                    partList.add(i);
                }

                Log.d("Test", "总大小：" + totalSize + ",分为" + partList.size() + "段");


                List<PartETag> patchList = Collections.synchronizedList(new ArrayList<PartETag>());
                Log.d("Test", "开始上传");

                long currenttime = System.currentTimeMillis();

                // From here on progress percentages are computed against the real length.
                totalsize[0] = totalSize;

                String key = "certificate/" + info.orderid + "/" + objectName;


                try {
                    // 创建InitiateMultipartUploadRequest对象。
                    InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(AppConfig.bucketName,
                            key);
                    // Always starts a new multipart upload. Unlike uploadTyysContinue, this method
                    // never looks for an existing one.
                    InitiateMultipartUploadResult initResponse = oosClient.initiateMultipartUpload(request);
                    String uploadId = initResponse.getUploadId();
                    Log.i("OosUpload", "trace=" + uploadTrackId + " stage=multipart-started parts=" + partList.size());
                    // The upload id is kept on info so it can be persisted on pause and by the
                    // progress listener.
                    info.uploadId = uploadId;
                    if (sqlcontent[0] == null)
                        sqlcontent[0] = new SQLiteDatabaseHelper(context);

                    File file = new File(info.fileName);
                    AtomicBoolean isStop = new AtomicBoolean(false);


                    // Part numbers are one-based: index j is uploaded as part j + 1.
                    for (int j = 0; j < partList.size(); j++) {
                        // On pause, the upload id and the next part number are written to the
                        // database, and the loop stops without completing the upload.
                        if (isStopMain) {
                            sqlcontent[0].updateUploadId(info.orderid, info.uploadId, j + 1);
                            Log.e("Test", "第一次上传时用户点击了暂停，然后将uploadid和partnum更新到数据库，info.uploadId为" + info.uploadId + "partnum为" + j + 1);
                            break;
                        }
                        final long startT = System.currentTimeMillis();


                        // 创建UploadPartRequest对象。
                        UploadPartRequest uploadPartRequest = new UploadPartRequest();
                        // The last part is shortened to the bytes that remain. For example, 12 MiB
                        // minus the 10 MiB offset gives 2 MiB instead of 5 MiB.
                        uploadPartRequest.withBucketName(AppConfig.bucketName).withKey(key).withUploadId(uploadId).withPartNumber(j + 1).withFileOffset(partList.get(j)).withFile(file).withPartSize(Math.min(partSize, totalSize - partList.get(j)));
                        //创建上传进度监听器
                        //监听上传中的进度，得到每个进度事件对应的事件类型和字节数。
                        uploadPartRequest.setGeneralProgressListener(new com.amazonaws.event.ProgressListener() {
                            @Override
                            public void progressChanged(com.amazonaws.event.ProgressEvent progressEvent) {
                                int eventCode = progressEvent.getEventCode();
                                long bytesTransferred = progressEvent.getBytesTransferred();
                                // After a pause, byte events are ignored, so neither progress nor
                                // the database moves any further.
                                if (isStopMain) {
                                    return;
                                }
                                Log.d("Test", eventCode + "   " + bytesTransferred);
                                // The code treats event code 0 as a byte-transfer event, and codes
                                // 8 and 4096 as failure events.
                                if (eventCode == 0) {
                                    // 传输字节事件，累计上传进度
                                    filesize[0] += bytesTransferred;
                                    long total = totalsize[0];
                                    if (total > 0) {
                                        // Percentage example: 10,485,760 bytes sent of 12,582,912
                                        // gives (int)(83.3) = 83.
                                        int percent = (int) (filesize[0] * 100.0 / total);
                                        Log.d("Test", "上传进度 == " + percent + "%(" + filesize[0] + "/" + totalsize[0] + ")");
                                        upload.progress(percent, filesize[0], totalsize[0]);


                                        // Every byte event writes info to SQLite, which lets the
                                        // percentage and byte count survive an app restart.
                                        if (sqlcontent[0] == null) {
                                            sqlcontent[0] = new SQLiteDatabaseHelper(context);
                                        }
                                        info.uploadId = uploadId;
                                        // At 100% only the percentage is stored; uploadedByte
                                        // keeps the value from the previous event.
                                        if (percent >= 100) {
                                            info.uploadPercent = 100;
                                            sqlcontent[0].update(info);
                                        } else {
                                            info.uploadPercent = percent;
                                            info.uploadedByte = filesize[0];
                                            sqlcontent[0].update(info);
                                        }
                                    } else {
                                        Log.d("Test", "上传进度 == " + "0%");
                                    }
                                } else if (eventCode == 8 || eventCode == 4096) {
                                    // 上传失败或分片失败事件
                                    Log.d("Test", "上传失败 " + filesize[0]);
                                    // A failure event reports the object key and upload id instead
                                    // of an error text.
                                    upload.failed(key, uploadId);
                                }
                            }
                        });
                        // Stays null if uploadPart throws, which the catch handler below uses to
                        // decide whether to set the pause flag.
                        PartETag partETag = null;
                        try {
                            // Checks the pause flag a second time, right before the blocking
                            // network call.
                            if (isStopMain) {
                                break;
                            }
                            // 调用uploadPart方法上传每个part文件。
                            UploadPartResult uploadPartResult = oosClient.uploadPart(uploadPartRequest);
                            // uploadPart blocks until this part has been sent.
                            partETag = uploadPartResult.getPartETag();
                            // A part without an ETag is skipped and not stored, so patchList ends
                            // up shorter than partList and the completion check below rejects the
                            // upload.
                            if (partETag == null) {
                                continue;
                            }
                            Log.d("Test", "ETag1 == " + partETag.getETag());
                            patchList.add(partETag);
                            Log.d("Test", "第" + (j + 1) + "段上传耗时：" + (System.currentTimeMillis() - startT));

                            if (sqlcontent[0] != null) {
                                // Records how many parts are done for this order.
                                // uploadTyysContinue reads it back as partNumber.
                                sqlcontent[0].update(info.orderid, j + 1);
                                Log.d("Test", "ETag info分片信息个数 == " + (j + 1) + "  " + partETag.getPartNumber() + "  " + partETag.getETag());
                                // The ETag map is saved in full after every part, so a crash loses
                                // at most the part that was in flight.
                                partETagHashMap.put(partETag.getPartNumber(), partETag.getETag());
                                SPMgr.getInstance(context).saveHashMap(info.orderid, partETagHashMap);
                            }
                            // Completion is tried only right after the last part, and only when no
                            // pause was requested meanwhile.
                            if (((j + 1) == partList.size()) && (!isStopMain)) {
                                // CompleteMultipartUpload needs one ETag per part. For example, 3
                                // offsets need exactly 3 ETags in patchList.
                                if (!patchList.isEmpty() && patchList.size() == partList.size()) {
                                    CompleteMultipartUploadRequest completeMultipartUploadRequest = new CompleteMultipartUploadRequest(AppConfig.bucketName, key, uploadId, patchList);

                                    oosClient.completeMultipartUpload(completeMultipartUploadRequest);
                                    Log.i("OosUpload", "trace=" + uploadTrackId + " stage=object-complete parts=" + patchList.size());
                                    // Hands the stored key and the shared helper to uploadAnnex,
                                    // whose server callbacks update the record and close the
                                    // helper.
                                    uploadAnnex(AppConfig.ossConfigId, key, type, upload, info, sqlcontent[0], uploadTrackId);
                                } else {
                                    // A count mismatch resets the stored upload id, byte count,
                                    // percentage and part number, so the next attempt starts from
                                    // scratch.
                                    Log.d("Test", "合并失败，请重新上传");
                                    info.setUploadId("");
                                    info.setUploadedByte(0);
                                    info.setUploadPercent(0);
                                    info.setPartNumber(0);
                                    sqlcontent[0].update(info.getOrderid(), 0, 0, 0, "");
                                    upload.failed("500", "");
                                }
                            }

                        } catch (Exception e) {
                            Log.w("OosUpload", "trace=" + uploadTrackId + " stage=part-or-merge-failed type=" + e.getClass().getSimpleName());
                            {
                                // A failure on the last part clears the saved progress for this
                                // order.
                                if ((j + 1) == partList.size()) {
                                    if (sqlcontent[0] != null)
                                        sqlcontent[0].update(info.orderid, 0L, 0);
                                }
                                // When the exception came from uploadPart itself, the pause flag
                                // is set so that any progress events still arriving are ignored.
                                if (partETag == null) {
                                    Log.d("Test", "request ==null");
                                    isStopMain = true;
                                }
                                // Every part failure ends the loop after one report; there is no
                                // retry.
                                upload.failed("网络异常", "");
                                break;

                            }

                        }
                    }

                } catch (Exception e) {
                    // Catches failures outside the part loop, mainly from initiateMultipartUpload.
                    Log.w("OosUpload", "trace=" + uploadTrackId + " stage=upload-failed type=" + e.getClass().getSimpleName());
                    upload.failed("网络异常", "");
                }
                // Closes the helper after the loop ends, whatever the outcome.
                if (sqlcontent[0] != null) {
                    sqlcontent[0].Close();
                }
                Log.d("Test", "总上传耗时：" + (System.currentTimeMillis() - currenttime));
            }
        }).start();


    }

    /**
     * 向服务端登记已上传到对象存储的附件
     */
    final void uploadAnnex(String configId, String objName, String fileType, final UploadInterface upload, MovInfo info, SQLiteDatabaseHelper sq, String uploadTrackId) {
        // Registers the uploaded object with the server. It reports the annex guid, path and size
        // through upload.success, or "500" through upload.failed. The helper sq is updated and
        // closed in the response callbacks.
        final BaseActivity activity = (BaseActivity) AppManager.getAppManager().currentActivity();
        // Offline, it shows a toast, reports failure and closes the helper without sending
        // anything.
        if (!NetUtil.ping()) {
            Toasty.error(activity, "网络异常").show();
            Log.w("OosUpload", "trace=" + uploadTrackId + " stage=annex-offline");
            upload.failed("网络异常", "");
            if (sq != null) sq.Close();
            return;
        }

        // The annex insert endpoint takes a JSON body.
        String url = AppConfig.SERVICE_PATH + "/annex/sys/annex/insert";

        JSONObject or = new JSONObject();
        // fileName carries the type label itself, such as 录音.
        or.put("fileName", fileType);
        // Maps the label to an extension: 录音 to mp3, 拍照 to jpg, and 录屏 or 录像 to mp4. Any other
        // label sends no fileType key at all.
        if (fileType.contains("录音")) {
            or.put("fileType", "mp3");
        } else if (fileType.contains("拍照")) {
            or.put("fileType", "jpg");
        } else if (fileType.contains("录屏") || fileType.contains("录像")) {
            or.put("fileType", "mp4");
        }
        // The size is sent in whole KiB, truncated. For example, 5,000,000 bytes becomes 4882.
        or.put("fileSize", info.size / 1024);
        or.put("filePath", objName);
        or.put("ossConfigId", configId);

        // Sent without a dialog, so the "上传中..." text is never shown.
        post(false, "上传中...", url, or.toJSONString(), new CommonInterface() {
            @Override
            public void success(String response) {
                try {
                    ResponseBean responseBean = JSON.parseObject(response, ResponseBean.class);
                    // A missing or unsuccessful envelope is reported as "500" with an empty id.
                    if (responseBean == null || !responseBean.isSuccess()) {
                        Log.w("OosUpload", "trace=" + uploadTrackId + " stage=annex-rejected code=" + (responseBean == null ? "missing" : responseBean.getCode()));
                        if (sq != null) sq.Close();
                        upload.failed("500", "");
                        return;
                    }
                    AnnexBean annexBean = responseBean.parseObject(AnnexBean.class);
                    // A guid that is empty or the literal text "null" counts as missing.
                    if (annexBean == null || TextUtils.isEmpty(annexBean.getUnitGuid()) || "null".equals(annexBean.getUnitGuid())) {
                        Log.w("OosUpload", "trace=" + uploadTrackId + " stage=annex-id-missing");
                        if (sq != null) sq.Close();
                        upload.failed("500", "");
                        return;
                    }
                    Log.i("OosUpload", "trace=" + uploadTrackId + " stage=annex-registered code=" + responseBean.getCode());
                    // The same guid is stored in both annex fields on info before the record is
                    // saved.
                    info.obAnnexID = annexBean.getUnitGuid();
                    info.obAnnex = annexBean.getUnitGuid();
                    if (sq != null) {
                        sq.update(info);
                        sq.Close();
                    }
                    // The size is turned into a String by concatenation, so a null size becomes
                    // "null".
                    upload.success(annexBean.getFilePath(), annexBean.getUnitGuid(), annexBean.getFileSize() + "");
                } catch (Exception e) {
                    Log.w("OosUpload", "trace=" + uploadTrackId + " stage=annex-callback-failed type=" + e.getClass().getSimpleName());
                    upload.failed("500", "");
                    if (sq != null) sq.Close();
                }
            }

            @Override
            public void failed(String errorInfo) {
                Log.w("OosUpload", "trace=" + uploadTrackId + " stage=annex-request-failed");
                upload.failed("500", "");
                if (sq != null) sq.Close();
            }
        });
    }

    /**
     * Resumes or restarts a multipart upload for the same key as uploadTyys. It first loads the
     * storage config, then finds or creates an upload id, reuses stored ETags for parts already
     * sent, uploads the rest and completes as uploadTyys does.
     */
    public void uploadTyysContinue(String FileID, MovInfo info, AmazonS3 oosClient, String type, Thread thread, boolean flag, UploadInterface upload) {
        final String uploadTrackId = UUID.randomUUID().toString();
        // Nothing is sent until the storage config arrives. If it cannot be loaded, only
        // getOssConfigFail reports.
        CommonUtil.queryOssConfig(context, new CommonUtil.IOssConfigListener() {
            @Override
            public void getOssConfigSuccess() {
                Log.d("Test", "断点续传上传的天翼云文件名 == " + FileID);
                // Clears any earlier pause for this run.
                isStopContinue = false;

                // Local stop flag for this run. The progress listener and the part failure handler
                // set it, and the loop checks it together with isStopContinue.
                final boolean[] has_user_cancel = {false};
                // Uses the same rule as uploadTyys, which keeps the part offsets identical to the
                // first run.
                if (info.size < 1000 * 1024 * 1024) {
                    partSize = 5 * 1024 * 1024;
                }
                // Progress resumes at the bytes the skipped parts cover. For example, partNumber 3
                // with 5 MiB parts starts at 2 × 5,242,880 = 10,485,760.
                final long[] filesize = {info.partNumber - 1 > 0 ? (info.partNumber - 1) * partSize : 0};
                // A size below 1 becomes 0 and is replaced by the file's length further down.
                final long[] totalsize = {info.size < 1 ? 0 : info.size};

                // The ping runs on the config callback's thread, before the worker starts.
                if (!NetUtil.ping()) {
                    Log.d("Test", "网络异常");
                    upload.failed("网络异常", "");
                    return;
                }
                // This method always creates a helper up front, where uploadTyys creates one
                // lazily.
                SQLiteDatabaseHelper[] sqlcontent = {new SQLiteDatabaseHelper(context)};

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the resumed percentage first. With a total of 0 and no bytes
                        // sent, 0.0/0 is NaN, which casts to 0, so progress(0, 0, 0) is sent.
                        int percent = (int) (filesize[0] * 100.0 / totalsize[0]);
                        if (percent < 1) upload.progress(0, 0, totalsize[0]);
                        else upload.progress(percent, filesize[0], totalsize[0]);
                        String objectName = FileID;
                        long totalSize = totalsize[0];
                        // Only exactly 0 triggers the fallback, since negative sizes were already
                        // turned into 0 above.
                        if (totalSize == 0) {
                            try {
                                totalSize = FileUtil.getLongFileSize(info.fileName);
                            } catch (Exception e) {
                                e.printStackTrace();
                                totalSize = 0;
                            }
                        }
                        // Reads the shared field once, so the offsets match those built here.
                        long partSize = HttpAction.this.partSize;
                        List<Long> partList = Collections.synchronizedList(new ArrayList<Long>());
                        // Offsets are rebuilt exactly as uploadTyys builds them, so part j + 1
                        // again starts at j × partSize.
                        for (long i = 0; i < totalSize; i += partSize) {
                            partList.add(i);
                        }

                        Log.d("Test", "第二次upload总大小：" + totalSize + ",分为" + partList.size() + "段");


                        List<PartETag> patchList = Collections.synchronizedList(new ArrayList<PartETag>());
                        Log.d("Test", "开始上传");

                        long currenttime = System.currentTimeMillis();

                        // The file length replaces any earlier value, so percentages use the real
                        // length.
                        totalsize[0] = totalSize;

                        // Must be the same key as uploadTyys, otherwise the listing below finds no
                        // matching upload.
                        String key = "certificate/" + info.orderid + "/" + objectName;

                        // 创建InitiateMultipartUploadRequest对象。
                        InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(AppConfig.bucketName,
                                key);

                        try {

                            File file = new File(info.fileName);
                            // Parts before this number are treated as already uploaded, matching
                            // the count saved after each part.
                            int partNumber = info.partNumber;
                            int part;
                            // For example, partNumber 3 gives part = 2, so indexes 0 and 1 are
                            // candidates for reuse.
                            part = (partNumber - 1) > 0 ? partNumber - 1 : 0;
                            /**
                             * 首先先判断桶里是否拥有该文件
                             */
                            ListMultipartUploadsRequest listMultipartUploads = new ListMultipartUploadsRequest(AppConfig.bucketName);
                            // The prefix can also match longer keys, which is why the loop below
                            // compares the key exactly.
                            listMultipartUploads.setPrefix(key);
                            listMultipartUploads.setMaxUploads(500);
                            // Looks at most 500 open uploads under the prefix.
                            MultipartUploadListing multipartUploadListing = oosClient.listMultipartUploads(listMultipartUploads);
                            for (MultipartUpload multipartUpload : multipartUploadListing.getMultipartUploads()) {
                                Log.e("Test", "桶里已经有的uploadid和key值==" + multipartUpload.getUploadId() + "===" + multipartUpload.getKey());
                                // The first exact key match overwrites info.uploadId with that
                                // open upload's id.
                                if (!TextUtils.isEmpty(multipartUpload.getKey()) && !TextUtils.isEmpty(key) && multipartUpload.getKey().equals(key)) {
                                    Log.e("Test", "根据文件名从桶里获取到uploadid赋值给当前文件，就不用去天翼云初始化了" + multipartUpload.getUploadId());
                                    info.uploadId = multipartUpload.getUploadId();
                                    break;
                                }
                            }
                            /**
                             * 没有uploadid或分片号为0时，重新初始化分片上传
                             */
                            if (TextUtils.isEmpty(info.uploadId) || info.partNumber == 0) {
                                // Runs when no id was found or stored, and also whenever
                                // partNumber is 0, even if a matching upload was found above.
                                InitiateMultipartUploadResult initResponse = oosClient.initiateMultipartUpload(request);
                                Log.e("Test", "在订单列表页面天翼云初始化，info.uploadId为" + info.uploadId + "partnum为" + info.partNumber);
                                info.uploadId = initResponse.getUploadId();
                            }
                            // Starts empty; the map saved by earlier runs replaces it when one
                            // exists.
                            HashMap<Integer, String> partETagHashMap = new HashMap<>();
                            int i = 0;
                            // The map is read from SPMgr twice, once to test it and once to use
                            // it.
                            if (SPMgr.getInstance(context).getHashMap(info.orderid) != null) {
                                partETagHashMap = SPMgr.getInstance(context).getHashMap(info.orderid);
                            }
                            // i is the number of stored ETags. Together with part it limits how
                            // many parts are reused.
                            if (partETagHashMap != null && partETagHashMap.size() != 0) {
                                i = partETagHashMap.size();
                            }
                            Log.d("Test", "记录的分片个数 == " + i);
                            // Part numbers are one-based here as well.
                            for (int j = 0; j < partList.size(); j++) {
                                // A part is reused only when both the saved part count and the
                                // ETag map cover it. For example, part = 2 and i = 2 reuse parts 1
                                // and 2, and upload resumes at part 3.
                                if (j < part && j < i) {
                                    /**
                                     * 已上传的分片直接使用记录的ETag
                                     */
                                    Log.d("Test", "ETag info == " + (j + 1) + "  " + partETagHashMap.get(j + 1));
                                    // The ETag is looked up by part number. If that number was
                                    // never stored, get returns null and the PartETag has a null
                                    // tag.
                                    patchList.add(new PartETag(j + 1, partETagHashMap.get(j + 1)));

                                    continue;
                                }
                                // Checks both stop flags before a part is built.
                                if (isStopContinue || has_user_cancel[0]) {
                                    break;
                                }
                                final long startT = System.currentTimeMillis();


                                // 创建UploadPartRequest对象。
                                UploadPartRequest uploadPartRequest = new UploadPartRequest();

                                uploadPartRequest.setKey(key);
                                uploadPartRequest.setUploadId(info.uploadId);
                                uploadPartRequest.setBucketName(AppConfig.bucketName);
                                uploadPartRequest.setPartNumber(j + 1);
                                uploadPartRequest.setFile(file);
                                uploadPartRequest.setFileOffset(partList.get(j));
                                // The last part is shortened in the same way as in uploadTyys.
                                uploadPartRequest.setPartSize(Math.min(partSize, totalSize - partList.get(j)));
                                //创建上传进度监听器
                                //监听上传中的进度，得到每个进度事件对应的事件类型和字节数。
                                com.amazonaws.event.ProgressListener progressListener1 = new com.amazonaws.event.ProgressListener() {
                                    @Override
                                    public void progressChanged(com.amazonaws.event.ProgressEvent progressEvent) {
                                        int eventCode = progressEvent.getEventCode();
                                        long bytesTransferred = progressEvent.getBytesTransferred();
                                        // Once a stop is seen, the local flag is set as well, so
                                        // the loop stops even if isStopContinue is cleared again.
                                        if (isStopContinue || has_user_cancel[0]) {
                                            Log.d("1231", "222222222");
                                            // Byte events after this point are dropped, so neither
                                            // progress nor the database moves any further.
                                            has_user_cancel[0] = true;
                                            return;
                                        }
                                        Log.d("Test", eventCode + "   " + bytesTransferred);

                                        // Same event handling as uploadTyys: code 0 adds bytes,
                                        // and codes 8 and 4096 report a failure.
                                        if (eventCode == 0) {
                                            // 传输字节事件，累计上传进度
                                            filesize[0] += bytesTransferred;
                                            long total = totalsize[0];
                                            if (total > 0) {
                                                // filesize already includes the skipped parts, so
                                                // the percentage continues from the resumed point
                                                // instead of restarting at 0.
                                                int percent = (int) (filesize[0] * 100.0 / total);
                                                Log.d("Test", "上传进度 == " + percent + "%(" + filesize[0] + "/" + totalsize[0] + ")");

                                                upload.progress(percent, filesize[0], totalsize[0]);


                                                if (sqlcontent[0] == null) {
                                                    sqlcontent[0] = new SQLiteDatabaseHelper(context);
                                                }
                                                // At 100% only the percentage is stored, as in
                                                // uploadTyys.
                                                if (percent >= 100) {
                                                    info.uploadPercent = 100;
                                                    sqlcontent[0].update(info);
                                                } else {
                                                    info.uploadPercent = percent;
                                                    info.uploadedByte = filesize[0];
                                                    sqlcontent[0].update(info);
                                                }
                                            } else {
                                                Log.d("Test", "上传进度 == " + "0%");
                                            }
                                        } else if (eventCode == 8 || eventCode == 4096) {
                                            // 上传失败或分片失败事件
                                            Log.d("Test", "上传失败 " + filesize[0]);
                                            // Reports the key and current upload id instead of an
                                            // error text.
                                            upload.failed(key, info.uploadId);
                                        }
                                    }
                                };
                                uploadPartRequest.setGeneralProgressListener(progressListener1);
                                PartETag partETag = null;
                                try {
                                    // Checks the stop flags again, right before the blocking
                                    // uploadPart call.
                                    if (isStopContinue || has_user_cancel[0]) {
                                        break;
                                    }

                                    // 调用uploadPart方法上传每个part文件。
                                    UploadPartResult uploadPartResult = oosClient.uploadPart(uploadPartRequest);
                                    // A null ETag throws a NullPointerException on the next line,
                                    // which the catch below turns into a stop.
                                    partETag = uploadPartResult.getPartETag();
                                    Log.d("Test", "ETag合并 == " + partETag.getETag());
                                    patchList.add(partETag);
                                    Log.d("Test", "第" + (j + 1) + "段上传耗时：" + (System.currentTimeMillis() - startT));

                                    if (sqlcontent[0] != null) {
                                        // Saves the new part count for a later resume.
                                        sqlcontent[0].update(info.orderid, j + 1);
                                        Log.d("Test", "ETag info 第二次上传的分片信息 == " + (j + 1) + "  " + partETag.getPartNumber() + "  " + partETag.getETag());
                                        // The ETag is stored only when no value in the map equals
                                        // the order id.
                                        if (!partETagHashMap.containsValue(info.orderid)) {
                                            partETagHashMap.put(partETag.getPartNumber(), partETag.getETag());
                                            SPMgr.getInstance(context).saveHashMap(info.orderid, partETagHashMap);
                                        }


                                    }
                                    // Completion is tried only after the last part, and only when
                                    // this run was not stopped.
                                    if (((j + 1) == partList.size()) && (!has_user_cancel[0])) {
                                        // Every part, whether reused or uploaded, must have an
                                        // entry in patchList before completing.
                                        if (!patchList.isEmpty() && patchList.size() == partList.size()) {
                                            CompleteMultipartUploadRequest completeMultipartUploadRequest = new CompleteMultipartUploadRequest(AppConfig.bucketName, key, info.uploadId, patchList);

                                            oosClient.completeMultipartUpload(completeMultipartUploadRequest);

                                            Log.i("OosUpload", "trace=" + uploadTrackId + " stage=object-complete parts=" + patchList.size());
                                            // uploadAnnex registers the object and updates and
                                            // closes the helper from its callbacks.
                                            uploadAnnex(AppConfig.ossConfigId, key, type, upload, info, sqlcontent[0], uploadTrackId);


                                        } else {
                                            // A count mismatch clears the saved upload state, so
                                            // the next attempt starts over.
                                            Log.d("Test", "合并失败，请重新上传");
                                            info.setUploadId("");
                                            info.setUploadedByte(0);
                                            info.setUploadPercent(0);
                                            info.setPartNumber(0);
                                            sqlcontent[0].update(info.getOrderid(), 0, 0, 0, "");
                                            upload.failed("500", "");
                                        }
                                    }

                                } catch (Exception e) {
                                    Log.d("Test", "分片上传被暂停了" + e.getMessage());
                                    // A failure on the last part clears the saved progress for
                                    // this order.
                                    if ((j + 1) == partList.size()) {
                                        if (sqlcontent[0] != null)
                                            sqlcontent[0].update(info.orderid, 0L, 0);
                                    }
                                    if (partETag == null) {
                                        Log.d("Test", "request ==null");
                                    }
                                    // Any part failure reports once and sets both stop flags, so
                                    // remaining progress events are ignored and the loop ends.
                                    upload.failed("网络异常", "");
                                    isStopContinue = true;
                                    has_user_cancel[0] = true;
                                    break;

                                }
                            }

                        } catch (
                                Exception e) {
                            // Catches failures from listing or initiating the upload, before any
                            // part is sent.
                            Log.d("Test", "网络异常" + e.getMessage());
                            upload.failed("网络异常", "");
                        }

                        // The helper is always non-null here because it was created up front, so
                        // it is always closed.
                        if (sqlcontent[0] != null) {
                            sqlcontent[0].Close();
                        }
                        Log.d("Test", "总上传耗时：" + (System.currentTimeMillis() - currenttime));
                    }
                }).

                        start();
            }

            @Override
            public void getOssConfigFail() {
                // Reached when the storage config cannot be loaded; the failure text asks the user
                // to retry later.
                upload.failed("存储配置获取失败，请稍后再试", "");
            }
        });

    }

}
