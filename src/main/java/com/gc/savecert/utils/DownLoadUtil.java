/*
 * Downloads one file into the app's external files directory while a dialog that cannot be
 * cancelled shows percent, sizes and finally the saved location. The caller constructs it with
 * URL, byte size, a handler and a listener. It must then call initDownLoadDialog to inflate and
 * bind the views, then showDownLoadDialog, which picks the target path and calls
 * startOrResumeDownload. That method reads a saved length from SPMgr under completeFileName and
 * either resumes from it, or deletes the file and starts at zero; both paths use one shared
 * OkHttpDownUtil. Progress and failure callbacks post their UI work through mhander, and the
 * dialog buttons stop or destroy the transfer and report to DownCompleteListener.
 */
package com.gc.savecert.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.savecert.R;
import com.gc.savecert.http.DownLoad.HttpDownListener;
import com.gc.savecert.http.DownLoad.OkHttpDownUtil;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class DownLoadUtil {


    /**
     * Created lazily by whichever download branch runs first and reused afterwards; the stop and
     * cancel buttons act on this instance and skip it while it is still null.
     */
    private OkHttpDownUtil okHttpDownUtil = null;
    private Activity context;
    /**
     * Full path of the target file, set by showDownLoadDialog; the cancel button deletes it and
     * the success text is built from it.
     */
    private String filePath;
    private String fileUrl;
    /**
     * Timestamp-based file name that also serves as the SPMgr key holding the saved download
     * length.
     */
    private String completeFileName;
    /**
     * 是否允许点下载按钮
     */
    private boolean canDownload = true;
    /**
     * Size in bytes from the caller; startOrResumeDownload divides it by 1024 for its range
     * checks, while completion is tested against the undivided value.
     */
    private long fileSize;
    private Dialog myDialog;
    /**
     * These view references are bound by initDownLoadDialog and stay null until it runs, so no
     * download may start before that.
     */
    TextView download_path;
    RelativeLayout download_success;
    LinearLayout downloading;
    TextView fileDownloadInfo;
    ProgressBar progressbar;
    TextView progressbar_text;
    /**
     * Progress, completion and failure UI updates from the download callbacks are posted through
     * this handler.
     */
    private Handler mhander;
    private DownCompleteListener downCompleteListener;

    /**
     * Only stores its arguments; no views exist until initDownLoadDialog is called.
     */
    public DownLoadUtil(Activity context, String fileUrl, long fileSize, Handler mhander, DownCompleteListener downCompleteListener) {
        this.context = context;
        this.fileUrl = fileUrl;
        this.fileSize = fileSize;
        this.downCompleteListener = downCompleteListener;
        this.mhander = mhander;
    }

    /**
     * 开始下载
     */
    private void startOrResumeDownload() {
        //本地缓存的长度
        long currentSzie = SPMgr.getInstance(context).getLongElement(completeFileName);
        Log.e("Test", "当前下载==" + currentSzie);
        // Integer division, so 2,048,000 gives 2000 and anything below 1024 gives 0; the saved
        // length is compared against this figure.
        long lastFileSize = fileSize / 1024;
        // A saved value of -1, or one not below lastFileSize, falls through to the fresh download;
        // for example 500 against 2000 takes the resume path.
        if (currentSzie < lastFileSize && currentSzie != -1) {
            if (currentSzie > 0 && currentSzie < lastFileSize) {
                Log.d("Test", "恢复下载");
                // Seeds the bar before any callback arrives: 500 of 2000 gives 500*100/2000 = 25,
                // shown as 25%.
                progressbar.setProgress((int) ((currentSzie * 100) / (lastFileSize)));

                progressbar_text.setText((int) ((currentSzie * 100) / (lastFileSize)) + "%");
                fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(lastFileSize) + ",已下载 " + NetUtil.byteToMBUp(currentSzie));
                if (okHttpDownUtil == null) {
                    okHttpDownUtil = new OkHttpDownUtil(context);
                }
                // Passes the saved length and lastFileSize to resumeNull along with the same
                // target file.
                okHttpDownUtil.resumeNull(fileUrl, new File(filePath), currentSzie, lastFileSize, new HttpDownListener() {
                    @Override
                    public void onResponse(Call call, Response response, long mTotalLength, long mAlreadyDownLength) {

                        mhander.post(new Runnable() {
                            @Override
                            public void run() {
                                // The percent is computed in long before the cast, so 1500 of 2000
                                // gives 75; anything above 100 is clamped to 100 on the next two
                                // lines.
                                int progress = (int) ((mAlreadyDownLength * 100) / (mTotalLength));
                                progressbar.setProgress(progress < 100 ? progress : 100);
                                progressbar_text.setText((progress < 100 ? progress : 100) + "%");
                                fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(mTotalLength) + ",已下载 " + NetUtil.byteToMBUp(mAlreadyDownLength));
                                // Progress counts bytes, so reaching fileSize, the byte size,
                                // counts as finished.
                                if (mAlreadyDownLength >= fileSize) {
                                    downloading.setVisibility(View.GONE);
                                    download_success.setVisibility(View.VISIBLE);
                                    if (!TextUtils.isEmpty(filePath) && filePath.indexOf("Android") >= 0) {
                                        String realPath = "手机存储"+File.separator + filePath.substring(filePath.indexOf("Android"), filePath.length());
                                        download_path.setText("文件位置:\n" + realPath);

                                    }
                                }
                            }
                        });

                    }

                    // This two-argument failure callback is left empty; failures are handled in
                    // the overload that also receives failSize.
                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onFailure(Call call, Exception e, long failSize) {
                        // A message of exactly Socket closed or Socket is closed is dropped
                        // silently; a null message equals neither string and so is handled below.
                        if (!"Socket closed".equals(e.getMessage()) && !"Socket is closed".equals(e.getMessage())) {
                            // The toast and listener run on mhander's thread.
                            Log.e("Test", "e.getMessage()===" + e.getMessage());
                            // When ping fails, the length read at the start of this method is
                            // saved under completeFileName and no error is shown; when it
                            // succeeds, the user sees an error toast and the listener gets fail().
                            if (!NetUtil.ping()) {
                                SPMgr.getInstance(context).putLongElement(completeFileName, currentSzie);
                            } else {
                                mhander.post(() -> {
                                    Toasty.error(context, "下载失败").show();
                                    if (downCompleteListener != null) downCompleteListener.fail();
                                });
                            }
                        }
                    }
                });
            }
        } else {
            // Fresh start: any file already at filePath is deleted and the bar reset to 0% before
            // requesting from offset 0.
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            if (okHttpDownUtil == null) {
                okHttpDownUtil = new OkHttpDownUtil(context);
            }
            progressbar.setProgress(0);
            progressbar_text.setText(0 + "%");
            fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(lastFileSize) + ",已下载 " + "0M");
            // Passes lastFileSize and a start offset of 0; the callbacks below mirror the resume
            // branch.
            okHttpDownUtil.getRenewalDownRequest(fileUrl, lastFileSize, new File(filePath), 0, new HttpDownListener() {
                @Override
                public void onResponse(Call call, Response response, long mTotalLength, long mAlreadyDownLength) {
                    mhander.post(new Runnable() {
                        @Override
                        public void run() {
                            int progress = (int) ((mAlreadyDownLength * 100) / (mTotalLength));
                            progressbar.setProgress(progress < 100 ? progress : 100);
                            progressbar_text.setText((progress < 100 ? progress : 100) + "%");
                            fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(mTotalLength) + ",已下载 " + NetUtil.byteToMBUp(mAlreadyDownLength));
                            // On completion the downloading layout is hidden and the success
                            // layout shown, with the location text added when filePath contains
                            // Android.
                            if (mAlreadyDownLength >= fileSize) {
                                downloading.setVisibility(View.GONE);
                                download_success.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(filePath) && filePath.indexOf("Android") >= 0) {
                                    String realPath = "手机存储"+File.separator + filePath.substring(filePath.indexOf("Android"), filePath.length());
                                    download_path.setText("文件位置:\n" + realPath);

                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onFailure(Call call, Exception e, long failSize) {
                    Log.e("Test", e.getMessage() + "e.getMessage()");
                    if (!"Socket closed".equals(e.getMessage()) && !"Socket is closed".equals(e.getMessage())) {
                        if (!NetUtil.ping()) {
                            // Same rule as the resume branch: offline saves the length read
                            // earlier, online shows the error and calls fail().
                            SPMgr.getInstance(context).putLongElement(completeFileName, currentSzie);
                        } else {
                            mhander.post(() -> {
                                Toasty.error(context, "下载失败").show();
                                if (downCompleteListener != null) downCompleteListener.fail();
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Returning true consumes the back key, so with outside touches also disabled only the
     * dialog's buttons can close it.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * Must run before showDownLoadDialog, because it builds the dialog and binds every view field
     * that the download callbacks write to.
     */
    public void initDownLoadDialog() {
        myDialog = DialogUtils.getInstance().getCenterDialog(context, R.layout.download_detail_dialog);
        myDialog.setCanceledOnTouchOutside(false);
        final TextView download_dialog_stop = (TextView) myDialog.findViewById(R.id.download_dialog_stop);
        View view_divider = myDialog.findViewById(R.id.view_divider);
        final TextView download_dialog_cancel = (TextView) myDialog.findViewById(R.id.download_dialog_cancel);
        progressbar = (ProgressBar) myDialog.findViewById(R.id.download_progress_bar);
        progressbar_text = (TextView) myDialog.findViewById(R.id.download_progress_text);
        fileDownloadInfo = (TextView) myDialog.findViewById(R.id.fileDownloadInfo);
        download_path = (TextView) myDialog.findViewById(R.id.download_path);
        Button download_known = (Button) myDialog.findViewById(R.id.download_known);
        downloading = (LinearLayout) myDialog.findViewById(R.id.downloading);
        download_success = (RelativeLayout) myDialog.findViewById(R.id.download_success);
        // The stop button and its divider are hidden, so only cancel and the success button are
        // reachable, although the stop handler below stays wired.
        view_divider.setVisibility(View.GONE);
        download_dialog_stop.setVisibility(View.GONE);

        myDialog.setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));

        download_dialog_stop.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {

                // This handler touches neither the file nor the saved length; it only halts the
                // transfer and closes the dialog.
                if (okHttpDownUtil != null) {
                    okHttpDownUtil.stop();
                }
                if (myDialog != null) {
                    if (myDialog.isShowing()) {//判断Dialog 状态
                        myDialog.dismiss();
                    }
                }
            }
        });
        download_dialog_cancel.setOnClickListener(new MyOnclickClickListener() {

            @Override
            public void mOnClick(View v) {
                // Cancel deletes the partial file, destroys the transfer and closes the dialog
                // before anything else.
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                if (okHttpDownUtil != null) {
                    okHttpDownUtil.destroy();
                }
                if (myDialog != null) {
                    if (myDialog.isShowing()) {//判断Dialog 状态
                        myDialog.dismiss();
                    }
                }
                // The saved length is removed 500 ms later on the looper of the clicking thread,
                // after destroy was called; the listener is then told success(), the same call the
                // finish button makes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SPMgr.getInstance(context).removeElement(completeFileName);
                    }
                }, 500);
                if (downCompleteListener != null) downCompleteListener.success();
            }
        });
        // Closes the dialog and reports success() to the listener.
        download_known.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                if (myDialog != null) {
                    if (myDialog.isShowing()) {//判断Dialog 状态
                        myDialog.dismiss();
                    }
                }
                if (downCompleteListener != null) downCompleteListener.success();
            }
        });
    }

    /**
     * Outcome callback: fail() comes after a failed start or an online download error, and
     * success() comes from the cancel and finish buttons.
     */
    public interface DownCompleteListener {
        void success();

        void fail();
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * 显示下载对话框并开始下载
     */
    public void showDownLoadDialog() {
        // An empty or null URL stops here with an error toast, before any directory is created.
        if (TextUtils.isEmpty(fileUrl)) {
            Toasty.error(context, "未获取到更新下载地址").show();
            canDownload = true;
            return;
        }
        try {
            String timeNowDD = DateUtil.getTimeNowDD();
            // getExternalFilesDir can return null when storage is unavailable; the resulting
            // exception lands in the catch below with the generic failure toast.
            String path_parent = context.getExternalFilesDir(null).getAbsolutePath() + "/易存链/";
            File file = new File(path_parent);
            file.mkdir();
            // The target directory is the app folder plus a subdirectory named by
            // DateUtil.getTimeNowDD, which isExistDir creates.
            String filePath=path_parent+timeNowDD;
            String isExistDir = isExistDir(filePath);
            // This check runs after the directories exist, so they stay in place when it rejects,
            // and it returns without calling the listener.
            if (fileSize==0){
                Toasty.error(context, "文件大小为0,无法下载").show();
                return;
            }
            // A millisecond timestamp plus .zip, used both as the file name and as the SPMgr key.
            completeFileName = (System.currentTimeMillis() + ".zip");

            this.filePath = isExistDir + "/" + completeFileName;
            // Showing a dialog for a finishing activity can throw, so that case reports failure
            // instead; exceptions from show or startOrResumeDownload also reach the catch.
            if (!context.isFinishing()) {
                myDialog.show();
                startOrResumeDownload();
            } else {
                Toasty.error(context, "下载失败，请稍后重试").show();
                if (downCompleteListener != null) downCompleteListener.fail();
            }

        } catch (Exception e) {
            Toasty.error(context, "下载失败，请稍后重试").show();
            if (downCompleteListener != null) downCompleteListener.fail();
            e.printStackTrace();
            canDownload = true;
        }
    }

    /**
     * Returns the absolute path of saveDir. mkdirs returns false when the directory already
     * exists, and createNewFile then returns false without changing anything; an IOException from
     * createNewFile is caught by the caller.
     */
    private String isExistDir(String saveDir) throws IOException, IOException {
//      下载位置
        File downloadFile = new File(saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }
}
