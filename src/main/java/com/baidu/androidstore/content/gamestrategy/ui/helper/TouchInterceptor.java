/*
 * One yes-or-no check per MotionEvent; ScrollListener callbacks name the interceptor whose scroll
 * changed.
 */
package com.baidu.androidstore.content.gamestrategy.ui.helper;

import android.view.MotionEvent;

public interface TouchInterceptor {

    boolean intercept(MotionEvent ev);

}
