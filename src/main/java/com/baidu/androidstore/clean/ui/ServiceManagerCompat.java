/*
 * Reaches the hidden android.os.ServiceManager through reflection. The class and its
 * getService(String) method are resolved once in a static block, and getService invokes that
 * method for a service name. If the lookup fails the method stays null and every call returns
 * null; invocation errors are logged and also yield null.
 */
package com.baidu.androidstore.clean.ui;

import android.os.IBinder;

import com.baidu.androidstore.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServiceManagerCompat {
    private static Class<?> serviceManagerClass;
    private static Method getServiceMethod;

    static {
        try {
            // Passing false delays the class's static initializer until the class is first used.
            serviceManagerClass = Class.forName("android.os.ServiceManager",
                    false, Thread.currentThread().getContextClassLoader());
            getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
        } catch (ClassNotFoundException e) {
            Logger.log("ServiceManagerCompat", "e=" + e);
        } catch (NoSuchMethodException e) {
            Logger.log("ServiceManagerCompat", "e=" + e);
        }
    }

    /**
     * serviceName is passed to ServiceManager.getService. Null is returned on any failure, so
     * callers must handle it.
     */
    public static IBinder getService(Object serviceName) {
        if (getServiceMethod != null) {
            try {
                // The receiver is null because the target method is static. A name that is not a
                // String raises IllegalArgumentException, which the generic catch handles.
                return (IBinder) getServiceMethod.invoke(null, serviceName);
            } catch (IllegalAccessException e) {
                Logger.log("ServiceManagerCompat", "e=" + e);
            } catch (InvocationTargetException e) {
                Logger.log("ServiceManagerCompat", "e=" + e);
            } catch (Exception e) {
                Logger.log("ServiceManagerCompat", "e=" + e);
            }
        }
        return null;
    }
}
