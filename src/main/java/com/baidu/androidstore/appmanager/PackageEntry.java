/*
 * Holds a single public package name field.
 */
package com.baidu.androidstore.appmanager;

public class PackageEntry {

    public String packageName;
}
