/*
 * Builds the floating popup view for an offer and places it on screen as a system-alert overlay
 * window. getOffer asks PopupManager for the first offer of a type. createPopupView wraps that
 * offer in a PopupModel and registers this manager as the view's listener. The view's onShow and
 * onDismiss callbacks then add and remove the window. Only one view is tracked at a time: creating
 * a new view replaces the field, and onDismiss ignores any view that is no longer the current one.
 */
package com.baidu.androidstore.ads.popupwindow.popup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.baidu.androidstore.ads.popupwindow.PopupManager;
import com.baidu.androidstore.ads.popupwindow.PopupType;
import com.baidu.androidstore.ads.popupwindow.PopupWindowHelper;
import com.baidu.androidstore.ads.popupwindow.ov.OfferOv;

public class PopupViewManager implements PopupListener {
    private Context appContext;
    private PopupManager popupConfig;
    private PopupView popupView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    
    
    public PopupViewManager(Context context,PopupManager popupConfig) {
        this.appContext = context.getApplicationContext();
        this.popupConfig = popupConfig;
    }

    
    
    /**
     * Builds the window parameters only once and then reuses them, placing the popup at the top of
     * the screen and centred horizontally. Example: a 1080 px wide screen and a popupWidth of 600
     * give x = 540 - 300 = 240.
     */
    private void initLayoutParams(Context context){
    	WindowManager wm = getWindowManager(context);
    	final int screenWidth = wm.getDefaultDisplay().getWidth();
    	final int screenHeight = wm.getDefaultDisplay().getHeight();
    	if(layoutParams==null){
    		layoutParams = new WindowManager.LayoutParams();
            layoutParams.x = screenWidth / 2 - FloatingPopupView.popupWidth / 2;
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.width = FloatingPopupView.popupWidth;
            layoutParams.height = FloatingPopupView.popupHeight;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.y = 0;
            // NOT_TOUCH_MODAL passes touches outside the popup to the app behind it. NOT_FOCUSABLE
            // keeps key input and the keyboard with that app.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL         
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    	}
    }
    
    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }


    public OfferOv getOffer(PopupType popupType) {
    	if(popupType == null) {
    		return null;
    	}
    	
        OfferOv offer = popupConfig.getFirstOffer(popupType);
        
        return offer;
    }
    
    public PopupView createPopupView(PopupType popupType, OfferOv offer) {
    	
        PopupView result = null;
        // Only FLOATING_VIEW gets a view; any other type returns null, so callers must check the
        // result before using it.
        if (popupType == PopupType.FLOATING_VIEW) {
            final FloatingPopupView floatingPopupView = new FloatingPopupView(appContext);
            
            PopupModel model = new PopupModel();
            model.popupType = popupType;
            model.imageUrl = offer.getIcon();
            model.offer = offer;
            floatingPopupView.setPopupModel(model);
            floatingPopupView.setPopupWindowListener(this);

            this.popupView = floatingPopupView;
            result = this.popupView;
        }

       
        return result;
    }

    

    /**
     * Adds the view held in the field, not the one passed in. The show is then recorded with the
     * offer's package and with the tracking id the caller set on the model.
     */
    @Override
    public void onShow(PopupView view) {
    	initLayoutParams(appContext);
        if(popupView!=null) {
        	getWindowManager(appContext).addView((View) popupView, layoutParams);
        	
            PopupModel model = popupView.getPopupModel();
            if (model != null) {
                String appKey = model.offer.getPackageName();
                PopupWindowHelper.recordShow(appContext, PopupType.FLOATING_VIEW, appKey, model.trackingId);
            }
        }
    }

    /**
     * The identity check stops a dismiss from a replaced view from removing the window of the
     * newer view.
     */
    @Override
    public void onDismiss(PopupView view) {
        // 删除当前popupView。
        if (popupView == view) {
        	getWindowManager(appContext).removeView((View) popupView);
            popupView = null;
        }
    }
}
