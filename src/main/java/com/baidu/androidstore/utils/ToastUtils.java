/*
 * Shows toasts through one shared Toast so that a new message replaces the current one instead of
 * queueing behind it. The Toast is built once with the application context and LENGTH_LONG, and
 * later calls only change its text. Display time is set by a hide runnable posted on a static
 * Handler, and any pending copy is removed before each new show. Both public show methods reject a
 * null context and turn a negative duration into LENGTH_SHORT before delegating.
 */
package com.baidu.androidstore.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 显示Toast<br />
 * 响应处理：去掉前一Toast显示，立即显示新Toast
 * 
 * 
 */
public class ToastUtils {

    static Toast toast;

    /**
     * Created at class load, so it uses the Looper of the thread that first loads this class.
     */
    private static Handler handler = new Handler();

    private static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Only posted after the toast is assigned, so the field is set when this runs.
            toast.cancel();
        }
    };

    /**
     * 显示Toast<br/>
     * 响应处理：去掉前一Toast显示，立即显示新Toast
     * 
     * @param context 上下文（Activity、Application、Service）
     * @param resId 本地化资源id
     * @param duration
     *            指定显示时长：SHORT（1000毫秒）、LONG（3000毫秒）、CUSTOM（自定义显示时长，可通过duration指定）
     */
    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            throw new NullPointerException("The context is null!");
        }

        if (duration < 0) {// 指定CUSTOM，但没有给出显示的时长，显示时长自动为短时长
            duration = Toast.LENGTH_SHORT;
        }

        showToast(context, context.getResources().getString(resId), duration);
    }

    /**
     * 显示Toast<br/>
     * 响应处理：去掉前一Toast显示，立即显示新Toast
     * 
     * @param context 上下文（Activity、Application、Service）
     * @param text 显示的文字
     * @param duration
     *            指定显示时长：SHORT（1000毫秒）、LONG（3000毫秒）、CUSTOM（自定义显示时长，可通过duration指定）
     */
    public static void show(Context context, CharSequence text, int duration) {
        if (context == null) {
            throw new NullPointerException("The context is null!");
        }

        if (duration < 0) {// 指定CUSTOM，但没有给出显示的时长，显示时长自动为短时长
            duration = Toast.LENGTH_SHORT;
        }

        showToast(context, text, duration);
    }

    /**
     * 显示特殊的Toast
     * 
     * @param context
     * @param text
     * @param duration
     */
    private static void showToast(Context context, CharSequence text, int duration) {
        // 取消前一Toast显示，使得新Toast立即显示
        int showingTime = duration;
        handler.removeCallbacks(hideRunnable);
        // LENGTH_SHORT maps to 1000 ms and LENGTH_LONG to 3000 ms; any other value is taken as
        // milliseconds, e.g. 2000 hides the toast after two seconds.
        switch (duration) {
            case Toast.LENGTH_SHORT:
                showingTime = 1000;
                break;
            case Toast.LENGTH_LONG:
                showingTime = 3000;
                break;
        }

        if (toast != null) {
            toast.setText(text);
        } else {
            // The application context keeps the static Toast from holding an Activity; with
            // LENGTH_LONG, the hide runnable rather than the Toast length ends shorter displays.
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        }
        handler.postDelayed(hideRunnable, showingTime);
        toast.show();
    }
}
