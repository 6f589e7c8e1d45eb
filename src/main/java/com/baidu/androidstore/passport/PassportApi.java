/*
 * Wraps the account server's HTTP endpoints for registration, login, password reset, email and
 * Facebook binding, portrait upload and logout. Most request methods build a URL with buildUrl
 * against the config chosen from the device's country code. They build form fields with
 * buildParams, which adds fixed tpl and default group entries, and send the request through a
 * fresh executor from createHttpClient. The executor callback creates an empty result model of the
 * expected type and hands it to handleResponse, which posts parsing and the caller's
 * ResultCallback to the main-thread Handler. bindFacebookAccount is the exception: it targets
 * AppConfig.androidAppUrl and answers without handleResponse.
 */
package com.baidu.androidstore.passport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.model.FacebookBindInfo;
import com.baidu.androidstore.passport.model.PassportInfo;
import com.baidu.androidstore.passport.model.PhoneAuthInfo;
import com.baidu.androidstore.passport.model.PortraitInfo;
import com.baidu.androidstore.passport.service.DefaultHttpExecuter;
import com.baidu.androidstore.passport.service.FormEncoder;
import com.baidu.androidstore.passport.service.HttpExecuter;
import com.baidu.androidstore.passport.service.ResponseCallback;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户API
 */
public class PassportApi {
    static boolean enabled = true;
    /**
     * Bound to the main looper so that handleResponse can move parsing and the caller's callback
     * onto the UI thread, whatever thread the executor reports on. Each PassportApi instance has
     * its own Handler, all on the same looper.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each region config pairs two server addresses with a region code. Which address is used as
     * the base is decided by ApiConfig.getBaseUrl. idConfig, thConfig, inConfig and enConfig share
     * the same addresses and differ only in their code.
     */
    public final static ApiConfig idConfig = new ApiConfig("http://hk.accounts.example/", "http://id.accounts.example:8098/", "id");
    
    public final static ApiConfig thConfig = new ApiConfig("http://hk.accounts.example/", "http://id.accounts.example:8098/", "th");
    public final static ApiConfig egConfig = new ApiConfig("http://eg.accounts.example/", "http://id.accounts.example:8098/", "eg");
    public final static ApiConfig inConfig = new ApiConfig("http://hk.accounts.example/", "http://id.accounts.example:8098/", "india");
    public final static ApiConfig enConfig = new ApiConfig("http://hk.accounts.example/", "http://id.accounts.example:8098/", "en");
    /**
     * Keyed by device country code, not by the config's own code: "in" maps to the config whose
     * code is "india". enConfig is never put in the map and is reached only as the fallback in
     * getCurrentConfig.
     */
    public static HashMap<String, ApiConfig> configsByCountry = new HashMap<>();
    static {
        configsByCountry.put("eg", egConfig);
        configsByCountry.put("id", idConfig);
        configsByCountry.put("th", thConfig);
        configsByCountry.put("in", inConfig);
    }

    /**
     * Resolved again on every call, so a change of the app's country code affects the next request
     * built. For example, "eg" selects egConfig, while an unmapped code such as "us", or a null
     * code, finds no entry and falls back to enConfig.
     */
    public static ApiConfig getCurrentConfig() {
        ApiConfig config = configsByCountry.get(LocaleManager.getCountryCode(StoreApplication.getAppContext()));
        if (config != null) {
            return config;
        }
        return enConfig;
    }

    /**
     * The path is appended directly to the base URL with no separator added. A query is added only
     * for a non-empty map. For example, "logout" with {bduss=x, country=in, ...} becomes base +
     * "logout?" + the encoded pairs, while a null map leaves no "?" at all.
     */
    public static String buildUrl(String path, Map<String, String> params) {
        String url = getCurrentConfig().getBaseUrl() + path;
        if (params != null && params.size() > 0) {
            url += "?" + FormEncoder.encodeParams(params);
        }
        return url;
    }

    /**
     * Arguments alternate key, value. An odd count throws IllegalArgumentException, and null or
     * zero arguments return null with no tpl or group added. A pair whose value is null is
     * dropped, so optional fields vanish from the request, and a repeated key keeps its later
     * value. For example, ("pnum","123","vcode",null) yields {pnum=123, tpl=mobomarket,
     * group=mobomarket}.
     */
    public static Map<String, String> buildParams(String... args) {
        Map<String, String> params = null;
        if (args != null && args.length != 0) {
            int i = 0;
            if (args.length % 2 != 0) {
                throw new IllegalArgumentException("args size must power of 2");
            }
            params = new HashMap<>();
            // The index advances by two, and the even-length check above guarantees that args[i +
            // 1] exists on every pass.
            while (i < args.length) {
                if (args[i + 1] != null) {
                    Logger.d("PassportAPI", "buildParams key:" + args[i]);
                    params.put(args[i], args[i + 1]);
                }
                i += 2;
            }
            // Set after the caller's pairs, so any tpl the caller passed is overwritten.
            params.put("tpl", "mobomarket");
            // The default applies only when no group was given or the given group was null, since
            // a null value was skipped in the loop.
            if (!params.containsKey("group")) {
                params.put("group", "mobomarket");
            }
        }
        return params;
    }

    /**
     * 获取账号信息
     *
     * @param context    当前的context，用于发送http请求使用
     * @param cachedBDUSS 当前的BDUSS
     * @param cachedCountry 当前的国家码
     * @param callback   返回回调
     */
    public void getAllAccountInfo(Context context, String cachedBDUSS, String cachedCountry, final ResultCallback<AccountInfo> callback) {
        // GET request: bduss and country travel in the query string built here.
        String url = buildUrl("getAllInfoByBdUss", buildParams("bduss", cachedBDUSS, "country", cachedCountry));
        // Trimming at '?' keeps the bduss out of the log. A '?' is always present because
        // buildParams adds tpl, so the query map is never empty.
        Logger.d("PassportAPI", "getAllAccountInfoByBdUss get url:" + url.substring(0, url.indexOf('?')));
        this.createHttpClient().get(context, url, null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                // A fresh model per response, filled in by handleResponse's parse call.
                AccountInfo accountInfo = new AccountInfo();
                PassportApi.this.handleResponse(accountInfo, client, success, data, callback);
            }
        });
    }

    /**
     * 注册手机账号的第一步
     *
     * @param context         当前的context，用于发送http请求使用
     * @param pnum         账号的手机号
     * @param cacheCountry 当前机器的国家码，类似in 或 en
     * @param vcode        图形验证码
     * @param callback     返回的回调
     */
    public void registerWithPhone(Context context,
            String pnum, String cacheCountry, String vcode, final ResultCallback<PhoneAuthInfo> callback) {
        // POST request: the fields go to the executor as a map, so buildUrl is given null and the
        // URL carries no query.
        String url = buildUrl("phoneReg", null);
        Logger.d("PassportAPI", "registerWithPhone p:" + pnum + " country:" + cacheCountry + " vcode:" + vcode + " url:" + url);
        this.createHttpClient().post(context, url, buildParams("pnum",
                pnum, "country", cacheCountry,
                "vcode", vcode),
                null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                PhoneAuthInfo accountInfo = new PhoneAuthInfo();
                PassportApi.this.handleResponse(accountInfo, client, success, data, callback);
            }
        });
    }

    /**
     * 发送注册或找回密码的短信验证码
     *
     * @param context         当前的context，用于发送http请求使用
     * @param pnum         手机号
     * @param cacheCountry 当前机器的国家码
     * @param group        当前用户所在的group
     * @param customized   为空时不发送该参数
     * @param callback     返回的回调
     */
    public void sendSmsCode(
            Context context,
            String pnum,
            String cacheCountry,
            String group,
            String customized,
            final ResultCallback<PassportInfo> callback) {
        String url;
        // An empty or null customized value omits the key entirely. Null alone would already be
        // dropped by buildParams, but an empty string would otherwise be sent as an empty field.
        // sendSmsCodeDefault relies on this branch by passing "".
        if (TextUtils.isEmpty(customized)) {
            url = buildUrl("sendMsg", buildParams("pnum", pnum,
                    "country", cacheCountry, "group", group));
        } else {
            url = buildUrl("sendMsg", buildParams("pnum", pnum,
                    "country", cacheCountry, "group", group, "customized", customized));
        }
        Logger.d("PassportAPI", "sendSmsCode url:" + url);
        this.createHttpClient().get(context, url, null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                PassportInfo passportInfo = new PassportInfo();
                PassportApi.this.handleResponse(passportInfo, client, success, data, callback);
            }
        });
    }

    /**
     * 发送注册或找回密码的短信验证码
     *
     * @param context         当前的context，用于发送http请求使用
     * @param pnum         手机号
     * @param cacheCountry 当前机器的国家码
     * @param group        当前用户所在的group
     * @param callback     返回的回调
     */
    public void sendSmsCodeDefault(
            Context context,
            String pnum,
            String cacheCountry,
            String group,
            final ResultCallback<PassportInfo> callback) {
        // Passing "" routes through the branch of sendSmsCode that sends no customized field.
        sendSmsCode(context, pnum, cacheCountry, group, "", callback);
    }

    /**
     * 通过bduss更改密码
     *
     * @param context         当前的context，用于发送http请求使用
     * @param cacheCountry 当前机器的国家信息
     * @param bduss        当前的BDUSS
     * @param password     当前使用的密码
     * @param newpasswd    新密码
     * @param callback     返回的回调
     */
    public void updatePasswordByBduss(Context context, String cacheCountry,
            String bduss, String password, String newpasswd, String newpasswdagain,
                                      final ResultCallback<PassportInfo> callback) {
        String url = buildUrl("updatePassByBdUss", null);
        // All three password fields go through FormEncoder.encode before entering the map, while
        // bduss and country are passed as given.
        Map<String, String> params = buildParams("country",
                cacheCountry, "bduss", bduss,
                "passwd", FormEncoder.encode(password),
                "newpasswd", FormEncoder.encode(newpasswd),
                "newpasswdagain", FormEncoder.encode(newpasswdagain));
        Logger.d("PassportAPI", "updatePassByBdUss post url:" + url);
        this.createHttpClient().post(context, url, params, null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                PassportInfo passportInfo = new PassportInfo();
                PassportApi.this.handleResponse(passportInfo, client, success, data, callback);
            }
        });
    }

    /**
     * 完成手机账号的注册流程
     *
     * @param context         当前的context，用于发送http请求使用
     * @param pnum         填入的手机号
     * @param cacheCountry 当前机器的国家信息
     * @param code         验证码
     * @param password     当前的密码
     * @param sex          性别
     * @param birthday     生日
     * @param nickname     昵称
     * @param portraitUrl  头像地址
     * @param callback     回调
     */
    public void completePhoneRegister(Context context, String pnum, String cacheCountry, String code, String password, String passwordagain,
                                      String sex, String birthday, String nickname, String portraitUrl,
                                      final ResultCallback<AccountInfo> callback) {
        String url = buildUrl("completePhoneReg", null);
        // Any profile field left null (sex, birthday, nickname, portraitUrl) is dropped by
        // buildParams rather than sent empty. Both password fields are encoded first.
        Map<String, String> params = buildParams("pnum", pnum,
                "country", cacheCountry, "authcode", code,
                "passwd", FormEncoder.encode(password),
                "passwdagain", FormEncoder.encode(passwordagain),
                "sex", sex,
                "birthday", birthday,
                "displayname", nickname,
                "headportrait", portraitUrl);
        Logger.d("PassportAPI", "completePhoneReg post url:" + url);
        this.createHttpClient().post(context, url, params, null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                AccountInfo accountInfo = new AccountInfo();
                PassportApi.this.handleResponse(accountInfo, client, success, data, callback);
            }
        });
    }

    /**
     * 处理http返回回调，解析错误码
     *
     * @param data         返回的状态信息
     * @param client       发送请求使用的HttpClient
     * @param success      是否发送成功
     * @param responseData 返回的数据
     * @param callback     返回的回调
     * @param <T>          数据对应的类
     */
    public <T extends PassportInfo> void handleResponse(final T data, final HttpExecuter client,
                                                        final boolean success, final String responseData,
                                                        final ResultCallback<T> callback) {
        // client.getUrl() is read here on the executor's calling thread. Everything after this
        // line runs later on the main thread.
        Logger.d("PassportAPI", "handleResponseCallback url:" + client.getUrl() + " sucess:" + success + " result:" + responseData);
        // Parsing runs inside the posted Runnable, so it takes place on the main thread together
        // with the callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A transport failure is also reported as CLIENT_PARSE_ERROR with null data. By
                // error code alone, a caller cannot tell a network failure from an unreadable
                // body.
                if (success) {
                    // The raw text is stored on the model before parsing, so the object holds it
                    // whatever parse returns.
                    data.rawJson = responseData;
                    boolean parseResult = data.parse(responseData);
                    Logger.d("PassportAPI", "parsed:" + parseResult);
                    if (parseResult) {
                        // Only a status equal to PassportInfo.STATUS_SUCCESS counts as success.
                        // Any other status delivers the server's errorCode together with the
                        // parsed object, so callers get data on server-reported errors as well.
                        boolean dataSuccess = (data.status == PassportInfo.STATUS_SUCCESS) ? true : false;
                        Logger.d("PassportAPI", "data sucess:" + dataSuccess);
                        callback.onResult(dataSuccess ? ErrorCode.SUCCESS : data.errorCode, data);
                    } else {
                        // When parse returns false the caller receives null data, so every
                        // ResultCallback must handle a null result.
                        callback.onResult(ErrorCode.CLIENT_PARSE_ERROR, null);
                    }
                } else {
                    callback.onResult(ErrorCode.CLIENT_PARSE_ERROR, null);
                }
            }
        });
    }

    /**
     * 创建http请求使用的client
     *
     * @return http请求使用的client
     */
    public HttpExecuter createHttpClient() {
        // Each request gets its own new DefaultHttpExecuter, so no executor state is shared
        // between requests. Overriding this method changes the transport for every request method
        // in this class.
        return new DefaultHttpExecuter();
    }

    /**
     * 退出登录
     *
     * @param context      当前的context，用于发送http请求使用
     * @param countryCode 当前机器的国家信息
     * @param bduss       当前BDUSS
     * @param callback    回调
     */
    public void logout(Context context, String countryCode, String bduss, final ResultCallback<PassportInfo> callback) {
        // The same map is used twice: as the URL query and as the POST fields. In the other POST
        // methods the URL carries no query.
        Map<String, String> params = buildParams("bduss", bduss,
                "country", countryCode);
        String url = buildUrl("logout", params);
        // The log is cut at '?', which is present because the map always holds tpl, so the bduss
        // stays out of the log.
        Logger.d("PassportAPI", "logout post url:" + url.substring(0, url.indexOf('?')));
        this.createHttpClient().post(context, url, params, null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                PassportInfo passportInfo = new PassportInfo();
                PassportApi.this.handleResponse(passportInfo, client, success, data, callback);
            }
        });
    }

    /**
     * 注册邮箱的第一步
     *
     * @param email    email账号
     * @param callback 回调
     */
    public void registerWithEmail(Context context, String email, String country, String vcode,
            final ResultCallback<PhoneAuthInfo> callback) {
        String url = buildUrl("emailReg", null);
        Logger.d("PassportAPI", "registerWithEmail email:" + email + " country:" + country + " vcode:" + vcode + " url:" + url);

        // The email registration step reuses PhoneAuthInfo as its result model, the same as
        // registerWithPhone.
        this.createHttpClient().post(context, url, buildParams("email",
                email, "country", country,
                "vcode", vcode),
                null, new ResponseCallback() {
                    @Override
                    public void onResult(HttpExecuter client, boolean success, String data) {
                        PhoneAuthInfo authInfo = new PhoneAuthInfo();
                        PassportApi.this.handleResponse(authInfo, client, success, data, callback);
                    }
                });
    }

    /**
     * 绑定email
     *
     * @param context      发送http请求使用的context
     * @param bduss       当前BDUSS
     * @param email       email账号
     * @param countryCode 国家码
     * @param vcode       图形验证码
     * @param callback    返回的回调
     */
    public void bindEmail(Context context, String bduss, String email, String countryCode,
                          String vcode, final ResultCallback<PassportInfo> callback) {
        String url = buildUrl("bindEmail", null);
        // bduss identifies the signed-in account, and vcode is sent only when non-null.
        Map<String, String> params = buildParams("bduss", bduss,
                "email", email,
                "country", countryCode,
                "vcode", vcode);
        Logger.d("PassportAPI", "bindEmail post url:" + url);
        this.createHttpClient().post(context, url, params, null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                PassportInfo passportInfo = new PassportInfo();
                PassportApi.this.handleResponse(passportInfo, client, success, data, callback);
            }
        });
    }

    /**
     * 找回密码完成，通过手机找回密码的第二步
     *
     * @param context      发送http请求使用的context
     * @param countryCode 国家码
     * @param pnum         填入的手机号
     * @param code         验证码
     * @param password     当前的密码
     * @param callback     回调
     */
    public void completePhoneFindPwd(Context context, String countryCode, String pnum,
            String code, String password, String passwordagain, final ResultCallback<PassportInfo> callback) {
        String url = buildUrl("completePhoneFindPwd", null);
        // The verification code is sent under the key "authcode", while findPasswordByPhone sends
        // its code as "vcode". Both password fields are encoded.
        Map<String, String> params = buildParams("country", countryCode,
                "pnum", pnum, "authcode", code, "passwd", FormEncoder.encode(password),
                "passwdagain", FormEncoder.encode(passwordagain));
        Logger.d("PassportAPI", "completePhoneFindPwd post url:" + url);
        this.createHttpClient().post(context, url, params, null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                PassportInfo passportInfo = new PassportInfo();
                PassportApi.this.handleResponse(passportInfo, client, success, data, callback);
            }
        });
    }

    /**
     * 完成邮箱账号的注册流程
     *
     * @param email         填入的邮箱账号
     * @param cacheCountry 当前机器的国家信息
     * @param code         验证码
     * @param password     当前的密码
     * @param sex          性别
     * @param birthday     生日
     * @param nickname     昵称
     * @param portraitUrl  头像地址
     * @param callback     回调
     */
    public void completeEmailRegister(Context context, String email, String cacheCountry, String code,
            String password, String passwordagain, String sex, String birthday, String nickname, String portraitUrl,
            final ResultCallback<AccountInfo> callback) {
        String url = buildUrl("completeEmailReg", null);
        Map<String, String> params = buildParams("email", email,
                "country", cacheCountry, "authcode", code,
                "passwd", FormEncoder.encode(password),
                "passwdagain", FormEncoder.encode(passwordagain),
                "sex", sex,
                "birthday", birthday,
                "displayname", nickname,
                "headportrait", portraitUrl);
        Logger.d("PassportAPI", "completeEmailReg post url:" + url);
        this.createHttpClient().post(context, url, params, null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                AccountInfo accountInfo = new AccountInfo();
                PassportApi.this.handleResponse(accountInfo, client, success, data, callback);
            }
        });
    }

    /**
     * 绑定facebook
     *
     * @param context     发送http请求使用的Context
     * @param facebookId  facebook的ID
     * @param accessToken facebook的token
     * @param callback    用户的回调
     */
    public void bindFacebookAccount(Context context, String facebookId, String accessToken, final ResultCallback<FacebookBindInfo> callback) {
        // Built by hand from AppConfig.androidAppUrl instead of buildUrl, so the region config is
        // ignored and no tpl or group fields are added. facebookId and accessToken are appended
        // directly.
        StringBuilder url = new StringBuilder();
        url.append(AppConfig.androidAppUrl).append("/FacebookLogin/facebookLogin");
        // Logged before the query is appended, so this line contains the Facebook id but not the
        // token.
        Logger.d("PassportAPI", "bindFacebookAccount:" + url + " fbid:" + facebookId);
        url.append("?osid=").append(facebookId).append("&token=").append(accessToken);
        Logger.d("Facebook", "bindFacekbookAccount get url:" + url.substring(0, url.indexOf("?")));
        // The success flag is only logged. The outcome depends solely on FacebookBindInfo.parse: a
        // null result gives CLIENT_PARSE_ERROR with null data, and otherwise the code comes from
        // ErrorCode.fromCode on the parsed errorCode. The callback fires directly from the
        // executor's callback, without posting to the main-thread Handler.
        this.createHttpClient().get(context, url.toString(), null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                Logger.d("Facebook", "bindFacebookAccount result:" + data + " success:" + success);
                FacebookBindInfo bindInfo = FacebookBindInfo.parse(data);
                ErrorCode errorCode = bindInfo == null ? ErrorCode.CLIENT_PARSE_ERROR : ErrorCode.fromCode(bindInfo.errorCode);
                callback.onResult(errorCode, bindInfo);
            }
        });
    }

    /**
     * A single request carries the email, verification code and encoded new password. Unlike the
     * phone reset, there is no second confirmation field.
     */
    public void resetPasswordByEmail(Context context, String cacheCountry,
            String email, String vcode, String password, final ResultCallback<PassportInfo> callback) {
        String url = buildUrl("emailFindPwdSpec", null);
        String encodedPassword = FormEncoder.encode(password);
        Map<String, String> params = buildParams("country", cacheCountry,
                "email", email, "vcode", vcode,
                "passwd", encodedPassword);
        Logger.d("PassportAPI", "emailFindPwd post url:" + url + " vcode:" + vcode);
        this.createHttpClient().post(context, url, params, null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                PassportInfo passportInfo = new PassportInfo();
                PassportApi.this.handleResponse(passportInfo, client, success, data, callback);
            }
        });
    }

    /**
     * A GET counterpart of sendSmsCode with the fields in the query string and no customized
     * option. A null group falls back to the default added by buildParams.
     */
    public void sendEmailCode(Context context, String email, String cacheCountry, String group,
            final ResultCallback<PassportInfo> callback) {
        String url = buildUrl("sendEmail", buildParams("email", email, "country", cacheCountry, "group", group));
        Logger.d("PassportAPI", "sendSmsCode url:" + url);
        this.createHttpClient().get(context, url, null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                PassportInfo passportInfo = new PassportInfo();
                PassportApi.this.handleResponse(passportInfo, client, success, data, callback);
            }
        });
    }

    /**
     * 使用手机号登陆
     *
     * @param context     发送http请求使用的Context
     * @param pnum     手机号
     * @param password    登陆密码
     * @param countryCode 国家码
     * @param callback    用户的回调
     */
    public void loginWithPhone(Context context, String pnum, String password,
            String countryCode, final ResultCallback<AccountInfo> callback) {
        // The password is encoded before sending, and the result is parsed into an AccountInfo for
        // the signed-in account.
        String url = buildUrl("phoneLogin", null);
        Map<String, String> params = buildParams("pnum", pnum,
                "passwd", FormEncoder.encode(password),
                "country", countryCode);
        Logger.d("PassportAPI", "loginWithPhone post url:" + url);
        this.createHttpClient().post(context, url, params, null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                AccountInfo accountInfo = new AccountInfo();
                PassportApi.this.handleResponse(accountInfo, client, success, data, callback);
            }
        });
    }

    /**
     * 使用邮箱登陆
     *
     * @param context     发送http请求使用的Context
     * @param email       email号
     * @param password    登陆密码
     * @param countryCode 国家码
     * @param callback    用户的回调
     */
    public void loginWithEmail(Context context, String email, String password,
            String countryCode, final ResultCallback<AccountInfo> callback) {
        // Mirrors loginWithPhone, with the identifier sent under the "email" key instead of
        // "pnum".
        String url = buildUrl("emailLogin", null);
        Map<String, String> params = buildParams("email", email,
                "passwd", FormEncoder.encode(password),
                "country", countryCode);
        Logger.d("PassportAPI", "loginWithEmail post url:" + url);
        this.createHttpClient().post(context, url, params, null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                AccountInfo accountInfo = new AccountInfo();
                PassportApi.this.handleResponse(accountInfo, client, success, data, callback);
            }
        });
    }

    /**
     * 找回密码第一步，输入手机号和验证码
     *
     * @param context     发送http请求使用的Context
     * @param countryCode 国家码
     * @param pnum     填入的手机号
     * @param code        验证码
     * @param callback    用户的回调
     */
    public void findPasswordByPhone(Context context, String countryCode, String pnum,
                                    String code, final ResultCallback<PhoneAuthInfo> callback) {
        // The code is sent as "vcode", and the result is a PhoneAuthInfo, like the registration
        // first steps.
        String url = buildUrl("phoneFindPwd", null);
        Map<String, String> params = buildParams("country", countryCode,
                "pnum", pnum, "vcode", code);
        Logger.d("PassportAPI", "phoneFindPwd post url:" + url);
        this.createHttpClient().post(context, url, params, null, new ResponseCallback() {
            @Override
            public void onResult(HttpExecuter client, boolean success, String data) {
                PhoneAuthInfo authInfo = new PhoneAuthInfo();
                PassportApi.this.handleResponse(authInfo, client, success, data, callback);
            }
        });
    }

    /**
     * 通过bduss更改头像。
     *
     * @param context         当前的context，用于发送http请求使用
     * @param cacheCountry 当前机器的国家信息
     * @param bduss        当前的BDUSS
     * @param headportrait 图片名
     * @param callback     返回的回调
     */
    public void updatePortraitByBduss(Context context, String cacheCountry,
                                      String bduss, String headportrait, final ResultCallback<PortraitInfo> callback) {
        // Uses the executor's upload instead of post. Only country and bduss go into the field
        // map, while headportrait is passed separately under the part name "headportrait". The
        // response is parsed into a PortraitInfo through handleResponse like the other calls.
        String url = buildUrl("updatePortraitByBdUss", null);
        Map<String, String> params = buildParams("country",
                cacheCountry, "bduss", bduss);
        Logger.d("PassportAPI", "updatePortraitByBdUss post url:" + url + " head:" + headportrait);
        this.createHttpClient().upload(context, url, params,"headportrait", headportrait,
                new ResponseCallback() {
                    @Override
                    public void onResult(HttpExecuter client, boolean success, String data) {
                        PortraitInfo portraitInfo = new PortraitInfo();
                        PassportApi.this.handleResponse(portraitInfo, client, success, data, callback);
                    }
                }
        );
    }
}
