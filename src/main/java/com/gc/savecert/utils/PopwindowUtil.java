/*
 * Builds centered dialogs entirely in code. card gives the white rounded body, title and text give
 * the labels, button and buttonRow give the two-button footer, and show wraps the card in a Dialog
 * 85% of the screen wide. Every public method first closes any earlier dialog through
 * dismissDialog, and show then records the new one in the static mDialog; confirmOrCancel ties the
 * two footer buttons to a ConfirmClickInterface. Only the download/copy dialog can be closed by
 * back or by a tap outside it.
 */
package com.gc.savecert.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gc.savecert.R;

import java.util.List;

/**
 * 通用弹框：电子公证书下载/复制、出具公证书确认、版本更新。Only one of these dialogs is kept at a time;
 * dismissDialog() closes it. Each button closes its dialog before calling back.
 */
public class PopwindowUtil {
    /**
     * The dialog shown last; cleared by dismissDialog or by that dialog's own dismiss listener, so
     * it is null when nothing from here is open.
     */
    private static Dialog mDialog;

    public interface ConfirmClickInterface {
        void onConfirm();

        void onCancel();
    }

    public interface ButtonClickListener {
        void onclick();
    }

    /**
     * 电子公证书：下载（onConfirm）或复制链接（onCancel），右上角关闭不回调
     */
    public static void showDownloadOrCopy(Activity activity, String url, ConfirmClickInterface confirmClickInterface) {
        // Nothing is shown for a null or finishing activity, and the callback is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissDialog();
        LinearLayout card = card(activity);
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = title(activity, "电子公证书");
        // The title takes all leftover width (weight 1), which pushes the 20dp close icon to the
        // right edge.
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView close = new ImageView(activity);
        close.setImageResource(R.mipmap.icon_close);
        header.addView(close, new LinearLayout.LayoutParams(DpUtil.dp2px(20), DpUtil.dp2px(20)));
        card.addView(header);
        TextView content = text(activity, url, 14, R.color.color_999);
        content.setPadding(0, DpUtil.dp2px(12), 0, DpUtil.dp2px(12));
        card.addView(content);
        TextView[] buttons = buttonRow(activity, card, "复制链接", "下载");
        // cancelable true: back, an outside tap and the close icon all close it without any
        // callback.
        Dialog dialog = show(activity, card, true);
        close.setOnClickListener(v -> dialog.dismiss());
        confirmOrCancel(buttons, dialog, confirmClickInterface);
    }

    /**
     * 出具公证书确认：按网格列出所选订单的公证书编号，并给出联系电话
     *
     * @param certificateNumbers 公证书编号
     * @param phone              联系电话，为空时不显示
     * @param spanCount          每行显示的编号个数
     */
    public static void showGridRecyclePop(Activity activity, List<String> certificateNumbers, String phone, ConfirmClickInterface confirmClickInterface, int spanCount) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissDialog();
        LinearLayout card = card(activity);
        card.addView(title(activity, "确认出具以下公证书？"));
        RecyclerView recyclerView = new RecyclerView(activity);
        // A spanCount below 1 is raised to 1, because GridLayoutManager needs a positive span and
        // GridSpacingItemDecoration divides and takes the modulo by it.
        int span = Math.max(1, spanCount);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, span));
        // Gaps go only between cells, with no outer spacing, so the grid lines up with the card's
        // padding.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(span, DpUtil.dp2px(8), false));
        // A null list gives an empty grid, since getItemCount then returns 0.
        recyclerView.setAdapter(new TextAdapter(certificateNumbers));
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listParams.topMargin = DpUtil.dp2px(12);
        card.addView(recyclerView, listParams);
        if (!TextUtils.isEmpty(phone)) {
            TextView contact = text(activity, "如有疑问请联系：" + phone, 14, R.color.color_999);
            contact.setPadding(0, DpUtil.dp2px(12), 0, 0);
            card.addView(contact);
        }
        TextView[] buttons = buttonRow(activity, card, "取消", "确认");
        Dialog dialog = show(activity, card, false);
        // The list may be long; it is limited to half the screen.
        int maxHeight = activity.getResources().getDisplayMetrics().heightPixels / 2;
        // Posted so the check runs after the first layout, when the list's height is known. On a
        // screen 2400 px tall the limit is 1200 px, so a 1500 px list shrinks to 1200 px and
        // scrolls inside the dialog.
        recyclerView.post(() -> {
            if (recyclerView.getHeight() > maxHeight) {
                ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
                lp.height = maxHeight;
                recyclerView.setLayoutParams(lp);
            }
        });
        confirmOrCancel(buttons, dialog, confirmClickInterface);
    }

    /** The left button cancels and the right one confirms; either closes the dialog first. */
    private static void confirmOrCancel(TextView[] buttons, Dialog dialog, ConfirmClickInterface confirmClickInterface) {
        // Dismiss comes before the callback, so a callback that opens another dialog through this
        // class starts from a closed one.
        buttons[0].setOnClickListener(v -> {
            dialog.dismiss();
            if (confirmClickInterface != null) {
                confirmClickInterface.onCancel();
            }
        });
        buttons[1].setOnClickListener(v -> {
            dialog.dismiss();
            if (confirmClickInterface != null) {
                confirmClickInterface.onConfirm();
            }
        });
    }

    /**
     * 版本更新提示。It cannot be closed by back or an outside tap; "立即更新" closes it and calls back.
     */
    public static void showUpdateDialog(Context context, String desc, ButtonClickListener listener) {
        // Any non-Activity context is accepted without the finishing check.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        dismissDialog();
        LinearLayout card = card(context);
        card.addView(title(context, "发现新版本"));
        // The description sits in a ScrollView, so text longer than the dialog can hold scrolls.
        ScrollView scrollView = new ScrollView(context);
        // A null or empty desc shows the default text.
        TextView content = text(context, TextUtils.isEmpty(desc) ? "修复已知问题，提升使用体验" : desc, 14, R.color.color_999);
        content.setLineSpacing(DpUtil.dp2px(4), 1);
        scrollView.addView(content);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollParams.topMargin = DpUtil.dp2px(12);
        card.addView(scrollView, scrollParams);
        TextView update = button(context, "立即更新", true);
        LinearLayout.LayoutParams updateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtil.dp2px(40));
        updateParams.topMargin = DpUtil.dp2px(20);
        card.addView(update, updateParams);
        Dialog dialog = show(context, card, false);
        update.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onclick();
            }
        });
    }

    public static void dismissDialog() {
        if (mDialog != null) {
            // Errors from dismissing are swallowed, and the reference is cleared in every case.
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (Exception ignore) {
            }
            mDialog = null;
        }
    }

    private static Dialog show(Context context, View content, boolean cancelable) {
        Dialog dialog = new Dialog(context, R.style.dialog_common_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets only the card's rounded white shape show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is 85% of the screen width, so 1080 px gives 918 px; the height follows
            // the content.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        dialog.setOnDismissListener(d -> {
            // The identity check keeps a late dismiss of an older dialog from clearing the
            // reference to a newer dialog that has already replaced it.
            if (mDialog == dialog) {
                mDialog = null;
            }
        });
        // Recorded before show(), so dismissDialog can reach the dialog at once.
        mDialog = dialog;
        dialog.show();
        return dialog;
    }

    private static LinearLayout card(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = DpUtil.dp2px(20);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DpUtil.dp2px(10));
        card.setBackground(bg);
        return card;
    }

    private static TextView title(Context context, String text) {
        TextView title = text(context, text, 17, R.color.black);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        return title;
    }

    private static TextView text(Context context, String text, int sizeSp, int colorRes) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        tv.setTextColor(ContextCompat.getColor(context, colorRes));
        return tv;
    }

    private static TextView button(Context context, String text, boolean primary) {
        // Primary buttons are filled with colorTheme and have white text; the others are white
        // with a 1dp colorTheme border and colorTheme text.
        TextView button = text(context, text, 15, primary ? R.color.white : R.color.colorTheme);
        button.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(DpUtil.dp2px(20));
        int theme = ContextCompat.getColor(context, R.color.colorTheme);
        if (primary) {
            bg.setColor(theme);
        } else {
            bg.setColor(Color.WHITE);
            bg.setStroke(DpUtil.dp2px(1), theme);
        }
        button.setBackground(bg);
        return button;
    }

    /**
     * 底部左右两个按钮，返回 {左, 右}
     */
    private static TextView[] buttonRow(Context context, LinearLayout card, String left, String right) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView btnLeft = button(context, left, false);
        TextView btnRight = button(context, right, true);
        // Each button takes half the row at 40dp high; the right one has a 15dp left margin as the
        // gap, which is why the two need separate LayoutParams.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DpUtil.dp2px(40), 1);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(0, DpUtil.dp2px(40), 1);
        rp.leftMargin = DpUtil.dp2px(15);
        row.addView(btnLeft, lp);
        row.addView(btnRight, rp);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = DpUtil.dp2px(20);
        card.addView(row, rowParams);
        // The order {left, right} is what confirmOrCancel relies on: index 0 cancels and index 1
        // confirms.
        return new TextView[]{btnLeft, btnRight};
    }

    private static class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> list;

        TextAdapter(List<String> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell is a plain centered TextView on a gray_f2 rounded background and fills its
            // column's width.
            TextView tv = text(parent.getContext(), "", 14, R.color.black);
            tv.setGravity(Gravity.CENTER);
            int pad = DpUtil.dp2px(6);
            tv.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(ContextCompat.getColor(parent.getContext(), R.color.gray_f2));
            bg.setCornerRadius(DpUtil.dp2px(4));
            tv.setBackground(bg);
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // TextView.
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }
    }
}
