// Stand-in for MaterialFilePicker's screen (com.nbsp.materialfilepicker.ui.FilePickerActivity): a
// ListView built in code lists the folders and the files matching the filter under the start path;
// a folder opens, ".." goes up, a file is returned as "result_file_path" with RESULT_OK.
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {
    public static final String ARG_START_PATH = "arg_start_path";
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_SHOW_HIDDEN = "arg_show_hidden";
    public static final String RESULT_FILE_PATH = "result_file_path";
    private static final String STATE_CURRENT = "state_current_path";
    private static final String UP = "..";

    private ListView listView;
    private Pattern filter;
    private boolean showHidden;
    private File start;
    private File current;
    private final List<File> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        filter = (Pattern) intent.getSerializableExtra(ARG_FILTER);
        showHidden = intent.getBooleanExtra(ARG_SHOW_HIDDEN, false);
        String path = intent.getStringExtra(ARG_START_PATH);
        start = path == null ? null : new File(path);
        if (start == null || !start.isDirectory()) start = Environment.getExternalStorageDirectory();
        String saved = savedInstanceState == null ? null : savedInstanceState.getString(STATE_CURRENT);
        current = saved == null ? start : new File(saved);

        listView = new ListView(this);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File f = entries.get(position);
            if (f == null) {
                show(current.getParentFile());
            } else if (f.isDirectory()) {
                show(f);
            } else {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, f.getAbsolutePath()));
                finish();
            }
        });
        setContentView(listView);
        show(current);
    }

    private void show(File dir) {
        current = dir;
        setTitle(dir.getAbsolutePath());
        entries.clear();
        List<String> names = new ArrayList<>();
        if (dir.getParentFile() != null) {
            entries.add(null);
            names.add(UP);
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                if (!showHidden && f.isHidden()) continue;
                if (f.isDirectory()) {
                    entries.add(f);
                    names.add(f.getName() + "/");
                } else if (filter == null || filter.matcher(f.getName()).matches()) {
                    entries.add(f);
                    names.add(f.getName());
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onBackPressed() {
        // Back goes up until the start folder, then closes without a result.
        if (!current.equals(start) && current.getParentFile() != null) {
            show(current.getParentFile());
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CURRENT, current.getAbsolutePath());
    }
}
