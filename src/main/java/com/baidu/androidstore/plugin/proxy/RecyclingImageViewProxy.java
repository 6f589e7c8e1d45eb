package com.baidu.androidstore.plugin.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Image views are typed only as View here; loadUrl reports its result through Callback's onSuccess
 * or onFailed.
 */
public interface RecyclingImageViewProxy {

    interface Callback {

        /**
         * The callback while loading image successfully.
         *
         * @param bitmap The result bitmap.
         */
        void onSuccess(Bitmap bitmap);

        /**
         * The callback while loading image failed.
         */
        void onFailed();

    }

    void loadUrl(String imageUrl, View imageView, Callback callback);

    View newRecyclingImageView(Context context);

}
