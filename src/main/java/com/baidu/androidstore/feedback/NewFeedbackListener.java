/*
 * Callbacks for showing or hiding the new-feedback indicator.
 */
package com.baidu.androidstore.feedback;

public interface NewFeedbackListener {
    public void onShow();
    public void onDismiss();
}
