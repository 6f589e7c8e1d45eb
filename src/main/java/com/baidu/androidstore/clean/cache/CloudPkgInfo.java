/*
 * Holds one package name and version that belong to a CloudTrashInfo, kept as owner.
 */
package com.baidu.androidstore.clean.cache;

public class CloudPkgInfo {
    final CloudTrashInfo owner;
    public String pkg;
    public String version;

    public CloudPkgInfo(CloudTrashInfo owner) {
        this.owner = owner;
    }
}
