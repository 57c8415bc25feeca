/*
 * Lists the orders the server returns for orderStatus 2, five per page, with optional filters for
 * capture type, start time and end time. Every query goes through loadOrder, which builds the JSON
 * request and updates the filter labels. On success it stores the filters it used in fields,
 * rebuilds or extends deviceInfoList and posts message 1, so mHandler passes the list to the
 * adapter. Pull-to-refresh, the pickers, reset and onResume restart at page 1, and scrolling to
 * the bottom requests the next page. The time labels also act as state: their text, with a ":00"
 * suffix, is read back as the time filters.
 */
package com.gc.savecert.ui;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.adapter.OrderDetaileAdapter;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.OrderItemBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.TimePickUtil;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

/**
 * 已失效订单
 */
public class InvalidOrderActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "InvalidOrderActivity";

    private SwipeRefreshLayout swipeRefreshLayout;

    protected boolean isRefreshing = false;
    protected boolean isLoadMore = false;
    /**
     * Page size sent as pageSize; the paging arithmetic in onScrolled and requestSuccess also uses
     * the literal 5 in places, so these values are tied together.
     */
    private int limit = 5;
    /**
     * Page number of the last response that had rows; the next page to request is worked out from
     * the list size instead.
     */
    private int currentPage = 1;
    /**
     * Capture-type filter from the last successful load: 0 means no filter and 1 to 6 match the
     * labels set in loadOrder. The type picker only produces 1 to 5.
     */
    private int selecttype = 0;
    /**
     * Copied from each successful load and passed to later loads; loadOrder never puts it in the
     * request.
     */
    private int orderTypes = 1;
    private TextView selectTime, selectType, selectEndTime, invalidOrder;
    private RecyclerView orderRecycler;
    private ArrayList<OrderItemBean> deviceInfoList;
    private OrderDetaileAdapter orderDetaileAdapter;
    private RelativeLayout no_order_layout;
    private HttpAction httpAction;
    LinearLayoutManager managerd;
    private TimePickUtil timePickUtil;
    private List<String> typeList;
    /**
     * Start and end filters from the last successful load, with ":00" removed; the scroll listener
     * pages with these rather than with the label texts.
     */
    private String TimeChoose = "", TimeChooseEnd = "";
    /**
     * Timers that cancelTimer stops together before each successful response is applied.
     */
    public ArrayList<CountDownTimer> countDownTimerArrayList = new ArrayList<>();
    private LinearLayout search_layout;
    private TextView reset;
    /**
     * Runs on the main thread: message 1 pushes the current deviceInfoList into the adapter, and
     * onDestroy removes a pending one.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    if (orderDetaileAdapter != null) {
                        orderDetaileAdapter.setNewDate(deviceInfoList);
                    }
                    break;
            }
        }
    };
    private int lastVisibleItem;


    /**
     * Handles a picked end time. When a real start time is shown, the end must be strictly later,
     * or a toast rejects it and nothing reloads. Otherwise the label gets a ":00" suffix and page
     * 1 reloads, with the start label text as the start filter.
     */
    private void applyEndTime(String time) {
        if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(selectTime.getText().toString()) && !selectTime.getText().toString().equals("开始时间")) {
            long timed = TimePickUtil.getTime(time);
            // The start label holds the picked value plus ":00", so that suffix is removed before
            // parsing to match the raw picked format.
            long timeS = TimePickUtil.getTime(selectTime.getText().toString().replace(":00", ""));
            if (timed - timeS > 0) {
                selectEndTime.setText(time + ":00");
                loadOrder(true, 1, selecttype, orderTypes, selectTime.getText().toString(), time);
                Log.d(TAG, "start:" + time + "  end:" + selectEndTime.getText().toString());
            } else {
                Toasty.error(InvalidOrderActivity.this, "结束时间必须在开始时间之后").show();
            }
        } else {
            // With no start time to compare against (empty label or placeholder), any picked end
            // time is accepted.
            selectEndTime.setText(time + ":00");
            loadOrder(true, 1, selecttype, orderTypes, selectTime.getText().toString(), time);
        }
    }

    public void cancelTimer() {
        if (countDownTimerArrayList != null && countDownTimerArrayList.size() != 0) {
            for (int i = 0; i < countDownTimerArrayList.size(); i++) {
                countDownTimerArrayList.get(i).cancel();
            }
        }
    }

    /**
     * Time of the last scroll-triggered page request; it limits such requests to one per second.
     */
    long refreshTime = 0;

    /**
     * The new Handler belongs to the calling UI thread and makes the view clickable again after
     * 1000 ms.
     */
    public void disabledView(final View v) {//防止多次调用
        v.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //以下填写将要延迟之后执行的代码
                v.setClickable(true);
            }
        }, 1000);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitle(1, "已失效订单", "");
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        httpAction = new HttpAction().getInstance(getApplicationContext());
        findViewById(R.id.invalid_layout).setVisibility(View.GONE);
        selectTime = findViewById(R.id.selectTime);
        selectType = findViewById(R.id.selectType);
        invalidOrder = findViewById(R.id.invalidOrder);
        reset = findViewById(R.id.reset);
        orderRecycler = findViewById(R.id.orderRecycler);
        no_order_layout = findViewById(R.id.no_order_layout);
        selectEndTime = findViewById(R.id.selectEndTime);
        search_layout = findViewById(R.id.search_layout);
        findViewById(R.id.rnl_choose).setVisibility(View.GONE);
        selectTime.setOnClickListener(this);
        selectType.setOnClickListener(this);
        reset.setOnClickListener(this);
        invalidOrder.setOnClickListener(this);
        selectEndTime.setOnClickListener(this);
        // Order matters: picker position pos becomes uploadType pos + 1, so photo, video, screen,
        // sound and PC file map to types 1 to 5, matching the labels in loadOrder.
        typeList = new ArrayList<>();
        typeList.add(getString(R.string.take_photo));
        typeList.add(getString(R.string.video));
        typeList.add(getString(R.string.screen));
        typeList.add(getString(R.string.sound));
        typeList.add(getString(R.string.pcFile));
        // Must run before the scroll listener is added, because onScrolled reads managerd and
        // deviceInfoList.
        initdata();
        search_layout.setVisibility(View.GONE);
        orderRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll of more than 50 px in one callback checks whether the end
                // of the list is reached.
                if (dy > 50) {
                    int visibleItemCount = managerd.getChildCount();
                    int totalItemCount = managerd.getItemCount();
                    int pastVisibleItems = managerd.findFirstVisibleItemPosition();
                    // True once the last loaded item is on screen, e.g. 3 visible children
                    // starting at position 7 of 10 items.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // A size that is not a multiple of the page size means the last page came
                        // back short, so no further page is requested.
                        if (deviceInfoList.size() % limit == 0) {
                            // Next page from the rows already held: 10 items gives 10 / 5 + 1 =
                            // page 3.
                            int refreshPager = (deviceInfoList.size() / 5) + 1;
                            if (System.currentTimeMillis() - refreshTime > 1 * 1000) {//刷新间隔大于1s
                                refreshTime = System.currentTimeMillis();
                                loadOrder(true, refreshPager, selecttype, orderTypes, TimeChoose, TimeChooseEnd);
                            }
                        }
                    }
                }
            }
        });
        // Reloads page 1 from the label texts; loadOrder strips ":00" and treats placeholder text
        // as no filter.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrder(true, 1, selecttype, orderTypes, selectTime.getText().toString(), selectEndTime.getText().toString());
            }
        });
    }


    /**
     * Creates the list and adapter only once. The adapter gets this same list instance, which
     * requestSuccess edits in place. The layout manager is recreated on every call.
     */
    public void initdata() {
        if (deviceInfoList == null) {
            deviceInfoList = new ArrayList<>();
        }
        if (orderDetaileAdapter == null) {
            orderDetaileAdapter = new OrderDetaileAdapter(InvalidOrderActivity.this, deviceInfoList, null);
        }
        managerd = new LinearLayoutManager(this);
        managerd.setOrientation(LinearLayoutManager.VERTICAL);
        orderRecycler.setLayoutManager(managerd);
        orderRecycler.setAdapter(orderDetaileAdapter);
    }


    /**
     * The filter arguments go into the request at once, but they are copied into the fields only
     * after a successful response, so a failed query leaves the paging filters unchanged.
     * isShowDialog and a loading text are passed on to httpAction.post.
     */
    public void loadOrder(boolean isShowDialog, int currentPage, final int uploadType, int orderTypeds, String timeChoose, String timeChooseEnd) {
        // Removes every ":00" so a label value returns to the picked format; placeholder text
        // passes through and is handled further down.
        String TimeChoose = !TextUtils.isEmpty(timeChoose) && timeChoose.contains(":00") ? timeChoose.replace(":00", "") : timeChoose;
        String TimeChooseEnd = !TextUtils.isEmpty(timeChooseEnd) && timeChooseEnd.contains(":00") ? timeChooseEnd.replace(":00", "") : timeChooseEnd;
        final JSONObject dataObj = new JSONObject();
        dataObj.put("certificateNumber", "");
        // Type 0 sends no certificateType field.
        if (uploadType != 0)
            dataObj.put("certificateType", uploadType);
        // Returns before any request is sent when the views are not bound yet.
        if (selectType == null) return;
        if (uploadType == 1) {
            selectType.setText("拍照");
        } else if (uploadType == 2) {
            selectType.setText("录像");
        } else if (uploadType == 3) {
            selectType.setText("录屏");
        } else if (uploadType == 4) {
            selectType.setText("录音");
        } else if (uploadType == 5) {
            selectType.setText("本地文件上传");
        } else if (uploadType == 6) {
            selectType.setText("远程桌面取证");
        } else {
            selectType.setText("取证方式");
        }
        // An empty or placeholder start time omits createTime and resets the label; a real time is
        // sent, and the label keeps what the caller set.
        if (TextUtils.isEmpty(TimeChoose) || TimeChoose.equals("开始时间")) {
            selectTime.setText("开始时间");
        } else {
            dataObj.put("createTime", TimeChoose);
        }
        if (TextUtils.isEmpty(TimeChooseEnd) || TimeChooseEnd.equals("结束时间")) {
            selectEndTime.setText("结束时间");
        } else {
            dataObj.put("endTime", TimeChooseEnd);
        }
        dataObj.put("pageSize", "" + limit);
        dataObj.put("currentPage", "" + currentPage);
        // Status 2 is the only order status this screen queries.
        dataObj.put("orderStatus", 2);
        String text = "正在加载";
        if (currentPage == 1) {
            text = "正在查找订单";
        }
        httpAction.post(isShowDialog, text, ConfigUtil.SelectOrder, dataObj.toJSONString(), new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestSuccess(final BaseResponseBean response) {
                // Filters are committed only here, so later pages reuse the filters the server
                // answered for.
                InvalidOrderActivity.this.selecttype = uploadType;
                InvalidOrderActivity.this.orderTypes = orderTypeds;
                InvalidOrderActivity.this.TimeChoose = TimeChoose;
                InvalidOrderActivity.this.TimeChooseEnd = TimeChooseEnd;
                // Cancels every tracked timer before the list is cleared or extended.
                cancelTimer();
                String json = response.getData();
                Log.i(TAG, "getNotaryList success");
                try {
                    JSONObject object = JSON.parseObject(json);
                    JSONArray jsonArray = JSON.parseArray(object.getJSONArray("result").toJSONString());
                    no_order_layout.setVisibility(View.GONE);
                    // An empty page 1 clears the list and shows the empty view. An empty later
                    // page returns early and leaves the list, the handler message and the refresh
                    // indicator unchanged.
                    if (jsonArray == null || jsonArray.size() == 0) {
                        if (currentPage == 1) {
                            deviceInfoList.clear();
                            no_order_layout.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else {
                        InvalidOrderActivity.this.currentPage = currentPage;
                        if (currentPage == 1) {
                            deviceInfoList.clear();
                        }
                        // Appends only when the page lies beyond the rows held and those rows fill
                        // whole pages. With 10 rows, page 3 passes (3 > 2) and is appended; a
                        // repeated page 3 then sees 15 rows, 3 > 3 fails and it is dropped. After
                        // page 1 clears the list, 1 > 0 always passes.
                        if (currentPage > deviceInfoList.size() / limit) {
                            if (deviceInfoList.size() % 5 != 0) {
                                return;
                            } else {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    OrderItemBean certificateBean = JSON.parseObject(jsonArray.getJSONObject(i).toString(), OrderItemBean.class);
                                    deviceInfoList.add(certificateBean);
                                }
                            }
                        } else {
                            return;
                        }
                    }
                    // The adapter is updated through mHandler message 1, not directly.
                    mHandler.sendEmptyMessage(1);
                    swipeRefreshLayout.setRefreshing(false);

                } catch (Exception e) {
                    // Parse errors are only logged, so the adapter update and the refresh stop
                    // above are skipped.
                    Log.d(TAG, e.getMessage());
                }

            }

            @Override
            public void requestFinish() {
            }

            @Override
            public void requestFailed(int code, String errormsg) {
                // On failure the empty view appears only when nothing is loaded; rows already
                // shown stay.
                if (deviceInfoList == null || deviceInfoList.size() == 0) {
                    no_order_layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each click makes the view unclickable for one second to stop double taps.
        disabledView(view);
        switch (view.getId()) {
            case R.id.selectTime:
                timePickUtil = new TimePickUtil(InvalidOrderActivity.this);
                timePickUtil.initTimePickerDialog("", false);
                timePickUtil.setTimeListener(new TimePickUtil.TimeListener() {
                    @Override
                    public void setTime(String time) {

                        // Same check as applyEndTime, from the start side: when an end time is
                        // shown, the picked start must be strictly earlier.
                        if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(selectEndTime.getText().toString()) && !selectEndTime.getText().toString().equals("结束时间")) {
                            long timed = TimePickUtil.getTime(time);
                            long timeS = TimePickUtil.getTime(selectEndTime.getText().toString().replace(":00", ""));
                            if (timeS - timed > 0) {
                                selectTime.setText(time + ":00");
                                loadOrder(true, 1, selecttype, orderTypes, time, selectEndTime.getText().toString());
                                Log.d(TAG, "start:" + time + "  end:" + selectEndTime.getText().toString());
                            } else {
                                Toasty.error(InvalidOrderActivity.this, "结束时间必须在开始时间之后").show();
                            }
                        } else {
                            selectTime.setText(time + ":00");
                            loadOrder(true, 1, selecttype, orderTypes, time, selectEndTime.getText().toString());
                        }
                    }
                });
                timePickUtil.showDialog();
                break;
            case R.id.selectEndTime:
                timePickUtil = new TimePickUtil(InvalidOrderActivity.this);
                timePickUtil.initTimePickerDialog("", false);
                timePickUtil.setTimeListener(time -> applyEndTime(time));
                timePickUtil.showDialog();
                break;
            case R.id.selectType:
                timePickUtil = new TimePickUtil(this);
                timePickUtil.setItemClickListener(new TimePickUtil.ItemClickListener() {
                    @Override
                    public void setText(String text, int pos) {
                        selectType.setText(text);
                        // The new type goes straight to loadOrder; selecttype changes only once
                        // that load succeeds.
                        loadOrder(true, 1, pos + 1, orderTypes, selectTime.getText().toString(), selectEndTime.getText().toString());
                    }
                });
                timePickUtil.showSelectDialog(typeList, "请选择取证方式", 0);
                break;
            case R.id.reset:
                // loadOrder with empty times and type 0 then sets all three labels again to its
                // own placeholder texts.
                selectTime.setText(getString(R.string.start_time));
                selectType.setText(getString(R.string.type));
                selectEndTime.setText(getString(R.string.end_time));
                // Clears every filter; a successful response also stores 2 in orderTypes.
                loadOrder(true, 1, 0, 2, "", "");
                break;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Drops a pending list update so the handler does not touch the adapter after the activity
        // is destroyed.
        if (mHandler != null && mHandler.hasMessages(1)) {
            mHandler.removeMessages(1);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Every resume reloads page 1 with all filters cleared, so selections made before leaving
        // the screen are discarded.
        loadOrder(true, 1, 0, 2, "", "");
        super.onResume();
    }
}
