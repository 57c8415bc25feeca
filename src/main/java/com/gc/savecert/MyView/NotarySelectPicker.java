/*
 * Bottom-sheet dialog wrapping a non-looping PickerView that lets the user pick one string from a
 * list and reports it through Callback. show seeds the selection with the first item and opens the
 * dialog; each onSelect from the picker overwrites mSelectData and mPostion, and the confirm
 * button passes that pair to the callback. Cancel instead asks a hosting SelectUserActivity to
 * finish, and either button then dismisses the dialog. After onDestroy the dialog reference is
 * null, so show and setCancelable no longer do anything.
 */
package com.gc.savecert.MyView;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gc.savecert.R;
import com.gc.savecert.ui.SelectUserActivity;

import java.util.ArrayList;

public class NotarySelectPicker implements View.OnClickListener, PickerView.OnSelectListener {

    private Context mContext;

    private boolean mCanDialogShow;

    private Dialog mPickerDialog;

    private PickerView pickerSelectItems;

    private Callback mCallback;

    /**
     * Last chosen item and its index; these are the values confirm hands to the callback.
     */
    private String mSelectData;

    private int mPostion;


    public interface Callback {

        void onSelectNotaryItems(String data, int postion);
    }

    public NotarySelectPicker(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
        initDialog();
        mCanDialogShow = true;
    }

    private boolean canShowDialog() {
        if (!mCanDialogShow || mPickerDialog == null) {
            return false;
        }
        return true;
    }

    private void initDialog() {
        mPickerDialog = new Dialog(mContext, R.style.date_picker_dialog);
        mPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPickerDialog.setContentView(R.layout.dialog_select_picker);
        Window window = mPickerDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        mPickerDialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mPickerDialog.findViewById(R.id.tv_confirm).setOnClickListener(this);

        pickerSelectItems = (PickerView) mPickerDialog.findViewById(R.id.picker_select_item);
        pickerSelectItems.setOnSelectListener(this);
        pickerSelectItems.setCanScrollLoop(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Cancel never calls the callback; it only finishes the host when the context is a
                // SelectUserActivity.
                if (mContext instanceof SelectUserActivity) {
                    SelectUserActivity activity = (SelectUserActivity) mContext;
                    activity.isFinishThis();
                }
                break;
            case R.id.tv_confirm:
                if (mCallback != null) {
                    mCallback.onSelectNotaryItems(mSelectData, mPostion);
                }

                break;
        }

        // Reached for every clicked view, so both buttons close the dialog.
        if (mPickerDialog != null && mPickerDialog.isShowing()) {
            mPickerDialog.dismiss();
        }
    }


    /**
     * 退出界面时需要手动调用，回收一些资源
     */
    public void onDestroy() {
        if (mPickerDialog != null) {
            if (mPickerDialog.isShowing()) {
                mPickerDialog.dismiss();
            }
            mPickerDialog = null;
            // Runs only on the first call, since the dialog reference is cleared just above; later
            // calls find it null and do nothing.
            pickerSelectItems.onDestroy();
        }
    }

    @Override
    public void onSelect(View view, String silelctedData, int postion) {
        // Null views and empty strings are ignored, leaving the previous selection in place.
        if (view != null && !TextUtils.isEmpty(silelctedData)) {
            switch (view.getId()) {
                case R.id.picker_select_item:

                    mSelectData = silelctedData;
                    mPostion = postion;
                    break;
            }
        }
    }

    public NotarySelectPicker setCancelable(boolean cancelable) {
        if (!canShowDialog()) {
            return this;
        }
        mPickerDialog.setCancelable(cancelable);
        return this;
    }

    public void show(ArrayList<String> data) {
        // The list must not be null; an empty list opens nothing.
        if (!data.isEmpty() && canShowDialog()) {
            pickerSelectItems.setDataList(data);
            // Seeding item 0 means confirming without scrolling reports it, e.g. list [A, B]
            // confirmed at once gives (A, 0).
            pickerSelectItems.setSelected(0);
            mSelectData = data.get(0);
            mPostion = 0;
            mPickerDialog.show();
        }
    }

}
