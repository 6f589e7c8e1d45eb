/*
 * Shows a modal dialog with a spinning image and an optional message while a load runs, driven
 * through the LoadingListener callbacks. A caller first binds a content view, then startLoading
 * shows the dialog and endLoading dismisses it. The state field guards both directions, so a
 * repeated start or end call does nothing until the opposite call comes, and nothing happens
 * before a view is bound. Progress values are ignored.
 */
package com.baidu.androidstore.ui.loading;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.StoreDialog;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * 加载的状态，包括：加载中、展示结束
 */

public class LoadingDialog extends StoreDialog implements LoadingListener {
    /**
     * Starts HIDDEN so the first startLoading passes the guard in showLoading.
     */
    private DialogState state = DialogState.HIDDEN;
    private View rootView;
    private RecyclingImageView imageView;
    Animation animation;
    private TextView textView;
    private Handler handler;
    private String message;
    /**
     * True once setContentView has run for the current rootView; bindView clears it only when a
     * different view is bound.
     */
    private boolean shown;

    public LoadingDialog(Context context) {
        super(context);
        // Back key and outside taps cannot close the dialog, so it leaves the screen through
        // endLoading, dismissLoading or a direct dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void showLoading() {
        // Needs a bound view; a second call while LOADING returns early, so the animation is not
        // restarted and the dialog is not shown twice.
        if (rootView != null && state != DialogState.LOADING) {
            state = DialogState.LOADING;
            rootView.setVisibility(View.VISIBLE);
            if (imageView != null) {
                imageView.setBackgroundResource(R.drawable.login_loading);
                // A fresh animation is loaded on every show and replaces the one held in the
                // field.
                animation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.anim_loading);

                LinearInterpolator lir = new LinearInterpolator();
                animation.setInterpolator(lir);
                imageView.setAnimation(animation);
                startAnimation();
            }

            // An empty or unset message leaves the text the layout or an earlier show already put
            // in the view.
            if (textView != null && !TextUtils.isEmpty(message)) {
                textView.setText(message);
            }

            // setContentView runs once per bound view, after the first show(), using the dialog size
            // from dimension resources. Later shows reuse that content.
            show();
            if (!shown) {
                Resources res = getContext().getResources();
                setContentView(rootView, new ViewGroup.LayoutParams(
                        res.getDimensionPixelSize(R.dimen.default_progress_dialog_width),
                        res.getDimensionPixelSize(R.dimen.default_progress_dialog_height)));
                shown = true;
            }
        }
    }

    private void hideLoading() {
        if (rootView != null && state != DialogState.HIDDEN) {
            // State flips before dismiss, so a repeated endLoading returns early instead of
            // dismissing again.
            state = DialogState.HIDDEN;
            stopAnimation();
            dismiss();
        }
    }

    private void stopAnimation() {
        if (animation != null) {
            animation.cancel();
        }

        if (imageView != null) {
            imageView.clearAnimation();
            imageView.destroyDrawingCache();
        }
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (animation != null) {
                animation.start();
            }
        }
    };

    /**
     * With animation support the animation starts at once; otherwise the start is posted through
     * handler if one is set, else through the image view's queue, so it runs on a later pass of
     * the UI thread.
     */
    private void startAnimation() {
        if (DeviceUtils.isAnimationSupported()) {
            animation.start();
        } else {
            if (handler != null) {
                handler.post(runnable);
            } else {
                imageView.post(runnable);
            }
        }
    }

    @Override
    public void startLoading() {
        Logger.log("StoreProgressDialog", "startLoading");
        showLoading();
    }

    @Override
    public void setProgress(int progress) {
        // 不实现
    }

    @Override
    public void bindView(View view) {
        // Rebinding the same view keeps shown true so its content is not set again; a new view
        // forces setContentView on the next show.
        if (view != rootView) {
            shown = false;
        }
        this.rootView = view;
        // Either lookup may return null if the layout lacks the id; showLoading checks both before
        // use.
        textView = (TextView) view.findViewById(R.id.tv_loading_text);
        imageView = (RecyclingImageView) view.findViewById(R.id.iv_loading_anim);
    }

    public void setMessage(String msg) {
        message = msg;
    }

    @Override
    public void endLoading(boolean success) {
        Logger.log("StoreProgressDialog", "endLoading");
        hideLoading();
    }

    /**
     * Only prepares the message and a newly inflated layout; nothing appears until startLoading.
     * Each call inflates a new view, so shown resets and the content is set again on the next
     * show.
     */
    public void showLoginLoading() {
        setMessage(getContext().getString(R.string.user_common_logining_text));
        bindView(LayoutInflater.from(getContext()).inflate(R.layout.user_account_loading, null));
    }

    /**
     * The success flag is not read by this class, so this equals any endLoading call.
     */
    public void dismissLoading() {
        endLoading(true);
    }
}
