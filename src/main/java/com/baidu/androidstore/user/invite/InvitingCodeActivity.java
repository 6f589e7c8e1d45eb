/*
 * Opens the invite code web page in the score web view screen. start puts the fixed inviteUrl and
 * a title into a bundle. onCreate fills in a missing title, uses inviteUrl when web_url is empty,
 * and appends force_check_login=1 to the chosen URL. These intent edits are made before
 * super.onCreate runs. An ActivityDialog helper taken in onCreate is released in onDestroy.
 */
package com.baidu.androidstore.user.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.androidstore.AppBuild;
import com.baidu.androidstore.R;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.dialog.ActivityDialog;
import com.baidu.androidstore.user.ui.ScoreWebViewActivity;

public class InvitingCodeActivity extends ScoreWebViewActivity {

    private ActivityDialog lifecycleHelper;

    public static void start(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", inviteUrl);
        bundle.putString("title", context.getString(R.string.inviting_code_bar_title));
        IntentLauncher.startActivityWithBundle(context, InvitingCodeActivity.class, bundle);
    }

    /**
     * Release builds get the production host and other builds the test host, chosen once when the
     * class loads.
     */
    public static final String inviteUrl = AppBuild.isRelease() ?
            "http://h5.appstore.example/NewInviteCode"
            : "http://h5.test.appstore.example/NewInviteCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lifecycleHelper = ActivityDialog.restoreFromActivity(this);
        Intent intent = getIntent();
        // Fills in a title when the activity is launched without one, whoever started it.
        if (TextUtils.isEmpty(intent.getStringExtra("title"))) {
            intent.putExtra("title", getString(R.string.inviting_code_bar_title));
        }
        // Fall back to the invite page and ask it to check the login
        String webUrl = intent.getStringExtra("web_url");
        // For example, an empty web_url becomes inviteUrl with force_check_login=1 appended; a
        // supplied URL gets the same parameter.
        intent.putExtra("web_url", UrlUtils.appendParams(
                TextUtils.isEmpty(webUrl) ? inviteUrl : webUrl, "force_check_login",
                String.valueOf(1)));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is detached only after the base class has finished its own teardown.
        ActivityDialog.detach(lifecycleHelper);
    }
}
