/*
 * Gives screens a shared base whose onCreate fixes font scale and density, restarts the whole app
 * whenever the system restores saved state, styles the status bar, sets the subclass layout, binds
 * views with ButterKnife, adds the activity to AppManager and only then calls initViewsAndEvents.
 * Subclasses supply the layout ID and view setup, and may call initTitle to place their layout
 * under a CustomHeader. The class also offers cached one- and two-button dialogs and toasts that
 * do nothing once the activity is finishing, plus a loading dialog. It can optionally register
 * with EventBus in onCreate and unregister in onDestroy.
 */
package com.gc.savecert.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.gc.savecert.Common.CustomHeader;
import com.gc.savecert.MyView.LoadingDialog;
import com.gc.savecert.R;
import com.gc.savecert.bean.UserInfo;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.DialogUtils;
import com.gc.savecert.utils.ToastyUtil;
import com.lzy.okgo.OkGo;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity基类
 */
public abstract class BaseNoEventBusActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    private String notaryId = null;
    private Bundle bundle;
    private UserInfo userInfo;

    /**
     * Must return a non-zero layout resource. onCreate throws IllegalArgumentException for 0, and
     * initTitle inflates the same ID again below the header.
     */
    protected abstract int getContentViewLayoutID();

    /**
     * Called from onCreate after the layout is set, ButterKnife has bound and AppManager holds the
     * activity, but before the status bar is made transparent and before EventBus registration.
     */
    protected abstract void initViewsAndEvents();

    /**
     * Each dialog is built once and reused. Later show calls keep the first call's texts, colours
     * and listeners until dismissDialog dismisses the showing dialog and clears this field.
     */
    private Dialog oneBtnDialog;
    private Dialog twoBtnDialog;
    /**
     * Set to this in onCreate and used as the context for dialogs, toasts and the header, so those
     * methods rely on onCreate having run.
     */
    private AppCompatActivity mActivity;

    /**
     * 是否注册事件分发
     */
    protected boolean isUseEventBus() {
        // The default is false, so onCreate does not register with EventBus.
        // Subclasses override this to opt in.
        return false;
    }

    /**
     * Back arrow of the initTitle header. It hides the keyboard for the focused view first, then
     * lets the listed screens run their own exit method (OrderActivity shows a dialog instead of
     * leaving) and finishes any other screen directly.
     */
    private void onLeftBackClick(View v) {
        hideSoftInput(getCurrentFocus());
        if (mActivity instanceof OrderActivity) {
            ((OrderActivity) mActivity).showDialog();
        } else if (mActivity instanceof MoveRecordActivity) {
            ((MoveRecordActivity) mActivity).finishThis();
        } else if (mActivity instanceof TakePhotoSingleActivity) {
            ((TakePhotoSingleActivity) mActivity).finishThis();
        } else if (mActivity instanceof SoundRecordingActivity) {
            ((SoundRecordingActivity) mActivity).finishThis();
        } else {
            mActivity.finish();
        }
    }

    /**
     * Routes the header's right text to titleRightClick, which does nothing unless a subclass
     * overrides it.
     */
    private void onRightTextClick(View v) {
        titleRightClick();
    }

    /**
     * 点击右侧文字监听
     */
    public void titleRightClick() {
    }

    /**
     * Created only by the three-argument initTitle, which also wires its left and right click
     * listeners.
     */
    private CustomHeader customHeader;

    /**
     * These four views are looked up only by the six-argument initTitle, from the custom title
     * layout.
     */
    ImageView titleLeftBack;
    TextView title_context;
    TextView title_right;
    RelativeLayout titleBackGround;
    /**
     * 默认不加载
     */
    private boolean isLoadTitleBar = false;

    /**
     * 获取loading 状态
     */
    public boolean getProgressStatus() {
        // Reads the shared LoadingDialog instance, so the status reflects that singleton rather
        // than anything stored in this activity.
        return LoadingDialog.getInstance().isLoading();
    }

    /**
     * 加载dialog
     */
    public void showProgress(String message) {
        LoadingDialog.getInstance().showLoadingDialog(this, message);
    }

    /**
     * 移除dialog
     */
    public void hideProgress() {
        LoadingDialog.getInstance().closeLoadingDialog();
    }

    /**
     * 使状态栏透明
     * <p>
     * 适用于图片作为背景的界面,此时需要图片填充到状态栏
     *
     * @param activity 需要设置的activity
     */
    @TargetApi(19)
    public static void makeStatusBarTransparent(Activity activity) {
        // The new layout flags are ORed into the current visibility, so a flag set earlier, such
        // as LIGHT_STATUS_BAR from onCreate, survives. Content is laid out under the status bar,
        // and the bar is drawn transparent over it.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(option);
        window.setStatusBarColor(Color.TRANSPARENT);
    }


    /**
     * 设置状态栏图标为深色和数字时间的api
     * <p>
     * 如果不支持将不做任何处理
     *
     * @param activty
     * @param dark    状态栏字体是否为深色
     */
    private static void setMIUIStatusBarDarkIcon(@NonNull AppCompatActivity activty, boolean dark) {
        // Reflection on MIUI-only classes. setExtraFlags(value, mask) uses the flag as the mask,
        // so only that bit is set or cleared. On other systems Class.forName throws, and the empty
        // catch makes the call a no-op.
        Class<? extends Window> clazz = activty.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activty.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {

        }
    }

    /**
     * 设置状态栏图标为深色和数字时间的api
     * <p>
     * 如果不支持将不做任何处理
     *
     * @param activty
     * @param dark    状态栏字体是否为深色
     */
    private static void setMeizuStatusBarDarkIcon(@NonNull AppCompatActivity activty, boolean dark) {
        try {

            // Reads the static bit and the window's meizuFlags, then sets or clears only that bit.
            // For example, value 0b0110 with bit 0b0010 and dark false becomes 0b0100. The result
            // is written back through setAttributes. If either field is missing, the exception is
            // swallowed.
            WindowManager.LayoutParams lp = activty.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            activty.getWindow().setAttributes(lp);
        } catch (Exception e) {

        }
    }

    /**
     * 用消除字体影响
     *
     * @param newBase
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Forcing fontScale to 1.0 before building the context makes text ignore the system
        // font-size setting on every screen derived from this class.
        Configuration configuration = newBase.getResources().getConfiguration();
        configuration.fontScale = 1.0f;
        super.attachBaseContext(newBase.createConfigurationContext(configuration));//修改完后调用一把他的
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent reaching an activity that is not the task root means the app was
        // already running. Finishing here avoids stacking a second copy on the existing task.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        // Any restore with saved state relaunches the app in a fresh task, then kills the app's
        // processes and exits. Nothing after this block runs in that case, so initViewsAndEvents
        // never sees a restored state.
        if (savedInstanceState != null) {
            //重新启动该APP
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            //清空 app 进程
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Kills every listed process except this one first; this process is killed last so the
            // loop can finish.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid != android.os.Process.myPid()) {
                    android.os.Process.killProcess(info.pid);
                }
            }
            //杀死进程
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        bundle = savedInstanceState;
        mActivity = this;
        // Both vendor calls ask for dark status-bar icons and silently do nothing on other
        // systems.
        setMIUIStatusBarDarkIcon(this, true);
        setMeizuStatusBarDarkIcon(mActivity, true);
        // On Android M and later this replaces the decor visibility with a full-screen layout and
        // a light status bar, so the icons are drawn dark.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //固定屏幕密度,不受系统显示大小设置影响
        setDefaultDisplay();
        // The ID is read even when isLoadTitleBar is true, but in that branch it is neither
        // checked nor used.
        int layoutResID = getContentViewLayoutID();

        // isLoadTitleBar is true only if initTitle ran before this point. Otherwise the plain
        // layout is set here, and an ID of 0 throws.
        if (isLoadTitleBar) {
            Log.d(TAG, "load title");
        } else {
            if (layoutResID != 0) {
                setContentView(layoutResID);
            } else {
                throw new IllegalArgumentException("必须返回正确的布局资源ID");
            }
        }
        // Binding must follow setContentView so ButterKnife can find the annotated views in the
        // inflated tree.
        ButterKnife.bind(this);
        // Pairs with finish, which removes the activity from AppManager again.
        AppManager.getAppManager().addActivity(this);
        initViewsAndEvents();

        // Runs after initViewsAndEvents, so subclass window changes made there can be overridden
        // by the transparent status bar settings.
        makeStatusBarTransparent(this);
        // Registration happens only when a subclass returns true from isUseEventBus, and the
        // isRegistered check prevents registering twice.
        if (isUseEventBus()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }


    /**
     * 启动activity
     *
     * @param to
     */
    protected void readyGo(Class<?> to) {
        startActivity(new Intent(this, to));
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftInput(View v) {
        // Any failure is logged and reported to MobclickAgent instead of thrown. This covers a
        // null view from getCurrentFocus when nothing has focus.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e(TAG, "易存链erro " + e.getMessage());
            MobclickAgent.reportError(this, e);
        }
    }

    /**
     * Window features must be requested before content is set, so subclasses need to call this
     * before setContentView runs in onCreate.
     */
    public void NotitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 加载默认的title
     *
     * @param id       标题
     * @param title    标题
     * @param strRight 右侧文字，不显示传null
     */
    public void initTitle(int id, String title, String strRight) {
        // Wraps the subclass layout under a CustomHeader inside a vertical LinearLayout, kept in
        // contentView, and installs that wrapper as the whole content view.
        isLoadTitleBar = true;
        customHeader = new CustomHeader(mActivity);
        customHeader.setTitle(id, title, strRight);
        customHeader.getLeftRes().setOnClickListener(v -> {
            onLeftBackClick(v);
        });
        customHeader.getRightTxt().setOnClickListener(v -> {
            onRightTextClick(v);
        });
        contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(customHeader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // attachToRoot is true, so the layout is appended below the header inside contentView.
        LayoutInflater.from(this).inflate(getContentViewLayoutID(), contentView, true);

        // Calls super.setContentView so the wrapper replaces whatever content the activity had
        // before.
        super.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * @param id              标题
     * @param title           标题
     * @param strRight        右侧文字，不显示传null
     * @param imgLeftRes      左侧文字，不替换传""
     * @param imgTitleRes     标题背景，不替换传0
     * @param imgBackGroudRes 背景图片，不替换传0
     */
    public void initTitle(int id, String title, String strRight, int imgLeftRes, int imgTitleRes, int imgBackGroudRes) {
        // The custom title feature has to be requested before content is set. The title layout is
        // then installed, and its four views are stored in the fields above.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlelayout);
        titleBackGround = (RelativeLayout) findViewById(R.id.titleBackGround);
        titleLeftBack = (ImageView) findViewById(R.id.titleLeftBack);
        title_context = (TextView) findViewById(R.id.title_context);
        title_right = (TextView) findViewById(R.id.title_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before super.onDestroy so they do not outlive the activity
        // window.
        dismissDialog();
        super.onDestroy();
        if (isUseEventBus()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the activity from AppManager after super.finish, which undoes the addActivity
        // call made in onCreate.
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * 获取Resources
     */
    @Override
    public Resources getResources() {
        // Each call only posts the AutoSize density conversion to the UI thread and returns the
        // base resources at once. The conversion therefore runs later, not before this value is
        // returned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AutoSizeCompat.autoConvertDensityOfGlobal(BaseNoEventBusActivity.super.getResources());
            }
        });
        return super.getResources();
    }

    /**
     * Null unless the three-argument initTitle has built the header-plus-layout wrapper.
     */
    protected LinearLayout contentView;


    /*********************放 方法*******************/
    /**
     * dialog监听事件
     */
    public interface IDialogListener {
        /**
         * Called from the two-button dialog's left and right buttons; neither callback dismisses
         * the dialog by itself.
         */
        void leftClick();

        void rightClick();
    }

    /**
     * 标题位置选择回调
     */
    public interface chooseTitle {
        void getTitlePos(int position);
    }

    /**
     * 提示退出回调
     */
    public interface IOneDialogListener {
        /**
         * Called when the one-button dialog's OK is clicked, just before dismissDialog runs.
         */
        void clickLisenter();
    }

    /**
     * 消息提醒
     *
     * @param msg
     */
    public void toastInfo(String msg) {
        // Toasts are skipped while the activity is finishing, and mActivity is used as their
        // context.
        if (isFinishing()) {
            return;
        }
        ToastyUtil.getInstance(mActivity).toastInfo(msg);
    }

    /**
     * 消息提醒
     *
     * @param msg
     */
    public void toastWarn(String msg) {
        if (isFinishing()) {
            return;
        }
        ToastyUtil.getInstance(mActivity).toastWarn(msg);
    }

    /**
     * 消息提醒
     *
     * @param msg
     */
    public void toastErro(String msg) {
        if (isFinishing()) {
            return;
        }
        ToastyUtil.getInstance(mActivity).toastError(msg);
    }

    /**
     * 一键dialog
     *
     * @param stTips      提示语句内容
     * @param stTitle     标题内容
     * @param okBtnName   确定文字
     * @param okTextColor 确定文字颜色
     * @param okBackRes   确认按钮背景
     * @param tipsColor   提示文字颜色
     * @param closeRes    标题颜色(可为0，使用默认色)
     *                    <p>
     *                    提示语可以为空
     *                    从提示语开始颜色全部使用默认色
     */
    public void showOneBtnDialog(String stTips, String stTitle, String okBtnName, int okTextColor, int okBackRes, int tipsColor,
                                 int closeRes, final boolean isShowTips, final boolean isCancel,
                                 final IOneDialogListener listener) {
        // Returns without building or showing anything once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // Everything up to show runs only on the first call; later calls just re-show the cached
        // dialog with its original settings.
        if (oneBtnDialog == null) {

            oneBtnDialog = DialogUtils.getInstance().getCenterDialog(mActivity, isCancel, R.layout.dialog_one_btn);

            TextView mTitle = oneBtnDialog.findViewById(R.id.txt_title);
            TextView mTips = oneBtnDialog.findViewById(R.id.txt_tips);
            Button mOk_Btn = oneBtnDialog.findViewById(R.id.btn_ok);
            if (isShowTips) {
                if (tipsColor != 0) {
                    mTips.setTextColor(ContextCompat.getColor(mActivity, tipsColor));
                }
                // An empty or null stTips keeps whatever text the layout already defines.
                if (!TextUtils.isEmpty(stTips)) {
                    mTips.setText(stTips);
                }
                mTips.setVisibility(View.VISIBLE);
            } else {
                mTips.setVisibility(View.GONE);
            }

            // Any colour or background argument of 0 leaves the layout's default in place.
            if (closeRes != 0) {
                mTitle.setTextColor(ContextCompat.getColor(mActivity, closeRes));
            }
            if (okBackRes != 0) {
                mOk_Btn.setBackgroundResource(okBackRes);
            }
            if (okTextColor != 0) {
                mOk_Btn.setTextColor(ContextCompat.getColor(mActivity, okTextColor));
            }
            mTitle.setText(stTitle);
            mOk_Btn.setText(okBtnName);

            // OK runs the listener first, then dismissDialog, which dismisses the dialog and
            // clears the cached field.
            mOk_Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener)
                        listener.clickLisenter();
                    dismissDialog();
                }
            });

            // When the dialog is not cancellable, every dismissal finishes the activity, including
            // the one triggered by OK. isCancel is captured from the first call.
            oneBtnDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isCancel) {
                        finish();
                    }
                }
            });
        }
        oneBtnDialog.show();
    }

    protected void showOneDialog(String tips, String title, String okText, IOneDialogListener lintenr) {
        // Uses the theme colour for OK text, black for the title, default tips colour and button
        // background, with tips shown and the dialog cancellable.
        showOneBtnDialog(tips, title, okText, R.color.colorTheme, 0, 0, R.color.black, true, true, lintenr);
    }

    protected void showTwoBtnDialog(String title, String left, String right, IDialogListener lintenr) {
        // Passes no tips and default colours, hides the tips line, and supplies no shared click
        // listener.
        showTwoBtnDialog("", title, left, right, 0, 0, 0, 0, 0, 0, false, lintenr, null);
    }

    protected void showTwoDialog(String tips, String title, String left, String right, IDialogListener lintenr) {
        // The tips line is shown only when tips is non-empty; otherwise the same default colours
        // apply.
        showTwoBtnDialog(tips, title, left, right,
                R.color.black, R.color.colorTheme, 0, 0, R.color.black, R.color.gray_98, !TextUtils.isEmpty(tips), lintenr, null);
    }

    /**
     * 两个按钮dialog
     *
     * @param stTips          提示语句内容
     * @param stTitle         标题内容
     * @param leftBtnText     左侧按钮
     * @param rightBtnText    右侧按钮
     * @param leftTextColor   左侧文字色值
     * @param rightTextColor  右侧文字色值
     * @param leftBackRes     左侧背景色
     * @param rightBackRes    右侧背景色
     * @param tipsColor       提示语色值
     * @param closeRes        标题色值
     * @param isShowTips      是否显示提示语
     * @param lintenr         按钮点击监听
     * @param mClickListener  统一设置左右按钮的点击监听
     *                        <p>
     *                        提示语可以为空
     *                        从提示语开始颜色全部使用默认色
     */
    public void showTwoBtnDialog(String stTips, String stTitle, String leftBtnText, String rightBtnText,
                                 int leftTextColor, int rightTextColor, int leftBackRes, int rightBackRes,
                                 int tipsColor, int closeRes, boolean isShowTips, final IDialogListener lintenr, View.OnClickListener mClickListener) {
        // Like the one-button dialog, this does nothing once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // Built and configured only on the first call; later calls re-show the cached dialog
        // unchanged.
        if (twoBtnDialog == null) {

            twoBtnDialog = DialogUtils.getInstance().getCenterDialog(mActivity, R.layout.dialog_two_btn);

            TextView mTitle = twoBtnDialog.findViewById(R.id.txt_title);
            TextView mTips = twoBtnDialog.findViewById(R.id.txt_tips);
            Button mLeft_Btn = twoBtnDialog.findViewById(R.id.btn_left);
            Button mRight_Btn = twoBtnDialog.findViewById(R.id.btn_right);

            if (isShowTips) {
                if (tipsColor != 0) {
                    mTips.setTextColor(ContextCompat.getColor(mActivity, tipsColor));
                }
                if (!TextUtils.isEmpty(stTips)) {
                    mTips.setText(stTips);
                }
                mTips.setVisibility(View.VISIBLE);
            } else {
                mTips.setVisibility(View.GONE);
            }

            if (closeRes != 0) {
                mTitle.setTextColor(ContextCompat.getColor(mActivity, closeRes));
            }
            if (leftTextColor != 0) {
                mLeft_Btn.setTextColor(ContextCompat.getColor(mActivity, leftTextColor));
            }
            if (leftTextColor != 0) {
                mLeft_Btn.setTextColor(ContextCompat.getColor(mActivity, leftTextColor));
            }
            if (leftBackRes != 0) {
                mLeft_Btn.setBackgroundResource(leftBackRes);
            }
            if (rightTextColor != 0) {
                mRight_Btn.setTextColor(ContextCompat.getColor(mActivity, rightTextColor));
            }
            if (rightBackRes != 0) {
                mRight_Btn.setBackgroundResource(rightBackRes);
            }

            mTitle.setText(stTitle);
            mLeft_Btn.setText(leftBtnText);
            mRight_Btn.setText(rightBtnText);

            // Neither button listener dismisses the dialog, so callers close it with
            // dismissDialog.
            mLeft_Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != lintenr)
                        lintenr.leftClick();
                }
            });
            mRight_Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != lintenr)
                        lintenr.rightClick();
                }
            });
            // A non-null mClickListener replaces both listeners set just above, so lintenr is then
            // never called.
            if (null != mClickListener) {
                mLeft_Btn.setOnClickListener(mClickListener);
                mRight_Btn.setOnClickListener(mClickListener);
            }

        }
        twoBtnDialog.show();
    }

    public void dismissDialog() {
        /**
         * 全局消除提示框
         */
        //防止弹出空白dialog
        if (oneBtnDialog != null) {
            // Only a dialog that is currently showing is dismissed and cleared. A built but hidden
            // dialog stays cached and is reused as it is.
            if (oneBtnDialog.isShowing()) {
                oneBtnDialog.dismiss();
                oneBtnDialog = null;
            }

        }
        if (twoBtnDialog != null) {
            if (twoBtnDialog.isShowing()) {
                twoBtnDialog.dismiss();
                twoBtnDialog = null;
            }

        }
    }

    public void setDefaultDisplay() {
        // DENSITY_DEVICE_STABLE exists from API 24, hence the check for a level above 23.
        // Resetting densityDpi to it keeps the system display-size setting from rescaling layouts.
        if (Build.VERSION.SDK_INT > 23) {
            Resources resources = getResources();
            Configuration newConfig = resources.getConfiguration();

            DisplayMetrics dm = resources.getDisplayMetrics();
            if (dm.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
                newConfig.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
                resources.updateConfiguration(newConfig, dm);
            }
        }
    }

    public void cancelHttp(Activity activity) {
        // Cancels only the OkGo requests tagged with the given activity.
        OkGo.getInstance().cancelTag(activity);//一个请求完成后得取消请求
    }


    /**
     * 重建时切换日间/夜间模式
     */
    @Override
    public void recreate() {
        // Each call flips the app-wide default night mode to the opposite of the current
        // configuration, so every recreate toggles the theme.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {//判断暗色主题
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {//亮色主题
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        super.recreate();
    }
}
