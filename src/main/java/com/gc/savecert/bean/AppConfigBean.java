/*
 * Record of one tile: name, package, icon text, a selected flag and a fallback drawable id.
 */
package com.gc.savecert.bean;

/**
 * One app tile of the screen-recording app grid. The server list is read with Gson, so the field
 * names are the JSON keys; imgSource is only set for the built-in tiles and is used when appIcon is
 * empty.
 */
public class AppConfigBean {
    private String appName;
    private String packageName;
    /**
     * Has no setter, so only Gson's field access fills it. Built-in tiles therefore keep it null.
     */
    private String appIcon;
    /**
     * Defaults to false and is changed through setChoose.
     */
    private boolean choose;
    /**
     * 0 when not set, and 0 is never a valid resource id.
     */
    private int imgSource;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public int getImgSource() {
        return imgSource;
    }

    public void setImgSource(int imgSource) {
        this.imgSource = imgSource;
    }
}
