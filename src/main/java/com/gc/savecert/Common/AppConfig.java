/*
 * Keeps process-wide values in mutable static fields that any screen may read or overwrite.
 * initServerSpServices must run before the URL fields or ConfigUtil are used: until it runs,
 * serverAddress, SERVICE_PATH, checkMaintain and scanUrl are all null.
 */
package com.gc.savecert.Common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.gc.savecert.AppApplication;

/**
 * App-wide values. The server address comes from one setting: the stored preference
 * "server_address", else the manifest meta-data SERVER_ADDRESS.
 */
public class AppConfig {
    public static String serverAddress;
    public static String SERVICE_PATH;
    public static String checkMaintain;
    public static String scanUrl;
    public static String token;
    public static String headerIcon;
    public static String shichengNoId = "";
    public static String address = "";
    public static double lat;
    public static double lng;
    public static String bucketName;
    public static String ossConfigId;
    public static String appProjectName = "savecert";
    public static boolean isHasAudio;
    public static int screenWidth;
    public static int screenHeight;

    public static void initServerSpServices() {
        // If the application instance is not set yet, this is null and the next call throws a
        // NullPointerException.
        Context context = AppApplication.instance;
        String server = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data in the manifest, server stays "" and every derived URL becomes a
            // bare path such as "/api".
            if (info.metaData != null) server = info.metaData.getString("SERVER_ADDRESS", "");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // The meta-data value is only the default here, so a stored preference always wins over
        // the manifest.
        server = context.getSharedPreferences("server", Context.MODE_PRIVATE)
                .getString("server_address", server);
        serverAddress = server;
        // For example, server "S" gives SERVICE_PATH "S/api", checkMaintain
        // "S/status/maintain.json" and scanUrl "S/h5/".
        SERVICE_PATH = server + "/api";
        checkMaintain = server + "/status/maintain.json";
        scanUrl = server + "/h5/";
    }
}
