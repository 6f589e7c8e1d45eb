package com.baidu.androidstore.user.model;

/**
 * The app info need to install, in task
 */
public class TaskAppInfo {

    // 软件id
    public String packageId;
    // 包名
    public String packageName;
    // 版本号
    public int versionCode;


}
