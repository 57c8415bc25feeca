/*
 * Runs the system-settings screen. It shows the app version and the current cache size, and sends
 * every tap through one onClick switch. Each tapped view is first disabled for one second so that
 * double taps are ignored. The actions are: logout, clearing the cache with a countdown animation,
 * opening the policy and reset-password pages (MineSettingActivity with keyword extras 1 and 3),
 * opening the service agreement, and account cancellation. Cancellation runs in two steps: a
 * yes/no dialog, then a password dialog. A successful logout or cancellation finishes all
 * activities through AppManager and starts LoginActivity.
 */
package com.gc.savecert.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.service.FloatingService;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.DataCleanManager;
import com.gc.savecert.utils.DialogUtils;
import com.gc.savecert.utils.MD5Utils;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.SPMgr;
import com.lzy.okgo.model.HttpParams;
import com.meg7.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mine_back;
    private  RelativeLayout personal_Privacy_Policy;
    private  RelativeLayout personal_Service_agreement;
     private RelativeLayout personal_clear_cache;
     private RelativeLayout personal_Version_number;
     private RelativeLayout personal_reset_Password;
     private Button personal_login_out;
     private TextView personal_name;
    private TextView personal_telephone;
    private CircleImageView avata_iamge;
    private TextView personal_clear_cache_text;
    private TextView personal_Version_number_text;


    private ImageView take_avata;
    private Button btnUnregister;

    private void requestStoragePermissions() {
        String[] permissionStr = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ArrayList<String> requirePermissionList = new ArrayList<>();
        for (String permission : permissionStr) {
            if (ContextCompat.checkSelfPermission(PersonalSettingActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                //只要有一个权限被拒绝，就需要申请
                requirePermissionList.add(permission);
            }
        }
        String[] requires = new String[requirePermissionList.size()];
        if (!requirePermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(PersonalSettingActivity.this, requirePermissionList.toArray(requires), 1);
        }
    }

    private void logout() {
        HashMap<String, String> hashMap = new HashMap<>();
        SPMgr spMgr = SPMgr.getInstance(PersonalSettingActivity.this);
        // The stored username is passed as the second argument to getElement in this lookup of
        // "loginName". The resulting value is sent as the only field of the JSON logout body.
        String sp_loginName = spMgr.getElement("loginName", spMgr.getElement("username"));
        hashMap.put("loginName", sp_loginName);
        new HttpAction().getInstance(this).post(false, "", ConfigUtil.OB_LOGIN_OUT, JSON.toJSONString(hashMap), new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int code, String msg) {
                toastErro(msg);
            }

            @Override
            public void requestFinish() {
            }

            @Override
            public void requestSuccess(BaseResponseBean bean) {
                // All activities are finished before LoginActivity starts, so only the login
                // screen stays reachable. When the reply is not a success, its data field is shown
                // as the error.
                if (bean.isSuccess()){
                    AppManager.getAppManager().finishAllActivity();
                    MobclickAgent.onProfileSignOff();
                    startActivity(new Intent(PersonalSettingActivity.this, LoginActivity.class));
                }else {
                    toastErro(bean.getData());
                }
            }
        });
    }

    private void showCancelAccountDialog(){
        // 获取Dialog
        final Dialog twoBtnDialog = DialogUtils.getInstance().getCenterDialog(PersonalSettingActivity.this, R.layout.dialog_input_pwd);
        // 获取控件
        Button btnLeft = twoBtnDialog.findViewById(R.id.btn_left);
        Button btnRight = twoBtnDialog.findViewById(R.id.btn_right);
        EditText edtPwd = twoBtnDialog.findViewById(R.id.userPsd);

        // 设置监听器
        btnLeft.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                // The left button only dismisses the dialog. No request is sent.
                if (twoBtnDialog != null && twoBtnDialog.isShowing()) {
                    twoBtnDialog.dismiss();
                }
            }
        });
        // 显示
        twoBtnDialog.show();
        Window dialogWindow = twoBtnDialog.getWindow();
        if (dialogWindow != null) {
            // 设置输入法隐藏或显示
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        btnRight.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                // An empty password is rejected before anything is sent.
                if (TextUtils.isEmpty(edtPwd.getText().toString())) {
                    toastErro("请输入登录密码");
                    return;
                }
                if (edtPwd != null) {
                    hideSoftInput(edtPwd);
                }
                // Disabling the button stops repeat submissions while the request is in flight. It
                // is enabled again on both failure and success.
                btnRight.setClickable(false);

                HttpParams httpParams=new HttpParams();
                // The typed password goes through MD5Utils.MD5Encode before it is put into the
                // form field "password".
                httpParams.put("password", MD5Utils.MD5Encode(edtPwd.getText().toString()),new boolean[0]);
                new HttpAction(PersonalSettingActivity.this)
                        .postForm(false, "", ConfigUtil.USER_TO_CANCELLATION, httpParams, new CommonInterface() {
                            @Override
                            public void failed(String msg) {
                                btnRight.setClickable(true);
                                toastErro(msg);
                                if (twoBtnDialog != null && twoBtnDialog.isShowing()) {
                                    twoBtnDialog.dismiss();
                                }
                            }

                            @Override
                            public void success(String json) {
                                try {
                                    btnRight.setClickable(true);
                                    JSONObject jsonObject = new JSONObject(json);
                                    // Success is decided by the msg field being exactly "成功", not
                                    // by a status code. Any other msg counts as failure.
                                    if (jsonObject.get("msg").equals("成功")) {
                                        toastInfo("注销成功！期待您的下次使用");
                                        if (twoBtnDialog != null && twoBtnDialog.isShowing()) {
                                            twoBtnDialog.dismiss();
                                        }
                                        // The one-second delay lets the success toast show before
                                        // the preferences are cleared, all activities are finished
                                        // and LoginActivity starts.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                SPMgr.getInstance(PersonalSettingActivity.this).clearSPMgr();
                                                AppManager.getAppManager().finishAllActivity();
                                                startActivity(new Intent(PersonalSettingActivity.this, LoginActivity.class));
                                            }
                                        },1000);
                                    } else {
                                        // Shows the server's msg when it is present, and falls
                                        // back to "账号注销失败" when it is empty.
                                        toastErro(TextUtils.isEmpty((String) jsonObject.get("msg")) ? "账号注销失败" : (String) jsonObject.get("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
      }
    }

    /**
     * Blocks further clicks on the view for 1000 ms. onClick calls this for every view before
     * dispatching on its id.
     */
    public void disabledView(final View v){
        v.setClickable(false);
        Handler handler=  new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        },1000);
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.personal_layout;
    }
    /**
     * Fills in the version name from the package manager and the cache-size text from
     * DataCleanManager. Any exception is printed and leaves the texts as they were. The cache
     * animation later reads the size text that was set here.
     */
    void initData() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            personal_Version_number_text.setText(packageInfo.versionName);
            personal_clear_cache_text.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViewsAndEvents() {
        initTitle(1,"系统设置","");
        personal_clear_cache_text = findViewById(R.id.personal_clear_cache_text);
        personal_Version_number_text = findViewById(R.id.personal_Version_number_text);
        personal_Privacy_Policy = findViewById(R.id.personal_Privacy_Policy);
        personal_Service_agreement = findViewById(R.id.personal_Service_agreement);
        personal_clear_cache = findViewById(R.id.personal_clear_cache);
        personal_Version_number = findViewById(R.id.personal_Version_number);
        personal_reset_Password = findViewById(R.id.personal_reset_Password);
         personal_login_out = findViewById(R.id.personal_login_out);
         btnUnregister=findViewById(R.id.btn_unregister);

        personal_Privacy_Policy.setOnClickListener(this);
        personal_Service_agreement.setOnClickListener(this);
        personal_clear_cache.setOnClickListener(this);
        personal_reset_Password.setOnClickListener(this);
        personal_login_out.setOnClickListener(this);
        btnUnregister.setOnClickListener(this);
        // A userType of 1 hides the unregister button. Every other value shows it.
        if (SPMgr.getInstance(this).getIntElement("userType") == 1){
            btnUnregister.setVisibility(View.GONE);
        }else {
            btnUnregister.setVisibility(View.VISIBLE);
        }
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 reads the DATA path of the returned image and decodes it into a Bitmap.
        // Any failure along the way is caught and printed.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                if (data.getData() == null) {
                    return;
                }
                Uri uri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imagePath = cursor.getString(columnIndex);
                cursor.close();
                Bitmap bm = BitmapFactory.decodeFile(imagePath);
                avata_iamge.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        disabledView(v);
        switch (v.getId()) {
            case R.id.personal_login_out:
                // Logout is refused while FloatingService.isStarting is set, and a toast asks the
                // user to stop screen recording first.
                if (FloatingService.isStarting){
                    toastInfo("正在录屏中  请结束录屏后再操作");
                }else {
                    logout();
                }
                break;
            case R.id.personal_clear_cache:
                PermissionTool.getInstance().requestPermission(this, CommonUtil.STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
                    @Override
                    public void premissionsCallback(boolean isALllow) {
                        if(!isALllow){
                            return;
                        }
                        // The cache is cleared before the text is checked, so the text still holds
                        // the size that initData captured. An empty text, or a number before the
                        // last character that parses to zero, gives the "无可清理缓存" toast and no
                        // animation.
                        DataCleanManager.clearAllCache(PersonalSettingActivity.this);
                        if(personal_clear_cache_text.getText().toString().isEmpty() ||
                                Float.parseFloat(personal_clear_cache_text.getText().toString().substring(0, personal_clear_cache_text.length() - 1)) == 0){
                            toastInfo("无可清理缓存");
                            return;
                        }
                        // 这里只是对数字进行动画，文件大小单位不动画，不然动画效果混乱不好看。
                        float start = Float.parseFloat(personal_clear_cache_text.getText().toString().substring(0, personal_clear_cache_text.length() - 1));
                        // The last character is treated as the unit and kept out of the animation.
                        // For example, "3.52M" gives start 3.52 and unit "M", and the text then
                        // counts from 3.52 down to 0 over 2000 ms.
                        final String cacheUnit = personal_clear_cache_text.getText().toString().substring(personal_clear_cache_text.length() - 1, personal_clear_cache_text.length());
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, 0);
                        valueAnimator.setDuration(2000);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                // A unit of "B" uses the pattern "0" for whole bytes, and any
                                // other unit uses two decimals. For example, 1.756 is shown as
                                // "1.76M".
                                DecimalFormat df = cacheUnit.equals("B") ? new DecimalFormat("0") : new DecimalFormat("0.00");
                                String cacas = df.format(Float.parseFloat(valueAnimator.getAnimatedValue().toString()));
                                personal_clear_cache_text.setText(cacas + cacheUnit);
                            }
                        });
                        valueAnimator.start();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.personal_Privacy_Policy:
                Intent privacyPolicy = new Intent(PersonalSettingActivity.this, MineSettingActivity.class);
                // The keyword value tells MineSettingActivity which page to show: 1 here for the
                // privacy policy, and 3 below for resetting the password.
                privacyPolicy.putExtra("keyword", 1);
                startActivity(privacyPolicy);
                break;
            case R.id.personal_Service_agreement:
                Intent service_agreement = new Intent(PersonalSettingActivity.this, ServiceAgreementActivity.class);
                startActivity(service_agreement);
                break;
            case R.id.personal_reset_Password:
                Intent reset_Password = new Intent(PersonalSettingActivity.this, MineSettingActivity.class);
                reset_Password.putExtra("keyword", 3);
                startActivity(reset_Password);
                break;
            case R.id.btn_unregister:

                // A yes/no dialog comes first. Only the right button closes it and opens the
                // password dialog, which sends the actual cancellation request.
                showTwoBtnDialog("你确定需要注销账号吗？注销后，账号下所有信息都会被永久清除！", "取消", "确认", new IDialogListener() {
                    @Override
                    public void leftClick() {
                        dismissDialog();
                    }

                    @Override
                    public void rightClick() {
                        dismissDialog();
                        showCancelAccountDialog();
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }
}
