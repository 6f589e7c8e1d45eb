/*
 * Holds one running package as shown in a cleanup list: its process ids, uid, display data and
 * flags. Callers fill it from a running process or from a running service. copyFromProcess and
 * copyFromService are used when label, icon and system flag are wanted. setProcessInfo and
 * setServiceInfo are used when only the package name and foreground flag are needed. isComplete
 * then tells whether name, label and icon are all present, and pids gathered across calls come out
 * of getPidArray.
 */
package com.baidu.androidstore.clean.process;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.graphics.drawable.Drawable;

import com.baidu.androidstore.clean.appinfo.AppInfo;
import com.baidu.androidstore.clean.process.control.AppControlManager;

import java.io.Serializable;
import java.util.ArrayList;

public class RunningAppInfo implements Serializable {
    /**
     * Kept free of duplicates by addPid, because one package can be reached through several
     * processes and services.
     */
    public ArrayList<Integer> pids = new ArrayList<Integer>();
    public String packageName;
    public String label;
    public Drawable icon;
    public int uid;
    public boolean foreground;
    public boolean killable;
    public boolean system;
    public int mode;
    public String sizeText = "0B";
    public boolean checked = false;
    public boolean selected = false;
    public int count = 0;
    public boolean ignored = false;
    public boolean locked = false;

    public void addPid(int pid) {
        if (!pids.contains(pid)) {
            pids.add(pid);
        }
    }

    public void copyFromProcess(AppInfo app, RunningAppProcessInfo process) {
        setProcessInfo(app.packageName, process);
        label = app.getLabel();
        icon = app.getIcon();
        system = app.isSystemApp();
    }

    public void copyFromService(AppInfo app, RunningServiceInfo service) {
        setServiceInfo(app.packageName, service);
        label = app.getLabel();
        icon = app.getIcon();
        system = app.isSystemApp();
    }

    public void bindManager(AppControlManager manager) {
    }

    public void setProcessInfo(String packageName, RunningAppProcessInfo process) {
        this.packageName = packageName;
        // Foreground means an importance from IMPORTANCE_FOREGROUND (100) to IMPORTANCE_VISIBLE
        // (200) inclusive; lower numbers rank higher, so service, background and empty processes
        // fall outside.
        foreground = process.importance >= RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && process.importance <= RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    public void setServiceInfo(String packageName, RunningServiceInfo service) {
        this.packageName = packageName;
        foreground = service.foreground;
    }

    public boolean isComplete() {
        return packageName != null && label != null && icon != null;
    }

    /**
     * 转换 PID 列表到 int 数组
     */
    public int[] getPidArray() {
        // The array is filled from the end, so it is the reverse of insertion order: pids [10, 20,
        // 30] give {30, 20, 10}.
        int[] result = new int[pids.size()];
        int i = result.length;
        for (int pid : pids) {
            result[--i] = pid;
        }
        return result;
    }

}
