/*
 * Shows the blockchain records for the unitGuid passed in the starting intent. Records are fetched
 * through HttpAction from ConfigUtil.listBlockInfo, and each JSON element is parsed into a
 * BlockChainBean for the adapter. An empty result switches to the no-data layout. Pull-to-refresh
 * repeats the same request, and tapping an item opens BlockchainDetailActivity with that item's
 * own unitGuid.
 */
package com.gc.savecert.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.adapter.BlockChainAdapter;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.BlockChainBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.lzy.okgo.model.HttpParams;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class BlockchainActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private BlockChainAdapter blockChainAdapter;
    /**
     * Set true when a pull starts; both success and failure set it back to false along with the
     * spinner.
     */
    protected boolean isRefreshing = false;

    private RelativeLayout lnlNoData;                 // 暂无订单
    private SwipeRefreshLayout refreshLayout;

    private String unitGuid;
    private ArrayList<BlockChainBean> blockChainBeans = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_block_chain;
    }

    @Override
    protected void initViewsAndEvents() {
        // Read once here; initial loads and refreshes all query this same value.
        unitGuid = getIntent().getStringExtra("unitGuid");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        lnlNoData = (RelativeLayout) findViewById(R.id.no_order_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        blockChainAdapter = new BlockChainAdapter(this);
        recyclerView.setAdapter(blockChainAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Finishes directly on the back view from this screen's layout.
        findViewById(R.id.titleLeftBack).setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                finish();
            }
        });
        // The refresh listener is installed before the first load, so a pull during that load
        // issues another request.
        initRefreshLayout();
        initData();
        // Uses the tapped bean's own unitGuid, which shadows the screen's field, and skips null
        // entries.
        blockChainAdapter.setOnItemClickListener(position -> {
            if (blockChainBeans.get(position) != null) {
                String unitGuid = blockChainBeans.get(position).getUnitGuid();
                Intent intent = new Intent(BlockchainActivity.this, BlockchainDetailActivity.class);
                intent.putExtra("unitGuid", unitGuid);
                startActivity(intent);
            }
        });
    }


    private void initData() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("unitGuid", unitGuid);
        HttpAction requestAction = new HttpAction(this);
        requestAction.getFrom(true, "", ConfigUtil.listBlockInfo, httpParams, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int code, String message) {
                // Stops the spinner and shows the server message as an error toast.
                isRefreshing = false;
                refreshLayout.setRefreshing(false);
                Toasty.error(BlockchainActivity.this, message).show();
            }

            @Override
            public void requestFinish() {
            }

            @Override
            public void requestSuccess(BaseResponseBean responseBean) {
                isRefreshing = false;
                refreshLayout.setRefreshing(false);
                // A null response only stops the spinner and leaves the list unchanged.
                if (responseBean == null) {
                    return;
                }
                if (responseBean.isSuccess()) {
                    JSONArray parseArray = JSON.parseArray(responseBean.getData());
                    // A null or empty array clears the data and swaps the list for the no-data
                    // layout.
                    if (parseArray == null || parseArray.size() == 0) {
                        blockChainBeans.clear();
                        lnlNoData.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        return;
                    }
                    if (parseArray.size() == 0) {
                        return;
                    }

                    // Clearing before refilling makes a refresh replace the list instead of
                    // appending to it.
                    blockChainBeans.clear();
                    for (int i = 0; i < parseArray.size(); i++) {
                        // Each element is turned back into JSON text and then parsed into a
                        // BlockChainBean.
                        BlockChainBean blockChainBean = JSON.parseObject(parseArray.getJSONObject(i).toString(), BlockChainBean.class);
                        blockChainBeans.add(blockChainBean);
                    }

                    blockChainAdapter.setBeanList(blockChainBeans);
                    blockChainAdapter.notifyDataSetChanged();
                } else {
                    // Shows the server's message, or a default error text when that message is
                    // empty.
                    Toasty.error(BlockchainActivity.this, TextUtils.isEmpty(responseBean.getMessage()) ? "获取区块链信息出错" : responseBean.getMessage()).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initRefreshLayout() {
        // Only the spinner colour is set; the refresh listener below reruns the request.
        refreshLayout.setColorSchemeColors(Color.parseColor("#999999")); //改变加载显示的颜色
        //设置下拉刷新时的操作
        refreshLayout.setOnRefreshListener(() -> refreshData());

    }

    /**
     * Marks the refresh as running, then repeats the initial request, which replaces the list on
     * success.
     */
    private void refreshData() {
        isRefreshing = true;
        initData();
    }


}
