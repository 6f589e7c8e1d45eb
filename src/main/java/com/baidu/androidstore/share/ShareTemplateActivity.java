package com.baidu.androidstore.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.jump.IntentLauncher;

/**
 * Last step of a share through the Facebook or Twitter SDK: shows the message of the share
 * strategy in use for the user to edit, then posts it (postShare) or cancels it (cancelPost).
 */
public class ShareTemplateActivity extends Activity implements View.OnClickListener {
    static final String EXTRA_SHARE_INFO = "share_info";

    private ShareStrategy share;
    private EditText contentView;
    private String url;

    public static void start(Context context, ShareInfoValues info) {
        Intent intent = new Intent(context, ShareTemplateActivity.class);
        intent.putExtra(EXTRA_SHARE_INFO, info);
        IntentLauncher.startIntent(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_template);
        share = ShareStrategyFactory.getInstance().getCurrentShare();
        ShareInfoValues info = getIntent().getParcelableExtra(EXTRA_SHARE_INFO);
        if (share == null || info == null) {
            finish();
            return;
        }
        String text;
        // Type 1 is Facebook, whose link travels as the info's text; the others use Twitter's.
        if (share.getShareType() == 1) {
            text = info.getFacebookShareInfo().getMessage();
            url = info.getFacebookShareInfo().getText();
        } else {
            text = info.getTwitterShareInfo().getMessage();
            url = info.getTwitterShareInfo().getLink();
        }
        contentView = (EditText) findViewById(R.id.share_template_content);
        contentView.setText(text);
        findViewById(R.id.share_template_send).setOnClickListener(this);
        findViewById(R.id.share_template_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.share_template_send) {
            share.postShare(this, url, contentView.getText().toString());
        } else {
            share.cancelPost();
        }
        finish();
    }
}
