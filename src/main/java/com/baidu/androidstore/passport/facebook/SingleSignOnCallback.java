/*
 * Forwards a single sign-on activity result to the owner's Facebook instance, so that it can
 * finish the authorize started in loginWithOptions, which then reports through
 * LoginDialogListener.
 */
package com.baidu.androidstore.passport.facebook;

import android.content.Intent;

import com.baidu.androidstore.utils.Logger;

class SingleSignOnCallback implements ActivityResultListener {

    final FacebookLogin owner;

    SingleSignOnCallback(FacebookLogin owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(FacebookLogin.TAG, "authorizeCallback req:" + requestCode + " result:" + resultCode + " data:" + data);
        owner.facebook.authorizeCallback(requestCode, resultCode, data);
    }

}
