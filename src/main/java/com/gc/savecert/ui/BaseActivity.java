/*
 * Acts as the shared base for the app's screens. onCreate drops duplicate launcher starts and
 * restarts the app when state is restored after the process died. It then styles the status bar,
 * inflates the subclass layout, binds ButterKnife, registers with AppManager and calls
 * initViewsAndEvents. Subclasses supply the layout ID and view setup, and can build a header with
 * initTitle or initTitleTwo, whose back button routes to per-screen close handlers. Font scale is
 * forced to 1.0, density to the stable value, and AutoSize runs on each getResources call. It also
 * offers toasts, a shared loading dialog and cached one- and two-button dialogs that dismissDialog
 * releases.
 */
package com.gc.savecert.ui;

import android.annotation.SuppressLint;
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
import android.os.Process;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.DialogUtils;
import com.gc.savecert.utils.ToastyUtil;
import com.lzy.okgo.OkGo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * Subclasses must return a nonzero layout ID from getContentViewLayoutID, or onCreate throws when
 * no title bar was loaded.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Static, so it starts false in every new process and becomes true after the first onCreate
     * completes. onCreate reads it to tell a restore inside a living process from one after the
     * process was recreated.
     */
    private static boolean processAlive = false;
    /**
     * Set to this in onCreate; the title handlers, dialogs and toasts use it, so they only work
     * after onCreate has run.
     */
    protected AppCompatActivity mActivity;
    /**
     * Only assigned by initTitle and initTitleTwo, where it holds the header stacked above the
     * inflated subclass layout.
     */
    protected LinearLayout contentView;
    private UserInfo userInfo;
    private String notaryId = null;
    private CustomHeader customHeader;
    /**
     * Set by initTitle/initTitleTwo and cleared by hideTitle; onCreate skips its own
     * setContentView while this is true.
     */
    private boolean isLoadTitleBar = false;
    ImageView titleLeftBack;
    TextView title_right, title_context;
    RelativeLayout titleBackGround;
    /**
     * Cached by showForeNoticeDialog and reused on later calls; dismissDialog does not touch it.
     */
    Dialog noticeDialog = null;
    /**
     * Shared by showPrivaryDialog and showTwoBtnDialog, so whichever builds it first fixes its
     * views and listeners until dismissDialog nulls it.
     */
    private Dialog twoBtnDialog;
    /**
     * Built once by showOneBtnDialog; later calls only show the same instance until dismissDialog
     * clears it.
     */
    private Dialog oneBtnDialog;
    /**
     * Holds the savedInstanceState passed to onCreate.
     */
    private Bundle bundle;

    /**
     * Back arrow handler for the initTitle header. It hides the keyboard, then lets the screens
     * listed here run their own close logic (OrderActivity shows a dialog instead of closing). Any
     * other screen simply finishes.
     */
    private void onTitleLeftClick(View view) {
        // getCurrentFocus may be null; hideSoftInput catches the resulting exception.
        hideSoftInput(getCurrentFocus());
        if (mActivity instanceof OrderActivity) {
            ((OrderActivity) mActivity).showDialog();
        } else if (mActivity instanceof MoveRecordActivity) {
            ((MoveRecordActivity) mActivity).finishThis();
        } else if (mActivity instanceof SoundRecordingActivity) {
            ((SoundRecordingActivity) mActivity).finishThis();
        } else if (mActivity instanceof RealNameAuthActivity) {
            ((RealNameAuthActivity) mActivity).finishThis();
        } else if (mActivity instanceof PaySuccessActivity) {
            ((PaySuccessActivity) mActivity).finishThis();
        }else if (mActivity instanceof TakePhotoSingleActivity) {
            ((TakePhotoSingleActivity) mActivity).finishThis();
        } else {
            mActivity.finish();
        }
    }

    /**
     * Forwards to titleRightClick, which subclasses override to react to the header's right text.
     */
    private void onTitleRightClick(View view) {
        titleRightClick();
    }

    /**
     * Back arrow handler for the initTitleTwo header. It checks fewer screen types than
     * onTitleLeftClick, so the other screens fall through to a plain finish.
     */
    private void onTitleTwoLeftClick(View view) {
        hideSoftInput(getCurrentFocus());
        if (mActivity instanceof OrderActivity) {
            ((OrderActivity) mActivity).showDialog();
        } else if (mActivity instanceof MoveRecordActivity) {
            ((MoveRecordActivity) mActivity).finishThis();
        } else if (mActivity instanceof SoundRecordingActivity) {
            ((SoundRecordingActivity) mActivity).finishThis();
        } else {
            mActivity.finish();
        }
    }

    private void onTitleTwoRightClick(View view) {
        titleRightClick();
    }


    //获取布局文件 入口参数，由子类实现
    protected abstract int getContentViewLayoutID();

    //初始化控件 入口参数
    protected abstract void initViewsAndEvents();

    /**
     * Subclasses override this to return false.
     */
    protected boolean isUseEventBus() {
        //默认使用EventBus
        return true;
    }

    /**
     * Clears translucent mode and lets the window draw the status bar background itself. It then
     * extends the layout under a transparent bar. The existing visibility flags are ORed in, so
     * the light-status-bar flag set earlier in onCreate is kept.
     */
    public static void makeStatusBarTransparent(@NonNull Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(option);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 将状态栏字体颜色改成黑色，小米手机
     *
     * @param mActivity
     * @param dark
     */
    private static void setMIUIStatusBarDarkIcon(@NonNull AppCompatActivity mActivity, boolean dark) {
        // Uses reflection because the flag class and setExtraFlags exist only on some builds. On
        // other devices the lookup throws and the exception is swallowed, leaving the window
        // unchanged.
        Class<?> clazz = mActivity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes (value, mask); the mask is always darkModeFlag, so only that bit
            // changes. It is set when dark is true and cleared when dark is false.
            extraFlagField.invoke(mActivity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception ignore) {

        }
    }


    /**
     * 将状态栏字体颜色改成黑色，魅族手机
     *
     * @param mActivity
     * @param dark
     */
    private static void setMeizuStatusBarDarkIcon(@NonNull AppCompatActivity mActivity, boolean dark) {
        // Reads a private bit constant and the private flag field through reflection, edits that
        // one bit and writes the attributes back. Any missing field ends in the ignored exception.
        try {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Example: with value 0b0100 and bit 0b0001, dark gives 0b0101; not dark gives 0b0100
            // & ~0b0001 = 0b0100, so other bits are preserved.
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            mActivity.getWindow().setAttributes(lp);
        } catch (Exception ignore) {

        }
    }


    /**
     * Window features must be requested before content is set, so a subclass has to call this
     * before onCreate sets the layout.
     */
    public void NotitleBar() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Forcing fontScale to 1.0 makes layouts ignore the system font size setting. For example,
        // a user scale of 1.3 is replaced with 1.0 before the context is attached.
        Configuration configuration = newBase.getResources().getConfiguration();
        float fontScale = 1.0f;
        configuration.fontScale = fontScale;
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    /**
     * OkGo cancels every request that was tagged with the given activity.
     */
    public void cancelHttp(Activity tag) {
        OkGo.getInstance().cancelTag(tag);
    }

    /**
     * Each dialog is dismissed and its field nulled only when it is showing. A cached dialog that
     * is not visible stays cached, and its old texts and listeners stay in place.
     */
    public void dismissDialog() {
        if (null != oneBtnDialog && oneBtnDialog.isShowing()) {
            oneBtnDialog.dismiss();
            oneBtnDialog = null;
        }
        if (null != twoBtnDialog && twoBtnDialog.isShowing()) {
            twoBtnDialog.dismiss();
            twoBtnDialog = null;
        }
    }

    /**
     * Pairs with the addActivity call in onCreate so AppManager drops this screen once it
     * finishes.
     */
    @Override
    public void finish() {
        super.finish();
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * LoadingDialog is a singleton, so this reports the loading state shared across activities,
     * not just this screen.
     */
    public boolean getProgressStatus() {
        return LoadingDialog.getInstance().isLoading();
    }

    /**
     * Every call posts an AutoSize density conversion on the base resources to the UI thread;
     * runOnUiThread runs it at once if already on that thread. The base resources are then
     * returned.
     */
    @Override
    public Resources getResources() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AutoSizeCompat.autoConvertDensityOfGlobal((BaseActivity.super.getResources()));
            }
        });
        return super.getResources();
    }

    public void hideProgress() {
        LoadingDialog.getInstance().closeLoadingDialog();
    }

    /**
     * Any exception, including one from a null view, is caught and logged instead of propagating.
     */
    protected void hideSoftInput(View v) {
        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e(TAG, "易存链erro " + e.getMessage());
        }
    }

    /**
     * Clears isLoadTitleBar and hides the title on a freshly created header. Call it before
     * onCreate's layout step if the default setContentView path is wanted.
     */
    public void hideTitle() {
        isLoadTitleBar = false;
        customHeader = new CustomHeader(mActivity);
        customHeader.hideTitle();
    }

    /**
     * Builds a vertical LinearLayout with the header on top (wrap height) and the subclass layout
     * inflated beneath it. That layout then becomes the content view. It needs mActivity, so it
     * only works after onCreate has assigned it.
     */
    @SuppressLint("NewApi")
    public void initTitle(int topImg, String titleStr, String rightStr) {
        isLoadTitleBar = true;
        customHeader = new CustomHeader(mActivity);
        customHeader.setTitle(topImg, titleStr, rightStr);
        customHeader.getLeftRes().setOnClickListener(this::onTitleLeftClick);
        customHeader.getRightTxt().setOnClickListener(this::onTitleRightClick);
        contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(customHeader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflating with attachToRoot true adds the subclass layout as the next child after the
        // header.
        LayoutInflater.from(this).inflate(getContentViewLayoutID(), contentView, true);
        // Calls super.setContentView so the wrapper fills the window with explicit match_parent
        // params.
        super.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Same wrapper construction as initTitle, but the header gets three title strings, a
     * right-side switch and a chooseTitle callback. It also uses the TwoLeft/TwoRight click
     * handlers.
     */
    @SuppressLint("NewApi")
    public void initTitleTwo(int topImg, String topTitle, String secondTitle, String bottomTitle, boolean titleRight, chooseTitle chooseTitle) {
        isLoadTitleBar = true;
        customHeader = new CustomHeader(mActivity);
        customHeader.setTitle(topImg, topTitle, secondTitle, bottomTitle, titleRight, chooseTitle);
        customHeader.getLeftRes().setOnClickListener(this::onTitleTwoLeftClick);
        customHeader.getRightTxt().setOnClickListener(this::onTitleTwoRightClick);
        contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(customHeader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(this).inflate(getContentViewLayoutID(), contentView, true);
        super.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断当前activity是不是所在任务栈的根
        if(!isTaskRoot()){
            Intent intent = getIntent();
            String action = intent.getAction();
            if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)){
                finish();
                return;
            }
        }
        /**
         * 重启问题
         */
        if (savedInstanceState != null && !processAlive) {
            Intent intent2 = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent2);
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : list) {
                if (appProcess.pid != Process.myPid()) {
                    Process.killProcess(appProcess.pid);
                }
            }
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
        // Marks the process as started so later state restores in this process skip the restart
        // path.
        processAlive = true;
        bundle = savedInstanceState;
        mActivity = this;
        // Vendor-specific dark icon hints are tried first; on API 23+ the standard
        // light-status-bar flag is applied as well.
        setMIUIStatusBarDarkIcon(this, true);
        setMeizuStatusBarDarkIcon(mActivity,true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //将状态栏字体颜色变成黑色
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Runs after the status bar setup and before inflation, so the layout is measured with the
        // stable density.
        setDefaultDisplay();
        int layoutResID = getContentViewLayoutID();
        // When a title bar was already built, initTitle has set the content view, so only a log is
        // written here.
        if (isLoadTitleBar) {
            Log.d(TAG, "load title");
        } else {
            if (0 != layoutResID) {
                setContentView(layoutResID);
            } else {
                throw new IllegalArgumentException("必须返回正确的布局资源ID");
            }
        }
        //绑定到butterknife
        ButterKnife.bind(this);
        // Registered only after the layout and ButterKnife binding succeed; finish() removes it
        // again.
        AppManager.getAppManager().addActivity(this);
        //初始化控件
        initViewsAndEvents();
        //设置状态栏为透明
        makeStatusBarTransparent(BaseActivity.this);
    }

    /**
     * Dialogs are closed before the window goes away. A cached one-button dialog built with
     * isCanceledOnTouchOutside false will call finish from its dismiss listener here.
     */
    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Starts the target screen with an explicit intent and no extras.
     */
    protected void readyGo(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }


    /**
     * 开启浮动加载进度条
     */
    public void showProgress(String remind) {
        // Uses the shared LoadingDialog with this activity as its host; hideProgress closes it.
        LoadingDialog.getInstance().showLoadingDialog(this, remind);
    }

    /**
     * Each recreate flips the app-wide night mode before rebuilding. If the current configuration
     * is night, it switches to day, otherwise to night.
     */
    @Override
    public void recreate() {
        if ((BaseActivity.this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        super.recreate();
    }

    /**
     * On API levels above 23, density is pinned to DENSITY_DEVICE_STABLE, so the user's
     * display-size setting is ignored. Example: a current densityDpi of 480 with a stable value of
     * 420 is rewritten to 420.
     */
    public void setDefaultDisplay() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Resources res = getResources();
            Configuration config = res.getConfiguration();
            DisplayMetrics metrics = res.getDisplayMetrics();
            if (metrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
                config.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
                res.updateConfiguration(config, metrics);
            }
        }
    }


    /**
     * Reuses one cached dialog but refreshes its texts and listeners on every call. It is not
     * cancelable by an outside touch and is shown only if not already visible.
     */
    public void showForeNoticeDialog(String remind, String title, String btnTxtLeft, String btnTxtRight, IDialogListener listener) {
        if (!isFinishing()) {
            if (null == noticeDialog) {
                noticeDialog = DialogUtils.getInstance().getCenterDialog(mActivity, R.layout.dialog_two_btn);
            }
            TextView txtTitle = noticeDialog.findViewById(R.id.txt_title);
            TextView txtTips = noticeDialog.findViewById(R.id.txt_tips);
            Button btnLeft = noticeDialog.findViewById(R.id.btn_left);
            Button btnRight = noticeDialog.findViewById(R.id.btn_right);
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Returning true for key code 4 consumes that key so the dialog's own handling
                    // never runs; other keys pass through.
                    if (keyCode == 4) {
                        return true;
                    }
                    return false;
                }
            });
            txtTips.setText(remind);
            txtTips.setVisibility(View.VISIBLE);
            txtTitle.setGravity(Gravity.LEFT);
            txtTitle.setText(title);
            txtTitle.setLineSpacing(8, 1);
            btnLeft.setText(btnTxtLeft);
            btnRight.setText(btnTxtRight);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The left button dismisses the dialog only when a listener was given; the
                    // right button below always dismisses.
                    if (null != listener) {
                        listener.leftClick();
                        if (null != noticeDialog && noticeDialog.isShowing()) {
                            noticeDialog.dismiss();
                        }
                    }
                }
            });
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.rightClick();
                    }
                    if (null != noticeDialog && noticeDialog.isShowing()) {
                        noticeDialog.dismiss();
                    }
                }
            });
            if (!noticeDialog.isShowing()) {
                noticeDialog.show();
            }
        }
    }

    /**
     * The dialog is configured only on the first call; later calls reshow the cached instance with
     * its first texts and listener. Color and background arguments of 0 keep the layout's
     * defaults.
     */
    public void showOneBtnDialog(String remind, String title, String btnTxt, int btnTxtColor, int btnbg, int tipsColor, int titleColor, boolean tipDisplay, boolean isCanceledOnTouchOutside, IOneDialogListener listener) {
        if (!isFinishing()) {
            if (null == oneBtnDialog) {
                oneBtnDialog = DialogUtils.getInstance().getCenterDialog(mActivity, isCanceledOnTouchOutside, R.layout.dialog_one_btn);
                TextView txtTitle = oneBtnDialog.findViewById(R.id.txt_title);
                TextView txtTips = oneBtnDialog.findViewById(R.id.txt_tips);
                Button btnOk = oneBtnDialog.findViewById(R.id.btn_ok);
                if (tipDisplay) {
                    if (0 != tipsColor) {
                        txtTips.setTextColor(ContextCompat.getColor(mActivity, tipsColor));
                    }
                    if (!TextUtils.isEmpty(remind)) {
                        txtTips.setText(remind);
                    }
                    txtTips.setVisibility(View.VISIBLE);
                } else {
                    txtTips.setVisibility(View.GONE);
                }
                if (0 != titleColor) {
                    txtTitle.setTextColor(ContextCompat.getColor(mActivity, titleColor));
                }
                if (0 != btnbg) {
                    btnOk.setBackgroundResource(btnbg);
                }
                if (0 != btnTxtColor) {
                    btnOk.setTextColor(ContextCompat.getColor(mActivity, btnTxtColor));
                }
                txtTitle.setText(title);
                btnOk.setText(btnTxt);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != listener) {
                            listener.clickLisenter();
                        }
                        // dismissDialog dismisses and nulls oneBtnDialog, which triggers the
                        // dismiss listener below.
                        dismissDialog();
                    }
                });
                oneBtnDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // When outside-touch cancel is off, any dismissal, including the button
                        // click, finishes the whole activity.
                        if (!isCanceledOnTouchOutside) {
                            BaseActivity.this.finish();
                        }
                    }
                });
            }
            oneBtnDialog.show();
        }
    }


    /**
     * Uses colorPrimary button text and a black title with tips shown. Outside-touch cancel is
     * enabled, so closing it does not finish the activity.
     */
    protected void showOneDialog(String remind, String title, String btnTxt, IOneDialogListener listener) {
        showOneBtnDialog(remind, title, btnTxt, R.color.colorPrimary, 0, 0, R.color.black, true, true, listener);
    }


    /**
     * Shows a two-button dialog with no tips line and the layout's default colors and backgrounds.
     */
    protected void showTwoBtnDialog(String title, String btnTxtLeft, String btnTxtRight, IDialogListener listener) {
        showTwoBtnDialog("", title, btnTxtLeft, btnTxtRight, 0, 0, 0, 0, 0, 0, false, listener, null);
    }


    /**
     * The tips line is shown only when remind is non-empty.
     */
    protected void showTwoDialog(String remind, String title, String btnTxtLeft, String btnTxtRight, IDialogListener listener) {
        showTwoBtnDialog(remind, title, btnTxtLeft, btnTxtRight, R.color.black, R.color.colorTheme, 0, 0, R.color.black, R.color.gray_98, !TextUtils.isEmpty(remind), listener, null);
    }


    /**
     * Builds a new dialog on every call, so nothing is cached or released by dismissDialog. The
     * outside-touch cancel setting is applied after show.
     */
    public void showWifiConnectHintDialog(String title, String btnTxtLeft, String btnTxtRight, IDialogListener listener) {
        if (!isFinishing()) {
            Dialog wifiConDialog = DialogUtils.getInstance().getCenterDialog(mActivity, R.layout.dialog_two_btn);
            TextView txtTitle = wifiConDialog.findViewById(R.id.txt_title);
            TextView txtTips = wifiConDialog.findViewById(R.id.txt_tips);
            Button btnLeft = wifiConDialog.findViewById(R.id.btn_left);
            Button btnRight = wifiConDialog.findViewById(R.id.btn_right);
            wifiConDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == 4) {
                        return true;
                    }
                    return false;
                }
            });
            txtTitle.setGravity(Gravity.LEFT);
            txtTitle.setText(title);
            txtTitle.setLineSpacing(8, 1);
            btnLeft.setText(btnTxtLeft);
            btnRight.setText(btnTxtRight);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As in showForeNoticeDialog, the left button dismisses only when a listener
                    // exists.
                    if (null != listener) {
                        listener.leftClick();
                        if (null != wifiConDialog && wifiConDialog.isShowing()) {
                            wifiConDialog.dismiss();
                        }
                    }
                }
            });
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.rightClick();
                    }
                    if (null != wifiConDialog && wifiConDialog.isShowing()) {
                        wifiConDialog.dismiss();
                    }
                }
            });
            wifiConDialog.show();
            wifiConDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Builds twoBtnDialog on first use only; its buttons call the listener but do not dismiss, so
     * the caller must close it, for example through dismissDialog. If showTwoBtnDialog built the
     * dialog first, this call just reshows it.
     */
    public void showPrivaryDialog(String remind, String title, String btnTxtLeft, String btnTxtRight, IDialogListener listener) {
        if (!isFinishing()) {
            if (null == twoBtnDialog) {
                twoBtnDialog = DialogUtils.getInstance().getCenterDialog(mActivity, R.layout.dialog_two_btn);
                TextView txtTitle = twoBtnDialog.findViewById(R.id.txt_title);
                TextView txtTips = twoBtnDialog.findViewById(R.id.txt_tips);
                Button btnLeft = twoBtnDialog.findViewById(R.id.btn_left);
                Button btnRight = twoBtnDialog.findViewById(R.id.btn_right);
                twoBtnDialog.setCanceledOnTouchOutside(false);
                twoBtnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        if (keyCode == 4) {
                            return true;
                        }
                        return false;
                    }
                });
                txtTips.setText(remind);
                txtTips.setVisibility(View.VISIBLE);
                txtTitle.setGravity(Gravity.LEFT);
                txtTitle.setText(title);
                txtTitle.setLineSpacing(8, 1);
                // The first_hint string is split into two clickable ranges. Each range starts at
                // the index of its bracketed marker and spans 6 characters, the marker's full
                // length.
                SpannableString temp = new SpannableString(mActivity.getString(R.string.first_hint));
                SpannableString spannable = CommonUtil.setTexViewByStyle(txtTitle, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent(mActivity, MineSettingActivity.class);
                        // The keyword extra of 1 tells MineSettingActivity which content to open.
                        intent.putExtra("keyword", 1);
                        startActivity(intent);
                    }
                }, mActivity.getString(R.string.first_hint).indexOf("《隐私政策》"), mActivity.getString(R.string.first_hint).indexOf("《隐私政策》") + 6, temp);
                // The second span is applied to the result of the first call, so both links end up
                // on the same text.
                spannable = CommonUtil.setTexViewByStyle(txtTitle, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        startActivity(new Intent(mActivity, ServiceAgreementActivity.class));
                    }
                }, mActivity.getString(R.string.first_hint).indexOf("《服务协议》"), mActivity.getString(R.string.first_hint).indexOf("《服务协议》") + 6, spannable);

                // This replaces the plain title set above with the linked version.
                txtTitle.setText(spannable);
                btnLeft.setText(btnTxtLeft);
                btnRight.setText(btnTxtRight);
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != listener) {
                            listener.leftClick();
                        }
                    }
                });
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != listener) {
                            listener.rightClick();
                        }
                    }
                });
            }
            twoBtnDialog.show();
        }
    }


    /**
     * Shares twoBtnDialog with showPrivaryDialog and configures it only on first creation. Color
     * and background resource arguments of 0 keep the layout's defaults. The buttons forward to
     * the listener without dismissing.
     */
    public void showTwoBtnDialog(String remind, String title, String btnTxtLeft, String btnTxtRight, int ltxtcolor, int rtxtcolor, int lbg, int rbg, int tipsColor, int titleColor, boolean tipDisplay, IDialogListener listence, View.OnClickListener customClick) {
        if (!isFinishing()) {
            if (null == twoBtnDialog) {
                twoBtnDialog = DialogUtils.getInstance().getCenterDialog(mActivity, R.layout.dialog_two_btn);
                TextView txtTitle = twoBtnDialog.findViewById(R.id.txt_title);
                TextView txtTips = twoBtnDialog.findViewById(R.id.txt_tips);
                Button btnLeft = twoBtnDialog.findViewById(R.id.btn_left);
                Button btnRight = twoBtnDialog.findViewById(R.id.btn_right);
                if (null != customClick) {
                    btnLeft.setOnClickListener(customClick);
                    btnRight.setOnClickListener(customClick);
                }
                // When tipDisplay is true but remind is empty, the tips view is shown with the
                // layout's own text.
                if (tipDisplay) {
                    if (0 != tipsColor) {
                        txtTips.setTextColor(ContextCompat.getColor(mActivity, tipsColor));
                    }
                    if (!TextUtils.isEmpty(remind)) {
                        txtTips.setText(remind);
                    }
                    txtTips.setVisibility(View.VISIBLE);
                } else {
                    txtTips.setVisibility(View.GONE);
                }
                if (0 != titleColor) {
                    txtTitle.setTextColor(ContextCompat.getColor(mActivity, titleColor));
                }
                if (0 != ltxtcolor) {
                    btnLeft.setTextColor(ContextCompat.getColor(mActivity, ltxtcolor));
                }
                if (0 != ltxtcolor) {
                    btnLeft.setTextColor(ContextCompat.getColor(mActivity, ltxtcolor));
                }
                if (0 != lbg) {
                    btnLeft.setBackgroundResource(lbg);
                }
                if (0 != rtxtcolor) {
                    btnRight.setTextColor(ContextCompat.getColor(mActivity, rtxtcolor));
                }
                if (0 != rbg) {
                    btnRight.setBackgroundResource(rbg);
                }
                txtTitle.setText(title);
                btnLeft.setText(btnTxtLeft);
                btnRight.setText(btnTxtRight);
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != listence) {
                            listence.leftClick();
                        }
                    }
                });
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != listence) {
                            listence.rightClick();
                        }
                    }
                });
            }
            twoBtnDialog.show();
        }
    }

    /**
     * Skipped while finishing, so no toast is shown for a closing screen.
     */
    public void toastErro(String txt) {
        if (!isFinishing()) {
            ToastyUtil.getInstance(mActivity).toastError(txt);
        }
    }


    public void toastWarn(String txt) {
        if (!isFinishing()) {
            ToastyUtil.getInstance(mActivity).toastWarn(txt);
        }
    }

    public void toastInfo(String txt) {
        if (!isFinishing()) {
            ToastyUtil.getInstance(mActivity).toastInfo(txt);
        }
    }

    /**
     * Requesting FEATURE_CUSTOM_TITLE must happen before content is set. After that, it looks up
     * the custom title views into the fields.
     */
    @SuppressLint("NewApi")
    public void initTitle(int bgColor, String content, String rightContent, int contentColor, int leftResID, int rightResId) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlelayout);
        //获取自定义title控件
        titleBackGround = findViewById(R.id.titleBackGround);
        titleLeftBack = findViewById(R.id.titleLeftBack);
        title_context = findViewById(R.id.title_context);
        title_right = findViewById(R.id.title_right);
    }


    /**
     * Callback for the two-button dialogs: leftClick for btn_left, rightClick for btn_right.
     */
    public interface IDialogListener {
        void leftClick();

        void rightClick();
    }


    /**
     * Passed to CustomHeader by initTitleTwo.
     */
    public interface chooseTitle {
        void getTitlePos(int pos);
    }

    /**
     * Default does nothing; subclasses override it to handle the header's right text tap.
     */
    public void titleRightClick() {

    }

    /**
     * Callback for the single button of showOneBtnDialog, run before the dialog is dismissed.
     */
    public interface IOneDialogListener {
        void clickLisenter();
    }

}
