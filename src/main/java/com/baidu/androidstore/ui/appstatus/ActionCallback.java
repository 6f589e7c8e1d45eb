/*
 * Callback that receives an action result as an integer type plus an untyped result object.
 */
package com.baidu.androidstore.ui.appstatus;

public interface ActionCallback {

    void onActionResult(int type, Object result);

}
