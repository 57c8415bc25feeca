/*
 * Lets the user check whether a local file matches what was recorded on the chain, by its MD5
 * digest, and look up a recorded transaction by its hash. Verification runs in this order: storage
 * permission, then the file picker, then onActivityResult stores the path, then check_now hashes
 * the file on a worker thread and hands the digest to compareHssh, which asks the server and shows
 * the match result. A lookup can start from a typed hash, an incoming "hash" extra or a scanned QR
 * code, and all three go through Seach, which fills the result panel or falls back to the search
 * form. The verification tab shares two pieces of state: uploadFilePath and the text on check_now,
 * which decides whether a tap verifies or resets.
 */
package com.gc.savecert.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.UpLinkBean;
import com.gc.savecert.bean.VoUserBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.DialogUtils;
import com.gc.savecert.utils.FileUtil;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.PermissionTool;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lzy.okgo.model.HttpParams;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.regex.Pattern;

/**
 * 文件验证与区块链信息查询界面
 */
public class AreaActivity extends BaseActivity {
    private final String TAG = "AreaActivity";
    private EditText hash_text;
    private Button query_now,query_scan;
    /**
     * The search form and the result panel are toggled as a pair: every path in this class that
     * shows one of them hides the other.
     */
    private LinearLayout area_search; private ScrollView area_search_result;
    private TextView area_transactionHash; private TextView area_high;
    private TextView area_appname; private TextView area_upLinkDate;
    /**
     * upload_file is the "pick a file" prompt and uploadfile_name shows the picked file's name.
     * The two swap visibility with uploadfile_layout.
     */
    private TextView area_type, upload_file, uploadfile_name;
    private LinearLayout uploadfile_layout;
    private Button back, check_now;
    private LinearLayout tab_one,tab_two;
    private TextView area_dataHash, area_fileHash;
    private ImageView check_reslutImg;
    /**
     * check_layout holds the verification outcome: an image plus a sentence, both set in
     * compareHssh.
     */
    private TextView check_reslutText; private LinearLayout check_layout;
    private HttpAction httpAction;
    /**
     * Request code for file picker results; onActivityResult uses it to tell picker results apart
     * from scan results.
     */
    private final int CHOOSE_FILE = 123;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.area_layout;
    }

    /**
     * Holds the transaction hash passed in through the "hash" intent extra, if there was one.
     */
    private String hash = "";
    @Override
    protected void initViewsAndEvents() {
        // Builds the two-tab title. The fifth argument is true only when no "hash" extra arrived.
        // Tab 1 resets the verification tab to its "pick a file" state, and tab 2 clears the hash
        // input and hides any earlier result.
        initTitleTwo(1, "文件验证", "区块链信息查询", "",
                TextUtils.isEmpty(getIntent().getStringExtra("hash")),
                new chooseTitle() {
                    @Override
                    public void getTitlePos(int pos) {
                        if (pos == 1) {//文件验证
                            tab_one.setVisibility(View.VISIBLE);
                            area_search.setVisibility(View.VISIBLE);
                            tab_two.setVisibility(View.GONE);
                            upload_file.setVisibility(View.VISIBLE);
                            uploadfile_layout.setVisibility(View.GONE);
                            check_layout.setVisibility(View.GONE);
                            check_now.setText("立即验证");
                            area_search_result.setVisibility(View.GONE);
                        } else if (pos == 2) {//区块链信息查询
                            tab_two.setVisibility(View.VISIBLE);
                            area_search.setVisibility(View.VISIBLE);
                            tab_one.setVisibility(View.GONE);
                            //初始化清空
                            hash_text.setText("");
                            area_search_result.setVisibility(View.GONE);
                        }
                    }
                });

        // The lookup request in Seach goes through this instance. compareHssh builds its own
        // HttpAction instead.
        httpAction = new HttpAction().getInstance(getApplicationContext());
        hash_text = (EditText) findViewById(R.id.hash_text);
        query_now = (Button) findViewById(R.id.query_now);
        query_scan = (Button) findViewById(R.id.query_scan);
        area_search = (LinearLayout) findViewById(R.id.area_search);
        area_search_result = (ScrollView) findViewById(R.id.area_search_result);
        area_transactionHash = (TextView) findViewById(R.id.area_transactionHash);
        area_dataHash = (TextView) findViewById(R.id.area_dataHash);
        area_fileHash = (TextView) findViewById(R.id.area_fileHash);
        check_layout = findViewById(R.id.check_layout);
        check_reslutImg = findViewById(R.id.check_reslutImg);
        check_reslutText = findViewById(R.id.check_reslutText);
        area_high = (TextView) findViewById(R.id.area_high);
        area_appname = (TextView) findViewById(R.id.area_appname);
        area_upLinkDate = (TextView) findViewById(R.id.area_upLinkDate);
        area_type = (TextView) findViewById(R.id.area_type);
        back = (Button) findViewById(R.id.back);
        tab_one = findViewById(R.id.tab_one);
        tab_two = findViewById(R.id.tab_two);
        upload_file = findViewById(R.id.upload_file);
        check_now = findViewById(R.id.check_now);
        uploadfile_layout = findViewById(R.id.uploadfile_layout);
        uploadfile_name = findViewById(R.id.uploadfile_name);
        // uploadfile_layout becomes visible only after a successful pick, so tapping it re-opens
        // the picker without checking permission again.
        uploadfile_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePicker();
            }
        });
        upload_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 判断是否拥有读写内存卡权限
                if (ContextCompat.checkSelfPermission(AreaActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    PermissionTool.getInstance().requestPermission(AreaActivity.this, CommonUtil.STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
                        @Override
                        public void premissionsCallback(boolean isAllowed) {
                            // If the user denies permission, nothing happens: no message is shown
                            // and the picker stays closed.
                            if (!isAllowed) {
                                return;
                            }
                            openFilePicker();
                        }
                    }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    openFilePicker();
                }

            }
        });
        check_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text works as a mode flag. "立即验证" starts a verification, while any
                // other label ("重新验证" or "验证其他文件", both set in compareHssh) resets the tab so the
                // user can pick a file again.
                if (check_now.getText().toString().equals("立即验证")) {
                    // uploadFilePath is empty until a file is picked, and it is emptied again
                    // after every verification response.
                    if (TextUtils.isEmpty(uploadFilePath)) {
                        toastInfo("请先上传文件");
                    } else {
                        Log.d(TAG, uploadFilePath + "文件验证上传的文件路径 uploadFilePath");


                        //开始计算文件hash
                        showProgress("正在计算文件hash");
                        // The one-element array lets the worker thread store its result where the
                        // UI runnable can read it, since an anonymous class can only capture
                        // effectively final locals.
                        final String[] hash = {""};
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If the file cannot be opened, hash[0] stays "" and
                                    // compareHssh shows the hash-failure toast instead of sending
                                    // a request.
                                    hash[0] = FileUtil.md5HashCode(uploadFilePath);

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();

                                }
                                //更新UI
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        compareHssh(hash[0]);
                                    }
                                });
                            }
                        });
                        thread.start();

                    }
                } else {
                    // Reset branch: brings back the pick prompt and hides the previous result.
                    // uploadFilePath was already cleared when that result arrived.
                    upload_file.setVisibility(View.VISIBLE);
                    uploadfile_layout.setVisibility(View.GONE);
                    check_layout.setVisibility(View.GONE);
                    check_now.setText("立即验证");
                }
            }
        });
        query_now.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                hideSoftInput(query_now);
                //检验输入
                if (hash_text.getText().toString().isEmpty()) {
                    toastErro("请输入存证交易哈希值");
                } else {

                    Seach(hash_text.getText().toString());
                }
            }
        });

        // Returns from the result panel to the query tab, using the same reset as a lookup that
        // finds nothing.
        back.setOnClickListener((v) -> {
            showSearchView(v);
        });

        //带入交易哈希时直接查询
        if (!TextUtils.isEmpty(getIntent().getStringExtra("hash"))) {
            hash = getIntent().getStringExtra("hash");
            Seach(hash);
        } else {
            //正常查询页面开放
            area_search.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the query tab with an empty input and hides the result panel. The view argument is not
     * read.
     */
    private void showSearchView(View v) {
        tab_two.setVisibility(View.VISIBLE);
        area_search.setVisibility(View.VISIBLE);
        tab_one.setVisibility(View.GONE);
        hash_text.setText("");
        area_search_result.setVisibility(View.GONE);
    }

    /**
     * Absolute path of the picked file, with any "raw:" prefix removed. An empty value means no
     * file is ready to verify.
     */
    private String uploadFilePath = "";

    /**
     * Opens the picker in a folder under the app-specific external files directory. The ".*"
     * filter matches every file name and hidden files are not listed. The result comes back to
     * onActivityResult under CHOOSE_FILE.
     */
    private void openFilePicker() {
        File sdCard = getExternalFilesDir(null).getAbsoluteFile();
        File folder = new File(sdCard, "/易存链/");
        new MaterialFilePicker()
                .withActivity(this)
                .withRequestCode(CHOOSE_FILE)
                .withFilter(Pattern.compile(".*"))
                .withHiddenFiles(false)
                .withPath(folder.getAbsolutePath())
                .start();
    }

    /**
     * Starts FilePickerActivity directly under CHOOSE_FILE, so its result takes the same path in
     * onActivityResult as the picker's.
     */
    private void startFilePickerActivity() {
        File sdCard = getExternalFilesDir(null).getAbsoluteFile();
        File folder = new File(sdCard, "/易存链/");

        Intent intent = new Intent(AreaActivity.this, FilePickerActivity.class);
        startActivityForResult(intent, CHOOSE_FILE);
    }

    /**
     * Sends the hash as the "transactionHash" query parameter. The listener either fills the
     * result panel or returns to an empty search form with a "not found" toast.
     */
    public void Seach(String hash) {
        HttpParams params = new HttpParams();
        params.put("transactionHash", hash, new boolean[0]);
        httpAction.getFrom(true, "", ConfigUtil.AreaSeach, params, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestSuccess(BaseResponseBean response) {
                String data = response.getData();
                // An empty body and an empty JSON object "{}" are both treated as no record found.
                if (TextUtils.isEmpty(data) || "{}".equals(data)) {
                    //显示未查询到
                    toastInfo("未查询到相关信息");
                    tab_two.setVisibility(View.VISIBLE);
                    area_search.setVisibility(View.VISIBLE);
                    tab_one.setVisibility(View.GONE);
                    hash_text.setText("");
                    area_search_result.setVisibility(View.GONE);
                } else {
                    //显示结果
                    area_search_result.setVisibility(View.VISIBLE);
                    area_search.setVisibility(View.GONE);
                    tab_two.setVisibility(View.GONE);
                    tab_one.setVisibility(View.GONE);
                    //初始化清空
                    hash_text.setText("");
                    // Any parse or mapping failure is only logged. The panel stays visible, with
                    // any fields set before the failure and earlier text in the rest.
                    try {
                        UpLinkBean result = JSON.parseObject(data, UpLinkBean.class);
                        // The upLink field holds a nested JSON string, so it is parsed a second
                        // time into VoUserBean to get the file list.
                        VoUserBean vo = JSON.parseObject(result.getUpLink(), VoUserBean.class);
                        //遍历数据
                        area_transactionHash.setText(result.getTransactionHash());
                        area_dataHash.setText(result.getDataHash());
                        area_fileHash.setText(result.getFileHash());
                        area_high.setText(result.getHigh());
                        area_appname.setText(result.getApplyTypeName());
                        area_upLinkDate.setText(result.getUpLinkDate());
                        vo.getCertificateType();
                        // Only the first file's name is shown. If the list is null, empty or
                        // starts with null, area_type keeps whatever text it already had.
                        if (vo.getFile() != null) {
                            if (vo.getFile().size() > 0) {
                                if (vo.getFile().get(0) != null) {
                                    area_type.setText("文件名：" + vo.getFile().get(0).getFileName());
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }

                }
            }

            @Override
            public void requestFinish() {

            }

            // A failed request is handled exactly like an empty result, so the user sees no
            // difference between the two.
            @Override
            public void requestFailed(int code, String errInfo) {
                //显示未查询到
                toastInfo("未查询到相关信息");
                tab_two.setVisibility(View.VISIBLE);
                area_search.setVisibility(View.VISIBLE);
                tab_one.setVisibility(View.GONE);
                hash_text.setText("");
                area_search_result.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result Intent, for example when the picker is backed out of, skips the picker
        // branch without any message.
        if (data != null) {
            if (requestCode == CHOOSE_FILE) {
                String filePath = data.getStringExtra("result_file_path");
                if (!TextUtils.isEmpty(filePath)) {
                    // Strips a "raw:" prefix from the path, so "raw:/storage/emulated/0/a.pdf"
                    // becomes "/storage/emulated/0/a.pdf".
                    if (filePath.contains("raw:")) {
                        filePath = filePath.replace("raw:", "");
                    }
                    Log.d(TAG, "upload filepath == " + filePath);
                    uploadFilePath = filePath;
                    uploadfile_layout.setVisibility(View.VISIBLE);
                    upload_file.setVisibility(View.GONE);
                    // The display name is the last "/" segment of the path:
                    // "/storage/emulated/0/docs/a.pdf" shows as "a.pdf".
                    uploadfile_name.setText(filePath.split("/")[filePath.split("/").length - 1]);
                } else {
                    toastErro("文件地址错误");
                }
            }
        }
        // Scan results are recognised by this request code and read through IntentIntegrator,
        // which also copes with a null Intent.
        if (requestCode == 0xc0de) {
            //扫描二维码回调
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null) {
                // 获取扫描结果
                if (scanResult.getContents() == null) {
                    toastInfo("扫码取消");
                } else {
                    Log.d(TAG, "扫描成功，条码值: " + scanResult.getContents());
                    try {
                        // For chain codes, the text after the first "id=" becomes the transaction
                        // hash: "...blockchainScanCode?id=abc" searches for "abc". If a second
                        // "id=" appears, only the part between the two is used. Without "id=", the
                        // index error is caught and logged.
                        if (scanResult.getContents().contains("blockchainScanCode")) {
                            Seach(scanResult.getContents().split("id=")[1]);
                        } else if (scanResult.getContents().contains("orderGuid")) {
                            // Contents containing "orderGuid" must parse as a JSON object. Its
                            // orderGuid value is passed to OrderDetailActivity as "unitGuid" with
                            // comeFrom set to 1.
                            String orderGuid = JSON.parseObject(scanResult.getContents()).getString("orderGuid");
                            Intent intent = new Intent(this, OrderDetailActivity.class);
                            intent.putExtra("unitGuid", orderGuid);
                            intent.putExtra("comeFrom", 1);
                            startActivity(intent);
                        } else {//显示dialog提示不支持
                            //横版的弹框
                            Dialog mDialog = DialogUtils.getInstance().getCenterDialog(this, R.layout.isstopscreen);
                            mDialog.setCanceledOnTouchOutside(false);
                            TextView content = (TextView) mDialog.findViewById(R.id.content);
                            LinearLayout typeOne = (LinearLayout) mDialog.findViewById(R.id.typeOne);
                            Button button = (Button) mDialog.findViewById(R.id.center_btn);
                            typeOne.setVisibility(View.GONE);
                            button.setVisibility(View.VISIBLE);
                            content.setText("非系统内二维码不支持识别处理，请确认二维码来源合法有效");
                            button.setOnClickListener(new MyOnclickClickListener() {
                                @Override
                                public void mOnClick(View v) {
                                    mDialog.dismiss();
                                }
                            });
                            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            mDialog.show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }

                }
            } else {
                // super receives the result only when IntentIntegrator could not parse it.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Starts a QR-only scan on camera 0 with the beep turned off. When camera permission is
     * missing, it is requested first and the scan starts only if it is granted. The scan result
     * comes back through onActivityResult.
     */
    public void onScanQrcode(View view) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            PermissionTool.getInstance().requestPermission(this, CommonUtil.CAMERA_PERSSION, new PermissionTool.IPermissionsCallBck() {
                @Override
                public void premissionsCallback(boolean isAllowed) {
                    if (!isAllowed) {
                        return;
                    }
                    IntentIntegrator integrator;
                    integrator = new IntentIntegrator(AreaActivity.this);
                    // 设置要扫描的条码类型，ONE_D_CODE_TYPES：一维码，QR_CODE_TYPES-二维码
                    integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                    integrator.setPrompt("扫描二维码");
                    integrator.setCameraId(0); //前置或者后置摄像头
                    integrator.setBeepEnabled(false); //扫描成功的「哔哔」声
                    integrator.initiateScan();
                }
            }, Manifest.permission.CAMERA);
        } else {
            IntentIntegrator integrator;
            integrator = new IntentIntegrator(this);
            // 设置要扫描的条码类型，ONE_D_CODE_TYPES：一维码，QR_CODE_TYPES-二维码
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
            integrator.setPrompt("扫描二维码");
            integrator.setCameraId(0); //前置或者后置摄像头
            integrator.setBeepEnabled(false); //扫描成功的「哔哔」声
            integrator.initiateScan();
        }


    }

    /**
     * Runs on the main thread after hashing. It sends the MD5 digest as "md5" to the verification
     * endpoint, and each outcome shows check_layout and relabels check_now so the next tap resets
     * the tab.
     */
    public void compareHssh(String hash) {
        // Closes the progress dialog that check_now opened before hashing, whatever the outcome.
        hideProgress();
        try {
            Log.d(TAG, "hash == " + hash);
            // An empty digest means hashing failed, so only a toast is shown and the selected file
            // stays in place for another try.
            if (hash.isEmpty()) {
                toastInfo("文件哈希校验失败");
            } else {

                HttpParams params = new HttpParams();
                params.put("md5", hash, new boolean[0]);
                new HttpAction(this).getFrom(true, "", ConfigUtil.FileVerification , params, new CommonInterface() {
                    @Override
                    public void failed(String msg) {
                        uploadFilePath = "";
                        upload_file.setVisibility(View.GONE);
                        uploadfile_layout.setVisibility(View.GONE);
                        check_layout.setVisibility(View.VISIBLE);
                        check_now.setText("重新验证");

                        check_reslutImg.setImageResource(R.mipmap.check_failed);
                        check_reslutText.setText("        文件验证请求失败，未能完成比对，请稍后重新验证。");
                    }

                    @Override
                    public void success(String successString) {
                        // The picked path is cleared as soon as any response arrives, so verifying
                        // again needs a new pick.
                        uploadFilePath = "";
                        JSONObject successObj = JSON.parseObject(successString);
                        // A match needs two things: the top-level "code" must be 200 and "data"
                        // must be true. A false "data" means the digests differ, and any other
                        // code is reported as a failed request.
                        int fileVerifyCode = successObj.getInteger("code");
                        if (200 == fileVerifyCode) {//请求成功 判断验证结果
                            boolean fileData = successObj.getBoolean("data");
                            if (fileData) {//hash相同
                                upload_file.setVisibility(View.GONE);
                                uploadfile_layout.setVisibility(View.GONE);
                                check_layout.setVisibility(View.VISIBLE);
                                // After a match the button reads "验证其他文件". Every failure path uses
                                // "重新验证" instead, and both labels lead to the reset branch in
                                // check_now's listener.
                                check_now.setText("验证其他文件");
                                check_reslutImg.setImageResource(R.mipmap.check_success);
                                check_reslutText.setText("        经过比对验证，该文件与区块链存储文件一致，未被篡改。");
                            } else {//hash 不同
                                upload_file.setVisibility(View.GONE);
                                uploadfile_layout.setVisibility(View.GONE);
                                check_layout.setVisibility(View.VISIBLE);
                                check_now.setText("重新验证");

                                check_reslutImg.setImageResource(R.mipmap.check_failed);
                                check_reslutText.setText("        经过比对验证，该文件与区块链存储文件不一致，有可能被篡改。");
                            }
                        } else {//请求失败
                            upload_file.setVisibility(View.GONE);
                            uploadfile_layout.setVisibility(View.GONE);
                            check_layout.setVisibility(View.VISIBLE);
                            check_now.setText("重新验证");

                            check_reslutImg.setImageResource(R.mipmap.check_failed);
                            check_reslutText.setText("        文件验证请求失败，未能完成比对，请稍后重新验证。");
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request also clear the path and show
            // the failure image, with the text below.
            e.printStackTrace();
            uploadFilePath = "";
            upload_file.setVisibility(View.GONE);
            uploadfile_layout.setVisibility(View.GONE);
            check_layout.setVisibility(View.VISIBLE);
            check_now.setText("重新验证");

            check_reslutImg.setImageResource(R.mipmap.check_failed);
            check_reslutText.setText("        经过比对验证，该文件与区块链存储文件不一致，有可能被篡改。");
        }
    }
}
