package com.baidu.androidstore.plugin.proxy;

import android.graphics.Bitmap;

/**
 * The color comes back asynchronously, through either onSuccess with the color or onFailed.
 */
public interface GetSkinColorProxy {

    interface GetSkinColorCallback {

        /**
         * The callback while getting skin color successfully.
         *
         * @param color The skin color.
         */
        void onSuccess(int color);

        /**
         * The callback while getting skin color failed.
         */
        void onFailed();

    }

    void getColor(Bitmap bitmap, GetSkinColorCallback callback);

}
