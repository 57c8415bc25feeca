/*
 * Checks the given permissions, asks only for those still missing, and tells an
 * IPermissionsCallBck whether all of them ended up granted. request filters the list, shows the
 * hint popup, adds a PermissionFragment and asks through it. The fragment's answer comes back to
 * onResult, which closes the popup and then either reports true, shows a toast naming the first
 * refused permission and reports false, or opens the settings dialog. The singleton owns one
 * shared permissionPop, so a new hint or any result always closes the previous popup.
 */
package com.gc.savecert.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.gc.savecert.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请。When everything is already granted the callback gets true at once. Otherwise the
 * hint is shown in a small popup at the top of the screen while the system asks, and the outcome
 * reaches the callback through a headless fragment, so the activities need not forward
 * onRequestPermissionsResult. Storage permissions that newer systems no longer grant are skipped
 * there (files are kept in app-specific storage).
 */
public class PermissionTool {
    private static final String TAG = "PermissionTool";
    private static final String FRAGMENT_TAG = "PermissionTool_fragment";
    private static final int REQUEST_CODE = 0x77;
    /**
     * volatile together with the second null check inside the lock means concurrent first calls
     * create exactly one instance.
     */
    private static volatile PermissionTool instance;
    /**
     * The popup this tool currently owns; showPermissionPop replaces it, dismissPermissionPop
     * closes and clears it, and the posted show task compares against it to know whether it is
     * still current.
     */
    private PopupWindow permissionPop;

    public interface IPermissionsCallBck {
        /**
         * @param isAllGranted 是否全部授予
         */
        void premissionsCallback(boolean isAllGranted);
    }

    public interface ShowPermissionSettingListener {
        /**
         * 用户从“去设置”离开时调用
         */
        void handler();
    }

    public static PermissionTool getInstance() {
        if (instance == null) {
            synchronized (PermissionTool.class) {
                if (instance == null) {
                    instance = new PermissionTool();
                }
            }
        }
        return instance;
    }

    /**
     * 申请权限，拒绝时提示需要打开的权限
     *
     * @param hint 申请时在顶部显示的用途说明
     */
    public void requestPermission(Activity activity, String hint, IPermissionsCallBck callBck, String... permissions) {
        // No settings listener is passed, so a permanent refusal only produces a toast and false,
        // never the settings dialog.
        request(activity, hint, callBck, null, permissions);
    }

    /**
     * Like requestPermission, but when a permission has been refused with "don't ask again" a
     * dialog offers the app's settings page: "去设置" opens it and calls listener.handler(),
     * "取消" reports false.
     */
    public void requestPermissionDoubleClick(Activity activity, String hint, IPermissionsCallBck callBck, ShowPermissionSettingListener listener, String... permissions) {
        // A null listener becomes a no-op so that onResult still sees a listener and still offers
        // the settings dialog.
        request(activity, hint, callBck, listener == null ? () -> {
        } : listener, permissions);
    }

    /**
     * 在页面顶部显示权限用途说明。Tapping it closes it; with isAutoDismiss it also closes by itself after
     * five seconds (for system dialogs whose result does not come back here). A new popup replaces
     * the previous one.
     *
     * @param activity      显示弹框的页面
     * @param parent        用来判断页面是否已结束
     */
    public void showPermissionPop(Activity activity, String title, String content, Activity parent, boolean isAutoDismiss) {
        // The old popup is closed even when this call then returns early, so a stale hint never
        // stays on screen.
        dismissPermissionPop();
        if (activity == null || activity.isFinishing() || (parent != null && parent.isFinishing())) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = DpUtil.dp2px(15);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DpUtil.dp2px(8));
        layout.setBackground(bg);
        TextView tvTitle = new TextView(activity);
        tvTitle.setText(title);
        tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        TextView tvContent = new TextView(activity);
        tvContent.setText(content);
        tvContent.setTextColor(ContextCompat.getColor(activity, R.color.color_999));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvContent.setPadding(0, DpUtil.dp2px(6), 0, 0);
        layout.addView(tvTitle);
        layout.addView(tvContent);

        // Leaves a margin of dp2px(15) on each side of the screen width.
        int width = activity.getResources().getDisplayMetrics().widthPixels - 2 * DpUtil.dp2px(15);
        // Built with focusable false, so the popup does not take input focus from the activity.
        PopupWindow pop = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(false);
        pop.setTouchable(true);
        layout.setOnClickListener(v -> pop.dismiss());
        permissionPop = pop;

        View decor = activity.getWindow().getDecorView();
        // The decor view has no window token before the screen is attached (e.g. a request from
        // onCreate), so the popup is shown from a posted task.
        decor.post(() -> {
            // Skips showing when a newer popup has replaced this one, when the result has already
            // cleared permissionPop, or when the page is finishing or still has no window token.
            if (permissionPop != pop || activity.isFinishing() || decor.getWindowToken() == null) {
                return;
            }
            try {
                pop.showAtLocation(decor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DpUtil.dp2px(40));
            } catch (Exception e) {
                Log.e(TAG, "权限说明弹框显示失败 " + e.getMessage());
            }
        });
        if (isAutoDismiss) {
            // Closes only this pop; permissionPop keeps pointing at it until the next
            // dismissPermissionPop.
            decor.postDelayed(() -> {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
            }, 5000);
        }
    }

    private void dismissPermissionPop() {
        if (permissionPop != null) {
            try {
                if (permissionPop.isShowing()) {
                    permissionPop.dismiss();
                }
            } catch (Exception ignore) {
            }
            // Cleared even when dismiss throws, so the next call starts with no popup.
            permissionPop = null;
        }
    }

    private void request(Activity activity, String hint, IPermissionsCallBck callBck, ShowPermissionSettingListener settingListener, String... permissions) {
        // A null or finishing activity returns without calling the callback at all.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                // A permission is asked for only when isNeeded keeps it on this API level and it
                // is not granted yet. For example, FusionType.STORAGE on API 33 or later drops
                // both entries, and the callback gets true without any prompt; null or empty
                // permissions also end in true.
                if (isNeeded(permission) && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            if (callBck != null) {
                callBck.premissionsCallback(true);
            }
            return;
        }
        String[] toRequest = denied.toArray(new String[0]);
        if (!(activity instanceof FragmentActivity)) {
            // No fragment host to receive the result: ask, and report the current state.
            ActivityCompat.requestPermissions(activity, toRequest, REQUEST_CODE);
            // The system's answer then goes to the activity's own onRequestPermissionsResult,
            // which this tool never sees.
            if (callBck != null) {
                callBck.premissionsCallback(false);
            }
            return;
        }
        if (!TextUtils.isEmpty(hint)) {
            // The title names only the first missing permission; a CAMERA plus RECORD_AUDIO
            // request is titled 相机权限使用说明.
            showPermissionPop(activity, PermissionUtil.needPermission(toRequest[0]) + "使用说明", hint, activity, false);
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // A fresh fragment is made for every request and removes itself once its result arrives;
        // all of them share FRAGMENT_TAG.
        PermissionFragment fragment = new PermissionFragment();
        // The hint is closed before the result is evaluated, so the popup never outlives the
        // answer to the system prompt.
        fragment.callback = (resultPermissions, grantResults) -> {
            dismissPermissionPop();
            onResult(activity, callBck, settingListener, resultPermissions, grantResults);
        };
        try {
            // commitNowAllowingStateLoss attaches the fragment synchronously, which the next line
            // needs because a fragment that is not attached to a host cannot request permissions.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            fragment.requestPermissions(toRequest, REQUEST_CODE);
        } catch (Exception e) {
            Log.e(TAG, "权限申请失败 " + e.getMessage());
            dismissPermissionPop();
            if (callBck != null) {
                callBck.premissionsCallback(false);
            }
        }
    }

    private void onResult(Activity activity, IPermissionsCallBck callBck, ShowPermissionSettingListener settingListener, String[] permissions, int[] grantResults) {
        List<String> refused = new ArrayList<>();
        boolean neverAsk = false;
        // Each permission without a granted result counts as refused; if the system would no
        // longer show a rationale for it after the refusal, the refusal is taken as permanent.
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAsk = true;
                }
            }
        }
        // An interrupted request comes back with no results; it counts as refused.
        boolean allGranted = permissions.length > 0 && grantResults.length > 0 && refused.isEmpty();
        if (allGranted) {
            if (callBck != null) {
                callBck.premissionsCallback(true);
            }
            return;
        }
        // Only the first refused permission is named, and an empty result falls back to 相关权限.
        // Example: CAMERA granted and RECORD_AUDIO refused with the rationale still allowed gives
        // the toast 请打开麦克风权限 and false.
        String name = refused.isEmpty() ? "相关权限" : PermissionUtil.needPermission(refused.get(0));
        // On this path the dialog replaces both the toast and the immediate callback; its buttons
        // decide what happens next.
        if (settingListener != null && neverAsk && !activity.isFinishing()) {
            showSettingDialog(activity, name, callBck, settingListener);
            return;
        }
        ToastyUtil.getInstance(activity).toastError("请打开" + name);
        if (callBck != null) {
            callBck.premissionsCallback(false);
        }
    }

    private void showSettingDialog(Activity activity, String name, IPermissionsCallBck callBck, ShowPermissionSettingListener settingListener) {
        Dialog dialog = DialogUtils.getInstance().getCenterDialog(activity, false, R.layout.dialog_two_btn);
        TextView txtTitle = dialog.findViewById(R.id.txt_title);
        TextView txtTips = dialog.findViewById(R.id.txt_tips);
        Button btnLeft = dialog.findViewById(R.id.btn_left);
        Button btnRight = dialog.findViewById(R.id.btn_right);
        txtTitle.setText("权限申请");
        txtTips.setVisibility(View.VISIBLE);
        txtTips.setText("您已拒绝" + name + "且不再询问，请到“设置-应用-权限”中手动开启后再使用该功能");
        btnLeft.setText("取消");
        btnRight.setText("去设置");
        // 取消 reports false, just like a plain refusal.
        btnLeft.setOnClickListener(v -> {
            dialog.dismiss();
            if (callBck != null) {
                callBck.premissionsCallback(false);
            }
        });
        btnRight.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "无法打开设置页 " + e.getMessage());
            }
            // handler() runs even when the settings page could not be opened, and callBck is never
            // called on this path, so handler() is the caller's only notice.
            settingListener.handler();
        });
        dialog.show();
    }

    /**
     * Storage permissions that the running system no longer grants are not asked for.
     */
    private static boolean isNeeded(String permission) {
        // WRITE_EXTERNAL_STORAGE is asked for only below API 30 (Build.VERSION_CODES.R) and
        // READ_EXTERNAL_STORAGE only below API 33; every other permission is always asked for.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
        }
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT < 33;
        }
        return true;
    }

    /**
     * Carries the raw arrays from the fragment to the lambda set up in request, which closes the
     * popup and hands them to onResult.
     */
    interface ResultCallback {
        void onResult(String[] permissions, int[] grantResults);
    }

    /**
     * 无界面的 Fragment，只用来接收权限申请结果，收到后移除自己。
     */
    public static class PermissionFragment extends Fragment {
        ResultCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Only answers to REQUEST_CODE are handled; any other request code is ignored.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (isAdded()) {
                // Removal allows state loss because the answer may arrive after the activity has
                // saved its state; isAdded skips a fragment that is already detached.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback != null) {
                // The callback is cleared before it runs, so a repeated delivery cannot report
                // twice.
                ResultCallback c = callback;
                callback = null;
                c.onResult(permissions, grantResults);
            }
        }
    }
}
