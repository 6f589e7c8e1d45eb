/*
 * Result callback for related-app loads: receives a loaded app list, or a signal that nothing was
 * loaded.
 */
package com.baidu.androidstore.content.related;

import com.baidu.androidstore.model.AppInfoOv;

import java.util.List;

public interface RelatedListener {
    
    void onLoaded(List<AppInfoOv> items);
    void onEmpty();

}
