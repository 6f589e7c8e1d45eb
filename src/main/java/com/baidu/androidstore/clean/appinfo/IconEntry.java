/*
 * Per-package icon record: a package name, a loaded flag and a weakly held Drawable.
 */
package com.baidu.androidstore.clean.appinfo;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

final class IconEntry {
    public String packageName;
    public boolean loaded;
    public WeakReference<Drawable> iconRef;
}
