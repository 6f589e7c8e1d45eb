/*
 * Builds a feedback warn bar with the shared layout, the feedback message and no icon, and
 * registers it with WarnBarManager under the feedback type. show only registers the bar, so it
 * appears once something calls showBar for that type. If a bar of that type is already registered,
 * the manager keeps the old one.
 */
package com.baidu.androidstore.entrance.warnbar;

import android.content.Context;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.feedback.ui.FeedbackMainActivity;
import com.baidu.androidstore.widget.WarnBar;

/**
 * 显示一个反馈warn bar，用户可以点击进入意见反馈界面
 */
public class FeedbackWarnBar extends WarnBarBase {
    public FeedbackWarnBar(WarnBar warnBar, WarnBarConfig builder) {
        super(warnBar, builder);
    }

    public static void show(Context context, WarnBar warnBar) {
        WarnBarConfig builder = new WarnBarConfig();
        builder.setLayoutRes(R.layout.warn_bar);
        builder.setTextRes(R.string.feedback_bar_msg);
        builder.setIconShow(false);
        FeedbackWarnBar feedbackWarnBar = new FeedbackWarnBar(warnBar, builder);
        WarnBarManager.getInstance().addBar(WarnBarManager.FEEDBACK_WARN_TYPE, feedbackWarnBar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button hides the bar; any other tap opens the feedback screen with the
        // argument "2".
        if (id == R.id.btn_close) {
            if (warnBar != null) {
                warnBar.setVisibility(View.GONE);
            }
        } else {
            Context context = warnBar.getContext();
            FeedbackMainActivity.start(context, String.valueOf(2));
        }
    }
}
