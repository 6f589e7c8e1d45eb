/*
 * Persists the account's rawJson string in the private SharedPreferences file "account" under
 * "account_info", together with a "save_time" timestamp. load parses the stored string with
 * AccountInfo.parse. Every failure is logged and swallowed: save and delete simply do nothing, and
 * load returns null.
 */
package com.baidu.androidstore.passport.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.utils.Logger;

public class DefaultAccountStorage implements AccountStorage {

    @Override
    public void delete(Context context) {
        Logger.d("DefaultAccountStorage", "delete");
        try {
            SharedPreferences sp = context.getSharedPreferences("account", Context.MODE_PRIVATE);
            // commit writes synchronously. Only "account_info" is removed; "save_time" stays.
            sp.edit().remove("account_info").commit();
        } catch (Exception e) {
            Logger.e("DefaultAccountStorage", "delete failed:" + e.getMessage());
        }
    }

    @Override
    public void save(Context context, AccountInfo account) {
        Logger.d("DefaultAccountStorage", "saveAccount:" + account);
        // A null or logged-out account leaves any earlier saved record untouched.
        if (account != null && account.isLoggedIn()) {
            try {
                SharedPreferences sp = context.getSharedPreferences("account", Context.MODE_PRIVATE);
                // Saves rawJson rather than toJsonString(), so what is stored is whatever rawJson
                // holds. Its default is "", which load treats as no saved account.
                sp.edit().putString("account_info", account.rawJson).putLong("save_time", System.currentTimeMillis()).commit();
            } catch (Exception e) {
                Logger.e("DefaultAccountStorage", "save failed:" + e.getMessage());
            }
        } else {
            Logger.d("DefaultAccountStorage", "not saved, account null or bduss empty");
        }
    }

    @Override
    public AccountInfo load(Context context) {
        Logger.d("DefaultAccountStorage", "load");
        AccountInfo result = null;
        try {
            SharedPreferences sp = context.getSharedPreferences("account", Context.MODE_PRIVATE);
            String json = sp.getString("account_info", "");
            // A missing key yields "". Throwing here routes that case into the catch block, so
            // load returns null.
            if (TextUtils.isEmpty(json)) {
                throw new NullPointerException("no saved account info");
            }
            result = new AccountInfo();
            // The boolean result of parse is ignored. Example: a stored "{}" has no "message", so
            // parse returns false, yet load returns a non-null AccountInfo with a null uid and
            // isLoggedIn() false.
            result.parse(json);
            Logger.d("DefaultAccountStorage", "load success:" + result);
        } catch (Exception e) {
            Logger.e("DefaultAccountStorage", "load failed:" + e.getMessage());
            result = null;
        }
        return result;
    }

}
