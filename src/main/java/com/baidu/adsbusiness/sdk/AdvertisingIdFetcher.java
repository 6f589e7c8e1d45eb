/*
 * Reads the advertising ID by binding directly to the Google Play services identifier service. It
 * must run off the main thread, and it returns null when either the services package or the store
 * package is not installed. Otherwise it binds, reads the ID and the limit flag through
 * AdIdBinderWrapper, and always unbinds afterwards. Any failure reaches the caller unchecked
 * through sneakyThrow.
 */
package com.baidu.adsbusiness.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.baidu.adsbusiness.helper.DeviceUtils;

import java.io.IOException;

public class AdvertisingIdFetcher {
	
	public static AdvertisingIdInfo fetchAdvertisingId(final Context context){
		AdvertisingIdInfo adInfo=null;
        // Called from the main thread, this throws at once, before any package checks.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        if(!DeviceUtils.isAppInstalled(context, "com.google.android.gms")){
        	Log.d("AdsBusinessLib","google play service doesn't exist, can't get aaid");
        	return adInfo;
        }
        
        if(!DeviceUtils.isAppInstalled(context, "com.android.vending")){
        	Log.d("AdsBusinessLib", "google play, can't get aaid");
        	return adInfo;
        }
        
        try {
        	AdIdServiceConnection serviceConnection = new AdIdServiceConnection();
        	Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        	intent.setPackage("com.google.android.gms");
        	try {
        		// When bindService returns false, the IOException below reports the failed
        		// connection to the caller.
        		if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
        			try {
        				AdIdBinderWrapper adIdBinderWrapper = new AdIdBinderWrapper(serviceConnection.getBinder());
        				adInfo = new AdvertisingIdInfo(adIdBinderWrapper.getAdvertisingId(), adIdBinderWrapper.isLimitAdTrackingEnabled(true));
        			} catch (Exception exception) {
        				throw exception;
        			} finally {
        				// Unbinding in finally releases the connection whether the read succeeded
        				// or threw.
        				context.unbindService(serviceConnection);
        			}
        		} else {
        			throw new IOException("Google Play connection failed");
        		}
        	} catch (Exception bindException) {
        		throw bindException;
        	}
        } catch(Exception e){
        	// passes the failure on to the caller without declaring it
        	throw AdvertisingIdFetcher.<RuntimeException>sneakyThrow(e);
        }
		return adInfo;
	}

	/**
	 * At the call site T is inferred as RuntimeException, so the compiler needs no throws clause.
	 * The cast is erased at run time, so the original exception, checked or not, is thrown
	 * unchanged. The RuntimeException return type lets callers write "throw" before the call.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
