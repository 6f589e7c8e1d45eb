/*
 * Two states LoadingDialog uses to skip repeated show or hide calls.
 */
package com.baidu.androidstore.ui.loading;

public enum DialogState {
    HIDDEN, LOADING;
}
