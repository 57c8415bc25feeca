/*
 * Turns each photo into a server-side order by chaining three asynchronous steps: get a device
 * location, post a new order, then record the image. The location callback starts the order step.
 * The order callback either files the image passed in the intent (first round) or opens the camera
 * for a new shot. Image paths, order ids and MovInfo records are held in three lists and also
 * stored in SQLite, and deletion removes one index from all three. Saving uploads each record's
 * file, counts the callbacks, and when the count reaches twice the record count posts all records
 * in one request; the back key posts a status update before closing.
 */
package com.gc.savecert.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.gc.savecert.AppApplication;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.RequestInterface.UploadInterface;
import com.gc.savecert.adapter.ImagePreviewListAdapter;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.MovInfo;
import com.gc.savecert.database.SQLiteDatabaseHelper;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.presenter.GDLocationSuccessListener;
import com.gc.savecert.presenter.LocationPresenter;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CameraUtils;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.FileUtil;
import com.gc.savecert.utils.GlideUtils;
import com.gc.savecert.utils.GpsUtil;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.TimeUtil;
import com.gc.savecert.utils.ToastyUtil;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.model.HttpParams;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoActivity extends BaseActivity implements View.OnClickListener, GDLocationSuccessListener {
    private final String TAG = "TakePhotoActivity";
    /**
     * Path of the image currently shown; it starts as the intent's path, or its real path when
     * that is given, and is replaced by each camera result.
     */
    String imagePath = "";
    private String imageRealPath = "";
    private ImageView takePhoto_left, takePhoto_image;
    private ImageView takePhoto_image_l;
    private Button takePhoto_reset;
    private Button takePhoto_save;
    private Button takePhoto_go_on;
    private String takeTime = "";
    /**
     * Id of the most recent order; currentUnitGuid holds the same value, and onKeyDown sends this
     * one with the closing status update.
     */
    String unitGuids = "";
    /**
     * True until the first order succeeds; on that round the intent's image is filed instead of
     * opening the camera, and createOrder builds its MovInfo record.
     */
    private boolean first = true;
    private String currentUnitGuid;   //当前的订单id
    private List<String> unitGuidList;//图片订单id

    private RecyclerView rvImages;//水平显示图片
    private ImageView iv_del;
    private ImagePreviewListAdapter previewListAdapter;
    private int mChooseImageIndex; //当前选中图片的索引
    private List<String> imagePathList; //点击拍照添加的图片地址列表

    /**
     * Message code 0x0c7 serves as a location timeout: startLocation and locationIng post it with
     * an 8000 ms delay and gdLocationSuccess removes it, so it fires when no success callback
     * arrives within 8 seconds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x0c7) {
                // Clearing the flag lets the next startLocation call start a new request.
                isLocation = false;
                Toasty.error(AppManager.getAppManager().currentActivity(), "定位失败").show();
                hideProgress();
            }
        }
    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.takeimage_layout;
    }

    private SQLiteDatabaseHelper mSqLiteDatabaseHelper;
    /**
     * Records for the photos of this screen; the save handler uploads from it and uploadOrders
     * sends every entry.
     */
    List<MovInfo> movInfos;

    @Override
    protected void initViewsAndEvents() {
        initTitle(1, "", "");
        // The three lists start empty; the delete handler later removes the same index from each
        // of them.
        imagePathList = new ArrayList<>();
        unitGuidList = new ArrayList<>();
        movInfos = new ArrayList<>();
        // Starts the location, order and photo chain for the first image; nothing enters the lists
        // until an order succeeds.
        startLocation();
        rvImages = findViewById(R.id.rv_images);
        imagePath = getIntent().getStringExtra("path");
        imageRealPath = getIntent().getStringExtra("realPath");
        // A non-empty realPath overrides path: with both extras set the real path is used, and
        // with realPath empty or missing the plain path stays.
        if (!TextUtils.isEmpty(imageRealPath)) {
            imagePath = imageRealPath;
        }
        takePhoto_left = (ImageView) findViewById(R.id.takePhoto_left);
        takePhoto_image = (ImageView) findViewById(R.id.takePhoto_image);
        takePhoto_image_l = (ImageView) findViewById(R.id.takePhoto_image_l);
        takePhoto_go_on = findViewById(R.id.takePhoto_go_on);
        takePhoto_reset = (Button) findViewById(R.id.takePhoto_reset);
        takePhoto_save = (Button) findViewById(R.id.takePhoto_save);
        iv_del = findViewById(R.id.iv_del);
        takePhoto_left.setOnClickListener(this);
        takePhoto_reset.setOnClickListener(this);
        takePhoto_save.setOnClickListener(this);
        takePhoto_go_on.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        takeTime = TimeUtil.getTime_six(System.currentTimeMillis());


        previewListAdapter = new ImagePreviewListAdapter(this);
        rvImages.setAdapter(previewListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        rvImages.setLayoutManager(linearLayoutManager);
        previewListAdapter.setOnItemClickListener(new ImagePreviewListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                // Selecting a thumbnail moves mChooseImageIndex, which the delete handler later
                // uses to pick the order to give up and the entries to remove.
                mChooseImageIndex = postion;
                previewListAdapter.setmCurrentIndex(postion);  //选中的索引
                rvImages.scrollToPosition(postion);    //移到选中位置
                previewListAdapter.notifyDataSetChanged();
                // The large image changes only when the position lies inside imagePathList and its
                // path is non-empty.
                if (imagePathList.size() > postion) {
                    if (!TextUtils.isEmpty(imagePathList.get(postion))) {
                        GlideUtils.display(TakePhotoActivity.this, takePhoto_image, new File(imagePathList.get(postion)));
                    }
                }
            }
        });

        // This helper is kept in a field and closed in onDestroy; the other database steps open
        // their own helpers.
        mSqLiteDatabaseHelper = new SQLiteDatabaseHelper(this);

    }

    /**
     * 开启定位，定位成功后创建订单并拍照
     */
    private void startLocation() {
        // Runs only with the network reachable and no request already running; isLocation stays
        // true until success, failure or the timeout clears it, so repeated taps don't start
        // overlapping requests.
        if (NetUtil.ping() && !isLocation) {
            isLocation = true;
            // The activity is passed as the listener, so the result comes back through
            // gdLocationSuccess or gdLocationFaild.
            GpsUtil.getInstance().getlocation(this, this);
            handler.sendEmptyMessageDelayed(0x0c7, 8000);
        }

    }


    /**
     * Asks LocationPresenter to sign in when the network is reachable and arms the same 8-second
     * timeout only if signIn returns true; without network it only shows an error.
     */
    public void locationIng() {
        Log.i("TakePhotoActivity", "locationIng");
        if (NetUtil.ping()) {
            boolean flag = LocationPresenter.getInstance().signIn();
            if (flag) {
                handler.sendEmptyMessageDelayed(0x0c7, 8000);
            }
        } else {
            toastErro("请检查网络");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Time of the last accepted save tap, used for the 2000 ms debounce.
     */
    long time = 0;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.takePhoto_left:
                finish();    //返回按钮
                break;


            case R.id.takePhoto_save: //立即存证
                CommonUtil.disabledView(v);
                // Taps within 2000 ms of the last accepted tap are dropped without updating time,
                // e.g. taps at 10.0 s and 11.5 s run once, and a third at 12.1 s runs again.
                if (System.currentTimeMillis() - time < 2000) {
                    return;
                }
                time = System.currentTimeMillis();
                if (!NetUtil.ping()) {
                    toastErro("网络异常");
                    return;
                }
                // An empty record list means no order was created, so there is nothing to upload
                // and the screen closes.
                if (movInfos.size() == 0) //说明订单创建失败
                {
                    toastErro("订单创建失败，请稍后重试");
                    finish();
                    return;
                }
                showTwoBtnDialog("是否立即存证?", "暂不存证", "立即存证", new IDialogListener() {
                    @Override
                    public void leftClick() {
                        dismissDialog();
                    }

                    @Override
                    public void rightClick() {
                        // Resets the callback counter before any upload thread starts.
                        count = 0;
                        uploadSuccessMovs = new ArrayList<>();

                        for (MovInfo info : movInfos) {
                            String fileMD5 = FileUtil.getFileMD5(info.fileName);
                            File file = new File(info.fileName);
                            // The negation skips an entry unless its file exists with a matching
                            // MD5, or its version is empty or the text "null"; since && binds
                            // tighter than ||, a blank version qualifies the entry whatever the
                            // file check gives.
                            if (!(file.exists() && TextUtils.equals(fileMD5, info.getMd5())
                                    || TextUtils.isEmpty(info.version) || TextUtils.equals("null", info.version.trim()))) {
                                continue;
                            }
                            // UI changes go through runOnUiThread; the dialog closes and the
                            // progress shows once for each entry that passes the check.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    showProgress("上传中...");
                                }
                            });
                            // Each entry gets its own thread that first fetches the storage
                            // configuration and then uploads with the client held by
                            // AppApplication.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.queryOssConfig(TakePhotoActivity.this, new CommonUtil.IOssConfigListener() {
                                        @Override
                                        public void getOssConfigSuccess() {
                                            // count goes up once here and once more in success or
                                            // failed, so each uploaded entry adds two; with 3
                                            // records uploadOrders runs when count reaches 6.
                                            count++;
                                            // The upload name is the last path segment of the
                                            // entry's own file, e.g. "/storage/DCIM/a.jpg" gives "a.jpg".
                                            new HttpAction().getInstance(TakePhotoActivity.this).uploadTyys("" + info.fileName.split("/")[info.fileName.split("/").length - 1], info, ((AppApplication) getApplication()).getOosClient(), "拍照", new Thread(), false, new UploadInterface() {
                                                public void success(String obAnnexName, String obAnnexID, String url) {
                                                    Log.e("Test", "上传成功==" + obAnnexID);
                                                    count++;
                                                    Log.e("Test", unitGuids + "绑定成功==" + obAnnexID);
                                                    // The returned attachment id is stored on the record
                                                    // and in the database, and uploadOrders later sends
                                                    // it as obAnnex.
                                                    info.obAnnex = obAnnexID;
                                                    info.obAnnexID = obAnnexID;
                                                    new SQLiteDatabaseHelper(TakePhotoActivity.this).updateObAnnexId(info);
                                                    if (count == movInfos.size() * 2) {
                                                        uploadOrders();
                                                    }

                                                }

                                                // A failed upload still adds to count so the batch
                                                // post can still be reached; the check is made on
                                                // the UI thread.
                                                public void failed(String fileName, String msg) {
                                                    count++;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            toastErro("图片" + info.fileName + "上传失败！");
                                                            if (count == movInfos.size() * 2) {
                                                                uploadOrders();

                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void progress(int progress, long currentSize, long totalSize) {

                                                }


                                            });
                                        }

                                        @Override
                                        public void getOssConfigFail() {
                                            // A configuration failure adds one to count and hides
                                            // the progress.
                                            count++;
                                            toastErro("存储配置获取失败，请稍后再试");
                                            hideProgress();
                                            if (count == movInfos.size() * 2) {
                                                uploadOrders();
                                            }
                                        }
                                    });
                                }
                            }).start();


                        }
                    }

                });
                break;


            case R.id.takePhoto_go_on:   //继续拍照
                CommonUtil.disabledView(v);
                // At most nine images: the check runs before location is requested, so the tenth
                // tap neither creates an order nor opens the camera.
                if (imagePathList.size() >= 9) {
                    toastWarn("最多允许拍摄九张图片!");
                    return;
                }
                // Each further photo repeats the location, order and camera chain, so it gets its
                // own order id.
                startLocation();
                break;

            case R.id.iv_del:
                CommonUtil.disabledView(v);
                showTwoBtnDialog("是否删除该照片?", "取消", "确定", new IDialogListener() {
                    @Override
                    public void leftClick() {
                        dismissDialog();
                    }

                    @Override
                    public void rightClick() {
                        dismissDialog();
                        //删除照片
                        try {
                            // The order at the selected index is given up on the server first; the
                            // local lists change only after the server reports success.
                            giveUpOrder(unitGuidList.get(mChooseImageIndex), new GiveUpListener() {
                                @Override
                                public void success() {
                                    Log.e("Test", "删除图片成功==");
                                    ToastyUtil.getInstance(TakePhotoActivity.this).toastInfo("删除成功!");
                                    // Removal happens only when both lists are non-empty, the
                                    // index is inside imagePathList and its path is non-empty; the
                                    // same index is then dropped from all three lists.
                                    if (imagePathList != null && imagePathList.size() > 0) {
                                        if (movInfos != null && movInfos.size() > 0) {
                                            if (imagePathList.size() > mChooseImageIndex) {
                                                if (!TextUtils.isEmpty(imagePathList.get(mChooseImageIndex))) {

                                                    imagePathList.remove(mChooseImageIndex);
                                                    unitGuidList.remove(mChooseImageIndex);
                                                    movInfos.remove(mChooseImageIndex);
                                                    // Deleting the last image closes the screen;
                                                    // otherwise the previous image is shown, e.g.
                                                    // deleting index 2 of 3 shows the new index 1, and
                                                    // deleting index 0 shows the new index 0.
                                                    if (imagePathList.size() == 0) {
                                                        finish();
                                                    } else {
                                                        GlideUtils.display(TakePhotoActivity.this, takePhoto_image, new File(imagePathList.get(mChooseImageIndex > 0 ? mChooseImageIndex - 1 : 0)));
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    previewListAdapter.setList(imagePathList);
                                    previewListAdapter.setmCurrentIndex(mChooseImageIndex > 0 ? mChooseImageIndex - 1 : 0);
                                    rvImages.scrollToPosition(mChooseImageIndex > 0 ? mChooseImageIndex - 1 : 0);
                                    // The selection moves back one place, clamped at 0, matching
                                    // the image chosen above.
                                    mChooseImageIndex = mChooseImageIndex > 0 ? mChooseImageIndex - 1 : 0;
                                    previewListAdapter.notifyDataSetChanged();

                                }

                                @Override
                                public void fail(String msg) {
                                    toastErro(msg);
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Creates an order first; the photo is recorded only in the order callback, so a failed order
     * adds nothing to the lists.
     */
    private void startPhotoCapture() {
        //先创建订单，订单创建成功后再记录照片
        createOrder(new AddOrderSuccessListener() {
            @Override
            public void success(String unitGuid) {
                // On the first round the intent image is added here; its MovInfo record was
                // already built in createOrder.
                if (first) {
                    //添加第一张图片
                    if (!TextUtils.isEmpty(imagePath)) {
                        imagePathList.add(imagePath);    //关闭相机前，记录第一张照片
                        mChooseImageIndex = imagePathList.indexOf(imagePath); //记录当前选中图片的索引
                        previewListAdapter.setmCurrentIndex(mChooseImageIndex);  //选中的索引
                        rvImages.scrollToPosition(mChooseImageIndex);    //移到选中位置
                        previewListAdapter.setList(imagePathList);
                        previewListAdapter.notifyDataSetChanged();
                        setImage();
                    }
                    first = false;
                } else {
                    // Later rounds open the camera and take the last item of the result list as
                    // the new photo.
                    CameraUtils.initOpenCamera(TakePhotoActivity.this, new OnResultCallbackListener() {
                        @Override
                        public void onResult(ArrayList result) {
                            if (result != null && result.size() > 0) {
                                //获取最新的一条图片数据，刷新适配器
                                LocalMedia data = (LocalMedia) result.get(result.size() - 1);
                                // A result is recorded using its real path. A result without a
                                // real path is only logged.
                                if (TextUtils.isEmpty(data.getRealPath())) {
                                    Log.d("Test", "选择图片  path为空====");
                                } else {
                                    imagePath = data.getRealPath();
                                    imagePathList.add(imagePath);
                                    mChooseImageIndex = imagePathList.indexOf(imagePath); //记录当前选中图片的索引
                                    previewListAdapter.setmCurrentIndex(mChooseImageIndex);  //选中的索引
                                    rvImages.scrollToPosition(mChooseImageIndex);    //移到选中位置
                                    previewListAdapter.setList(imagePathList);
                                    previewListAdapter.notifyDataSetChanged();
                                    setImage();
                                    //数据库添加
                                    try {

                                        // The record ties the file to the order id passed in, with
                                        // its MD5 and size taken now for the check made before
                                        // upload.
                                        MovInfo info = new MovInfo();
                                        info.fileName = imagePath;
                                        info.orderid = unitGuid;
                                        info.md5 = FileUtil.getFileMD5(imagePath);
                                        long size = FileUtil.getFileSize(imagePath);
                                        info.type = "拍照";
                                        info.durTime = "";
                                        info.uploadPercent = 0;
                                        info.size = size;
                                        Log.e("Test", "入库的文件info." + "订单" + info.orderid);
                                        movInfos.add(info);
                                        SQLiteDatabaseHelper Db = new SQLiteDatabaseHelper(TakePhotoActivity.this);
                                        Db.Insert(info);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            } else {
                                Log.d("Test", "选择图片  path为空");
                            }

                        }

                        // When the camera closes without a result, the order just created for it
                        // is given up and its id removed from unitGuidList by value.
                        @Override
                        public void onCancel() {
                            Log.e("Test", mChooseImageIndex + "cancel" + currentUnitGuid);
                            if (!TextUtils.isEmpty(currentUnitGuid)) {
                                showProgress("");
                                giveUpOrder(currentUnitGuid, new GiveUpListener() {
                                    @Override
                                    public void success() {
                                        hideProgress();
                                        unitGuidList.remove(currentUnitGuid);
                                        Log.e("Test", "删除图片成功==");
                                    }

                                    @Override
                                    public void fail(String msg) {
                                        hideProgress();
                                        toastErro(msg);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Callback from createOrder carrying the new order id; startPhotoCapture supplies it.
     */
    private interface AddOrderSuccessListener {
        void success(String unitGuid);
    }

    /**
     * Posts a new order built from the location values that gdLocationSuccess stored in AppConfig,
     * so it has to run after a location fix; start, end and location times all use the current
     * time.
     */
    private void createOrder(AddOrderSuccessListener listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("certificateMechanism", SPMgr.getInstance(this).getElement("NotaryID"));
        jsonObject.put("certificateType", 1);
        jsonObject.put("locationAddress", AppConfig.address);
        jsonObject.put("locationTime", TimeUtil.getTime_six(System.currentTimeMillis()));
        jsonObject.put("obStartTime", TimeUtil.getTime_six(System.currentTimeMillis()));
        jsonObject.put("obEndTime", TimeUtil.getTime_six(System.currentTimeMillis()));
        jsonObject.put("longitude", AppConfig.lng);
        jsonObject.put("latitude", AppConfig.lat);
        jsonObject.put("userType", SPMgr.getInstance(this).getIntElement("userType"));
        HttpAction httpAction = new HttpAction(TakePhotoActivity.this);
        httpAction.post(false, "", ConfigUtil.AddOrder, jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {

            @Override
            public void requestSuccess(BaseResponseBean bean) {
                // Only code 200 with the success flag and a non-empty data string counts; data is
                // the new order id.
                if (bean.getCode() == 200 && bean.isSuccess() && !TextUtils.isEmpty(bean.getData())) {
                    try {
                        long size = FileUtil.getFileSize(imagePath);
                        unitGuids = bean.getData() + "";
                        currentUnitGuid = unitGuids;
                        // Every successful order appends its id here, including orders whose
                        // camera step is cancelled later.
                        unitGuidList.add(unitGuids);
                        // On the first round the record for the intent image is built here,
                        // because no camera step follows.
                        if (first) {
                            MovInfo info = new MovInfo();
                            info.fileName = imagePath;
                            info.orderid = unitGuids;
                            info.md5 = FileUtil.getFileMD5(imagePath);
                            info.size = size;
                            info.type = "拍照";
                            info.durTime = "";
                            info.uploadPercent = 0;
                            Log.e("Test", "入库的文件info.md5" + info.md5);
                            movInfos.add(info);
                            SQLiteDatabaseHelper Db = new SQLiteDatabaseHelper(TakePhotoActivity.this);
                            Db.Insert(info);
                            Db.Close();
                        }
                        // The listener runs only after the id is stored, so the cancel path in
                        // startPhotoCapture can read it from currentUnitGuid.
                        if (listener != null) {
                            listener.success(bean.getData());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a rejected response or a failed request the listener is not called, so no
                    // image is recorded for this round.
                    Toasty.error(TakePhotoActivity.this, "订单创建失败，请重新点击拍照").show();
                }

            }

            @Override
            public void requestFailed(int code, String msg) {
                Toasty.error(TakePhotoActivity.this, "订单创建失败，请重新点击拍照").show();
            }

            @Override
            public void requestFinish() {
            }
        });
    }


    /**
     * Callback counter for the current save, reset in the confirm handler and compared against
     * twice the record count.
     */
    int count;
    List<MovInfo> uploadSuccessMovs;

    /**
     * Posts every record in one request under addOrdersDtoList; the upload callbacks call it once
     * the counter condition holds.
     */
    final void uploadOrders() {
        Log.e("Test", "调用了insertOrders");
        if (movInfos != null && movInfos.size() != 0) {
            JSONObject jsonObject = new JSONObject();
            List<JSONObject> jsonObjects = new ArrayList<>();
            for (MovInfo info : movInfos) {
                JSONObject json = new JSONObject();
                json.put("certificateYears", 3);
                json.put("certificateType", 1);
                json.put("md5", info.md5);
                json.put("obAnnex", info.obAnnex);
                json.put("obEndTime", TimeUtil.getTime_six(System.currentTimeMillis()));
                json.put("unitGuid", info.orderid);
                json.put("fileType", "jpg");
                // File size is sent as whole kilobytes by integer division, e.g. 250000 bytes
                // gives 244.
                json.put("fileSize", info.size / 1024);
                jsonObjects.add(json);
            }
            jsonObject.put("addOrdersDtoList", jsonObjects);
            // The body is serialized with Gson here, while createOrder uses
            // JSONObject.toJSONString.
            new HttpAction(this).post(false, "", ConfigUtil.insertOrders, new Gson().toJson(jsonObject), new OnRequestListener<BaseResponseBean>() {

                @Override
                public void requestSuccess(BaseResponseBean bean) {
                    hideProgress();
                    // On success each record's database row is deleted by order id before the
                    // screen closes; an error response also closes the screen but deletes no rows.
                    if (bean.getCode() == 200 && bean.isSuccess()) {
                        Toasty.success(TakePhotoActivity.this, "文件上传成功").show();
                        SQLiteDatabaseHelper dbHelper = new SQLiteDatabaseHelper(TakePhotoActivity.this);
                        for (MovInfo info : movInfos) {
                            dbHelper.delete(info.orderid);
                        }
                        dbHelper.Close();
                        finish();
                    } else {
                        Toasty.error(TakePhotoActivity.this, !TextUtils.isEmpty(bean.getMessage()) ? bean.getMessage() : "订单上链失败").show();
                        finish();
                    }
                }

                @Override
                public void requestFailed(int code, String msg) {
                    // A transport failure hides the progress and leaves the screen open with the
                    // records unchanged.
                    hideProgress();
                    Toasty.error(TakePhotoActivity.this, TextUtils.isEmpty(msg) ? "订单上链失败" : msg).show();
                }

                @Override
                public void requestFinish() {
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper kept in the field; helpers opened elsewhere are handled by their own
        // code.
        if (mSqLiteDatabaseHelper != null) {
            Log.e("Test", "执行了mSqLiteDatabaseHelper.Close()");
            mSqLiteDatabaseHelper.Close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back press sends order status 4 and finishes in either callback; returning true stops
        // the default back handling from closing the screen before the request ends.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回时提交订单状态，请求结束后关闭页面
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("audioTime", "");
            jsonObject.put("certificatePayType", 1);
            jsonObject.put("certificateYears", 3);
            jsonObject.put("obEndTime", TimeUtil.getTime_six(System.currentTimeMillis()));
            jsonObject.put("payMoney", "0");
            jsonObject.put("userType", SPMgr.getInstance(this).getIntElement("userType"));
            jsonObject.put("md5", "");
            jsonObject.put("orderStatus", 4);
            // Only the most recent order id is sent, taken from unitGuids.
            jsonObject.put("unitGuid", unitGuids);
            HttpAction httpAction = new HttpAction(this);
            httpAction.post(true, "", ConfigUtil.OderSure, jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                @Override
                public void requestSuccess(BaseResponseBean bean) {
                    finish();
                }

                @Override
                public void requestFailed(int code, String msg) {
                    finish();
                }

                @Override
                public void requestFinish() {

                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setImage() {
        // The bitmap is decoded only to log its size; the display goes through GlideUtils.
        Bitmap bit = BitmapFactory.decodeFile(imagePath);
        if (bit != null) {
            int height = bit.getHeight(); //bitmap高度
            Log.i(TAG, "通过bitmap获取到的图片大小" + "width: " + bit.getWidth() + " height: " + height);
        }
        // An empty path shows a retake hint instead of an image.
        if (!imagePath.isEmpty()) {
            try {
                takePhoto_image.setVisibility(View.VISIBLE);
                takePhoto_image_l.setVisibility(View.GONE);
                GlideUtils.display(TakePhotoActivity.this, takePhoto_image, new File(imagePath));

            } catch (Exception e) {
                // If the display throws, a placeholder background and an error toast are shown
                // instead.
                Log.d(TAG, e.getMessage());
                takePhoto_image.setVisibility(View.VISIBLE);
                takePhoto_image_l.setVisibility(View.GONE);
                takePhoto_image.setBackgroundResource(R.mipmap.erroimage);
                toastErro("照片加载失败，请重新拍摄");
            }
        } else {
            toastInfo("照片拍摄不清晰，请重拍");
        }

    }

    /**
     * Result of giveUpOrder, used by the delete dialog and the camera cancel path.
     */
    public interface GiveUpListener {
        void success();

        void fail(String msg);
    }


    /**
     * 放弃订单
     */
    private void giveUpOrder(String unitGuid, final GiveUpListener listener) {
        // Sends the order id as a form parameter; the listener receives success or the failure
        // message, and a null listener is ignored.
        Log.e("Test", "放弃的订单id" + unitGuid);
        HttpParams params = new HttpParams();
        params.put("unitGuid", unitGuid);
        HttpAction httpAction = new HttpAction(this);
        httpAction.getFrom(true, "", ConfigUtil.GiveUp, params, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestSuccess(BaseResponseBean bean) {
                if (listener != null)
                    listener.success();
            }

            @Override
            public void requestFailed(int code, String msg) {
                if (listener != null)
                    listener.fail(msg);
            }


            @Override
            public void requestFinish() {

            }
        });
    }


    @Override
    public void gdLocationFaild() {
        // Clearing isLocation lets the next tap start a new request; location updates are stopped
        // and the progress hidden.
        isLocation = false;
        Log.e("Test", "高德定位信息获取失败");
        GpsUtil.getInstance().stopLocation();
        hideProgress();
        ToastyUtil.getInstance(this).toastError("获取位置失败，请检查手机定位或网络设置后重试");
    }

    /**
     * True while a location request is running; startLocation checks it to avoid starting a second
     * one.
     */
    private boolean isLocation = false;

    /**
     * Time of the last accepted fix, used to ignore fixes that arrive within 2000 ms of it.
     */
    private long lastLocationTime = 0;

    @Override
    public void gdLocationSuccess(AMapLocation aMapLocation) {
        isLocation = false;
        Log.i("location", "高德定位成功locationSuccess" + System.currentTimeMillis());
        // The pending timeout is cancelled first, so it cannot report a failure after a fix has
        // arrived.
        if (handler.hasMessages(0x0c7)) {
            handler.removeMessages(0x0c7);
        }
        if (aMapLocation != null) {
            long timer = System.currentTimeMillis();
            // Fixes within 2000 ms of the last accepted one are dropped, e.g. fixes at 0 ms and
            // 1500 ms start one capture, so one location does not create two orders.
            if (timer - lastLocationTime > 2000) {
                lastLocationTime = timer;
                GpsUtil.getInstance().stopLocation();
                AppConfig.lat = aMapLocation.getLatitude();
                AppConfig.lng = aMapLocation.getLongitude();
                AppConfig.address = aMapLocation.getAddress();
                // An empty address ends the round before any order is made, because createOrder
                // sends the address.
                if (!TextUtils.isEmpty(AppConfig.address)) {
                    takeTime = TimeUtil.getTime_six(System.currentTimeMillis());
                    startPhotoCapture();
                } else {
                    hideProgress();
                    ToastyUtil.getInstance(this).toastError("获取位置失败，请检查手机定位或网络设置后重试");
                }
            }
        } else {
            if (handler.hasMessages(0x0c7)) {
                handler.removeMessages(0x0c7);
            }
            hideProgress();
            ToastyUtil.getInstance(this).toastError("获取位置失败，请检查手机定位或网络设置后重试");
        }

    }
}
