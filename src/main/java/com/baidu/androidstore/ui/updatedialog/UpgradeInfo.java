/*
 * Plain data holder with public mutable fields for an upgrade's download, icon, features, name,
 * description and int byte size.
 */
package com.baidu.androidstore.ui.updatedialog;

import java.util.List;

public class UpgradeInfo {
    public String downloadUrl;
    public String iconUrl;
    public List<String> features;
    public String name;
    public String description;
    public int sizeBytes;
}
