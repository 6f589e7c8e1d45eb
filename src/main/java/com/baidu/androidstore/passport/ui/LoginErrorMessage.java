/*
 * Maps each account ErrorCode to the string resource shown for it. Every public constant is built
 * by register, which also records its code-to-resource pair in a shared static HashMap as the
 * class initializes. getMessageResId answers lookups from that map alone and returns -1 for codes
 * never registered. Many distinct codes share one message, most often the generic undefined-error
 * string.
 */
package com.baidu.androidstore.passport.ui;

import java.util.HashMap;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.model.ErrorCode;

public class LoginErrorMessage {
    /**
     * Filled by register as the constants below initialize. It must stay declared above them:
     * static fields initialize in source order, so a map declared further down would still be null
     * when the first register call runs, and loading the class would fail.
     */
    static HashMap<ErrorCode, Integer> errorCodeMap = new HashMap<ErrorCode, Integer>();

    /**
     * Also the fallback message: PassportBaseActivity shows this constant's messageResId whenever
     * getMessageResId returns -1.
     */
    public static final LoginErrorMessage undefinedError = register(
            ErrorCode.UNDEFINED, R.string.login_undefind_error);
    public static final LoginErrorMessage loginSuccess = register(
            ErrorCode.SUCCESS, R.string.login_success);
    public static final LoginErrorMessage phoneEmailEmpty = register(
            ErrorCode.EMAIL_EMPTY, R.string.login_error_phone_email_empty);
    /**
     * EMAIL_EMPTY and PHONE_EMPTY both resolve to the same empty phone-or-email text. Lookups use
     * only the ErrorCode passed to register, so a constant's field name plays no part in which
     * message a code gets.
     */
    public static final LoginErrorMessage phoneEmailRequired = register(
            ErrorCode.PHONE_EMPTY, R.string.login_error_phone_email_empty);
    public static final LoginErrorMessage phoneEmailNumInvalid = register(
            ErrorCode.PHONE_INVALID,
            R.string.login_error_phone_email_num_invalid);
    public static final LoginErrorMessage loginFailed = register(
            ErrorCode.EMAIL_LOGIN_FAILED, R.string.login_failed);
    public static final LoginErrorMessage phoneEmailRegistered = register(
            ErrorCode.EMAIL_REGISTERED,
            R.string.login_error_phone_email_already_registed);
    /**
     * COUNTRY_EMPTY has no dedicated string and resolves to the generic undefined-error text.
     * SAVE_SMS_CODE_FAILED, the two BDUSS codes, UPLOAD_ERROR, CLIENT_PARSE_ERROR and several
     * others below do the same.
     */
    public static final LoginErrorMessage unknownError = register(
            ErrorCode.COUNTRY_EMPTY, R.string.login_undefind_error);
    public static final LoginErrorMessage phoneEmailFormatError = register(
            ErrorCode.EMAIL_INVALID,
            R.string.login_error_phone_email_num_invalid);
    public static final LoginErrorMessage emailAlreadyRegistered = register(
            ErrorCode.PHONE_REGISTERED,
            R.string.login_error_phone_email_already_registed);
    public static final LoginErrorMessage passwordEmpty = register(
            ErrorCode.PASSWORD_EMPTY, R.string.login_error_password_empty);
    public static final LoginErrorMessage phoneLoginFailed = register(
            ErrorCode.PASSWORD_INCORRECT,
            R.string.login_error_phone_login_failed);
    public static final LoginErrorMessage sendCodeFailed = register(
            ErrorCode.SEND_EMAIL_CODE_FAILED,
            R.string.login_error_send_phone_email_code_failed);
    public static final LoginErrorMessage vcodeEmpty = register(
            ErrorCode.VCODE_EMPTY, R.string.login_error_vcode_empty);
    public static final LoginErrorMessage loginFailedGeneric = register(
            ErrorCode.REGISTER_FAILED, R.string.login_failed);
    public static final LoginErrorMessage vcodeExpired = register(
            ErrorCode.VCODE_EXPIRED, R.string.login_error_vcode_expire);
    public static final LoginErrorMessage notMatched = register(
            ErrorCode.VCODE_NOT_MATCHED, R.string.login_error_not_matched);
    public static final LoginErrorMessage sendEmailCodeFailed = register(
            ErrorCode.SEND_SMS_CODE_FAILED,
            R.string.login_error_send_phone_email_code_failed);

    public static final LoginErrorMessage unexpectedError = register(
            ErrorCode.SAVE_SMS_CODE_FAILED, R.string.login_undefind_error);


    public static final LoginErrorMessage newPasswordEmpty = register(
            ErrorCode.NEW_PASSWORD_EMPTY,
            R.string.login_error_new_password_empty);
    public static final LoginErrorMessage otherError = register(
            ErrorCode.UPDATE_PASSWORD_SERVER_ERROR,
            R.string.login_undefind_error);
    public static final LoginErrorMessage updateAvatarError = register(
            ErrorCode.UPDATE_AVATAR_FAILED,
            R.string.login_error_update_avatar_error);
    public static final LoginErrorMessage internalError = register(
            ErrorCode.BDUSS_EMPTY, R.string.login_undefind_error);
    public static final LoginErrorMessage miscError = register(
            ErrorCode.BDUSS_TO_UID_FAILED, R.string.login_undefind_error);
    public static final LoginErrorMessage loginFailure = register(
            ErrorCode.LOGIN_FAILED, R.string.login_failed);
    public static final LoginErrorMessage updateUserInfoError = register(
            ErrorCode.UPDATE_USERINFO_FAILED,
            R.string.login_error_update_userinfo_error);
    public static final LoginErrorMessage getUserInfoError = register(
            ErrorCode.GET_USERINFO_FAILED,
            R.string.login_error_get_userinfo_error);
    public static final LoginErrorMessage passwordNotMatchedTwice = register(
            ErrorCode.PASSWORD_MISMATCH,
            R.string.login_error_password_not_matched_twice);
    
    public static final LoginErrorMessage maxRequest = register(
            ErrorCode.MAX_REQUEST_REACHED, R.string.login_error_max_request);

    public static final LoginErrorMessage serverError = register(
            ErrorCode.UPLOAD_ERROR, R.string.login_undefind_error);

    public static final LoginErrorMessage timeout = register(ErrorCode.LOGIN_TIMEOUT,
            R.string.login_error_timeout);

    public static final LoginErrorMessage defaultError = register(
            ErrorCode.UPDATE_PASSWORD_SERVER_FAILED,
            R.string.login_undefind_error);
    public static final LoginErrorMessage oldPasswordError = register(
            ErrorCode.OLD_PASSWORD_ERROR,
            R.string.login_error_old_password_error);
    public static final LoginErrorMessage unspecifiedError = register(
            ErrorCode.REGISTER_WRITE_FAILED, R.string.login_undefind_error);
    public static final LoginErrorMessage repeatNewPasswordEmpty = register(
            ErrorCode.REPEAT_NEW_PASSWORD_EMPTY,
            R.string.login_error_repeat_new_password_empty);
    public static final LoginErrorMessage passwordLengthInvalid = register(
            ErrorCode.PASSWORD_LENGTH_INVALID,
            R.string.login_error_password_length_invalid);
    public static final LoginErrorMessage passwordIllegalChar = register(
            ErrorCode.PASSWORD_ILLEGAL_CHAR,
            R.string.login_error_password_illegal_char);
    
    public static final LoginErrorMessage unhandledError = register(
            ErrorCode.THIRD_PARTY_LOGIN_NO_DATA, R.string.login_undefind_error);
    public static final LoginErrorMessage noticeError = register(
            ErrorCode.BUSINESS_LINE_EMPTY, R.string.login_undefind_error);
    public static final LoginErrorMessage repeatPasswordEmpty = register(
            ErrorCode.REPEAT_PASSWORD_EMPTY,
            R.string.login_error_repeat_password_empty);
    /**
     * PERMISSION_CODE_INVALID reuses the expired verification-code text, and
     * PERMISSION_VCODE_EMPTY below reuses the empty-code text.
     */
    public static final LoginErrorMessage vcodeTimeout = register(
            ErrorCode.PERMISSION_CODE_INVALID,
            R.string.login_error_vcode_expire);
    public static final LoginErrorMessage vcodeMissing = register(
            ErrorCode.PERMISSION_VCODE_EMPTY,
            R.string.login_error_vcode_empty);
    public static final LoginErrorMessage loginOutFailed = register(
            ErrorCode.LOGOUT_FAILED,
            R.string.login_error_login_out_fail);
    
    /**
     * ARGS_ERROR, ACCESS_TOKEN_ERROR and BIND_THIRD_ACCOUNT_FAILED share the Facebook login-failed
     * text, while THIRD_PARTY_USERINFO_FAILED gets the Facebook user-info text.
     */
    public static final LoginErrorMessage facebookLoginFailed = register(
            ErrorCode.ARGS_ERROR, R.string.login_error_facebook_login_fail);
    public static final LoginErrorMessage facebookAuthFailed = register(
            ErrorCode.ACCESS_TOKEN_ERROR,R.string.login_error_facebook_login_fail);
    public static final LoginErrorMessage facebookUserInfoFailed = register(
            ErrorCode.THIRD_PARTY_USERINFO_FAILED,R.string.login_error_facebook_get_userinfo_fail);
    public static final LoginErrorMessage facebookSignInFailed = register(
            ErrorCode.BIND_THIRD_ACCOUNT_FAILED,R.string.login_error_facebook_login_fail);

    public static final LoginErrorMessage phoneNotRegistered = register(
            ErrorCode.PHONE_NOT_REGISTERED,R.string.login_error_phone_not_registed);
    public static final LoginErrorMessage avatarEmpty = register(
            ErrorCode.AVATAR_EMPTY,R.string.login_error_avatar_empty);
    public static final LoginErrorMessage unknownFailure = register(
            ErrorCode.CLIENT_PARSE_ERROR,R.string.login_undefind_error);
    public static final LoginErrorMessage userCancelBindLogin = register(
            ErrorCode.USER_CANCEL_BIND,R.string.login_error_user_cancel_bind_login);
    public static final LoginErrorMessage accountNumInvalid = register(
            ErrorCode.PHONE_OR_EMAIL_INVALID, R.string.login_error_phone_email_num_invalid);
    /**
     * These fields hold the pair given to register. getMessageResId reads the map instead, so
     * changing them later does not change lookups.
     */
    public ErrorCode code;
    public int messageResId;

    /**
     * Building an instance directly does not touch errorCodeMap; only register makes a code
     * resolvable.
     */
    public LoginErrorMessage(ErrorCode code, int messageResId) {
        this.code = code;
        this.messageResId = messageResId;
    }

    /**
     * Returns the resource id recorded for errorCode, or -1 when none was registered, as for a
     * null code, since no constant registers null. The containsKey check must come first: get
     * returns a null Integer for a missing key, and unboxing it to the int return type would throw
     * NullPointerException.
     */
    public static int getMessageResId(ErrorCode errorCode) {

        if (!errorCodeMap.containsKey(errorCode)) {
            return -1;
        } else {
            return errorCodeMap.get(errorCode);
        }
    }

    /**
     * Creates the constant and records its pair. Registering the same code twice would replace the
     * earlier resource id in the map, while the earlier constant kept its own messageResId.
     */
    static LoginErrorMessage register(ErrorCode errorCode, int messageResId) {

        LoginErrorMessage message = new LoginErrorMessage(errorCode,
                messageResId);
        errorCodeMap.put(errorCode, messageResId);
        return message;

    }

}
