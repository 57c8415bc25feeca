// Stand-in for MaterialFilePicker's builder (com.nbsp.materialfilepicker.MaterialFilePicker): opens
// FilePickerActivity for a result with the start folder, name filter and hidden-files flag.
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

public class MaterialFilePicker {
    private Activity activity;
    private int requestCode;
    private Pattern filter;
    private boolean showHidden;
    private String path;

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withFilter(Pattern filter) {
        this.filter = filter;
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean show) {
        this.showHidden = show;
        return this;
    }

    public MaterialFilePicker withPath(String path) {
        this.path = path;
        return this;
    }

    public void start() {
        // Only an Activity can host the picker here; MaterialFilePicker also starts from a
        // fragment through withSupportFragment.
        if (activity == null) throw new IllegalStateException("withActivity() was not called");
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.ARG_START_PATH, path);
        intent.putExtra(FilePickerActivity.ARG_FILTER, filter);
        intent.putExtra(FilePickerActivity.ARG_SHOW_HIDDEN, showHidden);
        activity.startActivityForResult(intent, requestCode);
    }
}
