/*
 * Builds a floating ad popup from a PopupModel. prepare() asks the image loader for
 * model.imageUrl, and only when a drawable arrives does the loader callback inflate the layout,
 * fill the icon, title and description from the offer, and call show(). show() and dismiss() flip
 * the shown flag and tell the PopupListener once per change, so the owning window can add or
 * remove this view. setPopupModel must be called before prepare, because every later step reads
 * model.offer.
 */
package com.baidu.androidstore.ads.popupwindow.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ads.popupwindow.PopupType;
import com.baidu.androidstore.ads.popupwindow.PopupWindowHelper;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 浮窗弹窗
 */
public class FloatingPopupView extends LinearLayout implements PopupView {
	/**
	 * Context from the constructor, used to inflate the layout and to reach the install, download
	 * and window services.
	 */
	Context context;
	
	PopupModel model;
	/**
	 * Set from the loaded image just before initViews runs, which puts it into the icon view.
	 */
	Drawable iconDrawable;
    /**
     * True between show() and dismiss(); both check it, so each change sends at most one callback.
     */
    private boolean shown;
    /**
     * 记录浮窗View的宽度
     */
    public static int popupWidth = 0;
    /**
     * 记录浮窗View 的高度
     */
    public static int popupHeight = 0;
    /**
     * Created on first request by getWindowLayoutParams and then reused, so every caller shares
     * and edits one instance.
     */
    private WindowManager.LayoutParams windowLayoutParams;
    private WindowManager windowManager;
    private PopupListener listener;
    
    
    /**
     * Only onLoadingComplete acts; after a failed or cancelled load nothing is inflated, show() is
     * never called and the listener hears nothing.
     */
    private com.nostra13.universalimageloader.core.listener.DrawableLoadingListener imageLoadListener = new com.nostra13.universalimageloader.core.listener.DrawableLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String s, View view, com.nostra13.universalimageloader.view.RecyclingDrawable loadedImage) {
        	// A null drawable is treated like a failed load: the popup stays unbuilt.
        	if(loadedImage!=null) {
        		iconDrawable = loadedImage.getImageDrawable();
        		
        		// Views are filled before show() so the listener receives a complete view in
        		// onShow.
        		initViews();
        		show();
        	}
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };
    
    
    
	public FloatingPopupView(Context context) {
		super(context);
		
		this.context = context;
	}
	
	private void launchApp(String pkgName) {
        AppManagerUtils.openInstalledApp(context, pkgName);
    }
	
	private void loadImage(){
		ImageLoader.getInstance().loadImage(model.imageUrl, imageLoadListener);
	}
	
	/**
	 * Chooses by install state: an installed package is launched; otherwise an installable task
	 * found by the offer's cache key is installed, and if there is none a new download of the
	 * offer starts. It returns without acting when there is no model or the package name is empty.
	 */
	final void openOrDownloadApp(){
		if(model==null) {
			return;
		}
		
    	String pkgName = model.offer.getPackageName();
    	if(TextUtils.isEmpty(pkgName)){
    		return;
    	}
        if(AppInstallManager.getInstance(context).getAppInstallByPackage(pkgName)==null){	
        	String appId = model.offer.getCacheKey();
        	AppDownloadTask task = AppDownloadManager.getInstance(context).getInstallableTask(appId);
        	if(task!=null) {
        		AppManagerUtils.installDownloadedApp(context, task, true);
        	}else {
        		DownloadUtils.downloadApp(context, model.offer);
        	}
        }else{
        	launchApp(pkgName);
        }
    }

	@Override
	public void prepare() {
		// Without a model or an image URL nothing is loaded, so this popup never shows.
		if(model==null || TextUtils.isEmpty(model.imageUrl)) {
			return;
		}
		
		loadImage();
	}
	
	@Override
    public void dismiss() {
        // Clearing the flag before the callback makes repeated dismiss calls do nothing.
        if (shown) {
            shown = false;
            if (this != null && listener != null) {
                listener.onDismiss(this);
            }
        }
    }

    public void show() {
        if (! shown) {
            shown = true;
            if (this != null && listener != null) {
                listener.onShow(this);
            }
        }
    }
	
	/**
	 * Inflates into this layout itself; the content view's layout-params size is copied into the
	 * static popupWidth and popupHeight, which all instances share, so the last inflate wins.
	 */
	public void initViews(){
    	LayoutInflater.from(context).inflate(R.layout.popup_view_top, this);
    	View content = (View) findViewById(R.id.ad_view_layout_top);
    	
    	popupWidth = content.getLayoutParams().width;
    	popupHeight = content.getLayoutParams().height;
    	
		ImageView imageView = (ImageView) findViewById(R.id.ad_icon);
		imageView.setImageDrawable(iconDrawable);
		
		TextView titleView = (TextView) findViewById(R.id.ad_title);
		titleView.setText(model.offer.getName());
		
		TextView contentView = (TextView) findViewById(R.id.ad_content);
		contentView.setText(model.offer.getDescription());
		
		// Close dismisses first, then records the click with the offer's package name and the
		// model's tracking id.
		Button button = (Button) findViewById(R.id.ad_close);
		button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                
                PopupWindowHelper.recordClick(context, PopupType.FLOATING_VIEW, model.offer.getPackageName(), model.trackingId);
            }
        });
		
		// The app action starts before dismiss, so it still runs even if the listener removes the
		// view in onDismiss.
		Button button1 = (Button) findViewById(R.id.ad_download);
		button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	openOrDownloadApp();
            	dismiss();
            }
        });
    }

	@Override
	public PopupModel getPopupModel() {
		return model;
	}

	public WindowManager.LayoutParams getWindowLayoutParams() {
        if (windowLayoutParams == null) {
            windowLayoutParams = new WindowManager.LayoutParams();
        }
        return windowLayoutParams;
    }
 
    /**
     * Looked up from the context on first use and kept for later calls.
     */
    protected WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

	public void setPopupModel(PopupModel model) {
		this.model = model;
	}

	@Override
	public void setPopupWindowListener(PopupListener listener) {
		this.listener = listener;
	}

}
