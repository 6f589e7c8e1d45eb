/*
 * Two states that LoadingIndicator compares against to skip repeated show or hide calls.
 */
package com.baidu.androidstore.passport.ui;

public enum LoadingState {
    HIDDEN, LOADING
}
