/*
 * Opens a wallpaper category screen. The category id, name and referrer code come in through
 * intent extras written by start. onCreate records a referrer stat and sets the title; the first
 * onResume puts a WallpaperFragment for that category into fl_content, reusing one the fragment
 * manager already holds.
 */
package com.baidu.androidstore.content.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.baidu.androidstore.R;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;

public class WallpapersCategoryActivity extends BaseNavigationActivity {

    private String cateId;
    private String cateName;
    /**
     * Stays -1 when the intent has no extras. With extras but no "ref" key, getInt gives 0; either
     * way no stat is recorded.
     */
    private int ref = -1;
    Fragment fragment;

    private void initArguments() {
        Intent intent = getIntent();
        if ((intent != null) && (intent.getExtras() != null)) {
            Bundle extras = intent.getExtras();
            cateId = extras.getString("cate_id");
            cateName = extras.getString("cate_name");
            ref = extras.getInt("ref");
        }
    }

    /**
     * Retry: the list fragment loads again.
     */
    @Override
    protected void restartActivity() {
        if (fragment instanceof WallpaperFragment) {
            ((WallpaperFragment) fragment).loadData();
        }
    }


    /**
     * The bundle keys must match those read in initArguments.
     */
    public static void start(Context context, String cateName, String cate_id, int ref) {
        Bundle bundle = new Bundle();
        bundle.putString("cate_id", cate_id);
        bundle.putString("cate_name", cateName);
        bundle.putInt("ref", ref);
        IntentLauncher.startActivityWithBundle(context, WallpapersCategoryActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initArguments();
        // The stat key is a fixed base plus the parsed category id, and it is recorded only for a
        // non-empty id and a positive ref.
        if (!TextUtils.isEmpty(cateId) && ref > 0) {
            ActionDataManager.putIntPair(this,
                    69371000 + StatsId.parseId(cateId), ref);
        }
        setNavigationMode(1);
        setNavigationTitle(cateName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list fragment is created once, on the first resume. Later resumes and a recreated
        // activity reuse it.
        if (fragment == null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        }
        if (fragment == null) {
            fragment = WallpaperFragment.newInstance(cateId, ref);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_content, fragment);
            transaction.commit();
        }
    }


}
