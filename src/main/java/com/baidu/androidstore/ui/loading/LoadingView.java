/*
 * Drives an inline loading area through five states, toggling a root view, an image, a message and
 * a refresh button. startLoading shows the looping animation, and endLoading either hides the area
 * or, on failure, picks connection failed or network error by checking connectivity. Every show
 * method and hide returns early when no view is bound or the state already matches, so repeated
 * calls leave the views alone. In the two failure states a tap on the root or the button either
 * asks the RetryListener to retry or opens the network settings, and onNetworkStateChanged swaps
 * between those two states as connectivity changes.
 */
package com.baidu.androidstore.ui.loading;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.DrawableUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * 加载的状态，包括：加载中、加载完成、加载失败、无数据
 */

public class LoadingView implements LoadingListener {
    /**
     * Hide and each show method compare against this before touching any view.
     */
    LoadingState state = LoadingState.HIDDEN;
    /**
     * May be null; a retry click then only restores the image.
     */
    final RetryListener listener;
    /**
     * Only the two-argument constructor sets this; without it startAnimation posts through the
     * image view.
     */
    private Handler handler;
    private Button refreshButton;
    private TextView textView;
    AnimationDrawable animation;
    RecyclingImageView imageView;
    View rootView;

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The action follows the state at click time; clicks are detached in LOADING and
            // NODATA, and other states fall through to nothing.
            switch (state) {
                case CONNECTION_FAILED:
                    // 重新加载数据
                    if (imageView != null) {
                        // Puts the drawable held in animation back into the image before asking
                        // the caller to retry; the state stays CONNECTION_FAILED until the caller
                        // moves it.
                        imageView.setImageDrawable(animation);
                    }
                    if (listener != null) {
                        listener.onRetry();
                    }
                    break;
                case NETWORK_ERROR:
                    // 跳转到网络设置
                    IntentLauncher.openSettings(rootView.getContext());
                    break;
                default:
                    break;
            }
        }
    };

    public LoadingView(Handler handler, RetryListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public LoadingView(RetryListener listener) {
        this.listener = listener;
    }

    private void stopAnimation() {
        if (animation != null) {
            animation.stop();
        }

        if (imageView != null) {
            imageView.clearAnimation();
            imageView.destroyDrawingCache();
        }
    }

    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            if (animation != null) {
                animation.start();
            }
        }
    };

    /**
     * Callers reach this only inside an imageView null check, so the post fallback has a view to
     * post on; the posted runnable checks animation for null itself.
     */
    private void startAnimation() {
        if (DeviceUtils.isAnimationSupported()) {
            if (animation != null) {
                animation.start();
            }
        } else {
            if (handler != null) {
                handler.post(animationRunnable);
            } else {
                imageView.post(animationRunnable);
            }
        }
    }

    @Override
    public void startLoading() {
        showLoading();
        // 200 ms after showing, a still-LOADING view with no connectivity switches to the network
        // error state; if loading has already ended or changed state, the check does nothing. This
        // always uses the main handler, not the handler field.
        UiUtils2.getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (state == LoadingState.LOADING && rootView != null
                        && !DeviceUtils.isNetworkAvailable(rootView.getContext())) {
                    showNetworkError();
                }
            }
        }, 200);
    }

    @Override
    public void setProgress(int progress) {
        // 不实现
    }

    @Override
    public void bindView(View view) {
        this.rootView = view;
        refreshButton = (Button) view.findViewById(R.id.btn_refresh);
        textView = (TextView) view.findViewById(R.id.tv_loading_text);
        imageView = (RecyclingImageView) view.findViewById(R.id.iv_loading_anim);
    }

    @Override
    public void endLoading(boolean success) {
        // On failure with no bound view nothing changes.
        if (success) {
            hide();
        } else if (rootView != null) {
            if (DeviceUtils.isNetworkAvailable(rootView.getContext())) {
                showConnectionFailed();
            } else {
                showNetworkError();
            }
        }
    }

    /**
     * When online, this hides the view and resets state to HIDDEN, so a later show of any state
     * runs again.
     */
    public void checkNetworkState() {
        if (rootView != null) {
            if (!DeviceUtils.isNetworkAvailable(rootView.getContext())) {
                showNetworkError();
            } else {
                hide();
            }
        }
    }

    /**
     * Only the two failure states react; HIDDEN, LOADING and NODATA stay as they are. For example,
     * NETWORK_ERROR with availabled true moves to CONNECTION_FAILED, so the button turns into
     * refresh and a tap retries.
     */
    public void onNetworkStateChanged(boolean availabled) {
        Logger.log("location-showNetworkState-" + state);
        if (availabled) {
            // 网络恢复，展示可点击刷新的状态
            if (state == LoadingState.NETWORK_ERROR) {
                Logger.log("location-showNetworkState-showConnectionFailed");
                showConnectionFailed();
            }
        } else {
            // 网络断开，展示网络异常的状态
            if (state == LoadingState.CONNECTION_FAILED) {
                Logger.log("location-showNetworkState-showNetworkError");
                showNetworkError();
            }
        }
    }

    public void showLoading() {
        if (rootView != null && state != LoadingState.LOADING) {
            state = LoadingState.LOADING;

            rootView.setVisibility(View.VISIBLE);
            // Clicks are detached while loading so a tap cannot retry or open settings mid-load.
            rootView.setOnClickListener(null);
            if (refreshButton != null) {
                refreshButton.setVisibility(View.GONE);
                refreshButton.setOnClickListener(null);
            }

            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                // The frames are built only while the field is null; after a failure state the
                // field holds the image view's background, and that drawable is reused here.
                if (animation == null) {
                    // Four frames of 250 ms each, looping, so one full cycle takes 1000 ms.
                    animation = new AnimationDrawable();
                    animation.setOneShot(false);

                    Resources res = rootView.getContext().getResources();
                    animation.addFrame(DrawableUtils.getDrawable(res, R.drawable.jump_animation_1),
                            250);
                    animation.addFrame(DrawableUtils.getDrawable(res, R.drawable.jump_animation_2),
                            250);
                    animation.addFrame(DrawableUtils.getDrawable(res, R.drawable.jump_animation_3),
                            250);
                    animation.addFrame(DrawableUtils.getDrawable(res, R.drawable.jump_animation_4),
                            250);
                }

                imageView.setImageDrawable(animation);
                // Restarting from the first frame keeps a reused drawable from resuming mid-cycle.
                animation.setVisible(true, true);
                startAnimation();
            }

            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.str_loading_try_best);
            }
        }
    }

    public void showNoData() {
        if (rootView != null && state != LoadingState.NODATA) {
            state = LoadingState.NODATA;

            rootView.setVisibility(View.VISIBLE);
            rootView.setOnClickListener(null);
            if (refreshButton != null) {
                refreshButton.setVisibility(View.GONE);
                refreshButton.setOnClickListener(null);
            }

            if (imageView != null) {
                // NODATA hides the image and detaches clicks, so this state offers no retry.
                imageView.setVisibility(View.GONE);
            }
            stopAnimation();

            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.str_no_loading_data);
            }
        }
    }

    public void hide() {
        if (rootView != null && state != LoadingState.HIDDEN) {
            state = LoadingState.HIDDEN;
            // Hiding the root alone hides the children; they are also set GONE so a later show
            // method starts from known visibility.
            rootView.setVisibility(View.GONE);

            if (refreshButton != null) {
                refreshButton.setVisibility(View.GONE);
            }
            stopAnimation();

            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }

            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
    }

    public void showConnectionFailed() {
        if (rootView != null && state != LoadingState.CONNECTION_FAILED) {
            state = LoadingState.CONNECTION_FAILED;
            rootView.setVisibility(View.VISIBLE);
            // Root and button share the listener, so a tap anywhere in the area retries.
            rootView.setOnClickListener(clickListener);
            if (refreshButton != null) {
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setText(R.string.txt_refresh);
                refreshButton.setOnClickListener(clickListener);
            }

            // The loading animation stops before the image becomes the failure drawable; the image
            // view's background then becomes the animation and is started.
            stopAnimation();

            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(DrawableUtils.getDrawable(imageView.getResources(),
                        R.drawable.connection_failed));
                animation = (AnimationDrawable) imageView.getBackground();
                startAnimation();
            }

            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.str_loading_connection_failed);
            }
        }
    }

    public void showNetworkError() {
        if (rootView != null && state != LoadingState.NETWORK_ERROR) {
            state = LoadingState.NETWORK_ERROR;
            rootView.setVisibility(View.VISIBLE);
            rootView.setOnClickListener(clickListener);
            if (refreshButton != null) {
                refreshButton.setVisibility(View.VISIBLE);
                // Only this state sets the button background; showConnectionFailed leaves the
                // existing background, so after a network error it carries over.
                refreshButton.setBackgroundResource(R.drawable.btn_refresh_bg);
                refreshButton.setText(R.string.txt_setting);
                refreshButton.setOnClickListener(clickListener);
            }

            stopAnimation();

            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(DrawableUtils.getDrawable(imageView.getResources(),
                        R.drawable.network_error));
                animation = (AnimationDrawable) imageView.getBackground();
                startAnimation();
            }

            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.str_loading_network_error);
            }
        }
    }
}
