/*
 * Finds a method or field by name on a class or any of its superclasses, makes it accessible and
 * uses it. Methods match only by exact parameter types. The walk uses the declared members of each
 * class up to Object, so private members of superclasses can be reached and the nearest
 * declaration wins.
 */
package com.baidu.androidstore.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective calls and field reads, public or not, up the class hierarchy. A failed call throws
 * (its callers catch NoSuchMethodException and InvocationTargetException); a failed field read is
 * logged and gives null.
 */
public class ReflectUtil {

    private static final String TAG = "ReflectUtil";

    public static Object invoke(Object target, String name, Class<?>[] types, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // The search starts at the runtime class, so a subclass override is found before the
        // parent's version.
        return call(target.getClass(), target, name, types, args);
    }

    public static Object invokeStatic(Class<?> cls, String name, Class<?>[] types, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return call(cls, null, name, types, args);
    }

    public static Object getFieldValue(Object target, String name) {
        // A field in a subclass hides a field of the same name further up; the first class that
        // declares it is read.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                // Any failure other than a missing field stops the search and falls through to the
                // null result.
                break;
            }
        }
        Logger.w(TAG, "no field " + name);
        return null;
    }

    private static Object call(Class<?> cls, Object target, String name, Class<?>[] types,
            Object[] args) throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {
        // A null types array means a method with no parameters.
        if (types == null) {
            types = new Class<?>[0];
        }
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Method method;
            try {
                method = c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                continue; // look in the superclass
            }
            method.setAccessible(true);
            // An exception thrown by the method itself arrives wrapped in
            // InvocationTargetException.
            return method.invoke(target, args);
        }
        // Reached only when no class up to Object declares a method with this name and these
        // parameter types.
        throw new NoSuchMethodException(name);
    }
}
