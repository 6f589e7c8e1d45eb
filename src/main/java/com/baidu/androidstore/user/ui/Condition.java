/*
 * Wraps a non-empty description string that serves as a condition key. The constructor rejects
 * null or empty text, and both the hash code and the printed form come from that description.
 */
package com.baidu.androidstore.user.ui;

import android.text.TextUtils;

public final class Condition {

    private final String description;

    public Condition(String description) {
        if (TextUtils.isEmpty(description)) {
            throw new IllegalArgumentException("this description of Condition should not be empty");
        }
        this.description = description;
    }

    @Override
    public int hashCode() {
        return description.hashCode();
    }

    @Override
    public String toString() {
        return description;
    }

}
