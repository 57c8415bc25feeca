/*
 * Checks a server for a newer app version, asks the user through an update dialog, downloads the
 * package into internal storage and starts the system installer only after its signatures match
 * the installed app. checkUpdate fills updateSet and code; a positive version comparison leads to
 * showDialogUpdate, whose button goes through checkInstallPersermision to downloadApk, and a
 * finished download reaches installApk. updateSet and mProgressDialog are shared across these
 * steps, so downloadApk needs an earlier successful check and the progress dialog made in
 * showDialogUpdate. The permission paths cast mContext to LoginActivity, so the helper must be
 * built with that activity.
 */
package com.gc.savecert.upGrade;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.ResponseBean;
import com.gc.savecert.bean.UpdateSet;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.ui.LoginActivity;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.PopwindowUtil;
import com.umeng.analytics.MobclickAgent;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateHelper {
    /**
     * Must be a LoginActivity for the permission and settings paths, which cast it.
     */
    private Context mContext;
    /**
     * Filled by checkUpdate and read by showDialogUpdate and downloadApk, so those need a
     * completed check first.
     */
    private UpdateSet updateSet;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private TextView tv_desc;//更新内容
    private String TAG = "register";
    /**
     * Created by initProgress inside showDialogUpdate; null until an update dialog has been shown.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Installed version name, set during checkUpdate.
     */
    private String code;//版本号

    public UpdateHelper(Context context) {
        mContext = context;
    }

    private String getStorageDir(Context context) {
        String storagePath = "";
        // Takes the first external files directory when storage is mounted, otherwise the internal
        // files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storagePath = ContextCompat.getExternalFilesDirs(context.getApplicationContext(), null)[0].getAbsolutePath();
        } else {
            storagePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
        }
        return storagePath;
    }


    @SuppressLint("NewApi")
    private void initProgress() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setProgressDrawable(mContext.getDrawable(R.drawable.common_progressdialog_progressbar_background));
        mProgressDialog.setCancelable(false);
    }

    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(saveDir);
        // mkdirs returns false when the directory already exists; createNewFile then finds the
        // path taken and returns false without creating anything.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();

        return savePath;
    }

    private void launchInstaller(String downloadFile) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(downloadFile);
        // From Android N a file URI cannot be handed to another app, so the APK is shared through
        // a FileProvider content URI with read access granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
            install.addCategory(Intent.CATEGORY_DEFAULT);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(file);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        mContext.startActivity(install);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        // Request code 123 tags the result of the unknown-sources settings screen, and the cast
        // needs mContext to be a LoginActivity.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        ((LoginActivity) mContext).startActivityForResult(intent, 123);
    }

    public void checkInstallPersermision() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later installing needs the per-app unknown-sources permission;
            // without it the settings screen opens and this call starts no download.
            boolean b = mContext.getPackageManager().canRequestPackageInstalls();
            if (b) {  //有安装权限
                downloadApk();
            } else {
                startInstallPermissionSettingActivity();
            }
        } else {
            downloadApk();
        }
    }

    public void checkUpdate(OnUpdateListener listener) {

        JSONObject jsonObject = new JSONObject();
        // editionType is sent as 15, and the server reply decides whether an update exists.
        jsonObject.put("editionType", 15);

        new HttpAction().getInstance(mContext).post(false, "检查更新", ConfigUtil.Upgrade, jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int code, String msg) {
                // A failure is reported to analytics only when it carries a message; the listener
                // hears noUpdate either way.
                if (!TextUtils.isEmpty(msg)) {
                    MobclickAgent.reportError(mContext, "易存链自动更新失败requestFailed：" + msg);
                }
                if (listener != null) {
                    listener.noUpdate();
                }
            }

            @Override
            public void requestFinish() {

            }

            @Override
            public void requestSuccess(BaseResponseBean responseBean) {
                try {
                    ResponseBean bean = (ResponseBean) responseBean;
                    if (bean.getData() != null) {
                        updateSet = bean.parseObject(UpdateSet.class);
                        code = CommonUtil.getVersionName(mContext);
                        Log.d("更新检测：4:", JSON.toJSON(updateSet).toString());
                        Log.d(TAG, "更新检测：5:" + code);
                        // The update dialog appears only when compareVersion of the server
                        // versionCode against the installed version name is positive and no
                        // download progress dialog is on screen, so a check during a download
                        // opens no second prompt.
                        if (CommonUtil.compareVersion(updateSet.versionCode, code) > 0 && (mProgressDialog == null || !mProgressDialog.isShowing())) {
                            showDialogUpdate();
                        } else {
                            if (listener != null) {
                                listener.noUpdate();
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.noUpdate();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "易存链自动更新失败：" + e.getMessage());
                    MobclickAgent.reportError(mContext, e);
                }

            }
        });

    }

    public void dismissDialog() {
        PopwindowUtil.dismissDialog();
    }

    public void downloadApk() {
        // Given to the permission tool as its settings listener; when called it reruns checkUpdate
        // with a listener that ignores the no-update case.
        PermissionTool.ShowPermissionSettingListener listener = new PermissionTool.ShowPermissionSettingListener() {
            @Override
            public void handler() {
                checkUpdate(new OnUpdateListener() {
                    @Override
                    public void noUpdate() {

                    }
                });
            }
        };
        // Asks for read and write external storage through the permission tool, using mContext as
        // a LoginActivity.
        PermissionTool.getInstance().requestPermissionDoubleClick((LoginActivity) mContext, CommonUtil.STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
            @Override
            public void premissionsCallback(boolean isAgree) {
                // The APK is saved to internal files, which need no storage permission, so the
                // download runs whatever the answer.
                // updateSet is filled by checkUpdate, so this must run after a successful
                // check.
                if (TextUtils.isEmpty(updateSet.filePath)) {
                    Toasty.error(mContext, "未获取到更新下载地址").show();
                    return;
                }
                String saveDir = mContext.getFilesDir() + "";
                String path = null;
                try {
                    path = isExistDir(saveDir);
                } catch (Exception e) {
                    Toasty.error(mContext, "路径保存出错").show();
                    return;
                }
                // A millisecond timestamp names each file, so every download writes a new .apk
                // instead of overwriting an old one.
                String fileName = System.currentTimeMillis() + "";
                String filePath = path + "/" + fileName + ".apk";
                // The progress dialog exists only if showDialogUpdate has run initProgress.
                if (mProgressDialog != null) {
                    mProgressDialog.show();

                    // The window is restyled after show and sized to the screen width minus 60
                    // pixels: on a 1080-pixel-wide display the dialog is 1020 pixels wide.
                    Window window = mProgressDialog.getWindow();
                    window.getDecorView().setBackgroundResource(R.drawable.common_progressdialog_progressbar_background);
                    window.getDecorView().setPadding(0, 0, 0, 0);

                    // 根据需要设置大小
                    window.setLayout(window.getContext().getResources().getDisplayMetrics().widthPixels - 60,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                }
                Log.d("测试更新：filePath：", filePath);
                // HttpManager writes the file to filePath and reports progress, failure or the
                // saved path through this listener.
                HttpManager.getInstance().download(updateSet.filePath, filePath, new HttpManager.OnDownloadListener() {
                    @Override
                    public void onDownloadFailed(Exception e) {
                        mProgressDialog.dismiss();
                        Log.i(TAG, "onDownloadFailed:" + e.toString());
                    }

                    @Override
                    public void onDownloadSuccess(String filePath) {
                        mProgressDialog.dismiss();
                        Log.i(TAG, "onDownloadSuccess:" + filePath);
                        // An empty path from the downloader skips installation.
                        if (!TextUtils.isEmpty(filePath)) {
                            installApk(filePath);

                        }

                    }

                    @Override
                    public void onDownloading(int progress) {
                        // Both bars get the same value; ProgressDialog's default maximum is 100.
                        mProgressDialog.setProgress(progress);
                        mProgressDialog.setSecondaryProgress(progress);
                        Log.i(TAG, "onDownloading:" + progress);
                    }
                });
            }
        }, listener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    public int getVersionCode() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            Log.e("TAG", "版本号" + packageInfo.versionCode);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 1 is returned when the package lookup throws.
        return 1;
    }


    public void installApk(String filePath) {

        try {
            File appFile = new File(filePath);
            // The download is checked before install; a package whose name or signatures differ
            // from the running app is deleted and never offered to the installer.
            if (!isSignedAsCurrentApp(filePath)) {
                Log.e(TAG, "测试:错误：安装包签名与当前应用不一致");
                appFile.delete();
                return;
            }
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus .fileprovider; getUriForFile throws if no
                // provider has that authority, and the catch below logs it.
                uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", appFile);
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(appFile);
            }
            Log.d(TAG, "测试：" + filePath);
            it.setDataAndType(uri, "application/vnd.android.package-archive");
            // The installer starts from the foreground activity kept by AppManager rather than
            // from mContext.
            Activity currentActivity = AppManager.getAppManager().currentActivity();
            currentActivity.startActivity(it);
        } catch (Exception e) {
            Log.e(TAG, "测试:错误：" + e.getMessage());
        }

    }

    private boolean isSignedAsCurrentApp(String filePath) {
        try {
            PackageManager pm = mContext.getPackageManager();
            // GET_SIGNATURES reads the archive's certificates; a file that cannot be parsed yields
            // null and counts as a mismatch.
            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            if (archive == null || !mContext.getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Sets ignore order and duplicates: archive {A} against installed {A} matches, while
            // {A, B} against {A} does not, so both certificate sets must be equal.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            // Any lookup failure counts as a mismatch.
            return false;
        }
    }

    public void showDialogUpdate() {

        // The dialog shows updateSet.desc, and its button starts the permission check and then the
        // download.
        PopwindowUtil.showUpdateDialog(mContext, updateSet.desc, new PopwindowUtil.ButtonClickListener() {
            @Override
            public void onclick() {
                UpdateHelper.this.checkInstallPersermision();
            }
        });
        // The progress dialog is prepared here so downloadApk can show it.
        initProgress();
    }


    /**
     * Told when there is nothing to install, including after failed requests.
     */
    public interface OnUpdateListener {
        /**
         * 无更新
         */
        void noUpdate();

    }

    public interface OnUpdateAppListener {
        void OnUpdate(boolean isNew);
    }
}
