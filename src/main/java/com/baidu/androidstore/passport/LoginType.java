package com.baidu.androidstore.passport;

/**
 * <pre>
 * 用于表示登录类型，手机登录、邮箱登录或者Facebook等第三方渠道
 * </pre>
 */
public enum LoginType {
    /**
     * Other is rejected by checkNotOther in every phone and email flow.
     */
    Phone,Email,Other;
}
