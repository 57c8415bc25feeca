/*
 * Lets the user photograph the front and back of an ID card, uploads both pictures, sends the
 * front's server path to a recognition request, and opens ConfirmNameActivity with the parsed card
 * data and both server paths. openCamera fills the per-side path fields and hasFront/hasBack
 * flags, and uploadIdCardImages reads them. The two upload callbacks share imagePathList and
 * pendingIntent, so the confirmation page opens only once both server paths are known. The back
 * key goes through finishThis, which either closes at once or first posts a UserInfo event and
 * clears a stored flag.
 */
package com.gc.savecert.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.bean.IDCardBean;
import com.gc.savecert.bean.UserInfo;
import com.gc.savecert.bean.UserInfoBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.CameraUtils;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.FileUtil;
import com.gc.savecert.utils.GlideUtils;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.SPMgr;
import com.google.gson.Gson;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RealNameAuthActivity extends BaseActivity {

    private final String TAG = "RealNameAuthActivity";
    private ImageView userIdCard_front;
    private ImageView userIdCard_back;
    private Button nextTip;
    /**
     * Set to true when a picture is picked for that side. Set back to false after a successful
     * upload of a compressed copy, so the next tap on the next button asks for that side again.
     */
    private boolean hasFront = false;
    private boolean hasBack = false;
    private String idcardPath = "";//身份证正面图片路径（优先压缩图）
    private String idcardPath_back = "";//身份证反面图片路径（优先压缩图）
    private String idcardPath_Real = "";//身份证正面原图路径
    private String idcardPath_back_Real = "";//身份证反面原图路径
    private HttpAction httpAction = null;
    /**
     * Holds the server paths from the uploads, back at index 0 and front after it. It is cleared
     * at the start of every submit.
     */
    private ArrayList<String> imagePathList = new ArrayList<>();
    private Intent pendingIntent = null;//正面识别完成但反面尚未上传完时暂存的跳转
    private String intentFlag = "";//为onlyFinish时仅finish当前页面

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_real_name_auth;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitle(1, getString(R.string.take_real_name), "");

        // getStringExtra returns null when the extra is absent; finishThis treats null like any
        // value other than "onlyFinish".
        intentFlag = getIntent().getStringExtra("intentFlag");

        userIdCard_front = findViewById(R.id.userIdCard_front);
        userIdCard_back = findViewById(R.id.userIdCard_back);
        nextTip = findViewById(R.id.nextTip);

        // Created once and reused for every upload and recognition request on this page.
        if (httpAction == null) {
            httpAction = new HttpAction().getInstance(getApplicationContext());
        }

        // 2001 and 2002 never reach onActivityResult. They are only passed to openCamera as pos to
        // choose which card side receives the picture.
        userIdCard_front.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                openCamera(2001);
            }
        });

        userIdCard_back.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                openCamera(2002);
            }
        });

        nextTip.setOnClickListener(v -> {
            uploadIdCardImages(v);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only forwards to super, because the picker returns its result through the
        // OnResultCallbackListener in openCamera.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns silently if any of the three permissions is refused; otherwise it opens the picker
     * for images. Example: pos 2001 with compressed path "/c.jpg" and real path "/r.jpg" gives
     * idcardPath "/c.jpg", idcardPath_Real "/r.jpg", and hasFront true.
     */
    public void openCamera(final int pos) {

        // 检查相机权限
        PermissionTool.getInstance().requestPermission(RealNameAuthActivity.this, CommonUtil.CAMERA_STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
            @Override
            public void premissionsCallback(boolean isAllowed) {
                if (!isAllowed) {
                    return;
                }

                CameraUtils.initOpenCameraAndPhotos(SelectMimeType.ofImage(), RealNameAuthActivity.this, new OnResultCallbackListener() {
                    @Override
                    public void onResult(ArrayList result) {
                        if (result != null && result.size() > 0) {
                            // When several items come back, only the last one is used.
                            LocalMedia media = (LocalMedia) result.get(result.size() - 1);
                            String path = media.getCompressPath();
                            Log.d("Test", "2001 size  " + result.size());
                            // Without a compressed copy, the shown path and the stored real path
                            // are the same, so the upload success handler will not delete the
                            // file.
                            if (path == null || TextUtils.isEmpty(path)) {
                                path = media.getRealPath();
                            }
                            Log.d("Test", "path======  " + path);
                            // Any pos other than 2001 or 2002 is ignored.
                            if (pos == 2001) {
                                //正面
                                GlideUtils.displayBackground(RealNameAuthActivity.this, userIdCard_front, new File(path),90);
                                idcardPath = path;
                                idcardPath_Real = media.getRealPath();
                                hasFront = true;
                            } else if (pos == 2002) {
                                //反面
                                GlideUtils.displayBackground(RealNameAuthActivity.this, userIdCard_back, new File(path),90);
                                idcardPath_back = path;
                                idcardPath_back_Real = media.getRealPath();
                                hasBack = true;
                            }
                        } else {
                            Log.d("zpzp", "2001  path为空");
                        }
                    }

                    // Cancelling leaves the earlier picture, paths and flags as they were.
                    @Override
                    public void onCancel() {

                    }
                });
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * 点击下一步后先识别身份证，然后根据返回的结果判断是否跳转到身份信息核对页面
     */
    private void uploadIdCardImages(View view) {
        //1.先判断身份正反面是否都有了，没有就提示
        //1.1.判断正面
        if (!hasFront) {
            toastInfo("请拍摄身份证正面");
            return;
        }

        //1.2. 判断反面
        if (!hasBack) {
            toastInfo("请拍摄身份证反面");
            return;
        }

        //图片地址判空
        if (idcardPath.isEmpty() || idcardPath_back.isEmpty()) {
            toastErro("正面不清晰，请点击重新拍摄");
            return;
        }

        //先上传服务器进行身份证识别
        imagePathList.clear();
        // Dropped so that an intent left over from an earlier attempt cannot be started by this
        // attempt's back upload.
        pendingIntent = null;

        //提示loading
        showProgress("");

        //依次上传反面和正面图片
        for (int i = 0; i < 2; i++) {
            // Both uploads start at once, back (i == 0) and then front (i == 1). Their callbacks
            // run in whatever order the server answers; the back path is always put first in
            // imagePathList, as PreviewFaceActivity expects.
            final String finalImagePath = i == 0 ? idcardPath_back : (i == 1 ? idcardPath : "");
            final int positiong = i;
            httpAction.postImage(ConfigUtil.uploadImage, finalImagePath, new HttpAction.uploadLoadFile() {
                @Override
                public void success(String filePath, String key, String response) {
                    //删除已上传的本地图片
                    if (!finalImagePath.equals(positiong == 0 ? idcardPath_back_Real : idcardPath_Real)) {
                        FileUtil.deleteFile(finalImagePath);
                        if (positiong == 0) {
                            hasBack = false;
                        } else {
                            hasFront = false;
                        }
                    }
                    //保存服务器返回的图片路径（反面在前，正面在后）
                    imagePathList.add(positiong == 0 ? 0 : imagePathList.size(), filePath);

                    //第一张（反面）只上传，不做识别
                    if (positiong == 0) {
                        // The front recognition already succeeded and stored its intent while
                        // waiting for this path, so the page opens now.
                        if (pendingIntent != null) {
                            startActivity(pendingIntent);
                            pendingIntent = null;
                        }
                        return;
                    }

                    // The recognition request sends only the front's server path, with an empty
                    // userId and type "1".
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("filepath", filePath);
                    jsonObject.put("userId", "");
                    jsonObject.put("type", "1");
                    httpAction.post(false, "识别中...", ConfigUtil.IdentifyIDcard, jsonObject.toJSONString(), new CommonInterface() {
                        @Override
                        public void failed(String msg) {
                            hideProgress();
                            toastErro("身份识别失败");
                        }

                        @Override
                        public void success(String data) {
                            Log.i(TAG, "IdentifyIDcard success");
                            try {
                                // This callback is reached only for the front upload, because the
                                // back returns earlier, so the loading indicator is hidden here.
                                if (positiong == 1) {
                                    hideProgress();
                                }
                                // The response must have msg equal to "成功", and item must be a
                                // JSON string whose map field Gson turns into IDCardBean. A
                                // missing key throws and ends in the catch below.
                                org.json.JSONObject jsonObject = new org.json.JSONObject(data);
                                String msg = jsonObject.get("msg").toString();
                                if (msg.equals("成功")) {
                                    String temp_item = jsonObject.get("item").toString();
                                    org.json.JSONObject itemObject = new org.json.JSONObject(temp_item);
                                    Gson gson = new Gson();
                                    IDCardBean bean = gson.fromJson(itemObject.get("map").toString(), IDCardBean.class);
                                    // A null name or ID number throws here and is handled by the
                                    // catch, which shows the same failure toast.
                                    if (!bean.getName().isEmpty() && !bean.getIdCard().isEmpty()) {
                                        Intent intent = new Intent(RealNameAuthActivity.this, ConfirmNameActivity.class);
                                        intent.putExtra("idCardInfo",bean);
                                        // Passes the caller's fromSwitch extra on, defaulting to
                                        // false.
                                        intent.putExtra("fromSwitch",getIntent().getBooleanExtra("fromSwitch",false));
                                        // Hands on the server paths. If the back upload has not
                                        // finished yet, the page opens once it has.
                                        intent.putStringArrayListExtra("list", imagePathList);
                                        // Example: size 1 means only the front path is in the
                                        // list, so the intent waits in pendingIntent for the back
                                        // upload.
                                        if (imagePathList.size() < 2) {
                                            pendingIntent = intent;
                                        } else {
                                            startActivity(intent);
                                        }
                                    } else {
                                        toastErro("身份识别失败");
                                    }
                                } else {
                                    toastErro("身份识别失败");
                                }

                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                                toastErro("身份识别失败");
                            }
                        }
                    });


                }

                @Override
                public void failed(String error) {
                    // Hides the loading indicator and shows a message. The other upload's request
                    // may still be running.
                    pendingIntent = null;
                    hideProgress();
                    toastErro("图片上传失败");
                }

                @Override
                public void downLoadProgress(long progress, int totalSize) {

                }
            });

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that closing always goes through finishThis.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThis();  //关闭默认操作

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finishThis() {
        //intentFlag为onlyFinish时只finish当前页面
        if (!TextUtils.isEmpty(intentFlag) && "onlyFinish".equals(intentFlag)) {
            finish();
        } else {
            //通知刷新用户信息后延迟关闭页面
            UserInfo userInfo = new UserInfo();
            // Posts an empty UserInfo to EventBus subscribers and stores false under
            // "switchRoleIsShow" before closing.
            EventBus.getDefault().post(userInfo);
            SPMgr.getInstance(this).putBooleanElement("switchRoleIsShow", false);
            // The Handler is built on the thread that handles the key event, and finish runs on it
            // 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
    }

    /**
     * Sends roleId and notaryId as form parameters to ConfigUtil.GetUserInfo and hides the loading
     * indicator on every outcome. On failure it also shows a toast.
     */
    public void getUserInfo(String notaryId, String roleId) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("roleId", roleId);
        httpParams.put("notaryId", notaryId);
        // A local HttpAction built with this activity, separate from the field used for uploads.
        HttpAction httpAction = new HttpAction(this);
        httpAction.getFrom(true, "", ConfigUtil.GetUserInfo, httpParams, new CommonInterface() {
            @Override
            public void success(String data) {
                Log.d(TAG, "getUserInfo success");
                hideProgress();
                try {
                    // The response is parsed with fastjson into UserInfoBean. A parse error is
                    // only logged.
                    UserInfoBean userInfoBean = JSON.parseObject(data, UserInfoBean.class);
                    UserInfo userInfo = new UserInfo();
                    // A code other than 200 is only logged; nothing else on the page changes.
                    if (userInfoBean.getCode() != 200) {
                        Log.e(TAG, "获取用户是否被禁用");
                        hideProgress();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "获取用户是否被禁用:" + e.getMessage());
                    hideProgress();
                }
            }

            @Override
            public void failed(String data) {
                hideProgress();
                toastErro("获取用户信息失败,无法切换角色");
            }
        });
    }

}
