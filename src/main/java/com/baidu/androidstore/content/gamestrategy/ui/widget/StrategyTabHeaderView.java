/*
 * Frame that forms a strategy page header: app icon and name, a background image, an install
 * button with a download progress bar, and a row of tabs with their content. onFinishInflate finds
 * every child by id, so all setters and getters need the inflated layout and reach null fields
 * before it. Callers drive the header through these setters, fading the tab content with
 * setFlContentAlpha and resizing it with adjustHeight.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.baidu.androidstore.R;
import com.baidu.androidstore.widget.StripProgressBar;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class StrategyTabHeaderView extends FrameLayout {
    private SlidingTabLayout navView;
    private RecyclingImageView iconView;
    private RecyclingImageView backgroundIconView;
    private TextView nameView;
    private View installContainer;
    private Button installButton;
    private StripProgressBar progressBar;
    private View tabContainer;
    private LinearLayout tabContent;

    public StrategyTabHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the background and tab content heights to the header's current height plus dy, truncated toward zero.
     * For example, height 600 and dy -150.5 give 449. Only the layout params change, so the new
     * height applies on the next layout pass.
     */
    public void adjustHeight(float dy) {
        if (backgroundIconView != null) {
            // The cast needs the background's layout params to be FrameLayout params, as they are
            // when its parent is a FrameLayout.
            FrameLayout.LayoutParams lp = (LayoutParams) backgroundIconView.getLayoutParams();
            lp.height = (int) (getHeight() + dy);
        }

        if (tabContent != null) {
            ViewGroup.LayoutParams lp = tabContent.getLayoutParams();
            lp.height = (int) (getHeight() + dy);
        }
    }

    public Button getInstallBtn() {
        return installButton;
    }

    public SlidingTabLayout getNavView() {
        return navView;
    }

    public StripProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (RecyclingImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
        navView = (SlidingTabLayout) findViewById(R.id.hnv_tabs);
        installContainer = findViewById(R.id.fl_app_detail_install);
        // The button is searched inside the install container, so that container must be in the
        // layout or this line fails.
        installButton = (Button) installContainer.findViewById(R.id.btn_app_detail_install);
        progressBar = (StripProgressBar) findViewById(R.id.pb_app_detail_download);
        backgroundIconView = (RecyclingImageView) findViewById(R.id.bg_icon);
        tabContent = (LinearLayout) findViewById(R.id.tab_content);
        tabContainer = findViewById(R.id.hnv_fl);
    }

    public void setAppName(String name) {
        nameView.setText(name);
    }

    public void setContentGravity(int gravity) {
        // Takes android.view.Gravity flags, which the LinearLayout applies to the tab content's
        // children.
        tabContent.setGravity(gravity);
    }

    public void setFlBackground(String url) {
        backgroundIconView.setImageUrl(url);
    }

    public void setFlContentAlpha(float value) {
        // ViewHelper applies the alpha, where 0 is fully transparent and 1 is fully opaque.
        ViewHelper.setAlpha(tabContent, value);
    }

    public void setIcon(String url) {
        iconView.setImageUrl(url);
    }

    public void setInstallClick(OnClickListener l) {
        installButton.setOnClickListener(l);
    }

    public void setTabVisible(int visible) {
        // Takes a View visibility constant, such as VISIBLE or GONE, for the tab row container.
        tabContainer.setVisibility(visible);
    }
}
