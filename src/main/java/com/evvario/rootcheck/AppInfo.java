/*
 * Holds one installed app's name, package name, version name and code, size and icon as a plain
 * mutable object. Each value is set through a setter; the version code has no getter, and the icon
 * is read from its public field rather than through a getter.
 */
package com.evvario.rootcheck;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用的信息
 */
public class AppInfo {

    private String appName;
    private String packageName;
    private String versionName;
    private int versionCode;
    private long appSize;
    public Drawable appIcon;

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

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }
}
