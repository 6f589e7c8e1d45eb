/*
 * Maps integer result codes from passport responses to shared ErrorCode instances. Each public
 * constant is built by register, which also stores it in a static registry keyed by code. fromCode
 * looks a code up there and falls back to UNDEFINED. The registry must be declared before the
 * constants: static initializers run in textual order, so a registry placed below them would still
 * be null when register is first called.
 */
package com.baidu.androidstore.passport.model;

import java.util.HashMap;

public class ErrorCode {

    /**
     * Both fields are public and mutable. Changing code on a registered instance does not move its
     * registry entry.
     */
    public int code;
    public String description;

    public ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Example: fromCode(11) returns PASSWORD_INCORRECT. fromCode(7) returns UNDEFINED, because 7,
     * like 12 and 18, is never registered. The int is boxed to an Integer key for the lookup.
     */
    public static ErrorCode fromCode(int code) {
        ErrorCode error = registry.get(code);
        return error == null ? UNDEFINED : error;
    }

    /**
     * Registering a code that is already present replaces the earlier entry, so fromCode would
     * then return the newer instance.
     */
    static ErrorCode register(int code, String description) {
        ErrorCode error = new ErrorCode(code, description);
        registry.put(code, error);
        return error;
    }

    /**
     * Compares by value, not identity, so a separately built ErrorCode(0, ...) also counts as
     * success.
     */
    public boolean isSuccess() {
        return code == SUCCESS.code;
    }

    @Override
    public String toString() {
        return "errorCode:" + code + " desc:" + description;
    }

    /**
     * Filled only through register. The declaration's position above the constants is what makes
     * class initialization work.
     */
    static HashMap<Integer, ErrorCode> registry = new HashMap<Integer, ErrorCode>();

    /**
     * Every constant below is created through register and is therefore reachable through
     * fromCode. Codes from 10000 up are a separate range used alongside the smaller response
     * codes.
     */
    public static final ErrorCode UNDEFINED = register(-1, "undefined"),
            SUCCESS = register(0, "success"),
            EMAIL_EMPTY = register(1, "email empty"),
            PHONE_EMPTY = register(2, "phone number empty"),
            PHONE_INVALID = register(3, "phone number invalid"),
            EMAIL_LOGIN_FAILED = register(4, "email login failed"),
            EMAIL_REGISTERED = register(5, "email already registed"),
            COUNTRY_EMPTY = register(6, "country empty"),
            EMAIL_INVALID = register(8, "email invalid"),
            PHONE_REGISTERED = register(9, "phone already registed"),
            PASSWORD_EMPTY = register(10, "password empty"),
            PASSWORD_INCORRECT = register(11, "Incorrect password"),
            SEND_EMAIL_CODE_FAILED = register(13,
                    "send email code failed"),
            VCODE_EMPTY = register(14,
                    "vcode is empty"),
            REGISTER_FAILED = register(15,
                    "register failed with server failed"),
            VCODE_EXPIRED = register(16,
                    "vcode is expire"),
            VCODE_NOT_MATCHED = register(17,
                    "vcode is not matched"),
            SEND_SMS_CODE_FAILED = register(19,
                    "send sms code failed"),
            SAVE_SMS_CODE_FAILED = register(20,
                    "save sms code failed"),
            NEW_PASSWORD_EMPTY = register(21,
                    "new password is empty"),
            UPDATE_PASSWORD_SERVER_ERROR = register(25,
                    "server error when update password"),
            UPDATE_AVATAR_FAILED = register(28,
                    "update avatar failed"),
            BDUSS_EMPTY = register(30,
                    "bduss empty"),
            BDUSS_TO_UID_FAILED = register(31,
                    "bduss to uid failed"),
            LOGIN_FAILED = register(32,
                    "login failed"),
            UPDATE_USERINFO_FAILED = register(33,
                    "update userinfo failed"),
            GET_USERINFO_FAILED = register(34,
                    "get userinfo failed"),
            PASSWORD_MISMATCH = register(35,
                    "password not matched between twice input"),
            MAX_REQUEST_REACHED = register(38,
                    "max request reached"),
            UPLOAD_ERROR = register(39, "upload error"),
            LOGIN_TIMEOUT = register(40,
                    "login timeout"),
            UPDATE_PASSWORD_SERVER_FAILED = register(41,
                    "server error when updatge password"),
            OLD_PASSWORD_ERROR = register(42,
                    "old password error"),
            REGISTER_WRITE_FAILED = register(43,
                    "register failed with write error"),
            REPEAT_NEW_PASSWORD_EMPTY = register(44,
                    "repeat input new password is empty"),
            PASSWORD_LENGTH_INVALID = register(45,
                    "password length invalid"),
            PASSWORD_ILLEGAL_CHAR = register(46,
                    "password contains illegal char"),
            THIRD_PARTY_LOGIN_NO_DATA = register(47, "user use thrid part login, no return data"),
            BUSINESS_LINE_EMPTY = register(48, "business line empty"),
            REPEAT_PASSWORD_EMPTY = register(49, "repeat password is empty"),
            PERMISSION_CODE_INVALID = register(50, "permission code timeout or not matched"),
            PERMISSION_VCODE_EMPTY = register(51, "permission valid code empty"),
            LOGOUT_FAILED = register(52,
                    "logout failed"),
            ARGS_ERROR = register(53, "args error"),
            ACCESS_TOKEN_ERROR = register(54, "access token error"),
            THIRD_PARTY_USERINFO_FAILED = register(55, "get user info failed when third part login"),
            BIND_THIRD_ACCOUNT_FAILED = register(56, "failed to bind thrid account to passport"),
            PHONE_NOT_REGISTERED = register(57, "phone number not registed"),
            AVATAR_EMPTY = register(58, "avatar empty"),
            CLIENT_PARSE_ERROR = register(10000, "client parse data error"),
            USER_CANCEL_BIND = register(10001, "user cancel bind login"),
            PHONE_OR_EMAIL_INVALID = register(10002, "phone number or email invalid");
}
