/*
 * Selection modes for pictures: one picture or several.
 */
package com.baidu.androidstore.content.community.ui;

public enum PictureSelectMode {

    /**
     * 单选
     */
    Single,

    /**
     * 多选
     */
    Mutli,

}
