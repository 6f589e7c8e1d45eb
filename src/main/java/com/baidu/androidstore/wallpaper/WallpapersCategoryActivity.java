package com.baidu.androidstore.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.o;
import android.text.TextUtils;

import com.baidu.androidstore.BaseActivity;
import com.baidu.androidstore.R;
import com.baidu.androidstore.navigation.ActivityLauncher;
import com.baidu.androidstore.statistics.Statistics;
import com.baidu.androidstore.statistics.StatsKeyMapper;
import com.baidu.androidstore.ui.page.PageConfig;
import com.baidu.androidstore.ui.page.PageInfo;
import com.baidu.androidstore.ui.page.PageManager;

public class WallpapersCategoryActivity extends BaseActivity {

    private String cateId;
    private String cateName;
    /**
     * Stays -1 without extras. getInt gives 0 when extras exist but have no "ref". Either way no
     * statistics event is recorded.
     */
    private int ref = -1;
    Fragment fragment;

    private void initArguments() {
        Intent localIntent = getIntent();
        if ((localIntent != null) && (localIntent.getExtras() != null)) {
            Bundle localBundle = localIntent.getExtras();
            // These keys must match the ones written in start().
            cateId = localBundle.getString("cate_id");
            cateName = localBundle.getString("cate_name");
            ref = localBundle.getInt("ref");
        }
    }

    @Override
    protected void loadContent() {
        PageInfo info = PageManager.getInstance().getCurrentPage();
        if (info != null) {
            PageConfig config = info.getConfig();
            if (config != null) {
                applyPageConfig(config);
            }
        }
    }


    public static void start(Context context, String cateName, String cate_id, int ref) {
        Bundle bundle = new Bundle();
        bundle.putString("cate_id", cate_id);
        bundle.putString("cate_name", cateName);
        bundle.putInt("ref", ref);
        ActivityLauncher.start(context, WallpapersCategoryActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initArguments();
        // An event is recorded only with a category id and a positive ref. The event id is the
        // base plus the key mapped from cateId.
        if (!TextUtils.isEmpty(cateId) && ref > 0) {
            Statistics.recordEvent(this,
                    69371000 + StatsKeyMapper.getKey(cateId), ref);
        }
        setTitleBarMode(1);
        setTitleBarText(cateName);
        loadContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list fragment is created once, on the first resume. Later resumes reuse it.
        if (fragment == null) {
            fragment = WallpaperListFragment.newInstance(cateId, ref);
            o transaction = e().a();
            transaction.a(R.id.fl_content, fragment);
            transaction.a();
        }
    }


}
