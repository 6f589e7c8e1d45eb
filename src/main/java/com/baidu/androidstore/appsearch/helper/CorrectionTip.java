/*
 * Shows and hides a tip view whose text is rendered as HTML, either a caller-supplied string or a
 * default string resource. Clicking the text opens the settings screen, hides the tip and stores a
 * click flag through AppConfig. Showing the tip and clicking it each record an action id through
 * ActionDataManager. Every method that touches the views does nothing when the root view is null.
 */
package com.baidu.androidstore.appsearch.helper;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.SettingsActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;

public class CorrectionTip implements View.OnClickListener {
    private View root;
    private TextView contentView;
    private Context context;
    private String text;

    public CorrectionTip(View root, Context context) {
        this.root = root;
        this.context = context;
        bindViews();
    }

    private void bindViews() {
        if (root != null) {
            contentView = (TextView) root
                    .findViewById(R.id.result_correct_content);
            // The link movement method makes links inside the HTML text respond to touches.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setOnClickListener(this);
        }
    }

    private void openSettings() {
        // Records the action id before launching the settings screen.
        ActionDataManager.putInt(context, 82331499);
        Intent intent = new Intent(context, SettingsActivity.class);
        IntentLauncher.startIntent(context, intent);
    }

    public void show() {
        if (root != null) {
            ActionDataManager.putInt(context, 82331498);
            // Text set through setText only takes effect on the next call to show.
            if (text != null) {
                contentView.setText(Html.fromHtml(text));
            } else {
                contentView.setText(Html.fromHtml(context
                        .getString(R.string.app_search_sex_tip_text)));
            }
            root.setVisibility(View.VISIBLE);
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void hide() {
        if (root != null) {
            root.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.result_correct_content) {
            openSettings();
            hide();
            // Persists the click flag through the AppConfig singleton after the tip is hidden.
            AppConfig.getInstance(context).setSexSearchTipClick(true);
        }

    }
}
