/*
 * Hosts one support-library fragment whose class, bar title and optional arguments arrive as
 * intent extras. The createIntent factories write those extras, and onCreate reads them back in a
 * fixed order. loadFragmentFromIntent builds the fragment and attaches its arguments, showFragment
 * places it into R.id.fl_content, and setupMockPage then shows the title in the navigation bar.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;

public class CustomFragmentActivity extends BaseAppActivity {
    private Fragment fragment;
    private String title;
    private Bundle fragmentBundle;

    /**
     * Builds the launch intent without fragment arguments. The Class goes in as a Serializable
     * extra under the key that loadFragmentFromIntent casts back.
     */
    public static Intent createIntent(Context context, Class<?> clazz, String pageTitle) {
        Intent intent = new Intent(context, CustomFragmentActivity.class);
        intent.putExtra("CLASS_FRAGMENT", clazz);
        intent.putExtra("bar_title", pageTitle);
        return intent;
    }

    public static Intent createIntent(Context context, Class<?> clazz, String pageTitle, Bundle bundle) {
        Intent intent = new Intent(context, CustomFragmentActivity.class);
        intent.putExtra("CLASS_FRAGMENT", clazz);
        intent.putExtra("bar_title", pageTitle);
        intent.putExtra("FRAGMENT_BUNDLE", bundle);
        return intent;
    }

    private void setupMockPage() {
        setNavigationMode(1);
        setNavigationTitle(title);
    }

    /**
     * Instantiates the class by reflection, so it needs an accessible no-argument constructor. If
     * the extra is absent or construction throws, the exception is printed and fragment stays
     * null. A class that is not a Fragment is silently ignored. The title is read in every case.
     */
    private void loadFragmentFromIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            Class<?> clazz = (Class<?>) intent.getSerializableExtra("CLASS_FRAGMENT");
            fragmentBundle = intent.getBundleExtra("FRAGMENT_BUNDLE");
            try {
                Object object = clazz.newInstance();
                if (object instanceof Fragment) {
                    fragment = (Fragment) object;
                    if (fragmentBundle != null) {
                        fragment.setArguments(fragmentBundle);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            title = intent.getStringExtra("bar_title");
        }
    }

    private void showFragment() {
        if (fragment != null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_content, fragment);
            // commitAllowingStateLoss lets the replace go through even after the activity's state
            // has been saved, at the cost of this transaction possibly not being restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFragmentFromIntent();
        showFragment();
        // Must come after loadFragmentFromIntent, since title is only assigned there.
        setupMockPage();
    }

    @Override
    protected void restartActivity() {

    }
}
