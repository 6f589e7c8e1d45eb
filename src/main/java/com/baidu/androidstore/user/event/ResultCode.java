/*
 * Outcome categories an adapter attaches to each result it dispatches.
 */
package com.baidu.androidstore.user.event;

public enum ResultCode {
    SUCCESS,
    ERROR_PARAMS,
    ERROR_REQUEST,
    ERROR_PARSE,
    ERROR_BDUSS,
    ERROR_LOGIN
}
