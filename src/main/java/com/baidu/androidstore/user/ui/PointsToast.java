/*
 * Shows a custom toast announcing earned points. The constructor inflates the toast layout, fills
 * the score and message texts, and uses the coin image's background animation to size the toast
 * duration. show() starts that animation after showing the toast, and cancel() drops the view and
 * animation references.
 */
package com.baidu.androidstore.user.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;

@SuppressLint("ViewConstructor")
public class PointsToast extends Toast {

    AnimationDrawable animation;
    private ImageView coinsView;

    public PointsToast(Context context, String content, int points) {

        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.user_toast_view, null);
        TextView scoreView = (TextView) view.findViewById(R.id.tv_toast_score);
        TextView contentView = (TextView) view.findViewById(R.id.tv_toast_content);

        // Score text is "+ ", then the points, then the localized points suffix, e.g. 5 gives "+
        // 5" followed by that suffix.
        scoreView.setText("+ " + points + context.getResources().getString(R.string.points_txt));
        contentView.setText(content);
        coinsView = (ImageView) view.findViewById(R.id.iv_user_points_coins);

        animation = (AnimationDrawable) coinsView.getBackground();

        if (animation != null) {
            animation.setOneShot(false);
            // Duration is the frame count times the first frame's length plus 100 ms, e.g. 8
            // frames of 100 ms give 900.
            setDuration(animation.getNumberOfFrames() * animation.getDuration(0) + 100);
        }

        setView(view);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Clearing both references means a later show() finds animation null and skips starting
        // it.
        coinsView = null;
        animation = null;
    }

    @Override
    public void show() {
        super.show();
        if (animation != null) {
            // Posting to the coin view queues start() on the view's message queue instead of
            // calling it inline during show().
            coinsView.post(new Runnable() {

                @Override
                public void run() {
                    animation.start();
                }
            });
        }
    }
}
