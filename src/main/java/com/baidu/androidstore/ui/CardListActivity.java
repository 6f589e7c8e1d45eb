/*
 * Hosts a HomeCardListFragment that lists cards from the extra_params URL, under the extra_name
 * title. onCreate reuses a fragment already registered under the tag card_list, and only creates,
 * configures and adds one when none exists. For ui type 1 the fragment gets a dark background. A
 * themed title bar then replaces the standard navigation when a non-zero extra_theme_color is
 * supplied.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.fragment.HomeCardListFragment;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.widget.CircleImageView;

public class CardListActivity extends BaseNavigationActivity {

    private HomeCardListFragment listFragment;
    private FragmentManager fragmentManager;

    private String title;
    private int uiType;
    private String params;
    private LinearLayout container;

    public static void start(Context context, int enterType, String enterName, String enterParams) {
        Intent intent = new Intent(context, CardListActivity.class);
        intent.putExtra("extra_ui_type", enterType);
        intent.putExtra("extra_name", enterName);
        intent.putExtra("extra_params", enterParams);
        IntentLauncher.startIntent(context, intent);
    }

    /**
     * Same extras as start, plus the caller's Bundle, which can supply keys such as
     * extra_theme_color.
     */
    public static void startWithExtras(Context context, int enterType, String enterName, String enterParams,
                             Bundle extras) {
        Intent intent = new Intent(context, CardListActivity.class);
        intent.putExtra("extra_ui_type", enterType);
        intent.putExtra("extra_name", enterName);
        intent.putExtra("extra_params", enterParams);
        intent.putExtras(extras);
        IntentLauncher.startIntent(context, intent);
    }

    private void setupMockPage() {
        if (uiType == 1) {
            setupTitleBar();
        }
    }

    /**
     * The background fields are set directly on the fragment, for both new and reused fragments,
     * before any new one is added.
     */
    private void setupTitleBar() {
        Intent intent = getIntent();
        final int darkBgColor = getResources().getColor(R.color.store_list_dark_bg_color);
        listFragment.backgroundColor = darkBgColor;
        listFragment.emptyBackgroundColor = darkBgColor;
        int themeColor = intent.getIntExtra("extra_theme_color", 0);
        // Zero is the default when the extra is absent, so only a supplied colour switches to
        // navigation mode 0. It then inserts the custom bar at index 0, above the fragment
        // container. The bar's text and round back image take the theme colour, and its back
        // button acts like the back key.
        if (themeColor != 0) {
            setNavigationMode(0);
            View item = getLayoutInflater()
                    .inflate(R.layout.store_category_title_bar, container, false);
            item.setBackgroundColor(darkBgColor);
            container.addView(item, 0);
            TextView text = (TextView) item.findViewById(R.id.store_cate_title_bar_text);
            CircleImageView image = (CircleImageView) item.findViewById(R.id.store_cate_title_bar_back_bg);
            ImageButton btn = (ImageButton) item
                    .findViewById(R.id.store_cate_title_bar_back_icon);
            text.setText(title);
            text.setTextColor(themeColor);
            image.setImageDrawable(new ColorDrawable(themeColor));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        uiType = intent.getIntExtra("extra_ui_type", 0);
        title = intent.getStringExtra("extra_name");
        params = intent.getStringExtra("extra_params");
        setNavigationMode(1);
        setNavigationTitle(title);
        container = (LinearLayout) getLayoutInflater().inflate(
                R.layout.activity_card_list, null);
        addContentView(container);
        fragmentManager = getSupportFragmentManager();
        listFragment = (HomeCardListFragment) fragmentManager.findFragmentByTag("card_list");
        // setupMockPage must run after listFragment is assigned, since setupTitleBar writes to it.
        boolean isNewFragment = listFragment == null;
        if (isNewFragment) {
            listFragment = new HomeCardListFragment();
            Bundle arg = new Bundle();
            // Empty or missing params leave tab_url unset.
            if (!TextUtils.isEmpty(params)) {
                arg.putString("tab_url", params);
            }
            listFragment.setArguments(arg);
        }
        setupMockPage();
        if (isNewFragment) {
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.add(R.id.fragment_container, listFragment, "card_list");
            transaction.commit();
        }
    }

    @Override
    protected void restartActivity() {
    }
}
