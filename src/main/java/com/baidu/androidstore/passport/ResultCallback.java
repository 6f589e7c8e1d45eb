/*
 * Delivers a passport request's ErrorCode with its result model, which may be null.
 */
package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;

/**
 * 返回结果回调
 */
public interface ResultCallback<T> {
    void onResult(ErrorCode errorCode, final T data);
}
