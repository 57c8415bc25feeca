/*
 * Runs the user's "mine" page: it shows the user's name and phone, avatar and role indicator, and
 * handles the taps on each row. Avatar changes run as a chain: permission request, system image
 * picker, onActivityResult, handImage resolving a file path, then uploadImage posting the file and
 * saving the returned URL. Role switching starts in getUserEnabledMark, which chooses the target
 * role from currentUser and checks it is enabled, then continues in getUserInfo, which flips the
 * stored userType between 1 and 2. The fields roleId, notryId and notryName carry the chosen role
 * across these asynchronous callbacks, and currentUser must be loaded by initViewsAndEvents before
 * either switch path runs.
 */
package com.gc.savecert.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.gc.savecert.AppApplication;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.GetSpaceBean;
import com.gc.savecert.bean.ImageBean;
import com.gc.savecert.bean.LoginInfoBean;
import com.gc.savecert.bean.UserInfo;
import com.gc.savecert.bean.UserInfoBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.ui.HomeActivity;
import com.gc.savecert.ui.PerDataActivity;
import com.gc.savecert.ui.PersonalSettingActivity;
import com.gc.savecert.ui.RealNameAuthActivity;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.DialogUtils;
import com.gc.savecert.utils.DigitUtil;
import com.gc.savecert.utils.GlideUtils;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.SPMgr;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Field state here is shared between click handlers and network callbacks that run later, so
 * values such as roleId must not be overwritten between a request and its response.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MineFragment";
    private ImageView mineHeader;
    private RelativeLayout minePerRl;
    private RelativeLayout mineNameRl, mineSettingRl, minePhoneRl, mineSpace;
    private TextView mine_name_phone, jigouUser;
    private RelativeLayout rnlSwitchRole;
    private TextView tvRoleTxt;
    /**
     * Copy of the "userType" preference, refreshed in initViewsAndEvents and onResume; the switch
     * logic reads the preference directly instead of this field.
     */
    public int userType;
    /**
     * Loaded from SPMgr in initViewsAndEvents; its role list drives both switch paths.
     * getUserEnabledMark guards against null, while in onMessageEvent a null value ends in that
     * method's catch block.
     */
    private LoginInfoBean currentUser;
    /**
     * Target role id, written by the role loops and read inside later response callbacks.
     */
    private String roleId;
    /**
     * Id and name of the first notary in the chosen role's notary list, forwarded to getUserInfo
     * and saved to preferences when switching to userType 1.
     */
    private String notryId;
    private String notryName;
    private boolean isMultiRole;
    /**
     * Display strings filled only by showSpaceInfo inside loadSpaceInfo.
     */
    private String EnterpriseSpace = "";
    private String UsedSpace = "";
    private String LeaveTime = "";
    private boolean OverDue = false;
    private boolean isshow = true;
    private boolean isRealName = true;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_mine;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    /**
     * Binds every view, wires clicks to onClick, and sets the name, avatar and role label from
     * preferences and AppConfig. onResume repeats the avatar and role part.
     */
    @Override
    protected void initViewsAndEvents(View view, Bundle savedInstanceState) {
        rnlSwitchRole = view.findViewById(R.id.switch_role);
        tvRoleTxt = view.findViewById(R.id.tv_role_txt);
        mineHeader = view.findViewById(R.id.mineHeader);
        minePerRl = view.findViewById(R.id.minePerRl);
        mineNameRl = view.findViewById(R.id.mineNameRl);
        mineSettingRl = view.findViewById(R.id.mineSettingRl);
        minePhoneRl = view.findViewById(R.id.minePhoneRl);
        mine_name_phone = view.findViewById(R.id.mine_name_phone);
        jigouUser = view.findViewById(R.id.jigouUser);
        mineSpace = view.findViewById(R.id.mineSpace);
        // The space row is always visible, so tapping it always runs loadSpaceInfo.
        mineSpace.setVisibility(View.VISIBLE);
        mineHeader.setOnClickListener(this);
        minePerRl.setOnClickListener(this);
        mineNameRl.setOnClickListener(this);
        mineSettingRl.setOnClickListener(this);
        minePhoneRl.setOnClickListener(this);
        mineSpace.setOnClickListener(this);

        if (SPMgr.getInstance(mActivity).getIntElement("userType") == 1) {
            jigouUser.setVisibility(View.VISIBLE);

        }
        // The name comes from the application's user info; the "username" preference is passed
        // through DigitUtil.phoneHide before display.
        mine_name_phone.setText(AppApplication.instance.getUserInfo().getName() + "  " + DigitUtil.phoneHide(SPMgr.getInstance(mActivity).getElement("username")));
        // The avatar is loaded only when a header icon URL is already known; otherwise the
        // layout's own image stays.
        if (!TextUtils.isEmpty(AppConfig.headerIcon)) {
            GlideUtils.display(getActivity(), R.mipmap.touxiang, mineHeader, AppConfig.headerIcon);
        }
        currentUser = SPMgr.getInstance(mActivity).getUser();
        userType = SPMgr.getInstance(mActivity).getIntElement("userType");
        // Both branches set the same label text; only the visibility of jigouUser differs: shown
        // for userType 1, hidden for any other value.
        if (userType == 1) {
            tvRoleTxt.setText("切换角色");
            jigouUser.setVisibility(View.VISIBLE);
        } else {
            tvRoleTxt.setText("切换角色");
            jigouUser.setVisibility(View.GONE);
        }
        // The role-switch row goes through getUserEnabledMark, which checks role count and enabled
        // state before any switch request.
        rnlSwitchRole.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                getUserEnabledMark();
            }
        });


        // The isRegistered check avoids a second register call, which EventBus rejects with an
        // exception; onDestroy undoes this registration.
        if (isUseEventBus()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

    }

    @Override
    public void lazyInit(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 2 matches openImagePicker; cancelled picks and results without data are
        // ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            handImage(data);
        }
    }

    /**
     * Turns the picked URI into a filesystem path and hands it to uploadImage. Media document ids
     * such as "image:42" are split on the colon, so the query uses the selection "_id=42" against
     * external images. Download documents go through the public downloads URI, plain content URIs
     * are queried directly, and file URIs use their path. Document URIs from any other authority
     * leave the path null.
     */
    @RequiresApi(api = 19)
    private void handImage(Intent data) {
        Uri uri = data.getData();
        String imagePath = null;
        if (DocumentsContract.isDocumentUri(mActivity, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download document IDs are parsed as a long. A non-numeric ID leaves imagePath
                // null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    imagePath = getDataColumn(contentUri, null);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Unsupported download document id: " + docId, e);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是 content 类型的 Uri
            imagePath = getDataColumn(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是 file 类型的 Uri,直接获取图片对应的路径
            imagePath = uri.getPath();

        }
        // A null path makes uploadImage show the "image fetch failed" toast instead of uploading.
        uploadImage(imagePath);
    }

    /**
     * Treats the URI as a plain content URI without the document-provider cases that handImage
     * covers.
     */
    private void uploadImageFromIntent(Intent data) {
        Uri uri = data.getData();
        String imagePath = getDataColumn(uri, null);
        uploadImage(imagePath);
    }

    /**
     * Returns the DATA column of the first row, or null when the cursor is null, empty or has no
     * DATA column. The
     * cursor is closed whenever it was returned.
     */
    private String getDataColumn(Uri uri, String selection) {
        String path = null;
        // A null projection returns all columns; the selection string is used as built, without
        // selection arguments.
        Cursor cursor = mActivity.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Uploads in two requests: the file goes to PostImage under the form field "file", and the
     * returned item.filePath is then posted as JSON to UpDateHeaderIcon. Only a code of 200 from
     * the second call stores the URL in AppConfig.headerIcon and reloads the avatar. The progress
     * shown at the start is hidden on every branch; the exception branch reports to MobclickAgent
     * but shows no toast.
     */
    private void uploadImage(String imagePath) {
        if (imagePath != null) {
            ((HomeActivity) mActivity).showProgress("上传中...");
            File file = new File(imagePath);
            List<File> files = new ArrayList<>();
            files.add(file);
            new HttpAction(mActivity).getInstance(getActivity())
                    .postFile(ConfigUtil.PostImage, null, "file", files, new CommonInterface() {
                        @Override
                        public void failed(String error) {
                            ((HomeActivity) mActivity).hideProgress();
                            toastError("图片保存失败");
                        }

                        @Override
                        public void success(String json) {
                            try {
                                // The "item" object of the upload response is mapped onto
                                // ImageBean; an empty filePath ends the flow with the save-failed
                                // toast.
                                ImageBean bean = JSON.parseObject(json).getObject("item", ImageBean.class);
                                if (!TextUtils.isEmpty(bean.filePath)) {
                                    JSONObject params = new JSONObject();
                                    // The key is sent spelled "headIocnUrl", exactly as written
                                    // here.
                                    params.put("headIocnUrl", bean.filePath);
                                    new HttpAction(mActivity).getInstance(getActivity())
                                            .post(false, "上传中...", ConfigUtil.UpDateHeaderIcon, params.toJSONString(), new CommonInterface() {
                                                @Override
                                                public void failed(String error) {
                                                    ((HomeActivity) mActivity).hideProgress();
                                                    toastError("图片保存失败");
                                                }

                                                @Override
                                                public void success(String json) {
                                                    Log.d("zpzpzp", json);
                                                    ((HomeActivity) mActivity).hideProgress();
                                                    if (JSON.parseObject(json).getInteger("code") == 200) {
                                                        // Storing the URL in AppConfig lets onResume reload
                                                        // the same avatar on later visits.
                                                        AppConfig.headerIcon = bean.filePath;
                                                        Glide.with(getActivity()).load(AppConfig.headerIcon).placeholder(R.mipmap.touxiang).into(mineHeader);
                                                    } else {
                                                        toastError("图片保存失败");
                                                    }
                                                }
                                            });
                                } else {
                                    ((HomeActivity) mActivity).hideProgress();
                                    toastError("图片保存失败");
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                                ((HomeActivity) mActivity).hideProgress();
                                MobclickAgent.reportError(getActivity(), e);
                            }
                        }
                    });
        } else {
            toastError("图片获取失败");
        }

    }

    @Override
    public void onClick(View v) {
        // Every tap first disables its view for one second, so a fast double tap cannot start two
        // pickers, dialogs or requests.
        disabledView(v);
        switch (v.getId()) {
            case R.id.mineHeader:
                // Storage permission is requested before opening the picker; a refusal returns
                // without any message.
                PermissionTool.getInstance().requestPermission(mActivity, CommonUtil.STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
                    @Override
                    public void premissionsCallback(boolean isOpenPermissions) {
                        if (!isOpenPermissions)
                            return;

                        openImagePicker();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.mineSpace:
                loadSpaceInfo();
                break;
            case R.id.minePerRl:
                startActivity(new Intent(mActivity, PerDataActivity.class));
                break;
            case R.id.mineNameRl:
                // The info dialog appears unless both isRealname is 0 and userType is 2. For
                // example, isRealname 0 with userType 1 still shows the dialog; only isRealname 0
                // with userType 2 leads to the real-name screen.
                if (SPMgr.getInstance(mActivity).getIntElement("isRealname") != 0 || SPMgr.getInstance(mActivity).getIntElement("userType") != 2) {
                    Dialog dialog2 = DialogUtils.getInstance().getCenterDialog(mActivity, R.layout.dialog_tips);
                    dialog2.setCanceledOnTouchOutside(true);
                    TextView txtName2 = dialog2.findViewById(R.id.txtName);
                    TextView txtId2 = dialog2.findViewById(R.id.txtId);
                    txtName2.setText(AppApplication.instance.getUserInfo().getName());
                    txtId2.setText(DigitUtil.idCardHide(AppApplication.instance.getUserInfo().getIdCard()));
                    dialog2.show();
                } else {
                    toastInfo(getString(R.string.goto_realname));
                    // The toast is shown first, and the real-name screen opens 1000 ms later on
                    // the main looper with intentFlag "onlyFinish".
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            Intent intent = new Intent(mActivity, RealNameAuthActivity.class);
                            intent.putExtra("intentFlag", "onlyFinish");
                            startActivity(intent);
                        }
                    }, 1000);
                }
                break;
            case R.id.mineSettingRl:
                startActivity(new Intent(mActivity, PersonalSettingActivity.class));
                break;
            case R.id.minePhoneRl:
                PermissionTool.getInstance().requestPermission(mActivity, CommonUtil.CALL_PHONE_PERSSION, new PermissionTool.IPermissionsCallBck() {
                    @Override
                    public void premissionsCallback(boolean isOpenPermissions) {
                        if (!isOpenPermissions)
                            return;

                        // The number comes from the R.string.phone resource.
                        callPhone(getActivity().getResources().getString(R.string.phone));
                    }
                }, Manifest.permission.CALL_PHONE);
                break;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to start the
     * call.
     */
    public void callPhone(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * The no-argument Handler uses the current thread's looper; onClick calls this on the main
     * thread, so the delayed re-enable runs there too.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the first grant result is checked; on success the picker opens, otherwise a
            // "permission denied" toast appears.
            case 1: { // 调用系统相册申请Sdcard权限回调
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                } else {
                    toastError("权限已拒绝");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The request code 2 here is what onActivityResult checks for.
     */
    private void openImagePicker() {
        // 调用系统相册-选图
        Intent choosePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
        choosePictureIntent.setType("image/*");
        startActivityForResult(choosePictureIntent, 2);
    }

    /**
     * Runs on the main thread when a UserInfo event is posted. It scans every role and treats one
     * as professional when isMajor is "1", or isMajor is "0" and the name is not "普通角色". A
     * qualifying role without notaries stops everything with a toast; otherwise the last
     * qualifying role in list order sets roleId, notryId and notryName. getUserInfo is then called
     * with isSwitch false, so the stored userType does not change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserInfo userInfo) {
        ((HomeActivity) mActivity).showProgress("角色切换中...");


        // The progress dialog was already shown above, so this early return has to hide it.
        if (userInfo == null) {
            ((HomeActivity) mActivity).hideProgress();
            return;
        }
        try {
            for (int i = 0; i < currentUser.getRole().size(); i++) {

                if ("1".equals(currentUser.getRole().get(i).getIsMajor()) || ("0".equals(currentUser.getRole().get(i).getIsMajor()) && !"普通角色".equals(currentUser.getRole().get(i).getRoleName()))) {
                    /*****
                     * 未绑定机构的 不可以切换成专业角色
                     * */
                    if (currentUser.getRole().get(i).getNotaryList() == null || currentUser.getRole().get(i).getNotaryList().size() == 0) {
                        Toasty.info(mActivity, "您所在的机构暂未与本平台合作，请联系您所在的机构解决当前疑问").show();
                        ((HomeActivity) mActivity).hideProgress();
                        return;
                    }

                    roleId = currentUser.getRole().get(i).getRoleId();



                    if (currentUser.getRole().get(i).getNotaryList() != null && currentUser.getRole().get(i).getNotaryList().size() > 0) {
                        notryId = currentUser.getRole().get(i).getNotaryList().get(0).getNotaryId();
                        notryName = currentUser.getRole().get(i).getNotaryList().get(0).getNotaryName();

                    }

                }
            }

            // If no role qualified, the three fields keep what earlier calls left, which is null
            // before any assignment.
            getUserInfo(notryName, notryId, roleId, false);
        } catch (Exception e) {
            e.printStackTrace();
            ((HomeActivity) mActivity).hideProgress();
            MobclickAgent.reportError(getActivity(), e);
        }
    }

    /**
     * Fetches user info for a role and notary id. A code-200 reply whose enabledMark is 0 stops
     * with a "role disabled" toast. If the matching role in currentUser has isRealname other than
     * 1, the real-name screen opens with fromSwitch, roleId and notaryId, and nothing else is
     * updated. Otherwise the header icon and the application's user info are refreshed, and only
     * when isSwitch is true are the role preferences flipped.
     */
    public void getUserInfo(String nortryName, String NotaryID, String RoleID, boolean isSwitch) {
        HttpParams params = new HttpParams();
        params.put("roleId", RoleID);
        params.put("notaryId", NotaryID);

        // A progress text is passed only for real switches; the onMessageEvent path has already
        // shown its own dialog.
        String showProgress = "";
        if (isSwitch) {
            showProgress = "角色切换中...";
        }
        new HttpAction(mActivity).getFrom(false, showProgress, ConfigUtil.GetUserInfo, params, new CommonInterface() {
            @Override
            public void failed(String error) {
                Log.d(TAG, "getUserInfo failed");
                ((HomeActivity) mActivity).hideProgress();
                toastError("获取用户信息失败,无法切换角色");
            }

            @Override
            public void success(String json) {
                Log.d(TAG, "getUserInfo success");
                ((HomeActivity) mActivity).hideProgress();
                try {
                    UserInfoBean userInfoBean = JSON.parseObject(json, UserInfoBean.class);
                    UserInfo userInfo = new UserInfo();
                    if (userInfoBean.getCode() == 200) {
                        if (userInfoBean.getData() != null && userInfoBean.getData().isEnabledMark() == 0) {
                            toastInfo("当前要切换的角色已被禁用,请联系公证员启用");
                            return;
                        }
                        for (int i = 0; i < currentUser.getRole().size(); i++) {

                            if (RoleID.equals(currentUser.getRole().get(i).getRoleId())) {
                                // The switchRoleIsShow flag is set before leaving for real-name
                                // auth, matching the value set after a completed switch.
                                if (currentUser.getRole().get(i).getIsRealname() != 1) {

                                    Intent intent = new Intent(mActivity, RealNameAuthActivity.class);
                                    intent.putExtra("fromSwitch", true);
                                    intent.putExtra("roleId", RoleID);
                                    intent.putExtra("notaryId", NotaryID);
                                    SPMgr.getInstance(mActivity).putBooleanElement("switchRoleIsShow", true);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        userInfo.setIdCard(userInfoBean.getData().getIdCard());
                        userInfo.setName(userInfoBean.getData().getUserName());

                        // An empty head icon in the reply keeps the current AppConfig.headerIcon
                        // instead of clearing it.
                        if (!TextUtils.isEmpty(userInfoBean.getData().getHeadIcon())) {
                            AppConfig.headerIcon = userInfoBean.getData().getHeadIcon();
                        }
                        AppApplication.instance.getUserInfo().setInstitutionType(userInfoBean.getData().getInstitutionType());
                        AppApplication.instance.getUserInfo().setIdCard(userInfoBean.getData().getIdCard() + "");
                        AppApplication.instance.getUserInfo().setName(userInfoBean.getData().getUserName() + "");

                        if (isSwitch) {
                            // The flip reads the stored type at response time. Stored 1: notary
                            // name and id are cleared, RoleID is saved, jigouUser is hidden and 2
                            // is written. Stored 2: the notary name and id passed in are saved
                            // with RoleID, jigouUser is shown and 1 is written.
                            if (SPMgr.getInstance(mActivity).getIntElement("userType") == 1) {
                                //切换普通角色 清空机构Id,NotryName
                                SPMgr.getInstance(mActivity).putElement("NotaryName", "");
                                SPMgr.getInstance(mActivity).putElement("NotaryID", "");
                                SPMgr.getInstance(mActivity).putElement("RoleID", RoleID);
                                jigouUser.setVisibility(View.GONE);
                                tvRoleTxt.setText("切换角色");
                                SPMgr.getInstance(mActivity).putIntElement("userType", 2);
                            } else if (SPMgr.getInstance(mActivity).getIntElement("userType") == 2) {
                                //切换角色为2 说明是普通角色 保存机构名称和机构id

                                Log.e("Test", "保存进sp里面的公证处id为" + NotaryID + "name为" + nortryName + "roleid为" + RoleID);
                                SPMgr.getInstance(mActivity).putElement("NotaryName", nortryName);
                                SPMgr.getInstance(mActivity).putElement("NotaryID", NotaryID);
                                SPMgr.getInstance(mActivity).putElement("RoleID", RoleID);
                                tvRoleTxt.setText("切换角色");
                                jigouUser.setVisibility(View.VISIBLE);
                                SPMgr.getInstance(mActivity).putIntElement("userType", 1);
                            }
                            SPMgr.getInstance(mActivity).putBooleanElement("switchRoleIsShow", true);

                            toastSuccess("切换成功");
                        }
                    } else {
                        Log.e(TAG, "登录失败:获取人员信息失败");
                        ((HomeActivity) mActivity).hideProgress();
                        toastError("获取用户信息失败,无法切换角色");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "登录失败:" + e.getMessage());
                    ((HomeActivity) mActivity).hideProgress();
                    toastError("获取用户信息失败,无法切换角色");
                }
            }
        });
    }

    /**
     * Entry point of the role-switch row. With no user, no role list, or fewer than two roles, it
     * only shows a toast. With userType 1, each role named "普通角色" starts an enabled-mark request
     * and the loop keeps going. With userType 2, the first professional role either aborts because
     * it has no notaries or starts one request and returns. A reply with success, code 200 and
     * data true leads to getUserInfo with isSwitch true.
     */
    public void getUserEnabledMark() {
        try {
            if (currentUser == null || currentUser.getRole() == null || currentUser.getRole().size() <= 1) {

                Toasty.info(mActivity, "该账号当前只绑定一个角色").show();
                return;
            }

            for (int i = 0; i < currentUser.getRole().size(); i++) {

                /************
                 *    userType == 1：说明目前的角色为专业角色  userType == 2 说明目前的角色是普通角色
                 * 当前角色为专业 点击则为切换普通角色
                 *
                 * *******/

                if (SPMgr.getInstance(mActivity).getIntElement("userType") == 1) {

                    // The loop does not stop after a match, so a list with two roles of this name
                    // sends two requests and can lead to two switches.
                    if ("普通角色".equals(currentUser.getRole().get(i).getRoleName())) {
                        roleId = currentUser.getRole().get(i).getRoleId();

                        ((HomeActivity) mActivity).showProgress("角色切换中...");

                        HttpParams params = new HttpParams();
                        params.put("roleId", roleId);
                        new HttpAction(mActivity).getFrom(false, "", ConfigUtil.GetUserEnabledMark, params, new CommonInterface() {
                            @Override
                            public void failed(String error) {
                                Log.d(TAG, "getUserInfo failed");
                                ((HomeActivity) mActivity).hideProgress();
                                toastError("获取用户信息失败,无法切换角色");
                            }

                            @Override
                            public void success(String json) {
                                Log.d(TAG, "getUserEnabledMark success");
                                ((HomeActivity) mActivity).hideProgress();
                                try {
                                    UserInfo userInfo = new UserInfo();
                                    JSONObject jsonObject = JSON.parseObject(json);
                                    // A data value of false means the target role is disabled; the
                                    // user gets a toast and no switch happens.
                                    if (jsonObject.getBoolean("success") && jsonObject.getInteger("code") == 200) {
                                        if (!jsonObject.getBoolean("data")) {
                                            toastInfo("普通角色已被禁用,请联系公证员启用");

                                            return;
                                        }

                                        // The stored type is read again when the reply arrives.
                                        // Switching from type 1 sends empty notary values, so
                                        // getUserInfo clears the stored notary.
                                        if (SPMgr.getInstance(mActivity).getIntElement("userType") == 1) {
                                            //切换普通角色 清空机构Id,NotryName
                                            getUserInfo("", "", roleId, true);

                                        } else if (SPMgr.getInstance(mActivity).getIntElement("userType") == 2) {
                                            //切换角色为2 说明是普通角色 保存机构名称和机构id

                                            getUserInfo(notryName, notryId, roleId, true);
                                        }

                                    } else {
                                        Log.e(TAG, "获取用户是否被禁用");
                                        ((HomeActivity) mActivity).hideProgress();

                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "获取用户是否被禁用:" + e.getMessage());
                                    ((HomeActivity) mActivity).hideProgress();

                                }
                            }
                        });
                    }

                } else if (SPMgr.getInstance(mActivity).getIntElement("userType") == 2) {
                    /*****
                     * 未绑定机构的 不可以切换成专业角色
                     * */

                    if ("1".equals(currentUser.getRole().get(i).getIsMajor()) || ("0".equals(currentUser.getRole().get(i).getIsMajor()) && !"普通角色".equals(currentUser.getRole().get(i).getRoleName()))) {
                        // Both outcomes for a qualifying role return, so only the first
                        // professional role in list order is ever considered.
                        if (currentUser.getRole().get(i).getNotaryList() == null || currentUser.getRole().get(i).getNotaryList().size() == 0) {
                            Toasty.info(mActivity, "您所在的机构暂未与本平台合作，请联系您所在的机构解决当前疑问").show();
                            return;
                        }

                        roleId = currentUser.getRole().get(i).getRoleId();

                        if (currentUser.getRole().get(i).getNotaryList() != null && currentUser.getRole().get(i).getNotaryList().size() > 0) {
                            notryId = currentUser.getRole().get(i).getNotaryList().get(0).getNotaryId();
                            notryName = currentUser.getRole().get(i).getNotaryList().get(0).getNotaryName();
                        }


                        HttpParams params = new HttpParams();
                        params.put("roleId", roleId);
                        // No showProgress call comes before this request, unlike the userType 1
                        // branch, yet the callbacks still call hideProgress.
                        new HttpAction(mActivity).getFrom(true, "", ConfigUtil.GetUserEnabledMark, params, new CommonInterface() {
                            @Override
                            public void failed(String error) {
                                Log.d(TAG, "getUserInfo failed");
                                ((HomeActivity) mActivity).hideProgress();
                                toastError("获取用户信息失败,无法切换角色");
                            }

                            @Override
                            public void success(String json) {
                                Log.d(TAG, "getUserEnabledMark success");
                                ((HomeActivity) mActivity).hideProgress();
                                try {
                                    UserInfo userInfo = new UserInfo();
                                    JSONObject jsonObject = JSON.parseObject(json);
                                    if (jsonObject.getBoolean("success") && jsonObject.getInteger("code") == 200) {
                                        if (!jsonObject.getBoolean("data")) {
                                            toastInfo("专业角色已被禁用,请联系公证员启用");

                                            return;
                                        }

                                        if (SPMgr.getInstance(mActivity).getIntElement("userType") == 1) {
                                            //切换普通角色 清空机构Id,NotryName
                                            getUserInfo("", "", roleId, true);

                                        } else if (SPMgr.getInstance(mActivity).getIntElement("userType") == 2) {
                                            //切换角色为2 说明是普通角色 保存机构名称和机构id

                                            getUserInfo(notryName, notryId, roleId, true);
                                        }

                                    } else {
                                        Log.e(TAG, "获取用户是否被禁用");
                                        ((HomeActivity) mActivity).hideProgress();

                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "获取用户是否被禁用:" + e.getMessage());
                                    ((HomeActivity) mActivity).hideProgress();

                                }
                            }
                        });
                        return;

                    } else {
                        // Roles that are not professional are skipped; if none qualifies, the loop
                        // ends without any request or message.
                        continue;
                    }

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getActivity(), e);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isUseEventBus()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    private boolean isAvailable() {
        return true;
    }

    /**
     * Sends GetSpace with no parameters. A code-200 reply whose data is neither empty nor the
     * literal text "null" is parsed as GetSpaceBean and shown in a dialog; all other outcomes are
     * reported to MobclickAgent or shown as toasts.
     */
    private void loadSpaceInfo() {
        HttpParams params = new HttpParams();
        new HttpAction(getActivity()).getFrom(true, "", ConfigUtil.GetSpace, params, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFinish() {

            }

            // Reuses the dialog_tips layout from the name dialog and additionally shows txtcomm.
            // For example, a space of 10 and used space of 2 give "10G" and "2G", and isPast 1
            // replaces the remaining time with "已过期".
            private void showSpaceInfo(GetSpaceBean bean) {
                mineSpace.setVisibility(View.VISIBLE);
                EnterpriseSpace = bean.getSpace() + "G";
                UsedSpace = bean.getUsedSpaceGB() + "G";
                LeaveTime = bean.getResidualTime();
                OverDue = bean.getIsPast() == 1;
                Dialog dialog = DialogUtils.getInstance().getCenterDialog(mActivity, R.layout.dialog_tips);
                TextView txtName = dialog.findViewById(R.id.txtName);
                TextView txtId = dialog.findViewById(R.id.txtId);
                TextView txtcomm = dialog.findViewById(R.id.txtcomm);
                txtName.setText("企业空间：  " + EnterpriseSpace);
                txtId.setText("当前已使用：" + UsedSpace);
                txtcomm.setVisibility(View.VISIBLE);
                if (OverDue) {
                    txtcomm.setText("已过期");
                } else {
                    txtcomm.setText("剩余时间：  " + LeaveTime);
                }

                dialog.show();
            }

            @Override
            public void requestSuccess(BaseResponseBean response) {
                if (response.getCode() == 200) {
                    try {
                        // A data string equal to the text "null" is treated as no bound space,
                        // just like an empty one.
                        if (!TextUtils.isEmpty(response.getData()) && !"null".equals(response.getData())) {
                            GetSpaceBean spaceBean = JSON.parseObject(response.getData(), GetSpaceBean.class);
                            // The dialog is built through HttpUtils.runOnUiThread so the view work
                            // happens on the UI thread whatever thread delivers this callback.
                            HttpUtils.runOnUiThread(() -> showSpaceInfo(spaceBean));
                        } else {
                            toastInfo("暂未绑定企业空间");
                        }

                    } catch (Exception e) {
                        MobclickAgent.reportError(getActivity(), e);
                        toastError("系统配置获取失败，请检查网络环境并调整后重试");
                    }

                } else {
                    MobclickAgent.reportError(getActivity(), "GetSpace接口返回参数异常-" + response.getCode());
                    toastError("系统配置获取失败，请检查网络环境并调整后重试");
                }
            }

            @Override
            public void requestFailed(int response, String msg) {
                MobclickAgent.reportError(getActivity(), "GetSpace接口返回参数异常-" + msg);
                toastError("系统配置获取失败，请检查网络环境并调整后重试");
            }

        });
    }

    /**
     * Re-applies the avatar and role label from AppConfig.headerIcon and the userType preference,
     * so values written since the last display, for example by getUserInfo or the avatar upload,
     * show up when the page returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (!TextUtils.isEmpty(AppConfig.headerIcon)) {
            Glide.with(getActivity()).load(AppConfig.headerIcon).placeholder(R.mipmap.touxiang).into(mineHeader);
        }

        userType = SPMgr.getInstance(mActivity).getIntElement("userType");
        if (userType == 1) {
            tvRoleTxt.setText("切换角色");
            jigouUser.setVisibility(View.VISIBLE);
        } else {
            tvRoleTxt.setText("切换角色");
            jigouUser.setVisibility(View.GONE);
        }

    }
}
