/*
 * Wraps an OrientationEventListener that sorts sensor degrees into three buckets and calls the
 * callback only when the bucket changes. The first known reading sets the starting bucket without
 * a callback. startListening does nothing while a listener exists. stopListening disables and
 * drops the listener, so a later start creates a new one, while mOrientationInitialized stays
 * true.
 */
package com.baidu.androidstore.player;

import android.content.Context;
import android.view.OrientationEventListener;

import com.baidu.androidstore.utils.Logger;

public class OrientationHelper {
    OrientationCallback mCallback;
    /**
     * Last bucket reported; -1 until the first known reading.
     */
    int mOrientation = -1;
    private boolean mOrientationInitialized;
    private OrientationEventListener mOrientationListener;

    public void stopListening() {
        if (mOrientationListener != null) {
            Logger.log("OrientationHelper", "stopListen");
            mOrientationListener.disable();
            mOrientationListener = null;
        }
    }

    public void startListening(Context context) {
        if (mOrientationListener == null) {
            Logger.log("OrientationHelper", "startListen");
            mOrientationListener = new OrientationEventListener(context) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Readings the sensor cannot resolve are skipped entirely.
                    if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                        Logger.log("OrientationHelper", "orientationChanged orientation degree:" + orientation);
                        if (!mOrientationInitialized) {
                            mOrientationInitialized = true;
                            mOrientation = degreesToOrientation(orientation);
                            Logger.log("OrientationHelper", "init orientation:" + mOrientation);
                        } else {
                            int orien = degreesToOrientation(orientation);
                            if (orien != mOrientation) {
                                Logger.log("OrientationHelper", "orientation changed from:" + mOrientation + " to:" + orien);
                                mOrientation = orien;
                                if (mCallback != null) {
                                    mCallback.onOrientationChanged(orien);
                                }
                            }
                        }
                    }
                }
            };
            mOrientationListener.enable();
        }
    }

    public void setOrientationListener(OrientationCallback callback) {
        mCallback = callback;
    }

    /**
     * Example: 200 gives 1, 302 gives -1, and 90 or 350 give 0. The bounds 170 and 300 fall in
     * bucket 1, and 305 gives 0.
     */
    public int degreesToOrientation(int degrees) {
        if (degrees >= 170 && degrees <= 300) {
            return 1;
        } else if (degrees > 300 && degrees < 305) {
            return -1;
        } else {
            return 0;
        }
    }
}
