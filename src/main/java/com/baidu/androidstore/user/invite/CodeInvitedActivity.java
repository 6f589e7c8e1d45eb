/*
 * Hosts the invitation code entry screen. start builds an explicit intent for this activity and
 * passes it to IntentLauncher. onCreate inflates the layout, adds it under the base navigation
 * chrome, sets up loading, then puts an InvitedInputFragment into the fragment container. An
 * ActivityDialog helper taken in onCreate is released in onDestroy after the base teardown has
 * run.
 */
package com.baidu.androidstore.user.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.dialog.ActivityDialog;
import com.baidu.androidstore.ui.jump.IntentLauncher;

public class CodeInvitedActivity extends BaseNavigationActivity {

    /**
     * Holds whatever ActivityDialog.restoreFromActivity returned for this activity, kept only so
     * onDestroy can pass it back to ActivityDialog.detach.
     */
    private ActivityDialog lifecycleHelper;

    @Override
    protected void restartActivity() {
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CodeInvitedActivity.class);
        IntentLauncher.startIntent(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with ActivityDialog.detach in onDestroy; captured before super.onCreate
        // runs.
        lifecycleHelper = ActivityDialog.restoreFromActivity(this);
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the layout is attached only through addContentView
        // below.
        View view = layoutInflater.inflate(R.layout.activity_code_invited, null);
        setNavigationMode(3);
        addContentView(view);
        initView(view);
        restartActivity();
    }

    private void initView(View view) {
        setNavigationTitle(R.string.coupons_input_code_title);
        initLoading(view.findViewById(R.id.ll_empty));
        // setupMockPage calls setNavigationTitle again with the input bar title, after the coupons
        // title set just above.
        setupMockPage();
    }

    // Shows the code input fragment in the container
    private void setupMockPage() {
        setNavigationTitle(R.string.code_invited_input_bar_title);
        InvitedInputFragment targetFragment = new InvitedInputFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so running onCreate again still
        // leaves a single input fragment.
        transaction.replace(R.id.fragment_container, targetFragment);
        // commit is asynchronous; the fragment's view is created later, when the transaction runs
        // on the main thread.
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is detached only after the base class has finished its own teardown.
        ActivityDialog.detach(lifecycleHelper);
    }
}
