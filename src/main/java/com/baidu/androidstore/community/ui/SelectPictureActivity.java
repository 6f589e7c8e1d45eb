/*
 * Hosts the picture picker. It reads the selection limit and page type from the intent, chooses
 * single or multi mode, and places the matching fragment in the container. returnResult takes the
 * chosen pictures from that fragment and sets them as the result under extra_pictures. Both back
 * and action 1 call it.
 */
package com.baidu.androidstore.community.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.baidu.androidstore.R;

/**
 *
 * 展示本机图片列表
 */

public class SelectPictureActivity extends BaseCommunityActivity {

    private static final String TAG = SelectPictureActivity.class.getSimpleName();

    private int maxSelect;

    private SelectMode selectMode;

    private SelectFragment currentFragment;

    private PickerPageType pageType;

    private void initFromIntent() {
        // The limit defaults to 10, and any value above 1 selects multi mode; a limit of 1 or 0
        // gives single mode.
        maxSelect = getIntent().getIntExtra("extra_max_select", 10);
        pageType = (PickerPageType) getIntent().getSerializableExtra("extra_page_type");
        // A missing page type falls back to the recent-photos page.
        if (pageType == null) {
            pageType = PickerPageType.PAGE_RECENT;
        }
        if (maxSelect > 1) {
            selectMode = SelectMode.Mutli;
        } else {
            selectMode = SelectMode.Single;
        }
        showPage(pageType);
    }

    /**
     * 显示一个页面
     *
     * @param pageType
     */
    private void showPage(PickerPageType pageType) {
        SelectFragment fragment = null;
        switch (pageType) {
            case PAGE_RECENT:
                fragment = new RecentPhotoFragment();
                fragment.b(getIntent().getExtras());
                break;
            default:
        }
        // Only PAGE_RECENT builds a fragment; other types leave the container and currentFragment
        // unchanged.
        if (fragment != null) {
            currentFragment = fragment;
            android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction tr = manager.beginTransaction();
            tr.replace(R.id.fragment_container, fragment);
            if (!tr.isEmpty()) {
                tr.commit();
                // Runs the replace at once rather than on a later pass of the main thread.
                manager.executePendingTransactions();
            }
        }
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so that the caller receives it.
        returnResult();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleState(3);
        setHeaderTitle(Integer.valueOf(R.string.add_picture));
        setContentLayout(ViewInflater.inflate(R.layout.activity_select_pictures, null));
        initFromIntent();
    }

    /**
     * Returns the limit read in initFromIntent, which is 10 when the extra is absent.
     */
    public int getMaxSelect() {
        return maxSelect;
    }

    @Override
    public boolean onAction(int which, Object param) {
        switch (which) {
            case 1:
                returnResult();
                break;
            default:
        }
        // After setting the result, the action is still passed on to the base class.
        return super.onAction(which, param);
    }

    public void returnResult() {
        // With no fragment shown, no result is set.
        if (currentFragment != null) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("extra_pictures", currentFragment.getSelectedPictures());
            setResult(Activity.RESULT_OK, intent);
        }
    }

}
