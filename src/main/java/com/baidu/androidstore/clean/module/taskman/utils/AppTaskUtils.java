package com.baidu.androidstore.clean.module.taskman.utils;

/**
 * Task-manager helpers: the listener type AppControlManager keeps for package changes.
 */
public class AppTaskUtils {

    public interface PackageChangeListener {
    }
}
