package com.baidu.androidstore.ads.popupwindow.popup;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.androidstore.ads.popupwindow.PopupManager;
import com.baidu.androidstore.ads.popupwindow.PopupType;
import com.baidu.androidstore.ads.popupwindow.ov.OfferOv;
import com.baidu.androidstore.ads.popupwindow.ov.PolicyOv;
import com.baidu.androidstore.appmanager.AppManagerUtils;

/**
 * The floating (ad_floating) popup: while its policy is on, the app in front is checked every few
 * seconds; when it is one of the policy's scene apps (browsers), PopupManager decides whether the
 * popup may show, and showFloatingPopup puts the first floating offer on top of it.
 */
public class FloatingPopupManager {
    private static final long CHECK_INTERVAL = 3000L;

    private final Context context;
    private final PopupManager popupManager;
    private final PopupViewManager viewManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean checking;
    private PopupView popupView;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkForeground();
            if (checking) {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    public FloatingPopupManager(Context context, PopupManager popupManager, PopupViewManager viewManager) {
        this.context = context;
        this.popupManager = popupManager;
        this.viewManager = viewManager;
    }

    private void checkForeground() {
        PolicyOv policy = popupManager.getPolicy(PopupType.FLOATING_VIEW);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String pkgName = AppManagerUtils.getForegroundPackage(am)[0];
        if (policy.getSceneData().contains(pkgName)) {
            popupManager.tryShowFloating(pkgName);
        }
    }

    /**
     * Starts the checks while the floating policy is on and the app in front can be known, and
     * stops them otherwise.
     */
    public void updateChecking() {
        if (popupManager.getPolicy(PopupType.FLOATING_VIEW).getStatus() == 1
                && AppManagerUtils.isRunningAppSupported()) {
            if (!checking) {
                checking = true;
                handler.postDelayed(checkTask, CHECK_INTERVAL);
            }
        } else {
            stop();
        }
    }

    public void stop() {
        checking = false;
        handler.removeCallbacks(checkTask);
    }

    /**
     * Shows the first floating offer over the scene app pkgName (the popup's tracking id).
     */
    public void showFloatingPopup(String pkgName) {
        OfferOv offer = viewManager.getOffer(PopupType.FLOATING_VIEW);
        if (offer == null) {
            return;
        }
        popupView = viewManager.createPopupView(PopupType.FLOATING_VIEW, offer);
        if (popupView != null) {
            popupView.getPopupModel().trackingId = pkgName;
            popupView.prepare();
        }
    }

    public void release() {
        stop();
        if (popupView != null) {
            popupView.dismiss();
            popupView = null;
        }
    }
}
