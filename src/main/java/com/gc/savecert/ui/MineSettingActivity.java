/*
 * Displays one of three settings panels, chosen by the integer extra "keyword": a privacy policy
 * loaded into a WebView from the server, a fixed service-agreement text, or a change-password
 * form. initViewsAndEvents binds the views, sets the title and shows the matching panel. Clicks on
 * the form check the input locally against the password hash kept in shared preferences, then
 * changePassword posts the change and, on success, stores the new hash. A Handler runs a
 * once-per-second countdown on the SMS button through the shared sixty counter, and onDestroy
 * cancels any pending tick.
 */
package com.gc.savecert.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.CommonUtil;

import es.dmoral.toasty.Toasty;

public class MineSettingActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout service_layout;
    private LinearLayout mine_reset_pwd;
    private LinearLayout mine_message_verify;
    private EditText mine_old_pwd;
    private EditText mine_new_pwd;
    private EditText mine_sure_pwd;
    private ImageView mine_old_pwd_see;
    private ImageView mine_new_pwd_see;
    private ImageView mine_sure_pwd_see;
    private TextView mine_forget_pwd;
    private Button mine_reset_pwd_sure;
    private EditText mine_telephone;
    private Button mine_send_msg;
    private TextView service_text;
    private WebView privacy_web;
    /**
     * Copied from the "keyword" extra; 1, 2 and 3 select the privacy, agreement and reset panels,
     * and any other value leaves all three hidden.
     */
    private int type;
    /**
     * Seconds left on the SMS button; it is decremented by each tick and put back to 60 when it
     * reaches zero, so the next countdown starts in full.
     */
    private int sixty = 60;
    private final int SEND_MSG = 1;

    // Counts down the SMS resend button once per second
    private Handler handler = new Handler(){
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Each tick subtracts one second and schedules the next tick only while time remains.
            // Starting from 60, the first tick shows "59s", and the sixtieth tick reaches 0,
            // restores the button label and stops.
            if (msg.what == SEND_MSG){
                sixty--;
                if (sixty ==0){
                    mine_send_msg.setText("发送短信");
                    sixty = 60;
                }else{
                    mine_send_msg.setText(sixty+"s");
                    handler.sendEmptyMessageDelayed(SEND_MSG,1000);
                }
            }
        }
    };


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_per_setting;
    }

    /**
     * The policy page is fetched from the configured server address, so its content depends on
     * that server.
     */
    void initData1(){
        privacy_web.setVisibility(View.VISIBLE);
        privacy_web.loadUrl(AppConfig.serverAddress + "/yclyszc.html");

    }

    /**
     * The agreement is built into the app as a constant string, so showing it needs no network
     * request.
     */
    void initData2(){
        service_layout.setVisibility(View.VISIBLE);
        service_text.setText("    在此特别提醒您（用户）在使用“示例应用”APP之前，请认真阅读本《用户服务协议》（以下简称“协议”），\n"
                + "    确保您充分理解本协议中各条款。请您审慎阅读并选择接受或不接受本协议。除非您接受本协议所有条款，否则您无权注册、登录或使用本协议所涉服务。\n"
                + "    您的登录、使用等行为将视为对本协议的接受，并同意接受本协议各项条款的约束。\n"
                + "    \n"
                + "    \n"
                + "    一、账户安全\n"
                + "    1、在用户注使用本服务时，“示例应用”需要搜集能识别用户身份的个人信息以便为用户提供更好的使用体验及完整的功能，搜集的信息包括但不限于用户的姓名、身份证号。\n"
                + "   2、为了确保用户可以正常使用该服务，用户需保证正常授权。\n"
                + "    \n"
                + "    二、服务内容\n"
                + "    1、具体服务内容由“示例应用”APP提供。\n"
                + "    2、APP可能会根据实际情况发布推送各类信息。\n"
                + "    3、所有发给用户的通告及其他消息都可通过App或者用户所提供的联系方式发送。\n"
                + "    \n"
                + "    三、服务的终止\n"
                + "    1、在下列情况下，“示例应用”有权终止向用户提供服务：\n"
                + "        1）在用户违反本服务协议相关规定时，“示例应用”有权终止向该用户提供服务。\n"
                + "        2）用户不得通过程序或人工方式进行对本App破解及其它危害本App的操作，若发现用户有该类行为，“示例应用”APP将立即终止服务，并有权追究法律责任。\n"
                + "    \n"
                + "    \n"
                + "    四、免责与赔偿声明\n"
                + "    1、请用户在使用过程中，对自己的账号密码妥善保管，不要告知他人，避免给您带来不必要的损失。\n"
                + "    2、本协议最终解释权归“示例应用”APP所有。\n"
                + "    3、本协议从2020年4月10日起适用。");
    }

    void initData3(){

        mine_reset_pwd.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initViewsAndEvents() {
        Intent intent = getIntent();
        // A missing extra reads as 0, which matches no branch. In that case the title text stays
        // null and no panel is made visible.
        int keyword = intent.getIntExtra("keyword",0);
        this.type = keyword;
        String s = null;
        if (keyword == 1){
            s = "隐私政策";
        }else if (keyword ==2){
            s = "服务协议";
        }else if (keyword == 3){
            s = "重置密码";
        }

        initTitle(1,s,"");
        service_text = findViewById(R.id.service_text);
        service_layout = findViewById(R.id.service_layout);
        privacy_web = findViewById(R.id.privacy_web);
        mine_reset_pwd = findViewById(R.id.mine_reset_pwd);
        mine_message_verify = findViewById(R.id.mine_message_verify);
        mine_old_pwd  = findViewById(R.id.mine_old_pwd);
        mine_new_pwd = findViewById(R.id.mine_new_pwd);

        mine_sure_pwd = findViewById(R.id.mine_sure_pwd);
        mine_old_pwd_see = findViewById(R.id.mine_old_pwd_see);
        mine_new_pwd_see = findViewById(R.id.mine_new_pwd_see);
        mine_sure_pwd_see = findViewById(R.id.mine_sure_pwd_see);
        mine_forget_pwd = findViewById(R.id.mine_forget_pwd);
        mine_reset_pwd_sure = findViewById(R.id.mine_reset_pwd_sure);
        mine_telephone = findViewById(R.id.mine_telephone);
        mine_send_msg = findViewById(R.id.mine_send_msg);
        // Only these two views get this activity as their click listener here, so onClick receives
        // taps from these two at least.
        mine_forget_pwd.setOnClickListener(this);
        mine_reset_pwd_sure.setOnClickListener(this);

        // The views are looked up before this branch because each initData method changes
        // visibility on fields that must already be bound.
        if (type == 1){
            initData1();
        } else if (type == 2){
            initData2();
        } else if (type == 3){
            initData3();
        }


    }

    /**
     * Per-field tap counters for the show-password toggles. An odd count shows plain text and an
     * even count masks it again. For example, a first tap makes num1 1 and reveals the text, and a
     * second tap makes it 2 and hides it.
     */
    private int num1 = 0;
    private int num2 = 0;
    private int num3 = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mine_old_pwd_see:
                num1++;
                if (num1%2 == 1){
                    mine_old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    mine_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.mine_new_pwd_see:
                num2++;
                if (num2%2 == 1){
                    mine_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    mine_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.mine_sure_pwd_see:
                num3++;
                if (num3%2 == 1){
                    mine_sure_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    mine_sure_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.mine_forget_pwd:
                startActivity(new Intent(MineSettingActivity.this, ForgetPsdActivity.class));
                break;
            case R.id.mine_send_msg:
                // The button shows the full 60s at once, and the first tick is posted one second
                // later, so the label counts 60s, 59s, and so on.
                mine_send_msg.setText(sixty+"s");
                handler.sendEmptyMessageDelayed(SEND_MSG,1000);
                break;
            case R.id.mine_reset_pwd_sure:
                // The checks run in this order: the three fields must be non-empty, the new and
                // confirm entries must match, and the old entry must match the kept hash. Each
                // failure shows its own error and stops before any request is sent.
                if (mine_reset_pwd.getVisibility() == View.VISIBLE){
                    if (mine_old_pwd.getText().toString().isEmpty()){
                        Toasty.error(MineSettingActivity.this,"请输入旧密码").show();
                        return;
                    }
                    if (mine_new_pwd.getText().toString().isEmpty()){
                        Toasty.error(MineSettingActivity.this,"请输入新密码").show();
                        return;
                    }
                    if (mine_sure_pwd.getText().toString().isEmpty()){
                        Toasty.error(MineSettingActivity.this,"请输入确认密码").show();
                        return;
                    }
                    if (!mine_new_pwd.getText().toString().equals(mine_sure_pwd.getText().toString())){
                        Toasty.error(MineSettingActivity.this,"两次密码不一致").show();
                        return;
                    }
                    // The preferences file opened here is the same one changePassword writes to.
                    // It supplies the phone number sent to the server, plus the salt and hash for
                    // the local old-password check.
                    SharedPreferences userInfo = getSharedPreferences("donghaifq", 0);
                    String phone = userInfo.getString("phone","");
                    String password = userInfo.getString("password","");
                    // With nothing kept, as after an SMS login, no old password matches.
                    if (password.isEmpty() || !CommonUtil.passwordHash(mine_old_pwd.getText().toString(), userInfo.getString("salt", "")).equals(password)){
                        Toasty.error(MineSettingActivity.this,"旧密码错误").show();
                        return;
                    }
                    // The return after this call keeps the immediate success toast below from
                    // showing. Success is reported only from the request callback.
                    changePassword(phone, mine_old_pwd.getText().toString(), mine_new_pwd.getText().toString());
                    return;
                }else {
                    if (mine_message_verify.getVisibility() == View.VISIBLE){
                    }
                }
                // Reached only when the reset panel is not visible.
                Toasty.info(MineSettingActivity.this,"修改成功").show();
                break;
        }
    }

    /**
     * The server changes the password with the old one, MD5, as the proof in place of an SMS code.
     * 修改成功 shows only when it accepts; the kept password hash then follows the change.
     */
    private void changePassword(String phone, String oldPassword, final String newPassword) {
        // Both passwords go to the server as MD5 strings. This differs from the salted
        // passwordHash form used for the local check and storage.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", phone);
        jsonObject.put("oldPassword", CommonUtil.getMD5Str(oldPassword));
        jsonObject.put("newPassword", CommonUtil.getMD5Str(newPassword));
        new HttpAction(this).post(true, "", ConfigUtil.ChangePwd, jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestSuccess(BaseResponseBean response) {
                SharedPreferences kept = getSharedPreferences("donghaifq", 0);
                // The salt is left unchanged, so the next local check hashes the entered old
                // password with the same salt and compares it against this new hash.
                kept.edit().putString("password", CommonUtil.passwordHash(newPassword, kept.getString("salt", ""))).apply();
                Toasty.info(MineSettingActivity.this,"修改成功").show();
            }

            @Override
            public void requestFailed(int responseCode, String message) {
                // The server's message is shown when there is one; an empty or null message falls
                // back to a generic failure text.
                Toasty.error(MineSettingActivity.this, TextUtils.isEmpty(message) ? "修改失败" : message).show();
            }

            @Override
            public void requestFinish() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing pending ticks stops a queued countdown message from updating the button after
        // the activity is destroyed.
        handler.removeMessages(SEND_MSG);
        super.onDestroy();
    }
}
