/*
 * Guides the user to grant the permission to draw over other apps. The setting button opens the
 * system overlay page for this package, the cancel text closes the screen, and the screen finishes
 * once that page returns, whatever the outcome.
 */
package com.gc.savecert.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gc.savecert.R;

//开启悬浮窗步骤文档
public class OverFloatStepActivity extends Activity{
    private Button setting;
    private TextView cancel;

    private void requestOverlayPermission(View view) {
        // Request code 2 is only logged on return; the result itself is not read.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 2);
    }

    private void closeActivity(View view) {
        finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d("OverFloatStepActivity",requestCode+"");
        // Finishes regardless of resultCode; whether the permission was granted is not checked
        // here.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_float_step_layout);

        setting = findViewById(R.id.setting);
        cancel = findViewById(R.id.cancel);
        setting.setOnClickListener(this::requestOverlayPermission);
        cancel.setOnClickListener(this::closeActivity);
    }
}
