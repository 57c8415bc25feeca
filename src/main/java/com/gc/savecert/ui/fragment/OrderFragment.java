/*
 * Shows the signed-in user's evidence orders as a paged, filterable list, and lets the user select
 * orders to request a notarial certificate or download evidence reports. Filters come from the
 * search box, the evidence-type dialog and the start and end time pickers. Each filter change or
 * refresh calls loadOrder, which posts a JSON query. On success it fills deviceInfoList, then
 * posts handler message 1, which rebinds the adapter with the list and fresh database rows.
 * Scrolling to the bottom asks for the next page. Row taps in selection mode go through
 * checkStatusClick or checkExportCertificateReport, which keep selectOrderList and each row's
 * checked flag in step; the export button then acts on the checked rows according to flag.
 */
package com.gc.savecert.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.AppApplication;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.adapter.OrderDetaileAdapter;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.OrderItemBean;
import com.gc.savecert.database.SQLiteDatabaseHelper;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.ui.HomeActivity;
import com.gc.savecert.ui.InvalidOrderActivity;
import com.gc.savecert.ui.NotarialCertificateActivity;
import com.gc.savecert.ui.OrderDetailActivity;
import com.gc.savecert.utils.DownLoadUtil;
import com.gc.savecert.utils.Log2FileUtils;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.PopwindowUtil;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.TimePickUtil;
import com.gc.savecert.utils.TimeUtil;
import com.lzy.okgo.model.HttpParams;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

/*
  订单列表
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener, OrderDetaileAdapter.OrderEleBookOnclickListener, OrderDetaileAdapter.CheckStatusOnclickListener {
    private static final String TAG = "OrderFragment";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecycleViewOrder;
    private TextView mBtnInvalidOrder;
    private TextView mBtnReset;
    private TextView mBtnSelectTime;
    private TextView mBtnSelectEndTime;
    private TextView mBtnSelectType;
    private TextView tvSelect;
    private TextView tvExport;
    private HttpAction httpAction;
    /**
     * Backing list handed to the adapter; it keeps the same instance throughout. A first-page load
     * clears it, and later pages append to it.
     */
    private ArrayList<OrderItemBean> deviceInfoList;
    /**
     * Snapshot taken by getAdapterLastDatas; loadOrder matches new rows against it by unitGuid to
     * restore their checked state, unless the call passes the cancel flag.
     */
    private List<OrderItemBean> lastList;
    private OrderDetaileAdapter orderDetaileAdapter;
    private RelativeLayout relativeLayoutNoOrder;
    private EditText mEditTextOrderNumberSearch;
    private Button mBtnSearch;
    private ImageView mImageViewOrderSearchCancel;
    private int lastVisibleItem;
    LinearLayoutManager managerd;
    protected boolean isRefreshing = false;
    protected boolean isLoadMore = false;
    /**
     * Page size sent as pageSize; it is also the divisor used to decide whether another page can
     * exist and which page comes next.
     */
    private int limit = 30;
    /**
     * Last page that returned at least one row; loadOrder only updates it when the response
     * carries data.
     */
    private int currentPage = 1;
    private TimePickUtil timePickUtil;
    /**
     * Filter values of the last successful load, reused by scroll paging and by the pickers;
     * loadOrder commits them only in its success callback.
     */
    private int selecttype = 0;
    private int orderTypes = 1;
    private String TimeChoose = "", TimeChooseEnd = "";
    //取证方式的选项
    private List<String> typeList;
    private SQLiteDatabaseHelper dbHelper = null;
    /**
     * Rows loaded so far, computed as (currentPage - 1) * limit + rows in the last page; for
     * example, a second page with 30 rows gives 30 + 30 = 60.
     */
    private int pageSizes = 0;
    private TextView btnSelect;
    //判断选择模式是否为聚焦状态
    private boolean btnSelectIsFocus = false;
    //判断当前是否在选择状态
    private boolean isChoosing = false;
    //选择模式下选中的订单列表
    private List<OrderItemBean> selectOrderList;
    //导出公证书-做跳转：1  存证报告-跳转：2
    private int flag = 1;
    //标示正在加载页面，防止重复请求
    public static boolean isLoadingOrderData = false;

    /**
     * Reads and writes the static in-flight flag, so the value is shared with every other instance
     * of this fragment.
     */
    public boolean isLoadingOrderData() {
        return isLoadingOrderData;
    }

    public void setLoadingOrderData(boolean mIsLoading) {
        isLoadingOrderData = mIsLoading;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The null check covers a message that arrives before initdata has built the adapter.
            if (msg.what == 1 && orderDetaileAdapter != null) {
                orderDetaileAdapter.setDate(deviceInfoList, dbHelper.queryAll());
            }
        }
    };
    //上次加载更多的时间
    long refreshTime = 0;
    //选择取证方式  -1 全部  1拍照 2录像 3录屏 4录音 5本地文件 6远程桌面取证
    int choose_type = -1;
    /**
     * Total row count reported by the server in pagination.total; paging stops once pageSizes
     * reaches it.
     */
    int totalSize = 0;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initViewsAndEvents(View savedInstanceState, Bundle savedInstanceStateTJ) {
        // The HTTP helper is built from the application context, so it does not hold this
        // fragment's activity.
        httpAction = new HttpAction().getInstance((mActivity.getApplicationContext()));
        mSwipeRefreshLayout = savedInstanceState.findViewById(R.id.swipeRefreshLayout);
        tvExport = savedInstanceState.findViewById(R.id.tv_export);
        mBtnSelectTime = savedInstanceState.findViewById(R.id.selectTime);
        mBtnSelectEndTime = savedInstanceState.findViewById(R.id.selectEndTime);
        mBtnSelectType = savedInstanceState.findViewById(R.id.selectType);
        mBtnInvalidOrder = savedInstanceState.findViewById(R.id.invalidOrder);
        mBtnReset = savedInstanceState.findViewById(R.id.reset);
        mRecycleViewOrder = savedInstanceState.findViewById(R.id.orderRecycler);
        relativeLayoutNoOrder = savedInstanceState.findViewById(R.id.no_order_layout);
        mEditTextOrderNumberSearch = savedInstanceState.findViewById(R.id.order_number_search);
        mBtnSearch = savedInstanceState.findViewById(R.id.search);
        mImageViewOrderSearchCancel = savedInstanceState.findViewById(R.id.order_search_cancel);
        tvSelect = savedInstanceState.findViewById(R.id.tv_choose);
        btnSelect = savedInstanceState.findViewById(R.id.btn_out_elbook);
        mBtnSelectTime.setOnClickListener(this);
        mBtnSelectType.setOnClickListener(this);
        mBtnSelectEndTime.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);
        mBtnInvalidOrder.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);

        btnSelect.setOnClickListener(this);
        tvExport.setOnClickListener(this);
        // The order of this list matters: the type dialog returns a 0-based index, and the onClick
        // handler adds 1 to it to get the type code, so index 0 becomes code 1, the first entry
        // here.
        typeList = new ArrayList<>();
        typeList.add(getString(R.string.take_photo));
        typeList.add(getString(R.string.video));
        typeList.add(getString(R.string.screen));
        typeList.add(getString(R.string.sound));
        typeList.add(getString(R.string.pcFile));
        typeList.add(getString(R.string.remoteFile));
        // The helper must exist before initdata runs, because the adapter is built with
        // dbHelper.queryAll().
        if (dbHelper == null) {
            dbHelper = new SQLiteDatabaseHelper(getActivity());
        }

        // Called only after every view lookup above, since it attaches the layout manager and
        // adapter to mRecycleViewOrder.
        initdata();

        // 给recyclerView设置滑动监听事件
        mRecycleViewOrder.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The bottom is reached when the first visible position plus the visible child
                // count covers the item count; for example, first 25 + 6 visible >= 30 items.
                int visibleItemCount = managerd.getChildCount();
                int totalItemCount = managerd.getItemCount();
                // 滑到底部时加载下一页
                if ((visibleItemCount + managerd.findFirstVisibleItemPosition()) >= totalItemCount) {
                    //pageSize%limit==0代表后面可能还有数据
                    if (pageSizes % limit == 0 && totalSize > pageSizes) {
                        // Worked case: with limit 30, pageSizes 60 and totalSize 75, 60 % 30 == 0
                        // and 75 > 60, so page 60 / 30 + 1 = 3 is requested. If pageSizes were 45,
                        // the modulo test fails and nothing is loaded.
                        int page = pageSizes / limit + 1;
                        if ((System.currentTimeMillis() - refreshTime) > 1000) {
                            refreshTime = System.currentTimeMillis();
                            // Paging reuses the committed filters, so the next page matches the
                            // query that produced the rows already shown.
                            loadOrder(true, page, selecttype, orderTypes, TimeChoose, TimeChooseEnd);
                        }
                    }
                }
            }
        });
        mEditTextOrderNumberSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the clear icon only while the search box has text; typing does not start a
                // search by itself.
                if (charSequence.toString().isEmpty()) {
                    mImageViewOrderSearchCancel.setVisibility(View.GONE);
                } else {
                    mImageViewOrderSearchCancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mImageViewOrderSearchCancel.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View view) {
                // Clearing the text only empties the box; the next load then sends an empty
                // certificateNo.
                mEditTextOrderNumberSearch.setText("");
            }
        });
        tvSelect.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh keeps the chosen evidence type (-1, meaning all, is sent as 0,
                // meaning no type filter) but drops both time filters and starts again at page 1.
                loadOrder(true, 1, getChoose_type() == -1 ? 0 : getChoose_type(), 1, "", "");
            }
        });
    }

    @Override
    public void lazyInit(View rootView, Bundle savedInstanceState) {
    }

    /**
     * May run more than once; the adapter and list are created only the first time, while the
     * snapshot, the selection and the layout manager are rebuilt on every call.
     */
    public void initdata() {
        if (deviceInfoList == null) {
            deviceInfoList = new ArrayList<>();
        }
        if (orderDetaileAdapter == null) {
            orderDetaileAdapter = new OrderDetaileAdapter(mActivity, deviceInfoList, dbHelper.queryAll());
        }
        lastList = new ArrayList<>();
        selectOrderList = new ArrayList<>();
        managerd = new LinearLayoutManager(mActivity);
        managerd.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleViewOrder.setLayoutManager(managerd);
        mRecycleViewOrder.setAdapter(orderDetaileAdapter);
        orderDetaileAdapter.setOrderEleBookOnclickListener(this);
        orderDetaileAdapter.setCheckStatusOnclickListener(this);
        getUserVisibleHint();
    }

    /**
     * The optional trailing boolean is a cancel flag. When it is true, rows loaded by this call
     * are not re-checked from lastList, so a cancelled selection does not reappear.
     */
    public void loadOrder(boolean showDialog, int page, int type, int ordertype, String TimeC, String TimeE, boolean... m) {
        // The flag is static, so it is shared by every instance of this fragment. While one
        // request is in flight, any other call returns at once without queuing, so a filter change
        // made during a load is dropped. All three callbacks below clear the flag, as does the return
        // before the views exist.
        if (isLoadingOrderData) return;
        isLoadingOrderData = true;

        // The pickers append ":00" to the button labels, so text read back from those labels has
        // it removed before it is used as a filter; empty input passes through unchanged.
        String isTimeChoose = TextUtils.isEmpty(TimeC) ? TimeC : (TimeC.contains(":00") ? TimeC.replace(":00", "") : TimeC);
        String isEndTime = TextUtils.isEmpty(TimeE) ? TimeE : (TimeE.contains(":00") ? TimeE.replace(":00", "") : TimeE);

        // A missing varargs array or an empty one counts as false.
        boolean isCancel = (m != null && m.length > 0) ? m[0] : false;
        JSONObject params = new JSONObject();

        try {
            // The search text is read at request time, so every load, paging included, filters by
            // whatever the box holds now.
            params.put("certificateNo", mEditTextOrderNumberSearch.getText().toString());
        } catch (Exception e) {
            params.put("certificateNo", "");
        }

        // Type 0 means no type filter, so certificateType is left out of the query.
        if (type != 0) {
            params.put("certificateType", type);
        }

        //显示当前的取证方式
        if (mBtnSelectType == null) {
            isLoadingOrderData = false;
            return;
        }
        // The label follows the same type codes as choose_type, and any other code shows the
        // generic placeholder.
        if (type == 1) {
            mBtnSelectType.setText("拍照");
        } else if (type == 2) {
            mBtnSelectType.setText("录像");
        } else if (type == 3) {
            mBtnSelectType.setText("录屏");
        } else if (type == 4) {
            mBtnSelectType.setText("录音");
        } else if (type == 5) {
            mBtnSelectType.setText("本地文件上传");
        } else if (type == 6) {
            mBtnSelectType.setText("远程桌面取证");
        } else {
            mBtnSelectType.setText("取证方式");
        }

        // The placeholder label text counts as no filter: nothing is sent, and the button is reset
        // to show the placeholder.
        if (!TextUtils.isEmpty(isTimeChoose) && !isTimeChoose.equals("开始时间")) {
            params.put("createTime", isTimeChoose);
        } else {
            mBtnSelectTime.setText("开始时间");
        }
        if (!TextUtils.isEmpty(isEndTime) && !isEndTime.equals("结束时间")) {
            params.put("endTime", isEndTime);
        } else {
            mBtnSelectEndTime.setText("结束时间");
        }
        // Page size and page number are sent as strings, while orderStatus is fixed at 1 and
        // userType comes from saved preferences.
        params.put("pageSize", "" + limit);
        params.put("currentPage", "" + page);

        params.put("orderStatus", 1);
        params.put("userType", SPMgr.getInstance(mActivity).getIntElement("userType"));
        String msg = (page == 1) ? "正在查找订单" : "正在加载";
        // Effectively-final copies are made for the anonymous callback below, which cannot capture
        // the reassigned locals.
        boolean isCancelBoolean = isCancel;
        String finalIsTimeChoose = isTimeChoose;
        String finalEndTime = isEndTime;
        httpAction.post(showDialog, msg, ConfigUtil.SelectOrder, params.toJSONString(), new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int statusCode, String reasonPhrase) {
                ((HomeActivity) mActivity).hideProgress();
                // On failure the empty-state view appears only if nothing has been loaded yet, so
                // a failed next-page request leaves the shown rows in place.
                isLoadingOrderData = false;
                if (deviceInfoList == null || deviceInfoList.size() == 0) {
                    relativeLayoutNoOrder.setVisibility(View.VISIBLE);
                    mRecycleViewOrder.setVisibility(View.GONE);
                }
            }

            @Override
            public void requestFinish() {
                // Also clears the flag, so a finish callback without success or failure still
                // unblocks later loads.
                isLoadingOrderData = false;
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void requestSuccess(BaseResponseBean data) {
                ((HomeActivity) mActivity).hideProgress();
                isLoadingOrderData = false;
                // The filters are committed only here, so a failed request leaves the previous
                // filters for paging and the pickers.
                selecttype = type;
                orderTypes = ordertype;
                TimeChoose = finalIsTimeChoose;
                TimeChooseEnd = finalEndTime;
                // Stops a HomeActivity timer once a response arrives; the instanceof guard covers
                // a host of another type.
                if (mActivity instanceof HomeActivity) {
                    ((HomeActivity) mActivity).cancelTimer();
                }
                String n = data.getData();
                Log.i(TAG, "getNotaryList success");
                try {
                    // The payload is expected to hold a "result" array and a "pagination" object
                    // with "total"; a parse error drops into the catch below, which only logs it.
                    JSONObject jsondta_ = JSON.parseObject(n);
                    JSONArray json_array = JSON.parseArray(jsondta_.getJSONArray("result").toJSONString());
                    relativeLayoutNoOrder.setVisibility(View.GONE);
                    mRecycleViewOrder.setVisibility(View.VISIBLE);
                    if (json_array == null || json_array.size() == 0) {
                        //后续页没有数据时不做处理
                        if (page != 1) {
                            return;
                        }
                        deviceInfoList.clear(); //首先清空deviceInfoList
                        relativeLayoutNoOrder.setVisibility(View.VISIBLE);
                        mRecycleViewOrder.setVisibility(View.GONE);
                        pageSizes = (currentPage - 1) * limit + json_array.size();
                        mSwipeRefreshLayout.setRefreshing(false);
                        mHandler.sendEmptyMessage(1);
                        return;
                    }
                    // currentPage is set before the pageSizes computation below, which depends on
                    // it.
                    currentPage = page;
                    if (page == 1) {
                        deviceInfoList.clear();
                    }
                    for (int i = 0; i < json_array.size(); i++) {
                        OrderItemBean orderItemBean;
                        orderItemBean = JSON.parseObject(json_array.getJSONObject(i).toString(), OrderItemBean.class);
                        // Each row starts unchecked, shows a checkbox if selection mode is on, and
                        // is then re-checked if a checked row in lastList has the same non-empty
                        // unitGuid.
                        orderItemBean.setChecked(false);
                        //列表如果是可以选中状态的，则新增加的数据显示选中框
                        if (isChoosing)
                            orderItemBean.setShowCheckStatus(true);
                        if (!isCancelBoolean) {
                            for (OrderItemBean item : lastList) {
                                if (item != null && !TextUtils.isEmpty(item.getUnitGuid()) && !TextUtils.isEmpty(orderItemBean.getUnitGuid()) && TextUtils.equals(item.getUnitGuid(), orderItemBean.getUnitGuid()) && item.isChecked()) {
                                    Log.e("Test", orderItemBean.getCertificateNumber() + "订单选中了orderItemBean.isChecked()" + item.isChecked());
                                    orderItemBean.setChecked(true);
                                }
                            }
                        }
                        deviceInfoList.add(orderItemBean);
                    }
                    Log.e("Test", "deviceInfoList" + deviceInfoList.size());
                    JSONObject page_data = jsondta_.getJSONObject("pagination");
                    totalSize = page_data.getIntValue("total");
                    // With page 3 returning 15 rows: (3 - 1) * 30 + 15 = 75, and 75 % 30 != 0
                    // stops further paging.
                    pageSizes = (currentPage - 1) * limit + json_array.size();
                    mSwipeRefreshLayout.setRefreshing(false);
                    // The adapter is rebound through the handler rather than directly, the same
                    // path the empty-first-page branch takes.
                    mHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                    Log2FileUtils.e(e.getMessage());
                }
            }
        });
    }

    /**
     * Makes a view unclickable for 1000 ms to absorb repeated taps; a Handler is created per call
     * on the calling thread's looper.
     */
    public void disabledView(final View v) {
        v.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 1000);
    }


    @Override
    public void onClick(View v) {
        // Every click first blocks repeat taps on the clicked view, hides the keyboard and takes
        // focus off the search box.
        disabledView(v);
        hideSoftInput(mBtnReset);
        mEditTextOrderNumberSearch.clearFocus();
        switch (v.getId()) {
            // Entering selection mode shows a checkbox on every row and disables the export-type
            // toggle. Leaving it clears the selection and reloads page 1 without filters; the
            // cancel flag keeps old checks from being restored.
            case R.id.tv_choose:
                if (!isChoosing) {
                    for (int i = 0; i < deviceInfoList.size(); i++) {
                        if (deviceInfoList.get(i) != null) {
                            deviceInfoList.get(i).setShowCheckStatus(true);
                            orderDetaileAdapter.notifyDataSetChanged();
                        }
                    }
                    if (selectOrderList.size() > 0) {
                        // The export button shows blue only if something is already selected.
                        tvExport.setBackgroundResource(R.drawable.blue_shape26);
                        btnSelectIsFocus = true;
                    } else {
                        tvExport.setBackgroundResource(R.drawable.gray_shape26);
                        btnSelectIsFocus = false;
                    }
                    //是否禁用出公证书 true:可用  false 不可用
                    btnSelect.setBackgroundResource(R.drawable.gray_shape26);
                    btnSelect.setClickable(false);
                    tvSelect.setText("取消选择");
                    isChoosing = true;
                    tvExport.setVisibility(View.VISIBLE);
                } else {
                    //是否禁用出公证书 true:可用  false 不可用
                    btnSelect.setBackgroundResource(R.drawable.gray_shape26);
                    btnSelect.setClickable(false);
                    tvSelect.setText("选择");
                    clearSelection();
                    orderDetaileAdapter.setFlag(flag);
                    loadOrder(true, 1, 0, 1, "", "", true);
                }
                break;
            case R.id.btn_out_elbook:
                //切换导出类型：出公证书 / 存证报告
                if (flag == 1) {
                    btnSelect.setText("存证报告");
                    flag = 2;
                } else {
                    btnSelect.setText("出公证书");
                    flag = 1;
                }
                orderDetaileAdapter.setFlag(flag);
                break;
            case R.id.tv_export:
                // The export action runs only when at least one order is selected; flag picks
                // which of the two export paths is used.
                if (selectOrderList != null && selectOrderList.size() != 0) {
                    if (flag == 1) {
                        //点击导出公证书
                        exportNotarizationBook();
                    } else {
                        //点击导出存证报告
                        downloadCertificateReport();
                    }
                } else {
                    Toasty.info(getActivity(), "请先选择订单").show();
                }
                break;
            case R.id.invalidOrder:
                Intent intent = new Intent(mActivity, InvalidOrderActivity.class);
                mActivity.startActivity(intent);
                break;
            // When a real end time is already shown, the new start must come strictly before it or
            // the pick is rejected with an error toast; otherwise it is accepted as is. The label
            // gets ":00" appended, and loadOrder strips it again.
            case R.id.selectTime:
                timePickUtil = new TimePickUtil(mActivity);
                timePickUtil.initTimePickerDialog("", false);
                timePickUtil.setTimeListener(new TimePickUtil.TimeListener() {
                    @Override
                    public void setTime(String time) {
                        if (
                                !TextUtils.isEmpty(time) &&
                                        !TextUtils.isEmpty(mBtnSelectEndTime.getText().toString()) &&
                                        !mBtnSelectEndTime.getText().toString().equals("结束时间")
                        ) {
                            long start_time = TimePickUtil.getTime(time);
                            long end_time = TimePickUtil.getTime(mBtnSelectEndTime.getText().toString().replace(":00", ""));
                            if (end_time - start_time > 0) {
                                mBtnSelectTime.setText(time + ":00");
                                // The end label is passed with its ":00" suffix; loadOrder strips
                                // it before it is used as a filter.
                                loadOrder(true, 1, selecttype, orderTypes, time, mBtnSelectEndTime.getText().toString());
                                Log.d(TAG, "start:" + time + "  end:" + mBtnSelectEndTime.getText().toString());
                            } else {
                                Toasty.error(mActivity, "结束时间必须在开始时间之后").show();
                            }
                        } else {
                            mBtnSelectTime.setText(time + ":00");
                            loadOrder(true, 1, selecttype, orderTypes, time, mBtnSelectEndTime.getText().toString());
                        }
                    }
                });
                timePickUtil.showDialog();
                break;
            case R.id.selectEndTime:
                timePickUtil = new TimePickUtil(mActivity);
                timePickUtil.initTimePickerDialog("", false);
                timePickUtil.setTimeListener(new TimePickUtil.TimeListener() {
                    @Override
                    public void setTime(String time) {
                        // The same rule as the start picker, reversed: the new end must fall
                        // strictly after the start label already shown.
                        if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(mBtnSelectTime.getText().toString()) && !mBtnSelectTime.getText().toString().equals("开始时间")) {
                            long start_time = TimePickUtil.getTime(mBtnSelectTime.getText().toString().replace(":00", ""));
                            long end_time = TimePickUtil.getTime(time);
                            if (end_time - start_time > 0) {
                                mBtnSelectEndTime.setText(time + ":00");
                                loadOrder(true, 1, selecttype, orderTypes, mBtnSelectTime.getText().toString(), time);
                                Log.d(TAG, "start:" + time + "  end:" + mBtnSelectEndTime.getText().toString());
                            } else {
                                Toasty.error(mActivity, "结束时间必须在开始时间之后").show();
                            }
                        } else {
                            mBtnSelectEndTime.setText(time + ":00");
                            loadOrder(true, 1, selecttype, orderTypes, mBtnSelectTime.getText().toString(), time);
                        }
                    }
                });
                timePickUtil.showDialog();
                break;
            case R.id.search:
                // Passes the labels as they are; placeholder labels are treated as no filter
                // inside loadOrder.
                loadOrder(true, 1, selecttype, orderTypes, mBtnSelectTime.getText().toString(), mBtnSelectEndTime.getText().toString());
                break;
            case R.id.selectType:
                //选择不同的类型的上传
                timePickUtil = new TimePickUtil(getActivity());
                timePickUtil.setItemClickListener(new TimePickUtil.ItemListener() {
                    @Override
                    public void setItem(String name, int type) {
                        mBtnSelectType.setText(name);
                        // Converts the dialog's 0-based index to the type code; for example, index
                        // 3 gives code 4, the fourth entry in typeList.
                        choose_type = type + 1;
                        loadOrder(true, 1, type + 1, orderTypes, mBtnSelectTime.getText().toString(), mBtnSelectEndTime.getText().toString());
                    }
                });
                timePickUtil.showSelectDialog(typeList, "请选择取证方式", 0);
                break;
            case R.id.reset:
                //初始化
                mBtnSelectTime.setText(getString(R.string.start_time));
                mBtnSelectType.setText(getString(R.string.type));
                mBtnSelectEndTime.setText(getString(R.string.end_time));
                choose_type = -1;
                mEditTextOrderNumberSearch.setText("");
                loadOrder(true, 1, 0, 1, "", "");
                break;
            default:
                break;
        }
    }

    /**
     * 直接导出存证报告
     */
    private void downloadCertificateReport() {
        if (mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).showProgress("");
        }
        String unitGuids = "";

        try {
            for (OrderItemBean orderItemBean : deviceInfoList) {
                if (orderItemBean != null && !TextUtils.isEmpty(orderItemBean.getUnitGuid()) && orderItemBean.isChecked()) {
                    // A guid already present in the joined string is not added again, so a row
                    // that appears twice is sent once.
                    if (!unitGuids.contains(orderItemBean.getUnitGuid())) {
                        unitGuids = unitGuids.concat(orderItemBean.getUnitGuid() + ",");
                        Log.e("Test", "导出存证报告==" + unitGuids);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no checked rows, the progress dialog opened above is closed again before the toast.
        if (unitGuids.isEmpty()) {
            ((HomeActivity) mActivity).hideProgress();
            Toasty.info(getActivity(), "请先选择订单").show();
            return;
        }
        HttpParams params = new HttpParams();
        params.put("unitGuids", unitGuids.substring(0, unitGuids.length() - 1));
        httpAction.getFrom(false, "", ConfigUtil.getCertificateReports, params, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int statusCode, String reasonPhrase) {
                ((HomeActivity) mActivity).hideProgress();
                Toasty.error(getActivity(), TextUtils.isEmpty(reasonPhrase) ? "获取存证报告下载链接失败" : reasonPhrase).show();
            }

            @Override
            public void requestSuccess(BaseResponseBean data) {
                // A successful reply gives a file path and size that DownLoadUtil downloads
                // through its own dialog. On completion the selection is cleared, the export type
                // returns to the certificate mode, and page 1 is reloaded.
                if (data != null && data.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(data.getData());
                    String filePath = jsonObject.getString("filePath");
                    long fileSize = jsonObject.getLong("fileSize");
                    Log.e("Test", "存证报告下载地址==" + filePath + "," + fileSize);
                    DownLoadUtil downloadUtil = new DownLoadUtil(mActivity, filePath, fileSize, mHandler, new DownLoadUtil.DownCompleteListener() {
                        @Override
                        public void success() {
                            //完成下载得刷新列表，刷新导出状态。
                            clearSelection();
                            setExportTitle();
                            loadOrder(true, 1, 0, 1, "", "");
                        }

                        @Override
                        public void fail() {
                            ((HomeActivity) mActivity).hideProgress();
                        }
                    });
                    downloadUtil.initDownLoadDialog();
                    downloadUtil.showDownLoadDialog();
                } else {
                    ((HomeActivity) mActivity).hideProgress();
                    Toasty.error(getActivity(), data == null || TextUtils.isEmpty(data.getMessage()) ? "获取存证报告下载链接失败" : data.getMessage()).show();
                }
                /**设置颜色*/
                tvExport.setBackgroundResource(R.drawable.gray_shape26);
            }

            @Override
            public void requestFinish() {

            }
        });
    }

    /**
     * Collects distinct unitGuids and certificate numbers from checked rows. A confirmation popup
     * lists the certificate numbers, and only confirming sends the request.
     */
    private void exportNotarizationBook() {
        if (mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).showProgress("");
        }
        List<String> selectOrders = new ArrayList<>();
        List<String> certificateNumbers = new ArrayList<>();
        String userName = "";
        for (OrderItemBean item : deviceInfoList) {
            if (item != null && !TextUtils.isEmpty(item.getUnitGuid()) && item.isChecked()) {
                if (!selectOrders.contains(item.getUnitGuid())) {
                    selectOrders.add(item.getUnitGuid());
                    Log.e("Test", "出公证书集合" + item.getUnitGuid());
                }
                if (!certificateNumbers.contains(item.getCertificateNumber())) {
                    Log.e("Test", "出公证书单号集合" + item.getCertificateNumber());
                    certificateNumbers.add(item.getCertificateNumber());
                }
                // The contact shown in the popup comes from the last checked row: the office phone
                // when the row has no notary public id, otherwise the notary public's phone.
                if (TextUtils.isEmpty(item.getNotaryPublicId())) {
                    userName = item.getNotaryOfficePhoneNumber();
                } else {
                    userName = item.getNotaryPublicPhoneNumber();
                }
            }
        }
        PopwindowUtil.showGridRecyclePop(getActivity(), certificateNumbers, userName, new PopwindowUtil.ConfirmClickInterface() {
            @Override
            public void onConfirm() {
                JSONObject params = new JSONObject();
                params.put("idList", selectOrders);
                // Users whose institution type is 1 are sent as userType 3; everyone else uses the
                // saved userType.
                if (AppApplication.instance.getUserInfo().getInstitutionType() == 1) {
                    params.put("userType", 3);
                } else {
                    params.put("userType", SPMgr.getInstance(mActivity).getIntElement("userType"));
                }
                httpAction.post(false, "", ConfigUtil.outNotarizationBookApp, params.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                    @Override
                    public void requestFailed(int statusCode, String reasonPhrase) {
                        Toasty.error(getActivity(), reasonPhrase).show();
                        ((HomeActivity) mActivity).hideProgress();
                    }

                    @Override
                    public void requestFinish() {

                    }

                    @Override
                    public void requestSuccess(BaseResponseBean data) {
                        ((HomeActivity) mActivity).hideProgress();
                        // The selection is cleared on any successful HTTP reply, but the list is
                        // reloaded only when the server reports success.
                        clearSelection();
                        if (data != null && data.isSuccess()) {
                            Toasty.info(getActivity(), "提交成功").show();
                            loadOrder(true, 1, 0, 1, "", "");
                        } else {
                            Toasty.error(getActivity(), TextUtils.isEmpty(data.getMessage()) ? "提交失败" : data.getMessage()).show();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                // Cancelling also clears the selection and reloads with the cancel flag, so the
                // rows come back unchecked.
                clearSelection();
                loadOrder(true, 1, 0, 1, "", "", true);
            }
        }, 1);
    }

    /**
     * Both helpers compare by unitGuid alone and are used with anyMatch, so the same order is not
     * added to selectOrderList twice.
     */
    private static boolean isSameOrder(OrderItemBean orderItemBean, OrderItemBean item) {
        return item.getUnitGuid().equals(orderItemBean.getUnitGuid());
    }

    private static boolean isSameOrderByGuid(OrderItemBean orderItemBean, OrderItemBean item) {
        return item.getUnitGuid().equals(orderItemBean.getUnitGuid());
    }

    // 选中订单时判断是否可以生成一笔订单
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void checkStatusClick(OrderItemBean orderItemBean) {
        // Validates a tap in certificate mode. Only statuses 2, 7 and 8 qualify, and every new
        // pick is checked against the first selected order: same evidence institution (when both
        // are non-empty), same day and same notary public id.
        int orderStatus = orderItemBean.getOrderStatus();
        //只有状态为2,7，8的才可以选择
        if (orderStatus == 2 || orderStatus == 7 || orderStatus == 8) {
            // For userType 1, a recipient must already be set on the order before it can be
            // picked.
            if (SPMgr.getInstance(getActivity()).getIntElement("userType") == 1 && TextUtils.isEmpty(orderItemBean.getRecipientsId())) {
                Toasty.warning(getActivity(), "请联系公证员设置公证书收件人信息").show();
                return;
            }
            if (TextUtils.isEmpty(orderItemBean.getCertificateHash())) {
                Toasty.warning(getActivity(), "文件未上传成功，请稍后重试").show();
                return;
            }
            //判断是否同一存证机构
            if (selectOrderList.size() > 0 && (!TextUtils.isEmpty(orderItemBean.getCertificateMechanism()) && !TextUtils.isEmpty(selectOrderList.get(0).getCertificateMechanism()) && !TextUtils.equals(orderItemBean.getCertificateMechanism(), selectOrderList.get(0).getCertificateMechanism()))) {
                Toasty.warning(getActivity(), "请选择同一存证机构订单").show();
                return;
            }
            //判断是否同一天
            if (selectOrderList.size() > 0 && orderItemBean.getCreateTime() != null && !TimeUtil.isSameDay(selectOrderList.get(0).getCreateTime(), orderItemBean.getCreateTime())) {
                Toasty.warning(getActivity(), "请选择同一天的存证订单").show();
                return;
            }
            //判断是否同一公证员
            if (selectOrderList.size() > 0 && !TextUtils.equals(orderItemBean.getNotaryPublicId(), selectOrderList.get(0).getNotaryPublicId())) {
                Toasty.warning(getActivity(), "请选择同一公证员订单").show();
                return;
            }
            try {
                for (int i = 0; i < deviceInfoList.size(); i++) {
                    OrderItemBean item = deviceInfoList.get(i);
                    // Toggles every row whose unitGuid matches the tapped order, then adds it to
                    // or removes it from selectOrderList according to its new checked state.
                    if (item != null && !TextUtils.isEmpty(item.getUnitGuid()) && TextUtils.equals(item.getUnitGuid(), orderItemBean.getUnitGuid())) {
                        //将原位置的checked状态取反,就可以添加
                        deviceInfoList.get(i).setChecked(!deviceInfoList.get(i).isChecked());
                        if (deviceInfoList.get(i).isChecked()) {
                            if (!selectOrderList.stream().anyMatch(items -> isSameOrderByGuid(orderItemBean, items))) {
                                Log.e("Test", "选中列表加入了" + orderItemBean.getUnitGuid() + orderItemBean.getCertificateNumber());
                                selectOrderList.add(orderItemBean);
                            }
                        } else {
                            selectOrderList.remove(orderItemBean);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log2FileUtils.e(e.getMessage());
            }
            // The export button turns blue while at least one order is selected and grey when none
            // is.
            if (selectOrderList.size() > 0) {
                tvExport.setBackgroundResource(R.drawable.blue_shape26);
            } else {
                tvExport.setBackgroundResource(R.drawable.gray_shape26);
            }
            orderDetaileAdapter.notifyDataSetChanged();
        } else {
            Toasty.warning(getActivity(), "请选择已支付订单").show();
        }
    }

    // 直接选中订单时判断是否可以生成一笔订单
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void checkExportCertificateReport(OrderItemBean orderItemBean) {
        int orderStatus = orderItemBean.getOrderStatus();
        //状态为0、1、6的订单不可选择
        if (orderStatus != 0 && orderStatus != 1 && orderStatus != 6) {
            if (TextUtils.isEmpty(orderItemBean.getCertificateReport())) {
                Toasty.warning(getActivity(), "该笔订单还未生成存证报告").show();
                return;
            }
            try {
                for (int i = 0; i < deviceInfoList.size(); i++) {
                    OrderItemBean item = deviceInfoList.get(i);
                    if (item != null && !TextUtils.isEmpty(item.getUnitGuid()) && TextUtils.equals(item.getUnitGuid(), orderItemBean.getUnitGuid())) {
                        //将原位置的checked状态取反,就可以添加
                        deviceInfoList.get(i).setChecked(!deviceInfoList.get(i).isChecked());
                        if (deviceInfoList.get(i).isChecked()) {
                            // The size is checked before adding, so the eleventh pick is undone
                            // (its checked state reverted) and a warning is shown, capping the
                            // selection at 10.
                            if (selectOrderList.size() >= 10) {
                                deviceInfoList.get(i).setChecked(false);
                                Toasty.warning(getActivity(), "最多只能选择10条订单").show();
                                return;
                            }
                            if (!selectOrderList.stream().anyMatch(items -> isSameOrder(orderItemBean, items))) {
                                Log.e("Test", "选中列表加入了" + orderItemBean.getUnitGuid() + orderItemBean.getCertificateNumber());
                                selectOrderList.add(orderItemBean);
                            }
                        } else {
                            selectOrderList.remove(orderItemBean);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log2FileUtils.e(e.getMessage());
            }
            if (selectOrderList.size() > 0) {
                tvExport.setBackgroundResource(R.drawable.blue_shape26);
            } else {
                tvExport.setBackgroundResource(R.drawable.gray_shape26);
            }
            orderDetaileAdapter.notifyDataSetChanged();
        } else {
            Toasty.warning(getActivity(), "请选择已完成的订单").show();
        }
    }

    @Override
    public void eleBookClick(String notarialCertificateId) {
        //判断是否可以查看公证书
        HttpParams params = new HttpParams();
        params.put("unitGuid", notarialCertificateId);
        httpAction.getFrom(true, "", ConfigUtil.selectIsFinish, params, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int statusCode, String reasonPhrase) {
                Log.e(TAG, "查看是否完成电子公证书的制作报错：" + reasonPhrase);
                Toasty.error(getActivity(), reasonPhrase).show();
            }

            @Override
            public void requestSuccess(BaseResponseBean data) {
                if (data.isSuccess()) {
                    // The data string is parsed as a bare JSON boolean.
                    boolean selectIsFinish = JSON.parseObject(data.getData(), Boolean.class);
                    Log.e("Test", notarialCertificateId + "==notarialCertificateId");
                    if (selectIsFinish && !TextUtils.isEmpty(notarialCertificateId)) {
                        Intent intent = new Intent(getActivity(), NotarialCertificateActivity.class);
                        intent.putExtra("unitGuid", notarialCertificateId);
                        intent.putExtra("type", 1);
                        getActivity().startActivity(intent);
                    } else {
                        Toasty.info(getActivity(), "公证书制作中，请稍后重试").show();
                    }
                }
            }

            @Override
            public void requestFinish() {

            }
        });
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if (mHandler != null) {
            // Dropping a pending message 1 keeps the adapter from being rebound while the fragment
            // is paused.
            if (mHandler.hasMessages(1)) { //删除该消息
                mHandler.removeMessages(1);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mHandler != null) {
            // Drops any pending rebind before the fragment is torn down.
            if (mHandler.hasMessages(1)) { //删除该消息
                mHandler.removeMessages(1);
            }
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume  " + OrderDetailActivity.callback);
        if (mEditTextOrderNumberSearch != null) {
            hideSoftInput(mEditTextOrderNumberSearch);
            mEditTextOrderNumberSearch.clearFocus();
        }
        // Returning with the callback flag set consumes the flag and skips the reload, so the list
        // stays as it was. Otherwise the type filter is forgotten and page 1 is reloaded without
        // filters, with a progress dialog only while the visibility hint is true.
        if (OrderDetailActivity.callback) {
            OrderDetailActivity.callback = false;
        } else {
            boolean isload = getUserVisibleHint();
            choose_type = -1;
            loadOrder(isload, 1, 0, 1, "", "");
        }
    }

    public void getAdapterLastDatas() {
        // ArrayList.clone is shallow: the snapshot holds the same bean objects, and only the
        // list's membership is frozen at this moment.
        lastList = (List<OrderItemBean>) deviceInfoList.clone();
    }

    public int getChoose_type() {
        return choose_type;
    }

    public void setChoose_type(int choose_type) {
        this.choose_type = choose_type;
    }

    //将选择状态变回初始状态
    private void clearSelection() {
        selectOrderList.clear();
        isChoosing = false;
        tvSelect.setText("选择");
        //是否禁用出公证书 true:可用  false 不可用
        btnSelect.setBackgroundResource(R.drawable.blue_shape26);
        btnSelect.setClickable(true);
        tvExport.setVisibility(View.GONE);
        tvExport.setBackgroundResource(R.drawable.gray_shape26);
        btnSelectIsFocus = false;
    }

    /**
     * Puts the export type back to the notarial certificate mode and tells the adapter, as after a
     * finished report download.
     */
    public void setExportTitle() {
        btnSelect.setText("出公证书");
        flag = 1;
        orderDetaileAdapter.setFlag(flag);
    }

    public void setChoosing(boolean choosing) {
        isChoosing = choosing;
    }

}
