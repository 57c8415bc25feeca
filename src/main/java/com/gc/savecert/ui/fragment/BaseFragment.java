/*
 * Base for the app's fragments: it inflates the layout whose resource ID a subclass returns, hands
 * the view to initViewsAndEvents at once and holds back lazyInit until the view exists and menu
 * visibility is true. Three flags carry that state between init, setMenuVisibility and
 * onDestroyView, and onDestroyView clears them so a recreated view is loaded again. onCreate must
 * run first, since it fills mActivity and the screen metrics that the keyboard, toast and dialog
 * helpers read. It also keeps a reusable two-button dialog and wraps colored toasts.
 */
package com.gc.savecert.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gc.savecert.R;
import com.gc.savecert.ui.BaseActivity;
import com.gc.savecert.utils.DialogUtils;

import es.dmoral.toasty.Toasty;

public abstract class BaseFragment extends Fragment {
    /**
     * Assigned in onCreate and null before that, so the helpers that read it must not be called
     * earlier.
     */
    protected FragmentActivity mActivity = null;
    public View mainLayout;
    protected int mScreenWidth = 0, mScreenHeight = 0;
    protected float mScreenDensity = 0;
    protected Dialog oneBtnDialog;
    /**
     * Built on the first showTwoBtnDialog call and reused afterwards.
     */
    protected Dialog twoBtnDialog;
    /**
     * Layout passed to init, kept so setMenuVisibility can hand it to lazyInit; null until init
     * runs.
     */
    private View view;
    /**
     * hasLoaded blocks a second lazyInit for the same view, isCreated is true from init until
     * onDestroyView, and isVisibleToUser mirrors the last setMenuVisibility value.
     */
    private boolean hasLoaded = false;
    private boolean isCreated = false;
    private boolean isVisibleToUser = false;

    // With lazy loading on, lazyInit runs only once the view exists and the fragment is visible
    private void tryLazyInit(View view, Bundle savedInstanceState) {
        // With isLazyLoad false the test never returns early, so lazyInit runs on every call, from
        // init and from each setMenuVisibility, even while view is still null. Trace with lazy
        // loading on: setMenuVisibility(true) before init returns because isCreated is false; init
        // then finds all three conditions met, runs lazyInit and sets hasLoaded, so a later
        // setMenuVisibility(true) skips it.
        if (isLazyLoad() && !(isVisibleToUser && !hasLoaded && isCreated)) {
            return;
        }
        lazyInit(view, savedInstanceState);
        hasLoaded = true;
    }

    protected void closeSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so nothing is hidden when the activity has
        // no focused view or the manager is inactive.
        if (inputMethodManager.isActive() && mActivity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void dismissQuickDialog() {
        // The null and showing checks let this run whether or not either dialog was ever built.
        if (oneBtnDialog != null && oneBtnDialog.isShowing()) {
            oneBtnDialog.dismiss();
        }
        if (twoBtnDialog != null && twoBtnDialog.isShowing()) {
            twoBtnDialog.dismiss();
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param view 隐藏这个view的软键盘
     */
    protected void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * 初始化界面传递参数
     */
    protected abstract void initViewsAndEvents(View view, Bundle savedInstanceState);

    /**
     * Hook called at the end of onCreate, after mActivity is set; empty by default.
     */
    protected void initPUserInfo() {

    }

    /**
     * Subclasses return false to run lazyInit on every tryLazyInit call rather than once per
     * visible view.
     */
    protected boolean isLazyLoad() {
        return true;
    }

    public abstract void lazyInit(View view, Bundle savedInstanceState);

    /**
     * Sets isCreated before the subclass sets up views, then tries lazyInit in case the fragment is
     * already visible.
     */
    public void init(View view, Bundle savedInstanceState) {
        isCreated = true;
        this.view = view;
        initViewsAndEvents(view, savedInstanceState);
        tryLazyInit(view, savedInstanceState);

    }

    /**
     * 判断软键盘是否开启
     */
    protected boolean isShowSoft() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputMethodManager.isActive();
    }

    protected boolean isUseEventBus() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBar runs before mActivity is assigned, so an override that needs the activity
        // must call getActivity itself.
        setStatusBar();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        mScreenDensity = localDisplayMetrics.density;
        mScreenHeight = localDisplayMetrics.heightPixels;
        mScreenWidth = localDisplayMetrics.widthPixels;
        mActivity = getActivity();
        initPUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int id = getContentViewLayoutID();
        // A zero ID means the subclass supplies no layout; Fragment's own onCreateView then runs
        // and init is skipped, so neither initViewsAndEvents nor lazyInit is called from here.
        if (0 != id) {
            mainLayout = inflater.inflate(id, container, false);
            // A clickable root consumes touches, so taps on its empty areas do not reach views
            // beneath the fragment.
            mainLayout.setClickable(true);
            init(mainLayout, savedInstanceState);
            return mainLayout;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Dialogs close before the view goes, and the flags are cleared so the next onCreateView
        // counts as a fresh, unloaded view.
        dismissQuickDialog();
        isCreated = false;
        hasLoaded = false;
        super.onDestroyView();
    }

    protected abstract int getContentViewLayoutID();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void setMenuVisibility(boolean menuVisibility) {
        super.setMenuVisibility(menuVisibility);
        // Menu visibility serves as the visible-to-user signal; view may still be null here, and
        // no saved state is passed on this path.
        isVisibleToUser = menuVisibility;
        tryLazyInit(view, null);
    }

    protected void setStatusBar() {
    }

    /**
     * 显示软键盘
     *
     * @param view 显示软键盘的控件
     */
    protected void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.showSoftInput(view,
                InputMethodManager.SHOW_FORCED);
    }

    public void showTwoBtnDialog(String tips, String title, String left, String right, int leftTextColor, int rightTextColor, int leftBgColor,
                                 int rightBgColor, int tipsTextColor, int titleTextColor, boolean isShowTips,
                                 final BaseActivity.IDialogListener listener, View.OnClickListener listener2) {
        // The dialog is built only on the first call; texts and listeners are set again on every
        // call.
        if (twoBtnDialog == null) {
            twoBtnDialog = DialogUtils.getInstance().getCenterDialog(mActivity, R.layout.dialog_two_btn);
        }
        TextView textView = (TextView) twoBtnDialog.findViewById(R.id.txt_title);
        TextView tv_tips = twoBtnDialog.findViewById(R.id.txt_tips);
        final Button btnLeft = (Button) twoBtnDialog.findViewById(R.id.btn_left);
        final Button btnRight = (Button) twoBtnDialog.findViewById(R.id.btn_right);
        if (listener2 != null) {
            btnLeft.setOnClickListener(listener2);
            btnRight.setOnClickListener(listener2);
        }
        if (isShowTips) {
            // Color arguments are resource IDs resolved with ContextCompat.getColor, and zero
            // means keep the current color. As the dialog is reused, a color persists: after one
            // call sets the left text to R.color.title_right, a later call passing 0 leaves that
            // color in place.
            if (tipsTextColor != 0) {
                tv_tips.setTextColor(ContextCompat.getColor(mActivity, tipsTextColor));
            }
            // An empty tips string keeps whatever tips text the dialog already holds.
            if (!TextUtils.isEmpty(tips)) {
                tv_tips.setText(tips);
            }
            tv_tips.setVisibility(View.VISIBLE);
        } else {
            tv_tips.setVisibility(View.GONE);
        }
        if (titleTextColor != 0) {
            textView.setTextColor(ContextCompat.getColor(mActivity, titleTextColor));
        }
        if (leftTextColor != 0) {
            btnLeft.setTextColor(ContextCompat.getColor(mActivity, leftTextColor));
        }
        if (leftTextColor != 0) {
            btnLeft.setTextColor(ContextCompat.getColor(mActivity, leftTextColor));
        }
        if (leftBgColor != 0) {
            // Background arguments go to setBackgroundResource as resource IDs, not through
            // getColor.
            btnLeft.setBackgroundResource(leftBgColor);
        }
        if (rightTextColor != 0) {
            btnRight.setTextColor(ContextCompat.getColor(mActivity, rightTextColor));
        }
        if (rightBgColor != 0) {
            btnRight.setBackgroundResource(rightBgColor);
        }
        // Unlike colors, title and button texts are replaced on every call.
        textView.setText(title);
        btnLeft.setText(left);
        btnRight.setText(right);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the buttons do nothing, and neither click dismisses the
                // dialog here.
                if (listener != null) {
                    listener.leftClick();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.rightClick();
                }
            }
        });
        twoBtnDialog.show();
    }

    /**
     * 切换软键盘的状态
     */
    protected void toggleSoftKeyboardState() {
        InputMethodManager inputMgr = (InputMethodManager) getActivity()
                .getSystemService(getActivity().INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void toastError(String msg) {
        // These toast helpers read mActivity, so they need onCreate to have run.
        Toasty.error(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    public void toastInfo(String msg) {
        Toasty.info(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    public void toastSuccess(String msg) {
        Toasty.success(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    public void toastWarning(String msg) {
        Toasty.warning(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showTwoBtnDialog(String title, String left, String right, BaseActivity.IDialogListener listener) {
        // Tips are hidden and every color and background is zero, so the dialog keeps its layout
        // defaults or the styling of an earlier call.
        showTwoBtnDialog("", title, left, right, 0, 0, 0, 0, 0, 0,false, listener, null);
    }

    protected void showTwoBtnDialog(String tips, String title, String left, String right, boolean isShowTips,
                                    BaseActivity.IDialogListener listener) {
        // Both button texts get R.color.title_right; backgrounds and the title and tips colors
        // stay as they are.
        showTwoBtnDialog(tips, title, left, right, R.color.title_right, R.color.title_right, 0, 0,
                0, 0, isShowTips, listener, null);
    }



}
