/*
 * Help-centre screen where the user describes a problem, attaches photos and submits both. Photos
 * picked through takePhoto are kept as file paths in selectList, which the grid adapter shows and
 * deletePhoto edits. On submit, each photo is uploaded on its own, and the callbacks share
 * one-element arrays holding the joined attachment ids, a pending count and an error flag. Only
 * when the last upload finishes with no error is the question sent. The form is built on a worker
 * thread and handed back to the UI thread, where commitQuestion posts it and closes the screen on
 * success.
 */
package com.gc.savecert.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.adapter.GridImageAdapter;
import com.gc.savecert.bean.ImageBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.CameraUtils;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.SPMgr;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帮助中心
 */
public class HelpActivity  extends BaseActivity{
    private final String TAG = "HelpActivity";
    private RecyclerView help_recyclerView;
    private Button help_commit;
    private EditText help_text;
    private GridImageAdapter.onAddPicClickListener mOnAddPicClickListener = null;
    private GridImageAdapter.onDelPicClickListener mOnDelPicClickListener = null;
    private GridImageAdapter gridImageAdapter = null;
    /**
     * Absolute paths of attached images, in the order they were picked; each edit is followed by
     * notifyDataSetChanged so the grid redraws.
     */
    private List<String> selectList = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.help_layout;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitle(1, "帮助中心", "");
        help_recyclerView = (RecyclerView) findViewById(R.id.help_recyclerView);
        help_commit = (Button) findViewById(R.id.help_commit);
        help_text = (EditText) findViewById(R.id.help_text);
        help_commit.requestFocus();
        //过滤特殊字符
        InputFilter filter = new InputFilter() {
            // Matches any character that is not an ASCII letter, digit, underscore or a CJK
            // ideograph in U+4E00 to U+9FA5.
            Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");
            // ASCII and full-width punctuation, checked by substring search rather than as a
            // regex.
            String fuhao = "[`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning null keeps the typed text and returning "" drops it. For example, "a"
                // has no match and is kept, "，" matches but is found in fuhao and is kept, while a
                // space matches and is not in fuhao, so it is dropped.
                Matcher matcher=pattern.matcher(source);
                if (!matcher.find()){
                    return null;
                }
                if (fuhao.contains(source))
                    return null;
                return "";
            }
        };
        // The character filter runs first, then input is capped at 200 characters.
        help_text.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(200)});
        mOnAddPicClickListener = HelpActivity.this::takePhoto;
        mOnDelPicClickListener = HelpActivity.this::deletePhoto;
        // Three columns with vertical scrolling turned off, so the grid does not scroll on its own
        // inside the page.
        GridLayoutManager manager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        help_recyclerView.setLayoutManager(manager);
        gridImageAdapter = new GridImageAdapter(HelpActivity.this, mOnAddPicClickListener, mOnDelPicClickListener, 3);
        gridImageAdapter.setList(selectList);
        help_recyclerView.setAdapter(gridImageAdapter);
        help_commit.setOnClickListener(this::onCommitClick);
    }


    private void onCommitClick(View view){
        String question = help_text.getText().toString() + "";
        if (TextUtils.isEmpty(question)) {
            toastInfo("请描述您遇到的问题");
            return;
        }
        if (!NetUtil.ping()) {
            toastErro("网络异常");
            return;
        }
        showProgress("请稍后");
        // Hides the progress dialog after 5 seconds whatever state the uploads are in; the
        // callbacks below also hide it when they finish.
        new Handler().postDelayed(this::hideProgressDelayed, 5 * 1000);

        final String text = question;
        // One-element arrays act as mutable holders, because the anonymous callbacks may only
        // capture effectively final locals.
        String[] annexIds = {""};
        int[] num = {selectList.size()};
        boolean[] bError = {false};
                //上传文件
                if (selectList != null && selectList.size() != 0) {
                    // All uploads start at once without waiting for each other, so their callbacks
                    // can arrive in any order.
                    for (int i1 = 0; i1 < selectList.size(); i1++) {
                        File file = new File(selectList.get(i1));
                        List<File> filesCompress = new ArrayList<>();
                            filesCompress.add(file);
                        new HttpAction().getInstance(HelpActivity.this).postFile(ConfigUtil.PostImage, null, "file", filesCompress, new CommonInterface() {
                            @Override
                            public void success(String result) {
                                try {
                                    JSONObject jsonObjectImage = JSON.parseObject(result);
                                    ImageBean imageBean = jsonObjectImage.getObject("item", ImageBean.class);
                                    // Ids are joined in the order the uploads complete. For two
                                    // images finishing as g1 then g2, the result is "g1" and then
                                    // "g1,g2".
                                    if (annexIds[0].isEmpty()) {
                                        annexIds[0] = imageBean.unitGuid;
                                    } else {
                                        annexIds[0] = annexIds[0] + "," + imageBean.unitGuid;
                                    }
                                } catch (Exception e) {
                                    Log.d(TAG, e.getMessage());
                                    bError[0] = true;
                                }
                                // Counts this upload as done. Only the callback that brings the
                                // count to zero decides whether to submit or report failure.
                                num[0] = --num[0];
                                if (num[0] == 0 && bError[0] == false) {
                                    new Thread(() -> submitQuestionInBackground(annexIds, text)).start();
                                } else if (num[0] == 0) {
                                    // 最后一张完成时若有图片失败，同样提示失败
                                    hideProgress();
                                    toastErro("图片上传失败");
                                }
                            }

                            @Override
                            public void failed(String result) {
                                Log.d(TAG, result);
                                // A failed upload also counts down, so the count still reaches
                                // zero and the progress dialog is closed.
                                num[0] = --num[0];
                                bError[0] = true;
                                if (num[0] == 0) {
                                    hideProgress();
                                    toastErro("图片上传失败");
                                }

                            }
                        });
                    }
                } else {
                    // With no images, the question is sent at once with an empty annexIds value.
                    new Thread(() -> submitQuestionInBackground(annexIds, text)).start();
                }
    }

    private void takePhoto() {
        Log.i("TAG", "takePhoto click");
        // Storage and camera permissions are needed before the picker opens; if any is denied,
        // nothing happens.
        PermissionTool.getInstance().requestPermission(HelpActivity.this, CommonUtil.CAMERA_STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
            @Override
            public void premissionsCallback(boolean grant) {
                if (!grant) {
                    return;
                }
                CameraUtils.initOpenCameraAndPhotos(SelectMimeType.ofImage(), HelpActivity.this, new OnResultCallbackListener() {
                    @Override
                    public void onResult(ArrayList result) {
                        if (result != null && result.size() > 0) {
                            // Only the last item of the result is used, so each pick adds at most
                            // one image.
                            String realPath = ((LocalMedia)result.get(result.size()-1)).getRealPath();
                            if (!TextUtils.isEmpty(realPath)) {
                                selectList.add(realPath);
                                gridImageAdapter.notifyDataSetChanged();
                            }else {
                                Log.d("TAG", "未找到图片路径");
                                toastInfo("未找到图片路径");
                            }
                        }else {
                            Log.d("TAG", "未找到图片路径");
                            toastInfo("未找到图片路径");
                        }
                    }
                    @Override
                    public void onCancel() {

                    }
                });
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private void deletePhoto(int index) {
        Log.i("TAG", "del photo click");
        // The index comes from the adapter's delete click. Removing it shifts the later paths down
        // by one.
        selectList.remove(index);
        gridImageAdapter.setList(selectList);
        gridImageAdapter.notifyDataSetChanged();
    }

    private void hideProgressDelayed(){
        hideProgress();
    }

    private void commitQuestion(HttpParams httpParams){
        new HttpAction().getInstance(HelpActivity.this).postForm(false, "", ConfigUtil.CommitQuestion, httpParams, new CommonInterface() {
            @Override
            public void success(String result) {
                Log.d(TAG, "CommitQuestion success" );
                hideProgress();
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    // Success needs both success true and code 200. A missing field or unparsable
                    // body throws and ends in the catch, which shows the same failure toast.
                    boolean bSuccess = jsonObject.getBoolean("success");
                    int returnCode = jsonObject.getInteger("code");
                    if ( bSuccess && returnCode == 200){
                        toastInfo("提交成功");
                        // Closes the screen only after a confirmed successful submit.
                        finish();
                    }else{
                        toastInfo("提交失败");
                    }
                }catch (Exception e){
                    Log.e(TAG, e.getMessage());
                    toastInfo("提交失败");
                }
            }
            @Override
            public void failed(String result) {
                Log.d(TAG, "CommitQuestion failed " );
                hideProgress();
                toastInfo("提交失败");
            }
        });
    }

    private void submitQuestionInBackground(String[] annexIds, String text){
        HttpParams httpParams = new HttpParams();
        // By this point every upload has counted down, so annexIds[0] holds all ids, or "" when no
        // images were attached.
        httpParams.put("annexIds", annexIds[0], new boolean[0]);
        // The phone number is taken from the value saved under "username".
        httpParams.put("phoneNumber", SPMgr.getInstance(HelpActivity.this).getElement("username"), new boolean[0]);
        httpParams.put("question", text, new boolean[0]);
        httpParams.put("bizType", 2, new boolean[0]);
        // The form is built here off the main thread, and the request is then started on the UI
        // thread.
        runOnUiThread(() -> commitQuestion(httpParams));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
