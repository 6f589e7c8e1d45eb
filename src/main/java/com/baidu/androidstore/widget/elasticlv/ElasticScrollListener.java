package com.baidu.androidstore.widget.elasticlv;

/**
 * Marks a view that scrolls sideways by itself, so the app's ViewPager leaves horizontal drags
 * on it to the view.
 */
public interface ElasticScrollListener {
}
