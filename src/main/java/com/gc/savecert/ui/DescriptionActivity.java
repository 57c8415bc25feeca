/*
 * Static fee-information screen that sets a title and fills descript_content with a fixed text
 * about evidence storage and charges.
 */
package com.gc.savecert.ui;

import android.widget.TextView;

import com.gc.savecert.R;

public class DescriptionActivity extends BaseActivity {
    private TextView descript;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.descript_layout;
    }

    @Override
    protected void initViewsAndEvents() {

        initTitle(1, "收费详情", "");
        descript = (TextView) findViewById(R.id.descript_content);
        // The leading spaces on each paragraph act as first-line indentation.
        descript.setText("       易存链APP充分利用智能手机的拍照、摄像、录音、录屏等基础功能帮助您随时随地实时取证，同时结合移动互联网和区块链技术实现证据快速上传保存并确保证据内容完整且不被篡改。\n" +
                "       易存链提供的证据存储服务为收费服务，收费会根据数据类型和存储年限进行计算，具体收费以实际存证订单支付时计算的金额为准。\n" +
                "      如有疑问，可以随时联系我们，我们将竭诚为您服务！咨询热线：400-000-0000.");
    }


}
