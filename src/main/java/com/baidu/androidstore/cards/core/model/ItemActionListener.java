/*
 * Callbacks for per-item clicks, used by DelegatingCard: canHandle decides whether an item click
 * is consumed, and handle is told about button clicks.
 */
package com.baidu.androidstore.cards.core.model;

import com.baidu.androidstore.model.AppInfoOv;

public interface ItemActionListener {
    boolean canHandle(AppInfoOv app, int position);

    boolean handle(AppInfoOv app, int position);
}
