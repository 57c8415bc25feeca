/*
 * Shows the name and ID number from the IDCardBean passed as "idCardInfo" and stores both in the
 * app-wide user info. The button then forwards the bean, the "list" image paths and the
 * "fromSwitch" flag to PreviewFaceActivity for the face step.
 */
package com.gc.savecert.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gc.savecert.AppApplication;
import com.gc.savecert.R;
import com.gc.savecert.bean.IDCardBean;

import java.util.ArrayList;

/**
 * 确认身份信息
 */
public class ConfirmNameActivity extends BaseActivity {
    private String name = "", idcard = "";

    private TextView userName, userIdCard;
    private Button loginBt;

    private IDCardBean idCardBean;
    private ArrayList<String> imagePathList = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_confirm_name;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitle(1, "", "");
        // The launching intent must carry "idCardInfo", because the next lines dereference the
        // bean without a null check.
        idCardBean = (IDCardBean) getIntent().getSerializableExtra("idCardInfo");
        // Replaces the empty list created at the field; it becomes null if the intent has no
        // "list" extra.
        imagePathList = getIntent().getStringArrayListExtra("list");
        name = idCardBean.getName();
        idcard = idCardBean.getIdCard();
        userName = (TextView) findViewById(R.id.userName);
        userIdCard = (TextView) findViewById(R.id.userIdCard);
        loginBt = (Button) findViewById(R.id.loginBt);

        userName.setText(name);
        userIdCard.setText(idcard);

        // The shared user info is updated as soon as the screen opens, before the face step runs.
        AppApplication.instance.getUserInfo().setName(name);
        AppApplication.instance.getUserInfo().setIdCard(idcard);

        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fromSwitch is relayed unchanged and defaults to false when the incoming intent
                // lacks it.
                startActivity(new Intent(ConfirmNameActivity.this, PreviewFaceActivity.class)
                        .putExtra("info", idCardBean)
                        .putExtra("list", imagePathList)
                        .putExtra("fromSwitch", getIntent().getBooleanExtra("fromSwitch", false)));//操作进入人脸识别
            }
        });
    }
}
