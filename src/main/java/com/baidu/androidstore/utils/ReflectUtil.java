package com.baidu.androidstore.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective calls and field reads, public or not, up the class hierarchy. A failure is logged
 * and gives null.
 */
public class ReflectUtil {

    private static final String TAG = "ReflectUtil";

    public static Object invoke(Object target, String name, Class<?>[] types, Object[] args) {
        return call(target.getClass(), target, name, types, args);
    }

    public static Object invokeStatic(Class<?> cls, String name, Class<?>[] types, Object[] args) {
        return call(cls, null, name, types, args);
    }

    public static Object getFieldValue(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                break;
            }
        }
        Logger.w(TAG, "no field " + name);
        return null;
    }

    private static Object call(Class<?> cls, Object target, String name, Class<?>[] types,
            Object[] args) {
        if (types == null) {
            types = new Class<?>[0];
        }
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                Logger.w(TAG, "invoke " + name + " failed: " + e);
                return null;
            }
        }
        Logger.w(TAG, "no method " + name);
        return null;
    }
}
