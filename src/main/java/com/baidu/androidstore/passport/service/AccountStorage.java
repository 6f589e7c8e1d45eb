/*
 * Persists one account record, with each call taking the Context it needs rather than holding one.
 */
package com.baidu.androidstore.passport.service;

import android.content.Context;

import com.baidu.androidstore.passport.model.AccountInfo;

public interface AccountStorage {
    void delete(Context context);

    void save(Context context, AccountInfo model);

    AccountInfo load(Context context);
}
