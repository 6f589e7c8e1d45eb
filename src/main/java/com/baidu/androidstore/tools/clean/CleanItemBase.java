/*
 * A BaseDataList of ApkFileInfo entries, built with a null argument.
 */
package com.baidu.androidstore.tools.clean;

import com.baidu.androidstore.data.BaseDataList;

public class CleanItemBase extends BaseDataList<ApkFileInfo> {

    protected CleanItemBase() {
        super(null);
    }
}
