package com.baidu.androidstore.tools.clean;

/**
 * 所有apk数据的存储模型
 *
 */
public class ApkFileInfo extends TrashItem {
    /** 是否已经安装过 */
    public boolean installed = false;
    /** 是否已经是残留安装包 */
    public boolean residual = false;
    /** 是否展开右划 */
    public boolean expanded = false;
    /** 是否选择 */
    public boolean selected;
    /** 应用的名字 */
    public String appName;
    /** 应用包名 */
    public String packageName;
    /** 应用文件名称 */
    public String fileName;
    /** 应用版本号 */
    public String versionName;
    /** 应用版本代码 */
    public int versionCode;
}
