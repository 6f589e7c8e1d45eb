/*
 * States of LoadingView; hide and each show method set one.
 */
package com.baidu.androidstore.ui.loading;

public enum LoadingState {
    HIDDEN, LOADING, CONNECTION_FAILED, NETWORK_ERROR, NODATA;
}
