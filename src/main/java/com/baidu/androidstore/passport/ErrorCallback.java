package com.baidu.androidstore.passport;

import com.baidu.androidstore.passport.model.ErrorCode;

/**
 * <pre>
 * 统一处理错误的接口，目的统一Account相关的错误代码
 * </pre>
 */
public interface ErrorCallback {

    /**
     * 处理失败的情况，错误码统一为ErrorCode
     *
     * @param errorCode 统一的错误码
     */
    void onFailure(ErrorCode errorCode);
}
