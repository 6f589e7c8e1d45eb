/*
 * Single-method callback taking an int action code and any object; returns a boolean.
 */
package com.baidu.androidstore.widget;

public interface OnItemActionListener {

    public boolean onItemAction(int action, Object object);

}
