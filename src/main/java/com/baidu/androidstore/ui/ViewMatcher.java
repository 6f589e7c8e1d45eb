/*
 * Predicate that tests whether a given view meets some condition.
 */
package com.baidu.androidstore.ui;

import android.view.View;

public interface ViewMatcher {
    
    boolean matches(View view);
}
