/*
 * Pairs a required Condition with a required ActionCallback. It also carries a free-form payload
 * that the callback casts back, and a label for logging. ScoreWebViewController builds these and
 * registers them with LoginListenerRegistry.
 */
package com.baidu.androidstore.user.ui;

import android.text.TextUtils;

public class NextAction {

    public Object payload;

    public boolean persistent;
    public String label;
    final Condition condition;
    private final ActionCallback action;

    public NextAction(Condition condition, ActionCallback action) {
        if (condition == null) {
            throw new IllegalArgumentException("the condition of NextAction should not be null");
        }
        if (action == null) {
            throw new IllegalArgumentException("the action of NextAction should not be null");
        }
        this.condition = condition;
        this.action = action;
    }

    public ActionCallback getAction() {
        return action;
    }

    @Override
    public String toString() {
        // With a label set, prints as label, colon, condition description, e.g. "load next url:"
        // followed by the condition text; with no label, uses Object's default form.
        return TextUtils.isEmpty(label) ? super.toString() : label + ":" + condition;
    }

}
