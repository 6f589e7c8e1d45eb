/*
 * A loading indicator layout: an image that plays a frame animation plus an optional line of text.
 * Children are looked up by id in onFinishInflate, which also installs the animation as the image
 * background and hides the whole view; callers then show it and drive it with startLoading and
 * stopLoading. Each public setter checks for null, so calls made before inflation finishes do
 * nothing.
 */
package com.baidu.androidstore.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;

public class DropLoadingView extends LinearLayout {
    /**
     * loadingimage animation
     */
    private AnimationDrawable loadingAnimation;

    private ImageView loadingImage;
    private TextView loadingText;

    public DropLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static DropLoadingView newInstance(Context context) {
        // Inflates with no parent, so the caller must add the result to a layout; the cast holds
        // only when the layout's root is this class.
        return (DropLoadingView) LayoutInflater.from(context).inflate(
                R.layout.drop_loading, null);
    }

    /**
     * set the loading image visibility
     * 
     * @param state
     *            the visibility value
     */
    public void setLoadingImageVisiVisibility(int state) {
        if (loadingImage != null) {
            loadingImage.setVisibility(state);
        }
    }

    /**
     * start the loadingimage
     */
    public void startLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
    }

    /**
     * stop the loadingimage
     */
    public void stopLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    /**
     * set the loadingtext
     * 
     * @param text
     *            the text to show
     */
    public void setLoadingText(String text) {
        if (loadingText != null) {
            loadingText.setText(text);
        }
    }

    /**
     * set the loadingtext visibility
     * 
     * @param state
     *            the visibility value
     */
    public void setLoadingTextVisiVisibility(int state) {
        if (loadingText != null) {
            loadingText.setVisibility(state);
        }

    }

    private void setUpviews() {
        // The cast requires run_animation to be an animation drawable.
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(
                R.drawable.run_animation);

        setTargetBackground(loadingAnimation);
        // Starts hidden; callers change the visibility to show it.
        setVisibility(View.GONE);
        // Passing restart as true sets the animation back to its first frame.
        loadingAnimation.setVisible(true, true);
    }

    /**
     * Needs loadingImage, which is bound in onFinishInflate; setBackground exists from API 16, and
     * older versions use setBackgroundDrawable.
     */
    @TargetApi(16)
    public void setTargetBackground(Drawable animationdrawable) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            loadingImage.setBackground(animationdrawable);
        } else {
            loadingImage.setBackgroundDrawable(animationdrawable);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both lookups must happen before setUpviews, which uses loadingImage.
        loadingImage = (ImageView) findViewById(R.id.loading);
        loadingText = (TextView) findViewById(R.id.loading_text);
        setUpviews();
    }

}
