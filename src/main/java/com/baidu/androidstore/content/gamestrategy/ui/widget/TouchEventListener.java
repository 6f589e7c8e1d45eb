/*
 * Touch handling that TouchCallbackLayout delegates to when one is set.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

import android.view.MotionEvent;

public interface TouchEventListener {

    boolean onInterceptTouch(MotionEvent ev);

    boolean onTouch(MotionEvent ev);
}
