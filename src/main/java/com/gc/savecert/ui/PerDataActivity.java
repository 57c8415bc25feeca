/*
 * Lets the user replace the profile picture shown on this screen. Tapping the avatar asks for
 * storage permissions and then opens an image picker with request code 2. onActivityResult passes
 * the returned Intent to handImage, which turns the Uri into a file path. uploadImage then makes
 * two requests in a row: it posts the file, reads the stored path from the reply's "item" object,
 * and sends that path under "headIocnUrl". Only a code of 200 in the second reply updates the
 * shared AppConfig.headerIcon and redraws the avatar. One progress indicator covers both requests,
 * and every exit path hides it.
 */
package com.gc.savecert.ui;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.bean.ImageBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.CircleImageView;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.SPMgr;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PerDataActivity extends BaseActivity {
    private TextView per_phone;
    private CircleImageView mineHeader;
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_per_data;
    }
    @Override
    protected void initViewsAndEvents() {
        initTitle(1, getString(R.string.personal_data), "");
        mineHeader = findViewById(R.id.mineHeader);
        per_phone = findViewById(R.id.per_phone);
        SPMgr spMgr = SPMgr.getInstance(this);
        per_phone.setText(spMgr.getElement("username"));
        // The avatar comes from the static AppConfig.headerIcon, which other screens can also
        // read. The placeholder image stays on screen until Glide finishes loading.
        Glide.with(this).load(AppConfig.headerIcon).placeholder(R.mipmap.touxiang).into(mineHeader);
        mineHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker only opens when the callback reports that both permissions were
                // granted. If either is denied, the tap does nothing.
                PermissionTool.getInstance().requestPermission(PerDataActivity.this, CommonUtil.STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
                    @Override
                    public void premissionsCallback(boolean isALllow) {
                        if (!isALllow) {
                            return;
                        }
                        openImagePicker();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The value 2 matches the request code passed in openImagePicker. A cancelled pick, or a
        // result with no Intent, is ignored.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                handImage(data);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void handImage(Intent data) {

        String filePath = null;
        Uri uri = data.getData();
        //根据不同的uri 格式获取文件路径
        if (DocumentsContract.isDocumentUri(this, uri)) {
            //如果是document类型的url  通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            // Media provider document ids have the form "type:id". For example, "image:42" splits
            // into id "42", which becomes the selection "_id=42" against the external images
            // table.
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = "_id=" + id;
                filePath = queryDataPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A numeric downloads id such as "17" is appended to the public_downloads Uri,
                // giving ".../public_downloads/17". A non-numeric id is queried on the original
                // Uri instead. Document Uris from any other authority leave filePath null.
                if (TextUtils.isDigitsOnly(docId)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    filePath = queryDataPath(contentUri, null);
                } else {
                    filePath = queryDataPath(uri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            //如果是contentUri类型的uri  使用普通方式查询
            filePath = queryDataPath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            //直接获取图片路径
            filePath = uri.getPath();
        }
        // A null path is not rejected here. uploadImage shows the "图片获取失败" toast for it instead.
        uploadImage(filePath);
    }

    private void uploadImage(String imagePath){
        if (imagePath != null) {
            showProgress("上传中...");
            File file = new File(imagePath);
            List<File> list = new ArrayList<>();
            list.add(file);
            // The file is sent as the multipart field "file" to ConfigUtil.PostImage. The progress
            // indicator shown above stays visible until the second request finishes.
            new HttpAction().getInstance(PerDataActivity.this).postFile(ConfigUtil.PostImage,null,"file",list, new CommonInterface() {
                @Override
                public void failed(String msg) {
                    hideProgress();
                    toastErro("图片保存失败");
                }

                @Override
                public void success(String json) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(json);
                        ImageBean imageBean = jsonObject.getObject("item",ImageBean.class);
                        // An empty stored path ends the flow at this point, with the progress
                        // indicator hidden and the save-failed toast shown.
                        if (!TextUtils.isEmpty(imageBean.filePath)) {
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("headIocnUrl",imageBean.filePath);
                            new HttpAction().getInstance(PerDataActivity.this)
                                    .post(false, "上传中...",ConfigUtil.UpDateHeaderIcon,
                                            jsonObject1.toJSONString(), new CommonInterface() {
                                        @Override
                                        public void failed(String msg) {
                                            hideProgress();
                                            toastErro("图片保存失败");
                                        }

                                        @Override
                                        public void success(String json) {
                                            Log.d("zpzpzp",json);
                                            hideProgress();
                                            JSONObject jsonObject = JSON.parseObject(json);
                                            int code = jsonObject.getInteger("code");
                                            // Only a code of 200 commits the new path to
                                            // AppConfig.headerIcon, so a rejected update leaves
                                            // the old avatar in place.
                                            if (code == 200) {
                                                AppConfig.headerIcon = imageBean.filePath;
                                                Glide.with(PerDataActivity.this).load(AppConfig.headerIcon).placeholder(R.mipmap.touxiang).into(mineHeader);
                                            } else {
                                                toastErro("图片保存失败");
                                            }
                                        }
                                    });
                        } else {
                            hideProgress();
                            toastErro("图片保存失败");
                        }
                    } catch (Exception e) {
                        // Parse errors land here, including a reply with no "item" object. The
                        // progress indicator is hidden and the error is reported to Umeng, but no
                        // toast is shown.
                        Log.e("exception",e.getMessage());
                        hideProgress();
                        MobclickAgent.reportError(PerDataActivity.this,e);
                    }
                }
            });
        } else {
            toastErro("图片获取失败");
        }
    }

    /**
     * 查询数据库获取图片路径
     */
    private String queryDataPath(Uri uri, String selection) {
        // Returns the DATA column of the first row. The result is null when the cursor is null,
        // the column is absent or there are no rows. The cursor is closed whenever one was
        // returned.
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        String path = null;
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            cursor.close();
        }

        return path;
    }

    /**
     * 直接查询返回的uri获取图片路径并上传
     */
    private void uploadPickedImage(Intent data) {
        String imagePath = queryDataPath(data.getData(), null);
        uploadImage(imagePath);
    }
    private void openImagePicker() {
        Intent fromAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        fromAlbum.setType("image/*");
        startActivityForResult(fromAlbum, 2);
    }
}
