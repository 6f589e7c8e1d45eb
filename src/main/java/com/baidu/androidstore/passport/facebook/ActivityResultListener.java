/*
 * Callback that forwards an activity result into a pending Facebook sign-on.
 */
package com.baidu.androidstore.passport.facebook;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
