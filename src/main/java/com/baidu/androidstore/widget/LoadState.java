/*
 * Three states of a load: in progress, failed, or succeeded.
 */
package com.baidu.androidstore.widget;

public enum LoadState {
    LOADING, FAILED, SUCCESS;
}
