/*
 * Adds a list of package tag strings to the app list card; hasTag is false when that list is null
 * or empty, otherwise it checks membership.
 */
package com.baidu.androidstore.ui.cards.base;

import com.baidu.androidstore.cards.core.model.AppListCard;

import java.util.ArrayList;
import java.util.List;

public abstract class TaggedCard extends AppListCard {

    public List<String> packageTags = new ArrayList();

    public boolean hasTag(String tag) {
        return packageTags != null && packageTags.size() != 0 && packageTags.contains(tag);
    }

}
