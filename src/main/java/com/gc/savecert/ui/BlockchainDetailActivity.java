/*
 * Shows the blockchain record for one unit. initViewsAndEvents reads "unitGuid" from the launching
 * intent, binds the text views and the back button, then calls initData. initData requests
 * ConfigUtil.getBlockInfo with that guid. On success the response's data string is parsed with
 * fastjson into a BlockChainBean, and showBlockChainInfo copies its fields into the views. A
 * failed request, or a response not marked successful, shows an error toast instead. The views
 * must be bound before initData runs, because its callback writes into them.
 */
package com.gc.savecert.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.BlockChainBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.lzy.okgo.model.HttpParams;

import es.dmoral.toasty.Toasty;

/**
 * @desc 区块链信息
 */
public class BlockchainDetailActivity extends BaseActivity {

    /**
     * Labels filled by showBlockChainInfo; the bean fields do not always match the names, e.g.
     * area_dataHash shows the block hash and area_type shows the upload block date.
     */
    private TextView area_high, area_appname, area_upLinkDate, uploadfile_name, area_type,
            area_transactionHash, area_dataHash , area_fileHash;
    private TextView upload_file;
    private String unitGuid;

    private HttpAction httpAction;


    private void initData() {

        HttpParams params = new HttpParams();
        params.put("unitGuid", unitGuid, new boolean[0]);
        // Builds a fresh HttpAction bound to this activity for this single request; unitGuid is
        // sent as-is, so it is null when the intent carried no "unitGuid" extra.
        new HttpAction(this).getFrom(true, "", ConfigUtil.getBlockInfo, params, new OnRequestListener<BaseResponseBean>() {


            @Override
            public void requestFailed(int responseCode, String message) {
                Toasty.error(BlockchainDetailActivity.this, message).show();

            }

            @Override
            public void requestSuccess(BaseResponseBean response) {

                // A null response is dropped silently, with no toast and no view update.
                if (response == null) {
                    return;
                }

                if (response.isSuccess()) {

                    // The data payload is a JSON string; a null parse result is filtered out in
                    // showBlockChainInfo.
                    BlockChainBean blockChainBean = JSON.parseObject(response.getData(), BlockChainBean.class);
                    showBlockChainInfo(blockChainBean);


                } else {
                    // Falls back to a fixed message when the server sends an empty or null
                    // message.
                    String msg = TextUtils.isEmpty(response.getMessage()) ? "获取区块链信息出错" : response.getMessage();
                    Toasty.error(BlockchainDetailActivity.this, msg).show();
                }
            }

            @Override
            public void requestFinish() {

            }
        });


    }


    private void showBlockChainInfo(BlockChainBean blockChainBean) {

        // Leaves the labels untouched when there is no bean to show.
        if (blockChainBean == null) {
            return;
        }


        area_transactionHash.setText(blockChainBean.getTradeHash());
        area_dataHash.setText(blockChainBean.getBlockHash());
        area_fileHash.setText(blockChainBean.getFileHash());
        area_high.setText(blockChainBean.getHeight());
        area_appname.setText(blockChainBean.getApply());
        area_upLinkDate.setText(blockChainBean.getCreateDate());
        uploadfile_name.setText(blockChainBean.getName());
        area_type.setText(blockChainBean.getUploadBlockDate());

    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_detail_block_chain;
    }

    @Override
    protected void initViewsAndEvents() {
        // Must be read before initData is called below, since the request parameter is taken from
        // this field.
        this.unitGuid = getIntent().getStringExtra("unitGuid");
        area_transactionHash = (TextView) findViewById(R.id.area_transactionHash);
        area_dataHash = (TextView) findViewById(R.id.area_dataHash);
        area_fileHash = (TextView) findViewById(R.id.area_fileHash);
        area_high = (TextView) findViewById(R.id.area_high);
        area_appname = (TextView) findViewById(R.id.area_appname);
        area_upLinkDate = (TextView) findViewById(R.id.area_upLinkDate);



        area_type = (TextView) findViewById(R.id.area_type);
        // The file name label uses the id tv_filename, unlike the other area_ ids.
        uploadfile_name = (TextView) findViewById(R.id.tv_filename);


        findViewById(R.id.titleLeftBack).setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View view) {
                finish();
            }
        });
        // Runs last so that every label the success callback writes to is already bound.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
