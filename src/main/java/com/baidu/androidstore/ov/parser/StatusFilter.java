/*
 * Decides whether an app should be dropped from a list; a true result from merge means drop.
 * Installed apps are dropped when includeInstalled is set, and apps with an update when
 * includeUpdatable is set. Otherwise the optional matcher decides, but only for data that is not
 * cached.
 */
package com.baidu.androidstore.ov.parser;

import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.parser.CardMerger;
import com.baidu.androidstore.cards.core.parser.DataMatcher;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.json.JsonObject;

/**
 * 排除已安装或可更新app的过滤器
 */
public class StatusFilter implements CardMerger<AppInfoOv> {

    private boolean includeInstalled = true;
    private boolean includeUpdatable = false;

    private DataMatcher<AppInfoOv> delegate;

    public StatusFilter(DataMatcher<AppInfoOv> delegate) {
        this.delegate = delegate;
    }

    public StatusFilter setIncludeInstalled(boolean includeInstalled) {
        this.includeInstalled = includeInstalled;
        return this;
    }

    @Override
    public boolean merge(AppInfoOv app, JsonObject raw, boolean cache, boolean first) {
        if (includeInstalled && app.getState() == AppState.INSTALLED) {
            return true;
        }
        if (includeUpdatable && app.getState() == AppState.UPDATETO) {
            return true;
        }
        // For cached data the matcher is skipped, so no further app is dropped and the matcher
        // does not record it.
        return !cache && delegate != null && delegate.matches(app);
    }

    public StatusFilter setIncludeUpdatable(boolean includeUpdatable) {
        this.includeUpdatable = includeUpdatable;
        return this;
    }
}
