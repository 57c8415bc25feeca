/*
 * Binds a list of order records to RecyclerView rows and chooses each row's labels, buttons and
 * status image from its order status code (0 to 8). For status 0, the row looks up a local upload
 * record in the map, keyed by unitGuid. When that record's file is still on the device, the row's
 * upload button starts a resumable upload. The upload runs as a storage-space check in
 * HomeActivity, a fresh SQLite read of the record, an MD5 check on a pool thread, a progress
 * dialog and the upload call. Two seconds after success it posts status 6 to the server and
 * updates SQLite. State is shared through the list and map (replaced by setDate/setNewDate), the
 * flag that sets the checkbox mode, the partsize field, and static fields on HomeActivity,
 * HttpAction and OrderDetailActivity.
 */
package com.gc.savecert.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.AppApplication;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.RequestInterface.UploadInterface;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.CertificateBean;
import com.gc.savecert.bean.MovInfo;
import com.gc.savecert.bean.OderBean;
import com.gc.savecert.bean.OrderItemBean;
import com.gc.savecert.database.SQLiteDatabaseHelper;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.ui.HomeActivity;
import com.gc.savecert.ui.InvalidOrderActivity;
import com.gc.savecert.ui.OrderActivity;
import com.gc.savecert.ui.OrderDetailActivity;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.DateUtil;
import com.gc.savecert.utils.DialogUtils;
import com.gc.savecert.utils.FileUtil;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.TimeUtil;
import com.gc.savecert.utils.thread.PriorityRunnable;
import com.gc.savecert.utils.thread.ThreadPoolManager;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.utils.HttpUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every row uses one view type and one holder class, and each holder is marked non-recyclable.
 * Each bind therefore attaches listeners, and for unpaid orders a countdown timer, to its own
 * views.
 */
public class OrderDetaileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final String TAG = "OrderDetaileAdapter";
    /**
     * Held by reference, not copied, so removeExpiredItem and getDataList act on the caller's own
     * list.
     */
    private ArrayList<OrderItemBean> beanList;
    Context mContext;

    /**
     * Local upload records keyed by order unitGuid; when null, status-0 rows only get the size
     * label and a hidden upload button.
     */
    private HashMap<String, MovInfo> map = null;
    /**
     * Opened eagerly in the constructor; the upload path recreates it only if it has become null.
     */
    SQLiteDatabaseHelper dbhelper = null;
    /**
     * Part size used only to estimate the starting percentage of a resumed upload, where it is set
     * against the file size divided by 1024. Binding a file under 1,048,576,000 bytes lowers it to
     * 5 * 1024, and being a field it keeps that value for later rows.
     */
    int partsize = 100 * 1024;
    private OrderEleBookOnclickListener orderEleBookOnclickListener;//电子证书点击事件
    private CheckStatusOnclickListener checkStatusOnclickListener;//checkbox点击监听
    private int flag = 1; //1:导出存证 2:导出存证报告

    /**
     * The map is stored only when non-null; otherwise the field stays null and status-0 rows skip
     * the upload branch.
     */
    public OrderDetaileAdapter(Context mContext, ArrayList<OrderItemBean> beanList, HashMap<String, MovInfo> map) {
        this.mContext = mContext;
        this.beanList = beanList;
        if(map!=null) {
            this.map = map;
        }

        dbhelper = new SQLiteDatabaseHelper(mContext);

    }

    public OrderEleBookOnclickListener getOrderEleBookOnclickListener() {
        return orderEleBookOnclickListener;
    }

    public void setOrderEleBookOnclickListener(OrderEleBookOnclickListener orderEleBookOnclickListener) {
        this.orderEleBookOnclickListener = orderEleBookOnclickListener;
    }

    public void setCheckStatusOnclickListener(CheckStatusOnclickListener checkStatusOnclickListener) {
        this.checkStatusOnclickListener = checkStatusOnclickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return beanList==null||beanList.size()==0?0:beanList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without attaching to the parent, as RecyclerView requires; the holder
        // constructor finds all child views once.
        View vNormal = LayoutInflater.from(mContext).inflate(R.layout.order_detail_item, viewGroup, false);//订单列表
        return new NormalHolder(vNormal);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast holds because onCreateViewHolder only creates NormalHolder.
        NormalHolder normalHolder = (NormalHolder) holder;
        // The bean is read at the holder's adapter position, not the passed position, and captured
        // as final for the many listeners below.
        final int finalPosition = normalHolder.getAdapterPosition();
        final OrderItemBean beans = beanList.get(finalPosition);
        MovInfo[] info = new MovInfo[1];
        int state = beans.getOrderStatus();
        // Hidden by default; only status-0 branches with a map show it again.
        normalHolder.upload_order_file.setVisibility(View.GONE);
        try {
            // Divides the bean's size by 1024, rounding up: 2049 gives 2 remainder 1, so "3M";
            // 2048 gives exactly "2M". Status-0 branches may overwrite this.
            normalHolder.order_item_size.setText((beans.getFileSize() % 1024 == 0 ? beans.getFileSize() / 1024 : beans.getFileSize() / 1024 + 1) + "M");
            if (state == 0) {//正在上传
                if (map != null) {
                    //获取订单,刷新上传状态
                    if (map.get(beans.getUnitGuid()) == null) {//表中没有此上传记录
                        // No local record for this order, so there is nothing to upload from this
                        // device; the button only explains that.
                        normalHolder.uploading.setVisibility(View.VISIBLE);
                        normalHolder.order_item_typeOne.setVisibility(View.GONE);
                        normalHolder.order_item_look.setVisibility(View.VISIBLE);
                        normalHolder.order_item_pay.setVisibility(View.GONE);
                        normalHolder.commit_order.setVisibility(View.GONE);
                        normalHolder.uploading.setText("待确认");
                        // Replaces the server-based size with 0M because no local file backs this
                        // order.
                        normalHolder.order_item_size.setText("0M");
                        normalHolder.upload_order_file.setVisibility(View.VISIBLE);
                        normalHolder.upload_order_file.setOnClickListener(new MyOnclickClickListener() {
                            @Override
                            public void mOnClick(View view) {
                                Toasty.error(AppManager.getAppManager().currentActivity(), "文件不存在，请确认是否更换了设备").show();
                            }
                        });
                    } else {
                        // Local record found; its size is in bytes, as shown by the MB conversion
                        // that follows.
                        info[0] = map.get(beans.getUnitGuid());
                        if (info[0].size == 0) {
                            normalHolder.order_item_size.setText("0M");
                        } else {
                            // Integer division plus one, so any nonzero size shows at least 1M:
                            // 5,242,880 bytes gives 5 + 1 = "6M", and 1,000 bytes gives 0 + 1 =
                            // "1M".
                            normalHolder.order_item_size.setText(info[0].size / 1024 / 1024 + 1 + "M");
                        }
                        // The record exists but its file path is gone from this device, so the row
                        // shows the same "pending confirmation" layout and error toast as a
                        // missing record.
                        if (!new File(info[0].fileName).exists()) {//文件不存在
                            Log.e("Test", info[0].fileName + "new File(info[0].fileName");

                            normalHolder.uploading.setVisibility(View.VISIBLE);
                            normalHolder.order_item_typeOne.setVisibility(View.GONE);
                            normalHolder.order_item_look.setVisibility(View.VISIBLE);
                            normalHolder.order_item_pay.setVisibility(View.GONE);
                            normalHolder.commit_order.setVisibility(View.GONE);
                            normalHolder.uploading.setText("待确认");
                            normalHolder.upload_order_file.setVisibility(View.VISIBLE);
                            normalHolder.upload_order_file.setOnClickListener(new MyOnclickClickListener() {
                                @Override
                                public void mOnClick(View view) {
                                    Toasty.error(AppManager.getAppManager().currentActivity(), "文件不存在，请确认是否更换了设备").show();
                                }
                            });
                        } else {
                            // Static flag marking that an order still waits for action; this
                            // adapter only sets it to true, never back to false.
                            HomeActivity.hasUnResolveOrder = true;
                            // Builds the order for OrderActivity from the local record instead of
                            // the list item, so start/end times, MD5 and size come from what was
                            // recorded on this device.
                            normalHolder.commit_order.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {//提交订单
                                    // NetUtil.ping is checked before any work, so the click does
                                    // nothing but show a toast when offline.
                                    if (!NetUtil.ping()) {
                                        Toasty.error(mContext, "网络异常，请检查").show();
                                        return;
                                    }
                                    Intent intent = new Intent(mContext, OrderActivity.class);
                                    final OderBean bean = new OderBean();
                                    bean.setAudioTime(info[0].durTime);
                                    bean.setCertificatePayType(1);
                                    if (beans.getCertificateType() != 0) {
                                        bean.setCertificateType(beans.getCertificateType());
                                    } else {
                                        // Falls back to the record's type only when the list item
                                        // has no type (0); Integer.parseInt needs that type to be
                                        // numeric text.
                                        bean.setCertificateType(Integer.parseInt(info[0].type));
                                    }
                                    bean.setCertificateYears(1);
                                    bean.setObAnnex(info[0].obAnnexID);
                                    bean.setObStartTime(info[0].addTime);
                                    // End time is the record's add time plus its duration,
                                    // computed by TimeUtil.
                                    bean.setObEndTime(TimeUtil.addTime(DateUtil.getDate(info[0].addTime), info[0].durTime));
                                    if (TextUtils.isEmpty(info[0].md5)){
                                        // With no stored MD5, the whole file is hashed here,
                                        // inside the click handler's thread.
                                        bean.setMd5(FileUtil.getFileMD5(info[0].fileName));
                                    }else {
                                        bean.setMd5(info[0].md5);
                                    }
                                    bean.setOrderId(info[0].orderid);
                                    bean.setPayMoney("");
                                    bean.setCertificateMechanism(beans.getNotaryOfficeName());
                                    // The record size is in bytes, while the order carries it
                                    // divided by 1024 and narrowed to int.
                                    bean.setFileSize((int) (info[0].size / 1024));
                                    bean.setUserType(SPMgr.getInstance(mContext).getIntElement("userType"));
                                    bean.setUnitGuid(info[0].orderid);

                                    intent.putExtra("order", bean);
                                    // Also stored in the static map under the row's unitGuid so
                                    // other screens can read the same order object.
                                    OrderDetailActivity.orderBean.put(beans.getUnitGuid(), bean);
                                    mContext.startActivity(intent);
                                }
                            });
                            // This state shows "pending confirmation" with the upload button as
                            // the only action besides viewing the details.
                            normalHolder.uploading.setText("待确认");
                            normalHolder.uploading.setVisibility(View.VISIBLE);
                            normalHolder.commit_order.setVisibility(View.GONE);
                            normalHolder.order_item_typeOne.setVisibility(View.GONE);
                            normalHolder.order_item_look.setVisibility(View.VISIBLE);
                            normalHolder.order_item_pay.setVisibility(View.GONE);
                            normalHolder.upload_order_file.setVisibility(View.VISIBLE);
                            // Upload flow: network and file checks, space check, database re-read,
                            // MD5 check off the UI thread, dialog, storage config, upload, then
                            // server sync.
                            normalHolder.upload_order_file.setOnClickListener(new MyOnclickClickListener() {
                                @Override
                                public void mOnClick(View view) {
                                    if (!NetUtil.ping()) {
                                        Toasty.error(AppManager.getAppManager().currentActivity(), "网络异常").show();
                                        return;
                                    }
                                    // Re-checks the file at click time because it may have been
                                    // deleted after the row was bound.
                                    if (info[0] == null || TextUtils.isEmpty(info[0].fileName) || !new File(info[0].fileName).exists()) {
                                        Toasty.error(AppManager.getAppManager().currentActivity(), "文件不存在，请确认是否更换了设备").show();
                                        return;
                                    }
                                    // Blocks repeated taps; the dialog-shown, MD5-mismatch and
                                    // storage-config-failure paths turn it back on.
                                    normalHolder.upload_order_file.setClickable(false);
                                    // getSpace, showProgress, hideProgress and toastErro are
                                    // HomeActivity methods, so the flow needs that host.
                                    if (!(mContext instanceof HomeActivity)) return;

                                    ((HomeActivity) mContext).getSpace((long) (info[0].size / 1024 + 1),SPMgr.getInstance(mContext).getIntElement("userType") == 1,new HomeActivity.NeedShowSpace() {
                                        // A failed space check ends the flow with no message here.
                                        @Override
                                        public void failed() {
                                            //do nothing
                                        }

                                        // Space is available, so the upload continues.
                                        @Override
                                        public void success() {
                                            if (info[0].type.equals("4")) {
                                                info[0].type = "录音";
                                            }
                                            if (dbhelper == null) {
                                                dbhelper = new SQLiteDatabaseHelper(mContext);
                                            }
                                            // Replaces the bind-time map entry with the current
                                            // database row, so partNumber, uploadedByte, md5 and
                                            // version reflect the last saved progress.
                                            info[0] = dbhelper.query(info[0].orderid);

                                            // No stored row ends the flow here, before any
                                            // progress indicator is shown.
                                            if (info[0] == null)
                                                return;

                                            Log.e("Test", "表中查询出来的md5值：" + info[0].getMd5() + "==" + info[0].version);
                                            ((HomeActivity) mContext).showProgress("");
                                            // File hashing can be slow for large files, so it runs
                                            // on the pool thread at priority 0, and the result is
                                            // handed back to the UI thread.
                                            ThreadPoolManager.getInstance().startThread(new PriorityRunnable(0) {

                                                @Override
                                                protected void doInBackground() {
                                                    //计算本地文件的md5值
                                                    String newMd5 = FileUtil.getFileMD5(info[0].fileName);
                                                    // The dialog and progress views must be touched on
                                                    // the UI thread.
                                                    HttpUtils.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ((HomeActivity) mContext).hideProgress();
                                                            //判断md5值能否对应
                                                            if (new File(info[0].fileName).exists() && TextUtils.equals(newMd5, info[0].getMd5()) ||
                                                                    TextUtils.isEmpty(info[0].version) || TextUtils.equals("null", info[0].version.trim())) {

                                                                // Reached when the file exists and its new hash
                                                                // equals the stored MD5, or when the stored version
                                                                // is empty or the text "null". Because && binds
                                                                // tighter than ||, a record without a version skips
                                                                // the hash match.
                                                                final Dialog centerDialog = DialogUtils.getInstance().getCenterDialog(mContext, R.layout.upload_dialog);
                                                                centerDialog.setCanceledOnTouchOutside(false);//点击外面不消失
                                                                final ProgressBar bar = centerDialog.findViewById(R.id.upload_progress_bar);
                                                                final TextView view = centerDialog.findViewById(R.id.upload_progress_text);
                                                                final TextView view1 = centerDialog.findViewById(R.id.fileUploadInfo);
                                                                final TextView view2 = centerDialog.findViewById(R.id.upload_dialog_bartext);
                                                                // Slide-to-stop control: dragging it to the end
                                                                // cancels the upload, while letting go earlier snaps
                                                                // it back.
                                                                final SeekBar bar1 = centerDialog.findViewById(R.id.seek_upload_bar);
                                                                final RelativeLayout layout = centerDialog.findViewById(R.id.upload_success);
                                                                //拦截返回键
                                                                centerDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

                                                                // The threshold is 1024 * 1024 * 1000 =
                                                                // 1,048,576,000 bytes, far above the earlier 100 *
                                                                // 1024 default.
                                                                if (info[0].size < 1024 * 1024 * 1000) {//较小文件使用较小的分片
                                                                    partsize = 5 * 1024;
                                                                }
                                                                // Finished parts are partNumber - 1, clamped at 0.
                                                                // With 100L the product is long, and Math.max(1L, …)
                                                                // avoids dividing by zero for files under 1024
                                                                // bytes. Example: partNumber 3, partsize 5120, size
                                                                // 20,971,520 gives 2 * 5120 * 100 / 20480 = 50%.
                                                                bar.setProgress((int) ((info[0].partNumber - 1 > 0 ? info[0].partNumber - 1 : 0) * partsize * 100L / Math.max(1L, info[0].size / 1024)));
                                                                view.setText((int) ((info[0].partNumber - 1 > 0 ? info[0].partNumber - 1 : 0) * partsize * 100L / Math.max(1L, info[0].size / 1024)) + "%");
                                                                // Resumed uploads start by showing the bytes already
                                                                // saved as uploaded in the database row.
                                                                view1.setText("文件总大小" + NetUtil.byteToMBUp(info[0].size) + ",已上传" + " " + NetUtil.byteToMBUp(info[0].uploadedByte));
                                                                bar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                                    @Override
                                                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                                        // Only a full slide counts; the static
                                                                        // HttpAction.isStopContinue flag is raised and the
                                                                        // dialog is closed.
                                                                        if (seekBar.getProgress() == seekBar.getMax()) {
                                                                            HttpAction.isStopContinue = true;
                                                                            HttpUtils.runOnUiThread(() ->
                                                                                    dismissDialog(centerDialog));
                                                                        } else {
                                                                            // Any partial slide hides the hint text while the
                                                                            // user is dragging.
                                                                            HttpUtils.runOnUiThread(() ->{
                                                                                hideTextView(view2);
                                                                            });

                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onStartTrackingTouch(SeekBar seekBar) {

                                                                    }

                                                                    @Override
                                                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                                                        // Releasing short of the end resets the slider to 0
                                                                        // and shows the hint again, so stopping needs a full
                                                                        // drag.
                                                                        if (seekBar.getProgress() != seekBar.getMax()) {
                                                                            seekBar.setProgress(0);
                                                                            HttpUtils.runOnUiThread(() ->
                                                                                    showTextView(view2));
                                                                        }
                                                                    }

                                                                    private void showTextView(TextView view2) {
                                                                        view2.setVisibility(View.VISIBLE);
                                                                    }

                                                                    private void hideTextView(TextView view2) {
                                                                        view2.setVisibility(View.GONE);
                                                                    }

                                                                    // Guards against dismissing a dialog that is already
                                                                    // closed.
                                                                    private void dismissDialog(Dialog centerDialog) {
                                                                        if (centerDialog != null && centerDialog.isShowing())
                                                                            centerDialog.dismiss();
                                                                    }
                                                                });
                                                                // Shown before the storage config request, so the
                                                                // user sees the dialog while that request runs.
                                                                centerDialog.show();
                                                                // The dialog now blocks the row, so the button can
                                                                // be enabled again for later attempts.
                                                                normalHolder.upload_order_file.setClickable(true);
                                                                if (!(mContext instanceof HomeActivity))
                                                                    return;

                                                                // Snapshot of the freshly read record, passed to the
                                                                // upload as its progress source.
                                                                MovInfo info1 = info[0];

                                                                // Storage settings must be loaded before the upload
                                                                // client is used; on failure the dialog closes and
                                                                // the button is enabled again.
                                                                CommonUtil.queryOssConfig(mContext, new CommonUtil.IOssConfigListener() {
                                                                    @Override
                                                                    public void getOssConfigFail() {
                                                                        ((HomeActivity) mContext).toastErro("存储配置获取失败，请稍后再试");
                                                                        normalHolder.upload_order_file.setClickable(true);
                                                                        HttpUtils.runOnUiThread(() ->
                                                                                dismissDialog(centerDialog));
                                                                    }

                                                                    private void dismissDialog(Dialog centerDialog) {
                                                                        if (centerDialog != null && centerDialog.isShowing())
                                                                            centerDialog.dismiss();
                                                                    }

                                                                    @Override
                                                                    public void getOssConfigSuccess() {
                                                                        // The object name is the last path segment, so
                                                                        // "/a/b/c.mp4" gives "c.mp4". The call also takes
                                                                        // the record, the application's storage client, the
                                                                        // type, a new unstarted Thread and true.
                                                                        new HttpAction(mContext).uploadTyysContinue("" + info[0].fileName.split("/")[info[0].fileName.split("/").length - 1], info1, AppApplication.instance.getOosClient(), info[0].type, new Thread(), true, new UploadInterface() {
                                                                            @Override
                                                                            public void success(String obAnnex, String obAnnexID, String hash) {
                                                                                // Shows the success layout first; the sync waits
                                                                                // 2000 ms so that layout stays visible before the
                                                                                // dialog closes.
                                                                                Log.d(TAG, "列表页上传成功");
                                                                                HttpUtils.runOnUiThread(() -> {//上传成功
                                                                                    showSuccessLayout(layout);
                                                                                });

                                                                                // The Handler binds to the looper of the thread that
                                                                                // delivers the success callback.
                                                                                Handler mHandler = new Handler();
                                                                                mHandler.postDelayed(() -> {
                                                                                    syncOrderToServer(centerDialog, info, obAnnexID, obAnnex, beans);
                                                                                }, 2000);
                                                                            }

                                                                            private void showSuccessLayout(RelativeLayout layout) {
                                                                                layout.setVisibility(View.VISIBLE);
                                                                            }

                                                                            @Override
                                                                            public void progress(int pro, long updateSize, long totalSize) {
                                                                                HttpUtils.runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        bar.setProgress(pro);
                                                                                        final String total = NetUtil.byteToMBUp(totalSize);
                                                                                        final String update = NetUtil.byteToMBUp(updateSize);
                                                                                        // When the rounded uploaded size equals the total,
                                                                                        // or the percentage passes 99, the dialog switches
                                                                                        // to the merging text and hides the stop slider and
                                                                                        // hint, so stopping is no longer offered.
                                                                                        if (total.equals(update)) {
                                                                                            view.setText("合并中");
                                                                                            view1.setText("文件资源整合中，请稍后");
                                                                                            bar1.setVisibility(View.GONE);
                                                                                            view2.setVisibility(View.GONE);
                                                                                        } else {
                                                                                            if (pro > 99) {
                                                                                                view.setText("合并中");
                                                                                                view1.setText("文件资源整合中，请稍后");
                                                                                                bar1.setVisibility(View.GONE);
                                                                                                view2.setVisibility(View.GONE);
                                                                                            } else {
                                                                                                // Normal case: percentage and sizes, e.g. pro 40
                                                                                                // shows "40%" with the current MB counts.
                                                                                                view.setText(pro + "%");
                                                                                                view1.setText("文件总大小" + total + "," + "已上传" + " " + update);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                });
                                                                            }

                                                                            @Override
                                                                            public void failed(String fail, String error) {
                                                                                Log.d(TAG, "order upload failed");
                                                                                HttpUtils.runOnUiThread(() -> showNetworkErrorAndDismiss(centerDialog));
                                                                            }

                                                                            private void showNetworkErrorAndDismiss(Dialog centerDialog) {
                                                                                Toasty.error(AppManager.getAppManager().currentActivity(), "网络异常,文件上传已断开", 5000).show();
                                                                                if (centerDialog != null && centerDialog.isShowing())
                                                                                    centerDialog.dismiss();
                                                                            }

                                                                            // Closes the dialog, then reports the uploaded
                                                                            // attachment to the server as status 6, which the
                                                                            // status-6 branch shows as "to be submitted".
                                                                            private void syncOrderToServer(Dialog centerDialog, MovInfo[] info, String obAnnexID, String obAnnex, OrderItemBean beans) {
                                                                                HttpUtils.runOnUiThread(() -> dismissDialog(centerDialog));
                                                                                JSONObject object = new JSONObject();
                                                                                // Keeps only the last 8 characters of a longer
                                                                                // duration: "0001:02:03" (10 chars) becomes
                                                                                // "01:02:03".
                                                                                if (info[0].durTime.length() > 8) {
                                                                                    String time = info[0].durTime;
                                                                                    String sub = time.substring(time.length() - 8);
                                                                                    object.put("audioTime", sub);
                                                                                } else {
                                                                                    object.put("audioTime", info[0].durTime);
                                                                                }

                                                                                object.put("certificatePayType", 1);
                                                                                object.put("certificateYears", 3);
                                                                                object.put("obAnnex", obAnnexID);

                                                                                // DateUtil.getDate returning 0 is treated as an
                                                                                // unusable add time, so the current time formatted
                                                                                // by TimeUtil becomes the end time.
                                                                                long time = DateUtil.getDate(info[0].addTime);
                                                                                if (time == 0) {
                                                                                    String set = TimeUtil.getTime_six(System.currentTimeMillis());
                                                                                    object.put("obEndTime", set);
                                                                                    Log.e("Test", "准备上传：当前obEndTime" + set);
                                                                                } else {
                                                                                    object.put("obEndTime", TimeUtil.addTime(time, info[0].durTime));
                                                                                    Log.e("Test", "准备上传：当前obEndTime" + TimeUtil.addTime(time, info[0].durTime));
                                                                                }

                                                                                // Sent in bytes divided by 1024, matching the size
                                                                                // used for the space check and for the order
                                                                                // objects.
                                                                                object.put("fileSize", info[0].size / 1024);
                                                                                object.put("payMoney", "");
                                                                                object.put("userType", SPMgr.getInstance(mContext).getIntElement("userType"));
                                                                                object.put("md5", info[0].md5);
                                                                                object.put("orderStatus", 6);
                                                                                object.put("unitGuid", info[0].orderid);

                                                                                // Posts with a loading message; only a success
                                                                                // response updates local data, while failures are
                                                                                // just logged.
                                                                                new HttpAction().getInstance(mContext).post(true, "数据同步中", ConfigUtil.OderSure, object.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                                                                                    @Override
                                                                                    public void requestSuccess(BaseResponseBean t) {//同步到服务器
                                                                                        if (t.isSuccess()) {
                                                                                            Log.d(TAG, "更改状态为待提交");

                                                                                            // Only orderid and the two attachment fields are
                                                                                            // filled, since updateObannex writes the new
                                                                                            // attachment reference for this order.
                                                                                            MovInfo body = new MovInfo();
                                                                                            body.orderid = info[0].orderid;
                                                                                            body.obAnnex = obAnnex;
                                                                                            body.obAnnexID = obAnnexID;
                                                                                            // A separate helper instance is used here rather
                                                                                            // than the adapter's field.
                                                                                            SQLiteDatabaseHelper helperSQL = new SQLiteDatabaseHelper(mContext);
                                                                                            helperSQL.updateObannex(body);
                                                                                            OderBean bean = new OderBean();
                                                                                            bean.setAudioTime(info[0].durTime);
                                                                                            bean.setCertificatePayType(1);
                                                                                            if (beans.getCertificateType() != 0) {
                                                                                                bean.setCertificateType(beans.getCertificateType());
                                                                                            } else {
                                                                                                bean.setCertificateType(Integer.parseInt(info[0].type));
                                                                                            }
                                                                                            bean.setCertificateYears(1);
                                                                                            bean.setObAnnex(obAnnexID);
                                                                                            bean.setObStartTime(info[0].addTime);
                                                                                            // Reuses the end time already put in the JSON, so
                                                                                            // the local order and the server payload agree.
                                                                                            bean.setObEndTime(object.getString("obEndTime"));

                                                                                            // Unlike the commit click, an empty MD5 stays empty
                                                                                            // here instead of hashing the file.
                                                                                            if (TextUtils.isEmpty(info[0].md5)) {
                                                                                                bean.setMd5("");
                                                                                            } else {
                                                                                                bean.setMd5(info[0].md5);
                                                                                            }
                                                                                            bean.setOrderId(info[0].orderid);
                                                                                            bean.setPayMoney("");
                                                                                            bean.setCertificateMechanism(beans.getNotaryOfficeName());
                                                                                            bean.setFileSize((int) (info[0].size / 1024));
                                                                                            bean.setUserType(SPMgr.getInstance(mContext).getIntElement("userType"));
                                                                                            bean.setUnitGuid(info[0].orderid);
                                                                                            // Refreshes the shared order in the static map so
                                                                                            // other screens read the post-upload values.
                                                                                            OrderDetailActivity.orderBean.put(beans.getUnitGuid(), bean);
                                                                                            Log.d(TAG, "刷新页面");
                                                                                            // Asks the hosting HomeActivity to reload its order
                                                                                            // list so the row can show its new status.
                                                                                            if (mContext instanceof HomeActivity) ((HomeActivity) mContext).setDingdan();
                                                                                        } else {
                                                                                            Log.d(TAG, "列表页上传失败");
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void requestFailed(int failType, String failDesc) {
                                                                                        Log.d(TAG, "列表页上传失败");
                                                                                    }


                                                                                    @Override
                                                                                    public void requestFinish() {
                                                                                    }
                                                                                });
                                                                            }

                                                                        });
                                                                    }
                                                                });

                                                            } else {
                                                                ((HomeActivity) mContext).toastErro("文件校验不通过，无法上传");
                                                                normalHolder.upload_order_file.setClickable(true);
                                                            }

                                                        }
                                                    });
                                                }
                                            });

                                        }


                                    });
                                }
                            });
                        }
                    }
                }
            } else if (state == 1) {//待支付
                // Status 1, awaiting payment: blue pay button plus a countdown label.
                normalHolder.order_item_el_book.setVisibility(View.GONE);
                normalHolder.uploading.setVisibility(View.VISIBLE);
                normalHolder.commit_order.setVisibility(View.GONE);
                normalHolder.uploading.setText("待支付");
                normalHolder.order_item_typeOne.setVisibility(View.VISIBLE);
                normalHolder.order_item_look.setVisibility(View.VISIBLE);
                normalHolder.order_item_pay.setVisibility(View.VISIBLE);
                normalHolder.order_item_pay.setText("立即支付");
                // getDrawable(int) on Resources is deprecated but still returns the drawable.
                normalHolder.order_item_pay.setBackground(mContext.getResources().getDrawable(R.drawable.blue_pay));
                // Without a pay start time no countdown is shown or started.
                if (beans.getPayStartTime() != null) {
                    // The payment window is 24 hours from pay start: a start at 10:00 seen at
                    // 15:00 leaves 19 h, or 68,400,000 ms.
                    long time = beans.getPayStartTime().getTime() + 24 * 60 * 60 * 1000 - new Date().getTime();
                    // The formatter receives seconds, so the milliseconds are divided by 1000.
                    String s = "请在" + TimeUtil.getDateToStringTwo(time / 1000) + " 内完成支付";
                    CommonUtil.setTextColor(normalHolder.order_item_timing, s);
                    try {
                        // Ticks once per second and rewrites the label; a finished countdown
                        // removes the row.
                        final CountDownTimer timer = new CountDownTimer(time, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                long time = millisUntilFinished / 1000;

                                // Integer division reaches 0 on a tick less than a second before
                                // the end, so removal can start before onFinish.
                                if (time <= 0) {
                                    cancel();
                                    // The row is looked up by item when the removal runs, so the
                                    // notification targets its current index.
                                    removeExpiredItem(beans);
                                }
                                @SuppressLint("SimpleDateFormat") String s = "请在" + TimeUtil.getDateToStringTwo(time) + " 内完成支付";
                                CommonUtil.setTextColor(normalHolder.order_item_timing, s);
                            }

                            @Override
                            public void onFinish() {
                                // onFinish may run after the tick-based removal; the second call
                                // finds the item gone (index -1) and removes nothing.
                                cancel();
                                removeExpiredItem(beans);
                            }
                        };
                        // Timers go into the hosting activity's list; other hosts keep no
                        // reference to them.
                        timer.start();
                        if (mContext instanceof HomeActivity) ((HomeActivity) mContext).countDownTimerArrayList.add(timer);
                        else if (mContext instanceof InvalidOrderActivity)
                            ((InvalidOrderActivity) mContext).countDownTimerArrayList.add(timer);
                    } catch (Exception e) {
                        Log.d(TAG,e.getMessage());
                    }
                }


            } else if (state == 2) {//已完成
                // Status 2, completed: only the view-details button stays.
                normalHolder.order_item_el_book.setVisibility(View.GONE);
                normalHolder.uploading.setVisibility(View.VISIBLE);
                normalHolder.uploading.setText("已完成");
                normalHolder.order_item_typeTwo.setVisibility(View.GONE);
                normalHolder.upload.setVisibility(View.GONE);
                normalHolder.order_item_typeOne.setVisibility(View.GONE);
                normalHolder.order_item_pay.setVisibility(View.GONE);
                normalHolder.commit_order.setVisibility(View.GONE);
                normalHolder.order_item_pay.setVisibility(View.GONE);
                normalHolder.order_item_look.setVisibility(View.VISIBLE);
            } else if (state == 3) {//续费
                // Status 3, renewal due: shows the expiry-date warning and a red renew button.
                normalHolder.order_item_el_book.setVisibility(View.GONE);
                normalHolder.order_item_typeTwo.setVisibility(View.VISIBLE);
                String s = "该笔存证将在" + TimeUtil.getDateToDay(beans.getCertificateEndTime()) + "到期，过期后数据将会被清理，如需继续保存，请及时续费";
                // CommonUtil.setTextColorNew sets the message with its own styling.
                CommonUtil.setTextColorNew(normalHolder.order_item_end, s);
                normalHolder.order_item_pay.setVisibility(View.VISIBLE);
                normalHolder.order_item_look.setVisibility(View.VISIBLE);
                normalHolder.order_item_pay.setBackground(mContext.getResources().getDrawable(R.drawable.red_renewal));
                normalHolder.order_item_pay.setText("立即续费");
                normalHolder.uploading.setVisibility(View.VISIBLE);
                normalHolder.uploading.setText("待续费");

                normalHolder.upload.setVisibility(View.GONE);
                normalHolder.order_item_typeOne.setVisibility(View.GONE);
                normalHolder.commit_order.setVisibility(View.GONE);
            } else if (state == 4) {//取消
                // Status 4, cancelled: only the status image, with no action buttons.
                normalHolder.order_item_el_book.setVisibility(View.GONE);
                normalHolder.uploading.setVisibility(View.GONE);
                normalHolder.upload.setVisibility(View.GONE);
                normalHolder.order_item_typeOne.setVisibility(View.GONE);
                normalHolder.order_item_typeTwo.setVisibility(View.GONE);
                normalHolder.order_item_pay.setVisibility(View.GONE);
                normalHolder.commit_order.setVisibility(View.GONE);
                normalHolder.order_image_statu.setVisibility(View.VISIBLE);
                normalHolder.order_item_look.setVisibility(View.GONE);
                normalHolder.order_item_pay.setVisibility(View.GONE);
                normalHolder.order_image_statu.setBackground(mContext.getResources().getDrawable(R.mipmap.quxiao));
            } else if (state == 5) {//过期
                // Status 5, expired: same layout as cancelled with a different image.
                normalHolder.order_item_el_book.setVisibility(View.GONE);
                normalHolder.uploading.setVisibility(View.GONE);
                normalHolder.upload.setVisibility(View.GONE);
                normalHolder.order_item_typeOne.setVisibility(View.GONE);
                normalHolder.order_item_typeTwo.setVisibility(View.GONE);
                normalHolder.order_item_pay.setVisibility(View.GONE);
                normalHolder.commit_order.setVisibility(View.GONE);
                normalHolder.order_image_statu.setVisibility(View.VISIBLE);
                normalHolder.order_item_look.setVisibility(View.GONE);
                normalHolder.order_item_pay.setVisibility(View.GONE);
                normalHolder.order_image_statu.setBackground(mContext.getResources().getDrawable(R.mipmap.guoqi));
            } else if (state == 6) {
                // Status 6, to be submitted: the commit button opens OrderActivity through
                // startOrderActivity.
                normalHolder.order_item_el_book.setVisibility(View.GONE);
                // Marks an order awaiting action, as the local-file upload branch does.
                HomeActivity.hasUnResolveOrder = true;
                normalHolder.order_item_typeTwo.setVisibility(View.GONE);
                normalHolder.order_item_typeOne.setVisibility(View.GONE);
                normalHolder.order_item_look.setVisibility(View.VISIBLE);
                normalHolder.order_item_pay.setVisibility(View.GONE);
                normalHolder.commit_order.setVisibility(View.VISIBLE);
                normalHolder.uploading.setVisibility(View.VISIBLE);
                normalHolder.uploading.setText("待提交");
                normalHolder.commit_order.setOnClickListener(v -> startOrderActivity(beans, v));
            } else if (state == 7) {//制证
                // Status 7, certificate in production: view-only.
                normalHolder.order_item_el_book.setVisibility(View.GONE);
                normalHolder.uploading.setVisibility(View.VISIBLE);
                normalHolder.uploading.setText("制证中");
                normalHolder.upload.setVisibility(View.GONE);
                normalHolder.order_item_typeTwo.setVisibility(View.GONE);
                normalHolder.order_item_typeOne.setVisibility(View.GONE);
                normalHolder.order_item_pay.setVisibility(View.GONE);
                normalHolder.commit_order.setVisibility(View.GONE);
                normalHolder.order_item_pay.setVisibility(View.GONE);
                normalHolder.order_item_look.setVisibility(View.VISIBLE);
            }else if(state == 8){//已发证
                // Status 8, certificate issued: view-only.
                normalHolder.order_item_el_book.setVisibility(View.GONE);
                normalHolder.uploading.setVisibility(View.VISIBLE);
                normalHolder.uploading.setText("已发证");
                normalHolder.upload.setVisibility(View.GONE);
                normalHolder.order_item_typeTwo.setVisibility(View.GONE);
                normalHolder.order_item_typeOne.setVisibility(View.GONE);
                normalHolder.order_item_pay.setVisibility(View.GONE);
                normalHolder.commit_order.setVisibility(View.GONE);
                normalHolder.order_item_pay.setVisibility(View.GONE);
                normalHolder.order_item_look.setVisibility(View.VISIBLE);
            }

            //checkbox显示状态
            if (beans.isShowCheckStatus()) {
                // Checkbox visibility follows the bean; its icon depends on flag.
                normalHolder.check_status.setVisibility(View.VISIBLE);
            } else {
                normalHolder.check_status.setVisibility(View.GONE);
            }
            // Evidence export mode: the checkbox is selectable only for states 2, 7 and 8 with a
            // certificate hash, and a userType of 2, or 1 with a recipient id. Example: userType
            // 1, state 8, hash set, empty recipient id gives the disabled icon.
            if (flag == 1) {
                int userType = SPMgr.getInstance(mContext).getIntElement("userType");
                //只有已完成、制证中、已发证且满足用户类型条件的存证可以选择
                if (state != 2 && state != 7 && state != 8 || (userType != 1 || TextUtils.isEmpty(beans.getRecipientsId())) && userType != 2
                        || TextUtils.isEmpty(beans.getCertificateHash())) {
                    // Only the icon shows this; the click handler below still passes the item to
                    // the listener.
                    normalHolder.check_status.setImageResource(R.mipmap.icon_disable);
                } else if (beans.isChecked()) {
                    normalHolder.check_status.setImageResource(R.mipmap.icon_checked);
                } else {
                    normalHolder.check_status.setImageResource(R.mipmap.icon_normal);
                }
            } else if (flag == 2) {
                Log.e("Test", beans.getCertificateReport() + "beans.getCertificateReport()==");
                //有存证报告的存证才可以选择
                if (state != 0 && state != 1 && state != 6 && !TextUtils.isEmpty(beans.getCertificateReport())) {
                    Log.e("Test", beans.getCertificateReport() + "beans.getCertificateReport()");
                    if (beans.isChecked()) {
                        normalHolder.check_status.setImageResource(R.mipmap.icon_checked);
                    } else {
                        normalHolder.check_status.setImageResource(R.mipmap.icon_normal);
                    }
                } else {
                    normalHolder.check_status.setImageResource(R.mipmap.icon_disable);
                }
            }
            // Attached for every status, but onOrderActionClick acts only on 1 (pay) and 3
            // (renew).
            normalHolder.order_item_pay.setOnClickListener(v -> onOrderActionClick(state, beans, v));
        }catch (Exception e){
            // An exception in the status block is only logged, and binding goes on with the shared
            // fields below.
            Log.d(TAG,e.getMessage());
        }
        // These fields are set for every status, outside the status try block.
        normalHolder.order_item_number.setText(beans.getCertificateNumber());
        normalHolder.order_item_time.setText(TimeUtil.getDateToStringOne(beans.getCreateTime()));

        try {
            // If either date fails to format, the whole validity row is hidden instead of showing
            // partial text.
            normalHolder.validity_period.setVisibility(View.VISIBLE);
            normalHolder.order_item_period.setText(TimeUtil.getDateToString(beans.getCreateTime()) + " ~ " + TimeUtil.getDateToString(beans.getCertificateEndTime()));
        }catch (Exception e){
            Log.d(TAG,e.getMessage());
            normalHolder.validity_period.setVisibility(View.GONE);
        }

        // Type codes 1 to 6 map to labels; any other code leaves the label empty.
        if (beans.getCertificateType() == 1) {
            normalHolder.order_item_type.setText("拍照");
        } else if (beans.getCertificateType() == 2) {
            normalHolder.order_item_type.setText("录像");
        } else if (beans.getCertificateType() == 3) {
            normalHolder.order_item_type.setText("录屏");
        } else if (beans.getCertificateType() == 4) {
            normalHolder.order_item_type.setText("录音");
        }else if (beans.getCertificateType() == 5) {
            normalHolder.order_item_type.setText("本地文件上传");
        }else if (beans.getCertificateType() == 6) {
            normalHolder.order_item_type.setText("远程桌面取证");
        } else {
            normalHolder.order_item_type.setText("");
        }
        //公证处
        normalHolder.order_item_mechanism.setText(beans.getNotaryOfficeName());
        //公证员
        normalHolder.order_item_notaryPublicName.setText(beans.getNotaryPublicName());

        // Opens the order details screen for this unitGuid.
        normalHolder.order_item_look.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View view) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("unitGuid", beans.getUnitGuid());
                // The "invalid" extra follows the status label's visibility, so it depends on
                // which status branch ran.
                if (normalHolder.uploading.getVisibility() == View.VISIBLE) {
                    intent.putExtra("invalid", true);
                } else {
                    intent.putExtra("invalid", false);
                }
                // Passes the size text exactly as displayed, including any "0M" override.
                intent.putExtra("size", normalHolder.order_item_size.getText().toString());
                mContext.startActivity(intent);
            }
        });

        //电子证书点击
        normalHolder.order_item_el_book.setOnClickListener(new MyOnclickClickListener() {
            // Opens the certificate only when a listener is set and the order has a notarial
            // certificate id; otherwise a toast says it is still being made.
            @Override
            public void mOnClick(View view) {
                if (orderEleBookOnclickListener != null && beans != null && !TextUtils.isEmpty(beans.getNotarialCertificateId())) {
                    orderEleBookOnclickListener.eleBookClick(beans.getNotarialCertificateId());
                } else {
                    Toasty.info(mContext, "公证书制作中，请稍后重试").show();
                }
            }
        });
        //checkbox点击监听
        normalHolder.check_status.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View view) {
                Log.e("Test", "点击了checkbox");
                // Flag selects which callback gets the item; without a listener the tap does
                // nothing.
                if (checkStatusOnclickListener != null && beans != null) {
                    if (flag == 1){
                        checkStatusOnclickListener.checkStatusClick(beans);
                    }else if (flag == 2){
                        checkStatusOnclickListener.checkExportCertificateReport(beans);
                    }
                }
            }
        });
    }

    /**
     * Posted to a Handler so the list changes after the current timer callback returns. The row is
     * found by item instead of by a stored position, so earlier removals cannot shift it onto the
     * wrong row.
     */
    private void removeExpiredItem(OrderItemBean item) {
        new Handler().post(() -> {
            int pos = beanList == null ? -1 : beanList.indexOf(item);
            // A missing item (index -1), e.g. one already removed by the other timer path, is
            // ignored.
            if (pos >= 0) {
                beanList.remove(pos);
                notifyItemRemoved(pos);
            }
        });
    }

    /**
     * Builds the order for a status-6 row from the list item: empty audio and start times, size 0,
     * and an end time taken from the local record when one has a parseable add time.
     */
    private void startOrderActivity(OrderItemBean beans, View v) {
        if (!NetUtil.ping()) {
            Toasty.error(mContext, "网络异常，请检查").show();
            return;
        }
        OderBean bean = new OderBean();
        bean.setAudioTime("");
        bean.setCertificatePayType(1);
        bean.setCertificateType(beans.getCertificateType());
        bean.setCertificateYears(1);
        bean.setObAnnex(beans.getObAnnex());
        bean.setObStartTime("");
        long time2 = 0;
        // Each lookup step is guarded, so a missing map, entry or add time leaves time2 at 0.
        if (map != null&&map.size()!=0&&map.get(beans.getUnitGuid()) != null&&map.get(beans.getUnitGuid()).addTime!=null) {
            time2 = DateUtil.getDate(map.get(beans.getUnitGuid()).addTime);
        }
        if (time2 == 0) {
            bean.setObEndTime(TimeUtil.getTime_six(System.currentTimeMillis()));
        } else {
            // Reached only with a nonzero time2, which requires the map entry checked above.
            bean.setObEndTime(TimeUtil.addTime(time2, map.get(beans.getUnitGuid()).durTime));
        }
        bean.setMd5(beans.getMd5());
        bean.setOrderId(beans.getUnitGuid());
        bean.setPayMoney("");
        bean.setCertificateMechanism(beans.getNotaryOfficeName());
        bean.setFileSize(0);
        bean.setUserType(SPMgr.getInstance(mContext).getIntElement("userType"));
        bean.setUnitGuid(beans.getUnitGuid());

        Intent intent = new Intent(mContext, OrderActivity.class);
        // Put into the static map before launching, as on the other paths into OrderActivity.
        OrderDetailActivity.orderBean.put(beans.getUnitGuid(), bean);
        intent.putExtra("order", bean);
        mContext.startActivity(intent);
    }

    /**
     * Status 3 fetches the order and opens renewal; status 1 opens HomeActivity's payment flow,
     * and only when hosted there.
     */
    private void onOrderActionClick(int status, OrderItemBean bean, View v) {
        if (status == 3) {
            doseach(status, bean.getUnitGuid());
        }
        if (status == 1) {
            if (mContext instanceof HomeActivity)
                ((HomeActivity) mContext).showPay(bean.getCertificateType(), bean.getUnitGuid());
        }
    }

    /**
     * Loads the order detail by unitGuid and opens OrderActivity with it. Renewal (state 3) sets
     * pay type 2 and any other state sets 1, so doseach(3, id) sends 2 and doseach(1, id) sends 1.
     */
    public void doseach(int state, String code) {
        final int finalType = state == 3 ? 2 : 1;
        final HttpParams params = new HttpParams();
        params.put("unitGuid", code);
        // The network check comes after building the parameters but before any request.
        if (!NetUtil.ping()) {
            Toasty.error(mContext, "请检查网络").show();
            return;
        }
        new HttpAction(mContext).getFrom(true, "正在获取订单详情", ConfigUtil.OderResult, params, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestSuccess(BaseResponseBean t) {
                // Parses the response data with fastjson; a null result ends the flow silently.
                final CertificateBean entity = JSON.parseObject(t.getData(), CertificateBean.class);
                if (entity == null) return;
                final Intent intent = new Intent(mContext, OrderActivity.class);
                OderBean bean = new OderBean();
                bean.setAudioTime(entity.getAudioTime());
                bean.setCertificatePayType(finalType);
                bean.setCertificateType(entity.getCertificateType());
                // A missing year count defaults to 1.
                if (entity.getCertificateYears() == null) {
                    bean.setCertificateYears(1);
                } else {
                    bean.setCertificateYears(entity.getCertificateYears());
                }
                bean.setLocationAddress(entity.getLocationAddress());
                // Server times are reformatted by TimeUtil.getTime_Date before going into the
                // order.
                bean.setLocationTime(TimeUtil.getTime_Date(entity.getLocationTime()));
                bean.setObAnnex(entity.getObAnnex());
                bean.setObStartTime(TimeUtil.getTime_Date(entity.getObStartTime()));
                bean.setObEndTime(TimeUtil.getTime_Date(entity.getObEndTime()));
                // A missing amount becomes the text "0.0".
                if (entity.getAmount() == null)
                    bean.setPayMoney(0.0 + "");
                else
                    bean.setPayMoney(entity.getAmount());
                bean.setFileSize(entity.getFileSize());
                bean.setStoneCity(entity.isStoneCity());
                bean.setUserType(SPMgr.getInstance(mContext).getIntElement("userType"));
                bean.setUnitGuid(entity.getUnitGuid());
                bean.setCertificateMechanism(entity.getCertificateMechanismName());
                intent.putExtra("order", bean);
                mContext.startActivity(intent);
            }

            // Request failures show nothing here.
            @Override
            public void requestFailed(int failType, String failDesc) {

            }

            @Override
            public void requestFinish() {

            }
        });
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<OrderItemBean> getDataList() {
        return beanList;
    }

    /**
     * Replaces both the list and the upload map (which may become null) and redraws every row.
     */
    public void setDate(ArrayList<OrderItemBean> list, HashMap<String, MovInfo> info) {
        beanList = list;
        map = info;
        notifyDataSetChanged();
    }

    /**
     * Keeps the current upload map, so status-0 rows still match local records by unitGuid.
     */
    public void setNewDate(ArrayList<OrderItemBean> list) {
        beanList = list;
        notifyDataSetChanged();
    }

    /**
     * Changing the mode does not redraw; callers must call notifyDataSetChanged for the checkbox
     * icons to follow.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Holds every view a row can show; binding toggles visibility per status instead of using
     * separate layouts.
     */
    public class NormalHolder extends RecyclerView.ViewHolder {

        private TextView order_item_timing;
        private TextView order_item_end;
        private TextView order_item_size;
        private TextView order_item_number;
        private TextView order_item_time;
        private TextView order_item_period;
        private TextView order_item_type;//存证类型
        private TextView uploading;
        private TextView upload;
        private Button order_item_look;
        private Button order_item_pay;
        private Button order_item_el_book;
        private Button commit_order;
        private RelativeLayout order_item_typeTwo;
        private RelativeLayout order_item_typeOne;
        private LinearLayout validity_period;
        private ImageView order_image_statu;
        private ImageView check_status;//checkbox
        private TextView order_item_mechanism;
        private TextView order_item_notaryPublicName;

        /**
         * Package-private, unlike the other view fields, so nested callbacks can enable or disable
         * it.
         */
        Button upload_order_file;

        @SuppressLint("StringFormatMatches")
        public NormalHolder(View itemView) {
            super(itemView);
            // RecyclerView will not reuse this holder, so listeners and countdown timers from one
            // bind never land on another order's row.
            setIsRecyclable(false);
            order_item_typeOne = itemView.findViewById(R.id.order_item_typeOne);
            order_item_timing = itemView.findViewById(R.id.order_item_timing);
            order_item_end = itemView.findViewById(R.id.order_item_end);
            order_item_typeTwo = itemView.findViewById(R.id.order_item_typeTwo);
            order_item_number = itemView.findViewById(R.id.order_item_number);
            order_item_time = itemView.findViewById(R.id.order_item_time);
            order_item_period = itemView.findViewById(R.id.order_item_period);
            order_item_type = itemView.findViewById(R.id.order_item_type);
            order_item_look = itemView.findViewById(R.id.order_item_look);
            order_item_pay = itemView.findViewById(R.id.order_item_pay);
            order_image_statu = itemView.findViewById(R.id.order_image_statu);
            uploading = itemView.findViewById(R.id.uploading);
            upload = itemView.findViewById(R.id.upload);
            commit_order = itemView.findViewById(R.id.commit_order);
            validity_period = itemView.findViewById(R.id.validity_period);
            upload_order_file = itemView.findViewById(R.id.upload_order_file);
            order_item_size = itemView.findViewById(R.id.order_item_size);
            order_item_el_book = itemView.findViewById(R.id.order_item_el_book);
            // The checkbox is an ImageView whose icon shows disabled, checked or normal.
            check_status = itemView.findViewById(R.id.iv_checkstatus);
            order_item_notaryPublicName = itemView.findViewById(R.id.order_item_notaryPublicName);
            order_item_mechanism = itemView.findViewById(R.id.order_item_mechanism);
        }
    }

    //电子书点击事件回调
    public interface OrderEleBookOnclickListener {
        /**
         * Receives the order's notarial certificate id when the certificate button is tapped.
         */
        void eleBookClick(String noticeId);
    }

    //checkbox点击监听
    public interface CheckStatusOnclickListener {
        /**
         * In mode 1 the tapped order goes to checkStatusClick; in mode 2 it goes to
         * checkExportCertificateReport.
         */
        void checkStatusClick(OrderItemBean bean);
        void checkExportCertificateReport(OrderItemBean bean);
    }

}
