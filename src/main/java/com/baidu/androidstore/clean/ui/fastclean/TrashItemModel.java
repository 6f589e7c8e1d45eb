/*
 * One row of a group list: a display name and size text.
 */
package com.baidu.androidstore.clean.ui.fastclean;

public class TrashItemModel {
    public String name;
    public String size;
}
