/*
 * Shows one photo whose path arrives in the launching intent, lets the user retake it with the
 * camera once permissions are granted, and uploads it on save. A save first fetches storage
 * configuration, then uploads the file, then posts an order update with orderStatus 6, stores the
 * upload record in SQLite and opens OrderActivity. Leaving through the left button or the back key
 * instead posts orderStatus 4 and finishes once that request answers, whatever its outcome.
 * imagePath is the shared state: retakes replace it, and setImage and the save path read it, while
 * unitGuids from the intent tags every request.
 */
package com.gc.savecert.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.AppApplication;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.RequestInterface.UploadInterface;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.MovInfo;
import com.gc.savecert.bean.OderBean;
import com.gc.savecert.database.SQLiteDatabaseHelper;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.CameraUtils;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.FileUtil;
import com.gc.savecert.utils.GlideUtils;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.TimeUtil;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;

public class TakePhotoSingleActivity extends BaseActivity implements  View.OnClickListener {

    private final String TAG = "TakePhotoActivity";
    private ImageView takePhoto_left, takePhoto_image, takePhoto_image_l;
    private Button takePhoto_reset;
    Button takePhoto_save;
    /**
     * Path that is both shown and uploaded; it is replaced by a non-empty realPath extra at start
     * and by every retake result.
     */
    String imagePath = "";
    private String imageRealPath = "";
    /**
     * Set once at start and later used as both start and end time of the OderBean, so a retake
     * does not change it.
     */
    String takeTime = "";
    /**
     * Taken from the unitGuid extra and sent as unitGuid in every request, and as the order id in
     * MovInfo and OderBean.
     */
    String unitGuids = "";
    /**
     * Time of the last accepted save tap, 0 before the first one; it drives the 2000 ms debounce
     * in onClick.
     */
    long time = 0;


    /**
     * Posts the order update with orderStatus 4, an empty md5 and payMoney "0", and finishes on
     * both success and failure, so the screen closes even when the request fails. It stays open
     * until the request answers, and unlike the back-key path it passes false as the first post
     * argument.
     */
    public void finishThis() {
        JSONObject object = new JSONObject();
        object.put("audioTime", "");
        object.put("certificatePayType", 1);
        object.put("certificateYears", 3);
        object.put("obEndTime", TimeUtil.getTime_six(System.currentTimeMillis()));
        object.put("payMoney", "0");
        object.put("userType", SPMgr.getInstance(this).getIntElement("userType"));
        object.put("md5", "");
        object.put("orderStatus", 4);
        object.put("unitGuid", unitGuids);
        new HttpAction(this).post(false,
                "", ConfigUtil.OderSure, object.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                    @Override
                    public void requestSuccess(BaseResponseBean baseBean) {
                        finish();
                    }

                    @Override
                    public void requestFailed(int errorCode, String errorMessage) {
                        finish();
                    }

                    @Override
                    public void requestFinish() {

                    }
                });


    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.takeimage_single_layout;
    }

    @Override
    protected void initViewsAndEvents() {

        initTitle(1, "", "");
        // A non-empty realPath extra overrides the path extra: path "a.jpg" with realPath
        // "/x/a.jpg" gives "/x/a.jpg".
        imagePath = getIntent().getStringExtra("path");
        imageRealPath = getIntent().getStringExtra("realPath");
        if (!TextUtils.isEmpty(imageRealPath)) {
            imagePath = imageRealPath;
        }
        unitGuids = getIntent().getStringExtra("unitGuid");

        takePhoto_left = findViewById(R.id.takePhoto_left);
        takePhoto_image = findViewById(R.id.takePhoto_image);
        takePhoto_image_l = findViewById(R.id.takePhoto_image_l);
        takePhoto_reset = findViewById(R.id.takePhoto_reset);
        takePhoto_save = findViewById(R.id.takePhoto_save);
        // Must run after the views are bound, because setImage changes takePhoto_image and
        // takePhoto_image_l.
        setImage();

        takePhoto_left.setOnClickListener(this);
        takePhoto_reset.setOnClickListener(this);
        takePhoto_save.setOnClickListener(this);

        takeTime = TimeUtil.getTime_six(System.currentTimeMillis());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.takePhoto_left:
                finishThis();
                break;
            // Asks for storage and camera permissions and opens the camera only if they are
            // granted; the result then replaces imagePath.
            case R.id.takePhoto_reset://选图片
                PermissionTool.getInstance().requestPermission(TakePhotoSingleActivity.this,
                        CommonUtil.CAMERA_STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
                            @Override
                            public void premissionsCallback(boolean result) {
                                // A denied permission ends the tap here without any message.
                                if (!result) return;
                                CameraUtils.initOpenCamera(TakePhotoSingleActivity.this, new OnResultCallbackListener() {

                                    @Override
                                    public void onResult(ArrayList result) {
                                        if (result != null && result.size() > 0) {
                                            // Only the last entry of the result list is used when
                                            // several are returned.
                                            LocalMedia media = (LocalMedia) result.get(result.size() - 1);
                                            String path = media.getCompressPath();
                                            // The compressed path is preferred; the real path is
                                            // used when it is null or empty.
                                            if (path == null || TextUtils.isEmpty(path)) {
                                                imagePath = media.getRealPath();
                                            } else {
                                                imagePath = path;
                                            }
                                            // Refreshes the preview with the new path; takeTime
                                            // keeps its value from the first start.
                                            setImage();
                                        } else {
                                            Log.d("Test", "选择图片  path为空");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                break;
            case R.id.takePhoto_save://保存图片
                // A tap less than 2000 ms after the last accepted one is dropped. For taps at
                // 10000, 11500 and 12100 ms, the second is ignored and the third runs because
                // 12100 - 10000 = 2100.
                if (System.currentTimeMillis() - time < 2000) {
                    return;
                }
                time = System.currentTimeMillis();
                // The network check comes before the progress dialog, so an offline tap only shows
                // a toast.
                if (!NetUtil.ping()) {
                    toastErro("网络异常");
                    return;
                }
                showProgress("上传中...");
                // fileSize stays 0 when getFileSize throws, and the upload still goes ahead with
                // that size.
                int fileSize = 0;
                try {
                    fileSize = FileUtil.getFileSize(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The record describes the finished upload; it is written to SQLite only after the
                // server accepts the order update.
                MovInfo info = new MovInfo();
                info.fileName = imagePath;
                info.orderid = unitGuids;
                info.md5 = FileUtil.getFileMD5(info.fileName);
                info.size = fileSize;
                info.type = "拍照";
                info.durTime = "";
                info.uploadPercent = 100;


                // The upload starts only inside the success callback of the storage configuration
                // query; a failed query hides the progress and shows an error toast.
                CommonUtil.queryOssConfig(this, new CommonUtil.IOssConfigListener() {
                    @Override
                    public void getOssConfigSuccess() {
                        // The remote name is the last path segment, so "/sdcard/DCIM/p1.jpg" is
                        // uploaded as "p1.jpg".
                        new HttpAction().getInstance(TakePhotoSingleActivity.this).uploadTyys(imagePath.split("/")[imagePath.split("/").length - 1] + "", info, ((AppApplication) getApplication()).getOosClient(), "拍照", new Thread(), false, new UploadInterface() {
                            @Override
                            public void success(String compereId, String annexId, String fileSize) {
                                // Progress is hidden as soon as the upload succeeds, before the
                                // order update is sent.
                                hideProgress();
                                JSONObject object = new JSONObject();
                                object.put("audioTime", "");
                                object.put("certificatePayType", 1);
                                object.put("certificateYears", 3);
                                object.put("obAnnex", annexId);
                                object.put("obEndTime", TimeUtil.getTime_six(System.currentTimeMillis()));
                                object.put("payMoney", "");
                                object.put("userType", SPMgr.getInstance(TakePhotoSingleActivity.this).getIntElement("userType"));
                                object.put("md5", info.md5);
                                // Status 6 marks the uploaded photo, while the leave paths send 4.
                                // The annex id returned by the upload goes into obAnnex.
                                object.put("orderStatus", 6);
                                // Bytes become kilobytes by integer division, so 250000 bytes are
                                // sent as 244.
                                object.put("fileSize", info.size / 1024L);
                                object.put("unitGuid", unitGuids);
                                new HttpAction().getInstance(TakePhotoSingleActivity.this).post(false,
                                        "", ConfigUtil.OderSure, object.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                                            @Override
                                            public void requestSuccess(BaseResponseBean baseBean) {
                                                // Only a response with isSuccess true stores the
                                                // record and navigates; any other response leaves
                                                // this screen open with no message.
                                                if (baseBean.isSuccess()) {
                                                    toastInfo("上传成功");
                                                    // The annex id is copied into the record first so
                                                    // the stored row carries it.
                                                    info.obAnnex = annexId;
                                                    info.obAnnexID = annexId;
                                                    new SQLiteDatabaseHelper(TakePhotoSingleActivity.this).Insert(info);
                                                    hideProgress();
                                                    Intent intent = new Intent(TakePhotoSingleActivity.this, OrderActivity.class);
                                                    OderBean bean = new OderBean();
                                                    bean.setAudioTime("");
                                                    bean.setCertificatePayType(1);
                                                    bean.setCertificateType(1);
                                                    bean.setCertificateYears(1);
                                                    bean.setLocationAddress(AppConfig.address);
                                                    bean.setLocationTime(TimeUtil.getTime_six(System.currentTimeMillis()));
                                                    bean.setObAnnex(annexId);
                                                    // Start and end time are both the moment this screen
                                                    // first opened.
                                                    bean.setObStartTime(takeTime);
                                                    bean.setObEndTime(takeTime);
                                                    bean.setMd5(info.md5);
                                                    bean.setOrderId(unitGuids);
                                                    bean.setPayMoney("");
                                                    // Here fileSize is the callback's String parameter,
                                                    // which shadows the local int. A non-numeric value
                                                    // throws NumberFormatException before OrderActivity
                                                    // starts.
                                                    bean.setFileSize(Integer.parseInt(fileSize));
                                                    bean.setUserType(SPMgr.getInstance(TakePhotoSingleActivity.this).getIntElement("userType"));
                                                    bean.setUnitGuid(unitGuids);
                                                    intent.putExtra("order", bean);
                                                    startActivity(intent);
                                                    // Finishing after startActivity takes this screen
                                                    // off the back stack, so going back from
                                                    // OrderActivity does not return here.
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void requestFailed(int errorCode, String errorMessage) {
                                            }

                                            @Override
                                            public void requestFinish() {
                                            }
                                        });

                            }

                            @Override
                            public void failed(String fileName, String msg) {
                                // The views are touched only on the UI thread, whichever thread
                                // delivers the failure.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toastInfo("上传失败，请检查网络是否正常");
                                        hideProgress();
                                        // The button text changes to a retry label, and the next
                                        // tap runs the whole save path again, including the
                                        // debounce and the network check.
                                        takePhoto_save.setText("重新上传");
                                    }
                                });

                            }

                            @Override
                            public void progress(int percent, long size, long totalSize) {

                            }
                        });
                    }

                    @Override
                    public void getOssConfigFail() {
                        hideProgress();
                        toastErro("存储配置获取失败，请稍后再试");
                    }
                });
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key posts the same status-4 update as finishThis, but passes true as the first
        // post argument.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            JSONObject object = new JSONObject();
            object.put("audioTime", "");
            object.put("certificatePayType", 1);
            object.put("certificateYears", 3);
            object.put("obEndTime", TimeUtil.getTime_six(System.currentTimeMillis()));
            object.put("payMoney", "0");
            object.put("userType", SPMgr.getInstance(this).getIntElement("userType"));
            object.put("md5", "");
            object.put("orderStatus", 4);
            object.put("unitGuid", unitGuids);
            new HttpAction(this).post(true,
                    "", ConfigUtil.OderSure, object.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                        @Override
                        public void requestSuccess(BaseResponseBean baseBean) {
                            finish();
                        }

                        @Override
                        public void requestFailed(int errorCode, String errorMessage) {
                            finish();
                        }

                        @Override
                        public void requestFinish() {

                        }
                    });


            // Returning true consumes the key, so the default back handling does not close the
            // screen before the request answers.
            return true;
        }
        // Every other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Decodes the file into a Bitmap only to log its size; the preview itself is loaded by Glide
     * from the same file.
     */
    public void setImage() {
        Bitmap bm = BitmapFactory.decodeFile(imagePath);
        // decodeFile returns null when the path cannot be decoded
        if (bm != null) {
            int height = bm.getHeight();
            Log.i(TAG, "通过bitmap获取到的图片大小" + "width: " + bm.getWidth() + " height: " + height);
        }
        // An empty path only shows a toast, and the views keep whatever they showed before.
        if (!imagePath.isEmpty()) {
            try {
                takePhoto_image.setVisibility(View.VISIBLE);
                takePhoto_image_l.setVisibility(View.GONE);
                GlideUtils.display(this, takePhoto_image, new File(imagePath));
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                takePhoto_image.setVisibility(View.VISIBLE);
                takePhoto_image_l.setVisibility(View.GONE);
                takePhoto_image.setBackgroundResource(R.mipmap.erroimage);
                toastErro("照片加载失败，请重新拍摄");
            }
        } else {
            toastInfo("照片拍摄不清晰，请重拍");
        }
    }
}
